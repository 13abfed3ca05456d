/*
 * Declares the service contract for workflow instances and the items inside them: InstanceDO
 * records, their NodeDO nodes and TransitionDO transitions, per-item rules, roles, publishing and
 * import from model XML. Lookups return domain objects, Select lists or plain strings. Most write
 * operations declare a checked Exception that callers must handle. The implementation is not part
 * of this contract, so callers get no guarantee about the order in which these methods should be
 * called.
 */
package com.dream.workflow.service;

import com.dream.common.domain.Select;
import com.dream.wfs.domain.base.WfRoleDO;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;

import java.util.List;
import java.util.Map;

public interface InstanceService {
	InstanceDO get(String id);

	int saveOrUpdate(InstanceDO instance);

	void updateInstanceStep(InstanceDO instance);

	/**
	 * Declares a checked Exception, so every caller must catch it or rethrow it.
	 */
	void remove(String id) throws Exception;

	List<Select> getPreList(String id, String keyword, String selectedIds);

	int saveCopy(String workflowId, String instanceId, String ids);

	NodeDO saveNode(NodeDO node) throws Exception;

	/**
	 * Role ids arrive as an array, but field ids arrive as a single String.
	 */
	TransitionDO saveTransition(TransitionDO transition, String[] roleIds, String fieldIds) throws Exception;

	/**
	 * Returns a String rather than a domain object, so callers read the outcome from that text.
	 */
	String updateTransition(String instanceId, String transId, String type, String fieldIds) throws Exception;

	void updateItemName(String workflowId, String itemId, boolean isNode) throws Exception;

	void removeNode(String instanceId, String nodeId) throws Exception;

	void removeTransition(String instanceId, String nodeId) throws Exception;

	String getWfOwerId(String id);

	List<NodeDO> getNodeRuleListByInstanceId(String workflowId, String nodeId);

	/**
	 * Takes a String-to-String parameter map, unlike the rule lookup for nodes above.
	 */
	List<TransitionDO> getTransitionRuleListByInstanceId(String workflowId, String transitionId, Map<String, String> params);

	List<TransitionDO> getTransitionForkingRuleListByInstanceId(String workflowId, String transitionId, Map<String, String> staticParams);

	void saveTransitionOrNodeRule(String objectId, String fieldRoleIds, String readOnly, String requiredIds, String itemType);

	List<Select> getTransitionOrNodePageList(String instanceId);

	List<WfRoleDO> getWfRoleList(String instanceId);

	/**
	 * Receives the model XML as one String together with a list of TransitionDO relations, and
	 * returns a String result.
	 */
	String saveOrUpdateNodeAndTransitionByModelXml(String name, String instanceId, String objectType, String instanceXml, List<TransitionDO> relations) throws Exception;

	InstanceDO getInstanceByModelId(String modelId);

	InstanceDO getDefaultInstanceByObjectType(String objectType);

	InstanceDO getInstanceByBusinessKey(String businessKey, String objectType, String objectId, String defKey);

	NodeDO getStartNodeByInstanceId(String instanceId);

	List<TransitionDO> getTransitionByNodeId(String nodeId, String status, String type, String targetRef);

	NodeDO getCurrentNodeId(String instanceId, String nodeId);

	/**
	 * Returns a plain Object, so callers must cast it to the concrete type the implementation
	 * hands back.
	 */
	Object getNodeOrTranById(String nodeId, String transitionId, String workflowId, String instanceId, String type);

	String saveNodeOrTranParams(String workflowId, String instanceId, String nodeId, String transitionId) throws Exception;

	String getEntityAndWorkflowObject(String instanceId, String objectType);

	String getNodeOrPhaseList(String id, String isNode);

	void saveDataMapping(String instanceId, String dateMappingType);

	/**
	 * The boolean flag is passed through unnamed, so its meaning is fixed only by the
	 * implementation.
	 */
	void createDeriveTranAndNodeForDeriveWorklow(TransitionDO theTrans, boolean b);

	String getWorkflowInstanceId(String deploymentId, String objectId, String businessKey, String object);

	String publishInstance(String id) throws Exception;

	List<NodeDO> getNodeListByInstanceId(String instanceId);

	List<TransitionDO> getTranListByInstanceId(String instanceId);

	/**
	 * Takes a loosely typed String-to-Object map, so the keys it expects are not visible in this
	 * contract.
	 */
	void saveNodeOrTranAop(Map<String, Object> params);

	InstanceDO getDefaultInstanceByBelongId(String objectId, String objectType, String instanceId);

}
