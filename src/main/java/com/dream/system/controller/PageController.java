/*
 * Spring MVC controller under /page that lets users configure, preview and look up page
 * definitions (form pages and list pages) for an object type. pageSet builds the configuration
 * screen: it resolves or creates a PageDO, gathers the type's fields and marks some read-only. It
 * then splits those fields into chosen (rightList) and unchosen (leftList) groups, using either
 * the stored list view JSON or the stored page field rows. Preview takes two calls: getViewData
 * stores the posted layout in ConstantUtils.tempCacheMap under signKey and signKey+"_TAB", and
 * tempView reads and removes those entries. The other handlers return page metadata, page and
 * field lists, related roles and tab content, and pageSet and getViewData both use the static
 * ConstantUtils caches as shared state.
 */
package com.dream.system.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.platform.tab.util.TabUtil;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.PagelistDO;
import com.dream.system.service.PageService;
import com.dream.system.service.RoleService;
import com.dream.system.util.PermissionUtils;
import com.dream.task.domain.TskDO;
import com.dream.task.util.TaskUtil;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.service.InstanceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/page")
public class PageController {
	/**
	 * Spring injects these services; pageService does most page reads and writes, and
	 * instanceService supplies the node and transition pages of a workflow.
	 */
	@Autowired
	private PageService pageService;
	@Autowired
	private FieldService fieldService;
	@Autowired
	private RoleService roleService;
	@Autowired
	private InstanceService instanceService;
	/**
	 * 列表页
	 * */
	@GetMapping("/pageList")
	String pageList(Model model,String type){
		// The type request parameter reaches the template under the attribute name "model", not
		// "type".
		model.addAttribute("model", type);
		return "common/manage/pageList";
	}
	/**
	 * 设置页面信息
	 * */
	@GetMapping("/pageSet/{id}")
	String pageSet(Model model,@PathVariable("id")String id,String objectType,String entityTypeId,
			String subType,String pageType,String isCopy,String isEntityList,String workflowId,
			String deriveWorkflowId,String pageName) {
		PageDO curPage = null;
		String transitionId = "";
		String nodeId = "";
		String isSaveTranOrNodePage = "N";
		// Workflow node and transition designers reuse this screen; for these sub types
		// entityTypeId carries the node or transition id, not an entity type id.
		if(StringUtils.isEqualsOne(subType,"start-state","decision","state","end-state","forking",
				"derive","countSign","common")) {
			// For node sub types, start-state opens an add page and any other node state a view
			// page. For example, subType "decision" with entityTypeId "n1" gives nodeId "n1" and
			// subType SUB_TYPE_VIEW.
			if(StringUtils.isEqualsOne(subType,"start-state","decision","state","end-state")) {
				nodeId = entityTypeId;
				if(StringUtils.isEquals(subType, "start-state")) {//开始流程
					subType = PageDO.SUB_TYPE_ADD;
				}else {//查看
					subType = PageDO.SUB_TYPE_VIEW;
				}
			}else {
				// Transition cases: derive, or common on an entity object type, become add pages,
				// while forking, countSign and common on other object types become edit pages.
				transitionId = entityTypeId;
				if(StringUtils.isEqualsOne(subType, "derive") || (StringUtils.isEquals(subType, "common") && StringUtils.isEntity(objectType))) {//衍生流程 或者 连线复制普通实体页面设置
					subType = PageDO.SUB_TYPE_ADD;
				}else {//连线编辑
					subType = PageDO.SUB_TYPE_EDIT;
				}
			}
			isSaveTranOrNodePage = "Y";
			// Clearing entityTypeId makes the lookup below treat this as an ordinary page and
			// later makes isTypeSet false. The node or transition id is still passed to the view
			// through nodeId and transitionId.
			entityTypeId = "";//清空里面的条件(即变成普通页面设置，只是保存是单独保存)//流程定义id
		}
		// A non-empty id wins over the entity type lookup. For a loaded page none of the
		// defaulting in the else branch runs, so objectType, pageType and pageName from the
		// request are not applied to it.
		if(StringUtils.isNotEmpty(id)) {
			curPage = pageService.get(id);
		}else {
			// The lookup needs both entityTypeId and subType. For node and transition pages
			// entityTypeId was cleared above, so they always start from a fresh PageDO.
			if(StringUtils.isNotEmpty(entityTypeId,subType)) {
				curPage = pageService.getPageByEntityTypeId(entityTypeId, subType);
			}
			if(StringUtils.isEmpty(curPage)) {
				curPage = new PageDO();
				curPage.setEntityTypeId(entityTypeId);
				curPage.setSubType(subType);
				curPage.setPageType(PageDO.PAGETYPE_FORM);
				if(StringUtils.isNotEmpty(pageName)) {//页面名称
					curPage.setName(pageName);
				}
				// An entity page created from a node or transition starts with isValid "N".
				if(StringUtils.isEntity(objectType) && Constant.VALID_Y.equals(isSaveTranOrNodePage)) {
					curPage.setIsValid("N");
				}
				// A node or transition name overrides pageName. A failed lookup is only logged,
				// and the name stays as set so far.
				try {
					if(StringUtils.isNotEmpty(nodeId)) {//流程环节
						NodeDO node = (NodeDO)DaoConstant.getDao().getObject(NodeDO.class, nodeId);
						if(node!=null) {
							curPage.setName(node.getName());
						}
					}else if(StringUtils.isNotEmpty(transitionId)) {
						TransitionDO tran = (TransitionDO)DaoConstant.getDao().getObject(TransitionDO.class, transitionId);
						if(tran!=null) {
							curPage.setName(tran.getName());
						}
					}
					
				} catch (Exception e) {
					LoggerUtils.error(PageController.class, e);
				}
			}
			if(StringUtils.isNotEmpty(pageType)) {
				curPage.setPageType(pageType);
			}
			// A page with no id yet is marked non-system.
			if(StringUtils.isEmpty(curPage.getId())) {
				curPage.setIsSystem(Constant.VALID_N);
			}
			// Fallback name taken from the i18n key "page." plus the lower-cased sub type, used
			// when nothing else named the page.
			if(StringUtils.isEmpty(curPage.getName()) && StringUtils.isNotEmpty(subType)) {
				curPage.setName(I18nUtils.getMessage("page."+subType.toLowerCase()));
			}
			curPage.setObjectType(objectType);
		}
		// View sub types (a page view or a task template view) make the whole page read-only. The
		// flag also feeds FieldUtil.isAllowOnlyRead for each field below.
		String isAllOnlyRead = "N";
		if(PageDO.SUB_TYPE_VIEW.equals(curPage.getSubType()) || TskDO.SUB_TYPE_TEMPLATE_VIEW.equals(curPage.getSubType())) {
			isAllOnlyRead = Constant.VALID_Y;
		}
		model.addAttribute("isAllOnlyRead", isAllOnlyRead);
		model.addAttribute("objectType", objectType);
		model.addAttribute("isEntity", StringUtils.isEntity(objectType));
		// For workflow object types the selectable previous pages come from the workflow's nodes
		// and transitions, using the derived workflow id when one is given. Otherwise pageService
		// builds them from curPage.
		if(Constant.VALID_Y.equals(isSaveTranOrNodePage) && StringUtils.isWorkflow(objectType)) {//流程页面
			if(StringUtils.isNotEmpty(deriveWorkflowId)) {//衍生流程或取创建页面
				model.addAttribute("prePageList", instanceService.getTransitionOrNodePageList(deriveWorkflowId));
			}else {
				model.addAttribute("prePageList", instanceService.getTransitionOrNodePageList(workflowId));
			}
		}else {
			// Non-workflow node or transition pages are flagged as system before getPrePageList
			// sees the page.
			if(StringUtils.isEquals(Constant.VALID_Y, isSaveTranOrNodePage)) {//环节或连线页面设置
				curPage.setIsSystem(Constant.VALID_Y);
			}
			model.addAttribute("prePageList", pageService.getPrePageList(curPage,new StringBuffer()));
		}
		// Node and transition pages get no "配置" title here, though the list branch below may still
		// set one.
		if(!StringUtils.isEquals(Constant.VALID_Y, isSaveTranOrNodePage)) {
			model.addAttribute("pageTitle", "配置"+curPage.getName());
		}
		model.addAttribute("isTypeSet", StringUtils.isNotEmpty(entityTypeId));
		model.addAttribute("isEntityList", isEntityList);
		model.addAttribute("nodeId", nodeId);
		model.addAttribute("transitionId", transitionId);
		model.addAttribute("isSaveTranOrNodePage", isSaveTranOrNodePage);
		
		List<FieldDO> fieldList = new ArrayList<FieldDO>();
		// Task view, report, submit and audit pages start from the task-specific fields, then add
		// the type's own fields, and are always rendered read-only.
		if("TSK".equals(objectType) && (TskDO.SUB_TYPE_VIEW.equals(curPage.getSubType())
				|| TskDO.SUB_TYPE_REPORT.equals(curPage.getSubType()) || TskDO.SUB_TYPE_SUBMIT.equals(curPage.getSubType())
				|| TskDO.SUB_TYPE_AUDIT.equals(curPage.getSubType()))) {//任务模块
			fieldList = TaskUtil.getTaskFieldList(curPage.getSubType());
			fieldList.addAll(fieldService.getFieldListByType(objectType));
			isAllOnlyRead = Constant.VALID_Y;
		}else {
			fieldList.addAll(fieldService.getFieldListByType(objectType));
			if(StringUtils.isWorkflow(objectType)) {
				// On workflow list, import-list and export-list pages, a synthetic system field
				// for owner ids is appended. It is registered in both static field caches so that
				// later lookups by id or by column name find it.
				if(StringUtils.isEqualsOne(curPage.getPageType(), PageDO.PAGETYPE_LIST,PageDO.PAGETYPE_IMP_LIST,
						PageDO.PAGETYPE_EXP_LIST)) {//列表页面才先拼接有权限的那些字段
					FieldDO field = new FieldDO(FieldUtil.FIELD_NAME_OWNERIDS,FieldUtil.FIELD_NAME_OWNERIDS, 
							I18nUtils.getMessage("common.ownerIds"), objectType, FieldDO.FIELD_TYPE_USER, FieldDO.LAYOUT_O,
							Constant.VALID_N);
					field.setFieldType(FieldDO.FIELD_TYPE_SYSTEM);
					fieldList.add(field);
					ConstantUtils.fieldCacheMap.put(field.getId(), field);
					ConstantUtils.fieldColNameCacheMap.put(field.getColName(), field);
				}
			}else if("TSK".equals(objectType) && StringUtils.isEquals(PageDO.PAGETYPE_IMP_LIST, 
					curPage.getPageType())) {//导入列表页面设置(手动新增一些字段，供导入任务使用)
				// Task import lists get two synthetic columns, successor and dependentType. Each
				// is built on every request and registered in both static field caches, just like
				// the owner-ids field above.
				FieldDO field = new FieldDO("successor", "successor", "后置任务", "TSK",	FieldDO.FIELD_TYPE_TEXT, 
						FieldDO.LAYOUT_T, Constant.VALID_N);
				field.setAreaLength("128");//任务长度128位
				fieldList.add(field);
				ConstantUtils.fieldCacheMap.put(field.getId(), field);
				ConstantUtils.fieldColNameCacheMap.put(field.getColName(), field);
				field = new FieldDO("dependentType", "dependentType", "依赖类型", "TSK",	FieldDO.FIELD_TYPE_SELECT, 
						FieldDO.LAYOUT_T, Constant.VALID_N);
				field.setAreaLength("128");//类型长度128位
				fieldList.add(field);
				ConstantUtils.fieldCacheMap.put(field.getId(), field);
				ConstantUtils.fieldColNameCacheMap.put(field.getColName(), field);
			}
		}
		// fieldMap indexes every top-level field and each direct child by id, and the stored
		// configuration is matched against it later. Any exception stops the loop and is only
		// logged, so fieldMap can then be partial.
		Map<String, FieldDO> fieldMap = new HashMap<>();
		if(StringUtils.isNotEmpty(fieldList)) {
			try {
				for (FieldDO pField : fieldList) {
					JSONObject json = new JSONObject();
					// A read-only field is forced to not required, read and not recorded. These
					// setters change the FieldDO objects held in fieldList itself, not copies.
					if(Constant.VALID_Y.equals(FieldUtil.isAllowOnlyRead(isAllOnlyRead, pField))) {//页面只读，不填写
						pField.setIsRequired(Constant.VALID_N);
						pField.setIsReaded(Constant.VALID_Y);
						pField.setIsRecorded(Constant.VALID_N);
					}
					pField.setIsOnlyRead(FieldUtil.isAllowOnlyRead(isAllOnlyRead, pField));
					// defaultJson holds the field's own attributes as JSON, built by FormUtils
					// from its dataMap.
					pField.setDefaultJson(FormUtils.putFieldAttrToJson(json, pField, pField.dataMap,"").toString());
					fieldMap.put(pField.getId(), pField);
					if(StringUtils.isNotEmpty(pField.getChildrenList())) {//存在子集
						for (FieldDO cField : pField.getChildrenList()) {
							json = new JSONObject();
							if(Constant.VALID_Y.equals(FieldUtil.isAllowOnlyRead(isAllOnlyRead, cField))) {//页面只读，不填写
								cField.setIsRequired(Constant.VALID_N);
								cField.setIsReaded(Constant.VALID_Y);
								cField.setIsRecorded(Constant.VALID_N);
							}
							cField.setIsOnlyRead(FieldUtil.isAllowOnlyRead(isAllOnlyRead, cField));
							cField.setDefaultJson(FormUtils.putFieldAttrToJson(json, cField, cField.dataMap,"").toString());
							fieldMap.put(cField.getId(), cField);
						}
					}
				}
			} catch (Exception e) {
				LoggerUtils.error(PageController.class, e);
			}
		}
		// Every page type other than form or template is configured as a list. This branch returns
		// early, so only form and template pages reach the page-field handling after it.
		if(!PageDO.PAGETYPE_FORM.equals(curPage.getPageType()) && !PageDO.PAGETYPE_TEMPLATE.equals(curPage.getPageType())) {//非表单、模板页面
			if(StringUtils.isEmpty(id)) {
				model.addAttribute("pageTitle", "新建列表");
			}
			// Format-area and sign fields are left out of list columns. Custom field groups are
			// flattened into clones of their children, because a list column holds one plain
			// field.
			List<String> notShowList = new ArrayList<String>();
			notShowList.add(FieldDO.FIELD_TYPE_FORMATAREA);
			notShowList.add(FieldDO.FIELD_TYPE_SIGN);
			List<FieldDO> newFieldList = new ArrayList<FieldDO>();
			for (FieldDO field : fieldList) {
				if(notShowList.contains(field.getHtmlType())) {
					continue;
				}else if(FieldDO.FIELD_TYPE_CUSTOM_GROUP.equals(field.getHtmlType())) {//自定义字段组
					if(StringUtils.isNotEmpty(field.getChildrenList())) {
						for (FieldDO cfield : field.getChildrenList()) {
							newFieldList.add(cfield.clone());
						}
					}
					continue;
				}else if("TSK".equals(objectType) 
						&& (StringUtils.isEquals(PageDO.PAGETYPE_IMP_LIST, curPage.getPageType()) 
						|| StringUtils.isEquals(PageDO.PAGETYPE_EXP_LIST, curPage.getPageType()))
						&& (FieldUtil.FIELD_NAME_NODEID.equals(field.getColName())
						|| FieldUtil.FIELD_NAME_PLANID.equals(field.getColName())
						|| FieldUtil.FIELD_NAME_LAMP.equals(field.getColName()))) {//任务模块、列表导入导出页面设置、无需这几个字段
					// Task import and export lists leave out the node, plan and lamp columns.
					continue;
				}else {
					newFieldList.add(field.clone());
				}
			}
			// fieldView is JSON with a "view" array of columns and an "orderBy" column name. Each
			// column uses the keys i (field id), h (filter), s (sortable), r (required, optional)
			// and w (width).
			PagelistDO pageList = pageService.getPageListByPageId(curPage.getId());
			List<FieldDO> leftList = new ArrayList<FieldDO>();//待设置列表
			List<FieldDO> rightList = new ArrayList<FieldDO>();//已设置列表
			if(StringUtils.isNotEmpty(pageList.getFieldView())) {//fieldView不为空
				try {
					JSONObject object = new JSONObject(String.valueOf(pageList.getFieldView()));
					JSONArray jsonArray = object.getJSONArray("view");
					JSONObject tempJson = null;
					List<String> existsIdList = new ArrayList<String>();
					String fieldId = "";
					FieldDO tempField = null;
					String orderBy = StringUtils.getStringFromObject(object.get("orderBy"));
					// Columns enter rightList in their saved order, and rightList holds the
					// fieldMap objects rather than clones. Ids missing from fieldMap still go into
					// existsIdList but add no column. For example, view
					// [{i:"a",h:true,s:false,w:120}], with orderBy equal to a's column name, gives
					// rightList [a] with filter Y, sort N, default sort Y and width 120.0.
					for(int i=0;i<jsonArray.length();i++){
						tempJson = (JSONObject)jsonArray.get(i);
						fieldId = tempJson.getString("i");//主键
						if(StringUtils.isNotEmpty(fieldId)) {
							existsIdList.add(fieldId);
							tempField = fieldMap.get(fieldId);
							if(tempField!=null) {
								if(tempField.getColName().equals(orderBy)) {
									tempField.setIsDefaultSort("Y");
								}
								tempField.setIsFilter(tempJson.getBoolean("h")?"Y":"N");
								tempField.setIsSort(tempJson.getBoolean("s")?"Y":"N");
								// An "r" key with an empty value means required was never set, so
								// it becomes N. Without an "r" key the field keeps the isRequired
								// it already had.
								if(tempJson.has("r")) {
									if(StringUtils.isEmpty(tempJson.get("r"))) {//未设置是否必填
										tempField.setIsRequired("N");
									}else {
										tempField.setIsRequired(tempJson.getBoolean("r")?"Y":"N");
									}
								}
								tempField.setDisplayWidth(StringUtils.getDoubleFromObject(tempJson.get("w")));
								rightList.add(tempField);
							}
						}
					}
					// Unchosen columns are the clones not named in the saved view. Default sort is
					// also marked on these clones, because rightList holds different objects. A
					// JSON error keeps only the lists built before it.
					for (FieldDO field : newFieldList) {
						if(field.getColName().equals(orderBy)) {
							field.setIsDefaultSort("Y");
						}
						if(existsIdList.contains(field.getId())) {//已经存在，已选列表
							continue;
						}
						leftList.add(field);
					}
				} catch (JSONException e) {
					LoggerUtils.error(PageController.class, e);
				}
			}else {
				// With no saved view, every allowed column starts out unchosen.
				leftList = newFieldList;
			}
			// Copying blanks the id and name, so the form opens as a new, unnamed list.
			if(Constant.VALID_Y.equals(isCopy)) {//复制对象
				curPage.setId("");
				curPage.setName("");
				model.addAttribute("pageTitle", "复制列表");
			}
			model.addAttribute("page", curPage);
			// The filtered columns go to the template under two names, together with the chosen
			// columns and the raw saved filter and view settings.
			model.addAttribute("newFieldList", newFieldList);
			model.addAttribute("fieldList", newFieldList);
	        model.addAttribute("rightList", rightList);
	        model.addAttribute("filterCondition", pageList.getFilterCondition());
	        model.addAttribute("fieldView", pageList.getFieldView());
			return "common/manage/pageListSet";
		}
		// For form and template pages, each stored PagefieldDO picks its field from fieldMap and
		// copies its per-page flags and layout onto it. On a read-only page the read-only flags
		// win instead, and fields missing from fieldMap are skipped.
		List<PagefieldDO> pageFieldList = pageService.getPageFieldListByPageId(curPage.getId());
		List<String> pageExistFieldList = new ArrayList<String>();
		List<FieldDO> rightList = new ArrayList<FieldDO>();//已选字段
		FieldDO field = null;
		if(StringUtils.isNotEmpty(pageFieldList)) {//有设置字段
			for (PagefieldDO pageField : pageFieldList) {
				pageExistFieldList.add(pageField.getFieldId());
				field = fieldMap.get(pageField.getFieldId());
				if(field != null) {
					field.clone();
					if(Constant.VALID_Y.equals(FieldUtil.isAllowOnlyRead(isAllOnlyRead, field))) {//页面只读，不填写
						field.setIsRequired(Constant.VALID_N);
						field.setIsReaded(Constant.VALID_Y);
						field.setIsRecorded(Constant.VALID_N);
					}else {
						field.setIsRequired(pageField.getIsRequired());
						field.setIsReaded(pageField.getIsReaded());
						field.setIsRecorded(pageField.getIsRecorded());
					}
					field.setIsReseted(pageField.getIsReseted());
					field.setIsShowed(pageField.getIsShowed());
					if(StringUtils.isNotEmpty(pageField.getLayout())) {
						field.setLayout(pageField.getLayout());
					}
					rightList.add(field);
				}
			}
			// The service rebuilds the chosen flat list into its field tree shape.
			rightList = fieldService.resetFieldTreeList(rightList);
		}
		List<FieldDO> leftList = new ArrayList<FieldDO>();//未选字段
		// A top-level field that was not chosen is listed with only its unchosen children, and its
		// child list is replaced on the shared object. A chosen parent adds its unchosen children
		// directly. For example, group G with children c1 and c2, where only c1 is stored, gives G
		// with children [c2].
		if(StringUtils.isNotEmpty(pageFieldList) && StringUtils.isNotEmpty(pageExistFieldList)) {
			List<FieldDO> cFieldList = null;
			for (FieldDO pField : fieldList) {//遍历所有页面字段
				if(!pageExistFieldList.contains(pField.getId())) {//不在已选中字段
					if(StringUtils.isNotEmpty(pField.getChildrenList())) {//存在子集
						cFieldList = new ArrayList<FieldDO>();
						for (FieldDO cField : pField.getChildrenList()) {
							if(!pageExistFieldList.contains(cField.getId())) {
								cFieldList.add(cField);
							}
						}
						pField.setChildrenList(cFieldList);
					}
					leftList.add(pField);
				}else if(StringUtils.isNotEmpty(pField.getChildrenList())) {//存在子集，进行循环遍历子元素
					for (FieldDO cField : pField.getChildrenList()) {
						if(!pageExistFieldList.contains(cField.getId())) {
							leftList.add(cField);
						}
					}
				}
				
			}
		}else {
			// With no stored page fields, everything is unchosen.
			leftList = fieldList;
		}
		// The workflowId from the request only fills an empty workflow id on the page.
		if(StringUtils.isNotEmpty(workflowId) && StringUtils.isEmpty(curPage.getWorkflowId())) {
			curPage.setWorkflowId(workflowId);
		}
		List<PageDO> tabList = new ArrayList<PageDO>();
		// This check uses the request subType as remapped above, not the loaded page's subType.
		// Add pages show no tabs.
		if(!PageDO.SUB_TYPE_ADD.equals(subType)) {//非新增才显示tab
			tabList = PageUtils.getPageTabList(objectType, curPage.getMapField(), true);
		}
		model.addAttribute("tabList", tabList);
		model.addAttribute("page", curPage);
		model.addAttribute("fieldList", fieldList);
        model.addAttribute("rightList", rightList);
        return "common/manage/pageSet";
	}
	/**
	 * 查看页面信息
	 * */
	@GetMapping("/view/{id}")
	String view(Model model,@PathVariable("id")String id) {
		// On any exception the error is logged, and the empty url is returned as the view name
		// along with any attributes already added.
		String url = "";
		try {
			PageDO pageDO = pageService.get(id);
			Object speciData = null;
			// A list page renders its saved fieldView after ViewUtils rebuilds the header for the
			// current user. A page without a stored list row gets an empty JSON object.
			if(!PageDO.PAGETYPE_FORM.equals(pageDO.getPageType()) && !PageDO.PAGETYPE_TEMPLATE.equals(pageDO.getPageType())) {
				PagelistDO pageList = pageService.getPageListByPageId(id);
				JSONObject jsonObject = null;
				if(pageList!=null && StringUtils.isNotEmpty(pageList.getId())) {
					jsonObject = new JSONObject(String.valueOf(pageList.getFieldView()));
					jsonObject = ViewUtils.getNewJsonForHead(jsonObject, pageDO.getObjectType(),ShiroUtils.getUserId());
				}else {
					jsonObject = new JSONObject();
				}
				model.addAttribute("data", jsonObject.toString());
				url = "common/manage/pageListView";
			}else {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// A form page loads its field layout as a JSON array through FormUtils; dataMap is
				// only a working map for that call.
				JSONArray array = FormUtils.getFormDataListByPageId(id,"",pageDO.getObjectType(),dataMap);
				model.addAttribute("data", array.toString());
				if(!StringUtils.isEquals(pageDO.getSubType(), TskDO.SUB_TYPE_ADD) 
						&& StringUtils.isEquals("TSK", pageDO.getObjectType())) {//不是任务创建
					TskDO task = new TskDO();
					task.setStatusId(TskDO.status_in_id);
				}else if(StringUtils.isEntity(pageDO.getObjectType())) {//普通自定义实体
					new BaseEntity();
				}
				model.addAttribute("tabs", PageUtils.getPageTabs(pageDO.getObjectType(), pageDO.getMapField(),false));
				url = "common/manage/pageView";
			}
			model.addAttribute("speciData", speciData);
			model.addAttribute("pageTitle", pageDO.getName());
			model.addAttribute("isEdit", Constant.VALID_N);
			model.addAttribute("objectType", pageDO.getObjectType());
			model.addAttribute("subType", pageDO.getSubType());
			model.addAttribute("pageId", id);
			// Management permission attributes for this object type and the current user are added
			// to the model.
			PermissionUtils.getMngPermsToModel(model,pageDO.getObjectType(),ShiroUtils.getUserId());
		} catch (Exception e) {
			LoggerUtils.error(PageController.class, e);
		}
		return url;
	}
	/**
	 * 临时定制页面预览
	 * */
	@GetMapping("/tempView")
	String tempView(Model model,String signKey,String pageType,String objectType,String subType) {
		try {
			// Entries are removed right after they are read, so each signKey serves one preview; a
			// second request with the same key gets null data.
			Object pageParams = ConstantUtils.tempCacheMap.get(signKey);
			Object tabParams = ConstantUtils.tempCacheMap.get(signKey+"_TAB");
			ConstantUtils.tempCacheMap.remove(signKey);
			ConstantUtils.tempCacheMap.remove(signKey+"_TAB");
			model.addAttribute("isEdit", Constant.VALID_Y);
			model.addAttribute("data", pageParams);
			model.addAttribute("objectType", objectType);
			model.addAttribute("subType", subType);
			Object speciData = null;
			// For a list preview the cached string is parsed and its header rebuilt with an empty
			// user id. The rebuilt string then replaces the earlier "data" attribute at the end.
			if(PageDO.PAGETYPE_LIST.equals(pageType)) {
				JSONObject jsonObject = new JSONObject(String.valueOf(pageParams));
				jsonObject = ViewUtils.getNewJsonForHead(jsonObject, objectType, "");
				pageParams = jsonObject.toString();
			}else {
				if(StringUtils.isEquals("TSK", model)) {
					TskDO task = new TskDO();
					task.setStatusId(TskDO.status_in_id);
				}
			}
			// Tabs are only added when getViewData cached tab parameters for this key, which it
			// does only for form layouts.
			if(StringUtils.isNotEmpty(tabParams)) {
				model.addAttribute("tabs", PageUtils.getPageTabs(objectType, String.valueOf(tabParams),false));	
			}
			model.addAttribute("speciData", speciData);
			model.addAttribute("data", pageParams);
		} catch (Exception e) {
			LoggerUtils.error(PageController.class, e);
		}
		// The view is chosen by pageType even after an exception above.
		if(PageDO.PAGETYPE_LIST.equals(pageType)) {
			return "common/manage/pageListView";
		}else {
			return "common/manage/pageView";
		}
	}
	/**
	 * 缓存临时预览数据
	 * */
	@ResponseBody
	@PostMapping("/getViewData")
	R getViewData(Model model,String pageParams,String tabParams,String signKey,String pageType) {
		try {
			// Empty pageParams caches nothing and still returns ok. A list layout is cached as
			// posted. A form layout is a JSON array whose entries are enriched with field
			// attributes, then cached with the tab parameters under signKey+"_TAB".
			if(StringUtils.isNotEmpty(pageParams)) {
				if(PageDO.PAGETYPE_LIST.equals(pageType)) {
					ConstantUtils.tempCacheMap.put(signKey, pageParams);
				}else {
					JSONArray array = new JSONArray(pageParams);
					JSONObject json = null;
					FieldDO field = null;
					JSONObject defaultJson = null;
					JSONArray defaultArray = null;
					for(int i=0;i<array.length();i++) {
						json = (JSONObject)array.get(i);
						//注意：前台设置的那些属性，会默认给json
						field = ConstantUtils.getFieldByIdFromCache(json.getString("i"),null);
						if(field==null) {//取不到，则可能属于任务特有
							field = TaskUtil.taskSpecificFieldMap.get(json.getString("i"));
						}
						FormUtils.putFieldAttrToJson(json,field,new HashMap<String, Object>(),"");
					}
					ConstantUtils.tempCacheMap.put(signKey, array.toString());
					ConstantUtils.tempCacheMap.put(signKey+"_TAB", tabParams);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(PageController.class, e);
			// Errors are logged and returned as R.error. For form layouts nothing is cached then,
			// because both puts come after the loop.
			return R.error();
		}
		return R.ok();
	}
	@GetMapping("/addOrEditPage/{id}")
	String addOrEditField(Model model,@PathVariable("id")String id,String objectType,String preId) {
		pageService.get(id);
		return "common/manage/pageAddOrEdit";
	}
	@Log("新建")
	@ResponseBody
	@PostMapping("/save")
	public R save( PageDO page){
		// A result of 0 from saveOrUpdate counts as success. The reply carries the id and name
		// read back from the page object after the call.
		if(pageService.saveOrUpdate(page)==0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", page.getId());
			map.put("name", page.getName());
			return R.ok(map);
		}else {
			return R.error();
		}
	}
	/**
	 * 删除页面
	 * */
	@ResponseBody
	@PostMapping("/delPage")
	public R delPage(String ids){
		// ids is passed to the service as one string, and a result of 0 counts as success, as in
		// save.
		if(pageService.remove(ids)==0) {
			return R.ok();
		}else {
			return R.error();
		}
	}
	/**
	 * 获取页面列表信息
	 * */
	@ResponseBody
	@PostMapping("/getPageList")
	List<Select> getPageList(String objectType,String selectId,String pageType){
		// The pageName buffer is handed to the service and is not returned to the caller.
		StringBuffer pageName = new StringBuffer();
		return pageService.getPageList(selectId,pageType, objectType, pageName);
	}
	/**
	 * 获取页面字段列表
	 * */
	@ResponseBody
	@PostMapping("/getRefPageFieldList")
	List<FieldDO> getRefPageFieldList(String pageId,String objectType,String isAllOnlyRead,String isListView) {
		try {
			List<FieldDO> fieldList = new ArrayList<FieldDO>();
			// In list-view mode the columns come from the cached page view's "view" array. Each is
			// cloned from the field cache with its width, filter and sort flags, and ids not found
			// are skipped.
			if(Constant.VALID_Y.equals(isListView)) {
				PagelistDO pageList = ConstantUtils.getPageViewByIdFromCache(pageId);
				String fieldView = pageList.getFieldView();
				if(StringUtils.isNotEmpty(fieldView)) {
					JSONObject json = new JSONObject(fieldView);
					JSONArray array = json.getJSONArray("view");
					if(StringUtils.isNotEmpty(array)) {
						JSONObject tempJson = null;
						FieldDO field = null;
						FieldDO newField = null;
						for(int i=0;i<array.length();i++) {
							tempJson = array.getJSONObject(i);
							if(StringUtils.isNotEmpty(tempJson.get("i"))) {
								field = ConstantUtils.getFieldByIdFromCache(tempJson.getString("i"),objectType);
								if(field==null) {
									continue;
								}
								newField = field.clone();
								newField.setDisplayWidthStr(StringUtils.getStringFromObject(tempJson.get("w")));
								newField.setIsFilter(tempJson.getBoolean("h")?"Y":"N");
								newField.setIsSort(tempJson.getBoolean("s")?"Y":"N");
								fieldList.add(newField);
							}
						}
					}
				}
			}else {
				// In form mode each layout entry is cloned from the field cache, so per-request
				// flags do not touch the cached field.
				Map<String, Object> dataMap = new HashMap<String, Object>();
				JSONArray array = FormUtils.getFormDataListByPageId(pageId,"",objectType,dataMap);
				if(array!=null && array.length()>0) {
					JSONObject json = null;
					String fieldId = "";
					FieldDO newField = null;
					for(int i=0;i<array.length();i++) {
						json = array.getJSONObject(i);
						fieldId = json.getString("i");
						// Only entries whose id is exactly 36 characters long are looked up, and
						// the others are skipped.
						if(StringUtils.isNotEmpty(fieldId) && fieldId.length()==36) {
							FieldDO field = ConstantUtils.getFieldByIdFromCache(json.getString("i"),objectType);
							if(field==null) {
								continue;
							}
							newField = field.clone();
							// A read-only request marks every field as read. Otherwise the entry's
							// "ro" value applies, and "r" and "l" set required and layout.
							if(Constant.VALID_Y.equals(isAllOnlyRead)) {
								newField.setIsReaded(isAllOnlyRead);
							}else {
								newField.setIsReaded(json.getString("ro"));
							}
							newField.setIsRequired(json.getString("r"));
							newField.setLayout(json.getString("l"));
							newField.setIsOnlyRead(FieldUtil.isAllowOnlyRead(isAllOnlyRead, newField));
							fieldList.add(newField);
						}
					}
				}
			}
			return fieldList;
		} catch (Exception e) {
			LoggerUtils.error(PageController.class, e);
		}
		// After an error the method returns null, not an empty list.
		return null;
	}
	/**
	 * 获取页面关系的角色列表
	 * */
	@ResponseBody
	@PostMapping("/getRefPageRoleList")
	List<Object[]> getRefPageRoleList(String pageId,String objectType) {
		return pageService.getRefPageRoleList(pageId, objectType);
	}
	/**
	 * 获取页面类型
	 * */
	@ResponseBody
	@PostMapping("/getPageType")
	String getPageType(String pageId) {
		// The page comes from the page cache, and an unknown id yields an empty string.
		PageDO page = ConstantUtils.getPageByIdFromCache(pageId);
		String pageType = "";
		if(page!=null) {
			pageType = page.getPageType();
		}
		return pageType;
	}
	/**
	 * tab操作
	 * */
	@GetMapping("/addOrEditTab/{id}")
	String addOrEditTab(Model model,@PathVariable("id")String id,String pageType,String objectType,String subType) {
		PageDO page = null;
		String isEdit = "N";
		// A non-empty id loads the page in edit mode. A blank id builds a new, unsaved page from
		// the request's type values.
		if(StringUtils.isNotEmpty(id)) {
			page = pageService.get(id);
			isEdit = "Y";
		}else {
			page = new PageDO();
			page.setPageType(pageType);
			page.setObjectType(objectType);
			page.setSubType(subType);
		}
		model.addAttribute("isEdit", isEdit);
		model.addAttribute("page", page);
		return "common/manage/tabAddOrEdit";
	}
	/**
	 * 获取tab内容
	 * */
	@ResponseBody
	@PostMapping("/getTabContent")
	String getTabContent(String tabUrl,String tabCls,String objectType,String objectId) {
		// A new TabUtil is created for each request, and the content is built for the current
		// user.
		return new TabUtil().getTabContent(tabUrl, tabCls, objectType, objectId, ShiroUtils.getUserId());
	}
}
