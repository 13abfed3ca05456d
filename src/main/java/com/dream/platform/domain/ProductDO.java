package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseEntity;

/**
 * <pre>
 * Description: a product (business object PRD)
 * </pre>
 */
@Entity
@Table(name = "en_prd")
public class ProductDO extends BaseEntity {
}
