package com.dream.tsp.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a test plan
 * </pre>
 */
@Entity
@Table(name = "en_tsprec")
public class TspRecDO extends BaseRecord {
}
