package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a product
 * </pre>
 */
@Entity
@Table(name = "en_prdrec")
public class ProductRecDO extends BaseRecord {
}
