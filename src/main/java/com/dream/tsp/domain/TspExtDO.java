package com.dream.tsp.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a test plan (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_tsp_ext")
public class TspExtDO extends CustomizableObject {
}
