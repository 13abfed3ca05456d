/*
 * Spring MVC handlers under /type that build the editing and viewing pages for type records, the
 * milestone node tree kept under a type or a project, roles scoped to an object, and entity list
 * pages, plus JSON endpoints those pages call back. GET handlers fill the Model from the injected
 * services and return a template path; POST handlers either return data directly or wrap a service
 * result in R.ok()/R.error(). Most handlers read objectType to decide how objectId is used: "TYPE"
 * makes it a type id, and "PJT" (or, in some handlers, anything other than "TYPE") makes it a
 * project id. The controller keeps no state of its own besides the injected beans, so requests do
 * not depend on each other or on call order.
 */
package com.dream.entity.controller;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.service.LifecycleService;
import com.dream.entity.service.TypeService;
import com.dream.entity.util.RuleUtil;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.pjt.service.PjtService;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.tab.util.TabUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.system.controller.RoleController;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.PageService;
import com.dream.system.service.RoleService;
import com.dream.system.util.PermissionUtils;
import com.dream.workflow.service.WorkflowGroupService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Stateless apart from the injected services; each handler resolves its own inputs from request
 * parameters.
 */
@Controller
@RequestMapping("/type")
public class TypeController {
    @Autowired
    private TypeService typeService;

    @Autowired
    private LifecycleService lifecycleService;

    @Autowired
    private PjtService pjtService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private PageService pageService;

    @Autowired
    private WorkflowGroupService workflowGroupService;

    /**
     * Used for direct by-id loads of a predecessor milestone node and a sibling role when a new
     * one is being prepared.
     */
    @Autowired
    private HqlDao hqlDao;

    /**
     * Serves both create and edit: a non-empty path id loads the existing type, otherwise a fresh
     * TypeDO is seeded with the requested parent, predecessor and objectType so the form opens in
     * the right place.
     */
    @GetMapping("/addOrEditType/{id}")
    String addOrEditType(Model model, @PathVariable("id") String id, String objectType, String preId, String parentId) {
        try {
            TypeDO type = new TypeDO();
            // Only an edit of a "PJT" type switches this to Constant.VALID_Y; every create, and
            // every edit of another object type, keeps Constant.VALID_N.
            String isEditBigWindow = Constant.VALID_N;

            if (StringUtils.isNotEmpty(id)) {
                type = typeService.get(id);
                model.addAttribute("isEdit", Constant.VALID_Y);
                if ("PJT".equals(objectType)) {
                    isEditBigWindow = Constant.VALID_Y;
                }
            } else {
                type.setParentId(parentId);
                type.setPreId(preId);
                type.setObjectType(objectType);
                model.addAttribute("isEdit", Constant.VALID_N);
            }
            model.addAttribute("isEditBigWindow", isEditBigWindow);
            // The predecessor tree and lifecycle list are derived from the request's objectType,
            // not from the loaded type, so the caller must pass the matching objectType when
            // editing.
            model.addAttribute("preList", typeService.getPreList(objectType, type));
            model.addAttribute("lifecycleList", lifecycleService.getPreLifecycleList(objectType, null, type.getLifecycleId()));
            //获取编码规则
            String codeSign = objectType;
            String codeSuffix = EntityDO.ENTITY_RULE_SN;
            if (StringUtils.isNotEmpty(type.getCodeRule())) {
                JSONObject json = new JSONObject(type.getCodeRule());
                // A key is honoured only if it is present and non-empty, so a JSON entry with an
                // empty value still leaves the default in place.
                if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
                    codeSign = json.getString("codeSign");
                }
                if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
                    codeSuffix = json.getString("codeSuffix");
                }
            }
            model.addAttribute("codeSuffixList", RuleUtil.getCodeSuffixList(codeSuffix));
            model.addAttribute("codeSign", codeSign);
            // The form receives both the selectable suffix list, built around the current suffix,
            // and the suffix's display value resolved by RuleUtil.
            model.addAttribute("codeSuffix", RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));


            // Always an empty list here; no plan templates are loaded for this form.
            model.addAttribute("planTemplateList", new ArrayList());
            model.addAttribute("workflowGroupList", workflowGroupService.preList("", type.getWorkflowGroupId()));
            model.addAttribute("type", type);
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
        }
        return "common/type/typeAddOrEdit";
    }

    @ResponseBody
    @PostMapping("/getPreTypeList")
    List<Tree<TypeDO>> getPreTypeList(String objectType, String selectId, String parentId) {
        TypeDO type = new TypeDO();
        type.setObjectType(objectType);
        if (StringUtils.isNotEmpty(selectId)) {
            type.setPreId(selectId);
        }
        type.setParentId(parentId);
        return typeService.getPreList(objectType, type);
    }

    @ResponseBody
    @PostMapping("/save")
    public R save(TypeDO type) {
        try {
            String id = typeService.saveOrUpdate(type);
            return R.ok().put("id", id);
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
            return R.error();
        }
    }

    @GetMapping("/view/{id}")
    String view(Model model, @PathVariable("id") String id) {
        try {
            TypeDO type = typeService.get(id);
            // The lifecycle name is looked up from the cache keyed by lifecycle id and the type's
            // own objectType, and only when a lifecycle is set.
            if (StringUtils.isNotEmpty(type.getLifecycleId())) {
                LifecycleDO lifecycle = ConstantUtils.getLifecycleByIdFromCache(type.getLifecycleId(), type.getObjectType());
                type.setLifecycleName(lifecycle.getName());
            }
            //获取编码规则
            String codeSign = type.getObjectType();
            String codeSuffix = EntityDO.ENTITY_RULE_SN;
            if (StringUtils.isNotEmpty(type.getCodeRule())) {
                JSONObject json = new JSONObject(type.getCodeRule());
                if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
                    codeSign = json.getString("codeSign");
                }
                if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
                    codeSuffix = json.getString("codeSuffix");
                }
            }
            // Sign and resolved suffix are joined into a single display string, e.g. sign "ABC"
            // plus the suffix's rule value.
            model.addAttribute("codeRule", codeSign + RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix"));
            model.addAttribute("type", type);
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
        }
        return "common/type/type";
    }

    @PostMapping("/remove")
    @ResponseBody
    public R remove(String ids) {
        if (typeService.remove(ids) == 0) {
            return R.ok();
        } else {
            return R.error();
        }
    }

    @GetMapping("/mileTypeList")
    String mileTypeList(Model model, String objectId, String objectType, String isView) {
        // Returns an empty view name when StringUtils.isEmpty rejects the objectId/objectType
        // pair.
        if (StringUtils.isEmpty(objectId, objectType)) {
            return "";
        }
        String typeId = "";
        String projectId = "";

        // "TYPE" routes objectId to typeId; every other objectType treats it as a project id.
        if ("TYPE".equals(objectType)) {
            typeId = objectId;
        } else {
            projectId = objectId;
        }
        //获取JsonData数据
        String mstData = typeService.getMileNodeJson(typeId, projectId, "");
        model.addAttribute("objectId", objectId);
        model.addAttribute("objectType", objectType);
        model.addAttribute("mstData", mstData);
        model.addAttribute("isView", isView);
        // 权限
        PermissionUtils.getProjectOrProductBtnPerms(model, "milestone", projectId, ShiroUtils.getUserId());
        return "common/type/mileTypeList";
    }

    @GetMapping("/roleList")
    String roleList(Model model, String objectId, String objectType, String isView) {
        if (StringUtils.isEmpty(objectId, objectType)) {
            return "";
        }
        model.addAttribute("objectId", objectId);
        model.addAttribute("objectType", objectType);
        model.addAttribute("isView", isView);
        String projectId = "";
        // Only non-"TYPE" objects supply a project id for the permission lookup.
        if (!"TYPE".equals(objectType)) {
            projectId = objectId;
        }
        // 权限
        if (!Constant.VALID_Y.equals(isView)) {
            if ("DEPT".equals(objectType)) {
                PermissionUtils.getDepartmentBtnPerms(model, ShiroUtils.getUserId());
            } else {
                PermissionUtils.getProjectOrProductBtnPerms(model, "roleAndUser", projectId, ShiroUtils.getUserId());
            }
        }

        return "common/type/roleList";
    }

    @GetMapping("/typeEntityList")
    String typeEntityList(Model model, String objectId, String objectType, String module, String isView, String step) {
        if (StringUtils.isEmpty(objectId, objectType)) {
            return "";
        }

        try {
            String viewType = Constant.VIEW_TYPE_FOLDER;
            String viewId = pageService.getDefaultPageIdByType(module);
            model.addAttribute("viewType", viewType);
            model.addAttribute("viewId", viewId);
            model.addAttribute("breadTabType", module);
            model.addAttribute("queryObject", module);
            model.addAttribute("model", module);
            model.addAttribute("objectId", objectId);
            model.addAttribute("objectType", objectType);
            model.addAttribute("isView", isView);
            model.addAttribute("step", step);
            // "TSC" pages also need the default page id registered for "TSP".
            if ("TSC".equals(module)) {
                model.addAttribute("tspViewId", pageService.getDefaultPageIdByType("TSP"));
            }
            //权限信息
            //类型下实体列表界面（非查看）：新建、编辑、删除、导出 为Y，其他与项目下实体界面一致
            if (StringUtils.isNotEquals(Constant.VALID_Y, isView) && "TYPE".equals(objectType)) {
                model.addAttribute("btn_ADD", "Y");
                model.addAttribute("btn_EDIT", "Y");
                model.addAttribute("btn_DEL", "Y");
                model.addAttribute("btn_EXP", "Y");
            } else {
                // The permission tab key is chosen from the module: "DOC", "PRQ" and "TSC" map to
                // TabUtil tabs, and any other module keeps an empty key.
                String key = "";
                if ("DOC".equals(module)) {
                    key = TabUtil.TAB_DOC;
                } else if ("PRQ".equals(module)) {
                    key = TabUtil.TAB_DEMAND;
                } else if ("TSC".equals(module)) {
                    key = TabUtil.TAB_TEST;
                }
                PermissionUtils.getProjectOrProductBtnPerms(model, key, objectId, ShiroUtils.getUserId());
            }
            // Passed into getPageList and read back afterwards, so whatever that call writes into
            // it becomes the current view name.
            StringBuffer pageName = new StringBuffer();
            model.addAttribute("viewList", pageService.getPageList(viewId, Constant.VIEW_TYPE_LIST, module, pageName));
            model.addAttribute("curViewName", pageName.toString());
            //获取实体对象名称
            EntityDO entity = ConstantUtils.getEntityByIdFromCache(module);
            if (entity != null) {
                // Prefers the entity's simple name and falls back to its full name when that is
                // empty; nothing is added if the entity is not cached.
                model.addAttribute("entityName", StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName());
            }
            //获取数据报表
            ReportChartService reportService = SpringUtils.getBean(ReportChartService.class);
            List<ReportChartDO> reportList = reportService.getReportChartList(module, "RN", ReportChartDO.REPORT_SCOPE_LIST, null);
            List<Select> reportSelectList = new ArrayList<>();
            if (StringUtils.isNotEmpty(reportList)) {
                Select select = null;
                for (int i = 0; i < reportList.size(); i++) {
                    select = new Select();
                    select.setId(reportList.get(i).getId());
                    select.setText(reportList.get(i).getName());
                    select.setType(reportList.get(i).getChartType());
                    // Only the first report is pre-selected; e.g. three reports yield three
                    // options with index 0 checked.
                    if (i == 0) {
                        select.setChecked(true);
                    }
                    reportSelectList.add(select);
                }
            }
            model.addAttribute("reportSelectList", reportSelectList);

        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
        }
        return "common/type/typeEntityList";
    }

    /**
     * Prepares the milestone node form for a type template or a project; a non-empty path id means
     * edit, otherwise a new node is seeded from the request.
     */
    @GetMapping("/addOrEditMile/{id}")
    String addOrEditMile(Model model, @PathVariable("id") String id, String objectId, String objectType, String preId, String phaseId, String mileId) {
        // Both objectId and objectType must be empty to bail out here; an objectType other than
        // "TYPE" or "PJT" leaves both typeId and projectId empty.
        if (StringUtils.isEmpty(objectId) && StringUtils.isEmpty(objectType)) {
            return "";
        }
        String typeId = "";
        String projectId = "";
        if ("TYPE".equals(objectType)) {
            typeId = objectId;
        } else if ("PJT".equals(objectType)) {
            projectId = objectId;
        }

        String isEdit = Constant.VALID_N;
        MstNodeDO mstNode = new MstNodeDO();
        if (StringUtils.isNotEmpty(id)) {
            mstNode = typeService.getMstNode(id);
            isEdit = Constant.VALID_Y;
        } else {
            mstNode.setTypeId(typeId);
            mstNode.setProjectId(projectId);
            mstNode.setPreId(preId);
            mstNode.setPhaseId(phaseId);
            mstNode.setMileId(mileId);
            //获取前置节点的计划结束时间
            if (StringUtils.isNotEmpty(preId)) {
                MstNodeDO preMstNode = (MstNodeDO) hqlDao.getObject(MstNodeDO.class, preId);
                if (preMstNode != null) {
                    mstNode.setPlanEndDate(preMstNode.getPlanEndDate());
                }
            }
        }

        // Candidate predecessors come from the node's phase, which for an edit is the stored phase
        // rather than the request's phaseId.
        List<MstNodeDO> mstNodeList = typeService.getPreMileNodeList(typeId, projectId, mstNode.getPhaseId());
        // The template flag is derived, not stored input: any project id makes the node "N", a
        // type-only node is "Y".
        if (StringUtils.isNotEmpty(projectId)) {
            mstNode.setIsTemplete("N");
        } else {
            mstNode.setIsTemplete("Y");
        }

        List<Select> preList = new ArrayList<>();
        Select select = null;
        if (StringUtils.isNotEmpty(mstNodeList)) {
            for (MstNodeDO mst : mstNodeList) {
                select = new Select(mst.getId(), mst.getName());
                // Marks the option matching the node's current predecessor so the dropdown opens
                // on it; the same pattern selects the current phase below.
                if (StringUtils.isEquals(mstNode.getPreId(), select.getId())) {
                    select.setChecked(true);
                }
                preList.add(select);
            }
        }
        //阶段列表
        List<PjtPhaseDO> phaseList = pjtService.getPjtPhaseList(objectId, objectType);
        List<Select> phaseSelectList = new ArrayList<>();
        if (StringUtils.isNotEmpty(phaseList)) {
            for (PjtPhaseDO phase : phaseList) {
                select = new Select(phase.getId(), phase.getName());
                if (StringUtils.isEquals(mstNode.getPhaseId(), select.getId())) {
                    select.setChecked(true);
                }
                phaseSelectList.add(select);
            }
        }

        model.addAttribute("isEdit", isEdit);
        model.addAttribute("mstNode", mstNode);
        model.addAttribute("preList", preList);
        model.addAttribute("phaseList", phaseSelectList);
        // The raw node list is exposed alongside the Select options so the page can use fields
        // beyond id and name.
        model.addAttribute("mstNodeList", mstNodeList);
        return "common/type/mileAddOrEdit";
    }

    /**
     * 获取同一阶段下的节点
     *
     * @param typeId    类型id
     * @param projectId 项目id
     * @param phaseId   阶段ID
     */
    @ResponseBody
    @PostMapping("/getPreMstNodeList")
    List<Select> getPreMstNodeList(String typeId, String projectId, String phaseId) {
        List<Select> selectList = new ArrayList<>();
        List<MstNodeDO> mstNodeList = null;
        mstNodeList = typeService.getPreMileNodeList(typeId, projectId, phaseId);
        if (StringUtils.isNotEmpty(mstNodeList)) {
            for (MstNodeDO mst : mstNodeList) {
                selectList.add(new Select(mst.getId(), mst.getName()));
            }
        }
        return selectList;
    }

    /**
     * @Description 获取任务节点前后置节点
     */
    @ResponseBody
    @PostMapping("/getTaskMileNodeList")
    List<Select> getTaskMileNodeList(String projectId, String curMileId, String taskName) {
        // Delegates entirely to the service, which builds the options from the project, current
        // node and task name.
        List<Select> selectList = typeService.getTaskMileNodeList(projectId, curMileId, taskName);
        return selectList;
    }

    @ResponseBody
    @PostMapping("/saveMstNode")
    public R saveMstNode(MstNodeDO mstNode) {
        try {
            // The saved node's id is returned so the caller can refresh or select it.
            String id = typeService.saveOrUpdateMstNode(mstNode);
            return R.ok().put("id", id);
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
            return R.error();
        }
    }

    @ResponseBody
    @PostMapping("/deleteMstNode")
    public R deleteMstNode(String id) {
        try {
            // Deletion succeeds silently; any service exception is logged and reported only as
            // R.error().
            typeService.deleteMstNode(id);
            return R.ok();
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
            return R.error();
        }
    }

    @ResponseBody
    @PostMapping("/mstData")
    String mstData(String objectId, String objectType, String isTemplete) {
        String projectId = "";
        String typeId = "";
        if ("PJT".equals(objectType)) {
            projectId = objectId;
        } else if ("TYPE".equals(objectType)) {
            typeId = objectId;
        }
        //获取JsonData数据
        String mstData = typeService.getMileNodeJson(typeId, projectId, "");
        return mstData;
    }

    @ResponseBody
    @PostMapping("/judgePlanEndDate")
    String judgePlanEndDate(String id, String preId, String typeId, String projectId, Date planEndDate) {
        // The service's message string is returned as the response body for the page to act on.
        String msg = typeService.judgePlanEndDate(id, preId, typeId, projectId, planEndDate);
        return msg;
    }

    /**
     * 添加或编辑角色
     *
     * @param id 角色id, 修改角色用
     */
    @GetMapping("/addOrEditRole/{id}")
    String addOrEditRole(@PathVariable("id") String id, String objectType,
                         String objectId, String preId, Model model) {
        try {
            RoleDO role = new RoleDO();
            if (StringUtils.isNotEmpty(id)) {
                role = roleService.get(id);
                model.addAttribute("isEdit", Constant.VALID_Y);
            } else {
                role.setObjectType(objectType);
                role.setObjectId(objectId);
                role.setPreId(preId);
                // New roles start with the all-data scope.
                role.setDataScope(RoleDO.DATASCOPE_ALL);
                //根据同级获取父id
                if (StringUtils.isNotEmpty(preId)) {
                    RoleDO preRole = (RoleDO) hqlDao.getObject(RoleDO.class, preId);
                    if (preRole != null && StringUtils.isNotEmpty(preRole.getParentId())) {
                        role.setParentId(preRole.getParentId());
                    }
                }
                model.addAttribute("isEdit", Constant.VALID_N);
            }

            //获取角色关联的用户
            role.setRoleMembers(roleService.getRoleMemberIds(role.getId()));
            //根据用户ids获取用户
            List<UserDO> userList = ConstantUtils.getUserListByIds(role.getRoleMembers());
            List<Tree<MenuDO>> menuList = typeService.getTabMenuList(role.getId(), "PJT");
            // Two trees are built: the parent choices with the current parentId selected, and the
            // sibling choices under that parent with preId selected; both receive the role's own
            // id.
            List<Tree<Select>> parentList = roleService.getPreRoleListList(role.getObjectType(), role.getObjectId(), null, role.getParentId(), role.getId());
            List<Tree<Select>> preList = roleService.getPreRoleListList(role.getObjectType(), role.getObjectId(), role.getParentId(), role.getPreId(), role.getId());

            model.addAttribute("userList", userList);
            model.addAttribute("parentList", parentList);
            model.addAttribute("menuList", menuList);
            model.addAttribute("preList", preList);
            model.addAttribute("role", role);
        } catch (Exception e) {
            LoggerUtils.error(RoleController.class, e);
        }
        return "common/type/roleAddOrEdit";
    }

    /**
     * 获取同一层级的角色列表
     *
     * @param parentId 父id
     */
    @ResponseBody
    @PostMapping("/getPreRoleList")
    List<Tree<Select>> getPreRoleList(String objectType, String objectId, String parentId, String selectId) {
        // Passes null in place of the current role id used by the edit form.
        List<Tree<Select>> preList = roleService.getPreRoleListList(objectType, objectId, parentId, selectId, null);
        return preList;
    }

    @ResponseBody
    @PostMapping("/publishMile")
    public R publishMile(String mileId, String projectId) {
        try {
            // The response carries the id and version of the MstDO the service returns.
            MstDO mile = typeService.publishMile(mileId, projectId);
            return R.ok().put("id", mile.getId()).put("version", mile.getVersion());
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
            return R.error();
        }
    }

    @ResponseBody
    @PostMapping("/stopMile")
    public R stopMile(String mileId, String projectId) {
        try {
            typeService.stopMile(mileId, projectId);
            // Echoes the requested mileId back rather than a value from the service.
            return R.ok().put("id", mileId);
        } catch (Exception e) {
            LoggerUtils.error(TypeController.class, e);
            return R.error();
        }
    }

    /**
     * @Description 获取里程碑历史版本基本信息
     */
    @GetMapping("/milestoneHisVersion")
    String milestoneHisVersion(Model model, String objectId) {
        // The history summary is produced by the service as a single string and passed to the page
        // as is.
        String milestoneHisVersionInfo = typeService.milestoneHisVersion(objectId);
        model.addAttribute("milestoneHisVersionInfo", milestoneHisVersionInfo);
        return "entity/pjt/milestoneHisVersion";
    }
}
