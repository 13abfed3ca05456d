/*
 * Serves the pages and JSON endpoints for user-defined object types and their records. It covers
 * the type's own settings (base info, code and edition rules), record lists, add, edit and view
 * forms, lifecycle phases, assignment and deletion, and the version flow of check-out, check-in
 * and major-version upgrade. Page handlers fill a Spring Model and return a view name, while AJAX
 * handlers return an R result or a plain string. Records are loaded generically through
 * DaoConstant.getDao() with the class resolved from the object type. Every record write goes
 * through entityService.saveOrUpdateMyEntity with a parameter map plus an EntityVo whose flags
 * name the operation. Version steps depend on order: saveCheckOut creates the checkout copy before
 * marking the original, and checkIn archives the initial version before promoting the copy.
 */
package com.dream.entity.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.doc.domain.DocumentDO;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.service.EntityService;
import com.dream.entity.service.LifecycleService;
import com.dream.entity.service.TypeService;
import com.dream.entity.util.EntityUtil;
import com.dream.entity.util.OperateUtil;
import com.dream.entity.util.RuleUtil;
import com.dream.entity.vo.DataVo;
import com.dream.entity.vo.EntityVo;
import com.dream.entity.vo.OperateVo;
import com.dream.field.util.FieldUtil;
import com.dream.message.domain.MessageDO;
import com.dream.pjt.domain.PjtDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.exception.AopException;
import com.dream.platform.exception.BaseException;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.tab.util.TabUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.prq.domain.PrqDO;
import com.dream.system.domain.AdvancesetDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.AdvancesetService;
import com.dream.system.service.MenuService;
import com.dream.system.service.PageService;
import com.dream.system.service.UserService;
import com.dream.system.util.PermissionUtils;
import com.dream.task.domain.TskDO;
import com.dream.workflow.controller.WorkflowController;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
 * 
 * <pre>
 * Description: 自定义对象
 * </pre>
 */
@Controller
@RequestMapping("/entity")
public class EntityController {
	
	// 自定义对象service
	@Autowired
	private EntityService entityService;
	@Autowired
	AdvancesetService advService;
	/**
	 * Resolves page definitions: the default page id per object type, the page for a type id or
	 * subtype, and the view list shown on the record list page.
	 */
	@Autowired
	PageService pageService;
	/**
	 * Supplies the phase list of a lifecycle and the role-filtered phase transitions that view
	 * appends to the operation buttons.
	 */
	@Autowired
	LifecycleService lifecycleService;
	/**
	 * Used only by updateUserMemoryByEntity to persist the per-user view memory that myEntityList
	 * reads back.
	 */
	@Autowired
	UserService userService;
	/**
	 * Builds the menu position tree offered on the add and edit base-info pages.
	 */
	@Autowired
	MenuService menuService;
	@Autowired
	TypeService typeService;
	/**
	 * Direct DAO used where the concrete class is fixed (PrqDO, PjtDO), unlike the generic
	 * DaoConstant.getDao() lookups keyed by object type.
	 */
	@Autowired
	HqlDao hqlDao;
	
	/**
	 * <pre>
	 * Description: ( 自定义对象列表页面 )
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping
	String Entity() {
		return "entity/entityList";
	}
	
	/**
	 * <pre>
	 * Description: ( 保存或更新自定义对象基本信息 )
	 * @param entity
	 * @return
	 * @return R
	 * </pre>
	 */
	@Log("编辑")
	@ResponseBody
	@RequestMapping("/saveOrUpdate")
	public R saveOrUpdate(EntityDO entity) {
		// A BaseException's message is passed back to the caller as msg. Any other exception
		// prints its stack trace and returns a bare error without detail.
		try {
			entityService.saveOrUpdate(entity);
		} catch (BaseException e) {
			return R.error().put("msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return R.error();
		}
		// The id is read after the save call, so the response carries whatever id the entity holds
		// once the service has finished with it.
		return R.ok().put("id", entity.getId());
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象基本信息页面 )
	 * @param model
	 * @param objectType 自定义对象类型
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/baseInfo")
	String baseInfo(Model model, String objectType) {
		try {
			model.addAttribute("model", objectType);	// 对象类型
			// 获取自定义对象基本信息
			EntityDO entity = entityService.getEntityByType(objectType);
			// If no entity exists for the type, the null entity makes the rule parsing below
			// throw, and the catch leaves the page with only model and entity set.
			model.addAttribute("entity", entity);
			
			// Defaults apply when the entity has no stored rule or a rule key is missing or empty.
			// The code sign defaults to the object type itself, so a type with no code rule shows
			// its own type code as prefix.
			String bigEdition = EntityDO.ENTITY_RULE_CAP;		// 大版本
			String editionConnect = EntityDO.ENTITY_RULE_SPOT;	// 版本连接符
			String smallEdition = EntityDO.ENTITY_RULE_ONE;		// 小版本
			String codeSign = objectType;						// 编码标识
			String codeSuffix = EntityDO.ENTITY_RULE_SN;		// 编码后缀
			// EditionRule is a JSON object with the optional keys bigEdition, editionConnect and
			// smallEdition. Each present, non-empty key overrides its own default independently of
			// the others.
			if (StringUtils.isNotEmpty(entity.getEditionRule())) {
				JSONObject json = new JSONObject(entity.getEditionRule());
				if (json.has("bigEdition") && StringUtils.isNotEmpty(json.get("bigEdition"))) {
					bigEdition = json.getString("bigEdition");				// 大版本
				}
				if (json.has("editionConnect") && StringUtils.isNotEmpty(json.get("editionConnect"))) {
					editionConnect = json.getString("editionConnect");		// 版本连接符
				}
				if (json.has("smallEdition") && StringUtils.isNotEmpty(json.get("smallEdition"))) {
					smallEdition = json.getString("smallEdition");			// 小版本
				}
			}
			// CodeRule is a JSON object with the optional keys codeSign and codeSuffix, overriding
			// the defaults in the same key-by-key way.
			if (StringUtils.isNotEmpty(entity.getCodeRule())) {
				JSONObject json = new JSONObject(entity.getCodeRule());
				if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
					codeSign = json.getString("codeSign");		// 编码标识
				}
				if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
					codeSuffix = json.getString("codeSuffix");	// 编码后缀
				}
			}
			// 获取编码、版本信息
			model.addAttribute("editionRule", RuleUtil.getRuleValueByType(bigEdition, "bigEdition") + 
					RuleUtil.getRuleValueByType(editionConnect, "editionConnect") + 
					RuleUtil.getRuleValueByType(smallEdition, "smallEdition"));	// 获取版本规则信息
			// The code rule text is the raw code sign followed by the converted suffix. The
			// edition rule above instead joins three converted parts in the fixed order big
			// edition, connector, small edition.
			model.addAttribute("codeRule", codeSign + RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));	// 获取编码规则信息
		} catch (Exception e) {
			// Failures are only logged; the read-only base-info view is still returned with the
			// attributes set before the failure.
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/baseInfo";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象新增基本信息页面 )
	 * @param model
	 * @param preId 上级自定义对象Id
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/baseInfoAdd")
	String baseInfoAdd(Model model, String preId) {
		try {
			// The service generates the new type code up front. It is shown as the model type and
			// is also the default code sign.
			String objectType = entityService.generateCustomEnType();
			model.addAttribute("model", objectType);
			
			// A fresh EntityDO is used, so the rule parsing below only changes the defaults if the
			// new object already carries rule JSON.
			EntityDO entity = new EntityDO();
			String codeSign = objectType;					// 编码标识
			String codeSuffix = EntityDO.ENTITY_RULE_SN;	// 编码后缀
			if (StringUtils.isNotEmpty(entity.getCodeRule())) {
				JSONObject json = new JSONObject(entity.getCodeRule());
				if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
					codeSign = json.getString("codeSign");		// 编码标识
				}
				if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
					codeSuffix = json.getString("codeSuffix");	// 编码后缀
				}
			}
			// The parent id from the request is set before the parent list lookup below, which
			// receives it together with the new entity's id.
			entity.setPreEntityId(preId);	// 设置上级自定义对象Id
			String bigEdition = EntityDO.ENTITY_RULE_CAP;		// 大版本
			String editionConnect = EntityDO.ENTITY_RULE_SPOT;	// 版本连接符
			String smallEdition = EntityDO.ENTITY_RULE_ONE;		// 小版本
			if (StringUtils.isNotEmpty(entity.getEditionRule())) {
				JSONObject json = new JSONObject(entity.getEditionRule());
				if (json.has("bigEdition") && StringUtils.isNotEmpty(json.get("bigEdition"))) {
					bigEdition = json.getString("bigEdition");			// 大版本
				}
				if (json.has("editionConnect") && StringUtils.isNotEmpty(json.get("editionConnect"))) {
					editionConnect = json.getString("editionConnect");	// 版本连接符
				}
				if (json.has("smallEdition") && StringUtils.isNotEmpty(json.get("smallEdition"))) {
					smallEdition = json.getString("smallEdition");		// 小版本
				}
			}
			// 获取编码、版本信息
			model.addAttribute("bigEditionList", RuleUtil.getEditionRuleList(bigEdition));				// 大版本
			// Each option list is built around the currently chosen value. The single-value
			// attributes further down hold the same parts passed through getRuleValueByType for
			// display.
			model.addAttribute("editionConnectList", RuleUtil.getConnectSignList(editionConnect));		// 版本连接符
			model.addAttribute("smallEditionList", RuleUtil.getEditionRuleList(smallEdition));			// 小版本
			model.addAttribute("codeSuffixList", RuleUtil.getCodeSuffixList(codeSuffix));				// 编码后缀
			model.addAttribute("codeSign", codeSign);													// 编码标识
			model.addAttribute("codeSuffix", RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));	// 获取编码后缀说明
			model.addAttribute("bigEdition", RuleUtil.getRuleValueByType(bigEdition, "bigEdition"));	// 获取大版本说明
			model.addAttribute("editionConnect", RuleUtil.getRuleValueByType(editionConnect, "editionConnect")); // 获取版本连接符说明
			model.addAttribute("smallEdition", RuleUtil.getRuleValueByType(smallEdition, "smallEdition")); 		// 获取小版本说明
			// entity is put into the model before the parent list and menu tree are built, and
			// both of those read its id. For a new entity that id is whatever the fresh EntityDO
			// holds.
			model.addAttribute("entity", entity);
			// 获取上级自定义对象
			model.addAttribute("preEntityList", entityService.getPreEntityList(entity.getId(), entity.getPreEntityId()));
			// 获取所有菜单数据
			List<Tree<MenuDO>> menuSelectList = menuService.displayPositionSelectList(entity.getId(), true);
			model.addAttribute("menuSelectList", menuSelectList);
		} catch (Exception e) {
			// Errors are logged and the add page is returned anyway, possibly without the rule
			// lists, parent list or menu tree.
			LoggerUtils.error(WorkflowController.class, e);
		}
		return "entity/baseInfoAdd";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象编辑基本信息页面 )
	 * @param model
	 * @param objectType 自定义对象类型
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/baseInfoEdit")
	String baseInfoEdit(Model model, String objectType) {
		try {
			// Uses the same rule resolution as baseInfo, but for the editable form. Instead of one
			// combined string it exposes each rule part with its own option list.
			model.addAttribute("model", objectType);	// 对象类型
			// 获取自定义对象基本信息
			EntityDO entity = entityService.getEntityByType(objectType);
			
			// The defaults match baseInfo and baseInfoAdd, so a type without stored rules shows
			// the same values on every base-info page.
			String bigEdition = EntityDO.ENTITY_RULE_CAP;		// 大版本
			String editionConnect = EntityDO.ENTITY_RULE_SPOT;	// 版本连接符
			String smallEdition = EntityDO.ENTITY_RULE_ONE;		// 小版本
			String codeSign = objectType;						// 编码标识
			String codeSuffix = EntityDO.ENTITY_RULE_SN;		// 编码后缀
			if (StringUtils.isNotEmpty(entity.getEditionRule())) {
				JSONObject json = new JSONObject(entity.getEditionRule());
				if (json.has("bigEdition") && StringUtils.isNotEmpty(json.get("bigEdition"))) {
					bigEdition = json.getString("bigEdition");				// 大版本
				}
				if (json.has("editionConnect") && StringUtils.isNotEmpty(json.get("editionConnect"))) {
					editionConnect = json.getString("editionConnect");		// 版本连接符
				}
				if (json.has("smallEdition") && StringUtils.isNotEmpty(json.get("smallEdition"))) {
					smallEdition = json.getString("smallEdition");			// 小版本
				}
			}
			if (StringUtils.isNotEmpty(entity.getCodeRule())) {
				JSONObject json = new JSONObject(entity.getCodeRule());
				if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
					codeSign = json.getString("codeSign");		// 编码标识
				}
				if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
					codeSuffix = json.getString("codeSuffix");	// 编码后缀
				}
			}
			// 获取编码、版本信息
			model.addAttribute("bigEditionList", RuleUtil.getEditionRuleList(bigEdition));				// 大版本
			model.addAttribute("editionConnectList", RuleUtil.getConnectSignList(editionConnect));		// 版本连接符
			model.addAttribute("smallEditionList", RuleUtil.getEditionRuleList(smallEdition));			// 小版本
			model.addAttribute("codeSuffixList", RuleUtil.getCodeSuffixList(codeSuffix));				// 编码后缀
			model.addAttribute("bigEdition", RuleUtil.getRuleValueByType(bigEdition, "bigEdition"));	// 获取大版本说明
			model.addAttribute("editionConnect", RuleUtil.getRuleValueByType(editionConnect, "editionConnect")); // 获取版本连接符说明
			model.addAttribute("smallEdition", RuleUtil.getRuleValueByType(smallEdition, "smallEdition")); 		// 获取小版本说明
			model.addAttribute("codeSign", codeSign);													// 编码标识
			model.addAttribute("codeSuffix", RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));	// 获取编码后缀说明
			// The loaded entity supplies its own id and parent id to the parent list and the menu
			// tree, unlike baseInfoAdd, which passes a new entity.
			model.addAttribute("entity", entity);
			// 获取上级自定义对象
			model.addAttribute("preEntityList", entityService.getPreEntityList(entity.getId(), entity.getPreEntityId()));
			// 获取所有菜单数据
			List<Tree<MenuDO>> menuSelectList = menuService.displayPositionSelectList(entity.getId(), true);
			model.addAttribute("menuSelectList", menuSelectList);
		} catch (Exception e) {
			// A missing entity or malformed rule JSON ends here; the edit page renders with only
			// the attributes set before the failure.
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/baseInfoEdit";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象类型列表页面 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/typeList")
	String typeList(Model model, String objectType) {
		// Only the object type is passed, under the key model; the template lives under
		// common/type.
		model.addAttribute("model", objectType);	// 对象类型
		
		return "common/type/typeList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象字段列表页面 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/fieldList")
	String FieldList(Model model, String objectType) {
		model.addAttribute("model", objectType);	// 对象类型
		
		// Adds the current user's management permissions for this object type to the model before
		// the shared field list template renders.
		PermissionUtils.getMngPermsToModel(model, objectType, ShiroUtils.getUserId());
		
		return "common/manage/fieldList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象页面列表 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/pageList")
	String pageList(Model model, String objectType) {
		model.addAttribute("model", objectType);
		
		// Performs the same permission setup as fieldList, for the shared page list template.
		PermissionUtils.getMngPermsToModel(model, objectType, ShiroUtils.getUserId());
		
		return "common/manage/pageList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象状态列表页面 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/statusList")
	String statusList(Model model, String objectType) {
		// Unlike the other management pages, this one exposes the type under objectType rather
		// than model.
		model.addAttribute("objectType", objectType);
		PermissionUtils.getMngPermsToModel(model, objectType, ShiroUtils.getUserId());
		return "common/manage/statusList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象扩展信息列表页面 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/customExt")
	String customExt(Model model, String objectType) {
		// Neither parameter is read; only the template name is returned.
		return "common/manage/customExt";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象生命周期列表页面 )
	 * @param model
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/lifecycleList")
	String lifecycleList(Model model, String objectType) {
		// No permission lookup is made here, unlike the field, page and status lists.
		model.addAttribute("model", objectType);
		return "common/manage/lifecycleList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象列表页面 )
	 * @param model 数据模型
	 * @param objectType 对象类型
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/myEntityList")
	String myEntityList(Model model, String objectType) {
		try {
			// 获取用户
			String userId = ShiroUtils.getUserId();
			// 当前对象类型对应id、类型，不存储，则默认使用对象默认页面及对象默认视图类型
			UserDO user = ConstantUtils.getUserById(userId);
			// The view type and view id the user last chose for this object type are kept in the
			// user's memory JSON, under keys derived from the object type. Both start empty and
			// fall back to defaults below.
			String viewType = "", viewId = "";
			if (StringUtils.isNotEmpty(user.getMemory())) {
				JSONObject json = new JSONObject(user.getMemory());
				String viewTypeKey = StringUtils.getViewTypeKey(objectType);
				String viewIdKey = StringUtils.getViewIdKey(objectType);
				if (json.has(viewTypeKey)) {
					// 普通用户需从memory中获取视图类型，模拟前端传过来视图类型
					viewType = json.getString(viewTypeKey);
				}
				if (json.has(viewIdKey)) {
					// 普通用户需从memory中获取视图Id，模拟前端传过来视图Id
					viewId = json.getString(viewIdKey);
					// A remembered view id is kept only if the cached page exists and belongs to
					// this object type. Otherwise it is cleared, so the default page is picked
					// below.
					PageDO page = ConstantUtils.getPageByIdFromCache(viewId);
					// 页面不存在或者页面对应类型不一致，各置空
					if (page == null || StringUtils.isNotEquals(page.getObjectType(), objectType)) {
						viewId = "";
					}
				}
			}
			// 视图类型不存在，默认列表视图类型
			if (StringUtils.isEmpty(viewType)) {
				viewType = Constant.VIEW_TYPE_LIST;
			}
			// 如果页面id不存在，说明是初始化情况，取对象默认页面
			if (StringUtils.isEmpty(viewId)) {
				// Example: the memory names a page of another object type, so viewId was cleared
				// above and this call picks the default page of the current type.
				viewId = pageService.getDefaultPageIdByType(objectType);
			} else {
				// A second check goes through pageService.get; if it finds no page, the type's
				// default page id replaces the remembered one.
				PageDO curPage = pageService.get(viewId);
				if (curPage == null) {
					viewId = pageService.getDefaultPageIdByType(objectType);
				}
			}
			model.addAttribute("viewType", viewType);
			model.addAttribute("viewId", viewId);
			model.addAttribute("breadTabType", objectType);
			model.addAttribute("queryObject", objectType);
			model.addAttribute("objectType", objectType);
			
			// 视图列表
			StringBuffer pageName = new StringBuffer();
			// pageName is handed to getPageList so the call can fill it. Its contents after the
			// call become curViewName.
			model.addAttribute("viewList", pageService.getPageList(viewId, Constant.VIEW_TYPE_LIST, objectType, pageName));
			model.addAttribute("curViewName", pageName.toString());
			// 设置自定义对象名称
			EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
			if (entity != null) {
				// The simple name wins over the full name when it is non-empty. If the entity is
				// not in the cache, no entityName attribute is set.
				model.addAttribute("entityName", StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName());
			}
			// 获取自定义对象可视化操作列表
			ReportChartService reportService = SpringUtils.getBean(ReportChartService.class);
			// Report charts are requested for this object type with the fixed values RN and the
			// list scope, and null as the last argument.
			List<ReportChartDO> reportList = reportService.getReportChartList(objectType, "RN", ReportChartDO.REPORT_SCOPE_LIST, null);
			List<Select> reportSelectList = new ArrayList<Select>();
			if (StringUtils.isNotEmpty(reportList)) {
				Select select = null;
				// Each report becomes a Select option with id, name and chart type, and only index
				// 0 is checked. With three reports, the first is preselected and the other two are
				// not.
				for (int i = 0; i < reportList.size(); i++) {
					select = new Select();
					select.setId(reportList.get(i).getId());
					select.setText(reportList.get(i).getName());
					select.setType(reportList.get(i).getChartType()); // 设置图表类型，方便前台区分
					if (i == 0) {
						select.setChecked(true);
					}
					reportSelectList.add(select);
				}
			}
			// The list is added even when empty, so the template always finds reportSelectList.
			model.addAttribute("reportSelectList", reportSelectList);
			// 获取组织、项目、产品权限
			PermissionUtils.getPermsToModel(model, objectType, userId);
		} catch (Exception e) {
			// Any failure is logged, and the list page still renders with the attributes set so
			// far.
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/myEntityList";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取新增或者编辑页面 )
	 * @param model 数据模型
	 * @param id
	 * @param objectType
	 * @param selectFolderId 文件夹Id
	 * @param belongId 所属对象Id
	 * @param belongType 所属对象类型
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/addOrEditEntity/{id}")
	String addOrEditEntity(Model model, @PathVariable("id") String id, String objectType, String selectFolderId, 
			String belongId, String belongType, String step, String srcObjectId, String srcObjectType, String parentname) {
		// 如果id格式不对，则直接跳转到404页面
		if (StringUtils.isEmpty(objectType) && StringUtils.isNotEmpty(id) && id.length() != 36) {
			return "error/404";
		}
		try {
			// subType starts as add and becomes edit when an id is present. It selects the page
			// layout and, lowercased, the i18n key for the title prefix.
			String subType = TskDO.SUB_TYPE_ADD;
			if (StringUtils.isNotEmpty(id)) {
				subType = TskDO.SUB_TYPE_EDIT;
			}
			String pageTitle = "";
			String projectId = "", productId = "", departmentId = "", belongTypeId = "";
			// dataMap carries values the form builder can use: the login user, the project,
			// product and department ids, and for a PRQ source also typeId and levelId.
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// prq和需求共用新增页面，只是数据来源于prq
			if (!StringUtils.isEqualsOne(srcObjectType, "PRQ", "TSC")) {
				// 设置页面标题
				EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
				// When the source type is PRQ or TSC, no title is built and pageTitle stays empty.
				if (entity != null) {
					pageTitle = I18nUtils.getMessage(subType.toLowerCase()) 
							+ (StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName());
				}
			} else if (StringUtils.isEquals(srcObjectType, "PRQ") && StringUtils.isNotEmpty(srcObjectId)) {
				// With a PRQ source, that PrqDO seeds the project id and the type and level ids of
				// the new form.
				PrqDO prq = (PrqDO)hqlDao.getObject(PrqDO.class, srcObjectId);
				if (prq != null) {
					projectId = prq.getProjectId();
					dataMap.put("typeId", prq.getTypeId());	// 需求类型的id等于prq的类型的id
					dataMap.put("levelId", prq.getLevelId());
				}
			}
			// belongType decides which id receives belongId; an unknown or missing belongType
			// leaves all of them empty. A PJT belongType overrides a project id taken from a PRQ
			// source.
			if ("PJT".equals(belongType)) {
				projectId = belongId;
			} else if ("PRD".equals(belongType)) {
				productId = belongId;
			} else if ("DEPT".equals(belongType)) {
				departmentId = belongId;
			} else if ("TYPE".equals(belongType)) {
				belongTypeId = belongId;
			}
			dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			dataMap.put("projectId", projectId);
			dataMap.put("productId", productId);
			dataMap.put("departmentId", departmentId);
			// 按对象类型取对应页面
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), id);
			// A record with a type id gets the page configured for that type. A new record, or one
			// without a type, uses the object type's page for this subType.
			PageDO page = null;
			if (baseData != null && StringUtils.isNotEmpty(baseData.getTypeId())) {
				page = pageService.getPageByTypeId(objectType, subType, new TypeDO(baseData.getTypeId()));
			} else {
				page = pageService.getPageByType(objectType, subType);
			}
			// The form data is built from the chosen page for this record id and the dataMap
			// defaults. It is later sent to the template as a JSON string.
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), id, objectType, dataMap);
			// Documents allow a file upload by default. On edit the flag goes back to false once
			// the document already has a stored address.
			Boolean allowUpdateDoc = false;
			// 文档需设置文件上传参数
			if ("DOC".equals(objectType)) {
				// Document upload limits come from the advance settings maxFileNum, maxFileSize,
				// fileType and fileTips. Each is added only when that setting exists.
				AdvancesetDO advance = ConstantUtils.getAdvancesetByName("maxFileNum");
				if (advance != null) {
					model.addAttribute("maxFileNum", advance.getVal());
				}
				advance = ConstantUtils.getAdvancesetByName("maxFileSize");
				if (advance != null) {
					model.addAttribute("maxFileSize", advance.getVal());
				}
				advance = ConstantUtils.getAdvancesetByName("fileType");
				if (advance != null) {
					model.addAttribute("fileType", advance.getVal());
				}
				advance = ConstantUtils.getAdvancesetByName("fileTips");
				if (advance != null) {
					model.addAttribute("fileTips", advance.getVal());
				}
				allowUpdateDoc = true;
			}
			boolean isEdit = StringUtils.isNotEmpty(id);
			if (isEdit) {
				// 设置特殊字段数据
				BaseEntity base = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), id);
				base.setObjectType(objectType);
				model.addAttribute("speciData", EntityUtil.getSpeciFieldInfo(base));
				if ("DOC".equals(objectType)) {
					DocumentDO doc = (DocumentDO)base;
					// 判断是否已上传文件
					if (doc != null && StringUtils.isNotEmpty(doc.getAddress())) {
						allowUpdateDoc = false;
					}
				} else if ("PJT".equals(objectType)) {
					// 项目的按钮只可通过业务数据知道权限
					PermissionUtils.getProjectOrProductTabsPerms(page, id, ShiroUtils.getUserId());
				}
			}
			model.addAttribute("tabs", PageUtils.getPageTabs(objectType, page.getMapField(), false));
			model.addAttribute("isEdit", isEdit ? Constant.VALID_Y : Constant.VALID_N);
			model.addAttribute("transitionId", isEdit ? "AE" : "CR");	// 存在编辑id时，设置transitionId为编辑AE
			model.addAttribute("id", StringUtils.isEmpty(id) ? "" : id);
			model.addAttribute("data", arr.toString());
			model.addAttribute("pageTitle", pageTitle);
			model.addAttribute("pageId", page.getId());
			model.addAttribute("selectFolderId", selectFolderId);
			model.addAttribute("allowUpdateDoc", allowUpdateDoc);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			model.addAttribute("srcObjectId", srcObjectId);
			model.addAttribute("srcObjectType", srcObjectType);
			model.addAttribute("objectId", id);
			model.addAttribute("objectType", objectType);
			// For PJT, a step parameter is saved onto the project; without one, the stored step is
			// used. Step 2 forwards to /pjt/pjtMileList and step 3 to /pjt/pjtRoleList, so this
			// form template is returned only for other steps.
			if ("PJT".equals(objectType)) {
				if (StringUtils.isNotEmpty(id)) {
					PjtDO project = (PjtDO)hqlDao.getObject(PjtDO.class, id);
					if (StringUtils.isNotEmpty(step)) {
						// 设置步骤
						project.setStep(step);
						hqlDao.updateObject(project);
					} else {
						step = project.getStep();
					}
					if ("2".equals(step)) {
						// 跳转到项目分期页面
						return "forward:/pjt/pjtMileList?id=" + id + "&parentname=" + parentname;
					} else if ("3".equals(step)) {
						// 跳转到项目角色页面
						return "forward:/pjt/pjtRoleList?objectId=" + id + "&parentname=" + parentname;
					}
				} else {
					// A new project with no id always starts at step 1.
					step = "1";
				}
				// 项目保存为草稿时使用
				model.addAttribute("step", step);
			}
			// Unlike transitionId above, which holds the codes AE or CR, this attribute carries
			// the RuleUtil operation value for edit or none.
			model.addAttribute(FieldUtil.FIELD_NAME_TRANID, StringUtils.isNotEmpty(id) ? RuleUtil.edit : RuleUtil.none);	// 编辑或新增操作
		} catch (Exception e) {
			// 操作异常
			LoggerUtils.error(EntityController.class, e);
		}
		// Errors are logged and the form template is returned anyway; the early 404 and the PJT
		// forwards are the only other outcomes.
		return "entity/entityAddOrEdit";
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义展示页面 )
	 * @param model
	 * @param id
	 * @param objectType
	 * @param checkVersion 为N不验证版本
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/view/{id}")
	String view(Model model, @PathVariable("id") String id, String objectType, String checkVersion, String belongId, String belongType
			, String isKeepTopWindow) {
		// 如果id与objectType格式不对，则直接跳转到404页面
		if (StringUtils.isEmpty(objectType) && StringUtils.isNotEmpty(id) && id.length() != 36) {
			// Uses the same 36-character id rule as addOrEditEntity when no object type is given.
			return "error/404";
		}
		try {
			String subType = TskDO.SUB_TYPE_VIEW;
			String pageTitle = "";
			// 设置页面标题
			EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
			if (entity != null) {
				pageTitle = I18nUtils.getMessage(subType.toLowerCase()) 
						+ (StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName());
			}
			// getObjectId may swap the id for the current user's checkout copy. Everything below,
			// including the record lookup and form data, uses that id.
			id = getObjectId(id, objectType, checkVersion);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			// 按对象类型取对应页面
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), id);
			if (baseData == null) {
				// A missing record goes to the 405 view rather than rendering an empty page.
				return "error/405";
			}
			PageDO page = null;
			// Page choice follows the same rule as the edit form: the record's type page if it has
			// a type id, else the object type's view page.
			if (StringUtils.isNotEmpty(baseData.getTypeId())) {
				page = pageService.getPageByTypeId(objectType, subType, new TypeDO(baseData.getTypeId()));
			} else {
				page = pageService.getPageByType(objectType, subType);
			}
			
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), id, objectType, dataMap);
			// 设置特殊字段数据
			baseData.setObjectType(objectType);
			model.addAttribute("speciData", EntityUtil.getSpeciFieldInfo(baseData));
			model.addAttribute("objectType", objectType);
			model.addAttribute("isEdit", StringUtils.isNotEmpty(id) ? Constant.VALID_Y : Constant.VALID_N);
			model.addAttribute("id", id);
			model.addAttribute("data", arr.toString());
			model.addAttribute("pageTitle", pageTitle);	
			model.addAttribute("pageId", page.getId());	
			model.addAttribute("versionList", entityService.getHistoryVersions(baseData)); // 历史版本列表
			model.addAttribute("tempVersion", baseData.getVersion());	// 临时版本用于显示
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			// 查看操作，可获取自定义业务数据
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.open); // 查看展示操作
			// 自定义对象查看操作，追加判断是否注册了相关aop事件，有则触发
			Aop aop = Aop.getInstance(AopUtil.getAopKey(objectType, RuleUtil.open + ""));
			AopData data = null;
			if (aop != null) {
				data = new AopData(params, baseData);
				AopReturn ar = aop.before(data);
				if (ar != null && !ar.isSuccess()) {
					throw new AopException(ar.getMessage());
				}
			}
			String curUserId = ShiroUtils.getUserId();
			// 获取当前用户对自定义对象的操作按钮列表
			List<OperateVo> list = entityService.getEntityOperate(null, curUserId, objectType, id, false, true);
			List<OperateVo> operateList = OperateUtil.operateDispose(objectType, list, baseData, curUserId, false, belongId);
			boolean hasEdit = false;
			if (StringUtils.isNotEmpty(operateList)) {
				// In a project or product context, the role permissions are read as JSON from
				// index 2 of the returned array and checked for EDIT under a tab key. DOC, PRQ and
				// TSC map to their TabUtil keys; other types use the object type itself.
				if (StringUtils.isNotEmpty(belongId)) {
					String key = objectType;
					if ("DOC".equals(objectType)) {
						key = TabUtil.TAB_DOC;
					} else if ("PRQ".equals(objectType)) {
						key = TabUtil.TAB_DEMAND;
					} else if ("TSC".equals(objectType)) {
						key = TabUtil.TAB_TEST;
					}
					Object[] permission = PermissionUtils.getProjectOrProductRolePerms(belongId, curUserId);
					if (StringUtils.isNotEmpty(permission[2])) {
						JSONObject json = new JSONObject(String.valueOf(permission[2]));
						if (json.has(key)) {
							String btnPerms = json.getString(key);
							if (StringUtils.isNotEmpty(btnPerms) && btnPerms.indexOf("EDIT") >= 0) {
								hasEdit = true;
							}
						}
					}
				}
				// An edit operation also sets hasEdit, while down, checkout and status update get
				// a separator drawn before them. With operations edit and down, hasEdit is true
				// and down shows a leading line.
				for (OperateVo operate : operateList) {
					if (operate.getId().equals(RuleUtil.edit + "")) {
						hasEdit = true;
					} else if (StringUtils.isEqualsOne(operate.getId(), RuleUtil.down + "", RuleUtil.checkout + "", RuleUtil.updateStatus + "")) {
						operate.setShowLine(true); // 前置分割线
					}
				}
			}
			// 追加当前用户角色可用的生命周期转换
			String roles = EntityUtil.getCurUserRole(baseData, curUserId);
			// Lifecycle transitions allowed from the record's current lifecycle phase for the
			// user's roles are appended after the filtered operations.
			operateList.addAll(lifecycleService.getLifecycleTransitionListByRoles(baseData.getLcPhaseId(), roles));
			
			// For PJT, a non-empty step on the project hides the detail tabs, and tab permissions
			// plus the relate and file button permissions are applied to the page and model.
			if ("PJT".equals(objectType)) {
				PjtDO project = (PjtDO)hqlDao.getObject(PjtDO.class, id);
				if (StringUtils.isNotEmpty(project.getStep())) {
					model.addAttribute("notShowDetailTabs", Constant.VALID_Y);
				}
				PermissionUtils.getProjectOrProductTabsPerms(page, id, curUserId);
				// 获取按钮权限
				PermissionUtils.getProjectOrProductBtnPerms(model, "relate", id, curUserId);
				PermissionUtils.getProjectOrProductBtnPerms(model, "file", id, curUserId);
			}
			// Tabs are built after the PJT permission call, which receives the same page object.
			model.addAttribute("tabs", PageUtils.getPageTabs(objectType, page.getMapField(), false));
			model.addAttribute("hasEdit", hasEdit);
			model.addAttribute("operateList", operateList);
		} catch (Exception e) {
			// 打印异常，不中断当前流程
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/entity";
	}

	/**
	 * <pre>
	 * Description: ( 取展示用的对象id，当前用户已签出时取签出版本id )
	 * @param objectId 原始对象id
	 * @param objectType
	 * @param checkVersion 为N不验证版本
	 * @return
	 * @return String
	 * </pre>
	 */
	public String getObjectId(String objectId, String objectType, String checkVersion) {
		// Returns the given id unless all of these hold: version checking is on, the type is DOC,
		// MTR, TSC or PRQ, and the current user is the record's check-out holder. In that case the
		// id of the checkout version found by the record's ueId is returned.
		String tempId = objectId;
		// Only the exact value N skips the check; any other value, including null, performs it.
		if (!"N".equals(checkVersion)) {
			if ("DOC".equals(objectType) 
					|| "MTR".equals(objectType) 
					|| "TSC".equals(objectType) 
					|| "PRQ".equals(objectType)) {
				try {
					BaseEntity base = (BaseEntity)DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), tempId);
					if (base != null) {
						Integer vType = base.getVersionType();
						String cUser = base.getCheckOutUserId();
						Integer cType = Constant.VERSION_TYPE_CHECKOUT;
						// 如果当前用户签出后，需要跳转到当前id的签出版本
						if (ShiroUtils.getUserId().equals(cUser) && cType != vType) {
							tempId = entityService.getVersionId(objectType, objectId, cType, base.getUeId());
						}
					}
				} catch (Exception e) {
					// A lookup failure is logged and the original id is kept.
					LoggerUtils.error(EntityController.class, e);
				}
			}
		}
		return tempId;
	}
	
	/**
	 * <pre>
	 * Description: ( 获取类型的默认页面信息 )
	 * @param model
	 * @param typeId 类型id，没有类型时表示默认页面
	 * @param objectType 自定义对象类型
	 * @param objectId 对象id，可为空，新增时为空
	 * @return
	 * @return String
	 * </pre>
	 */
	@ResponseBody
	@PostMapping("/getPageInfoByType")
	String getPageInfoByType(Model model, String typeId, String objectType, String objectId) {
		try {
			// An unknown type id falls back to an empty TypeDO, so the page lookup uses an empty
			// type and lifecycleId is whatever that empty object returns.
			TypeDO type = ConstantUtils.getTypeByIdFromCache(typeId, objectType);
			if (type == null) {
				type = new TypeDO();
			}
			// The add subtype is used whether or not an objectId is supplied.
			PageDO page = pageService.getPageByTypeId(objectType, PageDO.SUB_TYPE_ADD, type);
			// The response JSON has the keys data (form fields), lifecycleId, pageId and
			// phaseList.
			JSONObject json = new JSONObject();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
			JSONArray arr = FormUtils.getFormDataListByPageId(page.getId(), objectId, objectType, dataMap);
			json.put("data", arr);
			// 获取生命周期
			json.put("lifecycleId", type.getLifecycleId());
			json.put("pageId", page.getId());
			// 获取生命周期阶段
			List<LifecyclePhaseDO> lifecyclePhaseList = lifecycleService.getLifecyclePhaseList(type.getLifecycleId());
			List<Select> selectList = new ArrayList<Select>();
			JSONArray phaseArr = new JSONArray();
			if (StringUtils.isNotEmpty(lifecyclePhaseList)) {
				Select select = null;
				PhaseDO phase = null;
				JSONObject phaseJson = null;
				// Each lifecycle phase becomes {id, text, checked}. A phase with a phase id shows
				// its cached name unchecked; the entry without one is labelled 初始化 and checked, so
				// it is the preselected initial phase.
				for (LifecyclePhaseDO lifecyclePhase : lifecyclePhaseList) {
					phaseJson = new JSONObject();
					phaseJson.put("id", lifecyclePhase.getId());
					if (StringUtils.isNotEmpty(lifecyclePhase.getPhaseId())) {
						phase = ConstantUtils.getPhaseByIdFromCache(lifecyclePhase.getPhaseId(), objectType);
						phaseJson.put("text", phase.getName());
						phaseJson.put("checked", false);
					} else {
						phaseJson.put("text", "初始化");
						phaseJson.put("checked", true);
					}
					phaseArr.addItem(phaseJson);
				}
			}
			json.put("phaseList", phaseArr);
			return json.toString();
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		// On any failure the caller receives an empty string instead of JSON.
		return "";
	}
	
	/**
	 * <pre>
	 * Description: ( 保存或更新我的自定义对象 )
	 * @param map
	 * @return
	 * @return R
	 * </pre>
	 */
	@ResponseBody
	@PostMapping("/saveMyEntity")
	public R saveMyEntity(@RequestParam Map<String, Object> map) {
		try {
			String objectType = MapUtils.getString(map, FieldUtil.FIELD_NAME_OBJECTTYPE);
			boolean isDoc = "DOC".equals(objectType);
			String id = MapUtils.getString(map, FieldUtil.FIELD_NAME_ID);
			String tranId = MapUtils.getString(map, FieldUtil.FIELD_NAME_TRANID);
			boolean isNew = StringUtils.isEmpty(id);
			String fileInfo = MapUtils.getString(map, "fileInfo");
			// 如果是文档,新增文档或上传文档特殊操作
			if ((isDoc && isNew) || StringUtils.isNotEmpty(fileInfo)) {
				if (StringUtils.isNotEmpty(fileInfo)) {
					// fileInfo is a JSON array with one entry per file, and each entry is saved as
					// its own new record. The same map is reused each time with oneFileInfo
					// replaced and fileNum set to the array length, so three files give three
					// saves, each with fileNum 3.
					JSONArray array = new JSONArray(fileInfo);
					// 处理上传多个文档,给一个EntityVo，然后保存一个文件，map里面加一个fileInfo的参数和fileNum的参数
					String phaseId = MapUtils.getString(map, FieldUtil.FIELD_NAME_PHASEID);
					for (int i = 0; i < array.length(); i++) {
						EntityVo entityVo = new EntityVo(ShiroUtils.getUserId());
						entityVo.setNew(true);
						map.put("oneFileInfo", array.getString(i));
						map.put("fileNum", array.length()+"");
						// 每个文件使用相同的阶段Id
						map.put(FieldUtil.FIELD_NAME_PHASEID, phaseId);
						entityService.saveOrUpdateMyEntity(entityVo, map);
					}
				}
			} else {
				// On the single-record path the EntityVo flag is chosen in the order new, rename,
				// status update, edit by comparing tranId as a string. An unmatched tranId leaves
				// all flags unset.
				EntityVo entityVo = new EntityVo(ShiroUtils.getUserId());
				if (isNew) {
					entityVo.setNew(true);
				} else if (StringUtils.isEquals(tranId, RuleUtil.rename + "")) {
					entityVo.setRename(true);
				} else if (StringUtils.isEquals(tranId, RuleUtil.updateStatus + "")) {
					// 判断阶段是否变化,页面取不到整数，只能取字符串
					entityVo.setSetPhase(true);
				} else if (StringUtils.isEquals(tranId, RuleUtil.edit + "")) {
					entityVo.setEdit(true);
				}
				BaseEntity base = entityService.saveOrUpdateMyEntity(entityVo, map);
				if (StringUtils.isEmpty(id)) {
					id = base.getId();
				}
			}
			return R.ok().put("id", id).put("objectType", objectType);
		} catch (AopException e) {
			return R.error(e.getMessage());
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 设置生命周期阶段 )
	 * @param model
	 * @param objectId	对象Id
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/setLifecyclePhase")
	String setLifecyclePhase(Model model, String objectId, String objectType, String belongId, String belongType
			, String isOpenEntity, String isKeepTopWindow) {
		try {
			model.addAttribute("objectId", objectId);
			model.addAttribute("objectType", objectType);
			model.addAttribute("isOpenEntity", isOpenEntity);
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);
			model.addAttribute(FieldUtil.FIELD_NAME_TRANID, RuleUtil.updateStatus);	// 设置生命周期阶段操作
			// A missing record makes the next line throw; the failure is logged and the page
			// renders with the attributes set so far.
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			model.addAttribute("name", baseData.getName());
			// 阶段id
			model.addAttribute("tempPhaseId", baseData.getPhaseId());
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			// Phases are offered only when the record has a lifecycle. Each one is labelled with
			// its cached phase name, or 初始化 for the entry without a phase id, and the record's
			// current lifecycle phase id is checked.
			if (StringUtils.isNotEmpty(baseData.getLifecycleId())) {
				LifecycleDO lifecycle = ConstantUtils.getLifecycleByIdFromCache(baseData.getLifecycleId(), objectType);
				model.addAttribute("lifecycleName", lifecycle.getName());
				// 当有生命周期Id，且生命周期拥有阶段情况下
				List<LifecyclePhaseDO> lifecyclePhaseList = lifecycleService.getLifecyclePhaseList(baseData.getLifecycleId());
				PhaseDO phase = null;
				Select select = null;
				List<Select> selectList = new ArrayList<Select>();
				if (StringUtils.isNotEmpty(lifecyclePhaseList)) {
					for (LifecyclePhaseDO lifecyclePhase : lifecyclePhaseList) {
						select = new Select();
						select.setId(lifecyclePhase.getId());
						if (StringUtils.isNotEmpty(lifecyclePhase.getPhaseId())) {
							phase = ConstantUtils.getPhaseByIdFromCache(lifecyclePhase.getPhaseId(), objectType);
							select.setText(phase.getName());
						} else {
							select.setText("初始化");
						}
						// 当前生命周期
						if (lifecyclePhase.getId().equals(baseData.getLcPhaseId())) {
							select.setChecked(true);
						}
						selectList.add(select);
					}
					// selectList is only added when the lifecycle has phases, so the template sees
					// no list otherwise.
					model.addAttribute("selectList", selectList);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/setLifecyclePhase";
	}
	
	/**
	 * <pre>
	 * Description: ( 签出或取消页面 )
	 * @param model
	 * @param objectId	对象Id
	 * @param objectType
	 * @param opId	操作事件Id
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/checkOutOrCancel")
	String checkOutOrCancel(Model model, String objectId, String objectType, String opId
			, String belongId, String belongType, String isKeepTopWindow) {
		try {
			model.addAttribute("objectId", objectId);
			model.addAttribute("objectType", objectType);
			// The record must exist. Its name, version and lifecycle id are shown next to the
			// operation id from the request.
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			model.addAttribute("name", baseData.getName());
			model.addAttribute("version", baseData.getVersion());
			model.addAttribute("lifecycleId", baseData.getLifecycleId());
			model.addAttribute("opId", opId);
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);	// 是否保持顶部窗口
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			// The same version is also exposed under FIELD_NAME_TEMP_VERSION, as in uploadOne.
			model.addAttribute(FieldUtil.FIELD_NAME_TEMP_VERSION, baseData.getVersion());
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/checkOutOrCancel";
	}
	
	/**
	 * <pre>
	 * Description: ( 签出 )
	 * @param model
	 * @param params 含对象Id、对象类型及备注
	 * @return R
	 * </pre>
	 */
	@PostMapping("/saveCheckOut")
	@ResponseBody
	public R saveCheckOut(Model model, @RequestParam Map<String, Object> params) {
		try {
			String objectId = MapUtils.getString(params, "id");
			String objectType = MapUtils.getString(params, "objectType");
			String remark = MapUtils.getString(params, "_tran_remark_");
			// A missing id is rejected before any record is read.
			if (StringUtils.isEmpty(objectId)) {
				return R.error();
			}
			// 签出
			String tempId = saveCheckOut(objectId, objectType, remark);
			// tempId is empty when the record could not be checked out, yet the response is still
			// ok.
			return R.ok().put("tempId", tempId);
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 签出 )
	 * @param objectId 原始版本id
	 * @param objectType
	 * @param remark
	 * @return
	 * @return String
	 * @throws Exception
	 * </pre>
	 */
	public String saveCheckOut(String objectId, String objectType, String remark) throws Exception {
		// The map first names the record to copy, and is then filled with the fields written back
		// onto the original.
		Map<String, Object> params = new HashMap<String, Object>();
		BaseEntity data = (BaseEntity)DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
		String tempId = "";
		// Check-out happens only when the record exists, no one holds it checked out, and its
		// versionType lies between VERSION_TYPE_REVISION_HIS and VERSION_TYPE_REVISION inclusive.
		// Otherwise nothing is written and the empty tempId is returned.
		if (data != null && StringUtils.isEmpty(data.getCheckOutUserId()) 
				&& data.getVersionType() >= Constant.VERSION_TYPE_REVISION_HIS 
				&& data.getVersionType() <= Constant.VERSION_TYPE_REVISION) {
			// 1)复制生成一个新的签出版本
			params.put(FieldUtil.FIELD_NAME_ID, objectId);
			params.put(FieldUtil.FIELD_NAME_TRANREMARK, remark);
			params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
			// 复制生成一个新的版本
			tempId = copyNewVersion(params, Constant.VERSION_TYPE_CHECKOUT);
			
			// EntityVo carries the new copy's id with the checkout flag. The map's id and objectId
			// name the original, which receives the current user and time as check-out holder.
			EntityVo entityVo = new EntityVo(ShiroUtils.getUserId());
			entityVo.setObjectId(tempId);
			entityVo.setCheckout(true);
			// 2)设置原始版的签出人标识相关内容
			params.put(FieldUtil.FIELD_NAME_ID, objectId);		// id设为原来的id
			params.put(FieldUtil.FIELD_NAME_OBJECTID, objectId);// objectId = id;
			params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, ShiroUtils.getUserId());	// 签出用户id为当前用户
			params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, new Date());
			params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.checkout);
			params.put(FieldUtil.FIELD_NAME_TRANREMARK, remark);
			params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
			// This write depends on the copy existing first, because the copy's id is what
			// EntityVo carries.
			entityService.saveOrUpdateMyEntity(entityVo, params);
		}
		return tempId;
	}
	
	/**
	 * <pre>
	 * Description: ( 取消签出 )
	 * @param model
	 * @param params 含对象Id、对象类型及备注
	 * @return R
	 * </pre>
	 */
	@PostMapping("/cancelCheckout")
	@ResponseBody
	public R cancelCheckout(Model model, @RequestParam Map<String, Object> params) {
		try {
			String objectId = MapUtils.getString(params, "id");
			String objectType = MapUtils.getString(params, "objectType");
			String remark = MapUtils.getString(params, "_tran_remark_");
			if (StringUtils.isEmpty(objectId)) {
				return R.error();
			}
			BaseEntity data = (BaseEntity)DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			String loginId = ShiroUtils.getUserId();
			// Only a record with a check-out user is cancelled. If the request names the checkout
			// copy, the target switches to the initial version found by ueId, so the holder fields
			// are cleared on the original.
			if (data != null && StringUtils.isNotEmpty(data.getCheckOutUserId())) {
				// 当前版本为签出版本时，取对象id的最初版本id
				if (Constant.VERSION_TYPE_CHECKOUT == data.getVersionType()) {
					objectId = entityService.getVersionId(objectType, objectId, Constant.VERSION_TYPE_INITIAL, data.getUeId());
				}
				EntityVo entityVo = new EntityVo(loginId);
				entityVo.setCancelCheckout(true);
				// 1)清除原始版的签出人标识相关内容
				params.put(FieldUtil.FIELD_NAME_ID, objectId);		// id设为原来的id
				params.put(FieldUtil.FIELD_NAME_OBJECTID, objectId);// objectId = id
				params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, null);	// 清空签出用户
				params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, null);
				params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.cancelCheckout);
				entityService.saveOrUpdateMyEntity(entityVo, params);
				// The returned tempId is the initial version's id, not the copy's.
				return R.ok().put("tempId", objectId);
			}
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		// A missing record, or one that is not checked out, yields an error.
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 复制自定义对象并生成新版本 )
	 * @param pageParams 页面传入的参数 
	 * @param versionType 版本类型
	 * @return
	 * @throws Exception
	 * @return String
	 * </pre>
	 */
	private String copyNewVersion(Map<String, Object> pageParams, int versionType) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		String objectId = MapUtils.getString(pageParams, "id");
		String objectType = MapUtils.getString(pageParams, "objectType");
		String remark = MapUtils.getString(pageParams, "_tran_remark_");
		DataVo vo = entityService.getData(objectType, objectId);
		EntityVo entityVo = new EntityVo(ShiroUtils.getUserId());
		// Every database field of the source is copied as the string getIdentity returns. Created
		// time and lifecycle phase id are then taken from the entity object itself, the first
		// element of getEntityData's array.
		if (vo != null) {
			// 将原有版的信息取出
			Map fields = FieldUtil.getDBFields(objectType, false);
			Iterator keys = fields.keySet().iterator();
			while (keys.hasNext()) {
				String dbName = (String) keys.next();
				String value = vo.getIdentity(dbName);
				params.put(dbName, value);
			}
			BaseEntity base = (BaseEntity)(((Object[])vo.getEntityData())[0]);
			params.put(FieldUtil.FIELD_NAME_CREATEDTIME, base.getCreatedTime());
			params.put(FieldUtil.FIELD_NAME_LCPHASEID, base.getLcPhaseId());
		}
		// These keys override the copied fields for every version type: object type, version type,
		// remark, and a cleared check-out user and time.
		params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
		// 设置版本
		params.put(FieldUtil.FIELD_NAME_VERSIONTYPE, versionType);
		params.put(FieldUtil.FIELD_NAME_TRANREMARK, remark);
		params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, null);	// 清空签出用户
		params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, null);	// 签出时间
		// A checkout copy takes every request parameter on top of the copied fields, records the
		// current user and time as holder, and drops id. A one-off version instead sets the
		// newOneOff operation with the source id on EntityVo. Any other type drops creator and
		// created time from the map.
		if (Constant.VERSION_TYPE_CHECKOUT == versionType) {
			// 如果生成是签出版本，参数中若有数据，同步使用参数内的数据
			Iterator<String> keys = pageParams.keySet().iterator();
			while (keys.hasNext()) {
				String dbName = keys.next();
				Object value = pageParams.get(dbName);
				params.put(dbName, value);
			}
			
			params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, ShiroUtils.getUserId());	// 签出用户id为当前用户
			params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, new Date());	// 签出时间
			params.remove(FieldUtil.FIELD_NAME_ID);		// id需要重新生成
		} else if (Constant.VERSION_TYPE_ONEOFF == versionType) {
			params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.newOneOff);
			entityVo.setObjectId(objectId);
			entityVo.setNewOneOff(true);
		} else {
			// 设置版本时，不改变创建人及创建时间
			params.remove(FieldUtil.FIELD_NAME_CREATORID);
			params.remove(FieldUtil.FIELD_NAME_CREATEDTIME);
		}
		BaseEntity data = entityService.saveOrUpdateMyEntity(entityVo, params);
		// An empty string signals that the service returned no record.
		return data == null ? "" : String.valueOf(data.getId());
	}
	
	/**
	 * <pre>
	 * Description: ( 上传一个文档页面 )
	 * @param model
	 * @param objectId	对象Id
	 * @param objectType
	 * @param opId	操作事件Id
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/uploadOne")
	String uploadOne(Model model, String objectId, String objectType, String opId, String type
			, String belongId, String belongType, String isKeepTopWindow) {
		try {
			model.addAttribute("id", objectId);
			model.addAttribute("objectType", objectType);
			// The upload page is never an edit form, so isEdit is fixed to N.
			model.addAttribute("isEdit", "N");
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			model.addAttribute("name", baseData.getName());
			// For documents, the note asks for the stored name plus extension, and the extension
			// is also passed alone. A document named spec with extension pdf asks for 'spec.pdf'.
			if ("DOC".equals(objectType)) {
				DocumentDO document = (DocumentDO)baseData;
				model.addAttribute("note", "提示：请上传 '" + document.getName() + "." + document.getExtendName() + "'");
				model.addAttribute("extName", document.getExtendName());
			}
			model.addAttribute("version", baseData.getVersion());
			model.addAttribute("lifecycleId", baseData.getLifecycleId());
			model.addAttribute("opId", opId);
			// 上传或替换
			model.addAttribute("type", type);
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);	// 是否保持顶部窗口
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			// The version is also exposed under FIELD_NAME_TEMP_VERSION, as on the check-out page.
			model.addAttribute(FieldUtil.FIELD_NAME_TEMP_VERSION, baseData.getVersion());
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/uploadOne";
	}
	
	/**
	 * <pre>
	 * Description: ( 检入 )
	 * @param model
	 * @param params 含对象Id、对象类型、备注及文件信息
	 * @return R
	 * </pre>
	 */
	@PostMapping("/checkIn")
	@ResponseBody
	public R checkIn(Model model, @RequestParam Map<String, Object> params) {
		try {
			String objectId = MapUtils.getString(params, "id");
			String objectType = MapUtils.getString(params, "objectType");
			String remark = MapUtils.getString(params, "_tran_remark_");
			// A missing stayCheckout value counts as false.
			boolean stayCheckout = MapUtils.getBooleanValue(params, "stayCheckout");
			// 新增的文件信息：名字、大小、路径固定的信息
			String fileInfo = MapUtils.getString(params, "fileInfo");
			String tempVersion = MapUtils.getString(params, "tempVersion");
			// Without an id, nothing is looked up and an error is returned.
			if (StringUtils.isEmpty(objectId)) {
				return R.error();
			}
			BaseEntity baseData = (BaseEntity)DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			String loginId = ShiroUtils.getUserId();
			String initialId = null;
			String checkoutId = null;
			// 必需是当前用户的签出版本才可进行检入操作
			if (baseData != null && loginId.equals(baseData.getCheckOutUserId())) {
				// 传过来是当前用户当前签出的版本
				if (Constant.VERSION_TYPE_CHECKOUT == baseData.getVersionType()) {
					// Both ids are resolved whichever version is passed in. From a checkout copy,
					// the initial version is found by ueId; from the initial version, its checkout
					// copy comes from getReleaseVersionId.
					initialId = entityService.getVersionId(objectType, objectId, Constant.VERSION_TYPE_INITIAL, baseData.getUeId());
					checkoutId = objectId;	// 签出版本
				} else {
					// 传过来的是初版版本，需要追溯到唯一的签出版本
					initialId = objectId;
					checkoutId = entityService.getReleaseVersionId(objectType, objectId, Constant.VERSION_TYPE_CHECKOUT);
				}
				// The initial version is reloaded because it decides the type the checkout copy
				// receives. An initial version that is neither REVISION_HIS nor
				// REVISION_HIS_CHECKIN gives CHECKIN; otherwise the copy becomes
				// REVISION_HIS_CHECKIN.
				baseData = (BaseEntity)DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), initialId);
				Integer chenkinVersion = Constant.VERSION_TYPE_REVISION_HIS != baseData.getVersionType() 
						&& Constant.VERSION_TYPE_REVISION_HIS_CHECKIN != baseData.getVersionType() 
						? Constant.VERSION_TYPE_CHECKIN : Constant.VERSION_TYPE_REVISION_HIS_CHECKIN;
				// 1)将最初版本存为检入历史版本
				EntityVo entityVo = new EntityVo(loginId);
				// Step 1 reuses the request map, so request fields such as the remark and file
				// info travel with the write that turns the initial version into a check-in
				// history version.
				params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
				params.put(FieldUtil.FIELD_NAME_OBJECTID, initialId);
				params.put(FieldUtil.FIELD_NAME_ID, initialId);
				// 需要产生检入历史版本
				params.put(FieldUtil.FIELD_NAME_VERSIONTYPE, Constant.VERSION_TYPE_CHECKIN_HIS);
				params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, null);	// 清空签出用户
				params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, null);
				entityService.saveOrUpdateMyEntity(entityVo, params);
				// 2)将签出版本设为检入版本
				params = new HashMap<String, Object>();
				// Step 2 starts from a fresh map. EntityVo still holds the login user, now with
				// the initial id and the check-in flag, while the map targets the checkout copy.
				entityVo.setObjectId(initialId);
				entityVo.setCheckin(true);
				params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, null);	// 清空签出用户
				params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, null);
				// Documents need fileInfo. The loop leaves the last array entry in oneFileInfo and
				// fileNum as the array length, so two files keep only the second entry with
				// fileNum 2.
				if ("DOC".equals(objectType)) {
					// 文档检入必需带文件信息，取最后一个文件
					String oneFileInfo = "";
					if (StringUtils.isNotEmpty(fileInfo)) {
						JSONArray array = new JSONArray(fileInfo);
						JSONObject jsonObject = null;
						for (int i = 0; i < array.length(); i++) {
							oneFileInfo = array.getString(i);
							params.put("oneFileInfo", oneFileInfo);
							params.put("fileNum", array.length()+"");
						}
						params.put("oneFileInfo", oneFileInfo);
					}else{
						return R.error();
					}
				}
				params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
				params.put(FieldUtil.FIELD_NAME_OBJECTID, checkoutId);
				params.put(FieldUtil.FIELD_NAME_ID, checkoutId);
				params.put(FieldUtil.FIELD_NAME_VERSIONTYPE, chenkinVersion);
				params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.checkin);
				params.put(FieldUtil.FIELD_NAME_TRANREMARK, remark);
				params.put(FieldUtil.FIELD_NAME_TEMP_VERSION, tempVersion);
				entityService.saveOrUpdateMyEntity(entityVo, params);
				// 3)保持签出时重新签出
				if (stayCheckout) {
					// With stayCheckout, the promoted copy is checked out again at once, and the
					// new copy's id replaces checkoutId in the response.
					checkoutId = saveCheckOut(checkoutId, objectType, "");
				}
				return R.ok().put("tempId", checkoutId);
			}
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		// Reached when the record is missing or not checked out by the current user.
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 升大版本操作 )
	 * @param model
	 * @param params 含对象Id、对象类型、备注及文件信息
	 * @return
	 * @return R
	 * </pre>
	 */
	@PostMapping("/upgradeLargeVersion")
	@ResponseBody
	public R upgradeLargeVersion(Model model, @RequestParam Map<String, Object> params) {
		try {
			String remark = MapUtils.getString(params, FieldUtil.FIELD_NAME_TRANREMARK);
			String objectType = MapUtils.getString(params, FieldUtil.FIELD_NAME_OBJECTTYPE);
			String releaseId = MapUtils.getString(params, FieldUtil.FIELD_NAME_ID);
			// 新增的文件信息：名字、大小、路径固定的信息
			String fileInfo = MapUtils.getString(params, "fileInfo");
			// 将原有版的信息取出
			DataVo dataVo = entityService.getData(objectType, releaseId);
			// A record held in check-out cannot be upgraded. Otherwise its database fields
			// overwrite the request map, so the new revision starts as a copy of the current one.
			if (dataVo != null) {
				// 如果是签出版，不可升级
				if (StringUtils.isNotEmpty(dataVo.getIdentity(FieldUtil.FIELD_NAME_CHECKOUTUSERID))) {
					return R.error();
				}
				Map fields = FieldUtil.getDBFields(objectType, false);
				Iterator keys = fields.keySet().iterator();
				while (keys.hasNext()) {
					String dbName = (String) keys.next();
					String value = dataVo.getIdentity(dbName);
					params.put(dbName, value);
				}
				BaseEntity baseData = (BaseEntity)(((Object[])dataVo.getEntityData())[0]);
				// MST records do not carry the created time over to the new revision.
				if (!"MST".equals(objectType)) {
					params.put(FieldUtil.FIELD_NAME_CREATEDTIME, baseData.getCreatedTime());
				}
				params.put(FieldUtil.FIELD_NAME_LCPHASEID, baseData.getLcPhaseId());
			}
			params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
			params.put(FieldUtil.FIELD_NAME_VERSIONTYPE, Constant.VERSION_TYPE_REVISION);
			params.put(FieldUtil.FIELD_NAME_TRANREMARK, remark);
			params.put(FieldUtil.FIELD_NAME_CHECKOUTUSERID, null);	// 清空签出用户
			params.put(FieldUtil.FIELD_NAME_CHECKOUTTIME, null);
			// The id is removed, as in copyNewVersion's checkout case, so the saved revision gets
			// a new id.
			params.remove(FieldUtil.FIELD_NAME_ID);
			// Documents must send fileInfo; as in checkIn, only the last array entry is kept, with
			// fileNum set to the array length.
			if ("DOC".equals(objectType)) {
				// 文档升版必需带文件信息，取最后一个文件
				String oneFileInfo = "";
				if (StringUtils.isNotEmpty(fileInfo)) {
					JSONArray array = new JSONArray(fileInfo);
					JSONObject jsonObject = null;
					for (int i = 0; i < array.length(); i++) {
						oneFileInfo = array.getString(i);
						params.put("oneFileInfo", oneFileInfo);
						params.put("fileNum", array.length()+"");
					}
					params.put("oneFileInfo", oneFileInfo);
				}else{
					return R.error();
				}
			}
			// MST uses the newVersion operation with an empty phase id; other types use
			// newRelease.
			if ("MST".equals(objectType)) {
				// 使用升版本标识
				params.put(FieldUtil.FIELD_NAME_PHASEID, "");
				params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.newVersion);
			} else {
				params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.newRelease);
			}
			// 1)基于当前版本生成新的修订版本
			String curUserId = ShiroUtils.getUserId();
			// EntityVo carries the source id with the release flag, while the map no longer has an
			// id.
			EntityVo vo = new EntityVo(curUserId);
			vo.setObjectId(releaseId);
			vo.setRelease(true);
			BaseEntity data = entityService.saveOrUpdateMyEntity(vo, params);
			// 2)变更当前版本为历史版本
			params = new HashMap<String, Object>();
			// Step 2 only sets the source's version type to REVISION_HIS, through a plain EntityVo
			// with no operation flag.
			params.put(FieldUtil.FIELD_NAME_OBJECTTYPE, objectType);
			params.put(FieldUtil.FIELD_NAME_ID, releaseId);
			params.put(FieldUtil.FIELD_NAME_VERSIONTYPE, Constant.VERSION_TYPE_REVISION_HIS);
			entityService.saveOrUpdateMyEntity(new EntityVo(curUserId), params);
			// The response holds the new revision's id, or an empty string when the service
			// returned nothing.
			return R.ok().put("tempId", data == null ? "" : data.getId());
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 重命名 )
	 * @param model
	 * @param objectId	对象Id
	 * @param objectType
	 * @param opId	操作事件Id
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/rename")
	String rename(Model model, String objectId, String objectType, String opId, String belongId, 
			String belongType, String isKeepTopWindow) {
		try {
			model.addAttribute("id", objectId);
			model.addAttribute("objectType", objectType);
			model.addAttribute("isEdit", "N");
			// isOpenEntity is fixed to Y, and tranId carries the rename code, the value
			// saveMyEntity maps to the rename flag.
			model.addAttribute("isOpenEntity", "Y");
			model.addAttribute(FieldUtil.FIELD_NAME_TRANID, RuleUtil.rename);	// 重命名操作
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			// The record must exist; otherwise the failure is logged and the page renders without
			// name or version.
			model.addAttribute("name", baseData.getName());
			model.addAttribute("version", baseData.getVersion());
			model.addAttribute("lifecycleId", baseData.getLifecycleId());
			model.addAttribute("opId", opId);
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);	// 是否保持顶部窗口
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/rename";
	}
	
	/**
	 * <pre>
	 * 获取自定义对象可用操作的图标列表
	 * @param model
	 * @param objectId 对象id
	 * @param objectType 对象类型
	 * @param belongId 所属对象id
	 */
	@PostMapping("/getMenuOperate")
	@ResponseBody
	public String getMenuOperate(Model model, String objectId, String objectType, String belongId) {
		try {
			String operateStr = "";
			String curUserId = ShiroUtils.getUserId();
			// 基本数据信息
			BaseEntity base = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			// 获取当前用户对自定义对象的操作按钮列表
			List<OperateVo> list = entityService.getEntityOperate(null, curUserId, objectType, objectId, false, true);
			List<OperateVo> operateList = OperateUtil.operateDispose(objectType, list, base, curUserId, false, belongId);
			// An empty or missing operation list yields an empty string.
			if (!StringUtils.isNotEmpty(operateList)) {
				return "";
			}
			// Each known operation id maps to icon classes followed by a comma, and unknown ids
			// are skipped. Scan then delete gives 'fa fa-eye,fa fa-trash-alt,', in operateList
			// order.
			for (OperateVo vo : operateList) {
				if (vo.getId().equals(RuleUtil.scan + "")) {
					operateStr += "fa fa-eye,";
				} else if (vo.getId().equals(RuleUtil.down + "")) {
					operateStr += "fa fa-download,";
				} else if (vo.getId().equals(RuleUtil.updateStatus + "")) {
					operateStr += "fa fa-cog,";
				} else if (vo.getId().equals(RuleUtil.edit + "")) {
					operateStr += "fa fa-pencil-alt,";
				} else if (vo.getId().equals(RuleUtil.delete + "")) {
					operateStr += "fa fa-trash-alt,";
				} else if (vo.getId().equals(RuleUtil.assign + "")) {
					operateStr += "fa fa-users-cog,";
				} else if (vo.getId().equals(RuleUtil.submitTestCases + "")) {
					operateStr += "fa fa-plus tsc,";
				} else if (vo.getId().equals(RuleUtil.decomposePrq + "")) {
					operateStr += "fa fa-send-backward prq,";
				} else if (vo.getId().equals(RuleUtil.decomposeTask + "")) {
					operateStr += "fa fa-send-backward task,";
				}
			}
			return operateStr;
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "";
	}
	
	/**
	 * <pre>
	 * Description: ( 视图自定义对象右键菜单 )
	 * @param id
	 * @return
	 * @return String
	 * </pre>
	 */
	@ResponseBody
	@RequestMapping("/getEntityMenuOperate")
	public String getEntityMenuOperate(String id) {
		// The entity is read from the cache only. There is no catch here, so a miss surfaces as an
		// exception from the request.
		EntityDO entity = ConstantUtils.getEntityByIdFromCache(id);
		// Always starts with the open-link icon. A delete icon follows unless the entity is a
		// system one, then a power icon tagged reStart when closed or isClose when open; a
		// non-system open entity gives 'fa fa-external-link,fa fa-trash-alt,fa fa-power-off
		// isClose'.
		String operateStr = "fa fa-external-link";
		if (!Constant.VALID_Y.equals(entity.getIsSystem())) {
			operateStr += ",fa fa-trash-alt";
		}
		if (Constant.VALID_Y.equals(entity.getIsClose())) {
			operateStr += ",fa fa-power-off reStart";
		} else {
			operateStr += ",fa fa-power-off isClose";
		}
		return operateStr;
	}
	
	/**
	 * <pre>
	 * Description: ( 删除指定自定义对象 )
	 * @param ids
	 * @param objectType
	 * @return
	 * @return R
	 * </pre>
	 */
	@PostMapping("/removeData")
	@ResponseBody
	public R removeData(Model model, String ids, String objectType) {
		try {
			if (StringUtils.isEmpty(ids) || StringUtils.isEmpty(objectType)) {
				return R.error();
			}
			String curUserId = ShiroUtils.getUserId();
			// ids is a comma-separated list. Each id is deleted only if the current user's default
			// operations for it include delete; other ids are skipped and the result is still ok.
			for (String id : ids.split(",")) {
				// 获取自定义对象所有操作按钮
				List<OperateVo> operateList = getEntityOperates(objectType, id, Constant.VALID_Y);
				for (OperateVo vo : operateList) {
					if (vo.getId().equals(RuleUtil.delete + "")) {
						entityService.removeData(objectType, id, curUserId, false);
					}
				}
			}
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 获取自定义对象所有操作按钮 )
	 * @param objectType
	 * @param objectId
	 * @param onlyDefault 是否只显示默认按钮，一般用于底部操作
	 * @return
	 * @return List<OperateVo>
	 * </pre>
	 */
	public List<OperateVo> getEntityOperates(String objectType, String objectId, String onlyDefault) {
		// Stays null if any step fails, so callers receive null rather than an empty list.
		List<OperateVo> result = null;
		try {
			// Only the exact value Y restricts the list to default operations; any other value,
			// including null, returns all of them.
			boolean isOnlyDefault = Constant.VALID_Y.equals(onlyDefault);
			String curUserId = ShiroUtils.getUserId();
			// 获取当前用户对自定义对象的操作按钮列表
			List<OperateVo> list = entityService.getEntityOperate(null, curUserId, objectType, objectId, isOnlyDefault, true);
			BaseEntity data = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			// An empty belongId is passed, unlike view and getMenuOperate, which pass the
			// request's belongId.
			result = OperateUtil.operateDispose(objectType, list, data, curUserId, isOnlyDefault, "");
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return result;
	}
	
	/**
	 * <pre>
	 * Description: ( 通过自定义对象操作，更新用户配置 )
	 * @param params
	 * @return
	 * @return String
	 * </pre>
	 */
	@PostMapping("/updateUserMemoryByEntity")
	@ResponseBody
	String updateUserMemoryByEntity(@RequestParam Map<String, Object> params) {
		try {
			String objectType = MapUtils.getString(params, "objectType");
			// The chosen view id and type arrive under the generic keys viewIdKey and viewTypeKey.
			// They are moved to the per-object-type keys that myEntityList reads, so each object
			// type remembers its own view.
			String viewIdKey = MapUtils.getString(params, "viewIdKey");
			String viewTypeKey = MapUtils.getString(params, "viewTypeKey");
			// 移去多余key
			params.remove("viewIdKey");
			params.remove("viewTypeKey");
			// 当前对象类型对应视图id、视图类型
			params.put(StringUtils.getViewIdKey(objectType), viewIdKey);
			params.put(StringUtils.getViewTypeKey(objectType), viewTypeKey);
			// All remaining request parameters, including objectType, are passed to
			// updateUserMemory as well.
			userService.updateUserMemory(ShiroUtils.getUserId(), params);
		} catch (Exception e) {
			LoggerUtils.error(getClass(), getClass().getName() + ".getBodyData()\n", e);
		}
		// The response body is null on success and on failure.
		return null;
	}
	
	/**
	 * <pre>
	 * Description: ( 指定自定义对象的关闭或重启 )
	 * @param ids
	 * @param isClose
	 * @return
	 * @return R
	 * </pre>
	 */
	@PostMapping("/closeOrRestartEntity")
	@ResponseBody
	public R closeOrRestartEntity(Model model, String ids, String isClose) {
		try {
			// Only an empty ids value is rejected; isClose is passed to the service as received.
			if (StringUtils.isEmpty(ids)) {
				return R.error();
			}
			entityService.closeOrRestartEntity(ids, isClose);
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 指派人员页面 )
	 * @param model
	 * @param objectId	对象Id
	 * @param objectType
	 * @return
	 * @return String
	 * </pre>
	 */
	@GetMapping("/assignUser")
	String assignUser(Model model, String objectId, String objectType, String belongId, String belongType
			, String isOpenEntity, String isKeepTopWindow) {
		try {
			model.addAttribute("objectType", objectType);
			// The owner and actor id strings are shown as stored and also resolved to user lists
			// through the cache.
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			model.addAttribute("objectId", objectId);		// objectId 指当前对象的id
			model.addAttribute("objectType", objectType);
			model.addAttribute("ownerIds", baseData.getOwnerId());		// 处理人
			model.addAttribute("ownerUserList", ConstantUtils.getUserListByIds(baseData.getOwnerId()));
			model.addAttribute("actorIds", baseData.getActorId());		// 参与人
			model.addAttribute("actorUserList", ConstantUtils.getUserListByIds(baseData.getActorId()));
			model.addAttribute("belongId", belongId);
			model.addAttribute("belongType", belongType);
			model.addAttribute("isOpenEntity", isOpenEntity);
			model.addAttribute("isKeepTopWindow", isKeepTopWindow);	// 是否保持顶部窗口
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		return "entity/prq/assignUser";
	}
	
	/**
	 * <pre>
	 * Description: ( 保存指派人员 )
	 * @param model
	 * @param params 含对象Id、对象类型、责任人及备注
	 * @return R
	 * </pre>
	 */
	@PostMapping("/saveAssignUser")
	@ResponseBody
	public R saveAssignUser(Model model, @RequestParam Map<String, Object> params) {
		try {
			String objectId = MapUtils.getString(params, WebContantUtil.OBJECT_ID);
			String objectType = MapUtils.getString(params, WebContantUtil.OBJECT_TYPE);
			String ownerIds = MapUtils.getString(params, "ownerIds");
			String remark = MapUtils.getString(params, "remark");
			// The current user id is added to the map, so both the AOP hook and saveAssignUser
			// receive it.
			params.put("curUserId", ShiroUtils.getUserId());
			BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType), objectId);
			// 使用之前拦截操作：主要用作权限控制
			Aop aop = Aop.getInstance(AopUtil.getAopKey(objectType, RuleUtil.assign + ""));
			AopData data = null;
			if (aop != null) {
				data = new AopData(params, baseData);
				AopReturn ar = aop.before(data);
				if (ar != null && !ar.isSuccess()) {
					throw new AopException(ar.getMessage());
				}
			}
			entityService.saveAssignUser(params);
			// A message of type TNR is sent only when owners are given. Its subject names the
			// owners and the record, and the remark is its content.
			if (StringUtils.isNotEmpty(ownerIds)) {
				// 向责任人发送指派消息
				MessageDO msg = new MessageDO();
				msg.setTos(ownerIds);
				msg.setSubject("指派人员 ( 责任人: " + ConstantUtils.getUserNamesByIds(ownerIds) + " )：" + baseData.getName());
				msg.setContent(remark);
				msg.setType("TNR");
				msg.setObjectId(objectId);
				msg.setObjectType(objectType);
				MessageUtils.sendMessage(msg);
			}
			// 使用之后拦截操作：可用作事件通知或其他相关事宜
			if (aop != null) {
				// The after hook runs only once the save and message have succeeded, with the same
				// AopData the before hook saw.
				aop.after(data);
			}
			return R.ok().put("id", objectId);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowController.class, e);
		}
		return R.error();
	}
	
	/**
	 * <pre>
	 * Description: ( 删除自定义对象 )
	 * @param ids
	 * @return
	 * @return R
	 * </pre>
	 */
	@PostMapping("/remove")
	@ResponseBody
	public R remove(String ids) {
		// A return value of 0 from entityService.remove means success here, and any other count is
		// reported as an error. Exceptions are not caught.
		if (entityService.remove(ids) == 0) {
			return R.ok();
		} else {
			return R.error();
		}
	}
}
