package com.dream.tsc.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a test case (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_tsc_ext")
public class TscExtDO extends CustomizableObject {
}
