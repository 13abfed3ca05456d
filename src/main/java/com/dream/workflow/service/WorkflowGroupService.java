/*
 * Contract for workflow groups: get, save and remove a WorkflowGroupDO, and list workflows and
 * instances for a group as Select options.
 */
package com.dream.workflow.service;

import com.dream.common.domain.Select;
import com.dream.workflow.domain.WorkflowGroupDO;

import java.util.List;

public interface WorkflowGroupService {

	WorkflowGroupDO get(String id);

	int saveOrUpdate(WorkflowGroupDO workflowGroup);

	/**
	 * Returns an int count, unlike removeWorkflowGroupRlt below, which returns nothing.
	 */
	int remove(String id);

	String getWorkflowModels(String id);

	List<Select> getWorkflowList(String id, String keyword);

	List<Select> getInstanceList(String id, String keyword);

	void removeWorkflowGroupRlt(String id);

	List<Select> preList(String id, String keyword);

}
