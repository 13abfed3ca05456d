package com.dream.rew.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <pre>
 * Description: importance level of review items
 * </pre>
 */
@Entity
@Table(name = "en_rewimportance")
public class RewImportanceDO extends BaseRewItem {
}
