package com.dream.rew.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: review check result option
 * </pre>
 */
@Entity
@Table(name = "en_rewcheckresult")
public class RewCheckResultDO extends BaseRewItem {
}
