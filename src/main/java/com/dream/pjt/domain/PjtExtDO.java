package com.dream.pjt.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a project (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_pjt_ext")
public class PjtExtDO extends CustomizableObject {
}
