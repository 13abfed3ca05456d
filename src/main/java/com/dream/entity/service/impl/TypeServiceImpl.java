/*
 * Manages type records (TypeDO), milestone nodes (MstNodeDO) and milestone versions (MstDO)
 * through HqlDao queries with positional parameters. Type reads and saves refresh
 * ConstantUtils.typeCacheMap, and both type and node lookups derive a predecessor: the last valid
 * sibling with a lower orderNum. getMileNodeList is the core node reader: it filters by project or
 * type template, regroups nodes by phase, and computes rowspan and width for display.
 * getMileNodeJson, milestoneHisVersion and the task selector build their output from it, and
 * getMileNodeJson can copy a type's template nodes and phases into a project. Node saves keep
 * orderNum contiguous by shifting later nodes before assigning a slot.
 */
package com.dream.entity.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.PageUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.service.TypeService;
import com.dream.entity.util.VersionUtil;
import com.dream.field.domain.DataOptionDO;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.pjt.service.PlanService;
import com.dream.pjt.util.PlanCalculateUtil;
import com.dream.platform.tab.util.TabUtil;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.RoleDO;
import com.dream.workflow.domain.WorkflowGroupDO;
import com.dream.workflow.service.WorkflowGroupService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Holds no state of its own beyond the injected collaborators; shared state lives in the
 * ConstantUtils caches it reads and writes.
 */
@Service
public class TypeServiceImpl implements TypeService {

    /**
     * Every read and write in this service goes through this DAO, using HQL strings with "?"
     * parameters.
     */
    @Autowired
    private HqlDao hqlDao;
    /**
     * Used only by get, to resolve the workflow group's display name.
     */
    @Autowired
    private WorkflowGroupService workflowGroupService;
    /**
     * Used by getMileNodeJson to refresh milestone real end dates before they are serialised.
     */
    @Autowired
    private PlanService planService;

    /**
     * Loads the type, then finds its predecessor: the valid type of the same objectType under the
     * same parent with the greatest orderNum below this one. For example, among siblings with
     * orders 1, 2 and 3, the type at 3 gets the type at 2 as preId and preName. Any exception is
     * logged and whatever was loaded so far is returned, so a missing id yields null.
     */
    @Override
    public TypeDO get(String id) {
        TypeDO type = null;
        try {
            type = (TypeDO) hqlDao.getObject(TypeDO.class, id);
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from TypeDO where isValid = 'Y' and objectType = ? and orderNum < ?");
            paramList.add(type.getObjectType());
            paramList.add(type.getOrderNum());
            // Root types have no parentId, so the query uses StringUtils' empty-condition clause
            // for parentId instead of an equality parameter.
            if (StringUtils.isNotEmpty(type.getParentId())) {
                sb.append(" and parentId = ?");
                paramList.add(type.getParentId());
            } else {
                sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
            }
            sb.append(" order by orderNum");
            // The workflow group name is only filled in for display here; a group id that no
            // longer resolves leaves the name unset.
            if (StringUtils.isNotEmpty(type.getWorkflowGroupId())) {
                WorkflowGroupDO workflowGroup = workflowGroupService.get(type.getWorkflowGroupId());
                if (workflowGroup != null) {
                    type.setWorkflowGroupName(workflowGroup.getName());
                }
            }

            // The query sorts by orderNum ascending, so taking the last row gives the nearest
            // lower sibling.
            TypeDO preType = (TypeDO) hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
            if (preType != null) {
                type.setPreId(preType.getId());
                type.setPreName(preType.getName());
            }
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return type;
    }

    /**
     * An existing id reloads the stored type through get, which also fills preId, and copies only
     * the editable fields onto it; every other stored field is kept. A new type is the passed
     * object itself, given a fresh id, creator stamps and valid flag. Returns the id, or "" on
     * failure, so callers test for the empty string rather than catching an exception.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public String saveOrUpdate(TypeDO type) {
        try {
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            TypeDO newType = type;
            boolean isNew = false;
            if (StringUtils.isNotEmpty(type.getId())) {
                newType = this.get(type.getId());
                newType.setName(type.getName());
                newType.setPreId(type.getPreId());
                newType.setLifecycleId(type.getLifecycleId());
                newType.setRemark(type.getRemark());
                newType.setCodeSign(type.getCodeSign());
                newType.setCodeSuffix(type.getCodeSuffix());
                newType.setPlanTemplateId(type.getPlanTemplateId());
                newType.setWorkflowGroupId(type.getWorkflowGroupId());
            } else {
                isNew = true;
                newType.setId(ConstantUtils.getID());
                newType.setCreatorId(userId);
                newType.setCreatedTime(curDate);
                newType.setIsValid(Constant.VALID_Y);
            }
            newType.setModifyId(userId);
            newType.setModifyTime(curDate);
            // orderNum is recomputed on every save from the chosen predecessor, so changing preId
            // moves the type among its siblings.
            newType.setOrderNum(ConstantUtils.getOrderNumByType("TYPE", type.getPreId(), type.getObjectType(), ""));

            // The code rule is stored as a JSON string with two keys, e.g. codeSign "A" and
            // codeSuffix "01" give {"codeSign":"A","codeSuffix":"01"}.
            JSONObject codeRuleJson = new JSONObject();
            codeRuleJson.put("codeSign", newType.getCodeSign());
            codeRuleJson.put("codeSuffix", newType.getCodeSuffix());
            newType.setCodeRule(codeRuleJson.toString());

            hqlDao.saveOrUpdateObject(newType);

            // The cache is updated after the save so later cache lookups see the new values
            // without a reload.
            ConstantUtils.typeCacheMap.put(newType.getId(), newType);
            return newType.getId();
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
            // The exception is swallowed, so the transactional proxy would otherwise commit;
            // marking the transaction rollback-only undoes any partial write.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
        return "";
    }

    /**
     * Soft-deletes the comma-separated ids by setting isValid to 'N'. Returns 0 on success and 1
     * when the update throws.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int remove(String ids) {
        try {
            hqlDao.executeByHql("update TypeDO set isValid = 'N' where id in(" + StringUtils.formatIds(ids) + ")");
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return 1;
    }

    /**
     * Builds the options for choosing a type's predecessor: its siblings under the same parent,
     * excluding the type itself, with its current preId pre-checked. Child types get the flat
     * list; root types go through BuildTree.buildSelect. curType must not be null, because its
     * parentId is read after the try block.
     */
    @Override
    public List<Tree<TypeDO>> getPreList(String objectType, TypeDO curType) {
        List<Tree<TypeDO>> trees = new ArrayList<>();

        try {
            List<TypeDO> list = this.getTypeList(objectType, curType.getParentId());
            Tree<TypeDO> tree = null;
            for (TypeDO type : list) {
                // Skipping the type itself keeps it from being offered as its own predecessor.
                if (StringUtils.isEquals(type.getId(), curType.getId())) {
                    continue;
                }
                tree = new Tree<TypeDO>();
                tree.setId(type.getId());
                tree.setParentId(type.getParentId());
                tree.setText(type.getName());
                if (StringUtils.isEquals(curType.getPreId(), type.getId())) {
                    tree.setChecked(true);
                }
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        // The tree-building step only runs when listing root types.
        if (StringUtils.isNotEmpty(curType.getParentId())) {
            return trees;
        } else {
            List<Tree<TypeDO>> t = BuildTree.buildSelect(trees);
            return t;
        }
    }

    /**
     * Returns the valid types of objectType directly under parentId, or the root types when
     * parentId is blank, in orderNum order. Each result is also put into typeCacheMap. Returns
     * null, not an empty list, when the query throws.
     */
    @Override
    public List<TypeDO> getTypeList(String objectType, String parentId) {
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from TypeDO where isValid = 'Y' and objectType = ?");
            paramList.add(objectType);

            if (StringUtils.isNotEmpty(parentId)) {
                sb.append(" and parentId = ?");
                paramList.add(parentId);
            } else {
                sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
            }
            sb.append(" order by orderNum");

            List<TypeDO> typeList = (List<TypeDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            if (StringUtils.isNotEmpty(typeList)) {
                for (TypeDO type : typeList) {
                    ConstantUtils.typeCacheMap.put(type.getId(), type);
                }
            }
            return typeList;
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return null;
    }

    /**
     * Loads every valid type of objectType across all levels as flat tree nodes carrying their
     * parentId. BuildTree.buildSelectTreeList then nests them. Each type is cached on the way, and
     * null is returned on error.
     */
    @Override
    public List<Tree<DataOptionDO>> getAllTypeListByObjectType(String objectType) {
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from TypeDO where isValid = 'Y' and objectType = ?");
            paramList.add(objectType);
            sb.append(" order by orderNum");

            List<TypeDO> typeList = (List<TypeDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            List<Tree<DataOptionDO>> trees = new ArrayList<>();
            Tree<DataOptionDO> tree = null;
            if (StringUtils.isNotEmpty(typeList)) {
                for (TypeDO type : typeList) {
                    ConstantUtils.typeCacheMap.put(type.getId(), type);
                    tree = new Tree<DataOptionDO>();
                    tree.setId(type.getId());
                    tree.setParentId(type.getParentId());
                    tree.setText(type.getName());
                    trees.add(tree);
                }
            }
            return BuildTree.buildSelectTreeList(trees);
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return null;
    }

    /**
     * With isTemplete 'Y', objectId is a type id and phases are looked up under "TYPE". Otherwise
     * objectId is a project id, phases use "PJT", and a blank mileId defaults to the latest
     * milestone version from getMostMile. If that version has no id, the mileId filter is left
     * out. The isTemplete argument is also matched against each node's own isTemplete.
     */
    @Override
    public List<MstNodeDO> getMileNodeList(String objectId, String isTemplete, String mileId) {
        StringBuffer sb = new StringBuffer();
        sb.append("from MstNodeDO where isValid = 'Y' ");
        String objectType = "";
        List<String> paramList = new ArrayList<>();
        if (Constant.VALID_Y.equals(isTemplete)) {
            sb.append(" and typeId = ?");
            objectType = "TYPE";
        } else {
            sb.append(" and projectId = ?");
            objectType = "PJT";
            if (StringUtils.isEmpty(mileId)) {
                MstDO mst = this.getMostMile(objectId);
                if (mst != null) {
                    mileId = mst.getId();
                }
            }
        }
        paramList.add(objectId);
        if (StringUtils.isNotEmpty(mileId)) {
            sb.append(" and mileId = ?");
            paramList.add(mileId);
        }
        sb.append(" and isTemplete = ? order by orderNum");
        paramList.add(isTemplete);


        List<MstNodeDO> mstNodeList = (List<MstNodeDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());

        // The phases of the same object drive the regrouping below; when there are none, the query
        // order is kept.
        List<PjtPhaseDO> phaseList = (List<PjtPhaseDO>) hqlDao.getAllByHql("from PjtPhaseDO where objectId = ? and objectType = ? order by orderNum", new Object[]{objectId, objectType});
        if (StringUtils.isNotEmpty(phaseList)) {
            List<MstNodeDO> phaseNullMstNodeList = new ArrayList<>();
            List<MstNodeDO> newMstNodeList = new ArrayList<>();
            List<String> idList = new ArrayList<>();
            // Rebuilds the list phase by phase, each phase's nodes in orderNum order, and appends
            // the phase-less nodes at the end. idList stops repeats, because every node is visited
            // once per phase. Example: phases P1 then P2 and nodes a(P2), b(no phase), c(P1) give
            // c, a, b. A node whose phaseId matches none of the loaded phases is not carried into
            // the new list.
            for (PjtPhaseDO phase : phaseList) {
                for (MstNodeDO mstNode : mstNodeList) {
                    if (phase.getId().equals(mstNode.getPhaseId())) {
                        if (!idList.contains(mstNode.getId())) {
                            idList.add(mstNode.getId());
                            newMstNodeList.add(mstNode);
                        }
                    } else {
                        if (StringUtils.isEmpty(mstNode.getPhaseId()) && !idList.contains(mstNode.getId())) {
                            idList.add(mstNode.getId());
                            phaseNullMstNodeList.add(mstNode);
                        }
                    }
                }
            }

            newMstNodeList.addAll(phaseNullMstNodeList);
            mstNodeList = newMstNodeList;
        }

        // minDate and maxDate stay null when no node has a planned end date.
        Date minDate = null;
        Date maxDate = null;
        // Maps the first node of each run of consecutive nodes with the same phase to the run
        // length, used as a table rowspan.
        Map<String, Integer> rowspanMap = new HashMap<>();
        if (StringUtils.isNotEmpty(mstNodeList)) {
            List<Date> dateList = new ArrayList<>();
            String prePhaseId = "";
            String curMileId = "";
            int num = 0;
            int index = 0;
            for (MstNodeDO mstNode : mstNodeList) {
                index++;
                if (StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
                    dateList.add(mstNode.getPlanEndDate());
                }
                if (StringUtils.isNotEmpty(mstNode.getPhaseId())) {
                    PjtPhaseDO phase = (PjtPhaseDO) ConstantUtils.getPjtPhaseCacheMap(mstNode.getPhaseId(), objectId, objectType);
                    if (phase != null) {
                        mstNode.setPhaseName(phase.getName());
                    }
                }

                // A phase change closes the previous run and starts a new one on this node.
                // Example: phases P1, P1, P2 give rowspan 2 on the first node and 1 on the third.
                if (StringUtils.isNotEquals(mstNode.getPhaseId(), prePhaseId)) {
                    if (StringUtils.isNotEmpty(curMileId)) {
                        rowspanMap.put(curMileId, num);
                    }
                    prePhaseId = mstNode.getPhaseId();
                    curMileId = mstNode.getId();
                    num = 1;
                } else {
                    num++;
                }
                // The last node has no following phase change, so its open run is flushed here.
                if (index == mstNodeList.size()) {
                    rowspanMap.put(curMileId, num);
                }

                // The status label comes from the i18n key "mstNode.status." followed by the
                // status value.
                mstNode.setStatusName(I18nUtils.getMessage("mstNode.status." + mstNode.getStatus()));
            }


            if (StringUtils.isNotEmpty(dateList)) {
                minDate = Collections.min(dateList);
                maxDate = Collections.max(dateList);
            }

            // totalDays is the span from the earliest to the latest planned end date.
            long totalDays = DateUtils.getDiffDays(maxDate, minDate);
            long nodeDays = 0;
            // Each dated node's width is its gap from the previous dated node, as a percentage of
            // the whole span with two decimals, because minDate advances after each one. Example:
            // dates on days 1, 11 and 21 give total 20 and widths 0%, 50% and 50%. Math.max keeps
            // the divisor at least 1 when every date is equal. Undated nodes get no width and
            // don't move minDate.
            for (MstNodeDO mstNode : mstNodeList) {
                if (StringUtils.isNotEmpty(mstNode.getPlanEndDate())) {
                    nodeDays = DateUtils.getDiffDays(mstNode.getPlanEndDate(), minDate);
                    mstNode.setWidth((StringUtils.getNumberFromObject(((double) (Double.valueOf(nodeDays * 100) / Math.max(totalDays, 1))), 2) + "%"));
                    minDate = mstNode.getPlanEndDate();
                }
                if (rowspanMap.containsKey(mstNode.getId())) {
                    mstNode.setRowspan(rowspanMap.get(mstNode.getId()));
                }
            }

        }

        return mstNodeList;
    }

    /**
     * Mirrors get for nodes: the predecessor is the last valid node with a lower orderNum in the
     * same project, or in the same type's template when there is no project, and in the same phase
     * or likewise phase-less. Errors are logged and the node loaded so far, possibly null, is
     * returned.
     */
    @Override
    public MstNodeDO getMstNode(String id) {
        MstNodeDO mstNode = null;
        try {
            mstNode = (MstNodeDO) hqlDao.getObject(MstNodeDO.class, id);
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from MstNodeDO where isValid = 'Y' and orderNum < ?");
            paramList.add(mstNode.getOrderNum());
            if (StringUtils.isNotEmpty(mstNode.getProjectId())) {
                sb.append(" and projectId = ?");
                paramList.add(mstNode.getProjectId());
            } else {
                sb.append(" and typeId = ? and isTemplete = 'Y'");
                paramList.add(mstNode.getTypeId());
            }
            if (StringUtils.isNotEmpty(mstNode.getPhaseId())) {
                sb.append(" and phaseId = ?");
                paramList.add(mstNode.getPhaseId());
            } else {
                sb.append(" and " + StringUtils.getEmptyConditionForSQL("phaseId"));
            }

            sb.append(" order by orderNum");
            MstNodeDO preMstNode = (MstNodeDO) hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
            if (preMstNode != null) {
                mstNode.setPreId(preMstNode.getId());
                mstNode.setPreName(preMstNode.getName());
            }
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return mstNode;
    }

    /**
     * Returns the milestone view as a JSON string. The top level holds the latest version's id and
     * version and an isPublish flag; isTemplete, data and isShowPhase are added only when there
     * are nodes. A non-blank projectId selects the project's nodes, otherwise the type's template
     * nodes. Exceptions are printed and the JSON built so far is returned.
     */
    @Override
    public String getMileNodeJson(String typeId, String projectId, String step) {
        JSONObject dataJson = new JSONObject();


        try {
            // getMostMile returns an empty MstDO rather than null when no version exists, so id
            // and version may be null here.
            MstDO mostMile = this.getMostMile(projectId);
            dataJson.put("id", mostMile.getId());
            dataJson.put("version", mostMile.getVersion());
            // isPublish is 'Y' only when a version string exists and the version is not locked.
            dataJson.put("isPublish", StringUtils.isNotEmpty(mostMile.getVersion()) && !Constant.VALID_Y.equals(mostMile.getIsLock()) ? Constant.VALID_Y : Constant.VALID_N);
            String isTemplete = "";
            String objectId = typeId;
            String objectType = "TYPE";
            List<MstNodeDO> mstNodeList = null;
            if (StringUtils.isNotEmpty(projectId)) {
                isTemplete = Constant.VALID_N;
                objectType = "PJT";
                objectId = projectId;
                mstNodeList = this.getMileNodeList(projectId, Constant.VALID_N, mostMile.getId());
                // A project with no nodes at step "2" is seeded from the type's template: template
                // phases are cloned under the project with new ids, each node is cloned pointing
                // at its cloned phase, and both lists are saved.
                if (StringUtils.isEmpty(mstNodeList) && "2".equals(step)) {
                    mstNodeList = this.getMileNodeList(typeId, Constant.VALID_Y, mostMile.getId());
                    MstNodeDO newMstNode = null;
                    PjtPhaseDO newPhase = null;
                    String userId = ShiroUtils.getUserId();
                    Date curDate = new Date();
                    List<PjtPhaseDO> phaseList = new ArrayList<>();
                    List<MstNodeDO> mstList = new ArrayList<>();
                    // Maps each template phase id to its cloned project phase id, so a phase
                    // shared by several nodes is cloned only once.
                    Map<String, String> phaseIdMap = new HashMap<>();
                    for (MstNodeDO mst : mstNodeList) {
                        if (StringUtils.isNotEmpty(mst.getPhaseId()) && !phaseIdMap.containsKey(mst.getPhaseId())) {
                            // objectId and objectType already hold the project values at this
                            // point, and they are passed to the phase cache lookup.
                            PjtPhaseDO phase = (PjtPhaseDO) ConstantUtils.getPjtPhaseCacheMap(mst.getPhaseId(), objectId, objectType);
                            if (phase != null) {
                                newPhase = (PjtPhaseDO) phase.clone();
                                newPhase.setId(ConstantUtils.getID());
                                newPhase.setCreatorId(userId);
                                newPhase.setCreatedTime(curDate);
                                newPhase.setModifyId(userId);
                                newPhase.setModifyTime(curDate);
                                newPhase.setIsTemplate(Constant.VALID_N);
                                newPhase.setObjectId(projectId);
                                newPhase.setObjectType("PJT");

                                phaseList.add(newPhase);
                                phaseIdMap.put(phase.getId(), newPhase.getId());
                            }
                        }


                        newMstNode = (MstNodeDO) mst.clone();
                        newMstNode.setId(ConstantUtils.getID());
                        // A node whose phase was not cloned gets a null phaseId, because the map
                        // has no entry for it.
                        newMstNode.setPhaseId(phaseIdMap.get(mst.getPhaseId()));
                        newMstNode.setProjectId(projectId);
                        newMstNode.setIsTemplete(Constant.VALID_N);
                        newMstNode.setCreatorId(userId);
                        newMstNode.setCreatedTime(curDate);
                        newMstNode.setModifyId(userId);
                        newMstNode.setModifyTime(curDate);
                        mstList.add(newMstNode);
                    }

                    // Phases are saved before the nodes that reference them.
                    hqlDao.saveObjectList(phaseList);
                    hqlDao.saveObjectList(mstList);
                    mstNodeList = mstList;
                }
            } else {
                isTemplete = Constant.VALID_Y;
                mstNodeList = this.getMileNodeList(typeId, Constant.VALID_Y, mostMile.getId());
            }

            JSONObject mstJson = null;
            JSONArray mstArray = new JSONArray();
            if (StringUtils.isNotEmpty(mstNodeList)) {
                // Real end dates are refreshed first, so the realEndDate and rate values below use
                // current data.
                planService.updateMilestoneRealEndDate(mstNodeList, projectId);
                // isShowPhase becomes 'Y' as soon as any node has a phase name.
                String isShowPhase = "N";
                MstNodeDO prefix = null;
                MstNodeDO prefixHasDate = null;
                for (MstNodeDO mst : mstNodeList) {
                    mstJson = new JSONObject();
                    if (StringUtils.isNotEmpty(mst.getPhaseName())) {
                        isShowPhase = "Y";
                    }

                    mstJson.put("id", mst.getId());
                    mstJson.put("name", mst.getName());
                    mstJson.put("width", mst.getWidth());
                    mstJson.put("statusName", (StringUtils.isNotEmpty(mst.getStatusName()) ? mst.getStatusName() : ""));
                    mstJson.put("planEndDate", DateUtils.getDateStr(mst.getPlanEndDate()));
                    mstJson.put("realEndDate", DateUtils.getDateStr(mst.getRealEndDate()));
                    mstJson.put("phaseId", mst.getPhaseId());
                    mstJson.put("phaseName", (StringUtils.isNotEmpty(mst.getPhaseName()) ? mst.getPhaseName() : ""));
                    mstJson.put("rowspan", mst.getRowspan());
                    mstJson.put("remark", (StringUtils.isNotEmpty(mst.getRemark()) ? mst.getRemark() : ""));
                    // Project rates compare each node with the node just before it (prefix) and
                    // with the last earlier node that has a planned end date (prefixHasDate).
                    // Templates get empty strings.
                    if ("PJT".equals(objectType)) {
                        mstJson.put("copRate", PlanCalculateUtil.getMstCopRate(prefix, mst));
                        mstJson.put("devRate", PlanCalculateUtil.getMstDevRate(prefixHasDate, mst));
                        mstJson.put("devDays", PlanCalculateUtil.getMstDevDays(mst));
                    } else {
                        mstJson.put("copRate", "");
                        mstJson.put("devRate", "");
                        mstJson.put("devDays", "");
                    }
                    mstArray.addItem(mstJson);
                    prefix = mst;
                    if (prefix.getPlanEndDate() != null) {
                        prefixHasDate = prefix;
                    }
                }

                dataJson.put("isTemplete", isTemplete);
                dataJson.put("data", mstArray);
                dataJson.put("isShowPhase", isShowPhase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dataJson.toString();
    }


    /**
     * An existing id reloads the node through getMstNode and copies the editable fields, noting
     * whether the name changed. A new node gets an id, creator stamps and the valid flag. Then an
     * orderNum slot is chosen and the node saved, with project dynamics and a system operation
     * record written. Returns the node id, or "" when anything throws.
     */
    @Override
    public String saveOrUpdateMstNode(MstNodeDO mstNode) {
        try {
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            MstNodeDO newMst = mstNode;
            boolean isAdd = false;
            boolean isChangeName = false;
            if (StringUtils.isNotEmpty(newMst.getId())) {
                newMst = this.getMstNode(newMst.getId());
                if (StringUtils.isNotEquals(newMst.getName(), mstNode.getName())) {
                    isChangeName = true;
                }
                newMst.setName(mstNode.getName());
                newMst.setPreId(mstNode.getPreId());
                newMst.setTypeId(mstNode.getTypeId());
                newMst.setProjectId(mstNode.getProjectId());
                newMst.setPhaseId(mstNode.getPhaseId());
                newMst.setPlanEndDate(mstNode.getPlanEndDate());
                newMst.setRemark(mstNode.getRemark());
            } else {
                isAdd = true;
                newMst.setId(ConstantUtils.getID());
                newMst.setCreatorId(userId);
                newMst.setCreatedTime(curDate);
                newMst.setIsValid(Constant.VALID_Y);
            }
            newMst.setModifyId(userId);
            newMst.setModifyTime(curDate);
            Integer orderNum = null;

            StringBuffer sb = new StringBuffer();
            List<Object> paramList = new ArrayList<>();
            // With a predecessor, every node after it in the same project, or the same type
            // template, is shifted up by one and this node takes the freed slot. Example:
            // predecessor at 4 and nodes at 5 and 6 give 6 and 7, and this node gets 5.
            if (StringUtils.isNotEmpty(newMst.getPreId())) {
                List<Integer> list = (List<Integer>) hqlDao.getAllByHql("select orderNum from MstNodeDO where id = ?", new Object[]{newMst.getPreId()});
                if (StringUtils.isNotEmpty(list)) {
                    orderNum = list.get(0);
                }

                sb.append("update MstNodeDO set orderNum = orderNum + 1 where orderNum > ?");
                paramList.add(orderNum);

                if (StringUtils.isNotEmpty(newMst.getProjectId())) {
                    sb.append(" and projectId = ?");
                    paramList.add(newMst.getProjectId());
                } else {
                    sb.append(" and typeId = ? and isTemplete = 'Y'");
                    paramList.add(newMst.getTypeId());
                }

                hqlDao.executeByHql(sb.toString(), paramList.toArray());
            } else {
                // With a phase and no order yet, the node becomes the first of its phase: the
                // phase's smallest order minus one marks the cut. Example: a phase minimum of 7
                // gives a cut of 6, nodes from 7 up shift by one, and this node gets 7.
                if (StringUtils.isNotEmpty(newMst.getPhaseId()) && newMst.getOrderNum() == null) {
                    sb.append("select min(orderNum) from MstNodeDO where isValid = 'Y' and phaseId = ?");
                    paramList.add(newMst.getPhaseId());
                    if (StringUtils.isNotEmpty(newMst.getProjectId())) {
                        sb.append(" and projectId = ?");
                        paramList.add(newMst.getProjectId());
                    } else {
                        sb.append(" and typeId = ? and isTemplete = 'Y'");
                        paramList.add(newMst.getTypeId());
                    }

                    Object obj = hqlDao.getObjectByHql(sb.toString(), paramList.toArray());
                    if (obj != null) {
                        // The aggregate comes back as an Object, so it is converted through its
                        // string form before the arithmetic.
                        orderNum = Integer.valueOf(String.valueOf(obj)) - 1;
                        if (StringUtils.isNotEmpty(newMst.getProjectId())) {
                            hqlDao.executeByHql("update MstNodeDO set orderNum = orderNum + 1 where isValid = 'Y' and orderNum > ? and projectId = ?", new Object[]{orderNum, newMst.getProjectId()});
                        } else {
                            hqlDao.executeByHql("update MstNodeDO set orderNum = orderNum + 1 where isValid = 'Y' and orderNum > ? and typeId = ? and isTemplete = 'Y'", new Object[]{orderNum, newMst.getTypeId()});
                        }
                    }

                } else if (newMst.getOrderNum() == null) {
                    sb.append("select max(orderNum) from MstNodeDO where isValid = 'Y'");
                    if (StringUtils.isNotEmpty(newMst.getProjectId())) {
                        sb.append(" and projectId = ?");
                        paramList.add(newMst.getProjectId());
                    } else {
                        sb.append(" and typeId = ? and isTemplete = 'Y'");
                        paramList.add(newMst.getTypeId());
                    }
                    orderNum = (Integer) hqlDao.getObjectByHql(sb.toString(), paramList.toArray());
                }
            }

            // orderNum holds the slot before this node, hence the +1. When nothing was found, a
            // node that still has no order starts at 1, while an existing order is kept.
            if (orderNum != null) {
                newMst.setOrderNum(orderNum + 1);
            } else {
                if (newMst.getOrderNum() == null) {
                    newMst.setOrderNum(1);
                }
            }

            hqlDao.saveOrUpdateObject(newMst);

            // Project dynamics are kept only for project nodes. A rename also updates the name
            // already recorded for this node, and "ADDMST" or "EDITMST" is logged depending on
            // isAdd.
            if (StringUtils.isNotEmpty(newMst.getProjectId())) {
                if (isChangeName) {
                    RecordUtils.updatePjtDynamicsName(newMst.getProjectId(), newMst.getId(), "MSTNODE", newMst.getName());
                }
                RecordUtils.savePjtDynamics(newMst.getProjectId(), isAdd ? "ADDMST" : "EDITMST", null, userId, newMst.getId(), "MSTNODE", newMst.getName());
            }

            RecordUtils.saveSystemOperateRecord(userId, isAdd ? "CR" : "AE", "MSTNODE", null, newMst.getName(), null);
            return newMst.getId();
        } catch (Exception e) {
            LoggerUtils.error(TypeServiceImpl.class, e);
        }
        return "";
    }

    /**
     * Loads the node first so its name and project are still available for the records after
     * deletion. Tasks pointing at the milestone are unlinked, then the row is removed outright
     * rather than flagged invalid. No records are written when the id did not exist.
     */
    @Override
    public void deleteMstNode(String id) {
        MstNodeDO mstNode = (MstNodeDO) hqlDao.getObject(MstNodeDO.class, id);
        hqlDao.executeByHql("update TskDO set milestoneId = null where milestoneId = ?", id);
        hqlDao.executeByHql("delete from MstNodeDO where id = ?", id);
        if (mstNode != null) {
            String userId = ShiroUtils.getUserId();
            if (StringUtils.isNotEmpty(mstNode.getProjectId())) {
                RecordUtils.savePjtDynamics(mstNode.getProjectId(), "DELMST", null, userId, mstNode.getId(), "MSTNODE", mstNode.getName());
            }
            RecordUtils.saveSystemOperateRecord(userId, "DE", "MSTNODE", null, mstNode.getName(), null);
        }
    }

    /**
     * Checks a planned end date against neighbouring milestones in the same project (non-template)
     * or type template, and returns a prompt listing the conflicting names, or "". A blank preId
     * skips all checks. The first query finds nodes ordered at or before the predecessor that end
     * later than planEndDate. Only when none exist does it look for nodes after the predecessor,
     * other than this node, that end earlier. Example: predecessor at order 3 and a date of 10
     * March; a node at order 2 ending 15 March triggers the first prompt.
     */
    @Override
    public String judgePlanEndDate(String id, String preId, String typeId, String projectId, Date planEndDate) {
        if (StringUtils.isEmpty(preId)) {
            return "";
        }
        MstNodeDO preMstNode = (MstNodeDO) hqlDao.getObject(MstNodeDO.class, preId);
        StringBuffer sb = new StringBuffer();
        List<Object> paramList = new ArrayList<>();
        if (preMstNode != null) {
            sb.append("select name from MstNodeDO where isValid = 'Y' ");
            if (StringUtils.isNotEmpty(projectId)) {
                sb.append(" and projectId = ? and isTemplete = 'N'");
                paramList.add(projectId);
            } else {
                sb.append(" and typeId = ? and isTemplete = 'Y'");
                paramList.add(typeId);
            }
            sb.append(" and orderNum <= ? and planEndDate > ?");
            paramList.add(preMstNode.getOrderNum());
            paramList.add(planEndDate);
            List<String> nameList = (List<String>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            if (StringUtils.isNotEmpty(nameList)) {

                String names = StringUtils.getStringFromList(nameList, ", ");
                return "计划完成日期小于前里程碑 " + names + "，是否继续保存？";
            }
        }

        // The builder and parameter list are reused for the second query, so both are reset first.
        paramList.clear();
        sb.setLength(0);
        sb.append("select name from MstNodeDO where isValid = 'Y'");
        if (StringUtils.isNotEmpty(id)) {
            sb.append(" and id != ?");
            paramList.add(id);
        }

        if (StringUtils.isNotEmpty(projectId)) {
            sb.append(" and projectId = ? and isTemplete = 'N'");
            paramList.add(projectId);
        } else {
            sb.append(" and typeId = ? and isTemplete = 'Y'");
            paramList.add(typeId);
        }
        sb.append(" and orderNum > ? and planEndDate < ?");
        paramList.add(preMstNode.getOrderNum());
        paramList.add(planEndDate);
        List<String> nameList = (List<String>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());
        if (StringUtils.isNotEmpty(nameList)) {
            String names = StringUtils.getStringFromList(nameList, ", ");
            return "计划完成日期大于后里程碑" + names + "，是否继续保存？";
        }

        return "";
    }

    /**
     * Builds the checkbox tree of page tabs and each tab's permissions for the role with this id.
     * The role's tabRight JSON maps a tab id to its granted rights, optionally wrapped in a
     * "tabRight" key. A blank id checks nothing. Unlike most methods here, exceptions reach the
     * caller.
     */
    @Override
    public List<Tree<MenuDO>> getTabMenuList(String id, String objectType) throws Exception {
        RoleDO role = null;
        JSONObject tabJson = new JSONObject();
        if (StringUtils.isNotEmpty(id)) {
            role = (RoleDO) hqlDao.getObject(RoleDO.class, id);

            if (StringUtils.isNotEmpty(role.getTabRight())) {
                tabJson = new JSONObject(role.getTabRight());
                if (tabJson.has("tabRight")) {
                    tabJson = tabJson.getJSONObject("tabRight");
                }
            }
        }



        List<PageDO> pageList = PageUtils.getPageTabList(objectType, null, true);
        List<Tree<MenuDO>> trees = new ArrayList<>();
        if (StringUtils.isNotEmpty(pageList)) {
            Tree<MenuDO> tree = null;
            Tree<MenuDO> cTree = null;
            String tabRights = "";
            List<String> tabRightList = null;
            for (PageDO page : pageList) {
                tree = new Tree<MenuDO>();
                // The detail tab is never offered for permission settings.
                if (TabUtil.TAB_DETAIL.equals(page.getId())) {
                    continue;
                }
                tree.setId(page.getId());
                tree.setName(page.getName());
                tree.setText(page.getName());
                tree.setType("1");
                // A tab is checked when the role's JSON has a key for it, even if no rights are
                // listed under it.
                if (tabJson.has(page.getId())) {
                    tree.setChecked(true);
                } else {
                    tree.setChecked(false);
                }

                trees.add(tree);
                // Each tab's rights are a comma-separated list; every right becomes a child node
                // whose id is the right itself, with its label from "tab.perm." plus the right.
                tabRights = TabUtil.getTabRights(page.getId(), objectType);
                if (StringUtils.isNotEmpty(tabRights)) {
                    tabRightList = StringUtils.getListFromString(tabRights, ",");
                    for (String right : tabRightList) {
                        cTree = new Tree<MenuDO>();
                        cTree.setParentId(tree.getId());
                        cTree.setId(right);
                        cTree.setName(I18nUtils.getMessage("tab.perm." + right));
                        cTree.setText(cTree.getName());
                        tree.setType("1");
                        // A right is checked when the tab's stored value contains the right
                        // string.
                        if (tabJson.has(page.getId()) && StringUtils.isContain(tabJson.get(page.getId()), right)) {
                            cTree.setChecked(true);
                        }
                        trees.add(cTree);
                    }
                }
            }
        }

        // BuildTree.roleMenuList nests the flat parent and child entries by parentId.
        List<Tree<MenuDO>> t = BuildTree.roleMenuList(trees);
        return t;
    }

    /**
     * Returns valid nodes in orderNum order, scoped to the project when one is given and otherwise
     * to the type's template nodes. The phase filter is applied only when phaseId is given; no
     * phase regrouping or display fields are computed.
     */
    @Override
    public List<MstNodeDO> getPreMileNodeList(String typeId, String projectId, String phaseId) {

        List<Object> paramList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        sb.append("from MstNodeDO where isValid = 'Y' ");

        if (StringUtils.isNotEmpty(projectId)) {
            sb.append(" and projectId = ?");
            paramList.add(projectId);
        } else {
            sb.append(" and typeId = ? and isTemplete = 'Y' ");
            paramList.add(typeId);
        }

        if (StringUtils.isNotEmpty(phaseId)) {
            sb.append(" and phaseId = ?");
            paramList.add(phaseId);
        }

        sb.append(" order by orderNum");

        List<MstNodeDO> mstNodeList = (List<MstNodeDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());

        return mstNodeList;
    }

    /**
     * Returns null for a blank project. Otherwise it returns the project's nodes for its latest
     * milestone version, because the blank mileId triggers that default.
     */
    @Override
    public List<MstNodeDO> getMileNodeList(String projectId) {
        List<MstNodeDO> mstNodeList = null;
        if (StringUtils.isEmpty(projectId)) {
            return mstNodeList;
        }
        mstNodeList = getMileNodeList(projectId, Constant.VALID_N, "");
        return mstNodeList;
    }

    /**
     * Builds milestone options for a task. When curMileId is given, only the option with that id
     * is checked. Otherwise any milestone whose name contains the task name, or is contained in
     * it, is checked. Example: task "Design review" and milestone "Design" match. Several options
     * can end up checked.
     */
    @Override
    public List<Select> getTaskMileNodeList(String projectId, String curMileId, String taskName) {
        List<Select> selectList = new ArrayList<>();
        if (StringUtils.isEmpty(projectId)) {
            return selectList;
        }
        List<MstNodeDO> mstNodeList = getMileNodeList(projectId, Constant.VALID_N, "");
        if (StringUtils.isNotEmpty(mstNodeList)) {
            Select select = null;
            for (MstNodeDO mstNode : mstNodeList) {
                select = new Select(mstNode.getId(), mstNode.getName());
                if (StringUtils.isNotEmpty(curMileId)) {
                    if (StringUtils.isEquals(select.getId(), curMileId)) {
                        select.setChecked(true);
                    }
                } else {
                    if (StringUtils.isNotEmpty(taskName) && (select.getText().indexOf(taskName) >= 0 || taskName.indexOf(select.getText()) >= 0)) {
                        select.setChecked(true);
                    }
                }
                selectList.add(select);
            }
        }

        return selectList;
    }

    /**
     * Picks the most recently modified valid version of the project with versionType from 3 to 5.
     * Returns an empty MstDO with a null id instead of null, and callers use the blank id as the
     * "no version" signal.
     */
    @Override
    public MstDO getMostMile(String projectId) {
        MstDO mst = (MstDO) hqlDao.getObjectByHql("from MstDO where isValid = 'Y' and projectId = ? and versionType >= 3 and versionType <= 5 order by modifyTime desc", projectId);
        if (mst == null) {
            mst = new MstDO();
        }

        return mst;
    }

    /**
     * Without an existing version, it creates one for the project and moves that project's nodes
     * into it: nodes matching mileId, or nodes with no mileId when mileId is blank. A missing
     * version string is generated through VersionUtil, then the version is unlocked, stamped and
     * saved. An existing version only gets unlocked and restamped.
     */
    @Override
    public MstDO publishMile(String mileId, String projectId) {
        String userId = ShiroUtils.getUserId();
        Date curDate = new Date();
        MstDO mst = getMostMile(projectId);
        if (StringUtils.isEmpty(mst.getId())) {
            mst.setId(ConstantUtils.getID());
            mst.setName("标准里程碑");
            mst.setIsValid(Constant.VALID_Y);
            mst.setVersionType(Constant.VERSION_TYPE_INITIAL);
            mst.setProjectId(projectId);

            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from MstNodeDO where projectId = ? and ");
            paramList.add(projectId);
            if (StringUtils.isNotEmpty(mileId)) {
                sb.append(" mileId = ?");
                paramList.add(mileId);
            } else {
                sb.append(StringUtils.getEmptyConditionForSQL("mileId"));
            }

            List<MstNodeDO> mstNodeList = (List<MstNodeDO>) hqlDao.getAllByHql(sb.toString(), paramList.toArray());

            if (StringUtils.isNotEmpty(mstNodeList)) {
                // Nodes are pointed at the new version id before the version row itself is saved.
                for (MstNodeDO mstNode : mstNodeList) {
                    mstNode.setMileId(mst.getId());
                }
            }

            hqlDao.updateObjectList(mstNodeList);

            mst.setCreatorId(userId);
            mst.setCreatedTime(curDate);

        }
        if (StringUtils.isEmpty(mst.getVersion())) {
            mst.setVersion(VersionUtil.getVersionValue("MST", null, true));
        }

        mst.setIsLock(Constant.VALID_N);

        mst.setModifyId(userId);
        mst.setModifyTime(curDate);

        hqlDao.saveOrUpdateObject(mst);

        return mst;
    }

    /**
     * Locks the version with this id and returns it, or null when no such version exists.
     */
    @Override
    public MstDO stopMile(String mileId, String projectId) {
        MstDO mst = (MstDO) hqlDao.getObject(MstDO.class, mileId);
        if (mst != null) {
            mst.setIsLock(Constant.VALID_Y);
            hqlDao.updateObject(mst);
        }

        return mst;
    }

    /**
     * Lists every valid version of the project, highest version string first, each with its nodes
     * from getMileNodeList for that version id. Exceptions are printed and the array built so far
     * is returned.
     */
    @Override
    public String milestoneHisVersion(String objectId) {
        JSONArray mstArray = new JSONArray();
        try {
            List<MstDO> mstList = (List<MstDO>) hqlDao.getAllByHql("from MstDO where isValid = 'Y' and projectId = ? order by version desc", new Object[]{objectId});
            if (StringUtils.isNotEmpty(mstList)) {
                JSONArray dataArray = null;
                JSONObject mstJson = null;
                JSONObject dataJson = null;
                for (MstDO mst : mstList) {
                    dataJson = new JSONObject();
                    dataJson.put("id", mst.getId());
                    dataJson.put("version", mst.getVersion());
                    dataArray = new JSONArray();
                    List<MstNodeDO> mstNodeList = getMileNodeList(objectId, Constant.VALID_N, mst.getId());
                    if (StringUtils.isNotEmpty(mstNodeList)) {
                        for (MstNodeDO mstNode : mstNodeList) {
                            mstJson = new JSONObject();
                            mstJson.put("id", mstNode.getId());
                            mstJson.put("name", mstNode.getName());
                            mstJson.put("width", mstNode.getWidth());
                            mstJson.put("statusName", (StringUtils.isNotEmpty(mstNode.getStatusName()) ? mstNode.getStatusName() : ""));
                            mstJson.put("planEndDate", DateUtils.getDateStr(mstNode.getPlanEndDate()));
                            mstJson.put("realEndDate", DateUtils.getDateStr(mstNode.getRealEndDate()));
                            dataArray.addItem(mstJson);
                        }
                    }
                    dataJson.put("data", dataArray);
                    mstArray.addItem(dataJson);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mstArray.toString();
    }

    /**
     * A role scoped to "TYPE" holds the type id directly, and a role scoped to "PJT" resolves it
     * through its project. A null role, any other scope or a missing project gives "".
     */
    @Override
    public String getPjtTypeIdByRole(RoleDO role) {
        String typeId = "";
        if (role != null) {
            if ("TYPE".equals(role.getObjectType())) {
                typeId = role.getObjectId();
            } else if ("PJT".equals(role.getObjectType())) {
                PjtDO project = (PjtDO) hqlDao.getObject(PjtDO.class, role.getObjectId());
                if (project != null) {
                    typeId = project.getTypeId();
                }
            }
        }

        return typeId;
    }
}
