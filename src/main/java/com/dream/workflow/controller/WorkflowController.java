/*
 * Spring MVC controller under /workflow that serves workflow configuration pages, workflow record
 * forms and the actions that move, save, forward, reassign and delete workflow data. View
 * endpoints fill the Model and return a template name, while @ResponseBody endpoints return R
 * results, plain strings or lists. The form pages share one path: they resolve an instance, a node
 * or a transition, put the login user and any belong id into a dataMap, and pass it to
 * FormUtils.getFormDataListByPageId to build the JSON form data. Most methods catch every
 * exception, log it, and still return a view name or R.error(). skipAnyNode depends on getNodeList
 * writing currentNodeId into the request map before that key is read again.
 */
package com.dream.workflow.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.util.EntityUtil;
import com.dream.entity.util.RuleUtil;
import com.dream.field.util.FieldUtil;
import com.dream.message.domain.MessageDO;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.exception.BaseException;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.util.FilterUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.system.domain.AdvancesetDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.AdvancesetService;
import com.dream.system.service.MenuService;
import com.dream.system.service.PageService;
import com.dream.system.service.UserService;
import com.dream.system.util.PermissionUtils;
import com.dream.system.util.RoleConstants;
import com.dream.task.domain.TskDO;
import com.dream.wfs.domain.base.WfRelateObject;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.service.UserAgentService;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.WebContantUtil;
import com.dream.workflow.util.WorkflowDisposeUtil;
import com.dream.workflow.util.WorkflowUtil;
import com.dream.workflow.vo.DisposeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程管理
 */
@Controller
@RequestMapping("/workflow")
public class WorkflowController{
	@Autowired
	private WorkflowService workflowService;
	
	/**
	 * Read only by advance() to load the settings list for an object type.
	 */
	@Autowired
	private AdvancesetService advService;
	
	@Autowired
	private PageService pageService;
	
	@Autowired
	private UserAgentService userAgentService;
	
	@Autowired
	private InstanceService instanceService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private MenuService menuService;
	
	/**
	 * Used only by workflowProcess to load transitions by id; every other lookup goes through
	 * DaoConstant.getDao().
	 */
	@Autowired
	private HqlDao hqlDao;
	
	@GetMapping()
	String Workflow() {
		return "workflow/workflowMngList";
	}

	@GetMapping("/add")
	String add() {
		return "workflow/workflowAdd";
	}

	/**
	 * Calls baseInfoEdit first to fill the code rule, menu and predecessor attributes, and
	 * discards the view name it returns. The workflow loaded by id then replaces the "workflow"
	 * attribute that baseInfoEdit set from getWorkflowByType.
	 */
	@GetMapping("/edit/{id}")
	String edit(@PathVariable("id") String id, Model model) {
		WorkflowDO workflow = workflowService.get(id);
		baseInfoEdit(model, workflow.getObjectType());
		model.addAttribute("workflow", workflow);
		return "workflow/workflowEdit";
	}

	@PostMapping("/remove")
	@ResponseBody
	public R remove(String ids) {
		// R.ok() is returned only when workflowService.remove(ids) returns 0; any other return
		// value gives R.error().
		if (workflowService.remove(ids) == 0) {
			return R.ok();
		} else {
			return R.error();
		}
	}

	/** 
	 * 函数功能说明
	 * <li>显示基础信息</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/baseInfo")
	String baseInfo(Model model, String objectType) {
		// Any exception, for example while parsing codeRule as JSON, is logged and the baseInfo
		// view is still returned with only the attributes added before the failure.
		try {
			model.addAttribute("model", objectType);
			WorkflowDO workflow = workflowService.getWorkflowByType(objectType);
			String codeSign = "";
			String codeSuffix = "";
			// codeRule is held as a JSON string. Its codeSign and codeSuffix are used only when
			// present and non-empty, otherwise they stay "". The objectType and ENTITY_RULE_SN
			// defaults apply only when codeRule itself is empty, unlike baseInfoEdit, which
			// applies them per key.
			if (StringUtils.isNotEmpty(workflow.getCodeRule())) {
				JSONObject json = new JSONObject(workflow.getCodeRule());
				if (json.has("codeSign")
						&& StringUtils.isNotEmpty(json.get("codeSign")))
					codeSign = json.getString("codeSign");
				if (json.has("codeSuffix")
						&& StringUtils.isNotEmpty(json.get("codeSuffix")))
					codeSuffix = json.getString("codeSuffix");
			} else {
				codeSign = objectType;
				codeSuffix = EntityDO.ENTITY_RULE_SN;
			}
			// Scope is tested by substring. "PJT,DEPT" gives "项目, 部门", "DEPT" alone gives "部门",
			// and a scope containing neither token sets an empty scopeName.
			if(StringUtils.isNotEmpty(workflow.getScope())) {
				String scopeName = "";
				if(workflow.getScope().indexOf("PJT")>-1) {
					scopeName="项目";
				}
				if(workflow.getScope().indexOf("DEPT")>-1) {
					if(StringUtils.isNotEmpty(scopeName)) {
						scopeName +=", 部门";
					}else {
						scopeName="部门";
					}
				}
				workflow.setScopeName(scopeName);
			}
			model.addAttribute("workflow", workflow);
			// The rule shown is codeSign followed directly by the value RuleUtil resolves for
			// codeSuffix. With an empty codeRule that is the objectType followed by the value for
			// ENTITY_RULE_SN.
			model.addAttribute("codeRule", codeSign
					+ RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/baseInfo";
	}

	/**
	 * 函数功能说明
	 * <li>动态属性编辑功能</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/baseInfoEdit")
	String baseInfoEdit(Model model, String objectType) {
		try {
			model.addAttribute("model", objectType);
			WorkflowDO workflow = workflowService.getWorkflowByType(objectType);
			// The defaults are set before parsing, so a codeRule that has only codeSign still ends
			// up with ENTITY_RULE_SN as its suffix.
			String codeSign = objectType;
			String codeSuffix = EntityDO.ENTITY_RULE_SN;
			if (StringUtils.isNotEmpty(workflow.getCodeRule())) {
				JSONObject json = new JSONObject(workflow.getCodeRule());
				if (json.has("codeSign")
						&& StringUtils.isNotEmpty(json.get("codeSign")))
					codeSign = json.getString("codeSign");
				if (json.has("codeSuffix")
						&& StringUtils.isNotEmpty(json.get("codeSuffix")))
					codeSuffix = json.getString("codeSuffix");
			}
			model.addAttribute("codeSuffixList",
					RuleUtil.getCodeSuffixList(codeSuffix));
			model.addAttribute("codeSign", codeSign);
			model.addAttribute("codeSuffix",
					RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));
			model.addAttribute("workflow", workflow);
			// Both the workflow's own id and its current predecessor id are passed to build the
			// selectable predecessor list.
			model.addAttribute("preWorkflowList", workflowService.getPreWorkflowList(workflow.getId(), workflow.getPreWorkflowId()));
			List<Tree<MenuDO>> menuSelectList = menuService.displayPositionSelectList(workflow.getId(), true);
			model.addAttribute("menuSelectList", menuSelectList);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/baseInfoEdit";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>流程自定义新增</li>
	 * 
	 * @param model
	 * @param preId
	 * @return
	 */
	@GetMapping("/baseInfoAdd")
	String baseInfoAdd(Model model, String preId) {
		try {
			// A fresh object type comes from the service and becomes the "model" attribute and the
			// default codeSign of the new workflow.
			String objectType = workflowService.generateCustomWfType();
			model.addAttribute("model", objectType);
			WorkflowDO workflow = new WorkflowDO();
			String codeSign = objectType;
			String codeSuffix = EntityDO.ENTITY_RULE_SN;
			// The JSON branch runs only if a newly constructed WorkflowDO already carries a
			// codeRule. Otherwise the generated type and ENTITY_RULE_SN are used.
			if (StringUtils.isNotEmpty(workflow.getCodeRule())) {
				JSONObject json = new JSONObject(workflow.getCodeRule());
				if (json.has("codeSign")
						&& StringUtils.isNotEmpty(json.get("codeSign")))
					codeSign = json.getString("codeSign");
				if (json.has("codeSuffix")
						&& StringUtils.isNotEmpty(json.get("codeSuffix")))
					codeSuffix = json.getString("codeSuffix");
			}
			// New workflows start with scope "PJT,DEPT", which baseInfo later shows as both scope
			// names. preId is stored as the predecessor so the predecessor list opens with it.
			workflow.setScope("PJT,DEPT");
			workflow.setPreWorkflowId(preId);
			model.addAttribute("codeSuffixList",
					RuleUtil.getCodeSuffixList(codeSuffix));
			model.addAttribute("codeSign", codeSign);
			model.addAttribute("codeSuffix",
					RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));
			model.addAttribute("workflow", workflow);
			// The id passed here is that of an unsaved WorkflowDO, the same argument that
			// baseInfoEdit passes for a stored one.
			model.addAttribute("preWorkflowList", workflowService.getPreWorkflowList(workflow.getId(), workflow.getPreWorkflowId()));
			List<Tree<MenuDO>> menuSelectList = menuService.displayPositionSelectList(workflow.getId(), true);
			model.addAttribute("menuSelectList", menuSelectList);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/baseInfoAdd";
	}

	/**
	 * 
	 * 函数功能说明
	 * <li>修改实现类</li>
	 * 
	 * @param workflow
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/saveOrUpdate")
	public R saveOrUpdate(WorkflowDO workflow) {
		try {
			// The id returned by the service is sent back under "id". A BaseException's message
			// goes to the caller as is, while any other exception is logged and returns a bare
			// R.error().
			String id = workflowService.saveOrUpdate(workflow);
			return R.ok().put("id", id);
		} catch (BaseException e) {
			return R.error(e.getMessage());
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
			return R.error();
		}
	}
	
	/** 
	 * 函数功能说明
	 * <li>流程设计器的更多操作</li>
	 * 
	 * @param id
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/getWorkflowMenuOperate")
	public String getWorkflowMenuOperate(String id) {
		// Builds a comma-separated list of icon class strings from the cached workflow. The
		// external-link icon is always first, the trash icon is added only when isSystem is not
		// VALID_Y, and the power-off icon carries "reStart" when closed and "isClose" otherwise. A
		// non-system open workflow gives "fa fa-external-link,fa fa-trash-alt,fa fa-power-off
		// isClose".
		WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(id);
		String operateStr ="fa fa-external-link";
		if(!Constant.VALID_Y.equals(workflow.getIsSystem())) {
			operateStr = operateStr+",fa fa-trash-alt";
		}
		if(Constant.VALID_Y.equals(workflow.getIsClose())) {
			operateStr = operateStr+",fa fa-power-off reStart";
		}else {
			operateStr = operateStr+",fa fa-power-off isClose";
		}
		return operateStr;
	}
	
	@GetMapping("/statusList")
	String statusList(Model model, String objectType) {
		model.addAttribute("objectType", objectType);
		return "common/manage/statusList";
	}

	/**
	 * 
	 * 函数功能说明
	 * <li>自定义字段</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/fieldList")
	String FieldList(Model model, String objectType) {
		model.addAttribute("model", objectType);
		// Adds the current user's management permissions for this object type to the model, for
		// the shared field list view.
		PermissionUtils.getMngPermsToModel(model, objectType, ShiroUtils.getUserId());
		return "common/manage/fieldList";
	}

	/**
	 * 
	 * 函数功能说明
	 * <li>页面管理</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/pageList")
	String pageList(Model model, String objectType) {
		model.addAttribute("model", objectType);
		// Same permission loading as the field list, for the shared page list view.
		PermissionUtils.getMngPermsToModel(model, objectType, ShiroUtils.getUserId());
		return "common/manage/pageList";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>流程实例列表</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/instanceList")
	String instanceList(Model model, String objectType) {
		model.addAttribute("objectType", objectType);
		return "workflow/instanceList";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>高级设置</li>
	 * 
	 * @param model
	 * @param objectType
	 * @return
	 */
	@GetMapping("/advance")
	String advance(Model model, String objectType) {
		// Each setting becomes a model attribute named after the setting, holding its val. When
		// num is non-null it is also exposed under name + "Num", so a setting "x" with num 5
		// yields attributes "x" and "xNum" = 5. A later setting with the same name overwrites an
		// earlier one.
		List<AdvancesetDO> advList = advService.getAdvanceSetList(objectType);
		for(AdvancesetDO adv:advList) {
			model.addAttribute(adv.getName(), adv.getVal());
			if(adv.getNum()!=null) {
				model.addAttribute(adv.getName()+"Num", adv.getNum());
			}
		}
		model.addAttribute("objectType", objectType);
		return "common/manage/advance";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>显示我的流程数据</li>
	 * 
	 * @param model
	 * @param objectType
	 * @param belongId
	 * @param belongType
	 * @return
	 */
	@GetMapping("/myWorkflowList")
	String myWorkflowList(Model model, String objectType, String belongId, String belongType) {
		try {
			//选择当前用户有权限访问的列表视图
			String[] view = PageUtils.getViewTypeAndIdByUserId(objectType, ShiroUtils.getUserId());
			String viewType = view[0];
			String viewId = view[1];
			
			model.addAttribute("viewType", viewType);
			model.addAttribute("viewId", viewId);
			model.addAttribute("breadTabType", objectType);
			model.addAttribute("queryObject", objectType);
			model.addAttribute("objectType", objectType);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			
			// pageName is an out-parameter. getPageList appends the current view's name to it, so
			// it must be read only after the call.
			StringBuffer pageName = new StringBuffer();
			model.addAttribute("viewList", pageService.getPageList(viewId, Constant.VIEW_TYPE_LIST, objectType, pageName));
			model.addAttribute("curViewName", pageName.toString());
			
			String userId = ShiroUtils.getUserId();
			// Generic permissions are always loaded. With a belongId the button flags come from
			// the project or product permissions, while without one the add, edit, export and
			// delete buttons are all switched on.
			PermissionUtils.getPermsToModel(model, objectType, ShiroUtils.getUserId());
			if(StringUtils.isNotEmpty(belongId)) {
				PermissionUtils.getProjectOrProductBtnPerms(model, objectType, belongId, userId);
			}else {
				model.addAttribute("btn_ADD", Constant.VALID_Y);
				model.addAttribute("btn_EDIT", Constant.VALID_Y);
				model.addAttribute("btn_EXP", Constant.VALID_Y);
				model.addAttribute("btn_DEL", Constant.VALID_Y);
			}
			//获取关联报表
			ReportChartService reportService = SpringUtils.getBean(ReportChartService.class);
			// Only report charts with list scope for this object type are loaded. An empty result
			// leaves reportSelectList empty.
			List<ReportChartDO> reportList = reportService.getReportChartList(objectType, "RN", ReportChartDO.REPORT_SCOPE_LIST, null);
			List<Select> reportSelectList = new ArrayList();
			if(StringUtils.isNotEmpty(reportList)) {
				Select select = null;
				for(int i=0;i<reportList.size();i++) {
					select = new Select();
					select.setId(reportList.get(i).getId());
					select.setText(reportList.get(i).getName());
					select.setType(reportList.get(i).getChartType());
					// The first report is pre-selected. For three reports, only index 0 gets
					// checked = true.
					if(i==0) {
						select.setChecked(true);
					}
					reportSelectList.add(select);
				}
			}
			model.addAttribute("reportSelectList", reportSelectList);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/myWorkflowList";
	}
	
	@GetMapping("/addOrEditWorkflow/{id}")
	String addOrEditWorkflow(Model model, @PathVariable("id") String id, String objectType, String isEdit,String belongId,String belongType,String srcObjectId,String srcObjectType) {
		NodeDO node = null;
		try {
			// Without an objectType the method returns an empty view name at once, before any
			// model attribute is set.
			if(StringUtils.isEmpty(objectType)) return "";
			String errorMsg = "";
			// The instance is resolved from the record id, type and belong scope. When none is
			// found, only errorMsg is set, node stays null, and the method returns the error
			// dialog view further down.
			InstanceDO instance = instanceService.getInstanceByBusinessKey(id, objectType,belongId,belongType);
			if(instance == null) {
				errorMsg = "流程未配置，不允许操作，请联系管理员！";
			}else {
			   // An empty id means a new record, so the form starts at the instance's start node.
			   // Otherwise the record's current node is used.
			   if(StringUtils.isEmpty(id)) {
					node = instanceService.getStartNodeByInstanceId(instance.getId());
				}else {
					node = instanceService.getCurrentNodeId(id, instance.getId());
				}
				
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// Only the id matching belongType is filled. For belongType "PRD", productId is
				// belongId and projectId and departmentId are "". All three keys are always put.
				dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
				
				String projectId="";
				String productId="";
				String departmentId="";
				if("PJT".equals(belongType)) {
					projectId=belongId;
				}else if("PRD".equals(belongType)) {
					productId=belongId;
				}else if("DEPT".equals(belongType)) {
					departmentId=belongId;
				}
				dataMap.put("projectId", projectId);
				dataMap.put("productId", productId);
				dataMap.put("departmentId", departmentId);
				JSONArray arr = new JSONArray();
				String pageTitle = instance.getTitle();
				//获取流程配置信息
				if (node == null) {
					errorMsg = "节点未配置，不允许操作，请联系管理员！";
				} else if(StringUtils.isEmpty(node.getWorkflowPageId())){
					errorMsg = "页面未配置，不允许操作，请联系管理员！";
				} else {
					
					//如果是编辑模式
					if(Constant.VALID_Y.equals(isEdit)) {
						WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
						pageTitle =  "编辑"+(StringUtils.isNotEmpty(workflow.getSimpleName())?workflow.getSimpleName():workflow.getName());
						arr = FormUtils.getFormDataListByPageId(WebContantUtil.EDIT_PAGE, id, objectType, dataMap);
						model.addAttribute("notShowDetailTabs", Constant.VALID_Y);
					} else {
						// Outside edit mode the node's own page provides the form, and its
						// mapField provides the tabs.
						PageDO page = pageService.get(node.getWorkflowPageId());
						arr = FormUtils.getFormDataListByPageId(page.getId(), id, objectType, dataMap);
						model.addAttribute("pageId", page.getId());
						model.addAttribute("tabs", PageUtils.getPageTabs(objectType, page.getMapField(), false));
					}
				}
				model.addAttribute("objectType", objectType);
				model.addAttribute("pageTitle", pageTitle);
				// arr starts as an empty JSONArray, so when the page is missing "data" is "[]".
				model.addAttribute("data", arr.toString());
				model.addAttribute("workflowId", instance.getId());
			}
			// isEdit here reflects only whether an id was given, not the isEdit request parameter.
			model.addAttribute("isEdit",  StringUtils.isNotEmpty(id)?Constant.VALID_Y:Constant.VALID_N);
			model.addAttribute("objectId",  StringUtils.isNotEmpty(id)?id:"");
			model.addAttribute("errorMsg", errorMsg);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			model.addAttribute("srcObjectId", srcObjectId);
			model.addAttribute("srcWorkflowType", srcObjectType);
			// The node is null either when no instance was found or when the service returned no
			// node. Both cases render the error dialog.
			if(node == null) {
				return "workflow/errorDialog";
			}
			model.addAttribute("canUpdateRelate",  node.getCanUpdateRelate());
			model.addAttribute("canUpdateFile",  node.getCanUpdateFile());
			model.addAttribute("currentNodeId",  node.getId());
			
			//开始节点详情、列表显示
			if("start-state".equals(node.getType())) {
				model.addAttribute("notShowDetailTabs", "Y");
				List<TransitionDO> tranList = instanceService.getTransitionByNodeId(node.getId(), "", "","");
				List<TransitionDO> newTranList = new ArrayList<TransitionDO>();
				if(StringUtils.isEmpty(id) && StringUtils.isNotEmpty(tranList)) {
					TransitionDO newTran = null;
					for(TransitionDO tran:tranList) {
						newTranList.add(tran);
						newTran = tran.clone();
						newTran.setName(newTran.getName()+ "并新建");
						newTran.setIsContinue(Constant.VALID_Y);
						newTranList.add(newTran);
					}
					tranList = newTranList;
				}
				model.addAttribute("tranList", tranList);
				return "workflow/workflowAdd";
			}else if(Constant.VALID_Y.equals(isEdit)) {
				return "workflow/workflowEdit";
			}else {
				// The read-only view loads the record through the entity class derived from
				// objectType. speciData is added only when the record exists.
				BaseWorkflow baseData = (BaseWorkflow) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), id);;
				if(baseData!=null) {
					model.addAttribute("speciData", WorkflowUtil.getSpeciFieldInfo(baseData,objectType));
				}
				model.addAttribute("pageTitle", "查看流程");
				return "workflow/workflowView";
			}
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
			// Any exception during the lookups returns the error dialog view instead of an empty
			// name.
			return "workflow/errorDialog";
		}
	}

	/** 
	 * 函数功能说明
	 * <li>加载流程处理页面</li>
	 * 
	 * @param model
	 * @param id
	 * @param objectType
	 * @param workflowId
	 * @param currentNodeId
	 * @param toNodeId
	 * @param tranId
	 * @param isOpenEntity
	 * @param belongId
	 * @param belongType
	 * @return
	 */
	@GetMapping("/workflowProcess/{id}")
	String workflowProcess(Model model, @PathVariable("id") String id, String objectType,String workflowId, String currentNodeId,String toNodeId,String tranId, String isOpenEntity,String belongId,String belongType) {
		try {
			String tranName = "";
			String tranType = "";
			String workflowPageId = "";
			String srcWorkflowId = "";
			String deriveWorkflowType = "";
			String deriveWorkflowId = "";
			String toDeriveNodeId = "";
			String tranMapField = "";
			String hasSave = "";
			// Entity types read a LifecycleTransitionDO and replace the toNodeId parameter with
			// the target lifecycle phase id. Workflow types read a TransitionDO, which is the only
			// source of srcWorkflowId and hasSave. If getObject returns null, the getName call
			// throws and the catch returns an empty view name.
			if(StringUtils.isEntity(objectType)) {
				LifecycleTransitionDO lifeTran = (LifecycleTransitionDO) hqlDao.getObject(LifecycleTransitionDO.class, tranId);
				tranName = lifeTran.getName();
				tranType = lifeTran.getType();
				workflowPageId = lifeTran.getDerivePageId();
				deriveWorkflowType = lifeTran.getToWorkflowType();
				deriveWorkflowId = lifeTran.getToWorkflowId();
				toDeriveNodeId = lifeTran.getToNodeId();
				tranMapField = lifeTran.getMapField();
				toNodeId = lifeTran.getToLcPhaseId();
			}else {
				TransitionDO tran = (TransitionDO) hqlDao.getObject(TransitionDO.class, tranId);
				tranName = tran.getName();
				tranType = tran.getType();
				workflowPageId = tran.getWorkflowPageId();
				deriveWorkflowType = tran.getDeriveWorkflowType();
				deriveWorkflowId = tran.getDeriveWorkflowId();
				srcWorkflowId = tran.getWorkflowId();
				toDeriveNodeId = tran.getToDeriveNodeId();
				tranMapField = tran.getMapField();
				hasSave = tran.getHasSave();
			}
			
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			String projectId="";
			String productId="";
			String departmentId="";
			if("PJT".equals(belongType)) {
				projectId=belongId;
			}else if("PRD".equals(belongType)) {
				productId=belongId;
			}else if("DEPT".equals(belongType)) {
				departmentId=belongId;
			}
			// Unlike addOrEditWorkflow, only non-empty belong ids are put into dataMap, so the
			// other two keys are absent rather than "".
			if(StringUtils.isNotEmpty(projectId)) {
				dataMap.put("projectId", projectId);
			}
			if(StringUtils.isNotEmpty(productId)) {
				dataMap.put("productId", productId);
			}
			if(StringUtils.isNotEmpty(departmentId)) {
				dataMap.put("departmentId", departmentId);
			}
			// A reject builds its form from the fixed page key "REJECT". Every other type uses the
			// transition's page, and when that page is not found no data, pageId or tabs are
			// added.
			if("REJECT".equals(tranType)) {
				JSONArray arr = FormUtils.getFormDataListByPageId("REJECT", id, objectType, dataMap);
				model.addAttribute("data", arr.toString());
			}else {
				PageDO page = pageService.get(workflowPageId);
				if(page != null) {
					JSONArray arr = null;
					if("DERIVE".equals(tranType)) {
						// For a derive, mapField is a JSON object holding mappingField and
						// deriveType. When mapField is empty, the new record's form is built from
						// dataMap with only the user and belong ids.
						String mapField = tranMapField;
						if(StringUtils.isNotEmpty(mapField)) {
							JSONObject jsonMapField = new JSONObject(mapField);
							String mappingField = jsonMapField.getString("mappingField");
							String deriveType = jsonMapField.getString("deriveType");
							// When deriving into an entity type, the target lifecycle id and the
							// phaseId of the target lifecycle phase are also given to the form.
							if(StringUtils.isEntity(deriveType)) {
								dataMap.put("lifecycleId", deriveWorkflowId);
								LifecyclePhaseDO lifecyclePhase = (LifecyclePhaseDO) DaoConstant.getDao().getObject(LifecyclePhaseDO.class, toDeriveNodeId);
								if(lifecyclePhase!=null) {
									dataMap.put("phaseId", lifecyclePhase.getPhaseId());
								}
							}
							Map<String,String> fieldMap = new HashMap<String, String>();
							if(StringUtils.isNotEmpty(mappingField)) {
								// mappingField holds ";"-separated entries of the form
								// target:src1,src2. For "title:name;remark:name,code" the query
								// selects t.name, t.name, t.code, and dataMap receives title = the
								// name value and remark = the name value + "," + the code value.
								// Each non-empty entry must contain ':', or fieldMapArr[1] throws
								// and the catch returns an empty view name.
								List<String> fieldMapList = StringUtils.getListFromString(mappingField, ";");
								String[] fieldMapArr = null;
								String[] fieldArr = null;
								StringBuffer sb = new StringBuffer("select");
								String tableName = StringUtils.getTableNameByType(objectType);
								String tableExtName = StringUtils.getExtTableNameByType(objectType);
								boolean isNotFirst = false;
								for(String field: fieldMapList) {
									if(StringUtils.isNotEmpty(field)) {
										fieldMapArr = field.split(":");
										fieldArr = fieldMapArr[1].split(",");
										for(int i=0;i<fieldArr.length;i++) {
											// The pseudo-field fileSign is not selected. It only
											// flags the mapping and records the source object id
											// and type in dataMap.
											if(StringUtils.isEquals("fileSign", fieldArr[i])){
												dataMap.put("isDeriveMapping", Constant.VALID_Y);
												dataMap.put("deriveObjectId", id);
												dataMap.put("deriveObjectType", objectType);
											}else {
												// isNotFirst adds commas between columns, and only
												// for columns that are actually appended, so the
												// select list never starts with a comma.
												if(isNotFirst) {
													sb.append(",");
												}
												// Custom fields are read from the extension table
												// (alias te), and all other fields from the main
												// table (alias t).
												if(FieldUtil.isCustomField(fieldArr[i])) {
													sb.append(" te."+fieldArr[i]);
												}else {
													sb.append(" t."+fieldArr[i]);
												}
												isNotFirst = true;
											}
										}
										fieldMap.put(fieldMapArr[0], fieldMapArr[1]);
									}
								}
								// Joins the main row with its extension row by objectId and
								// selects only the source record whose id is passed as the single
								// bind parameter.
								sb.append(" from "+tableName+" t, "+tableExtName+" te where t.id = te.objectId and t.id = ?");
								Map<String, Object> dataValueMap = DaoConstant.getSqlDao().getMapDataBySql(sb.toString(), id);
								if(fieldMap!=null && fieldMap.size()>0) {
									String[] nameArry = null;
									String value = "";
									// Each target key gets its source columns' values joined by
									// ",". A column missing from the row turns into the text
									// "null" through String.valueOf.
									for(String key: fieldMap.keySet()) {
										nameArry = fieldMap.get(key).split(",");
										value = "";
										for(String name:nameArry) {
											if(StringUtils.isEmpty(value)) {
												value = String.valueOf(dataValueMap.get(name));
											}else {
												value = value+","+String.valueOf(dataValueMap.get(name));
											}
										}
										dataMap.put(key, value);
									}
								}
								dataMap.put("isMapField", Constant.VALID_Y);
							}
						}
						// The derived form is built with an empty id for the target type, so it
						// shows a new record of that type prefilled from dataMap.
						arr = FormUtils.getFormDataListByPageId(page.getId(), "", deriveWorkflowType, dataMap);
					}else {
						arr = FormUtils.getFormDataListByPageId(page.getId(), id, objectType, dataMap);
					}
					model.addAttribute("pageId", page.getId());
					model.addAttribute("data", arr.toString());
					model.addAttribute("tabs", PageUtils.getPageTabs(objectType, page.getMapField(), false));
				}
			}
			model.addAttribute("pageTitle", tranName);
			model.addAttribute("objectType", objectType);
			model.addAttribute("workflowId", workflowId);
			model.addAttribute("objectId", id);
			model.addAttribute("currentNodeId", currentNodeId);
			model.addAttribute("toNodeId", toNodeId);
			model.addAttribute("hasSave", hasSave);
			model.addAttribute("transitionId", tranId);
			model.addAttribute("transitionType", tranType);
			model.addAttribute("isOpenEntity", isOpenEntity);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			
			// speciData is loaded for every type except DERIVE: entity records go through
			// EntityUtil after their objectType is set, and workflow records through WorkflowUtil.
			if(!"DERIVE".equals(tranType)) {
				if(StringUtils.isEntity(objectType)) {
					BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType),id);;
					if(baseData!=null) {
						baseData.setObjectType(objectType);
						model.addAttribute("speciData", EntityUtil.getSpeciFieldInfo(baseData));
					}
				}else {
					BaseWorkflow baseData = (BaseWorkflow) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), id);;
					if(baseData!=null) {
						model.addAttribute("speciData", WorkflowUtil.getSpeciFieldInfo(baseData,objectType));
					}
				}
			}
			if("REJECT".equals(tranType)) {
				return "workflow/workflowReject";
			}else if("DERIVE".equals(tranType)){
				//派生变迁：按派生目标类型打开对应页面
				model.addAttribute("isDerive", Constant.VALID_Y);
				model.addAttribute("toNodeId", toDeriveNodeId);
				model.addAttribute("objectType", deriveWorkflowType);
				
				// A workflow target reopens the process view for a new record (empty objectId) and
				// keeps the source id and type so the derived record can link back.
				if(StringUtils.isWorkflow(deriveWorkflowType)) {
					model.addAttribute("workflowId", deriveWorkflowId);
					model.addAttribute("objectId", "");
					model.addAttribute("currentNodeId", currentNodeId);
					model.addAttribute("srcObjectId", id);
					model.addAttribute("srcWorkflowType", objectType);
					return "workflow/workflowProcess";
				}else if(StringUtils.isEntity(deriveWorkflowType)) {
					model.addAttribute("id", "");
					model.addAttribute("srcObjectId", id);
					model.addAttribute("srcWorkflowId", srcWorkflowId);
					model.addAttribute("srcWorkflowType", objectType);
					model.addAttribute("transitionId", tranId);
					model.addAttribute("action", TskDO.op_derive);
					// A task target uses the task form with a non-template TskDO. Every other
					// entity target falls through to entityAddOrEdit.
					if("TSK".equals(deriveWorkflowType)) {
						model.addAttribute("pageTitle", tranName);
						model.addAttribute("taskType", TskDO.TSK_TYPE_OUTSIDE);
						TskDO tsk = new TskDO();
						tsk.setIsTemplate(Constant.VALID_N);
						model.addAttribute("task", tsk);
						return "task/taskAddOrEdit";
					}else if("DOC".equals(deriveWorkflowType)) {
						// Upload limits come from the cached advance settings, and each one is
						// added only when the setting exists.
						AdvancesetDO advance = ConstantUtils.getAdvancesetByName("maxFileNum");
						if(advance!=null) {
							model.addAttribute("maxFileNum", advance.getVal());
						}
						advance = ConstantUtils.getAdvancesetByName("maxFileSize");
						if(advance!=null) {
							model.addAttribute("maxFileSize", advance.getVal());
						}
						advance = ConstantUtils.getAdvancesetByName("fileType");
						if(advance!=null) {
							model.addAttribute("fileType", advance.getVal());
						}
						advance = ConstantUtils.getAdvancesetByName("fileTips");
						if(advance!=null) {
							model.addAttribute("fileTips", advance.getVal());
						}
						model.addAttribute("isEdit", Constant.VALID_N);
						model.addAttribute("allowUpdateDoc", true);
						// This overwrites any maxFileNum taken from the advance setting above, so
						// a derived document always allows a single file.
						model.addAttribute("maxFileNum", 1);
					}
					return "entity/entityAddOrEdit";
				}
				// A derive target that is neither a workflow nor an entity type falls back to the
				// process view.
				return "workflow/workflowProcess";
			}else if("COMMON".equals(tranType) && StringUtils.isEntity(objectType)) {
				model.addAttribute("id", id);
				model.addAttribute("isEdit", Constant.VALID_Y);
				return "entity/entityAddOrEdit";
			}else {
				return "workflow/workflowProcess";
			}
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
			// Any exception returns an empty view name.
			return "";
		}
	}
	
	@ResponseBody
	@PostMapping("/skipAnyNode")
	public R skipAnyNode(@RequestParam Map<String, Object> map) {
		try {
			String workflowType = MapUtils.getString(map, "objectType");
			String objectId = MapUtils.getString(map, "objectId");
			String toNodeId = MapUtils.getString(map, "toNodeId");
			String toNodeType = MapUtils.getString(map, "toNodeType");
			String tranId = MapUtils.getString(map, "transitionId");
			String auditRemark = MapUtils.getString(map, "auditRemark");
			boolean canRollback = !Constant.VALID_N.equals(MapUtils.getString(map, "canRollback"));
			String currentNodeId= null;
			
			//处理驳回的操作
			if (Constant.VALID_Y.equals(MapUtils.getString(map, "rejectOp"))) {
				canRollback = false;
				List<Object[]> hisNodes = getNodeList(map);
				currentNodeId = MapUtils.getString(map, "currentNodeId");
				if (hisNodes != null) {
					// The history is walked from its last entry backwards, taking the first row
					// whose id (item[0]) is non-empty, is not the current node, and whose type
					// (item[2]) is not "decision". For [n1 start-state, n2, d1 decision, n3
					// current], n3 and d1 are skipped and n2 is chosen. With no match, the
					// submitted toNodeId is kept.
					for (int i = hisNodes.size() - 1; i >= 0; i--) {
						Object[] item = hisNodes.get(i);
						String id = (String) item[0];
						String nodeType = (String) item[2];
						if (StringUtils.isNotEmpty(id) && !id.equals(currentNodeId) && !nodeType.equals("decision")) {
							toNodeId = id;
							toNodeType = nodeType;
							break;
						}
					}
				}
			}else if(Constant.VALID_Y.equals(MapUtils.getString(map, "deriveUpdateNode"))) {
				canRollback = false;
			}else {
				currentNodeId = MapUtils.getString(map, "currentNodeId");
			}
			
			// Without a target node nothing is changed and R.error() is returned. A missing target
			// type is looked up from the node itself.
			if(StringUtils.isEmpty(toNodeId)) return R.error();
			if(StringUtils.isEmpty(toNodeType)) toNodeType = WorkflowDisposeUtil.getNodeType(toNodeId);
			String loginUserId = ShiroUtils.getUserId();
			if("start-state".equals(toNodeType)) {
				workflowService.returnToStart(workflowType,objectId,loginUserId);
			}else {
				// Only the two result codes checked below are treated as failures. Any other
				// result counts as success.
				String result = WorkflowDisposeUtil.changeDataNode(workflowType, objectId, currentNodeId, toNodeId, tranId, loginUserId,true,auditRemark);
				if(WorkflowDisposeUtil.NOT_CAN_WITHDRAW.equals(result)) {
					return R.error("当前步骤不允许撤回到历史步骤。");
				}else if(WorkflowDisposeUtil.UPDATING_WF.equals(result)) {
					return R.error("该流程实例正在被修改，不能操作对应的单据或创建单据。");
				}
			}
			// The engine message carries the record, its type, the two node ids and the
			// transition. The page id is added only when the target node can be loaded.
			Map params = new HashMap<String, String>();
			params.put(WebContantUtil.OBJECT_ID, objectId);
			params.put(WebContantUtil.OBJECT_TYPE, workflowType);
			params.put(WebContantUtil.TO_NODE_ID, toNodeId);
			params.put(WebContantUtil.CURRENT_NODE_ID, currentNodeId);
			params.put(WebContantUtil.TRANSITION_ID, tranId);
			if(StringUtils.isNotEmpty(toNodeId)) {
				NodeDO toNode = (NodeDO) DaoConstant.getDao().getObject(NodeDO.class, toNodeId);
				if(toNode!=null) {
					params.put(WebContantUtil.PAGE_ID, toNode.getWorkflowPageId());
				}
			}
			//发送引擎消息
			MessageUtils.sendMessage(params);
		} catch (Exception e) {
			// Any exception returns R.error() without sending the message.
			e.printStackTrace();
			LoggerUtils.error(WorkflowController.class, e);
			return R.error();
		}
		return R.ok();
	}
	
	/**
	 * Loads the history nodes of a record, taking the current node from the transition's node. It
	 * also mutates the caller's map with currentNodeId, currentNode (the name) and canRollback.
	 * Without a transitionId the current node id is "". An exception is logged, and the list
	 * assigned so far (possibly null) is returned.
	 */
	public List getNodeList(Map<String,Object> map){
		List nodeList = null;
		try {
			String workflowType = MapUtils.getString(map, "objectType");
			String objectId = MapUtils.getString(map, "objectId");
			String tranId = MapUtils.getString(map, "transitionId");
			String currentNodeId = "";
			if(StringUtils.isNotEmpty(tranId)) {
				TransitionDO tran =(TransitionDO) DaoConstant.getDao().getObject(TransitionDO.class, tranId);
				if(tran!=null) {
					currentNodeId = tran.getNodeId();
				}
			}
			nodeList = workflowService.getHistoryNode(workflowType, objectId,currentNodeId);
			NodeDO node = workflowService.getNode(currentNodeId);
			map.put("currentNodeId", currentNodeId);
			map.put("currentNode", node == null?"":node.getName());
			// Both fields fall back to "" when no node is found for the id.
			map.put("canRollback", node == null?"":node.getCanRollback());
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return nodeList;
	}

	/** 
	 * 函数功能说明
	 * <li>我的工单修改</li>
	 * 
	 * @param map
	 * @return
	 */
	@Log("新建")
	@ResponseBody
	@PostMapping("/saveMyWorkflow")
	public R saveMyWorkflow(@RequestParam Map<String, Object> map) {
		JSONObject msgJson = new JSONObject();
		try {
			boolean isNew = StringUtils.isEmpty(MapUtils.getString(map, FieldUtil.FIELD_NAME_OBJECTID));
			boolean isDerive = Constant.VALID_Y.equals(MapUtils.getString(map, FieldUtil.FIELD_NAME_ISDERIVE));
			
			DisposeVO vo = null;
			// A batch request saves each listed id through updateByBacth. Otherwise the single
			// record in map is saved for the current user.
			if(Constant.VALID_Y.equals(MapUtils.getString(map,FieldUtil.FIELD_NAME_ISBATCH))){
				vo = updateByBacth(map);
			}else{
				vo = workflowService.saveOrUpdateMyWorkflow(ShiroUtils.getUserId(), map);
			}
			String objectType = MapUtils.getString(map, FieldUtil.FIELD_NAME_OBJECTTYPE);
			String tipMsg="";
			if(vo!=null){
				tipMsg = vo.getTipMsg();
				// The service's tip message wins. Only when it is empty is a generic success or
				// failure text chosen from vo.isSuccess().
				if(StringUtils.isEmpty(tipMsg)){
					if(vo.isSuccess()) {
						tipMsg = "操作成功";
					}else {
						tipMsg = "操作失败";
					}
				}
				
				// For a batch, objectId is read after updateByBacth has replaced it in map, so it
				// holds the last id processed, not the submitted list.
				String objectId = MapUtils.getString(map, FieldUtil.FIELD_NAME_OBJECTID);
				String workflowId = MapUtils.getString(map, WebContantUtil.WORKFLOW_ID);
				
				msgJson.put("tipMsg", tipMsg);
				msgJson.put("objectId", objectId);
				msgJson.put("objectType", objectType);
				msgJson.put("pageTo", vo.getPageTo());
				msgJson.put("hasDerived", MapUtils.getString(map, FieldUtil.FIELD_NAME_ISDERIVE));
				msgJson.put("tranId", MapUtils.getString(map, WebContantUtil.TRANSITION_ID));
				msgJson.put("tranType", MapUtils.getString(map, "transitionType"));
				
				// When pageTo is "3", the response also carries the record's current node and the
				// first transition the user can fire from it, so the client can go straight to the
				// next step.
				if("3".equals(vo.getPageTo())) {
					msgJson.put("pageTo", vo.getPageTo());
					msgJson.put("workflowId", workflowId);
					NodeDO curNode = instanceService.getCurrentNodeId(objectId, workflowId);
					if(curNode!=null) {
						msgJson.put("currentNodeId", curNode.getId());
						List<TransitionDO> tranList = workflowService.getLoadData(objectId,objectType,ShiroUtils.getUserId(),curNode.getId());
						if(StringUtils.isNotEmpty(tranList)) {
							TransitionDO firstTran = tranList.get(0);
							msgJson.put("firstTranId", firstTran.getId());
							msgJson.put("toNodeId", firstTran.getToNodeId());
						}
					}
				}
			}
			// The JSON text is the message in both outcomes. Only the R.ok or R.error wrapper
			// differs.
			if(vo.isSuccess()) {
				return R.ok(msgJson.toString());
			}else {
				return R.error(msgJson.toString());
			}
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
			// On an exception the response includes whatever fields msgJson had collected before
			// the failure.
			return R.error().put("msg", msgJson.toString());
		}
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>批量更新数据</li>
	 * 
	 * @param map
	 * @return
	 * @throws Exception
	 */
	private DisposeVO updateByBacth(Map map) throws Exception {
		// objectId holds comma-separated ids. Fields listed in delFields are removed from map
		// before any save, so those keys are not sent to the service for any record.
		String objectIds = MapUtils.getString(map, FieldUtil.FIELD_NAME_OBJECTID);
		String delFields = MapUtils.getString(map, "delFields");
		DisposeVO vo = null;
		if(StringUtils.isNotEmpty(delFields)) {
			for(String field:delFields.split(",")) {
				if(StringUtils.isNotEmpty(field) && map.containsKey(field)) {
					map.remove(field);
				}
			}
		}
		if(StringUtils.isNotEmpty(objectIds)) {
			// The same map is reused for every id with only objectId replaced. The loop stops at
			// the first result whose tip message is non-empty and returns it; otherwise the last
			// result is returned, or null when no non-empty id was given.
			for(String id:objectIds.split(",")) {
				if(StringUtils.isNotEmpty(id)) {
					map.put(FieldUtil.FIELD_NAME_OBJECTID, id);
					vo = workflowService.saveOrUpdateMyWorkflow(ShiroUtils.getUserId(), map);
					if(StringUtils.isNotEmpty(vo.getTipMsg())) {
						return vo;
					}
				}
			}
		}
		return vo;
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>根据条件重新查询阶段数据</li>
	 * 
	 * @param objectId
	 * @param objectType
	 * @param currentNodeId
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getLoadData")
	public List<TransitionDO> getLoadData(String objectId, String objectType,String currentNodeId) {
		try {
			// Lists the transitions the current user can fire from the given node. Returns null
			// after logging if the service throws.
			return workflowService.getLoadData(objectId,objectType,ShiroUtils.getUserId(),currentNodeId);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return null;
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>获取流程处理记录</li>
	 * 
	 * @param objectId
	 * @param workflowId
	 * @param objectType
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getWorkflowProcessList")
	public String getWorkflowProcessList(String objectId, String workflowId,String objectType) {
		try {
			// Returns the service's process history text, or null after logging if it throws.
			return workflowService.getWorkflowProcessList(objectId, workflowId,objectType);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return null;
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>转发流程</li>
	 * 
	 * @param model
	 * @param objectId
	 * @param objectType
	 * @return
	 */
	@GetMapping("/transmitWorkflow")
	String transmitWorkflow(Model model, String objectId, String objectType) {
		// The subject is the record name prefixed with the workflow's simple name (or its full
		// name), so type "Leave" and record "Trip" give "[ Leave ] Trip". With no cached workflow
		// the subject is just the name, and with no record it is the prefix alone.
		String typeName = "";
		WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
		if(workflow!=null) {
			if(StringUtils.isNotEmpty(workflow.getSimpleName())) {
				typeName = workflow.getSimpleName();
			}else {
				typeName = workflow.getName();
			}
		}
		HqlDao dao = DaoConstant.getDao();
		String subject = "";
		String ownerId = ShiroUtils.getUserId();
		BaseWorkflow base = (BaseWorkflow) dao.getObject(StringUtils.getEntityClass(objectType), objectId);
		if (base != null) {
			subject = base.getName();
		}
		if(StringUtils.isNotEmpty(typeName)) {
			subject = "[ "+ typeName +" ] "+subject;
		}
		// The current user is preset as the owner of the forward, together with that user's
		// display list.
		model.addAttribute("ownerId", ownerId);
		model.addAttribute("ownerUserList", ConstantUtils.getUserListByIds(ownerId));
		model.addAttribute("subject", subject);
		model.addAttribute("objectType", objectType);
		model.addAttribute("objectId", objectId);
		model.addAttribute("type", "TM");
		return "workflow/transmitWorkflow";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>insert 流程转发信息</li>
	 * 
	 * @param message
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveTransmitWorkflow")
	public R saveTransmitWorkflow(MessageDO message) {
		try {
			String curUserId = ShiroUtils.getUserId();
			// A validation result of "-1" skips both the agent update and the message, yet the
			// response is still R.ok(). Any other result updates the agent for the listed
			// recipients first and then sends the message.
			String validateStr = userAgentService.validate(message.getObjectType(), message.getObjectId(), curUserId,message.getTos(), message.getContent());
			if(!"-1".equals(validateStr)) {
				//修改代办人
				userAgentService.updateObjectAgent(message.getObjectType(), message.getObjectId(), curUserId,message.getTos(), message.getContent());
				MessageUtils.sendMessage(message);
			}
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return R.error();
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>删除流程数据</li>
	 * 
	 * @param model
	 * @param ids
	 * @param objectType
	 * @return R
	 */
	@PostMapping("/removeData")
	@ResponseBody
	public R removeData(Model model, String ids, String objectType) {
		try {
			// Returns R.error() when StringUtils.isEmpty(ids, objectType) holds, before any id is
			// checked.
			if(StringUtils.isEmpty(ids, objectType)) return R.error();
			String curUserId = ShiroUtils.getUserId();
			String rights = "";
			// Each id is checked on its own. A user with delete rights removes it, and otherwise
			// only the creator can remove it, and only while it has no statusId. Ids failing both
			// tests are skipped without error, so for "a,b" where only a qualifies, a is removed
			// and R.ok() is still returned.
			for(String id: ids.split(",")) {
				rights = FilterUtil.getRights(objectType, id, curUserId);
				if(RoleConstants.RIGHT_DELETE.equals(rights)){
					workflowService.removeData(objectType, id, false);
				}else {
					BaseWorkflow data = workflowService.getBaseData(objectType, id);
					if(data!=null && curUserId.equals(data.getCreatorId())&& StringUtils.isEmpty(data.getStatusId())) {
						workflowService.removeData(objectType, id, false);
					}
				}
			}
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return R.error();
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>我的流程</li>
	 * 
	 * @param model
	 * @param type
	 * @param objectId
	 * @param objectType
	 * @return
	 */
	@GetMapping("/myWorkflow")
	String myWorkflow(Model model, String type, String objectId, String objectType ) {
		try {
			UserDO user = ConstantUtils.getUserById(ShiroUtils.getUserId());
			// When the request has no type, the sub-type remembered in the user's memory JSON is
			// used, and without that it falls back to SUB_TYPE_RECIVE.
			if(StringUtils.isNotEmpty(user.getMemory())) {
				JSONObject json = new JSONObject(user.getMemory());
				if(json.has(UserDO.MEMORY_WORKFLOW_SUB_TYPE)&&StringUtils.isEmpty(type)) {
					type = json.getString(UserDO.MEMORY_WORKFLOW_SUB_TYPE);
				}
			}
			if(StringUtils.isEmpty(type)) {
				type = WorkflowDO.SUB_TYPE_RECIVE;
			}
			//模块列表
			List<WorkflowDO> workflowList = workflowService.getWorkflowList();
			List<Select> selectList = new ArrayList<Select>();
			if(StringUtils.isNotEmpty(workflowList)) {
				for(WorkflowDO workflow:workflowList) {
					// Closed workflows are left out of the module list. Each entry shows the
					// simple name when set, otherwise the full name.
					if(Constant.VALID_Y.equals(workflow.getIsClose())) continue;
					selectList.add(new Select(workflow.getObjectType(), 
							StringUtils.isNotEmpty(workflow.getSimpleName())? workflow.getSimpleName():workflow.getName()));
				}
			}
			// With an objectId the button flags come from project or product permissions under the
			// type "workflow". Otherwise only add and edit are switched on.
			if(StringUtils.isNotEmpty(objectId)) {
				PermissionUtils.getProjectOrProductBtnPerms(model, "workflow", objectId, user.getId());
			}else {
				model.addAttribute("btn_ADD", Constant.VALID_Y);
				model.addAttribute("btn_EDIT", Constant.VALID_Y);
			}
			model.addAttribute("selectList", selectList);
			model.addAttribute("breadTabType", type);
			model.addAttribute("queryObject", type);
			model.addAttribute("objectId", objectId);
			model.addAttribute("objectType", objectType);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/myWorkflow";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>变更人员</li>
	 * 
	 * @param model
	 * @param objectId
	 * @param objectType
	 * @param belongId
	 * @param belongType
	 * @return
	 */
	@GetMapping("/changeUser")
	String changeUser(Model model, String objectId, String objectType, String belongId, String belongType) {
		try {
			// Each row pairs a WfRelateObject (index 0) with a role code (index 1). Codes other
			// than "OR", "AC" and "RR" are ignored. The user ids of each role are collected in row
			// order, and the field name kept is the one from the last row of that role.
			List<Object[]> list = workflowService.getRelateObject(objectType, objectId);
			String ownerIds = "";
			String actorIds = "";
			String readerIds = "";
			
			String ownerFieldName = "";
			String actorFieldName = "";
			String readerFieldName = "";
			if(StringUtils.isNotEmpty(list)) {
				List<String> ownerIdList = new ArrayList<String>();
				List<String> actorIdList = new ArrayList<String>();
				List<String> readerIdList = new ArrayList<String>();
				for(Object[] obj:list) {
					WfRelateObject relateObject = (WfRelateObject) obj[0];
					if("OR".equals(obj[1])) {
						ownerIdList.add(relateObject.getUserId());
						ownerFieldName = relateObject.getFieldName();
					}else if("AC".equals(obj[1])) {
						actorIdList.add(relateObject.getUserId());
						actorFieldName = relateObject.getFieldName();
					}else if("RR".equals(obj[1])) {
						readerIdList.add(relateObject.getUserId());
						readerFieldName = relateObject.getFieldName();
					}
				}
				// Each id list is joined with "," and then used both as a hidden value and to load
				// the matching user list for display.
				ownerIds = StringUtils.getStringFromList(ownerIdList, ",");
				actorIds = StringUtils.getStringFromList(actorIdList, ",");
				readerIds = StringUtils.getStringFromList(readerIdList, ",");
			}
			model.addAttribute("objectId", objectId);
			model.addAttribute("objectType", objectType);
			model.addAttribute("ownerIds", ownerIds);
			model.addAttribute("ownerUserList", ConstantUtils.getUserListByIds(ownerIds));
			model.addAttribute("ownerFieldName", ownerFieldName);
			model.addAttribute("actorIds", actorIds);
			model.addAttribute("actorUserList", ConstantUtils.getUserListByIds(actorIds));
			model.addAttribute("actorFieldName", actorFieldName);
			model.addAttribute("readerIds", readerIds);
			model.addAttribute("readerUserList", ConstantUtils.getUserListByIds(readerIds));
			model.addAttribute("readerFieldName", readerFieldName);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/changeUser";
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>保存变更人员</li>
	 * 
	 * @param model
	 * @param params
	 * @return
	 */
	@PostMapping("/saveChangeUser")
	@ResponseBody
	public R saveChangeUser(Model model, @RequestParam Map<String,String> params) {
		try {
			String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
			String objectType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
			String ownerIds = MapUtils.getString(params, "ownerIds");
			String remark = MapUtils.getString(params, "remark");
			// The current user id is added to the submitted params before they are passed to
			// updateRelateObject. updateObjectUserByRelateObject then runs after it, so it reads
			// the relations just written.
			params.put("curUserId", ShiroUtils.getUserId());
			workflowService.updateRelateObject(params);
			workflowService.updateObjectUserByRelateObject(objectType,objectId,false);
			
			// A notice is sent only when owners were submitted. Its subject lists the owner names
			// and the record name, and the remark becomes its content.
			if(StringUtils.isNotEmpty(ownerIds)) {
				BaseWorkflow data = workflowService.getBaseData(objectType, objectId);
				MessageDO msg = new MessageDO();
				msg.setTos(ownerIds);
				msg.setSubject("变更人员 ( 责任人: "+ConstantUtils.getUserNamesByIds(ownerIds)+" )："+data.getName());
				msg.setContent(remark);
				msg.setType("TNR");
				msg.setObjectId(objectId);
				msg.setObjectType(objectType);
				MessageUtils.sendMessage(msg);
			}
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return R.error();
	}
	
	/**
	 * 
	 * 函数功能说明
	 * <li>回退历史管理</li>
	 * 
	 * @param model
	 * @param objectId
	 * @param objectType
	 * @param belongId
	 * @param belongType
	 * @return
	 */
	@GetMapping("/rollBack")
	String rollBack(Model model, String objectId, String objectType, String belongId, String belongType) {
		try {
			// The current node is looked up with an empty workflow id. When no node is found, an
			// empty list is shown and neither currentNodeId nor canRollback is set.
			NodeDO node = instanceService.getCurrentNodeId(objectId, "");
			List nodeList = new ArrayList<Object>();
			List<Object> newNodeList = new ArrayList<Object>();
			Object[] newObj =null;
			if (node != null) {
				nodeList = workflowService.getHistoryNode(objectType, objectId,node.getId());
				if(StringUtils.isNotEmpty(nodeList)) {
					String userIds = "";
					boolean curNode = false;
					for(Object obj:nodeList) {
						Object[] tempObj = (Object[]) obj;
						// History rows are reordered into [type, id, name, userIds, userNames,
						// isCurrent] from row indexes 2, 0, 1 and 3. Empty user ids become "" so
						// no user names are looked up.
						if(StringUtils.isNotEmpty(tempObj[3])) {
							userIds = String.valueOf(tempObj[3]);
						}else {
							userIds = "";
						}
						if(node.getId().equals(tempObj[0])) {
							curNode = true;
						}else {
							curNode = false;
						}
						newObj = new Object[] {tempObj[2],tempObj[0],tempObj[1],userIds,
								ConstantUtils.getUserNamesByIds(userIds),curNode};
						newNodeList.add(newObj);
					}
					// The current node is always appended last, flagged as current with no users,
					// but only when the history is non-empty.
					newNodeList.add(new Object[]{node.getType(),node.getId(),node.getName(),"","",true});
				}
				model.addAttribute("currentNodeId", node.getId());
				model.addAttribute("canRollback", node.getCanRollback());
			}
			model.addAttribute("newNodeList", newNodeList);
			model.addAttribute("objectId", objectId);
			model.addAttribute("objectType", objectType);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "workflow/rollBack";
	}
	
	/** 
	 * 函数功能说明
	 * <li>关闭或重启工作流配置的实体</li>
	 * 
	 * @param model
	 * @param ids
	 * @param isClose
	 * @return
	 */
	@PostMapping("/closeOrRestartEntity")
	@ResponseBody
	public R closeOrRestartEntity(Model model, String ids, String isClose) {
		try {
			// An empty ids value returns R.error() without calling the service. Otherwise isClose
			// is passed through unchanged to close or restart the listed entities.
			if(StringUtils.isEmpty(ids)) return R.error();
			workflowService.closeOrRestartEntity(ids, isClose);
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return R.error();
	}
}
