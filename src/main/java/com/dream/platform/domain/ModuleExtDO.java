package com.dream.platform.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a module (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_mdl_ext")
public class ModuleExtDO extends CustomizableObject {
}
