package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a product (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_prd_ext")
public class ProductExtDO extends CustomizableObject {
}
