/*
 * Declares the task operations: saving and batch-auditing tasks, publishing, preparing and
 * changing their status, removing tasks and their related users, day reports with their hour
 * totals, and the task board.
 */
package com.dream.task.service;

import java.util.Date;
import java.util.Map;

import com.dream.common.vo.SearchVo;
import com.dream.platform.exception.AopException;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDayRptDO;

/**
 * <pre>
 * Description: tasks: save, actions, removal, day reports and the task board
 * </pre>
 */
public interface TaskService {

	Object[] saveOrUpdate(Map<String, Object> params) throws Exception;

	Object[] saveBatchAudit(Map<String, String> params) throws Exception;

	TskDO get(String id);

	/**
	 * type is an array, so one call can remove the related users of several kinds from the task.
	 */
	void removeRelateObject(String taskId, String[] type, String userIds) throws Exception;

	String remove(String ids, boolean isRemovePjt);

	TskDayRptDO getTaskDayReport(String taskId, Date reportDay);

	String getCurTotalHour(String userId, String taskId, Date reportDay);

	String getCurCopRateHour(String userId, String taskId);

	String getCurTaskTotalHour(String taskId);

	String getTaskBoard(SearchVo vo);

	/**
	 * AopException is declared alongside Exception, so a caller that catches Exception also covers
	 * it.
	 */
	String publishTasks(String ids, String userId, String isGantt) throws AopException, Exception;

	String prepareTask(String id, String userId, String planRight) throws Exception;

	String getTasksByMilestoneId(String milestoneId);

	void updateTaskStatus(String taskIds, int action);
}
