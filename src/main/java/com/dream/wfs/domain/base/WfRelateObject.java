package com.dream.wfs.domain.base;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.workflow.domain.RelateObject;

/**
 * <pre>
 * Description: the related users of workflow records (StringUtils.getWorkflowRelateEntity)
 * </pre>
 */
@Entity
@Table(name = "wf_wfrelateobject")
public class WfRelateObject extends RelateObject {
}
