/*
 * Manages workflow definitions and the records that move through them. It creates, edits, closes
 * and deletes definitions, building a WF### type, its tables and its menu for custom ones. For a
 * record it saves base and extension data, rebuilds the related-user rows on each move between
 * nodes, and writes operate records and node/status history. It also runs AOP hooks, starts
 * background threads and builds progress, graph and role JSON. The main path is
 * saveOrUpdateMyWorkflow → updateDBData → saveRelateObject → saveOperateRecord/saveOperateHistory;
 * updateDataStatus is a status-only path that reuses saveRelateObject. Shared state is
 * ConstantUtils.workflowCacheMap, keyed by both workflow id and objectType, plus Spring caches
 * evicted on definition changes and ReceiveCacheUtil, which is synced after record changes.
 */
package com.dream.workflow.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.custom.domain.CustomizableObject;
import com.dream.custom.thread.WorkflowDriveEntityThread;
import com.dream.custom.thread.WorkflowOvertimeTriggerThread;
import com.dream.custom.thread.WorkflowSendMessageThread;
import com.dream.custom.util.DataViewUtil;
import com.dream.custom.util.DisposeUtil;
import com.dream.doc.domain.DocumentDO;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.vo.DataVo;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.core.util.EasyUtil;
import com.dream.platform.exception.AopException;
import com.dream.platform.exception.BaseException;
import com.dream.platform.util.FilterUtil;
import com.dream.rsk.domain.RskDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.UserAgentDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.MenuService;
import com.dream.system.service.PageService;
import com.dream.wfs.domain.base.WfOperateHistory;
import com.dream.wfs.domain.base.WfOperateRecord;
import com.dream.wfs.domain.base.WfRelateObject;
import com.dream.wfs.util.SQLActionUtil;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.RelateObject;
import com.dream.workflow.domain.RelateObjectHistory;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowDeriveRltDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.ExcludedTransitionUtil;
import com.dream.workflow.util.ReceiveCacheUtil;
import com.dream.workflow.util.WebContantUtil;
import com.dream.workflow.util.WorkflowDataVoUtil;
import com.dream.workflow.util.WorkflowDisposeUtil;
import com.dream.workflow.util.WorkflowUtil;
import com.dream.workflow.vo.DisposeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Service-流程基类
 */
@Service
public class WorkflowServiceImpl implements WorkflowService {
	/**
	 * Generic HQL access used for almost every read and write here; getWorkflowList and
	 * getRelateObject reassign it from DaoConstant.getDao() when it is still null, so those two
	 * also work when called before injection.
	 */
	@Autowired
	private HqlDao hqlDao;
	@Autowired
	private PageService pageService;
	@Autowired
	private FieldService fieldService;
	@Autowired
	private InstanceService instanceService;
	/**
	 * Activiti runtime and history services, used only by returnToStart to discard the running or
	 * historic process instance.
	 */
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private HistoryService historyService;
	@Autowired
	private MenuService menuService;
	/**
	 * Used only by remove, to delete the deployments or models of a workflow's instances before
	 * its tables are dropped.
	 */
	@Autowired
	private RepositoryService repositoryService;

	/**
	 * Runs WorkflowDriveEntityThread, WorkflowOvertimeTriggerThread and WorkflowSendMessageThread
	 * after a node change, so that work happens outside the request thread.
	 */
	@Autowired
	private ThreadPoolTaskExecutor threadPool;

	/**
	 * 获得流程对象
	 *
	 * @param id
	 *            流程ID
	 */
	@Override
	public WorkflowDO get(String id) {
		// Any lookup exception is logged and swallowed, so callers get null both for a missing id
		// and for a failed query.
		WorkflowDO workflow = null;
		try {
			workflow = (WorkflowDO) hqlDao.getObject(WorkflowDO.class, id);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
		return workflow;
	}

	/**
	 * 保存数据
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = { Exception.class })
	@CacheEvict(cacheNames = { "WorkflowList", "SourceList", "OptionList" }, allEntries = true)
	public String saveOrUpdate(WorkflowDO workflow) throws BaseException, Exception {
		// One user id and one timestamp are reused for creator, modifier, menu and operate record,
		// so all of them carry the same time.
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();
		// The stored codeRule JSON is parsed when present and then codeSign and codeSuffix always
		// overwrite its keys; with an empty rule and sign "AB" the result is
		// {"codeSign":"AB","codeSuffix":...}.
		JSONObject codeRuleJson = new JSONObject();
		if (StringUtils.isNotEmpty(workflow.getCodeRule())) {
			codeRuleJson = new JSONObject(workflow.getCodeRule());
		}
		codeRuleJson.put("codeSign", workflow.getCodeSign());
		codeRuleJson.put("codeSuffix", workflow.getCodeSuffix());

		// "New" is decided by an empty objectType, not by an empty id, because only a new
		// definition gets a generated WF type, tables and catalog charts.
		boolean isNew = StringUtils.isEmpty(workflow.getObjectType());
		workflow.setCodeRule(codeRuleJson.toString());
		// A new definition gets a fresh id and creator; an existing one is reloaded and only the
		// editable fields are copied onto it, so persisted fields such as isSystem, isClose and
		// the creator are kept. If the id is unknown, get returns null and the copy throws a
		// NullPointerException.
		if (StringUtils.isEmpty(workflow.getId())) {
			workflow.setId(ConstantUtils.getID());
			workflow.setCreatorId(userId);
			workflow.setCreatedTime(curDate);
		} else {
			WorkflowDO oldWorkflow = get(workflow.getId());
			oldWorkflow.setName(workflow.getName());
			oldWorkflow.setSimpleName(workflow.getSimpleName());
			oldWorkflow.setRemark(workflow.getRemark());
			oldWorkflow.setPreWorkflowId(workflow.getPreWorkflowId());
			oldWorkflow.setCodeRule(workflow.getCodeRule());
			oldWorkflow.setObjectType(workflow.getObjectType());
			oldWorkflow.setScope(workflow.getScope());
			oldWorkflow.setPreMenuId(workflow.getPreMenuId());
			workflow = oldWorkflow;
		}
		workflow.setModifyId(userId);
		workflow.setModifyTime(curDate);
		// orderNum is recomputed on every save from preWorkflowId, so changing the predecessor
		// moves the definition in the list order.
		workflow.setOrderNum(
				ConstantUtils.getOrderNumByType("WORKFLOW", workflow.getPreWorkflowId(), "", ""));
		if (isNew) {
			// generateCustomWfType returns null once WF001 to WF100 are all in use, which ends
			// creation with this message.
			String objectType = generateCustomWfType();
			if (StringUtils.isEmpty(objectType)) {
				throw new BaseException("最多只允许新建100个流程！");
			}
			// A second cap: the count of valid non-system definitions is compared with the value
			// returned by EasyUtil.doUec(4), and creation stops when the count reaches it.
			int workflowCount = hqlDao
					.getTotalCountByHql("select count(1) from WorkflowDO where isValid = 'Y' and isSystem != 'Y'");
			if (workflowCount >= EasyUtil.doUec(4)) {
				throw new BaseException(I18nUtils.getMessage("lsn.workflowAdd.maxSum"));
			}
			// 保存自定义流程到元数据表并创建相关数据表
			if (SQLActionUtil.createTable(objectType)) {
				// Custom definitions are flagged non-system; when SQLActionUtil.createTable
				// reports failure, the method returns an empty string and nothing has been saved
				// yet.
				workflow.setIsSystem(Constant.VALID_N);
				workflow.setObjectType(objectType);
			} else {
				return "";
			}
			// The short name, or the full name when the short name is empty, is the label given to
			// the type's report charts below.
			String name = workflow.getSimpleName();
			if (StringUtils.isEmpty(name)) {
				name = workflow.getName();
			}
			// Takes the highest pjtOrderNum among catalog charts and places this type's catalog
			// after it (+1); if no catalog row exists, the cast yields null and unboxing it
			// throws. Other charts of the type get the name prefixed, so a chart "统计" of workflow
			// "采购" becomes "采购统计".
			Integer pjtOrderNum = (Integer) hqlDao.getObjectByHql(
					"select pjtOrderNum from ReportChartDO where chartType = 'catalog' order by pjtOrderNum desc");
			hqlDao.executeByHql(
					"update ReportChartDO set name = ?, simpleName = ?, pjtOrderNum = ? where objectType = ? and chartType = 'catalog'",
					name, name, pjtOrderNum + 1, objectType);
			hqlDao.executeByHql("update ReportChartDO set name = CONCAT(?, name), simpleName = CONCAT(?, simpleName)"
					+ " where objectType = ? and chartType != 'catalog'", name, name, objectType);
		}
		// The definition is saved, its menu is created or renamed under preMenuId, and the cache
		// is updated under both id and objectType so lookups by either key see the new state.
		hqlDao.saveOrUpdateObject(workflow);
		menuService.addOrEditMenuByModule(workflow.getObjectType(), workflow.getId(), workflow.getName(),
				workflow.getPreMenuId(), userId, curDate);
		ConstantUtils.workflowCacheMap.put(workflow.getId(), workflow);
		ConstantUtils.workflowCacheMap.put(workflow.getObjectType(), workflow);
		// Only creation rebuilds the data views and reloads Constant; the system operate record
		// uses code "0" for creation and "10" for an edit.
		if (isNew) {
			DataViewUtil.disposeView();
			Constant.init();
			// 操作记录
			RecordUtils.saveSystemOperateRecord(userId, "0", workflow.getObjectType(), null, workflow.getName(),
					"新建成功");
		} else {
			// 操作记录
			RecordUtils.saveSystemOperateRecord(userId, "10", workflow.getObjectType(), null, workflow.getName(),
					"编辑成功");
		}
		return workflow.getId();
	}

	/**
	 * 删除
	 *
	 * @param ids
	 *            '1','2'
	 */
	@Override
	@CacheEvict(cacheNames = { "WorkflowList", "SourceList", "OptionList" }, allEntries = true)
	@Transactional(readOnly = false, rollbackFor = { Exception.class })
	public int remove(String ids) {
		try {
			// An empty id list returns 1, the same code as a failure; 0 means every listed
			// definition was processed.
			if (StringUtils.isEmpty(ids)) {
				return 1;
			}
			// ids are formatted with StringUtils.formatIds and concatenated into the HQL text
			// rather than bound as a parameter.
			List<WorkflowDO> workflowList = hqlDao
					.getAllByHql("from WorkflowDO where id in(" + StringUtils.formatIds(ids) + ")");
			for (WorkflowDO workflow : workflowList) {
			// Each instance of the type loses its Activiti deployment (cascade true) or, when it
			// has no deployment, its model. Any exception stops this inner loop and is ignored, so
			// the remaining instances are skipped but the definition is still removed.
			List<InstanceDO> instanceList = hqlDao.getAllByHql("from InstanceDO where objectType = ?",
					new Object[] { workflow.getObjectType() });
			if (StringUtils.isNotEmpty(instanceList)) {
				try {
					for (InstanceDO instance : instanceList) {
						if (StringUtils.isNotEmpty(instance.getDeploymentId())) {
							repositoryService.deleteDeployment(instance.getDeploymentId(), true);
						} else if (StringUtils.isNotEmpty(instance.getModelId())) {
							repositoryService.deleteModel(instance.getModelId());
						}
					}
				} catch (Exception e) {

				}
			}
			// Only definitions whose type starts with "WF" (the generated custom types) lose their
			// tables, views, cache entries, menu and row; other definitions stay untouched after
			// their Activiti data is removed.
			if (workflow.getObjectType().startsWith("WF")) {
				// 删除自定义流程元数据表及其相关数据表
				SQLActionUtil.dropTable(workflow.getObjectType());
				DataViewUtil.disposeView();
				ConstantUtils.workflowCacheMap.remove(workflow.getId());
				ConstantUtils.workflowCacheMap.remove(workflow.getObjectType());
				// Role-menu links are deleted before the menu row so that no role keeps a link to
				// a removed menu.
				MenuDO menu = (MenuDO) hqlDao.getObjectByHql("from MenuDO where moduleId = ?", workflow.getId());
				if (menu != null) {
					hqlDao.executeByHql("delete from RoleMenuDO where menuId = ?", menu.getId());
					hqlDao.executeByHql("delete from MenuDO where id = ?", menu.getId());
				}
				hqlDao.executeByHql("delete from WorkflowDO where id = ?", workflow.getId());
				// 操作记录
				RecordUtils.saveSystemOperateRecord(ShiroUtils.getUserId(), "18", workflow.getObjectType(), null,
						workflow.getName(), "删除成功");
			}
			}
		} catch (Exception e) {
			// The exception is not rethrown, so rollbackFor never sees it; setRollbackOnly is what
			// undoes the work, and the caller only gets 1.
			LoggerUtils.error(WorkflowServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 1;
		}
		return 0;
	}

	/**
	 * 获取系统所有的流程
	 */
	@Override
	@Cacheable("WorkflowList")
	public List<WorkflowDO> getWorkflowList() {
		try {
			// The cached list is also used to refill workflowCacheMap under both id and
			// objectType. An empty list returned after an error is cached by @Cacheable like any
			// other result until one of the evicting methods runs.
			if (hqlDao == null) {
				hqlDao = DaoConstant.getDao();
			}
			List<WorkflowDO> workflowList = hqlDao.getAllByHql("from WorkflowDO where isValid = 'Y' order by orderNum");
			for (WorkflowDO workflow : workflowList) {
				ConstantUtils.workflowCacheMap.put(workflow.getId(), workflow);
				ConstantUtils.workflowCacheMap.put(workflow.getObjectType(), workflow);
			}
			return workflowList;
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
			return new ArrayList<WorkflowDO>();
		}
	}

	/**
	 * 通过对象类型获取流程
	 */
	@Override
	public WorkflowDO getWorkflowByType(String objectType) {
		try {
			// The predecessor is the valid definition with the same isClose and a smaller
			// orderNum, read with getLastObjectByHql over rows ordered by orderNum. An unknown
			// type makes workflow null, the access throws, and the method returns an empty
			// WorkflowDO instead of null.
			WorkflowDO workflow = (WorkflowDO) hqlDao
					.getObjectByHql("from WorkflowDO where isValid = 'Y' and objectType = ?", objectType);
			WorkflowDO preWorkflow = (WorkflowDO) hqlDao.getLastObjectByHql(
					"from WorkflowDO where isValid = 'Y' and orderNum < ? and isClose = ? order by orderNum",
					workflow.getOrderNum(), workflow.getIsClose());
			if (preWorkflow != null) {
				workflow.setPreWorkflowId(preWorkflow.getId());
				workflow.setPreWorkflowName(preWorkflow.getName());
			}
			return workflow;
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
			return new WorkflowDO();
		}
	}

	/**
	 * 获取前置流程列表
	 */
	@Override
	public List<Select> getPreWorkflowList(String curWorkflowId, String preWorkflowId) {
		List<Select> selectList = new ArrayList<Select>();
		try {
			// When the current definition is not cached, isClose defaults to N, so only open
			// definitions are offered.
			WorkflowDO curWorkflow = ConstantUtils.getWorkflowByIdFromCache(curWorkflowId);
			String isClose = Constant.VALID_N;
			if (curWorkflow != null) {
				isClose = curWorkflow.getIsClose();
			}
			List<WorkflowDO> list = getWorkflowList();
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				FieldDO field = null;
				Object[] arr = null;
				for (WorkflowDO workflow : list) {
					// The current definition is left out so it cannot be its own predecessor, and
					// so are definitions in the other open/closed group; the entry equal to
					// preWorkflowId is preselected.
					if (StringUtils.isEquals(workflow.getId(), curWorkflowId)
							|| StringUtils.isNotEquals(isClose, workflow.getIsClose())) {
						continue;
					}
					select = new Select();
					select.setId(workflow.getId());
					select.setText(workflow.getName());
					if (StringUtils.isEquals(workflow.getId(), preWorkflowId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 保存或修改流程
	 */
	@Override
	public DisposeVO saveOrUpdateMyWorkflow(String loginId, Map params) throws Exception {
		boolean isSuccess = false;
		DisposeVO vo = new DisposeVO();
		// loginUserId is put into params so the dispose utilities and hooks that receive params
		// can read it.
		params.put("loginUserId", loginId);
		try {
			// 1.初始化更新粒度相关数据(复合字段,提醒信息)
			WorkflowDisposeUtil.initUpdateData(vo, params);
			if (vo.isNowReturn()) {
				return vo;
			}
			// 2.更新基础表和扩展表的数据
			isSuccess = updateDBData(loginId, params);

			// 3.后处理,如:链接待办或提醒需要相关数据源保存成功后才能链接,流程流转后才能生成自动编号
			if (isSuccess && (!isSuccess
					|| !StringUtils.isNotEmpty(MapUtils.getObject(params, WebContantUtil.NOT_SIGNAL))
					|| MapUtils.getBoolean(params, WebContantUtil.NOT_SIGNAL))) {
				vo.setSuccess(true);
				if (params.get(WebContantUtil.PAGE_TO) != null) {
					vo.setPageTo(MapUtils.getString(params, WebContantUtil.PAGE_TO));
				}
				if (!vo.isOnlySave()) {
					MessageUtils.sendMessage(params);
				}
			} else if (isSuccess) {
				// 注意: 特殊情况-签阅 当操作不归属于当前节点时不必要执行信号发送也不必要发送信息
				// 实现签阅功能,进入当前节点
				BaseWorkflow baseData = (BaseWorkflow) params.get(WebContantUtil.BASE_OBJECT);
				String currentNodeId = MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID);
				// skipToAnyNode is given the saved base object and the current node id, so the
				// record enters the node it is already on.
				WorkflowDisposeUtil.skipToAnyNode(baseData, currentNodeId);
				vo.setSuccess(true);
			}
		} catch (Exception e) {
			// Failures are rethrown unchanged; the finally block refreshes the receive cache for
			// the target node and the current user on both success and failure.
			throw e;
		} finally {
			String toNodeId = MapUtils.getString(params, WebContantUtil.TO_NODE_ID);
			String workflowType = MapUtils.getString(params, FieldUtil.FIELD_NAME_OBJECTTYPE);
			ReceiveCacheUtil.judgeHasOperateAuthSaveToCache(toNodeId, workflowType, ShiroUtils.getUserId());
		}
		return vo;
	}

	/**
	 * 更新数据库
	 *
	 * @param loginUserId
	 *            当前登录人ID
	 * @param params
	 *            复合数据封装表
	 */
	private boolean updateDBData(String loginUserId, Map params) throws Exception {
		// Returns true once base and extension data are stored; exceptions from hooks marked below
		// are only logged, so true does not mean every AOP ran.
		boolean isSuccess = false;

		boolean newObject = false;
		boolean canSynch = true;
		BaseWorkflow baseData = null;
		String oldObjectStatus = null;
		String newObjectStatus = null;
		CustomizableObject extData = null;
		List<RelateObject> relateObjects = null;
		List<String> relateObjectFieldName = null;

		// Nothing is written without a login user and a params map.
		if (StringUtils.isEmpty(loginUserId, params)) {
			return isSuccess;
		}
		String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
		String workflowType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
		String toNodeId = MapUtils.getString(params, WebContantUtil.TO_NODE_ID);
		String currentNodeId = MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID);
		// 操作项Id
		String transitionId = MapUtils.getString(params, WebContantUtil.TRANSITION_ID);
		String decisionNodeId = MapUtils.getString(params, WebContantUtil.DECISION_NODE);
		boolean onlySave = Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.ONLY_SAVE));
		boolean isDerive = Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.ISDERIVE));
		boolean isEdit = Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.EDIT_PAGE));
		boolean isDeriveDraft = Constant.VALID_Y.equals(MapUtils.getString(params, WebContantUtil.ISDERIVEDRAFT));
		// 获取原始数据值
		DataVo originVo = getData(workflowType, objectId, toNodeId);
		// ======================1.基础数据的添加或更新==========================
		Object[] item = WorkflowDisposeUtil.createBaseAndExtend(loginUserId, params);
		if (item == null) {
			return false;
		}
		baseData = (BaseWorkflow) item[0];
		// objectId is replaced by the base object's id, which is set there for a new record, so
		// every later query sees the real id.
		objectId = baseData.getId();
		newObjectStatus = baseData.getStatusId();
		extData = (CustomizableObject) item[1];
		newObject = (Boolean) item[2];
		canSynch = (Boolean) item[3];
		if (item[4] != null) {
			toNodeId = (String) item[4];
		}
		if (item[5] != null) {
			oldObjectStatus = (String) item[5];
		}
		relateObjects = (List<RelateObject>) item[6];
		relateObjectFieldName = (List<String>) item[7];
		// ======================3.基础数据和扩展数据处理===========================
		// ===============抽象处理特定数据,如:抄送人处理=====================
		// 单据流转创建的后台操作
		String srcType = ParameterUtil.getParameterValue(WebContantUtil.SRC_WORKFLOW_TYPE, params);
		String srcObjectId = ParameterUtil.getParameterValue(WebContantUtil.SRC_OBJECT_ID, params);
		// ===============流转前执行特定流程的AOP处理
		Aop aop = (onlySave && !isDerive) ? null
				: Aop.getInstance(
						(StringUtils.isEntity(srcType) ? AopUtil.LYC_TRAN : AopUtil.WF_TRAN) + transitionId);
		AopData vo = null;
		if (aop != null) {// 执行特定的后台新增数据处理
			baseData.setExtObject(extData);
			vo = new AopData(params, baseData, extData);
			AopReturn ar = null;
			try {
				ar = aop.before(vo);
			} catch (Exception e) {
				LoggerUtils.error(WorkflowServiceImpl.class, e);
			}
			if (ar != null && !ar.isSuccess()) {
				throw new AopException(ar.getMessage());
			}
		}
		// 所有自定义控件--在保存前执行定义的保存前实现逻辑
		String pageId = MapUtils.getString(params, WebContantUtil.PAGE_ID);
		// Field-level AOPs of the page's custom controls; they run their before() after the base
		// row is written and their after() at the end.
		List<Aop> aopList = FieldUtil.getFieldAopList(pageId, workflowType);
		// 流程添加、删除的后台操作
		boolean isNew = false;
		if (baseData != null) {
			// A new base row is saved first so field hooks can see its id. If a hook returns
			// failure, the row is removed explicitly before throwing, and a derive link is
			// recorded when source type and id are present.
			if (newObject) {// 保存
				isNew = true;
				hqlDao.saveObject(baseData);
				for (Aop i : aopList) {
					vo = new AopData(params, baseData, extData);
					AopReturn ar = null;
					try {
						ar = i.before(vo);
					} catch (Exception e) {
						LoggerUtils.error(WorkflowServiceImpl.class, e);
					}
					if (ar != null && !ar.isSuccess()) {// 抛出异常自动回退事务
						hqlDao.removeObject(StringUtils.getEntityClass(workflowType), baseData.getId());
						throw new AopException(ar.getMessage());
					}
				}
				saveWorkflowDeriveRelateObject(srcType, srcObjectId, "", workflowType, baseData.getId(),
						baseData.getName(), ParameterUtil.getParameterValue(WebContantUtil.RELATE_ID, params),
						StringUtils.isEntity(srcType) ? Constant.VALID_Y : Constant.VALID_N, null);
			} else {// 编辑
				// An edit updates the base row and then runs the same field hooks; a failure
				// throws and leaves removal of the changes to the caller's transaction handling.
				hqlDao.updateObject(baseData);
				for (Aop i : aopList) {
					vo = new AopData(params, baseData, extData);
					AopReturn ar = null;
					try {
						ar = i.before(vo);
					} catch (Exception e) {
						LoggerUtils.error(WorkflowServiceImpl.class, e);
					}
					if (ar != null && !ar.isSuccess()) {// 抛出异常，页面提醒
						throw new AopException(ar.getMessage());
					}
				}
			}
			// ======================4.扩展数据的添加或更新============================
			DisposeUtil.saveExtData(extData, isNew, workflowType);

			// 多不可操作的决策，则全部删除相应权限
			boolean returnOriginal = StringUtils.isNotEmpty(decisionNodeId) && toNodeId != null
					&& toNodeId.equals(currentNodeId);
			// 流转回原点则将父子表相关提交权限删除
			if (!canSynch || returnOriginal) {
				// When sync is off or a decision routes back to the current node, the page's
				// relate objects and field names are dropped, so saveRelateObject keeps the
				// current assignees. The names list is cleared in place, which also empties the
				// array entry it came from.
				if (relateObjectFieldName != null) {
					relateObjectFieldName.clear();
				}
				relateObjects = null;
			}
			// Names of the principals for whom the user acts on this transition; the value is
			// passed as the remark of the operate record.
			String agentUser = checkIsAgent(workflowType, objectId, transitionId, loginUserId);
			// 在编辑页面编辑和保存时不对相关额外处理
			if (!onlySave && !isEdit) {
				// 操作归属人,可直接加入新的相关人,也可走流程的流转规则
				saveRelateObject(workflowType, baseData.getId(), loginUserId, toNodeId, currentNodeId, transitionId,
						relateObjects, relateObjectFieldName, newObject);
			} else {
				// On a plain save or in the edit page, assignees are not rebuilt; only the creator
				// ("CR") rows of a newly created record are stored.
				if (StringUtils.isNotEmpty(relateObjects)) {
					for (RelateObject r : relateObjects) {
						if (newObject && "CR".equals(r.getFieldName())) {
							hqlDao.saveObject(r);
						}
					}
				}
			}
			// Re-read after all writes, filtered by the target node, so the diff against originVo
			// shows the stored values.
			DataVo newVo = getData(workflowType, baseData.getId(), toNodeId);
			saveOperateRecord(workflowType, loginUserId, baseData.getId(), currentNodeId, transitionId, agentUser,
					originVo, newVo, params);
			// For a derive, the same diff is also logged on the source record, so both records
			// show the operation.
			if (isDerive) {// 单据流转则同时记录源单据记录
				saveOperateRecord(srcType, loginUserId, srcObjectId, currentNodeId, transitionId, agentUser, originVo,
						newVo, params);
			}

			// Read without a node filter; setRecordView turns it into the field snapshot stored
			// with each history row.
			DataVo workflowVo = getData(workflowType, objectId, "");
			String recordView = setRecordView(workflowType, workflowVo);
			// 节点变化或新建时保存操作历史
			if ((StringUtils.isNotEquals(toNodeId, currentNodeId) || newObject
					|| (decisionNodeId != null && StringUtils.isNotEquals(decisionNodeId, currentNodeId)))
					&& !onlySave && !isEdit) {
				// History is written when the node changes, the record is new, or a decision node
				// other than the current one was passed, and never for a plain save or edit page.
				// Without a decision, decisionNodeId becomes toNodeId and only one row is written.
				String decisionTranId = ParameterUtil.getParameterValue(WebContantUtil.DECISION_TRANSITION, params);
				if (StringUtils.isEmpty(decisionNodeId)) {
					decisionNodeId = toNodeId;
				}
				//如果直接在待办列表中对草稿流程进行流转则需要将流转历史的开始节点的创建时间与流转节点的创建时间设置成不同的时间避免在获取流程进度时顺序被打乱
				Date curDate = new Date();
				String auditRemark = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_AUDITREMARK, params);
				saveOperateHistory(workflowType, loginUserId, baseData.getId(), currentNodeId, decisionNodeId,
						transitionId, "CHANGE_NODE", auditRemark, recordView,curDate);
				// With a decision transition, two rows are written: current→decision and
				// decision→target, the second one second later. For example, 10:00:00 and 10:00:01
				// keep the two in order when history is sorted by createdTime.
				if (StringUtils.isNotEmpty(decisionTranId)) {
					deleteDecisionTransitionRoleUser(workflowType, objectId, loginUserId, transitionId, decisionTranId);
					curDate = DateUtils.getAddSecondDate(curDate, 1);
					saveOperateHistory(workflowType, loginUserId, baseData.getId(), decisionNodeId, toNodeId,
							decisionTranId, "CHANGE_NODE", auditRemark, recordView, curDate);
				}
				// 发起流转的提醒的后台操作
				String workflowId = MapUtils.getString(params, FieldUtil.FIELD_NAME_WORKFLOWID);
				// Entity-drive and overtime-trigger work runs on the pool, so those threads may
				// run after the request has returned.
				threadPool.execute(new WorkflowDriveEntityThread(workflowType, baseData.getId(), workflowId, currentNodeId, toNodeId, loginUserId));
				threadPool.execute(new WorkflowOvertimeTriggerThread(workflowType, baseData.getId(), toNodeId));
			}

			// 保存状态变化历史
			if (StringUtils.isNotEmpty(oldObjectStatus) && StringUtils.isNotEquals(oldObjectStatus, newObjectStatus)) {
				// A status-change row is written only when the old status is known and differs
				// from the status set on the base object.
				saveOperateHistory(workflowType, loginUserId, baseData.getId(), oldObjectStatus, newObjectStatus,
						transitionId, "CHANGE_OBJECT_STATUS", null, recordView);
			}
			saveOtherInfo(newObject, params);
			isSuccess = true;
			// Post-save hooks run in this order: transition after, target node before, current
			// node after, then field afters. Any exception is logged only, because the data is
			// already saved and isSuccess is already true.
			try {// 执行流转后的AOP处理
				if (!onlySave) {
					if (aop != null) {
						aop.after(vo);// 确保已经保存,才能进行AOP的后处理逻辑
					}
					// 执行目标节点进入和当前节点离开的AOP
					aop = Aop.getInstance(AopUtil.WF_NODE + toNodeId);
					if (aop != null) {
						// vo is built lazily here when no transition AOP created it, so node hooks
						// always get the base and extension objects.
						if (vo == null) {
							baseData.setExtObject(extData);
							vo = new AopData(params, baseData, extData);
						}
						aop.before(vo);
					}
					aop = Aop.getInstance(AopUtil.WF_NODE + currentNodeId);
					if (aop != null) {
						if (vo == null) {
							baseData.setExtObject(extData);
							vo = new AopData(params, baseData, extData);
						}
						aop.after(vo);
					}
				} else if (isDerive && aop != null) {
					aop.after(vo);// 保存派生待办操作，执行AOP
				}
				for (Aop i : aopList) {
					i.after(vo);
				}
			} catch (Exception e) {
				LoggerUtils.error(WorkflowServiceImpl.class, e);
			}
			isSuccess = true;
		}
		if (isSuccess) {// 工作流处理完缓存数据
			// The receive cache is refreshed from the final base object only after a successful
			// save.
			ReceiveCacheUtil.syncCache(workflowType, objectId, ReceiveCacheUtil.convertJson(baseData));
		}
		return isSuccess;
	}

	/**
	 * 获取视图Data对象
	 */
	@Override
	public DataVo getData(String workflowType, String objectId, String toNodeId) throws Exception {
		// Every property is stored as a two-element array of stored value and display value; an
		// empty objectId yields an empty DataVo.
		DataVo data = new DataVo();
		if (StringUtils.isNotEmpty(objectId)) {
			List relateObject = getRelateObject(workflowType, objectId, toNodeId);
			// A target node marks the view as edit page and limits relate objects to global roles
			// plus that node's history, so owner ids reflect the node being entered.
			if (StringUtils.isNotEmpty(toNodeId)) {
				data.setProperty(WebContantUtil.EDIT_PAGE, new Object[] { Constant.VALID_Y, Constant.VALID_Y });
			}
			setViewBaseDataInfo(workflowType, objectId, relateObject, data);// 设置基础数据视图
			setViewExtDataInfo(workflowType, objectId, relateObject, data);// 设置扩展数据视图
			data.setProperty(WebContantUtil.OBJECT_ID, new Object[] { objectId, objectId });
			data.setProperty(WebContantUtil.OBJECT_TYPE, new Object[] { workflowType, workflowType });
			String userIds = WorkflowDataVoUtil.getOwnerUserIds(workflowType, relateObject);
			// _OWNERS holds the comma-joined owner ids and their names, both taken from the relate
			// list.
			data.setProperty("_OWNERS", new Object[] { userIds, ConstantUtils.getUserNamesByIds(userIds) });
		}
		return data;
	}

	/**
	 * 获取对象关联信息
	 */
	@SuppressWarnings("unchecked")
	protected List getRelateObject(String workflowType, String objectId, String toNodeId) {
		// Returns null for an empty type or id, and also returns null or a partial list when a
		// query fails, since the error is only logged.
		if (StringUtils.isEmpty(workflowType, objectId)) {
			return null;
		}
		List list = null;
		if (hqlDao == null) {
			hqlDao = DaoConstant.getDao();
		}
		try {
			if (StringUtils.isEmpty(toNodeId)) {
				// Without a node, all valid relate rows of the record are returned.
				list = hqlDao.getAllByHql(
						"from " + StringUtils.getWorkflowRelateEntity(workflowType) + " o where o.objectId=?"
								+ " and o.isValid=?",
						new Object[] { objectId, Constant.VALID_Y });
			} else {
				// With a node, the valid global-role rows are combined with the valid history rows
				// saved for that node, giving the users who would be restored on entering it
				// again.
				list = hqlDao.getAllByHql("from " + StringUtils.getWorkflowRelateEntity(workflowType)
						+ " o where o.objectId=? and o.isValid=? and o.isGlobalRole=?",
						new Object[] { objectId, Constant.VALID_Y, Constant.VALID_Y });
				List historyList = hqlDao.getAllByHql(
						"from " + StringUtils.getWorkflowRelateHistoryEntity(workflowType)
								+ " o where o.objectId=? and o.isValid=? and o.nodeId=?",
						new Object[] { objectId, Constant.VALID_Y, toNodeId });
				if (list != null && historyList != null) {
					list.addAll(historyList);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
		return list;
	}

	/**
	 * 获取关联人员信息
	 *
	 * @param workflowType
	 *            工作流类型
	 * @param objectId
	 *            流程ID
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getRelateObject(String workflowType, String objectId) {
		// Each result row is [relate entity, role val]. Only valid non-global rows are returned,
		// sorted by fieldName so each field's users come together.
		String modelName = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		hql.append("select t,(select r.val from WfRoleDO r where r.id=t.roleId)");
		hql.append(" from " + modelName + " t where t.objectId=? ");
		hql.append(" and t.isGlobalRole=? and t.isValid=?");
		hql.append(" order by t.fieldName");
		return (List<Object[]>) hqlDao.getAllByHql(hql.toString(),
				new Object[] { objectId, Constant.VALID_N, Constant.VALID_Y });
	}

	/**
	 * 修改关联人员信息
	 *
	 * @param params
	 */
	@Override
	public void updateRelateObject(Map<String, String> params) throws Exception {
		String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
		String objectType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
		// 确定修改的参数,若是一处都不修改直接点提交则每个属性都是无效值
		String ownerIds = MapUtils.getString(params, "ownerIds");
		String ownerFieldName = MapUtils.getString(params, "ownerFieldName");
		String actorIds = MapUtils.getString(params, "actorIds");
		String actorFieldName = MapUtils.getString(params, "actorFieldName");
		String readerIds = MapUtils.getString(params, "readerIds");
		String readerFieldName = MapUtils.getString(params, "readerFieldName");
		String oldOwnerIds = MapUtils.getString(params, "oldOwnerIds");
		String oldActorIds = MapUtils.getString(params, "oldActorIds");
		String oldReaderIds = MapUtils.getString(params, "oldReaderIds");
		String curUserId = MapUtils.getString(params, "curUserId");
		String reason = MapUtils.getString(params, "remark");
		String modelName = StringUtils.getWorkflowRelateEntity(objectType);
		StringBuffer hql = new StringBuffer();
		StringBuffer remark = new StringBuffer();
		String roleValue = "OR,AC,RR";
		// Role ids of the type's owner (OR), actor (AC) and reader (RR) roles; a missing role
		// yields whatever WorkflowUtil.getRoleIdByValue returns, which is then used in the delete
		// list and on new rows.
		hql.append("select r.val, r.id from WfRoleDO r where r.workflowType=? ");
		hql.append(" and r.val in (" + StringUtils.formatIds(roleValue) + ") and r.isValid='Y'");
		List<Object[]> roles = hqlDao.getAllByHql(hql.toString(), new Object[] { objectType });
		String ownerRoleId = WorkflowUtil.getRoleIdByValue(roles, "OR");
		String actorRoleId = WorkflowUtil.getRoleIdByValue(roles, "AC");
		String readerRoleId = WorkflowUtil.getRoleIdByValue(roles, "RR");
		// 删除非全局角色的责任人、参与人、读者
		hql.setLength(0);
		hql.append("delete from " + modelName + " t where t.objectId=?");
		hql.append(" and t.isGlobalRole=? and t.roleId in ('" + ownerRoleId + "','" + actorRoleId + "','" + readerRoleId
				+ "') and t.isValid = 'Y'");
		hqlDao.executeByHql(hql.toString(), objectId, Constant.VALID_N);

		if (StringUtils.isNotEquals(oldOwnerIds, ownerIds)) {
			remark.append(RecordUtils.getChangeRemark("责任人", ConstantUtils.getUserNamesByIds(oldOwnerIds),
					ConstantUtils.getUserNamesByIds(ownerIds)));
		}
		Map<String, String> agentUsers = getAgentConfig(objectType);
		Date curDate = new Date();
		// Ids are split on commas and blank entries skipped, so "u1,,u2" creates two rows. Each
		// row also gets an agent row when its user has an active agent for this type.
		if (StringUtils.isNotEmpty(ownerIds)) {
			String[] userIds = ownerIds.split(",");
			for (String userId : userIds) {
				if (StringUtils.isNotEmpty(userId)) {
					RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(objectType);
					o.setId(ConstantUtils.getID());
					o.setObjectId(objectId);
					o.setUserId(userId);
					o.setIsNew(Constant.VALID_Y);
					o.setRoleId(ownerRoleId);
					o.setFieldName(ownerFieldName);
					o.setIsGlobalRole(Constant.VALID_N);
					o.setIsValid(Constant.VALID_Y);
					o.setCreatorId(curUserId);
					o.setCreatedTime(curDate);
					hqlDao.saveObject(o);
					saveAgentRelateObject(o, agentUsers, modelName);// 保存代理人
				}
			}
		}
		if (StringUtils.isNotEquals(oldActorIds, actorIds)) {
			remark.append(RecordUtils.getChangeRemark("参与人", ConstantUtils.getUserNamesByIds(oldActorIds),
					ConstantUtils.getUserNamesByIds(actorIds)));
		}
		if (StringUtils.isNotEmpty(actorIds)) {
			String[] userIds = actorIds.split(",");
			for (String userId : userIds) {
				if (StringUtils.isNotEmpty(userId)) {
					RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(objectType);
					o.setId(ConstantUtils.getID());
					o.setObjectId(objectId);
					o.setUserId(userId);
					o.setRoleId(actorRoleId);
					o.setFieldName(actorFieldName);
					o.setIsNew(Constant.VALID_Y);
					o.setIsGlobalRole(Constant.VALID_N);
					o.setIsValid(Constant.VALID_Y);
					o.setCreatorId(curUserId);
					o.setCreatedTime(new Date());
					hqlDao.saveObject(o);
					saveAgentRelateObject(o, agentUsers, modelName);// 保存代理人
				}
			}
		}
		if (StringUtils.isNotEquals(oldReaderIds, readerIds)) {
			remark.append(RecordUtils.getChangeRemark("读者", ConstantUtils.getUserNamesByIds(oldReaderIds),
					ConstantUtils.getUserNamesByIds(readerIds)));
		}
		if (StringUtils.isNotEmpty(readerIds)) {
			String[] userIds = readerIds.split(",");
			for (String userId : userIds) {
				if (StringUtils.isNotEmpty(userId)) {
					RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(objectType);
					o.setId(ConstantUtils.getID());
					o.setObjectId(objectId);
					o.setUserId(userId);
					o.setRoleId(readerRoleId);
					o.setFieldName(readerFieldName);
					o.setIsNew(Constant.VALID_Y);
					o.setIsGlobalRole(Constant.VALID_N);
					o.setIsValid(Constant.VALID_Y);
					o.setCreatorId(curUserId);
					o.setCreatedTime(new Date());
					hqlDao.saveObject(o);
					saveAgentRelateObject(o, agentUsers, modelName);// 保存代理人
				}
			}
		}
		// The change reason is appended after the role changes, so the remark reads owners,
		// actors, readers, then reason.
		if (StringUtils.isNotEmpty(reason)) {
			remark.append(RecordUtils.getChangeRemarkOne("变更原因", reason));
		}
		// Logged with transition code "UP"; the DataVo and params arguments are null, so
		// saveOperateRecord adds no field diff here.
		saveOperateRecord(objectType, curUserId, objectId, "", "UP", remark.toString(), null, null, null);
		// 更新流程修改时间,方便数据同步功能
		String baseModel = StringUtils.getEntityName(objectType);
		// Only modifyTime on the base row changes, so sync that compares modify times picks up the
		// edited assignees.
		hqlDao.executeByHql("update " + baseModel + " b set b.modifyTime=? where b.id=?", curDate, objectId);
	}

	/**
	 * 设置基础数据视图
	 */
	public void setViewBaseDataInfo(String objectType, String objectId, List relateObject, DataVo data) {
		try {
			// 获取流程基础数据
			String model = StringUtils.getEntityName(objectType);
			StringBuffer hql = new StringBuffer();
			hql.append(" from " + model + " b where b.id=?");
			Object object = hqlDao.getObjectByHql(hql.toString(), objectId);
			if (object == null) {
				return;
			}
			WorkflowDataVoUtil.switchBaseDataToWorkflowDataVo(objectType, relateObject, object, data);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
	}

	/**
	 * 设置流程扩展表属性监视视图
	 *
	 * @param workflowType
	 * @param objectId
	 * @param relateObject
	 * @param data
	 */
	@SuppressWarnings("all")
	public void setViewExtDataInfo(String workflowType, String objectId, List relateObject, DataVo data)
			throws Exception {
		// 获取流程扩展表数据
		String extModel = StringUtils.getEntityExtName(workflowType);
		// Uses DaoConstant.getDao() instead of the injected field and reads only the first
		// returned extension row; when none exists, data keeps its base values only.
		StringBuffer extHql = new StringBuffer("from " + extModel + " ext where ext.objectId=?");
		List<CustomizableObject> exts = DaoConstant.getDao().getAllByHql(extHql.toString(), 1, 1,
				new Object[] { objectId });
		CustomizableObject extData = null;
		if (exts == null || exts.isEmpty()) {
			return;
		} else {
			extData = exts.get(0);
		}

		Map properties = extData.getCustomProperties();
		WorkflowDataVoUtil.switchExtendData(workflowType, properties, data);
	}

	/**
	 * 保存工作流派生关联
	 *
	 * @param srcType
	 *            源类型
	 * @param srcObjectId
	 *            源流程ID
	 * @param srcName
	 *            源流程名称
	 * @param destType
	 *            派生类型
	 * @param destObjectId
	 *            派生流程ID
	 * @param destName
	 *            派生流程名称
	 * @param relateId
	 *            派生动作Id
	 * @param isTarget
	 *            是否目标
	 * @param remark
	 *            关联备注
	 */
	@Override
	public String saveWorkflowDeriveRelateObject(String srcType, String srcObjectId, String srcName, String destType,
												 String destObjectId, String destName, String relateId, String isTarget, String remark)
			throws Exception {
		// One derive link per source and target pair: an existing link only gets the new relateId
		// and the method returns null.
		List<WorkflowEntityRltDO> temp = (List<WorkflowEntityRltDO>) hqlDao.getAllByHql(
				"from WorkflowEntityRltDO o where o.destType=? and o.destId=? and o.type=? and o.srcType=? and o.srcId=?",
				new Object[] { destType, destObjectId, WorkflowEntityRltDO.RELATE_TYPE_DERIVE, srcType, srcObjectId });
		if (temp != null && !temp.isEmpty()) {
			if (StringUtils.isNotEmpty(relateId)) {
				WorkflowEntityRltDO lr = temp.get(0);
				lr.setRelateId(relateId);// 更新流转的操作项Id
				hqlDao.updateObject(lr);
			}
		} else {
			// A new link needs source type and id and target type and id; missing names are read
			// from each side's base table.
			if (StringUtils.isNotEmpty(srcType, srcObjectId, destType, destObjectId)) {
				if (StringUtils.isEmpty(srcName)) {
					srcName = (String) hqlDao.getObjectByHql(
							"select name from " + StringUtils.getEntityName(srcType) + " where id = ?", srcObjectId);
				}
				if (StringUtils.isEmpty(destName)) {
					destName = (String) hqlDao.getObjectByHql(
							"select name from " + StringUtils.getEntityName(destType) + " where id = ?", destObjectId);
				}
				WorkflowEntityRltDO relateObject = new WorkflowEntityRltDO();
				String id = ConstantUtils.getID();
				relateObject.setId(id);
				relateObject.setSrcType(srcType);
				relateObject.setSrcId(srcObjectId);
				relateObject.setDestType(destType);
				relateObject.setDestId(destObjectId);
				relateObject.setType(WorkflowEntityRltDO.RELATE_TYPE_DERIVE);
				relateObject.setRelateId(relateId);// 派生操作动作Id
				relateObject.setSrcName(srcName);
				relateObject.setDestName(destName);
				relateObject.setCreatorId(ShiroUtils.getUserId());
				relateObject.setCreatedTime(new Date());
				hqlDao.saveObject(relateObject);
				// The extra derive row exists only for a target link or a non-empty remark, and it
				// points to the new link's id.
				if (Constant.VALID_Y.equals(isTarget) || StringUtils.isNotEmpty(remark)) {
					WorkflowDeriveRltDO wfRelate = new WorkflowDeriveRltDO();
					wfRelate.setId(ConstantUtils.getID());
					wfRelate.setObjectId(relateObject.getId());
					wfRelate.setIsTarget(isTarget);
					wfRelate.setRemark(remark);
					hqlDao.saveObject(wfRelate);
				}
				// Returns the id of the newly created link; null covers an updated link, an
				// unchanged one and missing input.
				return id;
			}
		}
		return null;
	}

	/**
	 * 获取当前用户在该操作项上所代理的委托人名称
	 */
	private String checkIsAgent(String workflowType, String objectId, String transitionId, String userId)
			throws Exception {
		// Reads agtUserId from the user's relate rows whose role is authorized for the transition.
		// Names are returned only if every row has a principal; a single null or empty value makes
		// the result "".
		String agentUser = "";
		String relateModel = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		hql.append("select r.agtUserId from " + relateModel + " r, AuthorizationRoleDO a where r.roleId=a.roleId"
				+ " and a.transitionId=?");
		hql.append(" and r.objectId=? and r.userId=?");
		List<String> list = hqlDao.getAllByHql(hql.toString(), new Object[] { transitionId, objectId, userId });
		if (list != null && !list.isEmpty() && !list.contains(null) && !list.contains("")) {
			agentUser = ConstantUtils.getUserNamesByIds(StringUtils.getStringFromList(list, ","));
		}
		return agentUser;
	}

	/**
	 * 保存关联人员(可打回开始节点)
	 *
	 * @param workflowType
	 * @param objectId
	 * @param loginUserId
	 * @param toNodeId
	 * @param currentNodeId
	 * @param transitionId
	 * @param newRelateObjects
	 * @param relateObjectFieldName
	 * @param isNewObject
	 */
	private void saveRelateObject(String workflowType, String objectId, String loginUserId, String toNodeId,
			String currentNodeId, String transitionId, List<RelateObject> newRelateObjects,
			List<String> relateObjectFieldName, boolean isNewObject) throws Exception {
		// All four ids are needed; without a current or target node nothing changes, not even
		// owner ids.
		if (StringUtils.isEmpty(workflowType, objectId, toNodeId, currentNodeId)) {
			return;
		}
		String relateObjectName = StringUtils.getWorkflowRelateEntity(workflowType);
		String relateObjectHistoryName = StringUtils.getWorkflowRelateHistoryEntity(workflowType);
		TransitionDO tran = null;
		boolean isSaveNodeUser = false;
		boolean isOnlyOnce = false;
		boolean canSynch = true;
		boolean isDelPageUser = false;
		// The transition's flags set the rules below: isSaveNodeUser keeps assignees, isOnlyOnce
		// means once per user, synCondition "2" turns sync off, and isDelPageUser drops
		// page-chosen users. Without a transition, the defaults are false, false, sync on, false.
		if (StringUtils.isNotEmpty(transitionId)) {
			tran = (TransitionDO) hqlDao.getObject(TransitionDO.class, transitionId);
			isSaveNodeUser = tran != null && Constant.VALID_Y.equals(tran.getIsSaveNodeUser());
			isOnlyOnce = tran != null && Constant.VALID_Y.equals(tran.getIsOnlyOnce());
			canSynch = tran == null || !"2".equals(tran.getSynCondition());
			isDelPageUser = (tran != null && Constant.VALID_Y.equals(tran.getIsDelPageUser()));
		}
		if (newRelateObjects == null) {
			newRelateObjects = new ArrayList<RelateObject>();
		}
		// Staying on the same node keeps the assignees except the non-global rows of fields the
		// page changed, which are deleted and replaced by newRelateObjects below.
		if (toNodeId.equals(currentNodeId)) {
			// 若当前的勾选项有影响的参与人等参数,则将相应参数的相关用户从数据库中删除
			// 否则始终保留现有相关用户表中的用户和角色
			if (relateObjectFieldName != null && !relateObjectFieldName.isEmpty()) {
				StringBuffer hql = new StringBuffer();
				hql.append("delete from " + relateObjectName + " o where o.objectId=? and o.fieldName in (");
				hql.append(StringUtils.getStringFromList(relateObjectFieldName, ",")).append(")");
				hql.append(" and o.isGlobalRole='N'");
				hqlDao.executeByHql(hql.toString(), objectId);
			}
			// 或签走到这说明当前人不是进入当前节点最后一个操作的，如直接审核人和处理人都为张三，在处理人操作时也会执行审核人的动作
			if (isOnlyOnce) {
				StringBuffer sb = new StringBuffer();
				sb.append("select count(distinct t.id) from TransitionDO t");
				sb.append(" where t.isValid = 'Y' and t.nodeId = ? and exists (select 1 from AuthorizationRoleDO a where");
				sb.append(" a.transitionId = t.id and a.isValid = 'Y' and a.roleId in(select o.roleId from "
						+ relateObjectName);
				sb.append(" o where o.objectId = ? and o.userId = ?");
				sb.append(" and o.isValid = 'Y'))");
				int transCount = hqlDao.getTotalCountByHql(sb.toString(), currentNodeId, objectId, loginUserId);
				// 此处操作已获取人没了其它操作权限 或者被设置了只保存其一的分组
				if (transCount == 1 || (!canSynch)) {
					// 屏蔽节点上可用的动作权限
					StringBuffer hql = new StringBuffer();
					hql.append("update " + relateObjectName
							+ " o set o.isValid=? where o.objectId=? and o.userId=? and o.isGlobalRole=?");
					hqlDao.executeByHql(hql.toString(), Constant.VALID_TEMP, objectId, loginUserId, Constant.VALID_N);
				}
			}
		} else if (!toNodeId.equals(currentNodeId) && !isNewObject) {// 编辑新建并无具体节点操作可进行处理
			// 需保存当前人在当前节点的操作历史,保存时会自动加入历史未处理数据
			StringBuffer hql = new StringBuffer();
			hql.append("from " + relateObjectName + " o where o.objectId=? and o.isGlobalRole=? and "
					+ "(o.isValid=? or o.isValid=?)");
			List<RelateObject> list = hqlDao.getAllByHql(hql.toString(),
					new Object[] { objectId, Constant.VALID_N, Constant.VALID_Y, Constant.VALID_TEMP });
			// isSaveNodeUser 只有这种情况下不需要经办人列表变化
			saveToRelateObjectHistory(relateObjectHistoryName, list, objectId, currentNodeId, loginUserId);
			// By default the non-global assignees are deleted for the new node; with
			// isSaveNodeUser they are kept, made valid again and flagged new instead.
			if (!isSaveNodeUser) {
				// 若流转到新节点需要新建经办人
				hql.setLength(0);
				hql.append("delete from " + relateObjectName + " o where o.objectId=? and o.isGlobalRole=?");
				hqlDao.executeByHql(hql.toString(), objectId, Constant.VALID_N);
			} else {
				hql.setLength(0);
				hql.append("update " + relateObjectName
						+ " o set o.isValid=?, o.isNew='Y' where o.objectId=? and o.isGlobalRole=?");
				hqlDao.executeByHql(hql.toString(), Constant.VALID_Y, objectId, Constant.VALID_N);
			}
			// 若动作的的角色为空,说明是出于自动切换状态,则需要重建之间的历史关联人
			if (newRelateObjects.isEmpty() || ((relateObjectFieldName != null && relateObjectFieldName.size() == 1)
					&& relateObjectFieldName.contains("CURRENT_OPERATOR"))) {
				hql.setLength(0);
				hql.append("from " + relateObjectHistoryName + " o where o.nodeId=? and o.isValid=? and "
						+ "o.objectId=? and (o.agtUserId is null or o.agtUserId='')");
				List<RelateObjectHistory> histories = hqlDao.getAllByHql(hql.toString(),
						new Object[] { toNodeId, Constant.VALID_Y, objectId });
				if (histories != null && !histories.isEmpty()) {
					Map<String, String> agentUsers = getAgentConfig(workflowType);
					for (RelateObjectHistory h : histories) {
						RelateObject o = (RelateObject) StringUtils.getObjectByEntityName(relateObjectName);
						o.setId(ConstantUtils.getID());
						o.setObjectId(h.getObjectId());
						o.setUserId(h.getUserId());
						o.setRoleId(h.getRoleId());
						o.setFieldName(h.getFieldName());
						o.setIsGlobalRole(Constant.VALID_N);
						o.setIsValid(Constant.VALID_Y);
						o.setAgtUserId(null);
						o.setCreatedTime(new Date());
						o.setIsNew(Constant.VALID_Y);
						// When assignees were kept, a rebuilt row found in the old list by
						// List.contains is skipped so it is not stored twice.
						if (isSaveNodeUser && list != null && list.contains(o)) {
							continue;
						}
						hqlDao.saveObject(o);
						saveAgentRelateObject(o, agentUsers, relateObjectName);
					}
				}
			}
		}
		// 保存新的关联人及其代理人数据
		if (!newRelateObjects.isEmpty()) {
			Map<String, String> agentUsers = getAgentConfig(workflowType);
			for (RelateObject o : newRelateObjects) {
				if (isDelPageUser && !Constant.VALID_Y.equals(o.getIsGlobalRole())) {
					continue;
				}
				o.setIsNew(Constant.VALID_Y);
				hqlDao.saveObject(o);
				saveAgentRelateObject(o, agentUsers, relateObjectName);
			}
		}
		// With isDelPageUser, the operator gets a non-global "CR" role row on the record, with no
		// field name.
		if (isDelPageUser) {
			RelateObject o = (RelateObject) StringUtils.getObjectByEntityName(relateObjectName);
			o.setId(ConstantUtils.getID());
			o.setObjectId(objectId);
			o.setUserId(loginUserId);
			o.setFieldName(null);
			o.setRoleId("CR");
			o.setIsValid(Constant.VALID_Y);
			o.setCreatedTime(new Date());
			o.setIsGlobalRole(Constant.VALID_N);
			o.setIsNew(Constant.VALID_Y);
			hqlDao.saveObject(o);
		}
		// ownerIds on the base row is recomputed from the final owner rows.
		updateOwnerIds(objectId, workflowType);
	}

	/**
	 * 保存相关人历史
	 */
	private void saveToRelateObjectHistory(String relateObjectHistoryName, List<RelateObject> list, String objectId,
			String nodeId, String loginUserId) throws Exception {
		// Deletes the node's existing history first, so re-entering the node replaces its snapshot
		// instead of adding to it.
		Set<RelateObject> temp = new HashSet<RelateObject>();
		StringBuffer hql = new StringBuffer();
		hql.append("delete from " + relateObjectHistoryName + " o where o.nodeId=? and o.objectId=?");
		hqlDao.executeByHql(hql.toString(), nodeId, objectId);
		if (list != null && !list.isEmpty()) {
			for (RelateObject o : list) {
				// Duplicates are dropped through the HashSet, which relies on RelateObject's
				// equals and hashCode.
				if (temp.contains(o)) {// 去重
					continue;
				}
				// Agent rows are kept only when the agent is the login user; other agents' rows
				// are skipped because they are regenerated from the agent config on restore.
				if (!loginUserId.equals(o.getUserId()) && StringUtils.isNotEmpty(o.getAgtUserId())) {
					// 只记录代理人本人的操作历史,避免不必要的设置重复操作
					continue;
				}
				temp.add(o);
				RelateObjectHistory history = (RelateObjectHistory) StringUtils
						.getObjectByEntityName(relateObjectHistoryName);
				history.setId(ConstantUtils.getID());
				history.setObjectId(o.getObjectId());
				history.setNodeId(nodeId);
				history.setIsValid(Constant.VALID_Y);
				history.setAgtUserId(o.getAgtUserId());
				history.setUserId(o.getUserId());
				history.setRoleId(o.getRoleId());
				history.setFieldName(o.getFieldName());
				history.setCreatedTime(new Date());
				hqlDao.saveObject(history);
			}
		}
	}

	/**
	 * 获取代理人配置
	 */
	@Override
	public Map<String, String> getAgentConfig(String workflowType) throws Exception {
		// configView holds comma-separated "type=agentUserId" pairs; the LIKE looks for "type="
		// anywhere and the exact comparison below filters near matches. Example: "WF001=u2,DOC=u3"
		// with type WF001 maps the owner to u2.
		StringBuffer hql = new StringBuffer();
		Map<String, String> result = new HashMap<String, String>();
		hql.append("from UserAgentDO a where a.configView like ?");
		List<UserAgentDO> list = hqlDao.getAllByHql(hql.toString(), -1, -1,
				new Object[] { "%" + workflowType + "=%" });
		if (list != null && !list.isEmpty()) {
			for (UserAgentDO a : list) {
				// Inactive configs are skipped; for each active one only the first matching pair
				// counts, and a later config for the same user overwrites an earlier one.
				if (!checkAgent(a.getType(), a.getStartDate(), a.getEndDate())) {
					continue;
				}
				for (String us : a.getConfigView().split(",")) {
					if (StringUtils.isNotEmpty(us) && us.indexOf("=") >= 0) {
						String[] u = us.split("=");
						if (u[0].equals(workflowType) && StringUtils.isNotEmpty(u[1])) {
							result.put(a.getUserId(), u[1]);
							break;
						}
					}
				}
			}
		}
		// Chains that come back to a user already seen are removed before the map is used.
		return excludeCircle(result);
	}

	/**
	 * 检测是否在代理
	 */
	private boolean checkAgent(String type, Date start, Date end) {
		// Type "0" is always active; any other type uses start and end as inclusive bounds, with a
		// null bound left open. With start 1st and end 10th, the 11th is inactive and the 5th is
		// active.
		if ("0".equals(type)) {
			return true;
		}
		Date current = new Date();
		boolean canAgent = true;
		if (start != null && end != null) {
			if (current.before(start) || current.after(end)) {
				canAgent = false;
			}
		} else if (start != null) {
			if (current.before(start)) {
				canAgent = false;
			}
		} else if (end != null) {
			if (current.after(end)) {
				canAgent = false;
			}
		}
		return canAgent;
	}

	/**
	 * 检测并排除循环代理
	 **/
	private Map<String, String> excludeCircle(Map<String, String> values) {
		// Keeps a principal only if following principal→agent links from it ends at a user with no
		// agent. For a→b, b→a and c→a all three are dropped; for d→e with no entry for e, d is
		// kept.
		Map<String, String> result = new HashMap<String, String>();
		if (values != null && !values.isEmpty()) {
			Iterator it = values.keySet().iterator();
			while (it.hasNext()) {
				String userId = (String) it.next();
				String agentId = values.get(userId);
				if (!checkCircle(values, null, userId)) {
					result.put(userId, agentId);
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否存在循环代理
	 *
	 * @param result
	 * @param circles
	 * @param key
	 * @return
	 */
	private boolean checkCircle(Map<String, String> result, Map<String, String> circles, String key) {
		// circles is the visited set for one walk: a key seen twice means a loop, and a value with
		// no entry of its own ends the walk.
		circles = circles == null ? new HashMap<String, String>() : circles;
		if (circles.containsKey(key)) {
			return true;
		} else {
			circles.put(key, "");
		}
		String value = result.get(key);
		if (value == null) {
			return false;
		} else {
			return checkCircle(result, circles, value);
		}
	}

	/**
	 * 保存代理人关联数据
	 */
	@Override
	public void saveAgentRelateObject(RelateObject o, Map<String, String> agentUsers, String relateObjectName)
			throws Exception {
		// Only non-global rows get agents, and never the "EMPTY" or "CR" roles; without an agent
		// for the user nothing is added.
		if (!agentUsers.isEmpty() && Constant.VALID_N.equals(o.getIsGlobalRole())
				&& !"EMPTY".equals(o.getRoleId()) && !"CR".equals(o.getRoleId())) {
			String agentUser = agentUsers.get(o.getUserId());
			if (agentUser != null) {
				RelateObject agent = (RelateObject) StringUtils.getObjectByEntityName(relateObjectName);
				agent.setId(ConstantUtils.getID());
				agent.setObjectId(o.getObjectId());
				agent.setUserId(agentUser);
				// The agent row records the principal in agtUserId and copies field, role and
				// creator, so it gives the same rights as the original row.
				agent.setAgtUserId(o.getUserId());
				agent.setFieldName(o.getFieldName());
				agent.setRoleId(o.getRoleId());
				agent.setIsValid(Constant.VALID_Y);
				agent.setCreatorId(o.getCreatorId());
				agent.setCreatedTime(new Date());
				agent.setIsGlobalRole(o.getIsGlobalRole());
				agent.setIsNew(Constant.VALID_Y);
				hqlDao.saveObject(agent);
				// When the agent also has an agent, the call repeats for the new row, giving one
				// row per link in the chain. With a map from getAgentConfig the chain has no
				// loops, so the recursion ends.
				String nextAgentUser = agentUsers.get(agentUser);
				if (nextAgentUser != null) {
					saveAgentRelateObject(agent, agentUsers, relateObjectName);
				}
			}
		}
	}

	/**
	 * 根据相关人修改数据的用户字段
	 */
	@Override
	public void updateObjectUserByRelateObject(String workflowType, String objectId, boolean isAgent) {
		// Non-agent, non-global rows sorted by fieldName and then newest first, so for single-user
		// fields the first row seen is the latest assignment.
		String modelName = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		hql.append("from " + modelName + " r where r.objectId=? and r.isGlobalRole=? ");
		hql.append(" and (r.agtUserId is null or r.agtUserId='') order by r.fieldName,r.createdTime desc");
		List<RelateObject> list = hqlDao.getAllByHql(hql.toString(), new Object[] { objectId, Constant.VALID_N });
		Map<String, FieldDO> fields = FieldUtil.getDBFields(workflowType, false);
		Map<String, String> map = new HashMap<String, String>();
		if (list != null && !list.isEmpty()) {
			for (RelateObject r : list) {
				// Rows whose field is not a DB field of the type are ignored.
				if (!fields.containsKey(r.getFieldName())) {
					continue;
				}
				String fieldName = r.getFieldName();
				// 此处要求代理人必须放到一起,不然CreatorID会被其自己的代理人覆盖
				if (fieldName.equals("CreatorID") && isAgent) {
					break;
				}
				FieldDO field = fields.get(fieldName);
				String modelFieldName = field.getColName();
				if (Constant.VALID_Y.equals(field.getIsDBField())) {
					boolean isMul = Constant.VALID_Y.equals(field.getUserIsMul());
					String userId = r.getUserId();
					// Multi-user fields collect ids comma-joined and skip an id already contained
					// in the string; single-user fields keep only the first, newest id.
					if (isMul) {
						if (map.containsKey(modelFieldName) && (map.get(modelFieldName).indexOf(userId) < 0)) {
							map.put(modelFieldName, map.get(modelFieldName) + "," + userId);
						} else if (map.containsKey(modelFieldName) && (map.get(modelFieldName).indexOf(userId) >= 0)) {
							;
						} else {
							map.put(modelFieldName, userId);
						}
					} else {
						if (!map.containsKey(modelFieldName)) {
							map.put(modelFieldName, userId);
						}
					}
				}
			}
		}
		if (!map.isEmpty()) {
			String baseName = StringUtils.getEntityName(workflowType);
			String extName = StringUtils.getEntityExtName(workflowType);
			List baseParams = new ArrayList();
			List extParams = new ArrayList();
			StringBuffer baseHql = new StringBuffer();
			StringBuffer extHql = new StringBuffer();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = map.get(key);
				// Columns carrying the common or custom user prefix belong to the extension table
				// and are updated by objectId; the others go to the base table by id. Example:
				// {ownerId=u1, ext column=u2} gives one update on each table.
				if (!key.startsWith(FieldDO.COMMON_FIELD_USER_PREFIX)
						&& !key.startsWith(FieldDO.CUSTOM_FIELD_USER_PREFIX)) {
					if (StringUtils.isNotEmpty(baseHql.toString())) {
						baseHql.append(",");
					}
					baseParams.add(value);
					baseHql.append(key + "=?");
				} else {
					if (StringUtils.isNotEmpty(extHql.toString())) {
						extHql.append(",");
					}
					extParams.add(value);
					extHql.append(key + "=?");
				}
			}
			if (!baseParams.isEmpty()) {
				baseParams.add(objectId);
				hqlDao.executeByHql("update " + baseName + " set " + baseHql.toString() + " where id=?",
						baseParams.toArray());
			}
			if (!extParams.isEmpty()) {
				extParams.add(objectId);
				hqlDao.executeByHql("update " + extName + " set " + extHql.toString() + " where objectId=?",
						extParams.toArray());
			}
		}
	}

	/**
	 * 更新Owner响应的Ids
	 *
	 * @param objectId
	 * @param workflowType
	 * @throws Exception
	 */
	@Override
	public void updateOwnerIds(String objectId, String workflowType) throws Exception {
		// Owners are the distinct users on valid rows whose role val is "OR"; they are written
		// comma-joined into ownerIds, and a failed update is only logged.
		String model = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		hql.append("select distinct o.userId from " + model + " o where o.objectId=?");
		hql.append(" and o.isValid= ?  and o.roleId in (select r.id from WfRoleDO r where r.val= ?)");
		List<String> ownerList = (List<String>) hqlDao.getAllByHql(hql.toString(),
				new Object[] { objectId, Constant.VALID_Y, "OR" });

		model = StringUtils.getEntityName(workflowType);
		try {
			hqlDao.executeByHql("update " + model + " b set b.ownerIds=? where b.id=?",
					ownerList == null ? null : StringUtils.getStringFromList(ownerList, ","), objectId);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
	}

	/**
	 * 保存操作记录
	 */
	@Override
	public void saveOperateRecord(String workflowType, String loginUserId, String objectId, String nodeId,
			String transitionId, String remark, DataVo originVo, DataVo newVo, Map params) throws Exception {
		// recordRemark collects the remark passed in plus a change line for each recorded field,
		// and is what gets stored and logged.
		StringBuffer recordRemark = new StringBuffer(remark == null ? "" : remark);
		StringBuffer sb = new StringBuffer(remark == null ? "" : remark);
		if (StringUtils.isEmpty(workflowType)) {
			return;
		}
		String name = ParameterUtil.getParameterValue("name", params);

		// 来源于Js提交，代表原单据已存在(流程流转或非创建新单据)
		if (originVo != null || newVo != null || params != null) {
			if (StringUtils.isNotEmpty(remark)) {
				sb.setLength(0);
				sb.append("<span>委托人</span> : " + remark + "<br>");
			}
			String pageId = ParameterUtil.getParameterValue(WebContantUtil.PAGE_ID, params);
			// Without a page id, the edit-page transition uses the edit page's field list.
			if (StringUtils.isEmpty(pageId) && WebContantUtil.EDIT_PAGE.equals(transitionId)) {
				pageId = WebContantUtil.EDIT_PAGE;
			}
			String isDerive = ParameterUtil.getParameterValue(WebContantUtil.ISDERIVE, params);
			List pageFields = pageService.getPageFields(pageId, workflowType, null, null);
			if (Constant.VALID_Y.equals(isDerive) && StringUtils.isNotEmpty(workflowType, objectId)) {
			}

			originVo = originVo == null ? new DataVo() : originVo;
			newVo = newVo == null ? new DataVo() : newVo;
			PagefieldDO pageField = null;
			FieldDO field = null;
			for (int i = 0; i < pageFields.size(); i++) {
				// Each page field entry is [PagefieldDO, FieldDO]; the field's JSON default rules
				// are loaded before it is checked.
				Object[] fieldInfos = (Object[]) (Object[]) pageFields.get(i);
				pageField = (PagefieldDO) fieldInfos[0];
				field = (FieldDO) fieldInfos[1];
				field = fieldService.getFieldDefaultRuleFromJsonData(field);

				// Sign opinion and sign remark are treated as non-DB fields so their new value is
				// read from the request params.
				if ("signOpinionId".equals(field.getColName()) || "signRemark".equals(field.getColName())) {
					field.setIsDBField(Constant.VALID_N);
				}
				// 记录原数据值, 记录字段为可编辑字段非只读字,不记录日志的字段也不做原值存储 || 刷新页面的时候不记录原始值
				if (!Constant.VALID_Y.equals(field.getIsRecorded()) || Constant.VALID_Y.equals(pageField.getIsReaded())
						|| Constant.VALID_Y.equals(MapUtils.getObject(params, WebContantUtil.ISNEW))) {
					continue;
				}
				String key = field.getColName();
				// A note value is only put into the separate text buffer and adds nothing to the
				// stored remark.
				if (key.equals("note")) {
					String note = ParameterUtil.getParameterValue("note", params);
					sb.insert(0, StringUtils.enCodeHtml((note == null ? "" : note + "\n")));
				} else {
					String originValue = String
							.valueOf(originVo.getValue(key) == null ? "" : originVo.getValue(key));
					originValue = (StringUtils.isEmpty(originValue) ? "" : originValue);
					String newValue = null;
					// Non-DB fields take the submitted request value and DB fields the re-read
					// stored value; both sides fall back to "" so an empty value still compares.
					if (Constant.VALID_N.equals(field.getIsDBField())) {
						newValue = ParameterUtil.getParameterValue(key, params);
					} else {
						newValue = String.valueOf(newVo.getValue(key) == null ? "" : newVo.getValue(key));
					}
					newValue = (StringUtils.isEmpty(newValue) ? "" : newValue);
					recordRemark.append(RecordUtils.appendRemark(String.valueOf(field.getShowName()), key, workflowType,
							originValue, newValue, String.valueOf(field.getHtmlType())));
				}
			}
		}
		// 只有工作流主表保存操作记录
		if (StringUtils.isWorkflow(workflowType)) {
			WfOperateRecord record = (WfOperateRecord) StringUtils
					.getObjectByEntityName(StringUtils.getWorkflowOperateRecordEntity(workflowType));
			record.setId(ConstantUtils.getID());
			record.setName(name);
			record.setObjectId(objectId);
			record.setNodeId(nodeId);
			record.setTransitionId(transitionId);
			record.setRemark(StringUtils.cutString(recordRemark.toString(), 1020));
			record.setIsValid(Constant.VALID_Y);
			record.setCreatorId(loginUserId);
			record.setModifyId(loginUserId);
			record.setCreatedTime(new Date());
			record.setModifyTime(new Date());
			hqlDao.saveObject(record);
		}
		String projectId = ParameterUtil.getParameterValue("projectId", params);
		// Without a name in params, the name and, when missing, the project id come from the
		// record itself; DOC, PRQ, TSC and TSP are read as DocumentDO for the project id.
		if (StringUtils.isEmpty(name)) {
			if (StringUtils.isEntity(workflowType)) {
				BaseEntity base = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
				if (base != null) {
					name = base.getName();
				}
				if (StringUtils.isEmpty(projectId)) {
					if (StringUtils.isEqualsOne(workflowType, "DOC", "PRQ", "TSC", "TSP")) {
						DocumentDO document = (DocumentDO) base;
						projectId = document.getProjectId();
					}
				}
			} else if (StringUtils.isWorkflow(workflowType)) {
				BaseWorkflow base = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
				if (base != null) {
					name = base.getName();
					if (StringUtils.isEmpty(projectId)) {
						projectId = base.getProjectId();
					}
				}
			}
		}
		// 流程变化记录到项目动态
		if (StringUtils.isNotEmpty(projectId)) {
			if (StringUtils.isNotEmpty(params) && params.containsKey("isChangeName")
					&& MapUtils.getBooleanValue(params, "isChangeName")) {
				RecordUtils.updatePjtDynamicsName(projectId, objectId, workflowType, name);
			}
			RecordUtils.savePjtDynamics(projectId, transitionId, recordRemark.toString(), loginUserId, objectId,
					workflowType, name);
		}
		// 保存系统操作记录
		RecordUtils.saveSystemOperateRecord(loginUserId, transitionId, workflowType, objectId, name,
				recordRemark.toString());
	}

	/**
	 * 设置流程设定的监视视图
	 *
	 * @param workflowType
	 * @param vo
	 */
	@SuppressWarnings("unchecked")
	private String setRecordView(String workflowType, DataVo vo) throws Exception {
		// Builds a text array of {"column"： "value"} pairs for recorded fields with a non-null
		// identity value, using a full-width colon as separator. No field definitions give "";
		// fields without recorded values give "[]".
		List<FieldDO> list = hqlDao.getAllByHql("from FieldDO where objectType = ? and isValid = ?",
				new Object[] { workflowType, Constant.VALID_Y });
		String key = "";
		Object value = null;
		StringBuffer recordView = new StringBuffer();
		if (StringUtils.isNotEmpty(list)) {
			recordView.append("[");
			for (FieldDO field : list) {
				field = fieldService.getFieldDefaultRuleFromJsonData(field);
				if (!Constant.VALID_Y.equals(field.getIsRecorded())) {
					continue;
				}
				key = field.getColName();
				value = vo.getIdentity(key);
				if (value == null || !StringUtils.isNotEmpty(key)) {
					continue;
				}
				value = value == null || value == "" ? " " : value;
				recordView.append("{").append("\"");
				recordView.append(key).append("\"");
				recordView.append("： ").append("\"");
				recordView.append(value).append("\"");
				recordView.append("}");
				recordView.append(",");
			}
			// The trailing comma after the last pair is removed; when no pair was added only "["
			// is present and nothing is removed.
			if (recordView.length() > 1) {
				recordView.deleteCharAt(recordView.length() - 1);
			}
			recordView.append("]");
		}
		return recordView.toString();
	}

	/**
	 * 保存操作历史
	 *
	 * @param workflowType
	 * @param loginUserId
	 * @param objectId
	 * @param transitionId
	 * @param type
	 * @param remark
	 * @param recordView
	 */
	private void saveOperateHistory(String workflowType, String loginUserId, String objectId, String fromValue,
			String toValue, String transitionId, String type, String remark, String recordView) throws Exception {
		// Timestamps use the current time; remark is cut to 1020 characters and null node values
		// are stored as "".
		WfOperateHistory history = (WfOperateHistory) StringUtils
				.getObjectByEntityName(StringUtils.getWorkflowOperateHistoryEntity(workflowType));
		history.setId(ConstantUtils.getID());
		history.setObjectId(objectId);
		history.setFromValue(fromValue == null ? "" : fromValue);
		history.setToValue(toValue == null ? "" : toValue);
		history.setTransitionId(transitionId);
		history.setType(type);
		history.setRemark(StringUtils.cutString(remark, 1020));
		history.setIsValid(Constant.VALID_Y);
		history.setCreatorId(loginUserId);
		history.setModifyId(loginUserId);
		history.setCreatedTime(new Date());
		history.setModifyTime(new Date());
		history.setRecView(recordView);
		hqlDao.saveObject(history);
	}
	/**
	 * Same as above with an explicit time, so paired rows can be given distinct, ordered
	 * timestamps.
	 */
	private void saveOperateHistory(String workflowType, String loginUserId, String objectId, String fromValue,
			String toValue, String transitionId, String type, String remark, String recordView,Date curDate)
			throws Exception {
		WfOperateHistory history = (WfOperateHistory) StringUtils
				.getObjectByEntityName(StringUtils.getWorkflowOperateHistoryEntity(workflowType));
		history.setId(ConstantUtils.getID());
		history.setObjectId(objectId);
		history.setFromValue(fromValue == null ? "" : fromValue);
		history.setToValue(toValue == null ? "" : toValue);
		history.setTransitionId(transitionId);
		history.setType(type);
		history.setRemark(StringUtils.cutString(remark, 1020));
		history.setIsValid(Constant.VALID_Y);
		history.setCreatorId(loginUserId);
		history.setModifyId(loginUserId);
		history.setCreatedTime(curDate);
		history.setModifyTime(curDate);
		history.setRecView(recordView);
		hqlDao.saveObject(history);
	}

	/**
	 * 根据决策删除相关操作权限
	 *
	 * @param workflowType
	 * @param objectId
	 * @param loginId
	 * @param transitionId
	 * @param decisionTranId
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public void deleteDecisionTransitionRoleUser(String workflowType, String objectId, String loginId,
			String transitionId, String decisionTranId) throws Exception {
		// The decision transition's isDelPageUser field selects the mode: "0" all non-global rows,
		// "1" the user's rows, "2" rows of roles authorized on transitionId, "3" the user's rows
		// in those roles.
		if (StringUtils.isNotEmpty(decisionTranId)) {
			TransitionDO tran = (TransitionDO) hqlDao.getObject(TransitionDO.class, decisionTranId);
			if (tran != null) {
				boolean update = false;
				String deleteType = tran.getIsDelPageUser();
				String relObject = StringUtils.getWorkflowRelateEntity(workflowType);
				// A value of 36 or more characters is read as a list of role ids; their non-global
				// rows are deleted only when none of them holds a row with isValid 'T'.
				if (StringUtils.isNotEmpty(deleteType) && deleteType.length() >= 36) {
					List<WfRelateObject> relObjectList = hqlDao.getAllByHql("from " + relObject
									+ " r where r.objectId=? and r.isGlobalRole=? and isValid = 'T' and r.roleId in "
									+ "(" + StringUtils.formatIds(deleteType) + ")",
							new Object[] { objectId, Constant.VALID_N });
					if (relObjectList.isEmpty()) {
						hqlDao.executeByHql(
								"delete from " + relObject + " r where r.objectId=? and " + "r.isGlobalRole=? and "
										+ "r.roleId in (" + StringUtils.formatIds(deleteType) + ")",
								objectId, Constant.VALID_N);
						update = true;
					}
				} else if ("0".equals(deleteType)) {
					hqlDao.executeByHql("delete from " + relObject + " r where r.objectId=? and r.isGlobalRole=?",
							objectId, Constant.VALID_N);
					update = true;
				} else if ("1".equals(deleteType)) {
					hqlDao.executeByHql(
							"delete from " + relObject + " r where" + " r.objectId=? and r.isGlobalRole=? and r.userId=?",
							objectId, Constant.VALID_N, loginId);
					update = true;
				} else if ("2".equals(deleteType)) {
					hqlDao.executeByHql("delete from " + relObject + " r where" + " r.objectId=? and r.isGlobalRole=? and "
									+ "r.roleId in (select a.roleId from AuthorizationRoleDO a where a" + ".transitionId=?)",
							objectId, Constant.VALID_N, transitionId);
					update = true;
				} else if ("3".equals(deleteType)) {
					hqlDao.executeByHql("delete from " + relObject + " r where" + " r.objectId=? and r.isGlobalRole=?"
									+ " and r.userId=? and r.roleId in (select a.roleId from AuthorizationRoleDO a" + " where a"
									+ ".transitionId=?)",
							objectId, Constant.VALID_N, loginId, transitionId);
					update = true;
				}
				// ownerIds is recomputed only when a delete ran.
				if (update) {// 更新单据的拥有者
					updateOwnerIds(objectId, workflowType);
				}
			}
		}
	}

	/**
	 * 获取对象加载时需要触发的数据(操作项)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<TransitionDO> getLoadData(String id, String objectType, String user, String currentNodeId)
			throws Exception {
		// Missing id, type, user or node gives an empty list with no side effects.
		if (StringUtils.isEmpty(id, objectType, user, currentNodeId)) {
			return new ArrayList<TransitionDO>();
		}
		String bm = StringUtils.getEntityName(objectType);
		String lm = StringUtils.getWorkflowRelateEntity(objectType);
		StringBuffer sb = new StringBuffer();
		// Opening the record clears the user's new-item flag in the database and in the receive
		// cache.
		sb.append("update " + lm + " o set o.isNew = 'N' where o.objectId = ? and o.userId = ? and o.isNew = 'Y'");
		hqlDao.executeByHql(sb.toString(), id, user);
		ReceiveCacheUtil.updateIsNew(id, user);// 同步更新缓存中的新数据标记
		// Transitions come from the node's transitions the user is authorized for through a valid
		// role on the record, plus those whose functionRight contains the user's rights string,
		// sorted by orderNum.
		String functionRight = FilterUtil.getRights(objectType, id, user);
		sb = new StringBuffer();
		sb.append("from TransitionDO t where t.isValid = 'Y' and t.nodeId = ? and (");
		sb.append("    exists (");
		sb.append("    \t\tselect 1 from AuthorizationRoleDO a where a.transitionId = t.id and a.isValid = 'Y' ");
		sb.append("\t\t\tand a.roleId in (select o.roleId from " + lm
				+ " o where o.objectId = ? and o.userId = ? and o.isValid = 'Y') ");
		sb.append("\t   )");
		if (StringUtils.isNotEmpty(functionRight)) {
			sb.append(" or t.functionRight like '%").append(functionRight).append("%'");
		}
		sb.append(") order by t.orderNum");
		List<TransitionDO> trans = (List<TransitionDO>) hqlDao.getAllByHql(sb.toString(),
				new Object[] { currentNodeId, id, user });

		boolean isFlush = false;
		// Once-only transitions the user already used are excluded; procOpenTran filters and
		// reorders trans in place, and that filtered list is what is returned.
		List<String> tranIdList = ExcludedTransitionUtil.getExcludedTransitionsByUser(id, objectType, currentNodeId,
				user);
		Object[] info = procOpenTran(trans, id, objectType, user, tranIdList);
		if (info != null) {
			isFlush = (Boolean) info[0];
		}
		List<Object> list = new ArrayList<Object>();
		list.add(trans);
		list.add(isFlush ? Constant.VALID_Y : Constant.VALID_N);
		return trans;
	}

	/**
	 * 处理构造操作数据
	 */
	private Object[] procOpenTran(List<TransitionDO> trans, String id, String type, String user, List unTrans)
			throws Exception {
		// Once-only transitions in unTrans are dropped. Among OPEN transitions the first is
		// chosen, and a later one with a target node replaces it and ends the loop, which only
		// happens in the case where the whole list is cleared below.
		TransitionDO open = null;
		TransitionDO reject = null;
		List<TransitionDO> openTrans = new ArrayList<TransitionDO>();
		List<TransitionDO> excludeTrans = new ArrayList<TransitionDO>();
		List<TransitionDO> newTrans = new ArrayList<TransitionDO>();
		for (TransitionDO i : trans) {
			if ("Y".equals(i.getIsOnlyOnce()) && unTrans != null && unTrans.contains(i.getId())) {
				excludeTrans.add(i);
				continue;
			}
			newTrans.add(i);
			if ("OPEN".equals(i.getType())) {
				openTrans.add(i);
				// An OPEN transition that points to its own node is given no target, so it counts
				// as "no move".
				if (i.getNodeId() != null && i.getNodeId().equals(i.getToNodeId())) {
					i.setToNodeId(null);
				}
				if (open == null) {
					open = i;
				} else if (StringUtils.isNotEmpty(i.getToNodeId())) {
					// 优先取有目标节点的开放操作项
					open = i;
					break;
				}
			}
		}
		trans.clear();
		trans.addAll(newTrans);
		if (reject != null && trans.contains(reject)) {// 退回放在最后
			trans.remove(reject);
			trans.add(reject);
		}
		// The chosen OPEN transition is run at once. With a target node every transition is
		// removed from the list; without one only the OPEN ones are. Returns [isFlush,
		// workflowPageId], or null when there was no OPEN transition.
		if (open != null) {
			boolean isFlush = WorkflowDisposeUtil.openTransitionDispose(type, id, open, user);
			if (StringUtils.isNotEmpty(open.getToNodeId())) {
				trans.clear();
			} else {
				trans.removeAll(openTrans);
			}
			return new Object[] { isFlush, open.getWorkflowPageId() };
		}
		return null;
	}

	/**
	 * 更新数据的状态
	 *
	 * @param workflowType
	 * @param objectId
	 * @param toNodeId
	 * @param currentNodeId
	 * @param loginUserId
	 * @param transitionName
	 * @param decisionNodeId
	 *            决策的流程节点Id
	 * @return 返回空字符为成功, 否则返回提示信息
	 */
	@Override
	public String updateDataStatus(String workflowType, String objectId, String toNodeId, String currentNodeId,
			String loginUserId, String transitionName, String decisionNodeId, String decisionTranId, String remark,
			Object... values) throws Exception {
		// Returns "" for success and for missing input; a non-empty string is an AOP failure
		// message.
		if (StringUtils.isNotEmpty(objectId, toNodeId, loginUserId, workflowType)) {
			// 修改单据的状态(多表字段相同,需选顶级父类中的字段)
			BaseWorkflow objectData = null;
			CustomizableObject extData = null;
			objectData = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
			Aop aop = null;
			AopData vo = null;
			AopReturn aopReturn = new AopReturn();
			if (objectData != null) {
				// The record takes the target node's linked status. An end-state node clears
				// nodeEnterTime and a real node change sets it to now; staying on the node keeps
				// it.
				NodeDO toNode = (NodeDO) hqlDao.getObject(NodeDO.class, toNodeId);
				String statusId = toNode.getLinkedStatusId();
				objectData.setStatusId(statusId);
				objectData.setModifyTime(new Date());
				objectData.setModifyId(loginUserId);
				if ("end-state".equals(toNode.getType())) {
					objectData.setNodeEnterTime(null);
				} else if (currentNodeId != null && !currentNodeId.equals(toNodeId)) {
					objectData.setNodeEnterTime(new Date());
				}
				// 处理目标节点AOP的 before
				aop = Aop.getInstance(AopUtil.WF_NODE + toNodeId);
				if (aop != null) {
					String extModel = StringUtils.getEntityExtName(workflowType);
					StringBuffer extHql = new StringBuffer("from " + extModel + " ext where ext.objectId=?");
					List<CustomizableObject> exts = hqlDao.getAllByHql(extHql.toString(), new Object[] { objectId });
					extData = (exts != null && !exts.isEmpty()) ? exts.get(0) : null;
					if (vo == null) {
						objectData.setExtObject(extData);
						vo = new AopData(new HashMap(), objectData, extData);
					}
					aopReturn = aop.before(vo);
					if (aopReturn != null && !aopReturn.isSuccess()) {
						return aopReturn.getMessage();
					}
				}
				// The update is written, then assignees are rebuilt with transitionName used as
				// the transition id and no page-chosen users.
				hqlDao.updateObject(objectData);
				saveRelateObject(workflowType, objectId, loginUserId, toNodeId, currentNodeId, transitionName,
						null, null, false);
				// An empty name becomes "0", which is the rollback code in the history labels and
				// which also suppresses the event threads below.
				if (StringUtils.isEmpty(transitionName)) {
					transitionName = "0";
				}
				String statusRemark = "";
				if (StringUtils.isNotEquals(toNodeId, currentNodeId)) {
					NodeDO currentNode = (NodeDO) hqlDao.getObject(NodeDO.class, currentNodeId);
					// The remark reads as a rollback for "rollBack" and as a transfer otherwise,
					// and needs the current node to exist.
					if ("rollBack".equals(transitionName)) {
						statusRemark = RecordUtils.getRollBackRemark(toNode.getName(), currentNode.getName());
					} else if (currentNode != null) {
						statusRemark = RecordUtils.getTransferRemark(toNode.getName(), currentNode.getName());
					}
				}
				// History pairs here use the current time for both rows, unlike updateDBData,
				// which offsets the second row by one second.
				if (currentNodeId != null && !currentNodeId.equals(toNodeId)) {
					if (StringUtils.isEmpty(decisionNodeId)) {
						decisionNodeId = toNodeId;
					}
					// 保存操作历史
					saveOperateHistory(workflowType, loginUserId, objectData.getId(), currentNodeId, decisionNodeId,
							transitionName, "CHANGE_NODE", remark, null);
					if (StringUtils.isNotEmpty(decisionTranId)) {
						deleteDecisionTransitionRoleUser(workflowType, objectId,
								loginUserId, transitionName, decisionTranId);
						saveOperateHistory(workflowType, loginUserId, objectData.getId(), decisionNodeId, toNodeId,
								decisionTranId, "CHANGE_NODE", remark, null);
					}
					// 流程回退不触发事件
					if (!"0".equals(transitionName)) {
						InstanceDO instance = instanceService.getInstanceByBusinessKey(objectId, workflowType, "", "");
						if (instance != null) {
							threadPool.execute(new WorkflowDriveEntityThread(workflowType, objectData.getId(), instance.getId(), currentNodeId, toNodeId, loginUserId));
						}
						threadPool.execute(new WorkflowOvertimeTriggerThread(workflowType, objectData.getId(), toNodeId));
					}
					// values[0], when given, is a Boolean that sends the mail notice and a further
					// overtime trigger; a wrong type or null is caught and ignored.
					if (values != null && values.length > 0) {
						try {
							Boolean isSendMail = (Boolean) values[0];
							if (isSendMail) {// 发送邮件通知
								threadPool.execute(new WorkflowSendMessageThread(objectData, workflowType, transitionName, toNodeId, ""));
								threadPool.execute(new WorkflowOvertimeTriggerThread(workflowType, objectData.getId(), toNodeId));
							}
						} catch (Exception e) {

						}

					}
				}

				// Both the status remark and the caller's remark must be non-empty before the
				// audit-remark label and text are appended.
				if (StringUtils.isNotEmpty(statusRemark, remark)) {
					FieldDO field = ConstantUtils.getFieldByColNameFromCache(workflowType,
							FieldUtil.FIELD_NAME_AUDITREMARK);
					statusRemark += (field.getShowName() + "： " + remark);
				}
				// 保存操作记录
				saveOperateRecord(workflowType, loginUserId, objectId, currentNodeId, transitionName, statusRemark,
						null, null, null);
				// 处理当前节点AOP的 after
				aop = Aop.getInstance(AopUtil.WF_NODE + currentNodeId);
				if (aop != null) {
					if (vo == null) {
						objectData.setExtObject(extData);
						vo = new AopData(new HashMap(), objectData, extData);
					}
					aopReturn = aop.after(vo);
					if (aopReturn != null && !aopReturn.isSuccess()) {
						return aopReturn.getMessage();
					}
				}
				ReceiveCacheUtil.syncCache(workflowType, objectId, ReceiveCacheUtil.convertJson(objectData));
			}
		}
		return "";
	}

	/**
	 * 获取流程列表
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getWorkflowProcessList(String objectId, String workflowId, String objectType) {
		// Returns the JSON text; any exception is logged and whatever was added so far is
		// returned, possibly just "{}".
		JSONObject processObject = new JSONObject();
		try {
			if (StringUtils.isEmpty(objectId, objectType)) {
				return "";
			}
			InstanceDO instance = (InstanceDO) hqlDao.getObject(InstanceDO.class, workflowId);
			String operateHistory = StringUtils.getWorkflowOperateHistoryEntity(objectType);
			StringBuffer hql = new StringBuffer();
			// Row columns: 0 creator, 1 time, 2 transition name, 3 status of from-node, 4
			// transitionId, 5 from-node type, 6 lifecycle transition name, 7 remark, 8 transition
			// type, 9 fromValue, 10 toValue, 11 lifecycle deriveTranId.
			hql.append("select h.creatorId, h.createdTime, (select t.name from TransitionDO t where t.id = h.transitionId),");
			hql.append(
					" (select s.name from NodeDO n, StatusDO s where n.id = h.fromValue and s.id=n.linkedStatusId),");
			hql.append(
					" h.transitionId, (select n.type from NodeDO n where n.id = h.fromValue),");
			hql.append(
					" (select t.name from LifecycleTransitionDO t where t.id = h.transitionId), h.remark,");
			hql.append(
					" (select t.type from TransitionDO t where t.id = h.transitionId),");
			hql.append(
					" h.fromValue, h.toValue, (select t.deriveTranId from LifecycleTransitionDO t where t.id = h.transitionId) from "
							+ operateHistory + " h");
			hql.append(" where h.objectId = ? and h.isValid = ? and h.type = ?");
			hql.append(" order by h.createdTime");

			List<Object[]> list = (List<Object[]>) hqlDao.getAllByHql(hql.toString(),
					new Object[] { objectId, Constant.VALID_Y, "CHANGE_NODE" });
			Map<String, String> decideMap = new HashMap<String, String>();
			// Maps each decision node to the name of the transition taken out of it, so the move
			// into that decision can show both names.
			for (Object[] i : list) {
				if ("decision".equals(i[5]) && StringUtils.isNotEmpty(i[9], i[2])) {
					decideMap.put(String.valueOf(i[9]), String.valueOf(i[2]));
				}
			}
			// 上级操作时间
			Date date = null;
			String tranId = null;
			UserDO opearteUser = null;
			int firstCount = 0;
			JSONArray processArray = new JSONArray();
			JSONArray hisTranIdArray = new JSONArray();
			for (Object[] i : list) {
				JSONObject tempObject = new JSONObject();
				// Builds the list of transitions taken for the chart: DERIVE looks up the matching
				// derive transition of this workflow, a lifecycle derive id is used when present,
				// and otherwise the transition id itself.
				if (i[4] == null) {
					tranId = "";
				} else {
					tranId = String.valueOf(i[4]);
					if (StringUtils.isEquals("DERIVE", i[8])) {
						Object deriveTranId = hqlDao.getObjectByHql(
								"select id from TransitionDO where id != ? and toDeriveNodeId = ? and deriveWorkflowId = ?",
								tranId, i[10], workflowId);
						if (StringUtils.isNotEmpty(deriveTranId)) {
							hisTranIdArray.addItem(deriveTranId);
						}
					} else if (StringUtils.isNotEmpty(i[11])) {
						hisTranIdArray.addItem(i[11]);
					} else {
						hisTranIdArray.addItem(tranId);
					}
				}
				String tranName = (String) i[2];
				// 0:流程回退 1:变更人员 2:转发
				if ("0".equals(i[4]) || "rollBack".equals(i[4])) {
					tranName = "流程回退";
				} else if ("1".equals(i[4])) {
					tranName = "变更人员";
				} else if ("2".equals(i[4])) {
					tranName = "转发";
				} else if (WebContantUtil.BATCH_IMPORT.equals(i[4])) {
					tranName = "导入";
				} else {// 流程操作项名称为空时取生命周期操作项名称
					if (StringUtils.isEmpty(tranName)) {
						tranName = (String) i[6];
					}
				}
				// Start-state rows are inserted at the front in their own order (positions 0, 1,
				// …) and the other rows are appended.
				boolean isFirst = "start-state".equals(i[5]);
				String statusName = isFirst ? "开始" : (String) i[3];
				// 当前节点人员操作信息
				opearteUser = ConstantUtils.getUserById(String.valueOf(i[0]));
				// 操作时间
				String operateTime = DateUtils.getTimeStr(i[1]);
				// 滞留时间
				String stayTime = date == null ? "" : DateUtils
						.convertSecondToDate(DateUtils.getDifferenceOfDate(date, (Date) i[1]).longValue());
				String remark = (String) i[7];
				String tranType;
				// 决策--决策
				// 流转--动作类型
				if ("decision".equals(i[5])) {
					tranType = (String) i[5];
				} else {
					tranType = (String) i[8];
				}

				// A row entering a decision gets the decision's outgoing transition appended and
				// type "state-decision". For example, "提交" then "通过" is shown as "提交 > 通过".
				if (StringUtils.isNotEmpty(i[10])) {
					String decideName = decideMap.get(i[10]);
					if (StringUtils.isNotEmpty(decideName)) {
						tranName += ("&nbsp;&nbsp;>&nbsp;&nbsp;" + decideName);
						tranType = "state-decision";
					}
				}
				tempObject = new JSONObject();
				tempObject.put("statusName", statusName);
				tempObject.put("userImg", opearteUser.getPicId());
				tempObject.put("userName", opearteUser.getName());
				tempObject.put("userId", opearteUser.getId());
				tempObject.put("tranName", tranName);
				tempObject.put("remark", remark);
				tempObject.put("stayTime", stayTime);
				tempObject.put("operateTime", operateTime);
				tempObject.put("tranType", tranType);
				if (isFirst) {
					processArray.addItem(tempObject, firstCount);
					firstCount++;
				} else {
					processArray.addItem(tempObject);
				}
				date = (Date) i[1];
			}
			processObject.put("processList", processArray);

			// The stored graph bytes are decoded as UTF-8 and the image paths are rewritten two
			// levels up so they resolve from the page.
			String graphView = new String(instance.getGraphView(), "utf-8");
			if (StringUtils.isNotEmpty(graphView)) {
				graphView = graphView.replaceAll("editor-app/images", "../../editor-app/images");
			}
			processObject.put("flowChart", graphView);
			processObject.put("hisTranIdArray", hisTranIdArray);
			processObject.put("instanceName", instance.getName());
			NodeDO curNode = instanceService.getCurrentNodeId(objectId, workflowId);
			// 开始或结束节点不标记当前节点
			if (StringUtils.isEqualsOne(curNode.getType(), "start-state", "end-state")) {
				processObject.put("curNodeId", "");
			} else {
				processObject.put("curNodeId", curNode.getId());
			}
			processObject.put("roleUserInfo", getRoleUserInfo(objectType, objectId, curNode.getId()));
		} catch (Exception e) {
			LoggerUtils.error(WorkflowServiceImpl.class, e);
		}
		return processObject.toString();
	}

	/**
	 * 取当前流程节点的角色用户信息
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getRoleUserInfo(String workflowType, String objectId, String currentNodeId) throws Exception {
		// Each result item is {r: role id, u: user names, n: role name} for roles authorized on
		// the node's transitions. A role seen again gets the new names appended and is moved to
		// the end; for example, r1:u1 then r1:u2 gives one item "u1,u2".
		if (StringUtils.isEmpty(objectId, workflowType)) {
			return null;
		}
		String modelName = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer("select distinct t.roleId,t.userId,r.name");
		hql.append(" from " + modelName + " t, WfRoleDO r, TransitionDO tr, AuthorizationRoleDO a");
		hql.append(" where t.objectId=? and t.isValid=? and t.roleId=r.id and tr.nodeId=?");
		hql.append(" and a.transitionId=tr.id and t.roleId = a.roleId");
		hql.append(" order by r.orderNum");
		List<Object[]> roleUsers = hqlDao.getAllByHql(hql.toString(),
				new Object[] { objectId, Constant.VALID_Y, currentNodeId });
		JSONArray result = new JSONArray();
		JSONObject object = null;
		String roleId = null;
		String userNames = null;
		for (Object[] roleUser : roleUsers) {
			roleId = String.valueOf(roleUser[0]);
			userNames = ConstantUtils.getUserNamesByIds(String.valueOf(roleUser[1]));
			if (result.existItem("r", roleId)) {
				object = result.getItem("r", roleId);
				userNames = object.getString("u") + "," + userNames;
				result.removeItem(object);
			}
			object = new JSONObject();
			object.put("r", roleId);
			object.put("u", userNames);
			object.put("n", String.valueOf(roleUser[2]));
			result.put(object);
		}
		return result;
	}

	/**
	 * 获取操作项名称
	 */
	private String getTransitionName(String transitionId, String workflowType, String recordId) throws Exception {
		// Reserved transition ids map to fixed labels; any other id is resolved from the operate
		// record with the given recordId.
		if ("BATCH_IMPORT".equals(transitionId)) {
			return "批量导入";
		}
		if ("0".equals(transitionId)) {
			return "流程回退";
		} else if ("1".equals(transitionId)) {
			return "变更人员";
		} else if ("2".equals(transitionId)) {
			return "转发";
		} else if ("ONLY_SAVE".equals(transitionId)) {
			return "保存数据";
		} else if ("DELETE_RELATE".equals(transitionId)) {
			return "删除关联";
		}

		String modelName = StringUtils.getWorkflowOperateRecordEntity(workflowType);
		String sb = "select (select tr.name from TransitionDO tr where tr.id=t.transitionId), (select tr.name from LifecycleTransitionDO tr where tr.id=t.transitionId) from "
				+ modelName + " t where t.id = ?";
		Object[] info = (Object[]) (Object[]) hqlDao.getObjectByHql(sb, recordId);
		if (info == null) {
			return "";
		}
		// The workflow transition name is preferred, and the lifecycle transition name is used
		// when it is empty.
		String result = String.valueOf(info[0] == null ? "" : info[0]);
		if (info.length == 1) {
			return result;
		}
		if (StringUtils.isEmpty(result)) {
			result = String.valueOf(info[1] == null ? "" : info[1]);
		}
		return result;
	}

	/**
	 * 获取历史节点信息
	 *
	 * @param workflowType
	 * @param objectId
	 * @param currentNodeId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getHistoryNode(String workflowType, String objectId, String currentNodeId) throws Exception {
		// Owner history rows are grouped by node; the user ids of each node are joined into o[3]
		// with a leading comma, for example ",u1,u2".
		String operateRecord = StringUtils.getWorkflowOperateRecordEntity(workflowType);
		String relateObjectHistoryName = StringUtils.getWorkflowRelateHistoryEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		List<Object[]> temp = new ArrayList<Object[]>();
		hql.append(
				"select h.nodeId, h.userId from " + relateObjectHistoryName + " h, WfRoleDO r where h.isValid=? and h" +
						".roleId=r.id");
		hql.append(" and r.val=? and r.isValid=? and h.objectId=? order by h.nodeId");
		List<Object[]> ownerList = hqlDao.getAllByHql(hql.toString(),
				new Object[] { Constant.VALID_Y, "OR", Constant.VALID_Y, objectId });
		String startStep = "start-state";
		hql.setLength(0);
		hql.append("select n.id, n.name, n.type,'' from NodeDO n," + operateRecord
				+ " r where n.id=r.nodeId and r.objectId=? ");
		hql.append(" and r.isValid=? order by r.createdTime asc, n.type desc");
		// Nodes appear in the order of the operate records, and each node is kept only at its
		// first appearance; if either query returns null the result is empty.
		List<Object[]> nodeList = hqlDao.getAllByHql(hql.toString(), new Object[] { objectId, Constant.VALID_Y });

		if (nodeList != null && ownerList != null) {
			List<String> existsNodeIdList = new ArrayList<String>();
			for (Object[] o : nodeList) {
				if (!existsNodeIdList.contains(o[0])) {
					existsNodeIdList.add(String.valueOf(o[0]));
					for (Object[] owner : ownerList) {
						o[3] = o[3] == null ? "" : o[3];
						if (o[0].equals((String) owner[0]) && ((String) o[3]).indexOf((String) owner[1]) < 0) {
							o[3] = (String) o[3] + "," + (String) owner[1];
						}
					}
					temp.add(o);
				}
			}
		}
		// 最后一个节点为当前节点时去掉
		if (!temp.isEmpty()) {
			Object[] o = temp.get(temp.size() - 1);
			if (currentNodeId != null && currentNodeId.equals((String) o[0])) {
				temp.remove(o);
			}
		}
		return temp;

	}

	/**
	 * 获取节点对象
	 *
	 * @param currentNodeId
	 * @return
	 */
	@Override
	public NodeDO getNode(String currentNodeId) {
		NodeDO node = (NodeDO) hqlDao.getObject(NodeDO.class, currentNodeId);
		return node;
	}

	/**
	 * 打回流程开始
	 *
	 * @param workflowType
	 * @param objectId
	 * @param loginId
	 */
	@Override
	public void returnToStart(String workflowType, String objectId, String loginId) {
		// Deletes relate history, non-global relate rows (global rows are kept for names ending in
		// RoleUserRltDO), operate records and history for the record.
		if (StringUtils.isNotEmpty(workflowType, objectId)) {
			String[] modelName = { StringUtils.getWorkflowRelateHistoryEntity(workflowType),
					StringUtils.getWorkflowRelateEntity(workflowType),
					StringUtils.getWorkflowOperateRecordEntity(workflowType),
					StringUtils.getWorkflowOperateHistoryEntity(workflowType) };
			StringBuffer hql = new StringBuffer();
			for (String name : modelName) {
				if (StringUtils.isEmpty(name)) {
					continue;
				}
				hql.delete(0, hql.length());
				hql.append("delete from " + name + " t where t.objectId=?");
				if (name.endsWith("RoleUserRltDO")) {
					hql.append(" and t.isGlobalRole != 'Y'");
				}
				hqlDao.executeByHql(hql.toString(), objectId);
			}
			// A running Activiti instance is deleted together with its history; without a running
			// one only the historic instance is deleted.
			ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(objectId)
					.singleResult();
			if (pi == null) {// 历史数据中有此数据但运行数据已不存在
				HistoricProcessInstance hpi = historyService.createHistoricProcessInstanceQuery()
						.processInstanceBusinessKey(objectId).singleResult();
				historyService.deleteHistoricProcessInstance(hpi.getId());
			} else {
				runtimeService.deleteProcessInstance(pi.getProcessInstanceId(), "");
				historyService.deleteHistoricProcessInstance(pi.getProcessInstanceId());
			}
			// 恢复默认状态(强制更新到数据库)
			BaseWorkflow data = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
			// The status is cleared and the creator becomes the only assignee, through "CR" rows
			// flagged new.
			data.setStatusId(null);
			data.setModifyTime(new Date());
			hqlDao.updateObject(data);
			// 创建者填入
			List<RelateObject> list = WorkflowDisposeUtil.createRelateObject(workflowType, objectId,
					data.getCreatorId(), "CR", null, null);
			for (RelateObject r : list) {
				r.setIsNew(Constant.VALID_Y);
				hqlDao.saveObject(r);
			}
			try {
				// The rollback is logged with code "0", then owners and cache are refreshed;
				// failures in these three steps are logged only, after the reset has been written.
				saveOperateRecord(workflowType, loginId, objectId, null, "0", "", null,
						null, null);
				updateOwnerIds(objectId, workflowType);
				// 流转回退之后同步到缓存
				ReceiveCacheUtil.syncCache(workflowType, objectId, ReceiveCacheUtil.convertJson(data));
			} catch (Exception e) {
				LoggerUtils.error(WorkflowServiceImpl.class, e);
			}
		}
	}

	/**
	 * 获取流程基础表数据
	 *
	 * @param objectType
	 * @param objectId
	 * @return
	 */
	@Override
	public BaseWorkflow getBaseData(String objectType, String objectId) {
		// Returns null for an empty type or id, and for an id with no row.
		if (StringUtils.isEmpty(objectType, objectId)) {
			return null;
		}
		StringBuffer hql = new StringBuffer();
		hql.append("from " + StringUtils.getEntityName(objectType) + " b where b.id=?");
		BaseWorkflow baseData = (BaseWorkflow) hqlDao.getObjectByHql(hql.toString(), objectId);
		return baseData;
	}

	/**
	 * 删除流程数据
	 *
	 * @param objectType
	 * @param objectIds
	 * @param isRemovePjt
	 *            是否移除项目数据
	 * @throws Exception
	 */
	@Override
	public void removeData(String objectType, String objectIds, boolean isRemovePjt) throws Exception {
		// objectIds is comma-separated. getBaseData looks up the whole string as one id, so the
		// delete AOP and the project dynamics entry only run when exactly one record is given.
		if (StringUtils.isNotEmpty(objectType, objectIds)) {
			StringBuffer hql = new StringBuffer();
			String formatIds = StringUtils.formatIds(objectIds);
			String baseModel = StringUtils.getEntityName(objectType);
			hql.append("select t.name from ").append(baseModel);
			hql.append(" t where t.id in (").append(formatIds).append(")");
			List names = hqlDao.getAllByHql(hql.toString());
			BaseWorkflow data = getBaseData(objectType, objectIds);
			// 处理AOP处理动作
			Aop aop = null;
			AopData aopData = null;
			if (data != null && Constant.VALID_Y.equals(data.getIsValid())) {
				// 按流程实例获取删除操作的AOP
				InstanceDO instantce = instanceService.getInstanceByBusinessKey(objectIds, objectType, "", "");
				if (instantce != null) {
					// The delete AOP key is WF_WF plus the instance id plus "_delete"; a failed
					// before() throws before any row is deleted.
					aop = Aop.getInstance(AopUtil.WF_WF + instantce.getId() + "_delete");
					if (aop != null) {
						Map map = new HashMap();
						String loginId = ShiroUtils.getUserId();
						map.put(WebContantUtil.LOGIN_USER_ID,
								new Object[] { loginId, ConstantUtils.getUserNamesByIds(loginId) });
						aopData = new AopData(map, data, null);
						AopReturn ar = aop.before(aopData);
						if (ar != null && !ar.isSuccess()) {
							throw new RuntimeException(ar.getMessage());
						}
					}
				}
			}
			// 级联删除相关的数据表
			// 删除流程扩展表数据
			String extModel = StringUtils.getEntityExtName(objectType);
			hql.setLength(0);
			hql.append("delete from " + extModel + " t where t.objectId in (" + formatIds + ")");
			hqlDao.executeByHql(hql.toString());
			// Order: relate history, relate rows, attachments, operate records (index 3), operate
			// history, comments, and the base rows last, so the name and project id can still be
			// read from the base table on every pass.
			String[] modelName = { StringUtils.getWorkflowRelateHistoryEntity(objectType),
					StringUtils.getWorkflowRelateEntity(objectType), "AttachmentDO",
					StringUtils.getWorkflowOperateRecordEntity(objectType),
					StringUtils.getWorkflowOperateHistoryEntity(objectType), "WorkflowCmntDO",
					StringUtils.getEntityName(objectType) };
			int size = modelName.length;
			String nodeId = "";
			for (int i = 0; i < size; i++) {
				if (StringUtils.isEmpty(modelName[i])) {
					continue;
				}
				hql.delete(0, hql.length());
				hql.append("select t.name, t.projectId from " + baseModel + " t where t.id in (" + formatIds + ")");
				List list = hqlDao.getAllByHql(hql.toString());
				String name = "";
				String projectId = "";
				if (list != null && !list.isEmpty()) {
					Object[] infos = (Object[]) (Object[]) list.get(0);
					name = (String) infos[0];
					projectId = (String) infos[1];
				}
				hql.delete(0, hql.length());
				hql.append("delete from " + modelName[i]);
				if (i == size - 1) {// 删除基础数据
					hql.append(" t where t.id in (");
					hql.append(formatIds + ")");
				} else {
					// 操作记录不删除,改为填充名称与项目并清空源单号
					if (i == 3) {
						hql.delete(0, hql.length());
						hql.append("select t.nodeId from " + modelName[i] + " t ");
						hql.append(" where t.objectId in (" + formatIds + ") order by t.createdTime desc");
						List recordList = hqlDao.getAllByHql(hql.toString());
						if (recordList.size() > 0) {
							nodeId = (String) recordList.get(0);
						}
						hql.delete(0, hql.length());
						hql.append("update " + modelName[i] + " t set t.name = ?, t.objectId = ?, t.projectId = ? ");
						hql.append(" where t.objectId in (" + formatIds + ")");
						hqlDao.executeByHql(hql.toString(), name, "", projectId);
						continue;
					}
					hql.append(" t where t.objectId in (");
					hql.append(formatIds + ")");
				}
				hqlDao.executeByHql(hql.toString());
			}
			// 多文件夹删除的卫星数据
			if ("MRQ".equals(objectType)) {
				hqlDao.executeByHql("delete from FolderRltDO where objectId in(" + formatIds + ")");
			}
			// 删除流程派生数据
			hqlDao.executeByHql("delete from WorkflowDeriveRltDO where objectId in(" + formatIds + ")");
			// 删除流程实体关联信息
			hqlDao.executeByHql("delete from WorkflowEntityRltDO o where o.srcType = ? and o.srcId in(" + formatIds + ")", objectType);
			hqlDao.executeByHql("delete from WorkflowEntityRltDO o where o.destType = ? and o.destId in (" + formatIds + ")", objectType);
			// 删除消息提醒数据
			hqlDao.executeByHql("delete from MessageDO where objectId in(" + formatIds + ")");
			// 级联删除自定义的子类数据
			hqlDao.executeByHql(
					"delete from " + StringUtils.getEntityRecordName(objectType) + " where objectId in(" + formatIds
							+ ")");
			hqlDao.executeByHql(
					"delete from " + StringUtils.getWorkflowRelateEntity(objectType) + " where objectId in(" + formatIds
							+ ")");
			// 删除流程数据
			List<String> objectIdList = StringUtils.getListFromString(objectIds, ",");
			// Each record's process instance is deleted one id at a time, then the receive cache
			// and editor images are cleared.
			for (String objectId : objectIdList) {
				WorkflowDisposeUtil.deleteProcessInstance(objectId);
			}
			// 删除流程数据缓存
			ReceiveCacheUtil.removeCache(objectType, objectIds);
			FileUtil.removeSummerImg(objectIds, objectType);
			// 保存系统操作记录
			String userId = ShiroUtils.getUserId();
			RecordUtils.saveSystemOperateRecord(userId, "18", objectType, null,
					StringUtils.getStringFromList(names, ", "), null);
			if (data != null && StringUtils.isNotEmpty(data.getProjectId()) && !isRemovePjt) {
				RecordUtils.savePjtDynamics(data.getProjectId(), "18", null, userId, data.getId(), objectType,
						data.getName());
			}
			// The delete AOP's after() runs last, only when its before() ran.
			if (aop != null) {
				aop.after(aopData);
			}
		}
	}

	/**
	 * 生成自定义流程的类型
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized String generateCustomWfType() {
		// Returns the lowest free code between WF001 and WF100 among valid non-system definitions.
		// With WF001 and WF003 in use it returns WF002; with none it returns WF001; with all
		// hundred in use it returns null. synchronized only orders calls on this bean instance.
		String sb = "select t.objectType from WorkflowDO t where t.isValid = 'Y' and t.isSystem != 'Y'";
		List<String> list = hqlDao.getAllByHql(sb);
		if (StringUtils.isEmpty(list)) {
			return "WF001";
		}
		for (int i = 1; i <= 100; i++) {
			String num = StringUtils.getFormatNumberThreeDigits(i);
			if (!list.contains("WF" + num)) {
				return "WF" + num;
			}
		}
		return null;
	}

	/**
	 * 关闭或重启
	 *
	 * @param ids
	 *            流程IDs
	 * @param isClose
	 *            是否关闭
	 */
	@Override
	@CacheEvict(cacheNames = "WorkflowList", allEntries = true)
	public void closeOrRestartEntity(String ids, String isClose) {
		// Missing ids or flag changes nothing; only the WorkflowList cache is evicted, and only
		// the id keys are removed from workflowCacheMap.
		if (StringUtils.isEmpty(ids, isClose)) {
			return;
		}
		hqlDao.executeByHql("update WorkflowDO set isClose = ? where id in(" + StringUtils.formatIds(ids) + ")",
				isClose);
		List<String> idList = StringUtils.getListFromString(ids, ",");
		for (String id : idList) {
			ConstantUtils.workflowCacheMap.remove(id);
		}
	}

	/**
	 * 保存操作信息
	 */
	public void saveOtherInfo(boolean isNewObject, Map params) {
		String objectType = MapUtils.getString(params, "objectType");
		// 风险为示例数据时复制到风险库
		if ("RSK".equals(objectType) && params.containsKey(FieldUtil.FIELD_NAME_ISDEMO)) {
			String isDemo = MapUtils.getString(params, FieldUtil.FIELD_NAME_ISDEMO);
			if (StringUtils.isEquals(I18nUtils.getMessage("common.yes"),
					ConstantUtils.getDataOptionNamesByIdFromCache(isDemo))) {
				RskDO rsk = (RskDO) params.get(WebContantUtil.BASE_OBJECT);
				ServiceConstant.getRskService().copyRiskToLibrary(rsk);
			}
		}
	}
}
