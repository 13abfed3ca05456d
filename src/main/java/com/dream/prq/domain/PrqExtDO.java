package com.dream.prq.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a requirement (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_prq_ext")
public class PrqExtDO extends CustomizableObject {
}
