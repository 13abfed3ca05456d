/*
 * Declares plan operations: selection lists of plans and task nodes, saving a plan, indenting or
 * outdenting tasks from a data string, and refreshing plan dates and milestone real end dates.
 */
package com.dream.pjt.service;

import java.util.List;

import com.dream.common.domain.Select;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PlanDO;

/**
 * <pre>
 * Description: project plans, their tasks and milestones
 * </pre>
 */
public interface PlanService {

	List<Select> getPrePlanList(String id, String preId, String objectId, String isTemplate);

	List<Select> getTaskNodeList(String planId, String curNodeId);

	String saveOrUpdate(PlanDO plan) throws Exception;

	String saveTasksIndentOrOutdent(String taskData) throws Exception;

	void updatePlanDates(String planId, String loginUserId);

	/**
	 * A non-null realEndDate is what PlanCalculateUtil reads as a reached milestone.
	 */
	void updateMilestoneRealEndDate(List<MstNodeDO> mstList, String projectId);
}
