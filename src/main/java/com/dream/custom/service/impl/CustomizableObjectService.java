package com.dream.custom.service.impl;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * Description: service over the custom-field values of the en_&lt;type&gt;_ext tables
 * (FieldServiceImpl injects it; none of its members is called yet).
 * </pre>
 */
@Service
public class CustomizableObjectService {
}
