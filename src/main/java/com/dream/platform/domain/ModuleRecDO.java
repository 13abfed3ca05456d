package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a module
 * </pre>
 */
@Entity
@Table(name = "en_mdlrec")
public class ModuleRecDO extends BaseRecord {
}
