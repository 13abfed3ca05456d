/*
 * Spring MVC controller under /task that serves the task screens and the AJAX calls behind them.
 * Each page handler reads the logged-in user from ShiroUtils, picks a form page subtype from the
 * task's status or request flags, fills a dataMap that FormUtils.getFormDataListByPageId turns
 * into a JSON form, and puts that JSON plus Y/N permission flags into the Model for the
 * myTaskList, myTask or taskAddOrEdit template. The POST endpoints hand their work to TaskService
 * or UserService and wrap the outcome in R or a plain string. Most handlers catch every exception,
 * log it and still return their view, so a failure renders the page with only the attributes added
 * before the error.
 */
package com.dream.task.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.entity.service.TypeService;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.service.PlanService;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.util.SpringUtils;
import com.dream.prq.domain.PrqDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.AdvancesetService;
import com.dream.system.service.PageService;
import com.dream.system.service.UserService;
import com.dream.system.util.PermissionUtils;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDayRptDO;
import com.dream.task.service.TaskService;
import com.dream.task.util.TaskUtil;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/task")
public class TaskController {

	@Autowired
	AdvancesetService	advService;

	@Autowired
	PageService pageService;

	@Autowired
	TaskService	taskService;

	@Autowired
	UserService	userService;
	
	@Autowired
	PlanService	planService;
	
	@Autowired
	TypeService	typeService;
	
	/**
	 * Used directly only to load the source requirement (PrqDO) by id when a new task is created
	 * from one.
	 */
	@Autowired
	HqlDao hqlDao;

	/**
	 * The bare /task path opens the shared field-management list, scoped to the TSK object type
	 * through the "model" attribute.
	 */
	@GetMapping
	String FieldList(Model model) {
		model.addAttribute("model", "TSK");
		return "common/manage/fieldList";
	}

	/**
	 * Works out the list tab from the request and the user's saved memory JSON. For example, if
	 * memory holds sub type A and the request passes B, B is shown and saved; if the request
	 * passes nothing, A is reused. The view and date types come from memory only when it holds the
	 * sub-type key.
	 */
	@GetMapping("/myTask")
	String myTask(Model model,String type) {
		try {
			UserDO user = ConstantUtils.getUserById(ShiroUtils.getUserId());
			String dateType = "";
			String viewType = "";
			if(StringUtils.isNotEmpty(user.getMemory())) {
				JSONObject json = new JSONObject(user.getMemory());
				if(json.has(UserDO.MEMORY_TASK_SUB_TYPE)) {
					// An empty request value falls back to the remembered one. A different request
					// value is written back, so the next visit without a parameter opens the same
					// tab.
					if(StringUtils.isEmpty(type)) {
						type = json.getString(UserDO.MEMORY_TASK_SUB_TYPE);
					}else {
						String tempType = json.getString(UserDO.MEMORY_TASK_SUB_TYPE);
						if(!type.equals(tempType)) {
							Map<String,Object> map = new HashMap<String,Object>();
							map.put(UserDO.MEMORY_TASK_SUB_TYPE, type);
							userService.updateUserMemory(user.getId(), map);
						}
					}
					viewType = json.getString(UserDO.MEMORY_TASK_VIEW_TYPE);
					dateType = json.getString(UserDO.MEMORY_TASK_DATE_TYPE);
				}
			}
			// Defaults apply when neither the request nor memory gave a value, for example for a
			// user with no memory at all.
			if(StringUtils.isEmpty(type)) {
				type = TskDO.SUB_TYPE_OWN;
			}
			if(StringUtils.isEmpty(dateType)) {
				dateType = TskDO.TSK_DATE_TYPE_ALL;
			}
			if(StringUtils.isEmpty(viewType)) {
				viewType = Constant.VIEW_TYPE_LIST;
			}
			model.addAttribute("breadTabType", type);
			model.addAttribute("dateType", dateType);
			// The display name is looked up from the i18n key built from the date type, for
			// example task.dateType. followed by the chosen value.
			model.addAttribute("dateTypeName", I18nUtils.getMessage("task.dateType."+dateType));
			model.addAttribute("viewType", viewType);
			model.addAttribute("queryObject", type);
			// The report service is fetched from the Spring context on each call rather than
			// injected as a field.
			ReportChartService reportService = SpringUtils.getBean(ReportChartService.class);
			// Loads the list-scope report charts for the TSK object. The charts become Select
			// options for the template.
			List<ReportChartDO> reportList = reportService.getReportChartList("TSK", "RN",ReportChartDO.REPORT_SCOPE_LIST, null);
			List<Select> reportSelectList = new ArrayList<Select>();
			if(StringUtils.isNotEmpty(reportList)) {
				Select select = null;
				for(int i = 0; i < reportList.size(); i++) {
					select = new Select();
					select.setId(reportList.get(i).getId());
					select.setText(reportList.get(i).getName());
					select.setType(reportList.get(i).getChartType());
					// Only the first chart is preselected. With three charts, the first is checked
					// and the other two are not.
					if(i==0) {
						select.setChecked(true);
					}
					reportSelectList.add(select);
				}
			}
			model.addAttribute("reportSelectList", reportSelectList);
		}catch(Exception e) {
			LoggerUtils.error(TaskController.class, e);
		}
		return "task/myTaskList";
	}

	/**
	 * Chooses the form subtype and the Y/N permission flags from the task's status and the current
	 * user's role on it. The chosen page, the dataMap and these flags then drive the myTask
	 * template. If the id matches no task, the exception is logged and the page renders without
	 * task data.
	 */
	@GetMapping("/view/{id}")
	String view(Model model, @PathVariable("id") String id,String isKeepTopWindow,String isGantt) {
		try{
			TskDO task = taskService.get(id);
			String action = task.getAction();
			String subType = "";
			String isAllowPublishAndEdit = "N";
			String isAllowSubmit = "N";
			String isAllowChange = "N";
			String isAllowTransmit = "N";
			String isAllowAddChildTask = "N";
			String curUserId = ShiroUtils.getUserId();
			Map<String,Object> dataMap = new HashMap<String,Object>();
			dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			// Tells the form builder whether this task is a child task, using the same Y/N
			// constants as the other handlers.
			dataMap.put("isAddChild", TskDO.TSK_TYPE_CHILD.equals(task.getTaskType())?Constant.VALID_Y:Constant.VALID_N);
			// A task in status_in opens read-only but may be published or edited.
			if(TskDO.status_in_id.equals(task.getStatusId())) {
				subType = TskDO.SUB_TYPE_VIEW;
				isAllowPublishAndEdit = "Y";
			}else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_nr_id,TskDO.status_rn_id,TskDO.status_np_id)) {
				// The actor check is a containment test on the actor id string, so any listed
				// actor counts, not only the owner.
				if(!StringUtils.isEquals(curUserId,task.getOwnerId())&&!StringUtils.isContain(task.getActorId(), curUserId)) {//非任务执行人(责任人) 只能查看
					subType = TskDO.SUB_TYPE_VIEW;
				}else {
					subType = TskDO.SUB_TYPE_REPORT;//任务执行人(责任人)填报工时
					action = (TskDO.op_report)+"";
					isAllowSubmit = "Y";
					isAllowTransmit = "Y";
					// Prefills the form with today's day report, if one exists, so reopening on
					// the same day shows the figures entered earlier. Its id goes to the model so
					// the save can target that record.
					TskDayRptDO taskDayReport = taskService.getTaskDayReport(id, new Date());
					if(taskDayReport != null){
						dataMap.put(TskDO.report_field_action_date, taskDayReport.getReportDay());
						dataMap.put(TskDO.report_field_rate, taskDayReport.getCopRate());
						dataMap.put(TskDO.report_field_in_work, taskDayReport.getFillWorkload());
						dataMap.put(TskDO.report_field_remain_work, taskDayReport.getForRemWorkload());
						dataMap.put(TskDO.report_field_question, taskDayReport.getIssueRemark());
						model.addAttribute(TskDO.report_field_id, taskDayReport.getId());
					}
				}
				// The creator may change the task, and the owner may add child tasks. These flags
				// are independent of the report/view choice above.
				if(StringUtils.isEqualsOne(curUserId,task.getCreatorId())) {
					isAllowChange = "Y";
				}
				if(StringUtils.isEquals(curUserId,task.getOwnerId())) {
					isAllowAddChildTask = "Y";
				}
			}else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_wa_id)) {//待审核
				subType = TskDO.SUB_TYPE_AUDIT;
				isAllowSubmit = "Y";
				action = (TskDO.op_audit)+"";
				// The audit form is seeded with the task's current total hours as the confirmed
				// workload.
				dataMap.put(FieldUtil.FIELD_NAME_CONFIRMWORKLOAD, taskService.getCurTaskTotalHour(id));
			}else{//其他状态 查看方式
				subType = TskDO.SUB_TYPE_VIEW;
			}
			// For these statuses prepareTask runs with the current user before the form is built,
			// whatever subtype was chosen above.
			if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_np_id,TskDO.status_pa_id,TskDO.status_cl_id,TskDO.status_su_id,TskDO.status_fs_id)) {
				taskService.prepareTask(id, curUserId, "");
			}
			if (StringUtils.isNotEmpty(task.getProjectId())) {
				PermissionUtils.getProjectOrProductBtnPerms(model, "plan", task.getProjectId(), curUserId);
			}else {
				model.addAttribute("btn_EDITTSK", "Y");//项目字段为空时 任务权限无法校验，直接添加权限
			}
			dataMap.put("isNode", task.getIsNode());
			// The page found for TSK and the chosen subtype supplies both the form definition and
			// the tab layout.
			PageDO page = pageService.getPageByType("TSK", subType);
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), id, "TSK",dataMap);
			model.addAttribute("tabs", PageUtils.getPageTabs("TSK", page.getMapField(), false));
			//特殊字段赋值
			model.addAttribute("speciData", TaskUtil.getSpeciFieldInfo(task));
			model.addAttribute("objectType","TSK");
			model.addAttribute("task", task);
			model.addAttribute("pageTitle", page.getName());
			model.addAttribute("isAllowPublishAndEdit", isAllowPublishAndEdit);
			model.addAttribute("isAllowSubmit", isAllowSubmit);
			model.addAttribute("isAllowChange", isAllowChange);
			model.addAttribute("isAllowTransmit", isAllowTransmit);
			model.addAttribute("isAllowAddChildTask", isAllowAddChildTask);
			model.addAttribute("action", action);
			// The total hours and the completion rate are taken for the current user, with hours
			// counted up to today.
			model.addAttribute("curTotalHour", taskService.getCurTotalHour(curUserId, id, new Date()));
			model.addAttribute("curRate", taskService.getCurCopRateHour(curUserId, id));
			model.addAttribute("isGantt", isGantt);
			model.addAttribute("isNode", task.getIsNode());
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);
			model.addAttribute("isTemplate", task.getIsTemplate());
			model.addAttribute("data", arr.toString());
		}catch(Exception e){
			LoggerUtils.error(TaskController.class, e);
		}
		return "task/myTask";
	}


	/**
	 * Opens the audit form for several tasks at once. No task id is passed to the form builder and
	 * an empty TskDO stands in as the task. taskIds goes to the template unchanged so that the
	 * submit can post it to saveBatchAudit.
	 */
	@GetMapping("/batchAudit")
	String batchAudit(Model model,String taskIds) {
		try {
			String action = TskDO.op_audit+"";
			String subType = "";
			String isAllowPublishAndEdit = "N";
			String isAllowSubmit = "Y";
			String isBatchAudit = "Y";
			Map<String,Object> dataMap = new HashMap<String,Object>();
			subType = TskDO.SUB_TYPE_AUDIT;
			PageDO page = pageService.getPageByType("TSK", subType);
			dataMap.put("isBatchAudit", isBatchAudit);
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), null, "TSK",dataMap);
			model.addAttribute("objectType","TSK");
			model.addAttribute("task", new TskDO());
			model.addAttribute("isAllowPublishAndEdit", isAllowPublishAndEdit);
			model.addAttribute("isAllowSubmit", isAllowSubmit);
			model.addAttribute("isBatchAudit", isBatchAudit);
			model.addAttribute("taskIds", taskIds);
			model.addAttribute("action", action);
			model.addAttribute("data", arr.toString());
		}catch(Exception e){
			LoggerUtils.error(TaskController.class, e);
		}
		return "task/myTask";
	}

	/**
	 * Reuses the view form in transmit mode. isOwer tells the form builder whether the current
	 * user owns the task.
	 */
	@GetMapping("/transmitTask")
	String transmitTask(Model model, String id,String isGantt) {
		try{
			TskDO task = taskService.get(id);
			String action = TskDO.op_transmit+"";
			String subType = "";
			String isAllowPublishAndEdit = "N";
			String isAllowSubmit = "Y";
			String isBatchAudit = "N";
			String isTransmit = "Y";
			String isOwer = "N";
			Map<String,Object> dataMap = new HashMap<String,Object>();
			subType = TskDO.SUB_TYPE_VIEW;
			PageDO page = pageService.getPageByType("TSK", subType);
			String userId =  ShiroUtils.getUserId();
			if(StringUtils.isEquals(userId, task.getOwnerId())){
				isOwer = "Y";
			}
			dataMap.put("isTransmit", isTransmit);
			dataMap.put("isOwer", isOwer);
			dataMap.put("isAddChild", TskDO.TSK_TYPE_CHILD.equals(task.getTaskType())?Constant.VALID_Y:Constant.VALID_N);
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), id, "TSK",dataMap);
			// Adds speciData for the task. objectType is set to TSK on the next line.
			model.addAttribute("objectType", model.addAttribute("speciData", TaskUtil.getSpeciFieldInfo(task)));
			model.addAttribute("objectType","TSK");
			model.addAttribute("task", task);
			model.addAttribute("tabs", PageUtils.getPageTabs("TSK", page.getMapField(), false));
			model.addAttribute("isAllowPublishAndEdit", isAllowPublishAndEdit);
			model.addAttribute("isAllowSubmit", isAllowSubmit);
			model.addAttribute("isTransmit", isTransmit);
			model.addAttribute("action", action);
			model.addAttribute("isGantt", isGantt);
			model.addAttribute("data", arr.toString());
		}catch(Exception e){
			LoggerUtils.error(TaskController.class, e);
		}
		return "task/myTask";
	}

	@Log("批量审核任务")
	@ResponseBody
	@PostMapping("/saveBatchAudit")
	public R saveBatchAudit(@RequestParam Map<String, String> map) {
		// The array exists before the try, so the catch can read obj[1]. If the service throws,
		// the message is null.
		Object[] obj = new Object[3];
		try {
			obj = taskService.saveBatchAudit(map);
			return R.ok().put("msg", obj[1]);
		} catch (Exception e) {
			LoggerUtils.error(TaskController.class,e);
			return R.error().put("msg", obj[1]);
		}
	}

	/**
	 * Builds the add/edit form. With an id the existing task is loaded; without one a new TskDO is
	 * prepared with its project. The final attributes are set outside the try, so the template
	 * always gets a task and at least an empty data array.
	 */
	@GetMapping("/addOrEditTask")
	String addOrEditTask(Model model,String id,String taskType,String action,String parentId,String isGantt,String projectId,String srcObjectId,String srcObjectType) {
		JSONArray arr = null;
		String isAllowChange = Constant.VALID_N;
		String isAddChild = Constant.VALID_N;
		TskDO task = new TskDO();
		try{
			Map<String,Object> dataMap = new HashMap<String,Object>();
			if(StringUtils.isNotEmpty(id)){
				task = taskService.get(id);
				// Only tasks in nr, rn or np status are marked as changeable and get the
				// special-field data.
				if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_nr_id,TskDO.status_rn_id,TskDO.status_np_id)){
					isAllowChange = Constant.VALID_Y;
					dataMap.put("isAllowChange", isAllowChange);
					String startDate = null;
					String endDate = null;
					if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_in_id,TskDO.status_nr_id,TskDO.status_np_id,TskDO.status_su_id,TskDO.status_fs_id)){
						startDate = DateUtils.getDateStr(task.getPlanStartDate());
						endDate = DateUtils.getDateStr(task.getPlanEndDate());
					}else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_rn_id,TskDO.status_np_id,TskDO.status_wa_id)){
						startDate = DateUtils.getDateStr(task.getRealStartDate());
						endDate = DateUtils.getDateStr(task.getPlanEndDate());
					}else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_pa_id,TskDO.status_cl_id)){
						startDate = DateUtils.getDateStr(task.getRealStartDate());
						endDate = DateUtils.getDateStr(task.getRealEndDate());
					}
					model.addAttribute("speciData", TaskUtil.getSpeciFieldInfo(task));
				}
			}else{
				// A new task takes the request's projectId. When that is empty and the source is a
				// PRQ, it inherits the project of that requirement, if the requirement is found.
				task.setProjectId(projectId);
				if(StringUtils.isEmpty(projectId) && "PRQ".equals(srcObjectType)){
					PrqDO prq = (PrqDO)hqlDao.getObject(PrqDO.class, srcObjectId);
					if(prq != null){
						task.setProjectId(prq.getProjectId());
					}
				}
				dataMap.put(FieldUtil.FIELD_NAME_PROJECTID, task.getProjectId());//新增时设置项目Id
			}
			dataMap.put(TskDO.ACTION, action);
			// && binds tighter than ||. The form is a child form when a parentId is given with the
			// child task type, or when the loaded task is itself a child.
			if(StringUtils.isNotEmpty(parentId)&&TskDO.TSK_TYPE_CHILD.equals(taskType) || task != null && TskDO.TSK_TYPE_CHILD.equals(task.getTaskType())){
				isAddChild = Constant.VALID_Y;
			}
			// Plan options are offered only when a project is known. Each Select is copied into a
			// Tree with its id, text and checked state so the form builder can render it.
			if (StringUtils.isNotEmpty(task.getProjectId())) {
				List<Select> planList = planService.getPrePlanList("", task.getPlanId(), task.getProjectId(),task.getIsTemplate());
				List<Tree<DataOptionDO>> dataOptionList = new ArrayList<Tree<DataOptionDO>>();
				if (StringUtils.isNotEmpty(planList)) {
					for (Select select : planList) {
						dataOptionList.add(new Tree(select.getId(), select.getText(), select.isChecked()));
					}
				}
				dataMap.put("planList", dataOptionList);
			}
			// Node options depend on the task's plan and are filtered by its parent.
			if (StringUtils.isNotEmpty(task.getPlanId())) {
				List<Select> nodeList = planService.getTaskNodeList(task.getPlanId(),task.getParentId());
				List<Tree<DataOptionDO>> dataOptionList = new ArrayList<Tree<DataOptionDO>>();
				if (StringUtils.isNotEmpty(nodeList)) {
					Tree tree = null;
					for (Select select : nodeList) {
						dataOptionList.add(new Tree(select.getId(), select.getText(), select.isChecked()));
					}
				}
				dataMap.put("nodeList", dataOptionList);
			}
			// Only a Gantt request opens an edit page, the template variant when the task is a
			// template. Every other call uses the add page, even when an id is given.
			String subType = "";
			if (Constant.VALID_Y.equals(isGantt)){
				if(Constant.VALID_Y.equals(task.getIsTemplate())){
					subType = TskDO.SUB_TYPE_TEMPLATE_EDIT;
				}else{
					subType = TskDO.SUB_TYPE_EDIT;
				}
			}else{
				subType = TskDO.SUB_TYPE_ADD;
			}
			// The page is fetched by HQL, limited to valid system pages for TSK and the chosen
			// subtype, rather than through pageService.
			PageDO page = (PageDO) DaoConstant.getDao().getObjectByHql("from PageDO where isValid = 'Y' and isSystem = 'Y' and objectType = ? and subType = ?","TSK",subType);
			dataMap.put("isNode", task.getIsNode());
			// Both branches build the form the same way. The child branch first adds the parent id
			// and the child flag to the dataMap.
			if(Constant.VALID_Y.equals(isAddChild)){
				dataMap.put("isAddChild", isAddChild);
				dataMap.put("parentId", task.getParentId());
				arr = FormUtils.getFormDataListByPageId(page.getId(), id, "TSK",dataMap);
			}else{
				arr = FormUtils.getFormDataListByPageId(page.getId(), id, "TSK",dataMap);
			}
		}catch(Exception e){
			LoggerUtils.error(TaskController.class, e);
			// Resets the task to an empty TskDO if it became null before the error, so that the
			// attribute calls below never dereference null.
			if(task == null){
				task = new TskDO();
			}
		}
		if(Constant.VALID_Y.equals(task.getIsNode())){
			model.addAttribute("pageTitle", "编辑节点");
		}
		model.addAttribute("task", task);
		model.addAttribute("isAddChild", isAddChild);
		// The request's parentId wins; otherwise the loaded task's parent is used.
		model.addAttribute("parentId", StringUtils.isEmpty(parentId)?task.getParentId():parentId);
		model.addAttribute("taskType", taskType);
		model.addAttribute("isAllowChange", isAllowChange);
		model.addAttribute("objectType","TSK");
		model.addAttribute("action", action);
		model.addAttribute("isEdit", StringUtils.isNotEmpty(id)?Constant.VALID_Y:Constant.VALID_N);
		model.addAttribute("id", id);
		model.addAttribute("isGantt", isGantt);
		model.addAttribute("isNode", task.getIsNode());
		model.addAttribute("srcObjectId", srcObjectId);
        model.addAttribute("srcObjectType", srcObjectType);
        model.addAttribute("data", arr == null ? "[]" : arr.toString());
		return "task/taskAddOrEdit";
	}

	@Log("新建")
	@ResponseBody
	@PostMapping("/saveTask")
	public R save(@RequestParam Map<String, Object> map) {
		// The service returns the saved TskDO in slot 0 and a message in slot 1. The new id is
		// sent back so the client can reopen the record.
		Object[] obj = new Object[3];
		try {
			obj = taskService.saveOrUpdate(map);
			TskDO task =(TskDO) obj[0];
			return R.ok().put("msg", obj[1]).put("id", task.getId());
		} catch (Exception e) {
			LoggerUtils.error(TaskController.class,e);
			return R.error().put("msg", obj[1]);
		}
	}

	@PostMapping("/remove")
	@ResponseBody
	public R remove(String ids) {
		// An empty result means everything was removed. Otherwise the service message is combined
		// with text saying these tasks have logged hours and cannot be deleted.
		String msg = taskService.remove(ids,false);
		if(StringUtils.isEmpty(msg)){
			return R.ok();
		} else {
			return R.error().put("msg",msg+" 任务登记了工时，不允许删除");
		}
	}

	@ResponseBody
	@PostMapping("/getTaskWorkDays")
	public int getTaskWorkDays(Date startDate,Date endDate){
		// Returns 0 when either date is missing instead of passing nulls to DateUtils.
		if(StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)){
			return 0;
		}
		return DateUtils.getWorkDays(startDate, endDate);
	}

	@ResponseBody
	@PostMapping("/getTaskReport")
	public TskDayRptDO getTaskReport(String taskId,Date actionDate){
		// When no report exists for that date, a blank one is returned so the client always
		// receives the total workload the user has logged up to that date.
		TskDayRptDO tskDayRpt = taskService.getTaskDayReport(taskId, actionDate);
		if(tskDayRpt == null){
			tskDayRpt = new TskDayRptDO();
		}
		tskDayRpt.setTotalWorkLoad(taskService.getCurTotalHour(ShiroUtils.getUserId(), taskId, actionDate));
		return tskDayRpt;
	}


	@GetMapping("/linkTaskList")
	public String linkTaskList(Model model, String operateType) {
		model.addAttribute("queryObject", operateType);
		return "task/linkTaskList";
	}

	/**
	 * Passes the posted filters to TaskService as a SearchVo and returns its board body string.
	 * The response is null on error.
	 */
	@PostMapping("/getTaskBoard")
	@ResponseBody
	String getTaskBoard(@RequestParam Map<String, Object> params) {
		try{
			SearchVo vo = new SearchVo(params);
			String bodyData = taskService.getTaskBoard(vo);
			return bodyData;
		} catch (Exception e) {
			LoggerUtils.error(this.getClass(), this.getClass().getName() + ".getBodyData()\n", e);
			return null;
		}
	}

	/**
	* 更新当前用户的记忆设置
	*/
	@PostMapping("/updateUserMemoryByTask")
	@ResponseBody
	String updateUserMemoryByTask(@RequestParam Map<String, Object> params) {
		try{
			// The posted parameters go to the memory store unchanged. This is the same store that
			// myTask reads for the sub, view and date types.
			userService.updateUserMemory(ShiroUtils.getUserId(), params);
		} catch (Exception e) {
			LoggerUtils.error(this.getClass(), this.getClass().getName() + ".getBodyData()\n", e);
		}
		return null;
	}

	@PostMapping("/getTasksByMilestoneId")
	@ResponseBody
	String getTasksByMilestoneId(String milestoneId) {
		String tasks = "";
		try{
			tasks = taskService.getTasksByMilestoneId(milestoneId);
		} catch (Exception e) {
			LoggerUtils.error(this.getClass(), this.getClass().getName() + ".getTasksByMilestoneId()\n", e);
		}
		return tasks;
	}

	/**
	* 批量更新任务状态
	*
	* @param taskData
	* @return
	*/
	@PostMapping("/updateTaskStatus")
	@ResponseBody
	String updateTaskStatus(@RequestBody String taskData) {
		try{
			if(StringUtils.isNotEmpty(taskData)) {
				JSONObject dataJson = new JSONObject(taskData);
				taskService.updateTaskStatus(dataJson.getString("taskIds"),dataJson.getInt("action"));
			}
		} catch (Exception e) {
			LoggerUtils.error(this.getClass(), this.getClass().getName() + ".updateTaskStatus()\n", e);
		}
		return "";
	}
}
