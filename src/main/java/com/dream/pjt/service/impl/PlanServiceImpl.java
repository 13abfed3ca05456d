/*
 * Manages work plans and the tasks inside them, mainly as data for a gantt view. A plan is loaded
 * or created for a project, and plans are kept in orderNum order within the same objectId and
 * template flag. A plan can be filled by cloning another plan's tasks and dependencies, with all
 * dates shifted. Gantt edits (save, link, unlink, delete, indent, sort, baseline) write tasks
 * through HqlDao or TaskService. Plan dates and rates are then recomputed with updatePlanDates and
 * updatePlanInfo. The user-memory entry MEMORY_PLAN_ID plus the object id is written by
 * getPlanTaskList and read back by get to reopen the last viewed plan.
 */
package com.dream.pjt.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PlanDO;
import com.dream.pjt.service.PlanService;
import com.dream.system.domain.PagelistDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.UserService;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDependDO;
import com.dream.task.domain.TskExtDO;
import com.dream.task.service.TaskService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service. All persistence goes through HqlDao with positional "?" parameters, and task
 * creation and removal are handed to TaskService. Per-user remembered values (last plan per
 * project, gantt view id) are read and written through UserService.
 */
@Service
public class PlanServiceImpl implements PlanService {

	@Autowired
	private HqlDao hqlDao;

	@Autowired
	private TaskService taskService;

	@Autowired
	private UserService userService;

	/**
	 * Loads a plan by id and fills its transient preceding-plan fields and its localized status
	 * name. If the id finds nothing, it falls back to the plan the current user last opened for
	 * projectId, then to that project's most recently modified plan whose status is not "2". If
	 * both fail, it creates and saves a default plan. Exceptions are logged and whatever plan was
	 * reached is returned, which may be null.
	 */
	public PlanDO get(String id, String projectId) {
		PlanDO plan = null;
		try {
			plan = (PlanDO) hqlDao.getObject(PlanDO.class, id);
			if(plan != null){
				List<Object> preParamList = new ArrayList<Object>();
				// The preceding plan is the nearest valid plan below this one in orderNum, in the
				// same objectId and template scope. Rows are sorted ascending so the last one is
				// the closest; e.g. orderNums 1, 2, 4 with this plan at 4 yields the plan at 2.
				StringBuffer preHql = new StringBuffer("from PlanDO where isValid = 'Y' and orderNum < ?");
				preParamList.add(plan.getOrderNum());
				if(StringUtils.isNotEmpty(plan.getObjectId())){
					preHql.append(" and objectId = ?");
					preParamList.add(plan.getObjectId());
				}
				if(StringUtils.isNotEmpty(plan.getIsTemplate())){
					preHql.append(" and isTemplate = ?");
					preParamList.add(plan.getIsTemplate());
				}
				preHql.append(" order by orderNum");
				PlanDO prePlan = (PlanDO) hqlDao.getLastObjectByHql(preHql.toString(), preParamList.toArray());
				if(prePlan != null){
					plan.setPreId(prePlan.getId());
					plan.setPreName(prePlan.getName());
				}
				// The message key is built from the status code, e.g. status "1" reads
				// common.status.1.
				plan.setStatusName(I18nUtils.getMessage("common.status."+plan.getStatus()));
			}else{
				if(StringUtils.isNotEmpty(projectId)){
					// The remembered id is stored per user under MEMORY_PLAN_ID concatenated with
					// the project id; getPlanTaskList writes this entry each time a plan's gantt
					// is loaded.
					String planId = userService.getUserMemory(ShiroUtils.getUserId(), UserDO.MEMORY_PLAN_ID + projectId);
					if(StringUtils.isNotEmpty(planId)){
						plan = (PlanDO) hqlDao.getObject(PlanDO.class, planId);
					}
					// A remembered plan that no longer exists, or that has status "2", is replaced
					// by the project's latest-modified valid plan with any other status.
					if(plan == null || StringUtils.isEquals(plan.getStatus(), "2")){
						plan = (PlanDO) hqlDao.getLastObjectByHql("from PlanDO where isValid = 'Y' and objectId = ? and status != '2' order by modifyTime desc", projectId);
					}
				}
			}
			
			// Reached only when both lookups fail for a given project. saveOrUpdate assigns the
			// id, orderNum and audit fields. If saving throws, the unsaved object is still
			// returned after logging.
			if(plan == null && StringUtils.isNotEmpty(projectId)){
				plan = new PlanDO();
				plan.setName("标准计划");
				plan.setObjectId(projectId);
				plan.setObjectType("PJT");
				plan.setIsTemplate(Constant.VALID_N);
				saveOrUpdate(plan);
			}
		} catch (Exception e) {
			LoggerUtils.error(PjtServiceImpl.class, e);
		}
		return plan;
	}
	
	/**
	 * Builds the dropdown of candidate predecessor plans. It lists every plan from getPlanList
	 * except the plan itself (id), with preId marked as checked. On an error, the list built so
	 * far is returned.
	 */
	public List<Select> getPrePlanList(String id, String preId, String objectId, String isTemplate) {
		List<Select> selectList = new ArrayList<Select>();
		try {
			// getPlanList returns only status "1" plans, so plans in any other status never appear
			// as predecessors.
			List<PlanDO> list = getPlanList(objectId, isTemplate);
			if(StringUtils.isNotEmpty(list)){
				Select select = null;
				for(PlanDO plan : list){
					if(StringUtils.isEquals(plan.getId(), id)){
						continue;
					}
					select = new Select();
					select.setId(plan.getId());
					select.setText(plan.getName());
					if(StringUtils.isEquals(plan.getId(), preId)){
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PjtServiceImpl.class, e);
		}
		return selectList;
	}
	
	/**
	 * Lists valid plans with status "1" in orderNum order. The objectId and isTemplate filters are
	 * added only when non-empty, so passing both empty lists all such plans.
	 */
	public List<PlanDO> getPlanList(String objectId, String isTemplate) {
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("from PlanDO where isValid = 'Y'");
		if(StringUtils.isNotEmpty(objectId)){
			sb.append(" and objectId = ?");
			paramList.add(objectId);
		}
		
		if(StringUtils.isNotEmpty(isTemplate)){
			sb.append(" and isTemplate = ?");
			paramList.add(isTemplate);
		}
		sb.append(" and status = ?");
		paramList.add("1");
		
		sb.append(" order by orderNum");
		List<PlanDO> planList = (List<PlanDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		return planList;
	}

	/**
	 * Turns a plan's node tasks (isNode = Y) into select options in orderNum order, with curNodeId
	 * checked. An empty planId lists node tasks of all plans.
	 */
	public List<Select> getTaskNodeList(String planId, String curNodeId) {
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("from TskDO where isValid = 'Y' and isNode = ?");
		paramList.add(Constant.VALID_Y);
		if(StringUtils.isNotEmpty(planId)){
			sb.append(" and planId = ?");
			paramList.add(planId);
		}
		
		sb.append(" order by orderNum");
		List<TskDO> taskList = (List<TskDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		List<Select> taskSelectList = new ArrayList<Select>();
		if(StringUtils.isNotEmpty(taskList)){
			Select select = null;
			for(TskDO tsk : taskList){
				select = new Select(tsk.getId(),tsk.getName());
				if(StringUtils.isEquals(tsk.getId(), curNodeId)){
					select.setChecked(true);
				}
				taskSelectList.add(select);
			}
		}
		return taskSelectList;
	}

	/**
	 * Creates or updates a plan, renumbers neighbouring plans to place it after its predecessor,
	 * and writes a dynamics record and an operation record. When oldPlanId is set, it copies that
	 * plan's tasks and dependencies into this plan. Returns the plan id.
	 */
	public String saveOrUpdate(PlanDO plan) throws Exception {
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();
		PlanDO newPlan = plan;
		boolean isNew = false;
		if(StringUtils.isNotEmpty(plan.getId())){
			// For an existing id, the stored plan is reloaded and only the listed editable fields
			// are taken from the input. The id must refer to a stored plan. get is called with an
			// empty project id, so no fallback lookup or default-plan creation can occur here.
			newPlan = get(plan.getId(), "");
			newPlan.setName(plan.getName());
			newPlan.setParentId(plan.getParentId());
			newPlan.setPreId(plan.getPreId());
			newPlan.setStatus(plan.getStatus());
			newPlan.setObjectId(plan.getObjectId());
			newPlan.setObjectType(plan.getObjectType());
			newPlan.setIsTemplate(plan.getIsTemplate());
			newPlan.setRemark(plan.getRemark());
			newPlan.setBaseDate(plan.getBaseDate());
		}else{
			isNew = true;
			newPlan.setId(ConstantUtils.getID());
			newPlan.setCreatorId(userId);
			newPlan.setCreatedTime(curDate);
			newPlan.setIsValid(Constant.VALID_Y);
		}
		newPlan.setModifyId(userId);
		newPlan.setModifyTime(curDate);
		
		// Opens a slot after the predecessor within the same objectId and template scope. Example:
		// a predecessor at 3 gives this plan 4, and plans at 4, 5 move to 5, 6. Without a
		// predecessor, every valid plan in scope shifts down and this plan takes 1.
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("update PlanDO set orderNum = orderNum + 1 where isValid = 'Y'");
		if(StringUtils.isNotEmpty(newPlan.getPreId())){
			PlanDO prePlan = get(newPlan.getPreId(), "");
			newPlan.setOrderNum(prePlan.getOrderNum()+1);
			sb.append(" and orderNum > ?");
			paramList.add(prePlan.getOrderNum());
		}else{
			newPlan.setOrderNum(1);
		}
		
		if(StringUtils.isNotEmpty(plan.getObjectId())){
			sb.append(" and objectId = ?");
			paramList.add(plan.getObjectId());
		}
		
		//模板计划的排序与应用计划间互不影响
		if(StringUtils.isNotEmpty(plan.getIsTemplate())){
			sb.append(" and isTemplate = ?");
			paramList.add(plan.getIsTemplate());
		}
		
		hqlDao.executeByHql(sb.toString(), paramList.toArray());
		
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("objectId",  newPlan.getObjectId());
		param.put("isTemplate",  newPlan.getIsTemplate());
		// The orderNum computed above is replaced by what ConstantUtils.getOrderNumByType2 returns
		// for type "PLN", the predecessor and the objectId/isTemplate scope, so that value is what
		// gets saved.
		newPlan.setOrderNum(ConstantUtils.getOrderNumByType2("PLN", newPlan.getPreId(), param));
		hqlDao.saveOrUpdateObject(newPlan);
		
		// New plans are logged as ADDPLN with operation code "0"; edits are logged as EDITPLN with
		// "AE". Both use the input plan's objectId and name.
		if(isNew){
			RecordUtils.savePjtDynamics(plan.getObjectId(), "ADDPLN", null, userId, newPlan.getId(), "PLN",  newPlan.getName());
			RecordUtils.saveSystemOperateRecord(userId, "0", "PLN", null, plan.getName(), null);
		}else{
			RecordUtils.savePjtDynamics(plan.getObjectId(), "EDITPLN", null, userId, newPlan.getId(), "PLN",  newPlan.getName());
			RecordUtils.saveSystemOperateRecord(userId, "AE", "PLN", null, plan.getName(), null);
		}
		
		// A non-empty oldPlanId makes this plan a copy of that plan. Tasks are cloned with new
		// ids, dependencies are remapped to the clones, and then the plan dates are recomputed.
		if(StringUtils.isNotEmpty(newPlan.getOldPlanId())){
			// subDay is the day offset from the source plan's earliest planned task start to this
			// plan's baseDate. It is 0 when baseDate is null or no source task has a start date.
			// When non-zero, every copied task's planned start and end move by it.
			int subDay = getSubDateInfo(newPlan.getOldPlanId(), newPlan.getBaseDate());
			
			//1.复制计划任务
			List<TskDO> taskList = hqlDao.getAllByHql("from TskDO where isValid = 'Y' and planId = ?", new Object[]{newPlan.getOldPlanId()});
			List<TskDependDO> taskDependList = hqlDao.getAllByHql("from TskDependDO where planId = ?", new Object[]{newPlan.getOldPlanId()});
			// Maps each source task id to its clone's id. Parents and dependency endpoints are
			// re-pointed only after all clones exist, because the source list has no guaranteed
			// parent-before-child order.
			Map<String,String> taskIdMap = new HashMap<String,String>();
			if(StringUtils.isNotEmpty(taskList)){
				TskDO newTask = null;
				List<TskDO> newTaskList = new ArrayList<TskDO>();
				List<TskExtDO> newTaskExtList = new ArrayList<TskExtDO>();
				for(TskDO task : taskList){
					newTask = task.clone();
					newTask.setId(ConstantUtils.getID());
					newTask.setModifyId(userId);
					newTask.setModifyTime(curDate);
					newTask.setCreatorId(userId);
					newTask.setModifyTime(curDate);
					newTask.setStatusId(TskDO.status_in_id);
					// Template plans clear the project and department owners. Otherwise objectType
					// PJT or DEPT decides which owner field receives objectId; any other type
					// keeps the cloned owner values.
					if(StringUtils.isEquals(Constant.VALID_Y, plan.getIsTemplate())){
						newTask.setProjectId("");
						newTask.setDeptId("");
					}else{
						if(StringUtils.isEquals("PJT", plan.getObjectType())){
							newTask.setProjectId(plan.getObjectId());
						}else if(StringUtils.isEquals("DEPT", plan.getObjectType())){
							newTask.setDeptId(plan.getObjectId());
						}
					}
					
					//置空实际进度等内容
					newTask.setCopRate(0);
					newTask.setDevRate(0);
					newTask.setConfirmWorkload(0f);
					newTask.setRealStartDate(null);
					newTask.setRealEndDate(null);
					newTask.setRealWorkload(0f);
					newTask.setRealDuration(0);
					newTask.setPublishDate(null);
					newTask.setPublisherId(null);
					newTask.setPlanId(newPlan.getId());
					newTask.setIsTemplate(newPlan.getIsTemplate());
					// A milestone id of exactly 36 characters is replaced by Constant.VALID_Y on
					// the copy. Empty or other-length values are copied unchanged.
					if(StringUtils.isNotEmpty(newTask.getMilestoneId()) && newTask.getMilestoneId().length() == 36){
						newTask.setMilestoneId(Constant.VALID_Y);
					}
					
					if(subDay != 0){
						newTask.setPlanStartDate(DateUtils.getAddDayDate(newTask.getPlanStartDate(), subDay));
						newTask.setPlanEndDate(DateUtils.getAddDayDate(newTask.getPlanEndDate(), subDay));
					}
					
					newTaskList.add(newTask);
					// Each clone gets a new TskExtDO keyed by its new id, saved in a batch right
					// after the tasks.
					newTaskExtList.add(new TskExtDO(newTask.getId()));
					taskIdMap.put(task.getId(), newTask.getId());
				}
				
				for(TskDO task : newTaskList){
					// A parent id that is not among the copied source tasks, including an empty
					// one, maps to null here.
					task.setParentId(taskIdMap.get(task.getParentId()));
				}
				hqlDao.saveObjectList(newTaskList);
				hqlDao.saveObjectList(newTaskExtList);
			}
			
			//2.复制任务依赖
			if(StringUtils.isNotEmpty(taskDependList)){
				List<TskDependDO> newTskDependList = new ArrayList<TskDependDO>();
				for(TskDependDO tskDepend : taskDependList){
					// Each copied dependency keeps its type but takes the new plan id and the
					// clone ids. An endpoint task that was not copied becomes null.
					newTskDependList.add(new TskDependDO(newPlan.getId(), taskIdMap.get(tskDepend.getFromTaskId()), taskIdMap.get(tskDepend.getToTaskId()), tskDepend.getType()));
				}
				hqlDao.saveObjectList(newTskDependList);
			}
			
			//3.重算计划的开始时间、结束时间
			updatePlanDates(plan.getId(), userId);
		}
		return newPlan.getId();
	}
	
	/**
	 * Returns the gantt data for a plan as a JSON string with four parts. These are a fixed
	 * project header, one calendar, the task tree that BuildTree builds from the plan's valid
	 * non-outside tasks, and the dependency rows. It also remembers this plan as the user's
	 * current plan for its object. For non-template plans it recomputes and stores the plan's
	 * rates and dates.
	 */
	public String getPlanTaskList(String planId, String userId) throws Exception {
		PlanDO plan = (PlanDO) hqlDao.getObject(PlanDO.class, planId);
		List<TskDO> taskList = (List<TskDO>) hqlDao.getAllByHql("from TskDO "+
				"where isValid = 'Y' and planId = ? " +
				"and taskType != ? order by orderNum", new Object[]{planId,TskDO.TSK_TYPE_OUTSIDE});
		
		JSONObject planJson = new JSONObject();
		planJson.put("success",true);
		
		JSONObject projectJson = new JSONObject();
		projectJson.put("calendar","general");
		projectJson.put("startDate", "");
		projectJson.put("hoursPerDay", 24);
		projectJson.put("daysPerWeek", 7);
		projectJson.put("daysPerMonth", 22);
		planJson.put("project", projectJson);
		
		//日历
		JSONObject calendarsJson = new JSONObject();
		JSONArray calRowsArray = new JSONArray();
		JSONObject calRowJson = new JSONObject();
		JSONArray calIntervalsArray = new JSONArray();
		// This id matches the project's "calendar" value set above, since it is the only calendar
		// row sent.
		calRowJson.put("id", "general");
		calRowJson.put("name", "General");
		calRowJson.put("intervals", calIntervalsArray);
		calRowsArray.addItem(calRowJson);
		calendarsJson.put("rows", calRowsArray);
		planJson.put("calendars",calendarsJson);
		
		JSONObject taskJson = new JSONObject();
		JSONArray taskArray = BuildTree.getPlanTaskList(taskList);
		taskJson.put("rows", taskArray);
		planJson.put("tasks", taskJson);
		
		List<TskDependDO> taskDependList = (List<TskDependDO>) hqlDao.getAllByHql("from TskDependDO where planId = ?", new Object[]{planId});
		JSONObject dependJson = new JSONObject();
		JSONArray dependArray = new JSONArray();
		if(StringUtils.isNotEmpty(taskDependList)){
			for(TskDependDO depend : taskDependList){
				// Each row is assembled as JSON text. type and lag are inserted unquoted, so they
				// appear as JSON numbers, and a null lag becomes JSON null.
				dependArray.addItem(new JSONObject("{\"id\": \""+depend.getId()+"\", "
										+ "\"fromTask\": \""+depend.getFromTaskId()+"\", \"toTask\": \""+depend.getToTaskId()+"\","
										+ "\"type\": "+depend.getType()+", \"lag\": "+depend.getLag()+"}"));
			}
		}
		dependJson.put("rows", dependArray);
		planJson.put("dependencies", dependJson);
		
		// Writes the memory entry that get uses as its first fallback for this object.
		if(plan != null && StringUtils.isNotEmpty(plan.getObjectId())){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put(UserDO.MEMORY_PLAN_ID + plan.getObjectId(), plan.getId());
			userService.updateUserMemory(userId, map);
		}

        // updatePlanInfo gets the same list used for the JSON, so outside-type tasks do not affect
        // the plan's rates or dates.
        if (plan != null && !Constant.VALID_Y.equals(plan.getIsTemplate())) {
            updatePlanInfo(taskList, plan);
        }
        return planJson.toString();
	}
	
	/**
	 * Saves one task edited in the gantt. A missing id, or one that loads nothing, is treated as
	 * new: workload 8, duration 1, owner from belongId/belongType, and a position right after
	 * preTaskId. All JSON keys are then passed to TaskService, with startDate and endDate renamed
	 * to planStartDate and planEndDate. Date edits trigger a plan date recompute.
	 */
	public void saveTask(JSONObject taskJson) throws Exception {
		String id = taskJson.getString("id");
		TskDO tsk = null;
		if(StringUtils.isNotEmpty(id)){
			tsk = (TskDO) hqlDao.getObject(TskDO.class, id);
		}
		
		Map<String,Object> taskParams = new HashMap<String,Object>();
		if(StringUtils.isEmpty(tsk)){
			taskParams.put(FieldUtil.FIELD_NAME_ACTION, TskDO.op_new);
			//设置初始化更多字段
			taskParams.put(FieldUtil.FIELD_NAME_PLANWORKLOAD, 8);
			taskParams.put(FieldUtil.FIELD_NAME_PLANDURATION, 1);
			if(taskJson.has("belongId") && taskJson.has("belongType")){
				String belongId = taskJson.getString("belongId");
				String belongType = taskJson.getString("belongType");
				if("PJT".equals(belongType)){
					taskParams.put(FieldUtil.FIELD_NAME_PROJECTID, belongId);
				}else if("DEPT".equals(belongType)){
					taskParams.put(FieldUtil.FIELD_NAME_DEPARTMENTID, belongId);
				}
			}
			
			if(taskJson.has("preTaskId")){
				String preTaskId = taskJson.getString("preTaskId");
				if(StringUtils.isNotEmpty(preTaskId)){
					TskDO preTask = (TskDO) hqlDao.getObject(TskDO.class, preTaskId);
					if(preTask != null){
						// A predecessor without orderNum counts as 0, so the new task gets 1 and
						// every sibling above 0 shifts down.
						if(preTask.getOrderNum() == null){
							preTask.setOrderNum(0);
						}
						taskParams.put("orderNum", preTask.getOrderNum() + 1);
						List<Object> paramList = new ArrayList<Object>();
						StringBuffer sb = new StringBuffer();
						// Moves the predecessor's later siblings down by one, in the same plan and
						// also the same parent when it has one. Example: predecessor at 5 gives
						// the new task 6, and tasks at 6, 7 become 7, 8. The shift runs before
						// TaskService saves the task.
						sb.append("update TskDO set orderNum = orderNum + 1 where isValid = 'Y' and orderNum > ?");
						paramList.add(preTask.getOrderNum());
						if(StringUtils.isNotEmpty(preTask.getPlanId())){
							sb.append(" and planId = ?");
							paramList.add(preTask.getPlanId());
						}
						if(StringUtils.isNotEmpty(preTask.getParentId())){
							sb.append(" and parentId = ?");
							paramList.add(preTask.getParentId());
						}
						hqlDao.executeByHql(sb.toString(), paramList.toArray());
					}
				}
			}
			
		}else{
			taskParams.put(FieldUtil.FIELD_NAME_ACTION, TskDO.op_edit);
		}
		// These fixed entries, and the new-task defaults above, are set before the JSON keys are
		// copied, so a JSON key with the same name overrides them.
		taskParams.put(TskDO.PAGE_TYPE, TskDO.PAGE_TYPE_GANTT);
		taskParams.put(FieldUtil.FIELD_NAME_TASKTYPE, TskDO.TSK_TYPE_PROJECT);
		taskParams.put("objectType", "TSK");
		Enumeration it = taskJson.keys();  
		String key = "";
		// Becomes true only when startDate or endDate is present, so other field edits leave the
		// plan dates untouched.
		boolean updatePlan = false;
		while(it.hasMoreElements()) {  
		    key = (String) it.nextElement();
		    if(StringUtils.isEquals("startDate" , key)){
		    	updatePlan = true;
		    	taskParams.put("planStartDate", taskJson.get(key));
		    }else if(StringUtils.isEquals("endDate" , key)){
		    	taskParams.put("planEndDate", taskJson.get(key));
		    	updatePlan = true;
		    }else{
		    	taskParams.put(key, taskJson.get(key));
		    }
		}
		taskService.saveOrUpdate(taskParams);
		
		String planId = taskJson.getString("planId");
        if (updatePlan) {
            updatePlanDates(planId, ShiroUtils.getUserId());
        }
	}
	
	/**
	 * Adds dependency links from a JSON array of objects with planId, fromId, toId and an optional
	 * type, which defaults to 2. Entries missing any of the three ids are skipped. All new links
	 * are saved together after the loop.
	 */
	public void linkTasks(String taskData) throws Exception {
		if(StringUtils.isEmpty(taskData)){
			return;
		}
		JSONArray taskJsonArray = new JSONArray(taskData);
		if(taskJsonArray != null && taskJsonArray.length() > 0){
			List<TskDependDO> taskDependList = new ArrayList<TskDependDO>();
			for(int i=0; i<taskJsonArray.length(); i++){
				JSONObject taskJson = taskJsonArray.getJSONObject(i);
				String planId = taskJson.getString("planId");
				String fromId = taskJson.getString("fromId");
				String toId = taskJson.getString("toId");
				Integer type = 2;
				if(taskJson.has("type")){
					type = taskJson.getInt("type");
				}
				
				if(StringUtils.isNotEmpty(planId,fromId,toId)){
					// Deleting the same plan/from/to link first makes a repeated request replace
					// the link instead of duplicating it.
					hqlDao.executeByHql("delete from TskDependDO where fromTaskId = ? and toTaskId = ? and planId = ?", fromId, toId, planId);
					TskDependDO tskDepend = new TskDependDO(planId, fromId, toId, type); 
					taskDependList.add(tskDepend);
				}
			}
			hqlDao.saveObjectList(taskDependList);
		}
	}
	
	/**
	 * Removes each link matching planId, fromId and toId from a JSON array in the same shape
	 * linkTasks takes; entries missing an id are ignored.
	 */
	public void unlinkTasks(String taskData) throws Exception {
		if(StringUtils.isEmpty(taskData)){
			return;
		}
		JSONArray taskJsonArray = new JSONArray(taskData);
		if(taskJsonArray != null && taskJsonArray.length() > 0){
			for(int i=0; i<taskJsonArray.length(); i++){
				JSONObject taskJson = taskJsonArray.getJSONObject(i);
				String planId = taskJson.getString("planId");
				String fromId = taskJson.getString("fromId");
				String toId = taskJson.getString("toId");
				if(StringUtils.isNotEmpty(planId,fromId,toId)){
					hqlDao.executeByHql("delete from TskDependDO where fromTaskId = ? and toTaskId = ? and planId = ?", fromId, toId, planId);
				}
			}
		}
	}
	
	/**
	 * Deletes the tasks listed in taskIds for the given plan. Children of deleted node tasks are
	 * first moved to top level. TaskService then removes the tasks, and the plan's dates are
	 * recomputed. Returns an empty string, also for empty input.
	 */
	public String deleteTasks(String taskData) throws Exception {
		if(StringUtils.isEmpty(taskData)){
			return "";
		}
		
		JSONObject taskJson = new JSONObject(taskData);
		String taskIds = taskJson.getString("taskIds");
		String planId = taskJson.getString("planId");
		
		List<String> nodeIdList = (List<String>) hqlDao.getAllByHql(
				"select id from TskDO where isNode = 'Y' and id in("+StringUtils.formatIds(taskIds)+")");
		if(StringUtils.isNotEmpty(nodeIdList)){
			String nodeIds = StringUtils.getStringFromList(nodeIdList, ",");
			// Clearing parentId before removal stops surviving children from pointing at a deleted
			// node.
			hqlDao.executeByHql("update TskDO set parentId = '' where parentId in("+StringUtils.formatIds(nodeIds)+")");
		}
		
		//删除任务
		taskService.remove(taskIds, false);
		
		updatePlanDates(planId, ShiroUtils.getUserId());
		return "";
	}
	
	/**
	 * 获取不能被删除的任务
	 */
	public String getNotAllowDeleteTasksName(String taskIds) {

		// Collects the names of valid tasks among taskIds that have at least one TskDayRptDO row,
		// appended one after another. Returns an empty string when none have such rows.
		StringBuffer sb = new StringBuffer();
		sb.append("from TskDO t where exists(select 1 from TskDayRptDO tr where tr.taskId = t.id) and t.isValid = 'Y' and t.id in("+StringUtils.formatIds(taskIds)+")");
		
		List<TskDO> notAlowDelTaskList = (List<TskDO>) hqlDao.getAllByHql(sb.toString());
		String notAlowDelTaskNames = "";
		if(StringUtils.isNotEmpty(notAlowDelTaskList)){
			for(TskDO tsk : notAlowDelTaskList){
				if(StringUtils.isEmpty(notAlowDelTaskNames)){
					notAlowDelTaskNames = tsk.getName();
				}else{
					notAlowDelTaskNames = notAlowDelTaskNames + tsk.getName();
				}
			}
		}
		return notAlowDelTaskNames;
	}
	
	/**
	 * 甘特图中任务发布
	 */
	public String publishTasks(String taskIds) {
		Map<String,Object> taskParams = new HashMap<String,Object>();
		taskParams.put(FieldUtil.FIELD_NAME_ACTION, TskDO.op_new);
		//设置初始化更多字段
		taskParams.put(FieldUtil.FIELD_NAME_PLANWORKLOAD, 8);
		taskParams.put(FieldUtil.FIELD_NAME_PLANDURATION, 1);
		return null;
	}

	/**
	 * Sets a task's parentId from JSON; a missing or empty value means top level. A new parent is
	 * marked as a node with statusId TskDO.status_in_id, and any direct dependency between the
	 * task and that parent is deleted. The old parent becomes a non-node when this task was its
	 * only child.
	 */
	public String saveTasksIndentOrOutdent(String taskData) throws Exception {
		JSONObject taskJson = new JSONObject(taskData);
		String id = taskJson.getString("id");
		String parentId = StringUtils.isNotEmpty(taskJson.get("parentId")) ? taskJson.getString("parentId") : "";
		
		TskDO task = (TskDO) hqlDao.getObject(TskDO.class, id);
		
		// Runs only when the parent actually changes, so resending the current parent leaves links
		// and node flags alone.
		if(StringUtils.isNotEmpty(parentId) && StringUtils.isNotEquals(task.getParentId(), parentId)){
			//更新父级任务为节点任务
			hqlDao.executeByHql("update TskDO set isNode = 'Y', statusId = ? where id = ?", TskDO.status_in_id, parentId);
			
			//删除依赖关系
			hqlDao.executeByHql("delete from TskDependDO where (fromTaskId = ? and toTaskId = ?) or (fromTaskId = ? and toTaskId = ?)", id, parentId, parentId, id);
		}
		
		if(StringUtils.isNotEmpty(task.getParentId()) && StringUtils.isNotEquals(task.getParentId(), parentId)){
			// Counted before parentId changes, so the count still includes this task. A count of 1
			// means the old parent will have no children left.
			int childCount = hqlDao.getTotalCountByHql("select count(1) from TskDO where parentId = ?", task.getParentId());
			if(childCount <= 1){
				hqlDao.executeByHql("update TskDO set isNode = 'N' where id = ?", task.getParentId());
			}
		}
		
		task.setParentId(parentId);
		hqlDao.updateObject(task);
		
		return null;
	}
	
	/**
	 * Recomputes a plan's dates from its valid non-node tasks: earliest planned start, latest
	 * planned end and earliest actual start. The latest actual end is used only when the plan's
	 * copRate is exactly 100, and is cleared otherwise. An empty planId changes nothing, and the
	 * plan must exist.
	 */
	public void updatePlanDates(String planId, String loginUserId) {
		if(StringUtils.isEmpty(planId)){
			return;
		}
		
		PlanDO plan = (PlanDO) hqlDao.getObject(PlanDO.class, planId);
		
		StringBuffer hql = new StringBuffer();
		hql.append("select min(t.planStartDate), max(t.planEndDate), min(t.realStartDate), max(t.realEndDate)");
		hql.append(" from TskDO t where t.planId = ? and t.isValid = ? and t.isNode = ?");
		// The aggregate query yields one row; with no matching tasks its values are null, and so
		// are the plan dates.
		List<Object[]> list = hqlDao.getAllByHql(hql.toString(), new Object[]{plan.getId(),Constant.VALID_Y,Constant.VALID_N});

        Date start = null;
        Date end = null;
        Date rstart = null;
        Date rend = null;
        if (list.size() > 0) {
            Object[] array = list.get(0);
            start = array[0] == null ? null : (Date) array[0];
            end = array[1] == null ? null : (Date) array[1];
            rstart = array[2] == null ? null : (Date) array[2];
            rend = array[3] == null ? null : (Date) array[3];
        }
		
		//回填计划的开始时间、完成时间
		plan.setPlanStartDate(start);
		plan.setPlanEndDate(end);

		plan.setRealStartDate(rstart);
		// copRate is the stored value that updatePlanInfo writes. For example, 80 leaves
		// realEndDate null even if every task has an actual end.
		if (plan.getCopRate() != null && plan.getCopRate() == 100)
			plan.setRealEndDate(rend);
		else
			plan.setRealEndDate(null);

		plan.setModifyTime(new Date());
		plan.setModifyId(loginUserId);
		hqlDao.updateObject(plan);
	}

	/**
	 * Appends a baseline snapshot to each valid task of the plan that has both planned dates.
	 * baselineData holds a JSON array, and each call adds one startDate/endDate object, so earlier
	 * snapshots are kept. All tasks are saved in one batch.
	 */
	public void setBaseline(String planId) throws Exception{
		List<TskDO> taskList = (List<TskDO>) hqlDao.getAllByHql("from TskDO where isValid = 'Y' and planId = ? and "+
										StringUtils.getNotEmptyConditionForSQL("planStartDate")+" and "+
										StringUtils.getNotEmptyConditionForSQL("planEndDate"), new Object[]{planId});
		if(StringUtils.isNotEmpty(taskList)){
			JSONArray jsonArr = null;
			JSONObject jsonObj = null;
			Date endDate = null;
			for(TskDO tsk : taskList){
				if(StringUtils.isNotEmpty(tsk.getBaselineData())) {
					jsonArr = new JSONArray(tsk.getBaselineData());
				} else {
					jsonArr = new JSONArray();
				}
				
				jsonObj = new JSONObject();
				jsonObj.put("startDate", DateUtils.getDateStr(tsk.getPlanStartDate()));
				endDate = tsk.getPlanEndDate();
				if(StringUtils.isEmpty(tsk.getMilestoneId())) {
					endDate.setHours(23);
					endDate.setMinutes(59);
					endDate.setSeconds(59);
					
					// Tasks without a milestone store their end as a date-time at 23:59:59.
					// Milestone tasks store a date only.
					jsonObj.put("endDate", DateUtils.getDateTime("yyyy-MM-dd HH:mm:ss", endDate));
				} else {
					jsonObj.put("endDate", DateUtils.getDateStr(endDate));
				}
				
				jsonArr.addItem(jsonObj);
				tsk.setBaselineData(jsonArr.toString());
			}
			hqlDao.updateObjectList(taskList);
		}
	}

	/**
	 * Deletes plans by id along with every task whose planId is among them and those tasks' ext,
	 * rec, rlt and dependency rows. It records DELPLN and DE entries using the names joined by ",
	 * " and the objectId of the last plan read. It then calls FileUtil.removeSummerImg with the
	 * task ids and type TSK. Returns null, and an empty string for empty ids.
	 */
	public String remove(String ids) {
		if(StringUtils.isEmpty(ids)){
			return "";
		}
		
		List<PlanDO> planList = (List<PlanDO>) hqlDao.getAllByHql("from PlanDO where id in("+StringUtils.formatIds(ids)+")");
		String objectId = "";
		String objectType = "";
		String names = "";
		if(StringUtils.isNotEmpty(planList) && StringUtils.isNotEmpty(planList)){
			for(PlanDO plan : planList){
				objectId = plan.getObjectId();
				objectType = plan.getObjectType();
				if(StringUtils.isNotEmpty(names)){
					names = names+", "+plan.getName();
				}else{
					names = plan.getName();
				}
			}
		}
		
		// Task ids are read before anything is deleted, because the related tables are keyed by
		// task id rather than plan id.
		List<String> idList = (List<String>) hqlDao.getAllByHql("select id from TskDO where planId in("+StringUtils.formatIds(ids)+")");
		if(StringUtils.isNotEmpty(idList)){
			hqlDao.executeByHql("delete from TskDO where "+StringUtils.getSqlMore1000ForIn("", "id", idList));
			hqlDao.executeByHql("delete from TskExtDO where "+StringUtils.getSqlMore1000ForIn("", "objectId", idList));
			hqlDao.executeByHql("delete from TskRecDO where "+StringUtils.getSqlMore1000ForIn("", "objectId", idList));
			hqlDao.executeByHql("delete from TskRltDO where "+StringUtils.getSqlMore1000ForIn("", "taskId", idList));
			// Dependencies are removed by both ends, so links to or from a removed task go even
			// when the other end belongs to another plan.
			hqlDao.executeByHql("delete from TskDependDO where "+StringUtils.getSqlMore1000ForIn("", "fromTaskId", idList));
			hqlDao.executeByHql("delete from TskDependDO where "+StringUtils.getSqlMore1000ForIn("", "toTaskId", idList));
		}
		hqlDao.executeByHql("delete from PlanDO where id in("+StringUtils.formatIds(ids)+")");
		
		String userId = ShiroUtils.getUserId();
		RecordUtils.savePjtDynamics(objectId, "DELPLN", null, userId, null, "PLN",  names);
		RecordUtils.saveSystemOperateRecord(userId, "DE", "PLN", null, names, null);
		
		//删除文件
		FileUtil.removeSummerImg(StringUtils.getStringFromList(idList, ","), "TSK");
		return null;
	}
	
	/**
	 * Saves a user's gantt column layout into the PagelistDO remembered under "ganttViewId". If
	 * none is remembered or it no longer loads, a new GANTT/PLN view is created and its id is
	 * remembered before it is saved. Returns null.
	 */
	public String saveHeaderColumn(String taskData, String userId) {
		String viewId = userService.getUserMemory(userId, "ganttViewId");
		PagelistDO pageList = null;
		if(StringUtils.isNotEmpty(viewId)){
			pageList = (PagelistDO) hqlDao.getObject(PagelistDO.class, viewId);
		}
		
		if(pageList != null){
			pageList.setFieldView(taskData);
		}else{
			pageList = new PagelistDO("GANTT","PLN",taskData);
			Map<String,Object> ganttMap = new HashMap<String,Object>();
			ganttMap.put("ganttViewId", pageList.getId());
			userService.updateUserMemory(userId, ganttMap);
		}
		
		hqlDao.saveOrUpdateObject(pageList);
		return null;
	}

	/**
	 * Gives the day offset that DateUtils.getSubDays computes from the source plan's earliest
	 * valid planned start to baseDate. Returns 0 when baseDate is null or no task has a start.
	 */
	private int getSubDateInfo(String planId, Date baseDate) {
		int subDay = 0;
		if(baseDate == null){
			return subDay;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("select min(t.planStartDate) from TskDO t where t.isValid = 'Y' and t.planId = ?");
		Object dateObj = hqlDao.getObjectByHql(sb.toString(), planId);
		if(StringUtils.isNotEmpty(dateObj)){
			Date minDate = (Date) dateObj;
			subDay = DateUtils.getSubDays(minDate, baseDate);
		}
		return subDay;
	}

	/**
	 * Queries the project's valid, non-node, non-template, project-type tasks that belong to a
	 * plan, ordered by planEndDate ascending, and returns the single object HqlDao gives. Returns
	 * null for an empty projectId.
	 */
	public TskDO getFirstCompletedTask(String projectId) {
		TskDO task = null;
		if(StringUtils.isEmpty(projectId)){
			return task;
		}
		
		task = (TskDO) hqlDao.getObjectByHql("from TskDO t where t.isValid = 'Y' and t.isNode != 'Y' and t.isTemplate = 'N' and t.taskType = ? and t.projectId = ? and "+
							StringUtils.getNotEmptyConditionForSQL("t.planId") +
							" order by planEndDate asc", TskDO.TSK_TYPE_PROJECT, projectId);
		return task;
	}

	/**
	 * Sets the plan's copRate and devRate as duration-weighted averages over its tasks, skipping
	 * node tasks and tasks with status_fs_id. Planned start and end become the min and max over
	 * those same tasks, and then the plan is saved. Example: 2-day and 8-day tasks at copRate 100
	 * and 50 give (200 + 400) / 10 = 60.
	 */
	public void updatePlanInfo(List<TskDO> list, PlanDO plan) {
        int rate = 0, warp = 0, sub = 0, sum = 0, _sum = 0;
        Date start = null, end = null;

        for (TskDO t : list) {
            if (TskDO.status_fs_id.equals(t.getStatusId()) || Constant.VALID_Y.equals(t.getIsNode())) continue;
            if (StringUtils.isEmpty(t.getCopRate())) t.setCopRate(0);
            if (StringUtils.isEmpty(t.getDevRate())) t.setDevRate(0);
            // sub is the task length from DateUtils.getDays; missing rates are set to 0 on the
            // entity itself before use.
            sub = DateUtils.getDays(t.getPlanStartDate(), t.getPlanEndDate());
            rate += t.getCopRate() * sub;
            warp += t.getDevRate() * sub;
            if (TskDO.status_in_id.equals(t.getStatusId())) _sum += sub;
            sum += sub;

            if (t.getPlanStartDate() != null && (start == null || t.getPlanStartDate().before(start)))
                start = t.getPlanStartDate();
            if (t.getPlanEndDate() != null && (end == null || t.getPlanEndDate().after(end)))
                end = t.getPlanEndDate();
        }

        // Rounds half up, e.g. rate 605 over sum 10 gives 60.5, which becomes 61; no counted
        // duration gives 0.
        plan.setCopRate(sum == 0 ? 0 : (new BigDecimal(rate * 1.0 / sum).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
        // The divisor excludes durations of status_in_id tasks, and integer division truncates;
        // e.g. warp 250 over 3 days gives 83. It is 0 when only status_in_id tasks were counted.
        plan.setDevRate(sum - _sum == 0 ? 0 : (warp / (sum - _sum)));
        plan.setPlanStartDate(start);
        plan.setPlanEndDate(end);
        hqlDao.updateObject(plan);
    }

	/**
	 * Walks the milestones in list order. A milestone with any valid project task in status in,
	 * nr, rn, np or wa has its realEndDate cleared. Otherwise its realEndDate becomes the latest
	 * realEndDate among its cl, pa and fs tasks, or null if none. The list entries are updated
	 * too. Only the list's last milestone also sets or clears the project's realEndDate.
	 */
	@Override
	public void updateMilestoneRealEndDate(List<MstNodeDO> mstList, String projectId) {
		if(StringUtils.isEmpty(projectId)){
			return;
		}
		
		StringBuffer hql = new StringBuffer();
		int mIdSize = mstList == null ? 0 : mstList.size();
		for(int i = 0; i < mIdSize; i++){
			MstNodeDO mstNode = (MstNodeDO)mstList.get(i);
			String mId = mstNode.getId();
			hql.setLength(0);
			hql.append("select 1 from TskDO t where t.projectId=? and t.milestoneId=? and t.isValid='Y'");
			hql.append(" and t.statusId in ('").append(TskDO.status_in_id).append("', '")
				.append(TskDO.status_nr_id).append("', '").append(TskDO.status_rn_id)
				.append("', '").append(TskDO.status_np_id).append("', '")
				.append(TskDO.status_wa_id).append("')");
			List temp = hqlDao.getAllByHql(hql.toString(), new Object[]{projectId, mId});
			//如果该里程碑下有未完成且不是暂停的任务,则里程碑的实际完成时间为null
			if(temp != null && !temp.isEmpty()){
				hqlDao.executeByHql("update MstNodeDO m set m.realEndDate=null where m.id=?", mId);
				mstNode.setRealEndDate(null);
				//如果是最后一个里程碑节点，则还需要设置项目的实际完成时间为null
				if(i == mIdSize - 1){
					hqlDao.executeByHql("update PjtDO p set p.realEndDate=null where p.id=?", projectId);
				}
			}
			//否则，为该里程碑下所有任务的实际完成时间的最大值
			else{
				hql.setLength(0);
				hql.append("select max(t.realEndDate) from TskDO t where t.milestoneId=? and t.statusId in ('")
					.append(TskDO.status_cl_id).append("', '").append(TskDO.status_pa_id).append("', '")
					.append(TskDO.status_fs_id).append("') and t.projectId=? and t.isValid='Y'");
				Object realEndDate = hqlDao.getObjectByHql(hql.toString(), mId, projectId);
				// The aggregate arrives as a plain Object; DateUtils.getDate turns it into the
				// Date stored on both the entity and the row.
				mstNode.setRealEndDate(DateUtils.getDate(realEndDate));	
				hql.setLength(0);
				hql.append("update MstNodeDO m set m.realEndDate = ? where m.id = ?");
				hqlDao.executeByHql(hql.toString(), mstNode.getRealEndDate(), mId);
				//如果是最后一个里程碑节点，则还需要设置项目的实际完成时间为该里程碑的实际完成时间
				if(i == mIdSize - 1){
					// The subquery reads the milestone date just written, so the project gets the
					// same value.
					hqlDao.executeByHql(
							"update PjtDO p set p.realEndDate=(select m.realEndDate from MstNodeDO m where m.id=?) where p.id=?",
							mId, projectId);
				}
			}
		}

	}
	
	/**
	 * Moves a task in the gantt. parentId comes from JSON and means top level when absent.
	 * orderNum is set to the predecessor's plus one, or 1 without a predecessor. If that reaches
	 * the next task's orderNum, the next task and later ones in the plan shift down by one,
	 * limited to the next task's parent when it has one. Example: predecessor at 4 gives 5; a next
	 * task at 5 moves tasks at 5 and above up by one.
	 */
	public void sortTask(JSONObject taskJson) throws Exception {
		String id = taskJson.getString("id");
		taskJson.getString("sortType");
		String planId = taskJson.getString("planId");
		
		String preTaskId = null;
		if(taskJson.has("preTaskId")){
			preTaskId = taskJson.getString("preTaskId");
		}
		
		String nextTaskId = null;
		if(taskJson.has("nextTaskId")){
			nextTaskId = taskJson.getString("nextTaskId");
		}
	
		TskDO task = (TskDO) hqlDao.getObject(TskDO.class, id);
		if(taskJson.has("parentId")){
			task.setParentId(taskJson.getString("parentId"));
		}else{
			task.setParentId("");
		}
		
		if(StringUtils.isNotEmpty(preTaskId)){
			//移动到前一个任务的位置
			TskDO preTask = (TskDO) hqlDao.getObject(TskDO.class, preTaskId);
			if(preTask != null){
				task.setOrderNum(preTask.getOrderNum() + 1);
			}else{
				task.setOrderNum(1);
			}
			
		}else{
			task.setOrderNum(1);
		}
		
		if(StringUtils.isNotEmpty(nextTaskId)){
			TskDO nextTask = (TskDO) hqlDao.getObject(TskDO.class, nextTaskId);
			// A next task already above the new value needs no shift; e.g. predecessor 4 and next
			// 7 give 5 with no update.
			if(nextTask != null && task.getOrderNum() >= nextTask.getOrderNum()){
				List<Object> paramList = new ArrayList<Object>();
				StringBuffer sb = new StringBuffer();
				sb.append("update TskDO set orderNum = orderNum + 1 where planId = ? and orderNum >= ?");
				paramList.add(planId);
				paramList.add(nextTask.getOrderNum());
				
				if(StringUtils.isNotEmpty(nextTask.getParentId())){
					sb.append(" and parentId = ?");
					paramList.add(nextTask.getParentId());
				}
				
				hqlDao.executeByHql(sb.toString(), paramList.toArray());
			}
		}
		hqlDao.updateObject(task);
	}

}
