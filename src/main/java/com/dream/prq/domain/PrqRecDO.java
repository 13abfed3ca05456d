package com.dream.prq.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a requirement
 * </pre>
 */
@Entity
@Table(name = "en_prqrec")
public class PrqRecDO extends BaseRecord {
}
