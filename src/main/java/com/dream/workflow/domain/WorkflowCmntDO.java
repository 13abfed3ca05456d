package com.dream.workflow.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.common.domain.CommentDO;

/**
 * <pre>
 * Description: a comment on a workflow record
 * </pre>
 */
@Entity
@Table(name = "wf_workflowcmnt")
public class WorkflowCmntDO extends CommentDO {
}
