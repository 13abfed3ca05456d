package com.dream.rsk.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a risk (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_rsk_ext")
public class RskExtDO extends CustomizableObject {
}
