package com.dream.tsc.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a test case
 * </pre>
 */
@Entity
@Table(name = "en_tscrec")
public class TscRecDO extends BaseRecord {
}
