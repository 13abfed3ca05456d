/*
 * Runs the task lifecycle: saving new or edited tasks, applying state actions (publish, suspend,
 * stop, recover, submit, audit, transmit, derive, report, restart, cancel cooperate), batch
 * auditing, deleting, answering day-report queries and building the scrum board JSON. saveOrUpdate
 * drives one fixed sequence. It loads or creates the task and its extension row, validates the
 * action and runs before-hooks. An init* method chosen by the action then changes the task in
 * memory, and the task is persisted. After that, update* methods adjust relation rows and side
 * effects, the change is logged, after-hooks run and messages are sent. Relation rows (TskRltDO)
 * with roles "OR", "AC" and "AR" and an isRed marker are kept in step with the owner, actor and
 * auditor fields. The params map is both input and a channel that carries values such as the new
 * report id and the rate-update flag from one step to a later one.
 */
package com.dream.task.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.domain.ScrumBoardDO;
import com.dream.common.service.ScrumBoardService;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.DBDataVo;
import com.dream.common.vo.SearchVo;
import com.dream.custom.domain.CustomizableObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.service.PlanService;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.exception.AopException;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDayRptDO;
import com.dream.task.domain.TskExtDO;
import com.dream.task.domain.TskRecDO;
import com.dream.task.domain.TskRltDO;
import com.dream.task.service.TaskService;
import com.dream.task.util.TaskUtil;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.WebContantUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are all injected; entity work goes through HQL and only the
 * extension table is written with raw SQL.
 */
@Service
@SuppressWarnings("SpellCheckingInspection")
public class TaskServiceImpl implements TaskService
{
	
	/**
	 * Used for every entity load, save, update and HQL query or bulk statement in this class.
	 */
	@Autowired
	private HqlDao hqlDao;
	
	/**
	 * Used only by saveExtData, which writes the en_tsk_ext table with a hand-built SQL statement.
	 */
	@Autowired
	private SqlDao sqlDao;
	
	/**
	 * Used for derive bookkeeping: the operate record written in saveOrUpdate and the derive
	 * relation written in deriveAction.
	 */
	@Autowired
	private WorkflowService workflowService;
	
	/**
	 * Supplies the board columns, with their related status lists, that getTaskBoard fills with
	 * tasks.
	 */
	@Autowired
	private ScrumBoardService boardService;
	
	/**
	 * Used only to move a saved task under a different parent when the request carries a nodeId
	 * that differs from its parentId.
	 */
	@Autowired
	private PlanService planService;
	
	/**
	 * 保存任务
	 * 
	 * @param params
	 *            保存参数集合
	 *            
	 * @return Object 对象数组
	 * @throws Exception 
	 */
	@Override
	public Object[] saveOrUpdate(Map<String, Object> params) throws Exception {
		// An empty id means the request creates a task; otherwise it names the stored task to
		// change.
		String id = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ID,
				params);
		String userId = ShiroUtils.getUserId();
		String actionString = ParameterUtil.getParameterValue(
				FieldUtil.FIELD_NAME_ACTION, params);
		// A missing action becomes -1, which matches no op_* branch below; a non-numeric action
		// throws NumberFormatException before anything is read or written.
		int action = StringUtils.isEmpty(actionString) ? -1: Integer.parseInt(actionString);
		// Example: id "" with action op_edit gives isNew true, and the next line turns the action
		// into op_new, so everything afterwards (hooks, records, ordering) treats the request as a
		// creation.
		boolean isNew = StringUtils.isEmpty(id) || (TskDO.op_new == action);
		// 新建时的编辑操作按新建处理
		action = (isNew && (TskDO.op_edit == action)) ? TskDO.op_new: action;

		// initTaskInfo returns null when an existing id is not found or its snapshot cannot be
		// cloned, and the caller then receives null instead of a result array.
		Object[] info = initTaskInfo(id, params, userId, isNew);
		if (info == null) {
			return null;
		}
		// info is [task, snapshot, extension]; for a new task the snapshot is an empty TskDO, so
		// later comparisons against it see every owner, actor and auditor value as changed.
		TskDO task = (TskDO) info[0];
		TskDO oldTask = (TskDO) info[1];
		CustomizableObject extData = (CustomizableObject) info[2];
		// 设置任务基本信息
		TaskUtil.initBaseData(task, params, userId);
		// On edit the status stored in the snapshot is written back after initBaseData has run, so
		// whenever a stored status exists it wins over whatever the base data set.
		if (TskDO.op_edit == action) {
			if (oldTask.getStatusId() != null) {
				// 设置任务状态
				task.setStatusId(oldTask.getStatusId());
			}
		}
		TaskUtil.initFixedData(task, userId);
		// The task id is placed in params before initExtData runs, so it is available in params
		// while the extension data is filled.
		params.put("_taskId", task.getId());
		TaskUtil.initExtData(extData, params);
		// 设置扩展属性
		task.setCustomMap(extData.getCustomProperties());
		// 是否自动创建任务
		String isAutoCreateTask = ParameterUtil.getParameterValue("isAutoCreateTask",params);
		// 检查操作
		String msg = checkAction(task, extData, action);
		// A check message blocks the save unless isAutoCreateTask is present; the result then
		// carries a null task, the message and the action, and nothing has been persisted.
		if (StringUtils.isNotEmpty(msg) && (StringUtils.isEmpty(isAutoCreateTask))) {
			return new Object[] { null, msg, action };
		}

		String isAuditPass = ParameterUtil.getParameterValue(
				TskDO.audit_field_result, params);
		task.setIsAuditPass(isAuditPass);
		// The object id and login user are added to params because the same map is handed to the
		// hooks, to the message sender and to later steps.
		params.put(WebContantUtil.OBJECT_ID, task.getId());
		params.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
		// aop is left null, so invokeAop resolves the hook by name on each call, both before and
		// after the save.
		Aop aop = null;

		// The action-specific before-hook runs ahead of any data change; a failed AopReturn throws
		// an AopException whose message is a JSON error built from the task id, task name and hook
		// message.
		invokeAop(aop, params, task, true, action);

		// Extra hooks are chosen by action and by whether the task is a template; each one's
		// before() runs here with the same failure rule as invokeAop.
		List<Aop> aopList = FieldUtil.getTaskAopList(action, Constant.VALID_Y
				.equals(task.getIsTemplate()));
		if (aopList != null) {
			AopData aopData = new AopData(params, task);
			for (Aop i : aopList) {
				AopReturn ar = i.before(aopData);
				if (ar != null && !ar.isSuccess()) {
					throw new AopException(TaskUtil.getErrorMsgJson(task.getId(),task.getName(),ar.getMessage()).toString());
				}
			}
		}

		// 处理数据
		initActionData(task, oldTask, params, userId, action);
		// New tasks are inserted; existing ones first get plan and order adjustments and date
		// cascades, then are updated.
		if (isNew) {
			// 如果是从创建直接发布，则要设置偏差率
			if (TskDO.op_publish == action) {
				// Only a task published straight from creation gets its deviation rate computed
				// here; existing tasks get it through updateRelateData.
				updateTaskWarpRate(task, task.getStatusId());
			}
			// 获取最大编号
			if ((TskDO.op_publish == action || TskDO.op_new == action)
					&& StringUtils.isNotEmpty(task.getPlanId())) {
				// A missing or non-positive order number becomes the highest top-level order
				// number in the plan plus one; see getTaskMaxNumber.
				if (StringUtils.isEmpty(task.getOrderNum()) || (task.getOrderNum() <= 0)) {
					task.setOrderNum(getTaskMaxNumber(task.getPlanId()));
				}
			}
			// 设置剩余工作量
			task.setRemWorkload(task.getPlanWorkload());
			hqlDao.saveObject(task);
		} else {
			// updateRelateData may clear parentId and change orderNum, and updateRelateDate may
			// move linked tasks, so both run before the update is issued.
			updateRelateData(task, oldTask); // 更新相关数据
			updateRelateDate(task, oldTask, params); // 更新相关时间
			hqlDao.updateObject(task);
		}

		// The extension row is inserted or updated with the same isNew flag that decided between
		// saveObject and updateObject for the task.
		saveExtData(extData, isNew);
		// Relation rows are compared against the snapshot, so this must come after the task fields
		// have reached their final values.
		updateRelateObject(userId, oldTask, task); // 处理关联对象
		// msg is replaced by the second-phase result; for op_report it is "Y" or "N", and for
		// every other action it is "".
		msg = updateActionData(task, oldTask, params, userId, action); // 处理特定操作
		
		// Only when the request carries a nodeId: if it differs from the current parentId, the
		// plan service re-parents the task using a JSON object {id, parentId}.
		if (params.containsKey(FieldUtil.FIELD_NAME_NODEID)){
			String nodeId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_NODEID, params);
			if (StringUtils.isNotEquals(task.getParentId(), nodeId)){
				JSONObject taskData  = new JSONObject();
				taskData.put("id", task.getId());
				taskData.put("parentId", nodeId);
				planService.saveTasksIndentOrOutdent(taskData.toString());
			}
		}
		// When the names pass StringUtils.isNotEmpty and the task has a project, the task name
		// stored in that project's dynamics records is refreshed.
		if (task != null && oldTask != null && StringUtils.isNotEmpty(task.getName(),oldTask.getName()) && StringUtils.isNotEmpty(task.getProjectId())){
			RecordUtils.updatePjtDynamicsName(task.getProjectId(),task.getId(),"TSK",task.getName());
		}

		// 记录操作动作
		updateRecordData(task, action, userId);
		
		// Derive also records a workflow operate record built from the source workflow type,
		// object, node and transition values in params.
		if (TskDO.op_derive == action){
			workflowService.saveOperateRecord(
					MapUtils.getString(params, WebContantUtil.SRC_WORKFLOW_TYPE),
					userId, 
					MapUtils.getString(params, WebContantUtil.SRC_OBJECT_ID),
					MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID), 
					MapUtils.getString(params, WebContantUtil.TRANSITION_ID),
					null, null, null, params
			);
		}
		
		// The after-hooks mirror the before-hooks, but by now the task, extension and relation
		// writes above have already been issued when a failure throws.
		invokeAop(aop, params, task, false, action);
		if (aopList != null) {
			AopData aopData = new AopData(params, task);
			for (Aop i : aopList) {
				AopReturn ar = i.after(aopData);
				if (ar != null && !ar.isSuccess()) {
					throw new AopException(TaskUtil.getErrorMsgJson(task.getId(),task.getName(),ar.getMessage()).toString());
				}
			}
		}

		// Recipients: for edit or publish with hasChange, the previous holder of a changed role,
		// where later checks overwrite earlier ones. Example: owner A→B and actor C→D gives "C".
		// Without hasChange, for status nr, np or pa, the owner plus actors. A rejected audit
		// notifies the owner, and any other action notifies the auditor while the status is wa.
		if (task != null) {
			String ownerId = task.getOwnerId();
			String actorId = task.getActorId();
			String auditorId = task.getAuditorId();
			if (StringUtils.isNotEmpty(ownerId)){
				String toUserIds = "";
				if (TskDO.op_edit == action || TskDO.op_publish == action) {
					if (Constant.VALID_Y.equals(task.getHasChange())) {
						if ((task.getOwnerId() != null) && !task.getOwnerId().equals(oldTask.getOwnerId())) {
							toUserIds = oldTask.getOwnerId();
						}
						if ((task.getActorId() != null) && !task.getActorId().equals(oldTask.getActorId())) {
							toUserIds = oldTask.getActorId();
						}
						if ((task.getAuditorId() != null) && !task.getAuditorId().equals(oldTask.getAuditorId())) {
							toUserIds = oldTask.getAuditorId();
						}
					} else {
						if (TskDO.status_nr_id.equals(task.getStatusId()) || TskDO.status_np_id.equals(task.getStatusId())
								|| TskDO.status_pa_id.equals(task.getStatusId())) {
							// contains is a substring test on the comma-joined actor string; when
							// it finds the owner id, only the actor string is used so the owner is
							// not listed twice.
							if (StringUtils.isNotEmpty(actorId) && actorId.contains(ownerId)){
								toUserIds = actorId;
							}else{
								toUserIds = ownerId + "," + actorId;
							}
						}
					}
				} else if (action == TskDO.op_audit) {
					String isAuditPass1 = ParameterUtil.getParameterValue(TskDO.audit_field_result, params);
					if (Constant.VALID_N.equals(isAuditPass1)) {
						toUserIds = task.getOwnerId();
					}
				}else if (TskDO.status_wa_id.equals(task.getStatusId())){
					toUserIds = auditorId;
				}
				// A message is sent only when some recipient was chosen; the task and the
				// recipient list travel to MessageUtils inside params.
				if (StringUtils.isNotEmpty(toUserIds)){
					params.put(WebContantUtil.BASE_OBJECT,task);
					params.put("toUserIds",toUserIds);
					MessageUtils.sendMessage(params);
				}
			}

		}
		
		// addInterface is echoed back as a fourth element unless it is empty or the literal text
		// "null".
		String addInterface = ParameterUtil.getParameterValue("addInterface", params);
		if(StringUtils.isNotEmpty(addInterface) && !"null".equalsIgnoreCase(addInterface)){
			return new Object[] { task, msg, action, addInterface };
		}
		
		return new Object[] { task, msg, action };
	}
	
	// 批量审核任务
	@Override
	public Object[] saveBatchAudit(Map<String, String> params) throws Exception {

		// taskIds is a comma-separated list; it is turned into bound parameters by buildInClause.
		String ids = ParameterUtil.getParameterValue("taskIds", params);
		
		String userId = ShiroUtils.getUserId();
		
		String msg = "";
		
		String actionString = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ACTION, params);
		
		int action = StringUtils.isEmpty(actionString) ? -1: Integer.parseInt(actionString);
		
		String isAuditPass = ParameterUtil.getParameterValue(TskDO.audit_field_result, params);
		
		List<Object> idParams = new ArrayList<Object>();
		// Loads every listed task in one query; ids that do not exist are silently absent from the
		// list.
		List<TskDO> taskList = hqlDao.getAllByHql("from TskDO where " + buildInClause("id", ids, idParams), idParams.toArray());
		
		// One empty TskDO stands in as the snapshot for every task; the audit handling below does
		// not read it.
		TskDO oldTask = new TskDO();
		
		// Each task goes through the same audit steps as saveOrUpdate (init, update, relation
		// cleanup, record) without hooks, extension data or messages.
		for (TskDO task : taskList) {
			
			task.setIsAuditPass(isAuditPass);
			
			// 处理数据
			initActionData(task, oldTask, params, userId, action);
			hqlDao.updateObject(task);
			// 处理特定操作
			msg = updateActionData(task, oldTask, params, userId, action);
			// 记录操作动作
			updateRecordData(task, action, userId);
			
			if (task != null) {
				String ownerId = task.getOwnerId();
				task.getActorId();
				task.getAuditorId();
				// On rejection the owner only gets a stored reminder, not the full message that
				// saveOrUpdate sends.
				if (StringUtils.isNotEmpty(ownerId) && Constant.VALID_N.equals(isAuditPass)) {
					MessageUtils.saveMessageRemind("",task.getId(),"TSK",task.getName(),task.getOwnerId(),"");
				}
			}
		}
		
		String addInterface = ParameterUtil.getParameterValue("addInterface", params);
		
		if(StringUtils.isNotEmpty(addInterface) && !"null".equalsIgnoreCase(addInterface)){
			// The task slot is null because many tasks were handled.
			return new Object[] { null, msg, action, addInterface };
		}
		
		return new Object[] { null, msg, action };
	}

	/**
	 * 初始化数据
	 * 
	 * @param id
	 *            任务ID
	 * @param params
	 *            数据参数
	 * @param userId
	 *            用户ID
	 * @param isNew
	 *            是否新增对象
	 * @return 任务、原任务、扩展数据
	 * @throws Exception
	 */
	private Object[] initTaskInfo(String id, Map params, String userId,boolean isNew) throws Exception {
		TskDO task = null;
		TskDO oldTask = null;
		CustomizableObject extData = null;
		// For a new task, TaskUtil.initTask prepares the entity and the extension object is keyed
		// by the task id it produces.
		if (isNew) {
			task = new TskDO();
			oldTask = new TskDO();
			TaskUtil.initTask(userId, task, params);
			extData = new TskExtDO(task.getId());
		} else {
			task = get(id);
			if (task == null) {
				return null;
			}
			// The clone is the snapshot that every later old-versus-new comparison uses, so it
			// must be taken before any field is changed.
			oldTask = task.clone();
			if (oldTask == null) {
				return null;
			}
			// The extension row is looked up by the task id; when several match, only the first is
			// used, and when none match a fresh extension object is built.
			List exts = hqlDao.getAllByHql(
					"from TskExtDO ext where ext.objectId = ?",new Object[]{id});
			if (exts == null || exts.isEmpty()) {
				extData = new TskExtDO(task.getId());
			} else {
				extData = (CustomizableObject) exts.get(0);
			}
		}
		return new Object[] { task, oldTask, extData };
	}

	/**
	 * 获取任务数据
	 */
	@Override
	public TskDO get(String id) {
		// Returns null both when the id is not found and when the lookup fails; failures are
		// logged, not thrown.
		TskDO tsk = null;
		try {
			tsk = (TskDO) hqlDao.getObject(TskDO.class,id);
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		return tsk;
	}

	/**
	 * 检查任务状态
	 * 
	 * @param task
	 *            任务数据
	 * @param ext
	 *            扩展数据
	 * @param action
	 *            操作
	 * @throws Exception
	 */
	public String checkAction(TskDO task, CustomizableObject ext, int action)
			throws Exception {
		// Returns "" when the action may proceed; for publish it returns the message from
		// checkPublish when that reports failure.
		if (TskDO.op_publish == action) {
			Object[] info = checkPublish(task, ext);
			if ((info != null) && (info.length == 2) && !(Boolean) info[0]) {
				return String.valueOf(info[1]);
			}
		} else if (TskDO.op_restart == action) {
			// Restart is allowed only from cl, fs or pa status; any other status returns VALID_N
			// as the blocking message.
			String status = task.getStatusId();
			if (!TskDO.status_cl_id.equals(status)
					&& !TskDO.status_fs_id.equals(status)
					&& !TskDO.status_pa_id.equals(status)) {
				return Constant.VALID_N;
			}
		}
		return "";
	}

	/**
	 * 检查发布操作
	 * 
	 * @param task
	 *            任务数据
	 * @param ext
	 *            扩展数据
	 * @throws Exception
	 */
	public Object[] checkPublish(TskDO task, CustomizableObject ext)
			throws Exception {
		// The DBDataVo is built before the owner and actor cleanup below, and it is what the
		// required-field check reads.
		DBDataVo data = getTaskData(task, ext);
		// Only a task in draft (in) status can be published; otherwise the result is [false,
		// VALID_N].
		if (!TskDO.status_in_id.equals(task.getStatusId())) {
			return new Object[] { false, Constant.VALID_N };
		}
		String ownerId = task.getOwnerId();
		// 验证处理负责人
		if (StringUtils.isNotEmpty(ownerId)
				&& !StringUtils.checkValidUser(ownerId)) {
			task.setOwnerId("");
			hqlDao.executeByHql("update TskDO set ownerId = ? where id = ?","",task.getId());
		}
		String actorId = task.getActorId();
		if (StringUtils.isNotEmpty(actorId)) {
			// Invalid actors are dropped; for example "u1,u2,u3" with u2 invalid becomes "u1,u3",
			// and the column is written only when the string actually changed.
			String[] t = actorId.split(",");
			String _t = "";
			for (String i : t) {
				if (StringUtils.checkValidUser(i)) {
					_t += StringUtils.isEmpty(_t) ? i : ("," + i);
				}
			}
			if (!actorId.equals(_t)) {
				task.setActorId(_t);
				hqlDao.executeByHql("update TskDO set actorId = ? where id = ?", _t, task.getId());
			}
		}
		// Node tasks skip the field check and need only an owner, failing with the owner field
		// name as the message.
		if (Constant.VALID_Y.equals(task.getIsNode())) {
			if (StringUtils.isEmpty(ownerId)) {
				return new Object[] {
						false,
						FieldUtil.FIELD_NAME_OWNERID
				};
			} else {
				return new Object[] { true, "" };
			}
		}
		// Each required field is read from the DBDataVo by its column name, and the check is
		// skipped entirely when the task comes from the Gantt page.
		List<FieldDO> fieldList = FieldUtil.getTaskRequireField();
		String fieldString = "";
		// 如果是非甘特图页面才需做字段是否为空校验
		if (!Constant.VALID_Y.equals(task.getIsGantt())) {
			for (FieldDO f : fieldList) {
				if (StringUtils.isEmpty(data.getIdentity(f.getColName()))) {
					if (StringUtils.isNotEmpty(fieldString)) {
						fieldString += "," + f.getColName();
					} else {
						fieldString = f.getColName();
					}
				}
			}
		}
		// The collected column names are replaced by a fixed refusal message; the boolean in the
		// result is true only when no required field was empty.
		if (StringUtils.isNotEmpty(fieldString)){
			fieldString = "存在必填字段为空，不允许发布";
		}
		return new Object[] { StringUtils.isEmpty(fieldString),fieldString };
	}

	/**
	 * 获取任务数据 DBDataVo对象
	 * 
	 * @param task
	 *            任务数据
	 * @param ext
	 *            扩展数据
	 */
	public DBDataVo getTaskData(TskDO task, CustomizableObject ext) {
		DBDataVo data = null;
		// Returns null when either the task or the extension is missing; otherwise it combines
		// base and extension values in one DBDataVo.
		if ((task == null) || (ext == null)) {
			return data;
		}
		data = new DBDataVo();
		Object[] taskInfo = new Object[] { task, "" };
		TaskUtil.setBaseData(data, task);
		TaskUtil.setExtData(data, ext);
		return data;
	}

	/**
	 * 初始化操作数据
	 * 
	 * @param task
	 *            新任务数据
	 * @param oldTask
	 *            原任务数据
	 * @param params
	 *            数据参数
	 * @param userId
	 *            用户ID
	 * @param action
	 *            操作
	 * @throws Exception
	 */
	public String initActionData(TskDO task, TskDO oldTask, Map params,	String userId, int action) throws Exception {
		// Dispatches on the action; msg is always "", and the reason each branch returns is stored
		// in changeReason, which stays "" for new, derive, publish, restart and cancel cooperate.
		String msg = "";
		if (task == null) {
			return msg;
		}
		String reason = "";
		if (TskDO.op_new == action) {

		} else if (TskDO.op_edit == action) {
			// TaskUtil.getChangeReason compares the snapshot with the edited task and yields
			// [changed flag, reason text], or null.
			reason = initEdit(task, params, TaskUtil.getChangeReason(oldTask, task));
		} else if (TskDO.op_suspend == action) {
			reason = initSuspend(task, params);
		} else if (TskDO.op_stop == action) {
			reason = initStop(task);
		} else if (TskDO.op_recover == action) {
			reason = initRecover(task, params);
		} else if (TskDO.op_submit == action) {
			reason = initSubmit(task, params);
		} else if (TskDO.op_audit == action) {
			reason = initAudit(task, params, userId);
		} else if (TskDO.op_transmit == action) {
			reason = initTransmit(task, oldTask, params, userId);
		} else if (TskDO.op_derive == action) {
			initDerive(task, params, userId);
		} else if (TskDO.op_report == action) {
			reason = initReport(task, params, userId);
		} else if (TskDO.op_publish == action) {
			initPublish(task, userId);
		} else if (TskDO.op_restart == action) {
			initRestart(task, userId);
		} else if (TskDO.op_cancelCooperate == action) {

		}
		task.setChangeReason(reason);
		return msg;
	}
	
	/**
	 * 处理编辑操作
	 * 
	 * @param task
	 *            任务数据
	 * @param params
	 *            数据参数
	 * @param reason
	 *            变更原因
	 * @return 变更原因
	 */
	private String initEdit(TskDO task, Map params, Object[] reason) {
		String remark = ParameterUtil.getParameterValue(TskDO.edit_field_reason, params);
		// A null reason counts as "no change" with empty text.
		boolean isChange = (reason == null)?false:(Boolean) reason[0];
		String _reason = (reason == null) ? "" : String.valueOf(reason[1]);
		
		// A remark is appended after the label; for example reason "X" and remark "Y" give
		// "X变更原因：Y".
		_reason = StringUtils.isEmpty(remark) ? _reason : (_reason + "变更原因：" + remark);
		
		// Only a non-template task with a detected change and some reason text counts as changed;
		// a null changeNum is treated as 0, so the first change sets it to 1.
		if (!Constant.VALID_Y .equals(task.getIsTemplate()) && isChange && StringUtils.isNotEmpty(_reason)) {
			task.setChangeNum((StringUtils.isNotEmpty(task.getChangeNum()) ? task.getChangeNum().intValue(): 0) + 1);
			task.setHasChange(Constant.VALID_Y);
		}
		
		return _reason;
	}

	/**
	 * 处理暂停操作
	 * 
	 * @param task
	 *            数据参数
	 * @param params
	 *            暂停参数
	 * @return 暂停原因
	 */
	private String initSuspend(TskDO task, Map params) {
		
		// Suspend always sets status su; the reason is built only from what the request supplied.
		task.setStatusId(TskDO.status_su_id);
		
		String remark = ParameterUtil.getParameterValue(TskDO.operate_field_remark, params);
		
		String recoverDate = ParameterUtil.getParameterValue(TskDO.suspend_field_date, params);
		
		String reason = "";
		if (StringUtils.isNotEmpty(remark)) {
			reason = "暂停原因：" + remark;
		}
		if (StringUtils.isNotEmpty(recoverDate)) {
			if (StringUtils.isNotEmpty(reason)) {
				// When both the remark and the recover date are present they are joined with a
				// newline, so the logged reason spans two lines.
				reason += "\n";
			}
			reason += "恢复日期：" + recoverDate;
		}
		
		return reason;
	}

	/**
	 * 处理完成操作
	 * 
	 * @param task
	 *            任务数据
	 * @return 评价名称
	 */
	private String initStop(TskDO task) {
		// Stop forces status cl and 100 percent completion and sets the real end to now.
		task.setStatusId(TskDO.status_cl_id);
		task.setCopRate(100);
		task.setRealEndDate(new Date());
		// 将任务实际工期设置为任务开始到任务结束中间的工作日天数
		task.setRealDuration(DateUtils.getWorkDays(task.getRealStartDate(),
				task.getRealEndDate()));
		// The reason logged for stop is the display name of the task's last evaluation option.
		return ConstantUtils.getDataOptionNamesByIdFromCache(task.getLastEvalId());
	}

	/**
	 * 恢复任务
	 * 
	 * @param task
	 *            任务数据
	 * @return 描述
	 */
	private String initRecover(TskDO task, Map params) {
		try {
			// A task with no day reports returns to nr, and one with reports returns to rn; if the
			// check throws, the status is left as it was and the error is logged.
			if (checkDelete(task.getId(), false)) {
				task.setStatusId(TskDO.status_nr_id);
			} else {
				task.setStatusId(TskDO.status_rn_id);
			}
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		String remark = ParameterUtil.getParameterValue(TskDO.operate_field_remark, params);
		String reason = "";
		if (StringUtils.isNotEmpty(remark)) {
			reason = "描述：" + remark;
		}
		return reason;
	}

	/**
	 * 处理提交操作
	 * 
	 * @param task
	 *            任务数据
	 * @return 工作描述
	 */
	private String initSubmit(TskDO task, Map params) {
		// Without an auditor a submit finishes the task at once (status cl with an end date); with
		// one the task waits for audit in status wa.
		if (StringUtils.isEmpty(task.getAuditorId())) {
			task.setStatusId(TskDO.status_cl_id);
			task.setRealEndDate(new Date());
		} else {
			task.setStatusId(TskDO.status_wa_id);
		}
		// The submit description is read from the report question field, not from the operate
		// remark field.
		String remark = ParameterUtil.getParameterValue(TskDO.report_field_question,params);
		String reason = "";
		if (StringUtils.isNotEmpty(remark)) {
			reason = "工作描述：" + remark;
		}
		return reason;
	}

	/**
	 * 处理审核操作
	 * 
	 * @param task
	 *            任务数据
	 * @param params
	 *            数据参数
	 * @param userId
	 *            用户ID
	 * @return 备注
	 */
	private String initAudit(TskDO task, Map params, String userId) throws Exception {
		String isAuditPass = ParameterUtil.getParameterValue(TskDO.audit_field_result,params);
		task.setIsAuditPass(isAuditPass);
		// 如果为通过
		if (Constant.VALID_Y.equals(isAuditPass)) {
			// On approval the real end date is the latest valid day-report date for the task, or
			// now when there are no reports, since the aggregate row then holds null.
			String hql = "select max(r.reportDay) from TskDayRptDO r where r.taskId = ? and r.isValid = 'Y'";
			List list = hqlDao.getAllByHql(hql, new Object[] { task.getId() });
			Date maxDate = (list.get(0) == null) ? new Date() : (Date) list.get(0);
			task.setRealEndDate(maxDate);
			task.setCopRate(100);
			// 将任务实际工期设置为任务开始到任务结束中间的工作日天数
			task.setRealDuration(DateUtils.getWorkDays(task.getRealStartDate(),task.getRealEndDate()));
			task.setRemWorkload(0F);
			// 如果负责人与审核人是同一人 则为完成状态
			if (userId.equals(task.getOwnerId())) {
				task.setStatusId(TskDO.status_cl_id);
			} else { // 如果不是同一人 则为审核通过状态
				task.setStatusId(TskDO.status_pa_id);
			}
			String remark = ParameterUtil.getParameterValue(TskDO.operate_field_remark,params);
			String reason = "";
			if (StringUtils.isNotEmpty(remark)) {
				reason = "备注：" + remark;
			}
			return reason;
		}else{ // 如果为不通过状态
			// On rejection the completion rate comes from the request, and the status is rn when
			// the owner is also the auditor, otherwise np.
			task.setCopRate(TaskUtil.intConverter(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_COPRATE,params)));
			//如果负责人与审核人是同一个人
			if (StringUtils.isNotEmpty(task.getOwnerId()) && task.getOwnerId().equals(task.getAuditorId())){
				task.setStatusId(TskDO.status_rn_id);
			}else{
				task.setStatusId(TskDO.status_np_id);
			}
			task.setSelfEvalId(null);
			task.setSelfEvalDetail(null);
			task.setRealEndDate(null);
			task.setConfirmWorkload(0f);
			// Remaining workload follows the rejected rate; for example copRate 40 and
			// planWorkload 10 give 40/100*10 = 4.0.
			task.setRemWorkload(((float)task.getCopRate() / Float.valueOf("100")) * task.getPlanWorkload());
			String remark = ParameterUtil.getParameterValue(TskDO.operate_field_remark,params);
			String reason = "";
			if (StringUtils.isNotEmpty(remark)) {
				reason = "备注：" + remark;
			}
			return reason;
		}
	}

	/**
	 * 处理转发操作
	 * 
	 * @param task
	 *            任务数据
	 * @param oldTask
	 *            原任务数据
	 * @param params
	 *            转发参数
	 * @param userId
	 *            用户ID
	 * @return 转发说明
	 */
	private String initTransmit(TskDO task, TskDO oldTask, Map params,String userId) throws Exception {
		if (StringUtils.isEmpty(userId)) {
			return "";
		}
		String reason = "";

		String remarkContent = StringUtils.getNewStringFilterNull(ParameterUtil.getParameterValue(TskDO.operate_field_remark,params));
		String remark = "";
		if (StringUtils.isNotEmpty(remarkContent)) {
			remark = "描述：" + remarkContent;
		}
		
		// Forwarding by the owner rewrites the owner and actor fields directly, and forwarding by
		// anyone else goes through the actor relation rows.
		if (userId.equals(oldTask.getOwnerId())) { // 转发人为负责人 负责人转发

			String ownerId = ParameterUtil.getParameterValue(TskDO.transmit_field_owner, params);
			
			// The owner changes only when a different, non-empty owner was requested; the reason
			// records old and new names with HTML spacing and styling.
			if (StringUtils.isNotEmpty(ownerId) && !ownerId.equals(oldTask.getOwnerId())) {
				task.setOwnerId(ownerId);
				reason += "责任人："
					+ ConstantUtils.getUserNamesByIds(oldTask.getOwnerId())
					+ "&nbsp;&nbsp;<span class='yellow-light'>转发给</span>&nbsp;&nbsp;"
					+ ConstantUtils.getUserNamesByIds(ownerId) + "\n";
			}
			
			String actorId = ParameterUtil.getParameterValue(TskDO.transmit_field_actor, params);
			// A missing actor list becomes "" so that clearing every actor is detected as a change
			// against the snapshot.
			actorId = actorId == null ? "" : actorId;
			
			String oldActorId = oldTask.getActorId() == null ? "": oldTask.getActorId();
			
			if (!actorId.equals(oldActorId)) {
				task.setActorId(actorId);
				reason += "参与人："
					+ ConstantUtils.getUserNamesByIds(oldActorId)
					+ "&nbsp;&nbsp;<span class='yellow-light'>转发给</span>&nbsp;&nbsp;"
					+ ConstantUtils.getUserNamesByIds(actorId) + "\n";
			}
		} else { // 负责人不属于转发人 参与人和审核人转发
			
			StringBuffer hql = new StringBuffer();
			
			hql.append("select ro.userId from TskRltDO ro");
			hql.append(" where ro.isValid = ? and ro.taskId = ? and ro.role = ?");
			
			// Reads the users that currently hold valid actor rows before the forwarding user's
			// own actor row is removed.
			List<String> actors = hqlDao.getAllByHql(hql.toString(),new Object[] {	Constant.VALID_Y, task.getId(), "AC" });
			
			removeRelateObject(task.getId(), new String[] { "AC" }, userId);
			
			String ids = ParameterUtil.getParameterValue(TskDO.transmit_field_actor, params);			
			
			if (StringUtils.isNotEmpty(ids)) {
				String tmp = "";
				for (String i : ids.split(",")) {
					// A relation row is added for each requested id that is not already an actor,
					// and for the forwarding user's own id.
					if (!actors.contains(i) || userId.equals(i)) {
						tmp += "," + i;
						saveRelateObject(userId, task.getId(), "AC", i);
					}
				}
				String reg = StringUtils.isEmpty(tmp) ? "" : tmp.substring(1);
				String curActorId = task.getActorId();
				// The forwarding user's id is replaced inside the actor string by the new ids; for
				// example "u1,u2" forwarded by u2 to u3 becomes "u1,u3". This is a plain substring
				// replace.
				task.setActorId(StringUtils.isEmpty(curActorId) ? reg : curActorId.replace(userId, reg));
			}
			
			reason = "&nbsp;&nbsp;<span class='yellow-light'>转发给</span>&nbsp;&nbsp;："
						+ ConstantUtils.getUserNamesByIds(task.getActorId())
							+ "\n";
		}
		
		// When nothing changed the result is "" and the remark is dropped; otherwise the remark
		// follows the reason.
		if (StringUtils.isEmpty(reason)) {
			return "";
		}
		return reason + remark;
	}
	
	/**
	 * @Title: initDerive 
	 * @Description: 处理衍生操作
	 */
	private void initDerive(TskDO task, Map params, String userId) {
		// The target status comes from TO_NODE_ID and defaults to draft; only a derive straight to
		// nr also records the publisher and publish date.
		String statusId = ParameterUtil.getParameterValue(TskDO.TO_NODE_ID,params);
		
		task.setStatusId(StringUtils.isEmpty(statusId)?TskDO.status_in_id:statusId);
		
		if (TskDO.status_nr_id.equals(statusId)){ // 如果是直接到待执行
			task.setPublisherId(userId);
			task.setPublishDate(new Date());
		}
	}

	@SuppressWarnings("deprecation")
	public String initReport(TskDO task, Map params, String userId) throws Exception {
		// All report values arrive as strings in params and are parsed one by one below.
		String reportId = ParameterUtil.getParameterValue(TskDO.report_field_id,params); // 上报的ID
		String reportDay = ParameterUtil.getParameterValue(TskDO.report_field_action_date,params); // 上报的日期
		String reportRate = ParameterUtil.getParameterValue(TskDO.report_field_rate, params); // 上报的完成率%
		String reportInWork = ParameterUtil.getParameterValue(TskDO.report_field_in_work,params); // 上报的工作量
		String reportFinishDate = ParameterUtil.getParameterValue(TskDO.report_field_end_date,params); // 上报的完成日期

		String reportRemainWork = ParameterUtil.getParameterValue( // 上报的剩余工作量
			TskDO.report_field_remain_work,	params);
		String reportRemark = ParameterUtil.getParameterValue(TskDO.operate_field_remark,params); // 上报的描述
		String reportQuestion = ParameterUtil.getParameterValue(TskDO.report_field_question,params); // 上报的问题描述

		Date today = new Date();
		TskDayRptDO report = new TskDayRptDO(); // 新对象

		// An unparsable report day falls back to today instead of failing.
		if (StringUtils.isNotEmpty(reportDay)) {
			try {
				report.setReportDay(DateUtils.getDate(reportDay));
			} catch (Exception e) {
				report.setReportDay(new Date());
			}
		} else {
			report.setReportDay(new Date());
		}

		// An unparsable expected-finish date is ignored and leaves forCopDate unset.
		if (StringUtils.isNotEmpty(reportFinishDate)) {
			try {
				report.setForCopDate(DateUtils.getDate(reportFinishDate));
			} catch (Exception e) {

			}
		}

		if (StringUtils.isNotEmpty(reportInWork)) {
			// A non-numeric workload here throws NumberFormatException, unlike the date and rate
			// fields, which fall back.
			report.setFillWorkload(Float.parseFloat(reportInWork));
		}
		if (StringUtils.isNotEmpty(reportRemainWork)) {
			report.setForRemWorkload(Float.parseFloat(reportRemainWork));
		}

		if (StringUtils.isNotEmpty(reportRemark)) {
			report.setRemark(reportRemark);
		}

		if (StringUtils.isNotEmpty(reportQuestion)) {
			report.setIssueRemark(reportQuestion);
		}

		// Reports dated on any day other than today are flagged as not same-day.
		if (!DateUtils.isEqual(report.getReportDay(), today)) {
			report.setIsSameDay("N");
		}

		// A non-numeric rate becomes 0 percent; an absent rate leaves copRate null.
		if (StringUtils.isNotEmpty(reportRate)) {
			try {
				report.setCopRate(Integer.parseInt(reportRate));
			} catch (Exception e) {
				report.setCopRate(0);
			}
		}

		Float subEffort = 0f;
		// 如果是新增上报
		if (StringUtils.isEmpty(reportId)) {
			// 是否上报过
			if (checkReportExist(task.getId(), userId, report.getReportDay())) {
				return "";
			}

			// The confirmed workload of a new report starts equal to the filled workload, or 0
			// when none was given.
			report.setConfirmWorkload(report.getFillWorkload() == null ? 0f
					: report.getFillWorkload());
			// 设置ID
			report.setId(ConstantUtils.getID());
			// 设置创建人
			report.setCreatorId(userId);
			// 设置创建日期
			report.setCreatedTime(today);
			// 设置修改日期
			report.setModifyTime(today);
			report.setModifyId(userId);
			report.setIsValid(Constant.VALID_Y);
			report.setTaskId(task.getId());
			hqlDao.saveObject(report);

			// For a new report the whole filled amount is added to the task's real workload below.
			subEffort = report.getFillWorkload();
			
			// The generated report id is written back into params for the steps that follow.
			params.put(TskDO.report_field_id, report.getId());
		} else { // 修改已有上报
			// 根据ID取出旧数据
			TskDayRptDO oldReport = (TskDayRptDO) hqlDao.getObject(TskDayRptDO.class,reportId);
			if (oldReport == null) {
			}else{
				if ("Y".equals(oldReport.getIsValid())) {
					// Editing adds only the difference; for example old 3.0 and new 5.0 give
					// subEffort 2.0, rounded to one decimal. Invalid old reports contribute
					// nothing.
					if (StringUtils.isNotEmpty(oldReport.getFillWorkload())) {
						subEffort = StringUtils.formatNumber((report.getFillWorkload() == null ? 0f
								: report.getFillWorkload()) - oldReport.getFillWorkload(), 1);
					} else {
						subEffort = report.getFillWorkload();
					}
				}
	
				// The confirmed workload is overwritten only while the report has not been
				// checked.
				if (StringUtils.isNotEquals(oldReport.getIsCheck(),Constant.VALID_Y)){
					oldReport.setConfirmWorkload(report.getFillWorkload() == null ? 0f: report.getFillWorkload());
				}
	
				// The report day of an existing report is not copied over, so an edit cannot move
				// it to another day.
				oldReport.setCopRate(report.getCopRate());
				oldReport.setFillWorkload(report.getFillWorkload());
				oldReport.setForRemWorkload(report.getForRemWorkload());
				oldReport.setRemark(report.getRemark());
				oldReport.setIssueRemark(report.getIssueRemark());
				oldReport.setModifyTime(today);
				oldReport.setModifyId(userId);
				hqlDao.updateObject(oldReport);
			}
		}
		
		// The first report moves a task from nr to rn and sets its real start; later reports only
		// move the real start back when they are dated earlier.
		if (TskDO.status_nr_id.equals(task.getStatusId())) {
			task.setStatusId(TskDO.status_rn_id);
			task.setRealStartDate(report.getReportDay());
		} else if (task.getRealStartDate() == null
				|| report.getReportDay().before(task.getRealStartDate())) {
			task.setRealStartDate(report.getReportDay());
		}
		
		// Decides whether this report is the reporter's latest, which may also set the real end
		// date as a side effect.
		boolean update = report.getReportDay() == null ? false : isUpdateRate(task, report, userId);
		
		if (update) { // 修改完成率
			// The owner's latest rate becomes the task rate; for other reporters only their
			// relation marker changes, to TEMP at 100 percent and to N otherwise.
			if (userId.equals(task.getOwnerId())) {
				task.setCopRate(report.getCopRate());
			} else {
				if (report.getCopRate() != null && report.getCopRate() == 100) {
					updateRelateColor(userId, task.getId(),Constant.VALID_TEMP, false);
				} else {
					updateRelateColor(userId, task.getId(), Constant.VALID_N, false);
				}
			}
		}
		
		// subEffort is null when a new report carried no workload; it is treated as 0.
		if (subEffort == null) {
			subEffort = 0f;
		}
		// Real workload accumulates the difference, for example 12.0 + 2.0 = 14.0, rounded to one
		// decimal.
		task.setRealWorkload(StringUtils.formatNumber(subEffort
				+ (task.getRealWorkload() == null ? 0f : task.getRealWorkload()), 1));
		
		if (report != null) {
			// A reported remaining workload wins; otherwise remaining is planned minus the summed
			// confirmed workload, floored at 0, so plan 10 and confirmed 12 give 0.
			if (StringUtils.isNotEmpty(report.getForRemWorkload())) {
				task.setRemWorkload(report.getForRemWorkload());
			} else {
				Object objWorkload = hqlDao.getObjectByHql("select sum(confirmWorkload) from TskDayRptDO where taskId = ?",task.getId());
				if (objWorkload != null){
					Float confirmWorkload = Float.valueOf(String.valueOf(objWorkload));
					if (task.getPlanWorkload() > confirmWorkload){
						task.setRemWorkload(task.getPlanWorkload() - confirmWorkload);
					}else{
						task.setRemWorkload(0f);
					}
				}
			}
		}
		
		task.setModifyTime(new Date());

		// The rate-update flag travels through params to reportAction, which builds the "Y" or "N"
		// result of saveOrUpdate from it.
		params.put(TskDO.report_field_update_rate, update ? Constant.VALID_Y : Constant.VALID_N);

		return "";
	}
	
	/**
	 * @Title: initPublish 
	 * @Description: 处理发布操作.
	 */
	private void initPublish(TskDO task,String userId) {
		task.setPublishDate(new Date());
		task.setPublisherId(userId);
		// Node tasks keep their status on publish; other tasks move to nr.
		if (!Constant.VALID_Y.equals(task.getIsNode())) {
			task.setStatusId(TskDO.status_nr_id);
		}
	}
	
	/**
	 * @Title: initRestart 
	 * @Description: 重新开始
	 * @param task
	 * @param userId
	 * @throws Exception
	 */
	private void initRestart(TskDO task, String userId) throws Exception {
		// Restart clears every completion artefact and restores the full planned workload before
		// the status is chosen.
		task.setRealEndDate(null);		
		task.setKeyEvent(null);
		task.setSelfEvalDetail(null);
		task.setSelfEvalId(null);
		task.setLastEvalDetail(null);
		task.setLastEvalId(null);
		task.setRealDuration(null);
		task.setConfirmWorkload(0f);
		task.setRemWorkload(task.getPlanWorkload());
		// For a node task the check looks at the reports of its child tasks; with no reports the
		// task returns to nr, otherwise to rn.
		if (checkDelete(task.getId(), Constant.VALID_Y.equals(task.getIsNode()))) {
			task.setStatusId(TskDO.status_nr_id);
		}else{
			task.setStatusId(TskDO.status_rn_id);
		}
		task.setCopRate(0);
	}
	
	/**
	 * @Title: checkDelete
	 * @Description: 检查是否没有填报记录
	 * @param id
	 * @param isNode
	 * @return 没有填报记录时为true
	 * @throws Exception
	 */
	public boolean checkDelete(String id, boolean isNode) throws Exception {
		String sb = null;
		if (isNode) {
			// Counts reports with a non-negative filled workload, either on the task itself or,
			// for a node, on any task whose parent it is.
			sb = "select count(1) from TskDO t where exists (select 1 from TskDayRptDO r where r.taskId = t.id and r.fillWorkload >= 0) and t.parentId = ?";
		} else {
			sb = "select count(1) from TskDayRptDO r where r.taskId = ? and r.fillWorkload >= 0";
		}
		// True when nothing was counted, meaning there is nothing that blocks treating the task as
		// not started.
		return hqlDao.getTotalCountByHql(sb.toString(), id) == 0;
	}
	
	/**
	 * @Title: removeRelateObject
	 * @Description: 删除关联对象
	 * @param taskId
	 * @param type
	 * @param userIds
	 * @throws Exception
	 */
	@Override
	public void removeRelateObject(String taskId, String[] type, String userIds) throws Exception {
		// Deletes only valid relation rows of the given task and roles; a non-empty userIds
		// narrows the delete to those users.
		StringBuffer hql = new StringBuffer();
		List param = new ArrayList();
		hql.append("delete from TskRltDO tr where tr.isValid = ? and tr.taskId = ?");
		param.add(Constant.VALID_Y);
		param.add(taskId);

		hql.append(" and tr.role in (");
		// The role codes are written into the query text by StringUtils.formatArray, while the
		// task and user ids are bound parameters.
		hql.append(StringUtils.formatArray(type));
		hql.append(")");

		if (StringUtils.isNotEmpty(userIds)) {
			hql.append(" and ");
			hql.append(buildInClause("tr.userId", userIds, param));
		}

		hqlDao.executeByHql(hql.toString(), param.toArray());
	}
	
	/**
	 * @Title: saveRelateObject
	 * @Description: 保存关联对象
	 * @param loginUserId
	 * @param taskId
	 * @param type
	 * @param userIds
	 * @throws Exception
	 */
	public void saveRelateObject(String loginUserId, String taskId, String type,
			String userIds) throws Exception {
		// Each comma-separated user id gets its own row with a new id, the given role and marker
		// Y; an empty list writes nothing.
		if (StringUtils.isNotEmpty(userIds)){
			List<TskRltDO> list = new ArrayList<TskRltDO>();
			TskRltDO tr = null;
			for (String s : userIds.split(",")) {
				tr = new TskRltDO(ConstantUtils.getID(), loginUserId, taskId,
						Constant.VALID_Y);
				tr.setRole(type);
				tr.setUserId(s);
				tr.setIsRed(Constant.VALID_Y);
				list.add(tr);
			}
			hqlDao.saveOrUpdateObjectList(list);
		}
	}

	/**
	 * @Title: checkReportExist
	 * @Description: 检查是否上报过了
	 * @param taskId
	 * @param userId
	 * @param date
	 * @return 已上报时为true
	 * @throws Exception
	 */
	private boolean checkReportExist(String taskId, String userId, Date date) throws Exception {
		String hql = "select count(1) from TskDayRptDO r where r.taskId = ? and r.creatorId = ? and r.reportDay = ?";
		// The date is cut to year-month-day before comparing, and this query goes through
		// DaoConstant.getDao() rather than the injected hqlDao.
		return DaoConstant.getDao().getTotalCountByHql(hql, new Object[] { taskId, userId, DateUtils.getYMDDate(date) }) > 0;
	}
	
	/**
	 * @Title: isUpdateRate 
	 * @Description: 判断是否更新完成率
	 * @param task
	 * @param report
	 * @param userId
	 * @return 需要更新时为true
	 * @throws Exception
	 */
	private boolean isUpdateRate (TskDO task,TskDayRptDO report,String userId) throws Exception {
		if ((task == null) || (report == null) || (report.getReportDay() == null)) {
			return false;
		}
		// The latest valid report day of this user on this task; in initReport the current report
		// has already been saved or updated before this runs.
		String hql = "select max(r.reportDay) from TskDayRptDO r where r.isValid = 'Y' and r.taskId = ? and r.creatorId = ?";
		List list = hqlDao.getAllByHql(hql, new Object[] { task.getId(),userId });
		Date maxDay = list.get(0) == null ? null : (Date) list.get(0);

		// A user with no earlier valid report always updates the rate.
		if (maxDay == null) {
			return true;
		}

		// The owner reporting 100 percent while the task is not in rn also sets the real end date
		// to that latest day.
		if (StringUtils.isNotEmpty(userId) && userId.equals(task.getOwnerId()) 
				&& report.getCopRate() != null && report.getCopRate() == 100
				&& !TskDO.status_rn_id.equals(task.getStatusId())) {
			task.setRealEndDate(maxDay);
		}
		
		// True unless the report is dated before the user's latest report, so back-dated reports
		// never change the rate.
		return !report.getReportDay().before(maxDay);
	}
	
	/**
	 * updateRelateColor(修改颜色标注)
	 * 
	 * @param userId
	 *            用户ID（登录人员）
	 * @param taskId
	 *            任务ID
	 * @param color
	 *            颜色标注 Y，N,TEMP
	 * @return boolean
	 * @throws Exception
	 */
	public boolean updateRelateColor(String userId,String taskId,String color,boolean isOpen) throws Exception {
		// With no user every row of the task, valid or not, gets the color and the result is
		// always true.
		if (StringUtils.isEmpty(userId)) {
			hqlDao.executeByHql("update TskRltDO t set t.isRed = ? where t.taskId = ?", new Object[] { color, taskId });
			return true;
		}
		List<TskRltDO> list = hqlDao.getAllByHql("from TskRltDO t where t.isValid = ? and t.userId = ? and t.taskId = ?",
						new Object[] { Constant.VALID_Y, userId, taskId });
		boolean isChange = false;
		if (!list.isEmpty()) {
			for (TskRltDO t : list) {
				// With isOpen set, TEMP markers survive, so opening a task keeps another user's
				// 100 percent marker.
				if (isOpen && (Constant.VALID_TEMP.equals(t.getIsRed()))) {
					continue;
				}
				// The result reports whether any row actually changed value.
				if (!color.equals(t.getIsRed())) {
					isChange = true;
				}
				t.setIsRed(color);
			}
			hqlDao.saveOrUpdateObjectList(list);
		}
		return isChange;
	}
	
	/**
	 * The deviation rate is computed for every status except draft, from the real end and the
	 * planned dates; any failure leaves the old rate unchanged.
	 */
	private void updateTaskWarpRate(TskDO task, String statusId) {
		try {
			if (!TskDO.status_in_id.equals(statusId)) {
				task.setDevRate(
						TaskUtil.getTaskDevRate(
								task.getRealEndDate(),
								task.getPlanEndDate(), 
								task.getPlanStartDate()
								));
			}
		} catch (Exception e) {}

	}
	
	private int getTaskMaxNumber(String planId) throws Exception {
		// Looks only at top-level tasks of the plan; no rows gives 1, and a maximum of 7 gives 8.
		String sb = "select max(t.orderNum) from TskDO t where (t.parentId is null or t.parentId = '') and t.planId = ?";
		Object object = hqlDao.getObjectByHql(sb,planId);
		if (StringUtils.isEmpty(object)){
			return 1;
		}
		return Integer.parseInt(String.valueOf(object)) + 1;
	}
	
	/**
	 * @Title: updateRelateData 
	 * @Description: 更新相关数据
	 * @param task
	 * @param oldTask
	 * @throws Exception
	 */
	private void updateRelateData(TskDO task, TskDO oldTask) throws Exception {
		String statusId = task.getStatusId();
		
		// A task without a status skips all of this, including the deviation rate.
		if (StringUtils.isEmpty(statusId)) {
			return;
		}
		
		updateTaskWarpRate(task, statusId);
		
		if (StringUtils.isNotEmpty(oldTask.getMilestoneId()) &&
				!oldTask.getMilestoneId().equals(task.getMilestoneId())) {
			// Runs only when the task previously had a milestone and it changed; the called method
			// currently does nothing.
			removeMileRelate(task.getId());
		}
		
		String planId = task.getPlanId();
		
		// Moving to another plan detaches the task from its parent and places it after the highest
		// top-level order number of the new plan; an empty plan leaves orderNum unchanged.
		if (StringUtils.isNotEmpty(oldTask.getPlanId()) &&
				!oldTask.getPlanId().equals(planId)) {
			task.setParentId("");
			if (StringUtils.isNotEmpty(planId)) {
				String sb = "select max(t.orderNum) from TskDO t where t.isValid = ? and t.planId = ? and (t.parentId is null or t.parentId = '')";
				List list = hqlDao.getAllByHql(sb, new Object[] { Constant.VALID_Y, planId });
				if (!list.isEmpty() && (list.get(0) != null)){
					int number = Integer.parseInt(String.valueOf(list.get(0)));
					task.setOrderNum(++number);
				}
			}
		}		
	}

	/**
	 * @Title: removeMileRelate 移除里程碑关联（当前无处理）
	 * @param taskId
	 */
	@SuppressWarnings("unused")
	public void removeMileRelate(String taskId) {

	}
	
	/**
	 * @Title: updateRelateDate 
	 * @Description: 更新相关时间
	 * @param task
	 * @param oldTask
	 * @param params
	 */
	private void updateRelateDate(TskDO task, TskDO oldTask, Map params) {
		try {
			String pageType = ParameterUtil.getParameterValue(TskDO.PAGE_TYPE,params);
			// The Gantt page handles linked dates itself, so this returns without touching linked
			// tasks.
			if (TskDO.PAGE_TYPE_GANTT.equals(pageType)) {
				return;
			}
			if (task.getPlanStartDate() == null || task.getPlanEndDate() == null) {
				return;
			}
			if (task.getPlanStartDate().equals(oldTask.getPlanStartDate()) &&
					task.getPlanEndDate().equals(oldTask.getPlanEndDate())) {
				return;
			}
			
			// One visited set is shared by both cascades so no task is moved twice and cycles of
			// links cannot recurse forever.
			Set ids = new HashSet();
			
			// Predecessors are checked only when the new start is before the old end; successors
			// are moved whenever the end date changed. Any failure is swallowed.
			if (task.getPlanStartDate().before(oldTask.getPlanEndDate())) {
				updatePrevRelateDate(task, oldTask, ids);
			} 
			
			if (!task.getPlanEndDate().equals(oldTask.getPlanEndDate())) {
				updateNextRelateDate(task, oldTask, ids);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * @Title: updatePrevRelateDate 
	 * @Description: 更新前置关联时间
	 * @param t
	 * @param o
	 * @param ids 前置任务ID集合
	 * @throws Exception 
	 */
	private void updatePrevRelateDate(TskDO t, TskDO o, Set ids) throws Exception {
		String relate = t.getPreTaskId();

		if (StringUtils.isEmpty(t.getPreTaskId())) {
			return;
		}

		StringBuffer hql = new StringBuffer();
		List<Object> hqlParams = new ArrayList<Object>();
		hqlParams.add(Constant.VALID_Y);
		hql.append("from TskDO t where t.isValid = ? and ");
		// preTaskId is a comma-separated list of predecessor ids, bound through buildInClause.
		hql.append(buildInClause("t.id", relate, hqlParams));
		
		List<TskDO> list = hqlDao.getAllByHql(hql.toString(), hqlParams.toArray());
		
		if (list == null || list.isEmpty()) {
			return;
		}

		// Predecessors are pushed only when DateUtils.getDays between the new and old start is
		// positive.
		int days = DateUtils.getDays(t.getPlanStartDate(), o.getPlanStartDate());
		if (days <= 0) {
			return;
		}

		TskDO ot = null;
		Date sd = null;
		Date ed = null;
		for (TskDO i : list) {
			if (i.getPlanStartDate() == null
					|| i.getPlanEndDate() == null) {
				continue;
			}
			// Predecessors that already end before this task's new start, and those in a status
			// other than in, nr or rn, stay where they are.
			if (t.getPlanStartDate().after(i.getPlanEndDate())) {
				continue;
			}
			if (ids.contains(i.getId())) {
				continue;
			}
			// The clone keeps the predecessor's old dates to serve as the snapshot for the
			// recursive call.
			ot = (TskDO) i.clone();
			
			if (i.getPlanEndDate().before(t.getPlanStartDate())
					|| (!TskDO.status_in_id.equalsIgnoreCase(i.getStatusId())
							&& !TskDO.status_nr_id.equalsIgnoreCase(i.getStatusId())
							&& !TskDO.status_rn_id.equalsIgnoreCase(i.getStatusId()))) {
				continue;
			}
			// 前置任务结束于本任务开始前一个工作日，保持原工期
			ed = DateUtils.getDateByWorkDayOffset(
					t.getPlanStartDate(), -1);
			sd = DateUtils
					.getDateByWorkDayOffset(ed, 1 - i
							.getPlanDuration());
			if (sd == null || ed == null) {
				continue;
			}
			i.setPlanStartDate(sd);
			i.setPlanEndDate(ed);
			hqlDao.updateObject(i);
			ids.add(i.getId());
			// Recurses so that the predecessor's own predecessors are pushed back in turn.
			updatePrevRelateDate(i, ot, ids);
		}
	}
	
	/**
	 * @Title: updateNextRelateDate 
	 * @Description: 更新后置关联时间
	 * @param t
	 * @param o
	 * @param ids 后置任务ID集合
	 * @throws Exception
	 */
	private void updateNextRelateDate(TskDO t, TskDO o, Set ids) throws Exception {

		StringBuffer hql = new StringBuffer();
		// Successors are found by a substring match of this id inside their preTaskId list.
		hql.append("from TskDO t where t.isValid = ? and t.preTaskId like ?");
		
		List<TskDO> list = hqlDao.getAllByHql(hql.toString(), new Object[] {
				Constant.VALID_Y, "%" + t.getId() + "%" });
		
		if (list == null || list.isEmpty()) {
			return;
		}

		int days = DateUtils.getDays(t.getPlanEndDate(), o.getPlanEndDate());
		TskDO ot = null;
		Date sd = null;
		Date ed = null;
		for (TskDO i : list) {				
			if (i.getPlanStartDate() == null || i.getPlanEndDate() == null) {
				continue;
			}
			if (ids.contains(i.getId())) {
				continue;
			}
			ot = (TskDO) i.clone();
			// When the end did not move later, successors that already start after the new end are
			// left alone.
			if (days <= 0 && t.getPlanEndDate().before(i.getPlanStartDate())) {
				continue;
			}
			// A later end keeps each successor's original workday gap, re-applied from the new
			// end; otherwise the successor starts one workday after the new end.
			if (days > 0) {
				int oSub = DateUtils.getWorkDayOffset(o.getPlanEndDate(),i.getPlanStartDate());
				sd = DateUtils.getDateByWorkDayOffset(t.getPlanEndDate(), oSub);
			} else {
				sd = DateUtils.getDateByWorkDayOffset(t.getPlanEndDate(), 1);
			}
			
			// The successor's end keeps its planned duration, counted in workdays from the new
			// start.
			ed = DateUtils.getDateByWorkDayOffset(sd, (i.getPlanDuration()-1));
			i.setPlanStartDate(sd);
			i.setPlanEndDate(ed);
			hqlDao.updateObject(i);
			ids.add(i.getId());
			updateNextRelateDate(i, ot, ids);
		}
	}
	
	/**
	 * @Title: updateRelateObject 
	 * @Description: 更新相关对象
	 * @param loginUserId 
	 * @param oldTask
	 * @param task
	 * @throws Exception
	 */
	public void updateRelateObject(String loginUserId, TskDO oldTask, TskDO task)
			throws Exception {
		// 草稿、模板或外部任务不处理关联对象
		if (TskDO.status_in_id.equals(task.getStatusId()) 
				|| Constant.VALID_Y.equals(task.getIsTemplate())
				|| TskDO.TSK_TYPE_OUTSIDE.equals(task.getTaskType())) {
			return;
		}
		
		// The empty snapshot of a new task has no id, which means there are no old rows to remove.
		boolean isNew = StringUtils.isEmpty(oldTask.getId());
		boolean isChangeColor = false; // 是否改变颜色标识
		
		// Nulls become "" on both task and snapshot so that equals works and saveRelateObject
		// receives an empty list instead of null.
		if( task.getOwnerId() == null){
			task.setOwnerId("");
		}
		if(oldTask.getOwnerId()==null){
			oldTask.setOwnerId("");			
		}
		
		// 如果所有者(责任人）发生了变化
		if (!task.getOwnerId().equals(oldTask.getOwnerId())) {
			isChangeColor = true;
			if (!isNew) {
				removeRelateObject(oldTask.getId(), new String[] { "OR" },null);
			}
			saveRelateObject(loginUserId, task.getId(), "OR", task.getOwnerId());
		}
		
		if(task.getActorId() == null){
			task.setActorId("");
		}
		if(oldTask.getActorId() == null){
			oldTask.setActorId("");			
		}
		// 如果参与者发生了变化
		if (!task.getActorId().equals(oldTask.getActorId())) {
			isChangeColor = true;
			if (!isNew) {
				removeRelateObject(oldTask.getId(), new String[] { "AC" },null);
			}
			saveRelateObject(loginUserId, task.getId(), "AC", task.getActorId());
		}
		
		// Auditor rows are kept only while the task waits for audit.
		if (TskDO.status_wa_id.equals(task.getStatusId())) {
			if(task.getAuditorId() == null){
				task.setAuditorId("");
			}
			if(oldTask.getAuditorId()==null){
				oldTask.setAuditorId("");			
			}
			// 创建审核人相关 修改审核人
			if (!task.getAuditorId().equals(oldTask.getAuditorId())) {
				isChangeColor = true;
				if (!isNew) {
					removeRelateObject(oldTask.getId(),	new String[] { "AR" },null);
				}
				saveRelateObject(loginUserId, task.getId(), "AR", task.getAuditorId());
			}
		}
		
		// Any role change resets every relation marker of the task to Y.
		if (isChangeColor) {
			updateRelateColor(null, task.getId(), Constant.VALID_Y, false);
		}
		
	}
	
	/**
	 * updateActionData(处理关联操作).
	 * 
	 * @param task
	 *            任务
	 * @param oldTask
	 *            原始任务
	 * @param params
	 *            参数Map
	 * @param userId
	 *            用户ID
	 * @param action
	 *            操作
	 * @return 操作结果
	 * @throws Exception
	 */
	public String updateActionData(TskDO task, TskDO oldTask, Map params,
			String userId, int action) throws Exception {
		// Second phase, after persistence; only op_report returns a non-empty value.
		if (task == null) {
			return "";
		}
		if (TskDO.op_new == action) {

		} else if (TskDO.op_edit == action) {

		} else if (TskDO.op_suspend == action) {
			commonAction(task);
		} else if (TskDO.op_stop == action) {
			commonAction(task);
		} else if (TskDO.op_recover == action) {
			commonAction(task);
		} else if (TskDO.op_submit == action) {
			submitAction(task, userId);
		} else if (TskDO.op_audit == action) {
			auditAction(task, userId);
		} else if (TskDO.op_transmit == action) {
			
		} else if (TskDO.op_derive == action || TskDO.op_decompose == action) {
			deriveAction(task, params);
		} else if (TskDO.op_report == action) {
			return reportAction(task, params, userId);
		} else if (TskDO.op_publish == action) {
			// 判断是否衍生（分解）/克隆
			String srcObjType = ParameterUtil.getParameterValue("srcObjectId", params);
			if (StringUtils.isNotEmpty(srcObjType)){
				try{
					deriveAction(task, params);
				}catch(Exception e){}
			}
			publishAction(task, userId);
		} else if (TskDO.op_restart == action) {
			restartAction(task, userId);
		} else if (TskDO.op_cancelCooperate == action) {
			cancelCooperateAction(task);
		}
		return "";
	}
	
	private void commonAction(TskDO task) throws Exception {
		// Resets every relation marker of the task to Y.
		updateRelateColor(null, task.getId(), Constant.VALID_Y, false);
	}
	
	private void submitAction(TskDO task, String userId) throws Exception {
		// Adds AR rows for the auditor ids of the task.
		saveRelateObject(userId, task.getId(), "AR", task.getAuditorId());
	}
	
	/**
	 * @Title: auditAction 
	 * @Description: 审核操作 
	 * @param task
	 * @param userId
	 * @throws Exception
	 */
	private void auditAction(TskDO task, String userId) throws Exception {
		// All AR rows of the task are removed after an audit; approval also removes the auditing
		// user's own OR and AC rows.
		commonAction(task);
		removeRelateObject(task.getId(), new String[] { "AR" }, null);
		// 如果审核结果为Y
		if (Constant.VALID_Y.equals(task.getIsAuditPass())) {
			removeRelateObject(task.getId(), new String[] { "OR", "AC" }, userId);
		}
	}
	
	@SuppressWarnings("unused")
	private void deriveAction(TskDO task, Map params) {
		// Node tasks get no derive relation; failures are logged and not thrown.
		if (Constant.VALID_Y.equals(task.getIsNode())) {
			return;
		}
 		try {
			workflowService.saveWorkflowDeriveRelateObject(
					MapUtils.getString(params, WebContantUtil.SRC_WORKFLOW_TYPE),
					MapUtils.getString(params, WebContantUtil.SRC_OBJECT_ID),
					"",
					"TSK",
					task.getId(),
					task.getName(),
					null, Constant.VALID_N,
					null
			);
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class,e);
		}
	}

	private String reportAction(TskDO task, Map params, String userId)
			throws Exception {
			new Date();
		
		boolean update = Constant.VALID_Y.equals(ParameterUtil.getParameterValue(
				TskDO.report_field_update_rate, params));
		
		boolean aopFlag = false;
		
		// "Y" only when the reporter is the owner and the report updated the rate.
		return userId.equals(task.getOwnerId()) && update
				&& !aopFlag ? Constant.VALID_Y : Constant.VALID_N;
	}

	private void restartAction(TskDO task, String userId) throws Exception {
		// Outside tasks get no owner rows on restart; actor rows are always recreated.
		if (!TskDO.TSK_TYPE_OUTSIDE.equals(task.getTaskType())) {
			saveRelateObject(userId, task.getId(), "OR", task.getOwnerId());
		}
		saveRelateObject(userId, task.getId(), "AC", task.getActorId());
	}

	private void cancelCooperateAction(TskDO task) throws Exception {
		// Removes every OR row of the task, for all users.
		removeRelateObject(task.getId(), new String[] { "OR" }, null);
	}
	
	private void publishAction(TskDO task,String userId) throws Exception{
		// Node tasks get only owner rows; other tasks also get actor rows.
		saveRelateObject(userId, task.getId(), "OR", task.getOwnerId());
		 	if (!Constant.VALID_Y.equals(task.getIsNode())){
			 saveRelateObject(userId, task.getId(), "AC", task.getActorId());
		 }			
	}
	
	/**
	 * @Title: updateRecordData 
	 * @Description:记录日志
	 * @param task
	 * @param action
	 * @param userId
	 * @throws Exception
	 */
	public void updateRecordData(TskDO task, int action, String userId) 
			throws Exception {
		String reason = task.getChangeReason();		
			
		// Nothing is logged when there is no reason, except for publish, restart, new, derive,
		// decompose, stop and submit, which are always logged.
		if (StringUtils.isEmpty(reason)
				&& TskDO.op_publish != action
				&& TskDO.op_restart != action
				&& TskDO.op_new != action
				&& TskDO.op_derive != action
				&& TskDO.op_decompose != action
				&& TskDO.op_stop != action 
				&& TskDO.op_submit != action) {
			return;
		}

		String changeType = "";
		// Each action maps to a change-type code; creation-like actions and lock, unlock, publish
		// and restart log without a reason.
		if (TskDO.op_new == action) {
			changeType = "CR";
			reason = "";
		} else if (TskDO.op_derive == action) {
			changeType = "DR";
			reason = "";
		} else if (TskDO.op_decompose == action) {
			changeType = "DC";
			reason = "";
		} else if (TskDO.op_edit == action) {
			changeType = "MO";
			// An edit counts as "UP" instead of "MO" once hasChange is set on the task.
			if (Constant.VALID_Y.equals(task.getHasChange())) {
				changeType = "UP";
			}
		} else if (TskDO.op_suspend == action) {
			changeType = "SU";
		} else if (TskDO.op_stop == action) {
			changeType = "FS";
		} else if (TskDO.op_recover == action) {
			changeType = "RE";
		} else if (TskDO.op_submit == action) {
			changeType = "SM";
		} else if (TskDO.op_audit == action) {
			if (Constant.VALID_Y.equals(task.getIsAuditPass())) {
				changeType = "AP";
			} else {
				changeType = "AN";
			}
		} else if (TskDO.op_transmit == action) {
			changeType = "TM";
		} else if (TskDO.op_report == action) {
			
		} else if (TskDO.op_publish == action) {
			changeType = "LA";
			reason = "";
		} else if (TskDO.op_restart == action) {
			changeType = "RS";
			reason = "";
		} else if (TskDO.op_lock == action) {
			changeType = "LK";
			reason = "";
		} else if (TskDO.op_unlock == action) {
			changeType = "UL";
			reason = "";
		}
		
		//任务
		saveRecord(userId, task.getId(), changeType, reason, "",task.getName());
		//系统
		RecordUtils.saveSystemOperateRecord(userId,changeType,"TSK", task.getId(),task.getName(),reason);
		//项目
		if(StringUtils.isNotEmpty(task.getProjectId())){
			RecordUtils.savePjtDynamics(task.getProjectId(),changeType,reason,
					userId,task.getId(),"TSK",task.getName());
		}
	}
	
	/**
	 * @Title: saveRecord 
	 * @Description:保存任务日志
	 * @param loginUser
	 * @param taskId
	 * @param type
	 * @param remark
	 * @param value
	 * @throws Exception
	 */
	public void saveRecord(String loginUser, String taskId,
			String type, String remark, Object... value)
					throws Exception {
		String objectName = null;
		// With no login user, the first extra value stands in as the user.
		if(StringUtils.isEmpty(loginUser)){
			if(value.length>0){
				loginUser = (String)value[0];
			}
		}
		
		if(value.length>1){
			objectName = String.valueOf(value[1]);
		}
		
		// Guarantees a trailing newline on any non-empty remark; for example "a" becomes "a\n".
		if (StringUtils.isNotEmpty(remark) && (remark.lastIndexOf("\n") != remark.length()-1)){
			remark += "\n";
		}
		
		TskRecDO tc = new TskRecDO(taskId, type,remark, loginUser);
		hqlDao.saveObject(tc);
	}
	
	public void saveExtData(CustomizableObject extData, boolean isNew) throws SQLException{
		Map map = extData.getCustomProperties();
		StringBuffer sb = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		List paramList = new ArrayList();
		if (isNew){
			// Custom property keys become column names in the statement text and their values
			// become bound parameters; with one key c1 the result is "insert into en_tsk_ext(id,
			// objectId, c1 ) values(?, ?, ? )".
			sb.append("insert into en_tsk_ext(id, objectId");
			sb2.append(" values(?, ?");
			paramList.add(extData.getId());
			paramList.add(extData.getObjectId());
			if (StringUtils.isNotEmpty(map.keySet())) {
				for (Object key : map.keySet()) {
					sb.append(", "+key);
					sb2.append(", ?");
					paramList.add(map.get(key));
				}
			}
			sb.append(" )");
			sb2.append(" )");
			sb.append(sb2);
		}else{
			// The update form sets objectId and every custom column, matching the row by extension
			// id.
			sb.append("update en_tsk_ext set objectId = ?");
			paramList.add(extData.getObjectId());
			if (StringUtils.isNotEmpty(map.keySet())){
				for (Object key:map.keySet()){
					sb.append(", "+key+" = ?");
					paramList.add(map.get(key));
				}
			}
			sb.append(" where id = ?");
			paramList.add(extData.getId());
		}
		sqlDao.executeBySql(sb.toString(), paramList.toArray());
	}

	@Override
	public String remove(String ids, boolean isRemovePjt) {
		String names = "";
		List<TskDO> taskList;
		try {
			List<Object> existParams = new ArrayList<Object>();
			// Tasks that have any day report are not deleted; their names are returned to the
			// caller as the comma-joined result.
			taskList = hqlDao.getAllByHql(
					"from TskDO t where exists(select 1 from TskDayRptDO dr where t.id = dr.taskId) and "
							+ buildInClause("t.id", ids, existParams),
					existParams.toArray());
			if (StringUtils.isNotEmpty(taskList)) {
				List<String> notAllowDelIdList = new ArrayList<String>();
				for (TskDO tsk : taskList) {
					if (StringUtils.isEmpty(names)) {
						names = tsk.getName();
					} else {
						names += "," + tsk.getName();
					}
					notAllowDelIdList.add(tsk.getId());
				}
				// The remaining ids keep their request order; when every task has reports the list
				// becomes empty and nothing is deleted.
				List<String> idList = StringUtils.getListFromString(ids,
						",");
				String newIds = "";
				for (String id : idList) {
					if (!notAllowDelIdList.contains(id)) {
						if (StringUtils.isEmpty(newIds)) {
							newIds = id;
						} else {
							newIds += "," + id;
						}
					}
				}
				ids = newIds;
			}
			if (StringUtils.isNotEmpty(ids)) {
				List<Object> delParams = new ArrayList<Object>();
				List<TskDO> delTaskList = hqlDao.getAllByHql(
						"from TskDO where "
								+ buildInClause("id", ids, delParams), delParams.toArray());
				String taskDelNames = "";
				Map<String,String> taskMap = new HashMap<String,String>();
				// Deleted names are grouped per project for the project dynamics and joined once
				// more for the system log.
				if (StringUtils.isNotEmpty(delTaskList) && StringUtils.isNotEmpty(delTaskList)){
					String taskNames = "";
					for (TskDO task:delTaskList){
						if (StringUtils.isNotEmpty(task.getProjectId())){
							if (taskMap.containsKey(task.getProjectId())){
								taskNames = taskMap.get(task.getProjectId()) + ", " + task.getName();
							}else{
								taskNames = task.getName();
							}
							taskMap.put(task.getProjectId(), taskNames);
						}
						if (StringUtils.isNotEmpty(taskDelNames)){
							taskDelNames += ", "+task.getName();
						}else{
							taskDelNames= task.getName();
						}
					}
				}
				String userId = ShiroUtils.getUserId();
				// Project dynamics are skipped when the whole project is being removed.
				if (StringUtils.isNotEmpty(taskMap.keySet()) && !isRemovePjt){
					for (String projectId:taskMap.keySet()){
						RecordUtils.savePjtDynamics(projectId,"DE",null,
								userId,null,"TSK",taskMap.get(projectId));
					}
				}
				if (StringUtils.isNotEmpty(taskDelNames)){
					RecordUtils.saveSystemOperateRecord(userId,"DE","TSK", null,taskDelNames,null);
				}
				// Deletes the tasks and their extension rows, logs, relation rows and
				// dependencies, then their summary images; any failure is logged and whatever was
				// collected so far is returned.
				List<Object> p1 = new ArrayList<Object>();
				hqlDao.executeByHql("delete from TskDO where "
						+ buildInClause("id", ids, p1), p1.toArray());
				List<Object> p2 = new ArrayList<Object>();
				hqlDao.executeByHql("delete from TskExtDO where "
						+ buildInClause("objectId", ids, p2), p2.toArray());
				List<Object> p3 = new ArrayList<Object>();
				hqlDao.executeByHql("delete from TskRecDO where "
						+ buildInClause("objectId", ids, p3), p3.toArray());
				List<Object> p4 = new ArrayList<Object>();
				hqlDao.executeByHql("delete from TskRltDO where "
						+ buildInClause("taskId", ids, p4), p4.toArray());
				List<Object> p5 = new ArrayList<Object>();
				// Both IN clauses add their ids to the same list in order, matching the
				// placeholder order of the "from ... or to ..." condition.
				String fromIn = buildInClause("fromTaskId", ids, p5);
				String toIn = buildInClause("toTaskId", ids, p5);
				hqlDao.executeByHql("delete from TskDependDO where "
						+ fromIn + " or " + toIn, p5.toArray());
				FileUtil.removeSummerImg(ids, "TSK");
			}
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class,e);
		}
		return names;
	}

	@Override
	public TskDayRptDO getTaskDayReport(String taskId, Date reportDay) {
		try {
			// The current user's valid report for that day, with the time cut off; null when there
			// is none or on error.
			TskDayRptDO taskReport = (TskDayRptDO)hqlDao.getObjectByHql("from TskDayRptDO where isValid = 'Y' and taskId = ? and reportDay = ? and creatorId = ?", taskId, DateUtils.getYMDDate(reportDay), ShiroUtils.getUserId());
			return taskReport;
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		return null;
	}

	@Override
	public String getCurTotalHour(String userId, String taskId, Date reportDay) {
		try {
			// Sums the user's hours reported that day on other tasks, formatted to one decimal, or
			// "" when there is no result row or on error.
			List<Float> hourList = hqlDao.getAllByHql("select sum(fillWorkload) from TskDayRptDO where isValid = 'Y' and creatorId = ? and taskId != ? and reportDay = ?", new Object[] { userId, taskId, DateUtils.getYMDDate(reportDay) });
			if (!StringUtils.isNotEmpty(hourList)){
				return "";
			}
			return StringUtils.getNumberFromObject(hourList.get(0),1);
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		return "";
	}

	@Override
	public String getCurCopRateHour(String userId, String taskId) {
		try {
			// Reports are sorted newest first, so the first row is the user's latest rate.
			List<Float> rateList = hqlDao.getAllByHql("select copRate from TskDayRptDO where isValid = 'Y' and creatorId = ? and taskId = ? order by reportDay desc", new Object[] { userId, taskId });
			if (!StringUtils.isNotEmpty(rateList)){
				return "";
			}
			return StringUtils.getNumberFromObject(rateList.get(0),1);
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		return "";
	}
	
	@Override
	public String getCurTaskTotalHour(String taskId) {
		try {
			// Total valid hours reported on the task by all users.
			List<Float> hourList = hqlDao.getAllByHql("select sum(fillWorkload) from TskDayRptDO where isValid = 'Y' and taskId = ?", new Object[] { taskId });
			if (!StringUtils.isNotEmpty(hourList)){
				return "";
			}
			return StringUtils.getNumberFromObject(hourList.get(0),1);
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class, e);
		}
		return "";
	}

	@Override
	public String getTaskBoard(SearchVo vo) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			// Only valid, non-node, non-template tasks; permission, name, plan, date and view
			// filters are appended with their bound parameters in step.
			sb.append("from TskDO t where t.isValid = 'Y' and isNode = 'N' and isTemplate = 'N' ");
			
			String model = "TSK";
			String queryObject = vo.getQueryObject();

			sb.append(ConstantUtils.getSqlQueryConditionByRolePerm(
					ShiroUtils.getUserId(),model,vo,paramList));
			if (StringUtils.isNotEmpty(vo.getName())){
				Object searchVal = vo.getName();
				searchVal = StringUtils.filterTrimToUpper(searchVal);
				sb.append(" and (");
				sb.append(" 	upper(t.name) like ?");
				paramList.add("%" + searchVal + "%");
				// Types listed in INCLUDE_SPELLNAME_TYPES also match the name search against the
				// spell name.
				if (Constant.INCLUDE_SPELLNAME_TYPES.indexOf(model) >-1){
					sb.append(" or upper(t.spellName) like ?");
					if (StringUtils.isNotEmpty(searchVal)) {
						paramList.add("%" + searchVal + "%");
					}
				}
				sb.append(" )");
			}
			if (StringUtils.isNotEmpty(vo.getPlanId())){
				sb.append(" and t.planId = ?");
				paramList.add(vo.getPlanId());
			}else{
				// Without a plan, the member view hides draft tasks.
				if (StringUtils.isEqualsOne(queryObject,TskDO.SUB_TYPE_MEMBER)){
					sb.append(" and t.statusId != ?");
					paramList.add(TskDO.status_in_id);
				}
			}
			// Own and actor views keep tasks planned to start by the chosen date; other views
			// filter by created time.
			if (StringUtils.isEqualsOne(queryObject,TskDO.SUB_TYPE_OWN,TskDO.SUB_TYPE_ACT)) {
				Date dateInfo = TaskUtil.getDateInfoByAct(vo.getDateType());
				if (StringUtils.isNotEmpty(dateInfo)){
					sb.append(" and t.planStartDate <= ?");
					paramList.add(dateInfo);
				}
			}else{
				// getDateInfoByCreate receives paramList, and the two placeholders appended below
				// add no values of their own.
				Date dateInfo = TaskUtil.getDateInfoByCreate(vo.getDateType(),paramList);
				if (StringUtils.isNotEmpty(dateInfo)){
					sb.append(" and t.createdTime >= ? and t.createdTime < ?");
				}
			}
			//添加过滤条件
			sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
			List<TskDO> taskList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			JSONObject object = null;
			JSONObject userObject = null;
			UserDO user = null;
			JSONArray userArray = new JSONArray();
			List<String> actList =  null;
			
			JSONObject boardObject = null;
			JSONArray boardArray = null;
			JSONArray boardListArray = new JSONArray();

			// Columns come from the board definitions; a task goes into every column whose
			// rltStatus string contains its status id, and columns without statuses stay empty.
			List<ScrumBoardDO> boardList = boardService.getScrumBoardList(model);
			if (StringUtils.isNotEmpty(boardList)){
				for (ScrumBoardDO board:boardList){
					boardObject = new JSONObject();
					boardObject.put("name", board.getName());
					boardObject.put("width", board.getDisplayWidth());
					boardArray = new JSONArray();
					for (TskDO tsk:taskList){
						if (StringUtils.isEmpty(board.getRltStatus())){
							continue;
						}
						if (board.getRltStatus().indexOf(tsk.getStatusId()) < 0){
							continue;
						}
						object = TaskUtil.getSpeciFieldInfo(tsk);
						object.put("taskId", tsk.getId());
						object.put("copRate", StringUtils.isNotEmpty(tsk.getCopRate())?tsk.getCopRate():0);
						object.put("devRate", StringUtils.isNotEmpty(tsk.getDevRate())?tsk.getDevRate():0);
						object.put("light", TaskUtil.getStatusLight(model, 
								FieldUtil.FIELD_NAME_LAMP, tsk.getStatusId(),tsk.getDevRate()));
						object.put("statusIcon", TaskUtil.getStatusIcon(tsk.getStatusId()));
						userArray = new JSONArray();
				
						// The user list holds the owner first and then each actor; ids with no
						// known user are skipped.
						if(StringUtils.isNotEmpty(tsk.getOwnerId())){
							userObject = new JSONObject();
							user = ConstantUtils.getUserById(tsk.getOwnerId());
							if (user!=null){
								userObject.put("userId", user.getId());
								userObject.put("userName", user.getUsername());
								userObject.put("userImg", user.getPicId());
								userObject.put("userTitle", "责任人："+user.getName());
								userArray.addItem(userObject);
							}
						}
						
						if(StringUtils.isNotEmpty(tsk.getActorId())){
							actList = StringUtils.getListFromString(tsk.getActorId(),
									",");
							for (String actId:actList){
								userObject = new JSONObject();
								user = ConstantUtils.getUserById(actId);
								if (user!=null){
									userObject.put("userId", user.getId());
									userObject.put("userName", user.getUsername());
									userObject.put("userImg", user.getPicId());
									userObject.put("userTitle", "参与人："+user.getName());
									userArray.addItem(userObject);
								}
							}
						}
						object.put("user", userArray);
						boardArray.addItem(object);
					}
					boardObject.put("data", boardArray);
					boardListArray.addItem(boardObject);
				}
			}
			// Returns the JSON array of columns, or null when anything throws.
			return boardListArray.toString();
		} catch (Exception e) {
			LoggerUtils.error(TaskServiceImpl.class,e);
		}
		return null;
	}
	private String buildInClause(String column, String ids, List<Object> params) {
		// With no ids the clause binds a single empty-string parameter so the query stays well
		// formed.
		List<String> idList = StringUtils.isEmpty(ids) ? null : StringUtils.getListFromString(ids, ",");
		if (idList == null || idList.isEmpty()) {
			params.add("");
			return column + " in (?)";
		}
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < idList.size(); i++) {
			// Ids are split into groups of 1000 joined by OR inside one parenthesis; 2500 ids give
			// three IN lists of 1000, 1000 and 500 placeholders.
			if (i % 1000 == 0) {
				if (i > 0) {
					sb.append(") or ");
				}
				sb.append(column).append(" in (");
			} else {
				sb.append(", ");
			}
			sb.append("?");
			params.add(idList.get(i));
		}
		sb.append("))");
		return sb.toString();
	}

	private void invokeAop(Aop aop, Map params, TskDO task, boolean before,
			int action) throws AopException {
		// Maps the action to a hook type; any action without a type runs no hook.
		String aopType = "";
		if (TskDO.op_edit == action) {
			aopType = AopUtil.TSK_CHANGE;
		} else if (TskDO.op_suspend == action) {
			aopType = AopUtil.TSK_SUSPEND;
		} else if (TskDO.op_publish == action) {
			aopType = AopUtil.TSK_PUBLISH;
		} else if (TskDO.op_audit == action) {
			if (Constant.VALID_Y.equals(task.getIsAuditPass())) {
				aopType = AopUtil.TSK_AUDIT_PASS;
			} else {
				aopType = AopUtil.TSK_AUDIT_NOPASS;
			}
		} else if (TskDO.op_cancelCooperate == action) {
			aopType = AopUtil.TSK_NODE_SUBMIT;
		} else if (TskDO.op_recover == action) {
			aopType = AopUtil.TSK_RECOVER;
		} else if (TskDO.op_stop == action) {
			aopType = AopUtil.TSK_STOP;
		} else if (TskDO.op_stop == action) {
			aopType = AopUtil.TSK_STOP;
		} else if (TskDO.op_lock == action) {
			aopType = AopUtil.TSK_LOCK;
		} else if (TskDO.op_unlock == action) {
			aopType = AopUtil.TSK_UNLOCK;
		} else if (TskDO.op_restart == action) {
			aopType = AopUtil.TSK_RESTART;
		} else if (TskDO.op_report == action) {
			aopType = AopUtil.TSK_REPORT;
		} else if (TskDO.op_transmit == action) {
			aopType = AopUtil.TSK_TRANSMIT;
		} else if (TskDO.op_submit == action) {
			aopType = AopUtil.TSK_SUBMIT;
		} else if (TskDO.op_derive == action) {
			aopType = AopUtil.TSK_DERIVE;
		} else if (TskDO.op_delete == action) {
			aopType = AopUtil.TSK_DELETE;
		} else if (TskDO.op_new == action){
			aopType = AopUtil.TSK_CREATE;
		} else {
			return;
		}
		if (aop == null) {
			// The hook is looked up by the name "TSK_" plus the type; when none is registered
			// nothing runs.
			aop = Aop.getInstance("TSK_" + aopType);
		}
		if (aop != null) {
			AopData aopData = new AopData(params, task);
			AopReturn r = before ? aop.before(aopData) : aop.after(aopData);
			if ((r != null) && !r.isSuccess()) {
				throw new AopException(TaskUtil.getErrorMsgJson(task.getId(),task.getName(),r.getMessage()).toString());
			}
		}
	}

	@Override
	public String publishTasks(String ids, String userId, String isGantt) throws AopException, Exception {
		if (StringUtils.isEmpty(ids)) {
			return null;
		}
		List<String> idList = StringUtils.getListFromString(ids,",");
		// One map is reused for every id, and saveOrUpdate also writes keys into it, so later
		// iterations see values left by earlier ones; the first exception stops the loop.
		Map<String,Object> taskMap = new HashMap<String, Object>();
		taskMap.put(FieldUtil.FIELD_NAME_ACTION,TskDO.op_publish);
		taskMap.put("objectType","TSK");
		taskMap.put("isGantt",isGantt);
		for (String id:idList){
			taskMap.put(FieldUtil.FIELD_NAME_ID,id);
			saveOrUpdate(taskMap);
		}
		return "";
	}

	@Override
	public String prepareTask(String id, String userId,String planRight) throws Exception {
		// Called when a user opens a task: it clears the user's own markers, except TEMP ones, and
		// may advance the status.
		TskDO task = get(id);
		if (task == null) {
			return Constant.VALID_N;
		}
		String statusId = task.getStatusId();
		String role = TaskUtil.getTaskRole(task,userId,planRight);
		boolean isChange = updateRelateColor(userId, id, Constant.VALID_N, true);
		if (TskDO.status_np_id.equals(statusId)) { // 未通过
			// A rejected task opened by its owner moves back to rn.
			if (role.indexOf("OR")>=0) {
				task.setStatusId(TskDO.status_rn_id);
				hqlDao.updateObject(task);
				isChange = true;
			}
		} else if (TskDO.status_pa_id.equals(statusId) || TskDO.status_fs_id.equals(statusId)) { // 审核通过
			// An approved task opened by its owner completes; opening any pa or fs task drops the
			// user's OR, AC and AR rows.
			if (TskDO.status_pa_id.equals(statusId) && role.indexOf("OR")>=0) {
				task.setStatusId(TskDO.status_cl_id);
				hqlDao.updateObject(task);
			}
			removeRelateObject(task.getId(), new String[] { "OR", "AC","AR" }, userId);
			isChange = true;
		} else  if (TskDO.status_cl_id.equals(statusId)) {  // 完成
				removeRelateObject(task.getId(),
						new String[] { "OR", "AC","AR", }, userId);
				isChange = true;
		}
		// "Y" when a marker or status changed, or when relation rows were removed.
		return isChange ? Constant.VALID_Y:Constant.VALID_N;
	}

	@Override
	public String getTasksByMilestoneId(String milestoneId) {
		JSONArray taskArray = new JSONArray();
		
		try {
			// Valid tasks of the milestone in creation order, each with its dates and a percent
			// string for the rate; errors are printed and whatever was built so far is returned.
			List<TskDO> taskList = hqlDao.getAllByHql("from TskDO where isValid = 'Y' and milestoneId = ? order by createdTime", new Object[]{milestoneId});
			if (StringUtils.isNotEmpty(taskList)) {
				JSONObject json = null;
				for (TskDO task:taskList) {
					json = new JSONObject();
					json.put("name", task.getName());
					json.put("planEndDate", DateUtils.getDateStr(task.getPlanEndDate()));
					json.put("realEndDate", DateUtils.getDateStr(task.getRealEndDate()));
					if (StringUtils.isNotEmpty(task.getCopRate())) {
						json.put("copRate", task.getCopRate() + "%");
					} else {
						json.put("copRate", "");
					}
					
					taskArray.addItem(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return taskArray.toString();
	}

	@Override
	public void updateTaskStatus(String taskIds, int action) {
		// Applies one action to each listed task through saveOrUpdate, flagged as coming from the
		// Gantt page; the first failure is printed and stops the rest.
		try {
			List<String> idList = StringUtils.getListFromString(taskIds,",");
			Map<String,Object> taskMap = new HashMap<String, Object>();
			taskMap.put(FieldUtil.FIELD_NAME_ACTION,action);
			taskMap.put("objectType","TSK");
			taskMap.put("isGantt",Constant.VALID_Y);
			for (String id:idList) {
				taskMap.put(FieldUtil.FIELD_NAME_ID,id);
				saveOrUpdate(taskMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
