/*
 * Contract for running business objects through workflows: loading and saving form data, changing
 * status through transitions, history, relation records that grant users access to an object, and
 * owner recalculation. Relation-record writers such as UserAgentServiceImpl call updateOwnerIds
 * after changing rows, call saveAgentRelateObject with the map from getAgentConfig, and log the
 * change with saveOperateRecord.
 */
package com.dream.workflow.service;

import com.dream.common.domain.Select;
import com.dream.entity.vo.DataVo;
import com.dream.platform.exception.BaseException;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.RelateObject;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.vo.DisposeVO;

import java.util.List;
import java.util.Map;

public interface WorkflowService {

	WorkflowDO get(String id);

	String saveOrUpdate(WorkflowDO workflow) throws BaseException, Exception;

	int remove(String id);

	List<WorkflowDO> getWorkflowList();

	WorkflowDO getWorkflowByType(String workflowType);

	List<Select> getPreWorkflowList(String preWorkflow, String ruleId);

	/**
	 * The data map is a raw Map, so its keys and value types are not checked by the compiler.
	 */
	DisposeVO saveOrUpdateMyWorkflow(String objectId, Map dataVO) throws Exception;

	DataVo getData(String workflowTypeOrRouterUrl, String objectId, String formType) throws Exception;

	/**
	 * The trailing varargs extData must stay last, and callers may leave it out entirely.
	 */
	String updateDataStatus(String workflowType, String eventName, String objectId, String outcome, String opinion, String instanceId, String fieldRoleIds,
							String transitionId, String nodeId, Object... extData) throws Exception;

	List<TransitionDO> getLoadData(String workflowType, String modelId, String target, String ruleType) throws Exception;

	String getWorkflowProcessList(String archived, String workflowKey, String workflowType);

	/**
	 * Returns a raw List, so callers cast its elements themselves.
	 */
	List getHistoryNode(String processInstanceId, String objectId, String actId) throws Exception;

	NodeDO getNode(String workflowKey);

	void returnToStart(String workflowType, String objectId, String targetKey);

	String saveWorkflowDeriveRelateObject(String workflowType, String curUserId, String objectId, String instanceId,
			String roleId, String deriveUserId, String opinion, String orgIds, String remark) throws Exception;

	/**
	 * UserAgentServiceImpl passes "TM" as operateType, an HTML remark in the nodeName position,
	 * and null for both DataVo arguments and for extInfo.
	 */
	void saveOperateRecord(String workflowType, String curUserId, String objectId, String opinion, String operateType,
			String nodeName, DataVo dataMap, DataVo beforeData, Map extInfo) throws Exception;

	/**
	 * UserAgentServiceImpl calls this once per object after inserting or deleting relation rows.
	 */
	void updateOwnerIds(String objectId, String workflowType) throws Exception;

	Map<String, String> getAgentConfig(String workflowType) throws Exception;

	/**
	 * Receives a newly saved RelateObject, the user map returned by getAgentConfig and the name of
	 * the relation entity.
	 */
	void saveAgentRelateObject(RelateObject relateDO, Map<String, String> users, String model) throws Exception;

	void updateObjectUserByRelateObject(String workflowType, String objectId, boolean isPass);

	BaseWorkflow getBaseData(String workflowType, String objectId);

	void removeData(String workflowType, String objectId, boolean reStart) throws Exception;

	List<Object[]> getRelateObject(String workflowType, String userId);

	void updateRelateObject(Map<String, String> params) throws Exception;

	String generateCustomWfType();

	void closeOrRestartEntity(String ids, String status);

}
