package com.dream.workflow.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.Process;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.util.ProcessDefinitionUtil;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.dream.common.config.ApplicationContextRegister;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.PropertyUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.custom.domain.CustomizableObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.util.RuleUtil;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.RelateObject;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.vo.DisposeVO;

/**
 * <pre>
 * Description: moves workflow records on their design's Activiti process. The process key is the design
 * (InstanceDO) id, the business key the record id, each node the activity "sid-" + node id; a transition is
 * taken by completing the node's task with the variable outcome = transition id (and forkingOutcome = the
 * branch taken out of a decision), any other move (roll back, reject, import, derive) jumps to the node.
 * Also builds the record and its related users from the posted values of a save.
 * </pre>
 */
public class WorkflowDisposeUtil {

	/** changeDataNode: the current node may not be rolled back */
	public static final String NOT_CAN_WITHDRAW = "NOT_CAN_WITHDRAW";
	/** changeDataNode: the design was changed after publishing and is not published again */
	public static final String UPDATING_WF = "UPDATING_WF";

	private static final String SID = "sid-";
	private static final String START = "start-state";
	private static final String END = "end-state";
	private static final String DECISION = "decision";
	/** InstanceDO status of a design changed after publishing */
	private static final String INSTANCE_UPDATING = "UP";

	/**
	 * checks a save before anything is written and completes its parameters: the design (WORKFLOW_ID), the
	 * branch of a decision the record passes (DECISION_NODE, DECISION_TRANSITION, TO_NODE_ID) and where the page
	 * goes after (PAGE_TO); stops (nowReturn) when there is no design, the design is being changed, or the record
	 * was moved by someone else meanwhile
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void initUpdateData(DisposeVO vo, Map params) throws Exception {
		HqlDao hqlDao = DaoConstant.getDao();
		String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
		String workflowType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
		String workflowId = MapUtils.getString(params, WebContantUtil.WORKFLOW_ID);
		String currentNodeId = MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID);
		String toNodeId = MapUtils.getString(params, WebContantUtil.TO_NODE_ID);
		boolean onlySave = isOnlySave(params);
		vo.setOnlySave(onlySave);
		InstanceDO instance = StringUtils.isNotEmpty(workflowId) ? hqlDao.getObject(InstanceDO.class, workflowId)
				: ServiceConstant.getInstanceService().getInstanceByBusinessKey(objectId, workflowType,
						MapUtils.getString(params, "belongId"), MapUtils.getString(params, "belongType"));
		if (instance == null) {
			vo.setNowReturn(true);
			vo.setTipMsg("流程未配置，不允许操作，请联系管理员！");
			return;
		}
		params.put(WebContantUtil.WORKFLOW_ID, instance.getId());
		if (onlySave || StringUtils.isEmpty(toNodeId)) {
			return;
		}
		if (INSTANCE_UPDATING.equals(instance.getStatus())) {
			vo.setNowReturn(true);
			vo.setTipMsg("该流程实例正在被修改，不能操作对应的单据或创建单据。");
			return;
		}
		if (StringUtils.isNotEmpty(objectId, currentNodeId)
				&& !Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.ISDERIVE))) {
			NodeDO current = ServiceConstant.getInstanceService().getCurrentNodeId(objectId, instance.getId());
			if (current != null && !current.getId().equals(currentNodeId)) {
				vo.setNowReturn(true);
				vo.setTipMsg("该单据已被处理，请刷新后再操作。");
				return;
			}
		}
		String tranId = MapUtils.getString(params, WebContantUtil.TRANSITION_ID);
		TransitionDO tran = StringUtils.isEmpty(tranId) ? null : hqlDao.getObject(TransitionDO.class, tranId);
		if (tran != null && StringUtils.isNotEmpty(tran.getPageTo())) {
			params.put(WebContantUtil.PAGE_TO, tran.getPageTo());
		}
		NodeDO toNode = hqlDao.getObject(NodeDO.class, toNodeId);
		if (toNode != null && DECISION.equals(toNode.getType())) {
			TransitionDO branch = getDecisionBranch(toNode, workflowType, objectId, params);
			if (branch == null) {
				vo.setNowReturn(true);
				vo.setTipMsg("没有满足决策条件的分支，请联系管理员！");
				return;
			}
			params.put(WebContantUtil.DECISION_NODE, toNodeId);
			params.put(WebContantUtil.DECISION_TRANSITION, branch.getId());
			params.put(WebContantUtil.TO_NODE_ID, branch.getToNodeId());
		}
	}

	/**
	 * the branch out of the decision: the first whose condition the record's values (posted ones first) hold,
	 * else the default branch, else the first without a condition
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static TransitionDO getDecisionBranch(NodeDO decision, String workflowType, String objectId, Map params) {
		HqlDao hqlDao = DaoConstant.getDao();
		List<TransitionDO> branches = hqlDao.getAllByHql(
				"from TransitionDO t where t.nodeId = ? and t.isValid = ? and t.type != ? order by t.orderNum",
				decision.getId(), Constant.VALID_Y, "REJECT");
		Map<String, Object> values = new HashMap<String, Object>();
		Map<String, FieldDO> fields = FieldUtil.getDBFields(workflowType, false);
		Object base = StringUtils.isEmpty(objectId) ? null
				: hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
		if (base != null) {
			BeanWrapper bean = new BeanWrapperImpl(base);
			for (String colName : fields.keySet()) {
				if (bean.isReadableProperty(colName)) {
					values.put(colName, bean.getPropertyValue(colName));
				}
			}
			CustomizableObject ext = getExt(workflowType, objectId);
			if (ext != null) {
				values.putAll(ext.getCustomProperties());
			}
		}
		for (String colName : fields.keySet()) {
			if (params.containsKey(colName)) {
				values.put(colName, ParameterUtil.getParameterValue(colName, params));
			}
		}
		String userId = MapUtils.getString(params, WebContantUtil.LOGIN_USER_ID);
		TransitionDO defaultBranch = null;
		TransitionDO freeBranch = null;
		for (TransitionDO branch : branches) {
			String condition = branch.getConditions();
			if (StringUtils.isEmpty(condition)) {
				condition = hqlDao.getObjectByHql(
						"select c.conditionValue from DecisionConditionDO c where c.transitionId = ?",
						branch.getId());
			}
			if (StringUtils.isNotEmpty(condition) && ConditionUtil.isMatch(condition, workflowType, values, userId)) {
				return branch;
			}
			if (Constant.VALID_Y.equals(branch.getIsDefaultForking()) && defaultBranch == null) {
				defaultBranch = branch;
			}
			if (StringUtils.isEmpty(condition) && freeBranch == null) {
				freeBranch = branch;
			}
		}
		return defaultBranch != null ? defaultBranch : freeBranch;
	}

	/**
	 * builds the record from the posted values: a new one (its id put into OBJECT_ID) or the stored one, its
	 * custom values, the users of the page's role fields; moves it on the process unless it is only saved
	 * @return {record, ext record, is new, can synch, node it ends on, status before, related users to save,
	 *         quoted field names whose related users are replaced}, null when the record is not found
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object[] createBaseAndExtend(String loginUserId, Map params) throws Exception {
		HqlDao hqlDao = DaoConstant.getDao();
		String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
		String workflowType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
		String toNodeId = MapUtils.getString(params, WebContantUtil.TO_NODE_ID);
		String currentNodeId = MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID);
		String tranId = MapUtils.getString(params, WebContantUtil.TRANSITION_ID);
		boolean move = StringUtils.isNotEmpty(toNodeId) && !isOnlySave(params);
		Date now = new Date();
		boolean isNew = StringUtils.isEmpty(objectId);
		BaseWorkflow base;
		CustomizableObject ext = null;
		if (isNew) {
			base = (BaseWorkflow) StringUtils.getEntityObject(workflowType);
			base.setId(ConstantUtils.getID());
			base.setCreatorId(loginUserId);
			base.setCreatedTime(now);
			base.setIsValid(Constant.VALID_Y);
			base.setInstanceId(MapUtils.getString(params, WebContantUtil.WORKFLOW_ID));
			params.put(WebContantUtil.OBJECT_ID, base.getId());
		} else {
			base = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
			if (base == null) {
				return null;
			}
			ext = getExt(workflowType, objectId);
		}
		if (ext == null) {
			ext = (CustomizableObject) StringUtils.getEntityExtObject(workflowType);
			ext.setId(ConstantUtils.getID());
			ext.setObjectId(base.getId());
		}
		String id = base.getId();
		String oldStatus = base.getStatusId();
		PropertyUtil.setObjectPropertyValue(base, params, FieldUtil.getDBFields(workflowType, true));
		base.setId(id);
		base.setObjectType(workflowType);
		base.setStatusId(oldStatus);
		base.setModifyId(loginUserId);
		base.setModifyTime(now);
		for (Object key : params.keySet()) {
			String name = String.valueOf(key);
			if (FieldUtil.isCustomField(name)) {
				String value = ParameterUtil.getParameterValue(name, params);
				if (name.startsWith(FieldDO.CUSTOM_FIELD_FORMATAREA_PREFIX) || name.startsWith(FieldDO.COMMON_FIELD_FORMATAREA_PREFIX)) {
					value = FileUtil.getNewSummerNoteContent(id, workflowType, value);
				}
				ext.setValueOfCustomField(name, value);
			}
		}
		params.put(WebContantUtil.BASE_OBJECT, base);

		// the users of the page's user fields matched to workflow roles
		List<RelateObject> relates = new ArrayList<RelateObject>();
		List<String> relateFieldNames = new ArrayList<String>();
		String pageId = MapUtils.getString(params, WebContantUtil.PAGE_ID);
		if (StringUtils.isNotEmpty(pageId)) {
			List<Object[]> matches = hqlDao.getAllByHql("select f.colName, m.roleId from WfRoleMatchRltDO m, FieldDO f"
					+ " where m.pageId = ? and m.pageFieldId = f.id", pageId);
			for (Object[] match : matches) {
				String colName = (String) match[0];
				if (params.containsKey(colName)) {
					relateFieldNames.add("'" + colName + "'");
					relates.addAll(createRelateObject(workflowType, id, ParameterUtil.getParameterValue(colName, params),
							colName, (String) match[1], loginUserId));
				}
			}
		}
		if (isNew) {
			relates.addAll(createRelateObject(workflowType, id, loginUserId, "CR", null, loginUserId));
		}

		TransitionDO tran = StringUtils.isEmpty(tranId) ? null : hqlDao.getObject(TransitionDO.class, tranId);
		boolean canSynch = tran == null || !"2".equals(tran.getSynCondition());
		if (move) {
			boolean stay = StringUtils.isEquals(toNodeId, currentNodeId);
			if (!stay && !isNew && tran != null && Constant.VALID_Y.equals(tran.getIsOnlyOnce()) && canSynch
					&& hasOtherOperators(workflowType, base, tran, currentNodeId, loginUserId)) {
				// the others of the transition's roles have still to run it: the record stays
				stay = true;
				toNodeId = currentNodeId;
			}
			if (stay) {
				params.put(WebContantUtil.NOT_SIGNAL, false);
			} else {
				NodeDO toNode = hqlDao.getObject(NodeDO.class, toNodeId);
				if (StringUtils.isEmpty(base.getInstanceId()) && toNode != null) {
					base.setInstanceId(toNode.getWorkflowId());
				}
				signal(base, tran, toNodeId, params);
				if (toNode != null) {
					base.setStatusId(toNode.getLinkedStatusId());
					base.setNodeEnterTime(END.equals(toNode.getType()) ? null : now);
				}
				if (StringUtils.isEmpty(base.getCode())) {
					base.setCode(generateCode(workflowType));
				}
			}
		}
		return new Object[] { base, ext, isNew, canSynch, toNodeId, oldStatus, relates, relateFieldNames };
	}

	/**
	 * whether users of the transition's roles other than the user (or those he acts for) have not yet run it on
	 * the node since the record entered it
	 */
	private static boolean hasOtherOperators(String workflowType, BaseWorkflow base, TransitionDO tran,
			String nodeId, String userId) {
		String relate = StringUtils.getWorkflowRelateEntity(workflowType);
		List<Object> params = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer("select count(distinct o.userId) from " + relate + " o where o.objectId = ?");
		hql.append(" and o.isValid = ? and o.isGlobalRole = ? and o.userId != ? and (o.agtUserId is null or o.agtUserId = '')");
		hql.append(" and o.roleId in (select a.roleId from AuthorizationRoleDO a where a.transitionId = ? and a.isValid = ?)");
		hql.append(" and o.userId not in (select g.agtUserId from " + relate + " g where g.objectId = o.objectId");
		hql.append(" and g.userId = ? and g.agtUserId is not null)");
		hql.append(" and not exists (select 1 from " + StringUtils.getWorkflowOperateRecordEntity(workflowType) + " r");
		hql.append(" where r.objectId = o.objectId and r.transitionId = ? and r.nodeId = ? and r.isValid = ?");
		hql.append(" and (r.creatorId = o.userId or r.creatorId in (select g.userId from " + relate + " g");
		hql.append(" where g.objectId = o.objectId and g.agtUserId = o.userId))");
		params.add(base.getId());
		params.add(Constant.VALID_Y);
		params.add(Constant.VALID_N);
		params.add(userId);
		params.add(tran.getId());
		params.add(Constant.VALID_Y);
		params.add(userId);
		params.add(tran.getId());
		params.add(nodeId);
		params.add(Constant.VALID_Y);
		if (base.getNodeEnterTime() != null) {
			hql.append(" and r.createdTime >= ?");
			params.add(base.getNodeEnterTime());
		}
		hql.append(")");
		return DaoConstant.getDao().getTotalCountByHql(hql.toString(), params.toArray()) > 0;
	}

	/**
	 * takes the transition on the process when the record's task is its node and it leads to the node (or to
	 * the decision the node is a branch of), else jumps to the node
	 */
	@SuppressWarnings("rawtypes")
	private static void signal(BaseWorkflow base, TransitionDO tran, String toNodeId, Map params) {
		Task task = getTask(base.getId());
		String decisionNodeId = MapUtils.getString(params, WebContantUtil.DECISION_NODE);
		if (task != null && tran != null && (SID + tran.getNodeId()).equals(task.getTaskDefinitionKey())
				&& (StringUtils.isEquals(tran.getToNodeId(), toNodeId)
						|| (StringUtils.isNotEmpty(decisionNodeId) && StringUtils.isEquals(tran.getToNodeId(), decisionNodeId)))) {
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("outcome", tran.getId());
			variables.put("forkingOutcome", StringUtils.getNewStringFilterNull(
					MapUtils.getString(params, WebContantUtil.DECISION_TRANSITION)));
			getEngine().getTaskService().complete(task.getId(), variables);
		} else {
			skipToAnyNode(base, toNodeId);
		}
	}

	/**
	 * puts the record's process on the node: a start node removes the process, else the task jumps there, or a
	 * process of the node's design is started on the node
	 */
	public static void skipToAnyNode(BaseWorkflow base, String nodeId) {
		NodeDO node = StringUtils.isEmpty(nodeId) ? null : DaoConstant.getDao().getObject(NodeDO.class, nodeId);
		if (base == null || node == null) {
			return;
		}
		String objectId = base.getId();
		if (START.equals(node.getType())) {
			deleteProcessInstance(objectId);
			return;
		}
		ProcessEngine engine = getEngine();
		Task task = getTask(objectId);
		if (task != null) {
			if (!(SID + nodeId).equals(task.getTaskDefinitionKey())) {
				String taskId = task.getId();
				engine.getManagementService().executeCommand((Command<Void>) context -> {
					TaskEntity taskEntity = context.getTaskEntityManager().findById(taskId);
					ExecutionEntity execution = taskEntity.getExecution();
					context.getHistoryManager().recordActivityEnd(execution, "jump");
					context.getTaskEntityManager().deleteTask(taskEntity, "jump", false, false);
					Process process = ProcessDefinitionUtil.getProcess(execution.getProcessDefinitionId());
					execution.setCurrentFlowElement(process.getFlowElement(SID + nodeId));
					context.getAgenda().planContinueProcessOperation(execution);
					return null;
				});
			}
			return;
		}
		HistoricProcessInstance history = engine.getHistoryService().createHistoricProcessInstanceQuery()
				.processInstanceBusinessKey(objectId).singleResult();
		if (history != null && history.getEndTime() != null && (SID + nodeId).equals(history.getEndActivityId())) {
			return;
		}
		deleteProcessInstance(objectId);
		String processKey = node.getWorkflowId();
		engine.getManagementService().executeCommand((Command<Void>) context -> {
			ProcessEngineConfigurationImpl configuration = context.getProcessEngineConfiguration();
			ProcessDefinition definition = configuration.getDeploymentManager().findDeployedLatestProcessDefinitionByKey(processKey);
			Process process = ProcessDefinitionUtil.getProcess(definition.getId());
			FlowElement initial = process.getFlowElement(SID + nodeId);
			configuration.getProcessInstanceHelper().createAndStartProcessInstanceWithInitialFlowElement(definition,
					objectId, null, initial, process, null, null, true);
			return null;
		});
	}

	/**
	 * moves the record to the node out of the transitions (roll back, reject, derive), and keeps its status,
	 * related users and history
	 * @return "" when moved, NOT_CAN_WITHDRAW, UPDATING_WF, or the message of a node AOP that refused
	 */
	public static String changeDataNode(String workflowType, String objectId, String currentNodeId, String toNodeId,
			String tranId, String loginUserId, boolean isSendMail, String remark) throws Exception {
		BaseWorkflow base = (BaseWorkflow) DaoConstant.getDao().getObject(StringUtils.getEntityClass(workflowType), objectId);
		if (base == null) {
			return "";
		}
		InstanceDO instance = ServiceConstant.getInstanceService().getInstanceByBusinessKey(objectId, workflowType, "", "");
		if (instance != null && INSTANCE_UPDATING.equals(instance.getStatus())) {
			return UPDATING_WF;
		}
		NodeDO current = ServiceConstant.getInstanceService().getCurrentNodeId(objectId, instance == null ? "" : instance.getId());
		if (StringUtils.isEmpty(currentNodeId) && current != null) {
			currentNodeId = current.getId();
		}
		if (StringUtils.isEmpty(tranId) && current != null && Constant.VALID_N.equals(current.getCanRollback())) {
			return NOT_CAN_WITHDRAW;
		}
		skipToAnyNode(base, toNodeId);
		return ServiceConstant.getWorkflowService().updateDataStatus(workflowType, objectId, toNodeId, currentNodeId,
				loginUserId, StringUtils.isEmpty(tranId) ? "rollBack" : tranId, null, null, remark, isSendMail);
	}

	/**
	 * the type of the node (start-state, state, decision, end-state), "" when there is none
	 */
	public static String getNodeType(String nodeId) {
		NodeDO node = StringUtils.isEmpty(nodeId) ? null : DaoConstant.getDao().getObject(NodeDO.class, nodeId);
		return node == null ? "" : node.getType();
	}

	/**
	 * removes the record's process, running or ended, with its history
	 */
	public static void deleteProcessInstance(String objectId) {
		ProcessEngine engine = getEngine();
		ProcessInstance instance = engine.getRuntimeService().createProcessInstanceQuery()
				.processInstanceBusinessKey(objectId).singleResult();
		if (instance != null) {
			engine.getRuntimeService().deleteProcessInstance(instance.getId(), "delete");
		}
		for (HistoricProcessInstance history : engine.getHistoryService().createHistoricProcessInstanceQuery()
				.processInstanceBusinessKey(objectId).list()) {
			engine.getHistoryService().deleteHistoricProcessInstance(history.getId());
		}
	}

	/**
	 * runs the OPEN transition the user may run when he opens the record: with a target node the record is
	 * moved there (true: the page has to be reloaded); else the opening is recorded once on the node
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean openTransitionDispose(String workflowType, String objectId, TransitionDO open, String userId)
			throws Exception {
		if (StringUtils.isEmpty(open.getToNodeId())) {
			if (!ExcludedTransitionUtil.getExcludedTransitionsByUser(objectId, workflowType, open.getNodeId(), userId)
					.contains(open.getId())) {
				ServiceConstant.getWorkflowService().saveOperateRecord(workflowType, userId, objectId, open.getNodeId(),
						open.getId(), null, null, null, null);
			}
			return false;
		}
		Map params = new HashMap();
		params.put(WebContantUtil.OBJECT_ID, objectId);
		params.put(WebContantUtil.OBJECT_TYPE, workflowType);
		params.put(WebContantUtil.WORKFLOW_ID, open.getWorkflowId());
		params.put(WebContantUtil.CURRENT_NODE_ID, open.getNodeId());
		params.put(WebContantUtil.TO_NODE_ID, open.getToNodeId());
		params.put(WebContantUtil.TRANSITION_ID, open.getId());
		params.put(WebContantUtil.PAGE_ID, open.getWorkflowPageId());
		return ServiceConstant.getWorkflowService().saveOrUpdateMyWorkflow(userId, params).isSuccess();
	}

	/**
	 * related-user rows of the users (comma separated) for the field; the role is the given one, else the
	 * workflow role whose value is the field name (CR: the creator, kept the whole flow long)
	 */
	public static List<RelateObject> createRelateObject(String workflowType, String objectId, String userIds,
			String fieldName, String roleId, String creatorId) {
		List<RelateObject> list = new ArrayList<RelateObject>();
		if (StringUtils.isEmpty(roleId)) {
			roleId = DaoConstant.getDao().getObjectByHql("select r.id from WfRoleDO r where r.workflowType = ?"
					+ " and r.val = ? and r.isValid = ?", workflowType, fieldName, Constant.VALID_Y);
			roleId = StringUtils.isEmpty(roleId) ? fieldName : roleId;
		}
		Date now = new Date();
		for (String userId : StringUtils.getListFromString(userIds, ",")) {
			if (StringUtils.isEmpty(userId)) {
				continue;
			}
			RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(workflowType);
			o.setId(ConstantUtils.getID());
			o.setObjectId(objectId);
			o.setUserId(userId);
			o.setRoleId(roleId);
			o.setFieldName(fieldName);
			o.setIsGlobalRole("CR".equals(fieldName) ? Constant.VALID_Y : Constant.VALID_N);
			o.setIsValid(Constant.VALID_Y);
			o.setIsNew(Constant.VALID_Y);
			o.setCreatorId(StringUtils.isEmpty(creatorId) ? userId : creatorId);
			o.setCreatedTime(now);
			list.add(o);
		}
		return list;
	}

	/**
	 * the code of a record by the workflow's code rule: the sign followed by a 6 digit number (SN) or the time
	 * (TIME); null without a rule
	 */
	private static String generateCode(String workflowType) {
		WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(workflowType);
		if (workflow == null || StringUtils.isEmpty(workflow.getCodeRule())) {
			return null;
		}
		JSONObject rule = new JSONObject(workflow.getCodeRule());
		String sign = rule.optString("codeSign");
		String suffix = rule.optString("codeSuffix");
		if (EntityDO.ENTITY_RULE_SN.equals(suffix)) {
			int count = DaoConstant.getDao().getTotalCountByHql("select count(1) from "
					+ StringUtils.getEntityName(workflowType) + " t where t.code like ?", sign + "%");
			return sign + String.format("%06d", count + 1);
		}
		if (EntityDO.ENTITY_RULE_TIME.equals(suffix)) {
			return sign + RuleUtil.getRuleValueByType(suffix, "codeSuffix");
		}
		return null;
	}

	/** saved without moving: the only-save button or the edit page */
	@SuppressWarnings("rawtypes")
	private static boolean isOnlySave(Map params) {
		return Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.ONLY_SAVE))
				|| Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.EDIT_PAGE));
	}

	/** the custom-field row of the record */
	private static CustomizableObject getExt(String workflowType, String objectId) {
		return DaoConstant.getDao().getObjectByHql(
				"from " + StringUtils.getEntityExtName(workflowType) + " ext where ext.objectId = ?", objectId);
	}

	private static Task getTask(String objectId) {
		return getEngine().getTaskService().createTaskQuery().processInstanceBusinessKey(objectId).singleResult();
	}

	private static ProcessEngine getEngine() {
		return ApplicationContextRegister.getBean(ProcessEngine.class);
	}
}
