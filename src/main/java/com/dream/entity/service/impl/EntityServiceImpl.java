/*
 * Manages module definitions (EntityDO rows) and the generic save, versioning, deletion and
 * permission logic for business objects of any module type. A module is stored in the database, in
 * the Spring "EntityList" cache and in ConstantUtils.entityCacheMap, where it is keyed by both id
 * and objectType. Saving a new module claims a free EN type number, creates its table, renames its
 * report charts and builds its menu entry. An object is saved in order: saveOrUpdateMyEntity calls
 * createBaseAndExtend to build the base and extension objects from request params, runs the AOP
 * before hooks, persists both objects, writes version links and dynamics records, and then runs
 * the after hooks. removeData deletes an object and every version sharing its ueId, together with
 * their extension, release, record, comment, relation and attachment rows.
 */
package com.dream.entity.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.PropertyUtil;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.custom.domain.CustomizableObject;
import com.dream.custom.util.DisposeUtil;
import com.dream.doc.domain.DocumentDO;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.FolderRltDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.domain.VerReleaseDO;
import com.dream.entity.service.EntityService;
import com.dream.entity.util.CodeUtil;
import com.dream.entity.util.EntityModuleUtil;
import com.dream.entity.util.RuleUtil;
import com.dream.entity.util.VersionUtil;
import com.dream.entity.vo.DataVo;
import com.dream.entity.vo.EntityVo;
import com.dream.entity.vo.OperateVo;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.PjtDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.core.util.EasyUtil;
import com.dream.platform.exception.AopException;
import com.dream.platform.exception.BaseException;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.MenuDO;
import com.dream.system.service.MenuService;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskRecDO;
import com.dream.wfs.util.SQLActionUtil;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.service.impl.WorkflowServiceImpl;
import com.dream.workflow.util.WebContantUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * The "EntityList" cache filled by getEntityList is cleared by saveOrUpdate, remove and
 * closeOrRestartEntity; the static ConstantUtils.entityCacheMap is kept in step by hand in the
 * same methods.
 */
@Service
public class EntityServiceImpl implements EntityService {
    /**
     * Runs the HQL reads, bulk updates and object saves of this service.
     */
    @Autowired
    private HqlDao hqlDao;

    @Autowired
    private SqlDao sqlDao;

    /**
     * Used only when an object is derived, to store the source-to-derived relation and the source
     * object's operate record.
     */
    @Autowired
    private WorkflowService workflowService;

    /**
     * Used by saveOrUpdate to create or update the menu entry that belongs to a module.
     */
    @Autowired
    private MenuService menuService;

    /**
     * Any lookup exception is logged and turned into a null return instead of being thrown to the
     * caller.
     */
    @Override
    public EntityDO get(String id) {
        EntityDO entity = null;
        try {
            entity = (EntityDO) hqlDao.getObject(EntityDO.class, id);
        }catch(Exception e){
            LoggerUtils.error(com.dream.entity.service.impl.EntityServiceImpl.class, e);
        }
        return entity;
    }

    /**
     * Returns 0 once the module is saved, or 1 when the table for a new module could not be
     * created; throws BaseException when all 100 EN type numbers are taken or the module count
     * limit is reached. Any exception rolls back the transaction, and after a successful return
     * every EntityList cache entry is evicted so the next getEntityList reloads.
     */
    @Override
    @CacheEvict(value = "EntityList", allEntries = true)
    @Transactional(readOnly = false,rollbackFor = Exception.class)
    public int saveOrUpdate(EntityDO entity) throws BaseException, Exception{
        String userId = ShiroUtils.getUserId();
        Date curDate = new Date();
        boolean isNew = false;
        // A new module gets a generated id, the current user as creator and the creation time.
        if(StringUtils.isEmpty(entity.getId())) {
            isNew = true;
            entity.setId(ConstantUtils.getID());
            entity.setCreatorId(userId);
            entity.setCreatedTime(curDate);
        }else {
            // 编辑
            EntityDO oldEntity = this.get(entity.getId());
            // An edit copies only the form-editable fields onto the stored row, so stored values
            // such as objectType and isSystem are kept rather than taken from the submitted
            // object.
            oldEntity.setName(entity.getName());
            oldEntity.setSimpleName(entity.getSimpleName());
            oldEntity.setRemark(entity.getRemark());
            oldEntity.setPreEntityId(entity.getPreEntityId());
            oldEntity.setPreMenuId(entity.getPreMenuId());
            oldEntity.setBigEdition(entity.getBigEdition());
            oldEntity.setEditionConnect(entity.getEditionConnect());
            oldEntity.setSmallEdition(entity.getSmallEdition());
            oldEntity.setCodeSign(entity.getCodeSign());
            oldEntity.setCodeSuffix(entity.getCodeSuffix());
            entity = oldEntity;
        }
        entity.setModifyId(userId);
        entity.setModifyTime(curDate);

        // The module is placed right after its chosen predecessor and every later module shifts
        // down one place. Example: the predecessor has orderNum 3, so this module gets 4 and all
        // rows with orderNum greater than 3 are incremented. With no predecessor the module takes
        // 1 and every row is incremented.
        if(StringUtils.isNotEmpty(entity.getPreEntityId())){
            EntityDO preEntity = this.get(entity.getPreEntityId());
            entity.setOrderNum(preEntity.getOrderNum() + 1);
            hqlDao.executeByHql("update EntityDO set orderNum = orderNum + 1 where orderNum > ?", preEntity.getOrderNum());
        }else{
            entity.setOrderNum(1);
            hqlDao.executeByHql("update EntityDO set orderNum = orderNum + 1");
        }

        // The edition rule is rebuilt from the three edition fields on every save, so it always
        // matches what was last submitted.
        JSONObject editionRuleJson = new JSONObject();
        editionRuleJson.put("bigEdition", entity.getBigEdition());
        editionRuleJson.put("editionConnect", entity.getEditionConnect());
        editionRuleJson.put("smallEdition", entity.getSmallEdition());
        entity.setEditionRule(editionRuleJson.toString());

        // The code rule is merged rather than replaced: keys already stored in the existing JSON
        // survive, and only codeSign and codeSuffix are overwritten.
        JSONObject codeRuleJson = new JSONObject();
        if(StringUtils.isNotEmpty(entity.getCodeRule())){
            codeRuleJson = new JSONObject(entity.getCodeRule());
        }
        codeRuleJson.put("codeSign", entity.getCodeSign());
        codeRuleJson.put("codeSuffix", entity.getCodeSuffix());
        entity.setCodeRule(codeRuleJson.toString());

        if(isNew){
            // 生成对象类型
            String objectType = generateCustomEnType();
            // generateCustomEnType returns null only when EN001 through EN100 are all in use.
            if(StringUtils.isEmpty(objectType)){
                throw new BaseException("最多只允许新建100个模块！");
            }

            // Counts only valid, non-system modules against the limit returned by
            // EasyUtil.doUec(3).
            int entityCount = hqlDao.getTotalCountByHql("select count(1) from EntityDO where isValid = 'Y' and isSystem != 'Y'");
            if(entityCount >= EasyUtil.doUec(3)) {
                throw new BaseException(I18nUtils.getMessage("lsn.entityAdd.maxSum"));
            }

            // 创建表
            if(SQLActionUtil.createTable(objectType) == false) {
                // The module row, menu and cache entries are not written when the table cannot be
                // created; the caller sees result 1.
                return 1;
            }

            // Modules created here are always non-system, which is what generateCustomEnType and
            // the count above filter on.
            entity.setIsSystem(Constant.VALID_N);
            entity.setObjectType(objectType);

            // The simple name is preferred for chart titles, with the full name as fallback.
            String name = entity.getSimpleName();
            if(StringUtils.isEmpty(name)){
                name = entity.getName();
            }
            // The catalog chart of this objectType is renamed to the module name and moved after
            // the highest existing pjtOrderNum (highest 7 gives 8). The other charts of the type
            // get the module name as a prefix.
            Integer pjtOrderNum = (Integer) hqlDao.getObjectByHql("select pjtOrderNum from ReportChartDO where chartType = 'catalog' order by pjtOrderNum desc");
            hqlDao.executeByHql("update ReportChartDO set name = ?, simpleName = ?, pjtOrderNum = ? where objectType = ? and chartType = 'catalog'", name, name, pjtOrderNum + 1, objectType);
            //统计图名称加上模块名前缀
            hqlDao.executeByHql("update ReportChartDO set name = CONCAT(?, name), simpleName = CONCAT(?, simpleName) where objectType = ? and chartType != 'catalog'", name, name, objectType);
        }

        // Saved only after the order, edition rule and code rule are set, so the row is written
        // with all derived values.
        hqlDao.saveOrUpdateObject(entity);

        // 空间树处理
        menuService.addOrEditMenuByModule(entity.getObjectType(), entity.getId(), entity.getName(), entity.getPreMenuId(), userId, curDate);

        // Cached under both the id and the objectType so lookups by either key find the same
        // object.
        ConstantUtils.entityCacheMap.put(entity.getId(), entity);
        ConstantUtils.entityCacheMap.put(entity.getObjectType(), entity);
        if(isNew) {
            // Constant.init() is called only after a new module, not after an edit.
            Constant.init();
            RecordUtils.saveSystemOperateRecord(userId, "0", entity.getObjectType(), null, entity.getName(), "新建成功");
        }else {
            RecordUtils.saveSystemOperateRecord(userId, "10", entity.getObjectType(), null, entity.getName(), "编辑成功");
        }
        return 0;
    }

    /**
     * Returns 0 when the loop finishes, even if no matched module had an EN type, and 1 for empty
     * input, no matching rows or any exception.
     */
    @Override
    @CacheEvict(value = "EntityList", allEntries = true)
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int remove(String ids){
        int result = 1;
        try {
            // An empty id string returns 1 without touching the database.
            if(StringUtils.isEmpty(ids)) {
                return result;
            }

            // The comma-separated ids are formatted by StringUtils.formatIds and placed directly
            // into the IN list.
            List<EntityDO> entityList = hqlDao.getAllByHql("from EntityDO where id in(" + StringUtils.formatIds(ids) + ")");
            if(entityList.isEmpty()) {
                return result;
            }
            for(EntityDO entity : entityList) {
            //非EN开头是系统内置的模块，不可删除
            if(entity.getObjectType().startsWith("EN")){
                // Only modules whose objectType starts with "EN" are processed. Its table is
                // dropped and the workflow and entity caches are cleared under both id and
                // objectType, matching how saveOrUpdate stores them.
                SQLActionUtil.dropTable(entity.getObjectType());

                ConstantUtils.workflowCacheMap.remove(entity.getId());
                ConstantUtils.workflowCacheMap.remove(entity.getObjectType());
                ConstantUtils.entityCacheMap.remove(entity.getId());
                ConstantUtils.entityCacheMap.remove(entity.getObjectType());

                // 删除空间树
                MenuDO menu = (MenuDO) hqlDao.getObjectByHql("from MenuDO where moduleId = ?", entity.getId());
                // Role grants for the menu are deleted before the menu row that they reference.
                if (menu != null) {
                    hqlDao.executeByHql("delete from RoleMenuDO where menuId = ?", menu.getId());
                    hqlDao.executeByHql("delete from MenuDO where id = ?", menu.getId());
                }

                hqlDao.executeByHql("delete from EntityDO where id = ?", entity.getId());

                // The delete record is written per module, using the current Shiro user.
                RecordUtils.saveSystemOperateRecord(ShiroUtils.getUserId(), "18", entity.getObjectType(), null, entity.getName(), "删除成功");
            }
            }

            result = 0;

        }catch(Exception e){
            LoggerUtils.error(WorkflowServiceImpl.class, e);
            // The exception is swallowed here, so the transaction is marked rollback-only;
            // otherwise the rows deleted before the failure would be committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return result;
        }
        return result;
    }

    /**
     * Each result is also pushed into ConstantUtils.entityCacheMap under id and objectType, so a
     * reload refreshes that map too. A query failure is logged and gives an empty list.
     */
    @Override
    @Cacheable(value = "EntityList")
    public List<EntityDO> getEntityList() {
        try {
            List<EntityDO> entityList = hqlDao.getAllByHql("from EntityDO where isValid = 'Y'");
            for(EntityDO entity : entityList){
                ConstantUtils.entityCacheMap.put(entity.getId(), entity);
                ConstantUtils.entityCacheMap.put(entity.getObjectType(), entity);
            }

            return entityList;
        } catch(Exception e){
            LoggerUtils.error(com.dream.entity.service.impl.EntityServiceImpl.class, e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns the valid entity of the type with its predecessor filled in: the entity with the
     * largest orderNum below its own. Example: valid orderNums 1, 2 and 5 and this entity at 5
     * give the entity at 2, because the list is sorted ascending and the last element is taken.
     */
    @Override
    public EntityDO getEntityByType(String objectType){
        try{
            EntityDO entity = (EntityDO) hqlDao.getObjectByHql("from EntityDO where isValid = 'Y' and objectType = ?", objectType);
            List<EntityDO> entityList = hqlDao.getAllByHql("from EntityDO where isValid = 'Y' and orderNum < ? order by orderNum", new Object[]{entity.getOrderNum()});
            // The first entity in the order has no predecessor, so its preEntity fields stay
            // unset.
            if(StringUtils.isNotEmpty(entityList)){
                EntityDO preEntity = entityList.get(entityList.size()-1);
                entity.setPreEntityId(preEntity.getId());
                entity.setPreEntityName(preEntity.getName());
            }
            return entity;

        } catch (Exception e){
            LoggerUtils.error(com.dream.entity.service.impl.EntityServiceImpl.class, e);
        }
        // Reached when any lookup throws, including when no valid entity has this objectType and
        // getOrderNum is called on null; callers then get a blank EntityDO rather than null.
        return new EntityDO();
    }

    /**
     * Builds the predecessor dropdown from the cached module list. The module being edited is left
     * out so it cannot be its own predecessor, and the current predecessor is marked checked.
     */
    @Override
    public List<Select> getPreEntityList(String curEntityId, String preEntityId){
        List<Select> selectList = new ArrayList<>();
        try {
            List<EntityDO> list = this.getEntityList();
            if(StringUtils.isNotEmpty(list)){
                Select select = null;
                FieldDO field = null;
                Object[] arr = null;
                for(EntityDO entity : list){
                    if(StringUtils.isEquals(entity.getId(), curEntityId)){
                        continue;
                    }
                    select = new Select();
                    select.setId(entity.getId());
                    select.setText(entity.getName());
                    if(StringUtils.isEquals(entity.getId(), preEntityId)){
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }
        }catch(Exception e){
            LoggerUtils.error(com.dream.entity.service.impl.EntityServiceImpl.class, e);
        }
        return selectList;
    }

    /**
     * Creates or updates one business object of any module type from request params and returns
     * the saved base entity. It returns null when the login user, params or objectType is missing.
     * Any exception is logged and rethrown as a RuntimeException, and the transaction then rolls
     * back.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public BaseEntity saveOrUpdateMyEntity(EntityVo vo, Map<String, Object> params) {
        try {
            String objectId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ID, params);
            String objectType = ParameterUtil.getParameterValue("objectType", params);

            // A login user id passed in params takes precedence over the Shiro session user, which
            // covers calls made without a web session.
            String userId = ParameterUtil.getParameterValue(WebContantUtil.LOGIN_USER_ID, params);
            if(StringUtils.isEmpty(userId)) {
                userId = ShiroUtils.getUserId();
            }
            boolean isNew = StringUtils.isEmpty(objectId);

            String oldLcPhaseId = null;
            String[] oldUsers = null;
            String oldTypeId = null;
            String changeField = null;
            String srcType = null;
            BaseEntity baseData = null;
            CustomizableObject extData = null;
            // The guards check the vo's login user, not the userId resolved above.
            if(StringUtils.isEmpty(vo.getLoginUserId())) {
                return null;
            }else if(params == null || params.isEmpty()) {
                return null;
            }else if(StringUtils.isEmpty(objectType)) {
                return null;
            }
            vo.setObjectType(objectType);

            //和备注一起放入空间树动态
            String tranId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TRANID, params);
            String remark = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TRANREMARK, params);
            // The transition remark is prefixed with its label. The version, rename and phase
            // branches further down prepend their own lines to it, and the edit branch replaces
            // it.
            if(StringUtils.isNotEmpty(remark)) {
                remark = "备注：" + remark;
            }else{
                remark = "";
            }

            //编辑时先获取原数据，用于记录变更内容
            DataVo dataVo = new DataVo();
            // The snapshot is taken before createBaseAndExtend changes anything, so
            // RecordUtils.getChangeContent can later compare the old values with the submitted
            // params.
            if(vo.isEdit()){
                dataVo = this.getData(objectType, objectId);
            }

            JSONObject json = new JSONObject();
            String oneFileInfo = ParameterUtil.getParameterValue("oneFileInfo", params);
            // The uploaded file description is parsed only for documents; for every other type
            // json stays empty.
            if("DOC".equals(objectType) && StringUtils.isNotEmpty(oneFileInfo)) {
                json = new JSONObject(oneFileInfo);
            }

            String tempAddr = null;
            if("DOC".equals(objectType) && !vo.isSaveAs() && (vo.isNew() || vo.isCheckin() || vo.isRelease()) && json.has("address")) {
                tempAddr = json.getString("address");
            }

            String pageId = ParameterUtil.getParameterValue("pageId", params);
            // A derived object is created from a workflow transition of another object.
            boolean isDerive = Constant.VALID_Y.equals(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ISDERIVE, params));
            if(isDerive){
                String lifecycleId = MapUtils.getString(params, FieldUtil.FIELD_NAME_LIFECYCLEID);
                String phaseId = MapUtils.getString(params, FieldUtil.FIELD_NAME_PHASEID);
                // When StringUtils.isEmpty reports the lifecycle and phase ids as missing, both
                // are taken from the triggering transition. They are written under the
                // "lifecycleId" and "phaseId" keys that createBaseAndExtend reads, and the page id
                // that selects the field hooks is taken from the transition too.
                if(StringUtils.isEmpty(lifecycleId, phaseId)) {
                    //通过触发的transition获取派生的工作流、节点和页面
                    String curTranId = MapUtils.getString(params, WebContantUtil.TRANSITION_ID);
                    TransitionDO tran = (TransitionDO) hqlDao.getObject(TransitionDO.class, curTranId);
                    if(tran != null){
                        params.put("lifecycleId", tran.getDeriveWorkflowId());
                        params.put("phaseId", tran.getToDeriveNodeId());
                        pageId = tran.getWorkflowPageId();
                    }

                }
            }

            // Array layout: [0] base entity, [1] extension, [2] isNew, [3] old lifecycle phase id,
            // [4] old users, [5] old type id, [6] changed field. A null array means the id
            // referred to no stored object.
            Object[] item = this.createBaseAndExtend(vo, params);
            if(item == null) {

                throw new Exception("实体不存在");
            }
            baseData = (BaseEntity) item[0];
            extData = (CustomizableObject) item[1];
            isNew = (boolean) item[2];
            oldLcPhaseId = (String) item[3];
            oldUsers = (String[]) item[4];
            oldTypeId = (String) item[5];
            changeField = (String) item[6];

            // The resolved user id is written back so the hooks and later steps that read params
            // see the same user.
            params.put(WebContantUtil.LOGIN_USER_ID, userId);

            //前置aop
            Aop aop = Aop.getInstance(AopUtil.getAopKey(objectType, tranId));
            AopData data = null;
            // The main hook is looked up by objectType and transition id. The extension is
            // attached to the base first so the hook sees both, and a failed result aborts the
            // whole save.
            if (aop != null) {
                baseData.setExtend(extData);
                data = new AopData(params, baseData, extData);
                AopReturn ar = aop.before(data);
                if (ar != null && !ar.isSuccess()) {
                    throw new AopException(ar.getMessage());
                }
            }
            // Field hooks configured for the page run their before step on every save; any failure
            // aborts the save like the main hook.
            List<Aop> aopList = FieldUtil.getFieldAopList(pageId, objectType);
            for (Aop i : aopList) {
                data = new AopData(params, baseData);
                AopReturn ar = i.before(data);
                if (ar != null && !ar.isSuccess()) {
                    throw new AopException(ar.getMessage());
                }
            }

            if(baseData == null) {

                return null;
            }
            // A new base entity is inserted; the selected folder, if any, gets a FolderRltDO link
            // to it.
            if(isNew){
                hqlDao.saveOrUpdateObject(baseData);

                //保存到所选择的目录下
                String selectFolderId = ParameterUtil.getParameterValue("selectFolderId", params);
                if(StringUtils.isNotEmpty(selectFolderId)){
                    FolderRltDO folderRlt = new FolderRltDO();
                    folderRlt.setId(ConstantUtils.getID());
                    folderRlt.setObjectId(baseData.getId());
                    folderRlt.setFolderId(selectFolderId);
                    hqlDao.saveObject(folderRlt);
                }

                if(!"PJT".equals(objectType) && !"PRD".equals(objectType)) {
                    Set<String> userIds = new HashSet<>();
                    String ownerId = baseData.getOwnerId();
                    if(StringUtils.isNotEmpty(ownerId)) {
                        userIds.add(ownerId);
                    }
                    String actorIds = baseData.getActorId();
                    if(StringUtils.isNotEmpty(actorIds)) {
                        String []actorIdsArr = actorIds.split(",");
                        for(String id : actorIdsArr) {
                            userIds.add(id);
                        }
                    }
                    if(!userIds.isEmpty()) {
                        for (String s : userIds) {
                        }
                    }
                }
            }else{
                // An existing object is updated in place. For a project, updateProjectEntities
                // compares the phase captured before the params were applied with the new one and
                // may close, suspend or resume its tasks.
                hqlDao.updateObject(baseData);
                if(baseData instanceof DocumentDO) {
                }
                if("PJT".equals(objectType)) {
                    //项目生命阶段变化时调整任务状态
                    this.updateProjectEntities(baseData.getId(), oldLcPhaseId, baseData.getLcPhaseId());
                }
            }

            // Runs after the base row is written, so the bulk name and code sync to the other
            // versions reads the saved values.
            this.updateUniformInfo(baseData);


            // The extension is saved after the base, whose id it references as objectId.
            DisposeUtil.saveExtData(extData, isNew, objectType);

            EntityModuleUtil.saveOtherInfo(objectType, params);

            // A derived object is linked to its source, and an operate record is written on the
            // source. tranId then becomes "DR" so the records below log the derive action rather
            // than the source transition.
            if(isDerive){
                srcType = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_SRCTYPE, params);
                String srcObjectId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_SRCOBJECTID, params);
                if(StringUtils.isEmpty(srcType)) {
                    srcType = ParameterUtil.getParameterValue(WebContantUtil.SRC_WORKFLOW_TYPE, params);
                }
                workflowService.saveWorkflowDeriveRelateObject(srcType, srcObjectId, "", objectType, baseData.getId(), baseData.getName(), null, Constant.VALID_Y, null);
                workflowService.saveOperateRecord(srcType, userId, srcObjectId, MapUtils.getString(params, WebContantUtil.CURRENT_NODE_ID), tranId, null, null, null, params);
                tranId = "DR";
            }

            // Release: a release link from the previous object to the new one is stored, and the
            // remark shows the old and new version.
            if(vo.isRelease()) {
                saveRelease(objectType, vo.getObjectId(), baseData.getId());
                saveEntityRelated(objectType, baseData.getId(), vo.getObjectId(), tranId);
                updateEntityRelated(objectType, baseData.getId(), vo.getObjectId(), tranId);

                String tempVersion = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TEMP_VERSION, params);
                remark = "版本：" + tempVersion + "&nbsp;&nbsp;<span class='yellow-light'>升级为</span>&nbsp;&nbsp;" + baseData.getVersion()+"\n" + remark;
                if("MST".equals(objectType)) {
                    this.adjustMilestoneRealte(false, vo.getLoginUserId(), vo.getObjectId(), baseData.getId(),
                            ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PROJECTID, params), "", false);
                }
            }else if(vo.isCheckout()) {
                // Checkout stores the link the other way round: the new checkout copy is the
                // objectId and the original is the releaseId.
                saveRelease(objectType, baseData.getId(), vo.getObjectId());
                saveEntityRelated(objectType, vo.getObjectId(), baseData.getId(), tranId);
            }else if(vo.isCheckin()){
                // Checkin prepends the version change line; the version itself was raised in
                // createBaseAndExtend.
                updateEntityRelated(objectType, baseData.getId(), vo.getObjectId(), tranId);
                String tempVersion = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TEMP_VERSION, params);
                remark = "版本：" + tempVersion + "&nbsp;&nbsp;<span class='yellow-light'>升级为</span>&nbsp;&nbsp;" + baseData.getVersion()+"\n" + remark;
            }else if(vo.isCancelCheckout()) {
                // Cancelling a checkout deletes the copy found through its release link, using
                // removeData.
                deleteReleaseVersion(objectType, baseData.getId(), Constant.VERSION_TYPE_CHECKOUT);
            }else if(vo.isNewOneOff()){
                // A one-off new version stores the same release link as a release, with no version
                // line in the remark.
                this.saveRelease(objectType, vo.getObjectId(), baseData.getId());
                this.saveEntityRelated(objectType, baseData.getId(), vo.getObjectId(), tranId);
            }else if(vo.isSaveAs()) {
                this.saveEntityRelated(objectType, baseData.getId(), vo.getObjectId(), tranId);
            }else if(vo.isRename()) {
                String name = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TEMP_NAME, params);
                remark = "名称：" + name + "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;" + baseData.getName()+"\n" + remark;
            }else if(vo.isSetPhase()) {
                String tempPhaseId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TEMP_PHASEID, params);
                String tempPhase = "初始化";
                if(StringUtils.isNotEmpty(tempPhaseId)) {
                    PhaseDO phase = ConstantUtils.getPhaseByIdFromCache(tempPhaseId, objectType);
                    if(phase != null) {
                        tempPhase = phase.getName();
                    }
                }
                String newPhase = "初始化";
                if(StringUtils.isNotEmpty(baseData.getPhaseId())) {
                    PhaseDO phase = ConstantUtils.getPhaseByIdFromCache(baseData.getPhaseId(), objectType);
                    if(phase != null) {
                        newPhase = phase.getName();
                    }
                }
                remark = "生命阶段：" + tempPhase + "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;" + newPhase+"\n" + remark;
            }else if(vo.isEdit()) {
                // A plain edit replaces the remark with the field differences between the pre-edit
                // snapshot and the params.
                remark = RecordUtils.getChangeContent(objectType, dataVo, params);
            }

            //下面开始存空间树动态和整个系统记录

            //动态
            String name = "";
            String projectId = ParameterUtil.getParameterValue("projectId", params);
            // Documents are named with their extension in records, so a name "plan" with extension
            // "docx" gives "plan.docx". A document with no projectId param falls back to its own
            // project.
            if("DOC".equals(objectType)) {
                DocumentDO doc = (DocumentDO)baseData;
                name = doc.getName();
                if(StringUtils.isNotEmpty(doc.getExtendName())) {
                    name += "." + doc.getExtendName();
                }
                if(StringUtils.isEmpty(projectId)) {
                    projectId = doc.getProjectId();
                }
            }else {
                name = baseData.getName();
            }

            String step = MapUtils.getString(params, "step");
            // Project dynamics and the system record are skipped only for a project save with
            // transition "AE" that carries a step value.
            if(!"PJT".equals(objectType) || !"AE".equals(tranId) || !StringUtils.isNotEmpty(step)) {
                // Objects inside a project log to that project's dynamics, and a rename also
                // updates the name stored on earlier entries.
                if(StringUtils.isNotEmpty(projectId)) {
                    if(baseData.isChangeName()) {
                        RecordUtils.updatePjtDynamicsName(projectId, baseData.getUeId(), objectType, baseData.getName());
                    }
                    RecordUtils.savePjtDynamics(projectId, tranId, remark, userId, baseData.getUeId(), objectType, baseData.getName());
                }else if("PJT".equals(objectType)) {
                    if(baseData.isChangeName()) {
                        RecordUtils.updatePjtDynamicsName(objectId, baseData.getUeId(), objectType, baseData.getName());
                    }

                    if(StringUtils.isEmpty(objectId)) {
                        objectId = baseData.getUeId();
                    }

                    RecordUtils.savePjtDynamics(objectId, tranId, remark, userId, baseData.getUeId(), objectType, baseData.getName());
                }

                //整个系统记录
                RecordUtils.saveSystemOperateRecord(userId, tranId, objectType, objectId, name, remark);
            }

            //动态详情
            if(!"PJT".equals(objectType)) {
                // Per-object history is keyed by ueId, so all versions of one object share it.
                RecordUtils.saveOperateRecord(baseData.getUeId(), objectType, tranId, remark, userId);
            }
            //后置aop
            if (aop != null) {
                // The main hook's after step receives the same AopData as its before step.
                aop.after(data);
            }
            //旧的生命阶段aop
            aop = Aop.getInstance(AopUtil.LYC_PHASE + oldLcPhaseId);
            if (aop != null) {
                if (data == null) {
                    data = new AopData(params, baseData);
                }
                aop.after(data);
            }
            aop = Aop.getInstance(AopUtil.LYC_PHASE + baseData.getLcPhaseId());
            if (aop != null) {
                if (data == null) {
                    data = new AopData(params, baseData);
                }
                aop.before(data);
            }
            // When there are field hooks, data holds the last AopData built for them or for the
            // phase hooks above.
            for (Aop i : aopList) {
                i.after(data);
            }

            return baseData;

        } catch (Exception e) {
            // Rethrowing unchecked keeps the interface signature free of Exception while still
            // rolling back the transaction.
            LoggerUtils.error(EntityServiceImpl.class, e);
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /**
     * 生成ue id，之后查询数据库返回的对象以及扩展信息
     *
     * @param vo
     * @param params
     * @throws ClassNotFoundException
     * @throws Exception
     */
    private Object[] createBaseAndExtend(EntityVo vo, Map params) throws ClassNotFoundException, Exception {
        // Returns null only when an id is given but no stored object exists; otherwise every path
        // fills baseData and extData and returns an eight-element array whose last slot is the old
        // actor id.
        BaseEntity baseData = null;
        CustomizableObject extData = null;
        boolean isNew = false;
        String oldLcPhaseId = null;
        String[] oldUsers = new String[2];
        String oldTypeId = null;
        String oldActorId = null;
        String changeField = null;
        String objectId = MapUtils.getString(params, "id");
        String objectType = vo.getObjectType();
        Map<String, String> tempMap = (Map<String, String>) params.get("tempMap");
        if(StringUtils.isEmpty(objectId)) { // 新建
            // A new object gets a generated id, the login user as creator, the current time and a
            // valid flag.
            isNew = true;
            // The concrete base class is chosen by objectType through StringUtils.getEntityObject.
            baseData = (BaseEntity)StringUtils.getEntityObject(vo.getObjectType());
            baseData.setId(ConstantUtils.getID());
            baseData.setCreatorId(vo.getLoginUserId());
            baseData.setCreatedTime(new Date());
            baseData.setIsValid(Constant.VALID_Y);
            // For documents, the belongTypeId param is copied onto the new DocumentDO.
            if(!"MST".equals(vo.getObjectType()) && !"MDL".equals(vo.getObjectType()) && StringUtils.isEqualsOne(vo.getObjectType(), "DOC", "PRQ")) {
                String belongTypeId = ParameterUtil.getParameterValue("belongTypeId", params);
                if(StringUtils.isNotEmpty(belongTypeId)) {
                    if("DOC".equals(vo.getObjectType())) {
                        DocumentDO doc = (DocumentDO)baseData;
                        doc.setBelongTypeId(belongTypeId);
                    }else if("PRQ".equals(vo.getObjectType())) {
                    }
                }
            }
            // Release computes the next version from the submitted one, no-change keeps the
            // submitted value as is, and every other create starts from VersionUtil's initial
            // value.
            if(vo.isRelease()) {
                baseData.setVersion(VersionUtil.getVersionValue(objectType, ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_VERSION, params), true));
                params.remove(FieldUtil.FIELD_NAME_VERSION);
            }else if(vo.isNoChangeVersion()) {
                String versionVal = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_VERSION, params);
                baseData.setVersion(versionVal);
            }else {
                baseData.setVersion(VersionUtil.getVersionValue(objectType, null, false));
            }
            //如果版本类型不是Checkout
            if(!String.valueOf(Constant.VERSION_TYPE_CHECKOUT).equals(String.valueOf(params.get(FieldUtil.FIELD_NAME_VERSIONTYPE)))) {
                // The version param is removed before params are copied onto the entity, except
                // for a checkout, which keeps the submitted version.
                params.remove(FieldUtil.FIELD_NAME_VERSION);
            }
            //扩展字段
            extData = (CustomizableObject)StringUtils.getEntityExtObject(vo.getObjectType());
            // The new extension points to the new base id, and that id is published in params as
            // objectId so later steps reading params see it.
            extData.setId(ConstantUtils.getID());
            extData.setObjectId(baseData.getId()); //这里需要主表id
            params.put(FieldUtil.FIELD_NAME_OBJECTID, baseData.getId());
        }else{
            // Edit path: the stored object is loaded through the class mapped to objectType.
            baseData = (BaseEntity)hqlDao.getObject(StringUtils.getEntityClass(objectType),
                    objectId);
            if(baseData == null) {
                return null;
            }
            //动态需要提示
            String name = MapUtils.getString(params, "name");
            // The rename flag makes the dynamics step update the name on earlier project dynamics
            // entries.
            if(StringUtils.isNotEquals(baseData.getName(), name)) {
                baseData.setChangeName(true);
            }
            // The version before the edit is exposed in params for later steps.
            params.put(FieldUtil.FIELD_NAME_OLD_VERSION, baseData.getVersion());

            if("PRD".equals(objectType) || "PJT".equals(objectType)) {

            }
            oldTypeId = baseData.getTypeId();
            oldActorId = baseData.getActorId();
            String extModel = StringUtils.getEntityExtName(objectType);
            StringBuffer extHql = new StringBuffer(" from " + extModel + " ext where ext.objectId=?");

            // The extension is found by the base id; an object saved without one gets a new
            // extension row here instead of failing.
            extData = (CustomizableObject) hqlDao.getObjectByHql(extHql.toString(), objectId);
            //实体没有扩展数据时，新建一条
            if(extData == null) {
                extData = (CustomizableObject)StringUtils.getEntityExtObject(vo.getObjectType());
                extData.setId(ConstantUtils.getID());
                extData.setObjectId(objectId);
            }
        }

        if(baseData != null){
            // Checkin raises the stored version by one step through VersionUtil before any params
            // are applied.
            if(vo.isCheckin()) { //检入
                baseData.setVersion(VersionUtil.getVersionValue(objectType, baseData.getVersion(), false));
            }

            String typeId = MapUtils.getString(params, "typeId");
            String phaseId = MapUtils.getString(params, "phaseId");
            String lifecycleId = MapUtils.getString(params, "lifecycleId");
            // An explicit lifecycle wins; otherwise the lifecycle comes from the chosen type's
            // cached definition.
            if(StringUtils.isNotEmpty(lifecycleId)) {
                //新建或者编辑的时候会传生命周期
                baseData.setLifecycleId(lifecycleId);
            }else if(StringUtils.isNotEmpty(typeId)) {
                TypeDO type = ConstantUtils.getTypeByIdFromCache(typeId, objectType);
                baseData.setLifecycleId(type.getLifecycleId());
            }

            // The phase is captured before params are copied, so the caller can compare it with
            // the result and run the phase hooks for both.
            oldLcPhaseId = baseData.getLcPhaseId();
            String oldCode = baseData.getCode();
            params.put(FieldUtil.FIELD_NAME_OLD_LCPHASE, oldLcPhaseId);

            String projectId = MapUtils.getString(params, "projectId");
            // With no projectId, an owner of type "PJT" given as belongId/belongType is treated as
            // the project.
            if(StringUtils.isEmpty(projectId)){
                String belongId = MapUtils.getString(params, "belongId");
                String belongType = MapUtils.getString(params, "belongType");
                if(StringUtils.isNotEmpty(belongId, belongType)
                        && "PJT".equals(belongType)){
                    params.put("projectId", belongId);
                }
            }


            // Submitted values are copied only into the database fields that FieldUtil lists for
            // this objectType.
            PropertyUtil.setObjectPropertyValue(baseData, params, FieldUtil.getDBFields(objectType, true));
            String lcPhaseId = MapUtils.getString(params, "lcPhaseId");
            // A lifecycle-phase id sets lcPhaseId and resolves the plain phase from it. When that
            // phase differs from the stored one, setPhase is raised and the old phase is kept in
            // params for the remark.
            if(StringUtils.isNotEmpty(lcPhaseId)) {
                LifecyclePhaseDO lifecyclePhase = (LifecyclePhaseDO) hqlDao.getObject(LifecyclePhaseDO.class, lcPhaseId);
                baseData.setLcPhaseId(lcPhaseId);
                if(lifecyclePhase != null){
                    phaseId = lifecyclePhase.getPhaseId();
                }
                if(StringUtils.isNotEquals(baseData.getPhaseId(), phaseId)) {
                    vo.setSetPhase(true);
                    params.put(FieldUtil.FIELD_NAME_TEMP_PHASEID, baseData.getPhaseId());
                }
                baseData.setPhaseId(phaseId);
                params.put(FieldUtil.FIELD_NAME_PHASEID, phaseId);
            }else if(StringUtils.isNotEmpty(phaseId)) {
                // Without lcPhaseId, the phaseId param is looked up as a LifecyclePhaseDO id. If
                // found, it supplies the lifecycle phase, the lifecycle and the plain phase
                // together.
                LifecyclePhaseDO lifecyclePhase = (LifecyclePhaseDO) hqlDao.getObject(LifecyclePhaseDO.class, phaseId);
                if(lifecyclePhase != null) {
                    baseData.setLcPhaseId(phaseId);
                    baseData.setLifecycleId(lifecyclePhase.getLifecycleId());
                    baseData.setPhaseId(lifecyclePhase.getPhaseId());
                    params.put(FieldUtil.FIELD_NAME_PHASEID, lifecyclePhase.getPhaseId());
                }
            }else if(isNew && StringUtils.isNotEmpty(baseData.getLifecycleId())) {
                //当生命周期不为空的时候，找到关联生命周期下模块的初始阶段
                LifecyclePhaseDO lifecyclePhase = (LifecyclePhaseDO) hqlDao.getObjectByHql(
                        "from LifecyclePhaseDO where isValid = 'Y' and objectType = ? and lifecycleId = ? and " + StringUtils.getEmptyConditionForSQL("phaseId"), objectType, baseData.getLifecycleId());
                if(lifecyclePhase != null) {
                    baseData.setLcPhaseId(lifecyclePhase.getId());
                }
            }

            if("MDL".equals(objectType) && !String.valueOf(RuleUtil.saveAs).equals(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TRANID, params))
                    && !Constant.VALID_Y.equals(ParameterUtil.getParameterValue("isRenameDiaogPage", params))){
                String belongField = "projectId";
                String belongId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PROJECTID, params);
                if(StringUtils.isEmpty(belongId)){
                    belongField = "productId";
                    belongId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PRODUCTID, params);
                }

            }else if("DOC".equals(vo.getObjectType())){
                // A document upload moves the file from the temporary area into a repository
                // subfolder. Example: address "temp/abc.docx" is copied into UPLOADPATH plus
                // split, repository and the chosen subfolder; the stored address becomes that
                // folder plus "abc.docx", and the temporary file is deleted.
                String oneFileInfo = MapUtils.getString(params, "oneFileInfo");
                Integer fileNum = MapUtils.getInteger(params, "fileNum");
                if(StringUtils.isNotEmpty(oneFileInfo)) {
                    JSONObject object = new JSONObject(oneFileInfo);

                    DocumentDO document = (DocumentDO)baseData;
                    document.setFileSize(object.getInt("fileSize"));
                    document.setExtendName(object.getString("extendName"));
                    // When several files are uploaded at once, each document takes its own file
                    // name instead of the form name.
                    if(fileNum != null && fileNum > 1){
                        document.setName(object.getString("fileName"));
                    }

                    String path = Constant.UPLOADPATH + "/";
                    String tempFileName = object.getString("address").replace("temp/", "");

                    //把临时文件移到文件仓库目录
                    File startFile = new File(path + object.getString("address"));
                    String newAddress = FileUtil.split + FileUtil.repository
                            + FileUtil.getSubFolder(path + FileUtil.split + FileUtil.repository);
                    File endFile = new File(path + newAddress);
                    FileUtils.copyFileToDirectory(startFile, endFile);
                    document.setAddress(newAddress + tempFileName);
                    startFile.delete();
                }
            }else if("PJT".equals(vo.getObjectType())){
                // A project saved here is always marked with the initial version type and takes
                // the submitted step.
                String step = MapUtils.getString(params, "step");
                PjtDO project = (PjtDO)baseData;
                project.setStep(step);
                project.setVersionType(Constant.VERSION_TYPE_INITIAL);
            }
            //只保存时保持原生命周期阶段
            if(Constant.VALID_Y.equals(ParameterUtil.getParameterValue("ONLY_SAVE", params))) {
                // With ONLY_SAVE, the phase captured before the copy is restored, so a plain save
                // never moves the object through its lifecycle.
                baseData.setLcPhaseId(oldLcPhaseId);
            }

            // Creator and creation time are filled only when still empty, so an edit keeps the
            // original values.
            if(StringUtils.isEmpty(baseData.getCreatorId())) {
                baseData.setCreatorId(vo.getLoginUserId());
            }
            if(baseData.getCreatedTime() == null) {
                baseData.setCreatedTime(new Date());
            }
            // The first version uses its own id as ueId; later versions keep that value, and that
            // is how all versions of one object are grouped.
            if(StringUtils.isEmpty(baseData.getUeId())) {
                baseData.setUeId(baseData.getId());
            }

            // A code is generated only when none was submitted, and not for release, checkout,
            // checkin, one-off new or checkout-type rows, so those versions keep the code of the
            // object they come from.
            String inputCode = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_CODE, params);
            if(StringUtils.isEmpty(inputCode)) {
                //发布、检出、检入、一次性新建时不重新生成编号
                if(!vo.isRelease() && !vo.isCheckout() && !vo.isCheckin() && !vo.isNewOneOff()) {
                    if(baseData.getVersionType() != Constant.VERSION_TYPE_CHECKOUT) {
                        //编号只能由新建而来，或者编辑而来
                        CodeUtil.generateCode(baseData, objectType);
                    }
                }
                //无效项目编号为空时恢复原编号
                if("PJT".equals(objectType)) {
                    // An invalid project whose code came out empty gets back the code it had
                    // before the params were applied.
                    if(Constant.VALID_N.equals(baseData.getIsValid())) {
                        if(StringUtils.isNotEmpty(oldCode) && StringUtils.isEmpty(baseData.getCode())) {
                            baseData.setCode(oldCode);
                        }
                    }
                }
            }

            baseData.setModifyTime(new Date());
            baseData.setModifyId(vo.getLoginUserId());
            // A new object takes its plain phase from the resolved lifecycle phase, or none when
            // there is no lifecycle phase.
            if(isNew) {
                if(StringUtils.isNotEmpty(baseData.getLcPhaseId())) {
                    LifecyclePhaseDO lcPhase = (LifecyclePhaseDO)hqlDao.getObject(LifecyclePhaseDO.class, baseData.getLcPhaseId());
                    baseData.setPhaseId(lcPhase != null ? lcPhase.getPhaseId() : null);
                }else {
                    baseData.setPhaseId(null);
                }
            }

            // Custom and common field values are moved into the extension last, after the base
            // entity has been settled.
            setToExtend(objectType, extData, params);
        }

        return new Object[] {baseData, extData, isNew, oldLcPhaseId, oldUsers, oldTypeId, changeField, oldActorId};
    }

    private void setToExtend(String objectType, CustomizableObject extData, Map params) {
        // A null extension or null params leaves the extension as it is.
        if(extData == null || params == null) {
            return;
        }
        String key = null;
        Iterator<String> it = params.keySet().iterator();
        while(it.hasNext()) {
            //提取自定义字段和公共字段的值到扩展数据
            key = it.next();
            for(Object o : params.keySet()) {
                if(o == null) {
                    continue;
                }
                key = (String) o;
                // Only keys with the custom or common field prefix are copied into the extension;
                // all other params are ignored.
                if(key != null && (key.startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || key.startsWith(FieldDO.COMMON_FIELD_PREFIX))) {
                    String val = ParameterUtil.getParameterValue(key, params);
                    //处理富文本框的问题
                    if(key.startsWith(FieldDO.CUSTOM_FIELD_FORMATAREA_PREFIX) || key.startsWith(FieldDO.COMMON_FIELD_FORMATAREA_PREFIX)) {
                        // Rich-text field content is passed through
                        // FileUtil.getNewSummerNoteContent together with the owning object id
                        // before it is stored.
                        val = FileUtil.getNewSummerNoteContent(extData.getObjectId(), objectType, val);
                    }
                    extData.setValueOfCustomField(key, val);
                }
            }
        }
    }

    /**
     * 更新整个统一信息
     * @param data
     * @throws Exception
     */
    private void updateUniformInfo(BaseEntity data) throws Exception{
        // Applies only to version types from CHECKIN to REVISION, or to REVISION_HIS_CHECKIN.
        // Document names are cleaned with filterSystemFileName first.
        if(data.getVersionType() != null && (
                (data.getVersionType().intValue() >= Constant.VERSION_TYPE_CHECKIN.intValue()
                && data.getVersionType().intValue() <= Constant.VERSION_TYPE_REVISION.intValue())
                || data.getVersionType() == Constant.VERSION_TYPE_REVISION_HIS_CHECKIN)){
            if(data instanceof DocumentDO) {
                data.setName(StringUtils.filterSystemFileName(data.getName()));
            }
            if(StringUtils.isNotEmpty(data.getUeId())) {
                //把名称和编号同步到同一对象的其他非检出版本
                StringBuffer hql = new StringBuffer();
                // The update targets the entity's own mapped class, so it covers all versions of
                // the object with the same ueId. Checkout copies are excluded and keep their own
                // name and code.
                hql.append("update " + data.getClass().getName() + " b ");
                hql.append(" set b.name=?, b.code=? where b.ueId=?");
                hql.append(" and b.versionType!=?");
                hqlDao.executeByHql(hql.toString(), data.getName(),
                        data.getCode(), data.getUeId(), Constant.VERSION_TYPE_CHECKOUT);
            }
        }
    }

    /**
     * 保存释放或者检出
     *
     * @param lcType
     * @param objectId
     * @param releaseId
     * @throws Exception
     */
    private void saveRelease(String lcType, String objectId, String releaseId) throws Exception {
        VerReleaseDO release = new VerReleaseDO();
        // A link is written only when the two ids differ; equal ids write nothing.
        if(!StringUtils.isNotEquals(objectId, releaseId)) {
        }else {
            release.setObjectType(lcType);
            release.setId(ConstantUtils.getID());
            release.setObjectId(objectId);
            release.setReleaseId(releaseId);
            hqlDao.saveObject(release);
        }
    }

    /**
     * 删除检出或者释放对应的数据
     *
     * @param objectType
     * @param objectId
     * @param versionType
     */
    private void deleteReleaseVersion(String objectType, String objectId, Integer versionType)  throws Exception{
        // Finds the version of the given type linked to the object and deletes it through
        // removeData, with its extension, records and files; nothing happens when no link exists.
        String releaseId = this.getReleaseVersionId(objectType, objectId, versionType);
        if (StringUtils.isNotEmpty(releaseId)) {
            removeData(objectType, releaseId, ShiroUtils.getUserId(), false);
        }
    }

    /**
     * Returns the releaseId of a VerReleaseDO link from objectId whose target row has the given
     * versionType, or null when the type has no entity name.
     */
    @Override
    public String getReleaseVersionId(String objectType, String objectId, Integer versionType)  throws Exception{
        String releaseModel = "VerReleaseDO";
        String baseModel = StringUtils.getEntityName(objectType);
        if (StringUtils.isNotEmpty(releaseModel) && StringUtils.isNotEmpty(baseModel)) {
            StringBuffer hql = new StringBuffer();
            hql.append("select r.releaseId from " + releaseModel + " r where");
            hql.append(" r.objectId=? and exists (select 1 from " + baseModel);
            hql.append(" b where b.id=r.releaseId and b.versionType=?)");
            String releaseId = (String) hqlDao.getObjectByHql(hql.toString(), objectId, versionType);
            return releaseId;
        }
        return null;
    }

    /**
     * 保存实体相关信息
     *
     * @param lcType
     * @param newId
     * @param oldId
     * @param tranId
     */
    private void saveEntityRelated(String lcType, String newId, String oldId, String tranId) {
    }

    /**
     * 更新实体关联关系
     *
     * @param lcType
     * @param newId
     * @param oldId
     * @param tranId
     */
    private void updateEntityRelated(String lcType, String newId, String oldId, String tranId) {
    }

    /**
     * 调整里程碑关联关系
     *
     * @param isNew
     * @param loginUserId
     * @param oldId
     * @param newId
     */
    private void adjustMilestoneRealte(boolean isNew, String loginUserId, String oldId, String newId, String projectId,
                                       String srcObjectId, boolean isSetLcPhase) {
    }

    /**
     * Deletes an object and its related data. The delete hook for the type runs first, and a
     * failed hook result aborts with AopException before anything is deleted.
     */
    @Override
    public boolean removeData(String objectType, String objectId, String loginId, boolean isRemovePjt)  throws Exception{
        //删除数据及其各版本、扩展、发布、记录、评论、关联和附件
        if (StringUtils.isNotEmpty(objectId)  && StringUtils.isNotEmpty(objectType)) {
            boolean deleteHistory = false;
            boolean isMilestone = "MST".equals(objectType);
            boolean isPlan = "PLN".equals(objectType);
            String versionName = "";
            String ueid = "";
            StringBuffer hql = new StringBuffer();
            List<String> deletes = new ArrayList<String>();
            String baseModel = StringUtils.getEntityName(objectType);
            String extModel = StringUtils.getEntityExtName(objectType);
            String releaseModel = StringUtils.getEntityReleaseName(objectType);
            String recordTable = StringUtils.getEntityRecordName(objectType);
            String commentModel = StringUtils.getEntityCmmtName(objectType);
            Class entityClass = StringUtils.getEntityClass(objectType);
            BaseEntity baseData = (BaseEntity) hqlDao.getObject(entityClass, objectId);

            Map<String, Object> params = new HashMap<>();
            params.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
            params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.delete);
            //前置鉴权
            Aop aop = Aop.getInstance(AopUtil.getAopKey(objectType, RuleUtil.delete + ""));
            AopData data = null;
            // The hook receives the loaded object, or null when the id does not exist.
            if (aop != null) {
                data = new AopData(params, baseData);
                AopReturn ar = aop.before(data);
                if (ar != null && !ar.isSuccess()) {
                    throw new AopException(ar.getMessage());
                }
            }

            // Attachment links that name this object as the document are removed, and documents
            // attached to it are deleted recursively; plans skip both steps.
            if(baseData != null) {
                this.getOldName(baseData.getId());
                if(!isPlan) {
                    this.removeDocFieldId(baseData.getId());
                    this.removeAttachments(baseData,loginId);
                }
            }
            // A missing object or a missing version type counts as 0.
            Integer versionType = baseData == null ? null : baseData.getVersionType();
            versionType = versionType == null ? 0 : versionType.intValue();
            versionName = baseData == null ? null : baseData.getVersion();
            ueid = baseData == null ? null : baseData.getUeId();
            // Deleting an initial, checked-in or revision row removes every version sharing its
            // ueId. Milestones and other version types delete only the given row.
            if(StringUtils.isNotEmpty(baseModel) && (Constant.VERSION_TYPE_INITIAL == versionType
                    || Constant.VERSION_TYPE_CHECKIN == versionType || Constant.VERSION_TYPE_REVISION == versionType) && !isMilestone) {
                //如果是初始化和检入，那么它的所有相关数据版本都应该删除
                hql.setLength(0);
                hql.append("select b.id from " + baseModel + " b where b.ueId=?");
                deletes = hqlDao.getAllByHql(hql.toString(), new Object[]{ueid});
                if(deletes != null && !deletes.contains(objectId)) {
                    deletes.add(objectId);
                }
            } else {
                deletes.add(objectId);
                if (Constant.VERSION_TYPE_CHECKOUT != versionType) {
                    deleteHistory = true;
                }
            }

            String isDeletePhysicalDoc =  "Y";
            if(StringUtils.isNotEmpty(deletes)) {
                for(String id : deletes) {
                    baseData = (BaseEntity) hqlDao.getObject(entityClass, id);
                    //判断是否物理删除
                    if("DOC".equalsIgnoreCase(objectType)){
                        // A document's file is removed from disk unless the version being deleted
                        // is a checkout copy, whose file is left in place.
                        DocumentDO doc=(DocumentDO) baseData;
                        String path = Constant.UPLOADPATH + doc.getAddress();

                        File startFile = new File(path);
                        if(StringUtils.isNotEmpty(doc.getAddress()) && startFile.exists()) {
                            if(Constant.VERSION_TYPE_CHECKOUT != versionType){
                                if(!Constant.VALID_Y.equals(isDeletePhysicalDoc)) {
                                    File endFile = new File(Constant.UPLOADPATH + File.separator + "deleteDoc" + File.separator);
                                    if (!endFile.exists()) {
                                        endFile.mkdir();
                                    }
                                    FileUtils.copyFileToDirectory(startFile, endFile);
                                }
                                startFile.delete();
                            }
                        }
                    }
                    // Each version loses its base row and the extension, release, record, comment,
                    // workflow relation and attachment rows that point at it, each table named by
                    // objectType.
                    hql.setLength(0);
                    hql.append("delete from " + baseModel + " where id = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                    hql.setLength(0);
                    hql.append("delete from " + extModel + " where objectId = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                    hql.setLength(0);
                    hql.append("delete from " + releaseModel + " where releaseId = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                    hql.setLength(0);
                    hql.append("delete from " + recordTable + " where objectId = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                    hql.setLength(0);
                    hql.append("delete from " + commentModel + " where objectId = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                    hql.setLength(0);
                    hql.append("delete from WorkflowEntityRltDO where srcId = ? or destId = ?");
                    hqlDao.executeByHql(hql.toString(), id, id);

                    hql.setLength(0);
                    hql.append("delete from AttachmentDO where objectId = ?");
                    hqlDao.executeByHql(hql.toString(), id);
                }

            }

            // Rich-text images stored for the object are removed once, for the original id.
            FileUtil.removeSummerImg(objectId, objectType);

            String name = "";
            String projectId = "";
            if("DOC".equals(objectType)) {
                DocumentDO doc = (DocumentDO)baseData;
                name = doc.getName() + "." + doc.getExtendName();
                projectId = doc.getProjectId();
            }else {
                name = baseData.getName();
            }

            hql.setLength(0);
            // For SIGN fields of the type other than fileSign and related, the configured
            // extension class is loaded by name, created with its no-argument constructor and
            // given the object id through a public delete(String) method, called by reflection.
            hql.append("select extendClass from FieldDO where objectType = ? and htmlType = 'SIGN' and colName not in('fileSign', 'related')");
            List<String> extendClassList = hqlDao.getAllByHql(hql.toString(), new Object[]{objectType});
            if(StringUtils.isNotEmpty(extendClassList)){
                for(String extendClass: extendClassList){
                    if(StringUtils.isNotEmpty(extendClass)){
                        Class c = ExtendUtil.loader.loadClass(extendClass);
                        if(c != null) {
                            Object instance = c.newInstance();
                            Method method = c.getMethod("delete", String.class);
                            method.invoke(instance, objectId);
                        }
                    }
                }
            }

            //动态
            String userId = ShiroUtils.getUserId();
            //系统动态
            RecordUtils.saveSystemOperateRecord(userId, "18", objectType, null, name, null);

            // The project dynamics entry is skipped when the caller passes isRemovePjt.
            if(StringUtils.isNotEmpty(projectId) && !isRemovePjt) {
                RecordUtils.savePjtDynamics(projectId, "18", null, userId, null, objectType, name);
            }
        }
        return false;
    }

    /**
     * Returns the file name part of the first attachment address for the document, for example
     * "repo/2/a.pdf" gives "a.pdf", or null when there is none.
     */
    private String getOldName(String id) throws Exception{
        //获取附件文件名
        StringBuffer sb = new StringBuffer();
        sb.append("select t.address from AttachmentDO t where t.docId = ?");

        List nameList = hqlDao.getAllByHql(sb.toString(), new Object[]{id});
        String name = null;
        if(nameList.size() > 0){
            name = (String)nameList.get(0);
            name = StringUtils.isEmpty(name) ? null : name.substring(name.lastIndexOf("/") + 1);
        }
        return name;
    }

    //从AttachmentDO删除对应的关系
    private void removeDocFieldId(String id) throws Exception {
        // Deletes attachment links where the given object is the attached document; an empty id
        // deletes nothing.
        StringBuffer sb = new StringBuffer();
        sb.append("delete from AttachmentDO t where t.docId = ?");

        if(StringUtils.isNotEmpty(id)) {
            hqlDao.executeByHql(sb.toString(), id);
        }
    }

    // 删除附件
    public void removeAttachments(BaseEntity data, String loginId)  throws Exception{
        // Documents attached to the object are deleted one by one through removeData; a failure is
        // logged so the remaining documents are still processed.
        List<String> attachmentDocList = hqlDao.getAllByHql("select r.docId from AttachmentDO r where r.objectId = ?", new Object[]{data.getId()});
        if(attachmentDocList != null && !attachmentDocList.isEmpty()) {
            for(String docFileId : attachmentDocList) {
                try {
                    this.removeData("DOC", docFileId, loginId, false);
                }catch(Exception e) {
                    LoggerUtils.error(EntityServiceImpl.class, e);
                }
            }
        }
    }

    /**
     * Marks the document row invalid instead of deleting it.
     */
    public void removeDoc(String objectType, String id) throws Exception {
        hqlDao.executeByHql("update DocumentDO d set isValid = ? where id = ? ", Constant.VALID_N, id);
    }

    /**
     * Returns true when any of the name, keywords, summary or remark of a document differs from
     * the "old" values in params; other object types always return false.
     */
    public static boolean checkEntityChanged(String objectType, Map<String, String> params, BaseEntity base) {
        if("DOC".equals(objectType)) {
            if(!StringUtils.isEquals(MapUtils.getObject(params, "oldName"), base.getName())) {
                return true;
            }
            if(!StringUtils.isEquals(MapUtils.getObject(params, "oldKeywords"), ((DocumentDO)base).getKeyWords())) {
                return true;
            }
            if(!StringUtils.isEquals(MapUtils.getObject(params, "oldSummary"), ((DocumentDO)base).getSummary())) {
                return true;
            }
            if(!StringUtils.isEquals(MapUtils.getObject(params, "oldRemark"), ((DocumentDO)base).getRemark())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads an object with its extension into a DataVo of [value, display] pairs. Type "DPT" and a
     * null id give an empty DataVo, as does an object without an extension row, since the query is
     * an inner join.
     */
    @Override
    public DataVo getData(String objectType, String objectId) throws Exception {
        DataVo data = new DataVo();
        if("DPT".equals(objectType)) {
            return data;
        }
        if(objectId != null){
            StringBuffer hql = new StringBuffer();
            String entityName = StringUtils.getEntityName(objectType);
            String entityExtName = StringUtils.getEntityExtName(objectType);
            // The two empty string columns reserve array slots so the row can be passed on as
            // [base, extension, id, ...].
            hql.append("select b, ext, '', '' from " + entityName +" b," + entityExtName + " ext where b.id = ext.objectId");
            hql.append(" and b.id=?");

            List list = hqlDao.getAllByHql(hql.toString(), new Object[]{objectId});
            if(list != null && !list.isEmpty()) {
                Object[] obj = (Object[])list.get(0);

                BaseEntity baseData = (BaseEntity) obj[0];
                // Slot 2 receives the id, matching the layout of the array stored by
                // setEntityData.
                obj[2] = objectId;
                data.setProperty("id", new Object[]{objectId, baseData.getName()});
                data.setProperty(FieldUtil.FIELD_NAME_OBJECTID, new Object[]{objectId, baseData.getName()});
                data.setProperty(FieldUtil.FIELD_NAME_OBJECTTYPE, new Object[]{objectType, objectType});
                data.setProperty(FieldUtil.FIELD_NAME_LCPHASEID, new Object[]{baseData.getLcPhaseId(), baseData.getLcPhaseId()});

                PropertyUtil.getObjectPropertyValue(objectType, obj, FieldUtil.getDBFields(objectType, true), data);
                PropertyUtil.getExtDataPropertyValue(objectType, obj, FieldUtil.getDBFields(objectType, false), data);
                CustomizableObject extData = (CustomizableObject)obj[1];
                // The extension's custom values are copied into the DataVo's extension map through
                // setToExtend before switchExtendData converts them.
                this.setToExtend(objectType, extData, data.getEntityExtData());
                Map properties = extData.getCustomProperties();
                PropertyUtil.switchExtendData(objectType, properties, data);
                //obj数组：主数据、扩展数据、对象id
                data.setEntityData(obj);
            }
        }
        return data;
    }

    /**
     * With no version type, returns the valid row sharing the object's ueId whose version type
     * lies in the INITIAL to REVISION range. CHECKOUT returns the highest releaseId among valid
     * checkout copies linked to the object. INITIAL goes back from a release to its source object.
     * If nothing is found, the given id is returned.
     */
    @Override
    public String getVersionId(String objectType, String objectId, Integer versionType, String ueId) throws Exception {
        StringBuffer hql = new StringBuffer();
        String baseM = StringUtils.getEntityName(objectType);
        String releaseM = StringUtils.getEntityReleaseName(objectType);
        Object tempId = "";
        if(versionType == null){
            if(StringUtils.isEmpty(ueId)){
                // ueId is loaded from the object only when the caller did not supply it.
                ueId = this.getUEID(objectType, objectId);
            }
            hql.append("select b.id from "+ baseM +" b where b.ueId=?");
            hql.append(" and b.versionType>=? and b.versionType<=? and b.isValid=?");
            tempId = hqlDao.getObjectByHql(hql.toString(), ueId,
                    Constant.VERSION_TYPE_INITIAL, Constant.VERSION_TYPE_REVISION, Constant.VALID_Y);
        }else if(Constant.VERSION_TYPE_CHECKOUT == versionType){
            hql.append("select max(r.releaseId) from "+ releaseM +" r");
            hql.append(" where r.objectId=? and exists(select 1 from "+ baseM +" b where b.id=r.releaseId and b.versionType=? and b.isValid=?)");
            tempId = hqlDao.getObjectByHql(hql.toString(), objectId, versionType, Constant.VALID_Y);
        }else if(Constant.VERSION_TYPE_INITIAL == versionType){
            hql.append("select b.objectId from "+ releaseM +" b where b.releaseId=?");
            tempId = hqlDao.getObjectByHql(hql.toString(), objectId);
        }
        if(StringUtils.isNotEmpty(tempId)){
            return String.valueOf(tempId);
        }
        return objectId;
    }

    // 同一个对象，不同版本的集合
    @Override
    public List<Select> getHistoryVersions(BaseEntity baseData) {
        // Lists the versions of the object that share its ueId, are valid and have a versionType
        // other than -1, newest version first; the version of the given object is marked checked.
        try {
            List<BaseEntity> list = new ArrayList<>();
            List<Select> selectList = new ArrayList<>();
            // A missing type or id returns an empty list, while a query failure returns null.
            if(StringUtils.isEmpty(baseData.getObjectType()) || StringUtils.isEmpty(baseData.getId())) {
                return selectList;
            }
            String entityName = StringUtils.getEntityName(baseData.getObjectType());
            BaseEntity data = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(baseData.getObjectType()), baseData.getId());
            list = DaoConstant.getDao().getAllByHql("from " + entityName + " where ueId = ? and isValid = 'Y' and versionType != '-1' order by version desc", new Object[]{data.getUeId()});

            if(StringUtils.isNotEmpty(list)) {
                Select select = null;
                for(BaseEntity base : list) {
                    select = new Select();
                    select.setId(base.getId());
                    select.setText(base.getVersion());
                    if(StringUtils.isEquals(baseData.getVersion(), base.getVersion())) {
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }

            return selectList;
        }catch(Exception e) {
            LoggerUtils.error(EntityServiceImpl.class, e);
        }
        return null;
    }

    /**
     * Returns the operations the user may run on the object, or null when the user or type is
     * missing or the user has no rights. The DataVo is loaded when the caller did not pass one.
     */
    @Override
    public List<OperateVo> getEntityOperate(DataVo dataVo, String loginId, String objectType, String objectId, boolean onlyDefault, boolean needEntityRight) throws Exception {
        if(!StringUtils.isEmpty(loginId) && !StringUtils.isEmpty(objectType)) {
            boolean isAll = false;
            List<String> rightIds = new ArrayList<>();
            if(dataVo == null){
                dataVo = this.getData(objectType, objectId);
            }
            String lcId = dataVo.getIdentity(FieldUtil.FIELD_NAME_LIFECYCLEID);
            String lcPhaseId = dataVo.getIdentity(FieldUtil.FIELD_NAME_LCPHASEID);
            FieldUtil.getDBFields(objectType, false);
            List opRights = null;
            String wfRoleOperate = null;
            //获取当前用户对 这个文档/实体的操作权限
            if("PLN".equals(objectType) || "MST".equals(objectType)) {
                // For plans and milestones, a right of OP_DELETE or higher grants every operation.
                // A right of OP_SCAN or higher adds a view entry; with a lower right and no
                // workflow role rule the result is null.
                int right = this.getPlanOperateRight(objectType, objectId,  loginId);
                if(right >= Constant.OP_DELETE) {
                    // 有删除权限即表示拥有所有权限
                    isAll = true;
                } else {
                    wfRoleOperate = this.getWorkflowRoleOperate(objectType, objectId, loginId);
                    if(right >= Constant.OP_SCAN) {
                        //表示有权查看
                        opRights = new ArrayList<String>();
                        // A right entry is a JSON array string carrying the right value under "v".
                        opRights.add("[{\"v\":\""+right+"\",\"n\":\"0\"}]");
                    }else if(StringUtils.isEmpty(wfRoleOperate)) {
                        //不存在人员，也不存在角色对应的rule
                        return null;
                    }
                }
            }else {
                //获取生命周期、某阶段下的权限信息；
                if(StringUtils.isEmpty(lcPhaseId) || StringUtils.isEmpty(lcId)) {
                    // An object with no lifecycle or phase can be operated on only by its creator,
                    // who gets just the delete operation.
                    if(loginId.equals(dataVo.getIdentity(FieldUtil.FIELD_NAME_CREATORID))) {
                        isAll = true;
                        List<OperateVo> opList = new ArrayList<>();
                        opList.add(new OperateVo(RuleUtil.delete+"", "删除", Constant.OP_DEFAULT, "5"));
                        return opList;
                    }
                    return null;
                }else {

                    // The creator of an object that has not yet entered a plain phase gets every
                    // operation.
                    if(loginId.equals(dataVo.getIdentity(FieldUtil.FIELD_NAME_CREATORID)) && StringUtils.isEmpty(dataVo.getIdentity(FieldUtil.FIELD_NAME_PHASEID))) {
                        isAll = true;
                    }else if(!isAll) {
                        //获取人员权限
                        if(!rightIds.isEmpty() || ("PRD".equals(objectType) || "PJT".equals(objectType))) {
                            // Lifecycle rights are asked for whenever the list of right ids is
                            // filled, and always for products and projects.
                            opRights = this.getLcOperateRight(objectType, objectId, lcId, rightIds, loginId, needEntityRight);
                        }
                        String owner = dataVo.getIdentity(FieldUtil.FIELD_NAME_OWNERID);
                        String actor = dataVo.getIdentity(FieldUtil.FIELD_NAME_ACTORID);
                        List<String> ownerActor = new ArrayList<>();
                        if(StringUtils.isNotEmpty(owner)) {
                            ownerActor.add(owner);
                        }
                        if(StringUtils.isNotEmpty(actor)) {
                            String[] _actor = actor.split(",");
                            for(String k : _actor) {
                                if(!StringUtils.isEmpty(k)) {
                                    ownerActor.add(k);
                                }
                            }
                        }
                        // The owner and each comma-separated actor get the update right on top of
                        // any lifecycle rights.
                        if(ownerActor.contains(loginId)) {
                            if(opRights == null) {
                                opRights = new ArrayList<>();
                            }
                            opRights.add("[{\"v\":\""+Constant.OP_UPDATE+"\",\"n\":\"0\"}]");
                        }
                        wfRoleOperate = this.getWorkflowRoleOperate(objectType, objectId, loginId);
                    }
                }
            }
            // RuleUtil merges the full-rights flag, the collected rights and the workflow role
            // rule into the operation list for the current phase.
            return RuleUtil.getEntityOperate(objectType, isAll, opRights, wfRoleOperate, lcPhaseId, onlyDefault);
        }
        return null;
    }

    private int getPlanOperateRight(String objectType, String objectId, String userId) {
        int result = -1;
        return result;
    }

    private String getWorkflowRoleOperate(String lcType, String objectId, String loginId) {
        String opRule = "";
        return opRule;
    }

    private List<String> getLcOperateRight(String lcType, String objectId, String lifecycleId, List<String> rightIds, String userId, boolean needEntityRight) {
        List<String> result = new ArrayList<>();

        return result;
    }

    /**
     * Returns null when the object does not exist or the lookup fails.
     */
    private String getUEID(String objectType, String objectId) {
        try {
            BaseEntity data = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(objectType), objectId);

            return data == null ? null : data.getUeId();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Sets isClose for the listed modules and evicts their id keys from entityCacheMap; the whole
     * EntityList cache is cleared after a successful return. Empty ids or an empty flag changes
     * nothing.
     */
    @Override
    @CacheEvict(cacheNames = "EntityList", allEntries = true)
    public void closeOrRestartEntity(String ids, String isClose) {
        if (StringUtils.isEmpty(ids, isClose)){
            return;
        }
        // 更新实体状态
        hqlDao.executeByHql("update EntityDO set isClose = ? where id in(" + StringUtils.formatIds(ids) + ")", isClose);

        //更新缓存map
        List<String> idList = StringUtils.getListFromString(ids, ",");
        for(String id : idList){
            ConstantUtils.entityCacheMap.remove(id);
        }
    }

    /**
     * Derives the task action from the project's phase change. A target phase with closeRes "Y"
     * closes tasks; otherwise moving from a visible to a hidden phase suspends them, and moving
     * from hidden to visible resumes them. A phase that cannot be found counts as visible.
     */
    private void updateProjectEntities(String objectId, String oldLcPhaseId, String toLcPhaseId) {
        LifecyclePhaseDO oldPhase = (LifecyclePhaseDO)hqlDao.getObject(LifecyclePhaseDO.class,
                oldLcPhaseId);
        LifecyclePhaseDO toPhase = (LifecyclePhaseDO)hqlDao.getObject(LifecyclePhaseDO.class,
                toLcPhaseId);
        boolean oldIsHide = Constant.VALID_Y.equals(oldPhase == null ? "" :
                oldPhase.getIsHide()) ? true : false;
        boolean toIsHide = Constant.VALID_Y.equals(toPhase == null ? "" : toPhase.getIsHide())
                ? true : false;

        if(toPhase != null && Constant.VALID_Y.equals(toPhase.getCloseRes())) {
            //锁定资源，对整个项目的任务进行处理
            this.controlTaskStatus(objectId, "CL");
        }else if(!oldIsHide && toIsHide) {
            //暂停任务
            this.controlTaskStatus(objectId, "SU");
        }else if(oldIsHide && !toIsHide) {
            //恢复任务状态
            this.controlTaskStatus(objectId, "RE");
        }
    }

    /**
     * Runs a bulk task status change for a project: "CL" finishes open tasks, "SU" suspends
     * running ones and "RE" resumes suspended ones. Any other status or an empty argument does
     * nothing.
     */
    public void controlTaskStatus(String projectId, String projectStatus){
        if (StringUtils.isNotEmpty(projectId, projectStatus)) {
            List<Object> paramList = new ArrayList<Object>();
            StringBuffer sb = new StringBuffer();
            String curUserId = ShiroUtils.getUserId();
            Date curDate = new Date() ;
            if ("CL".equals(projectStatus)) {
                //先查询出要改动的任务，用于新增任务记录
                paramList.add(projectId);
                paramList.addAll(Arrays.asList(new String[] { TskDO.status_nr_id, TskDO.status_rn_id,
                        TskDO.status_wa_id, TskDO.status_np_id, TskDO.status_su_id }));
                sb.append("from TskDO t where t.projectId=? and t.isNode='N' and t.statusId in (?, ?, ?, ?, ?)");
                // The tasks are read before the update because afterwards their status has changed
                // and they could no longer be picked out for the records below.
                List<TskDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
                //更新项目下的任务的状态
                paramList.clear();
                paramList.add(TskDO.status_fs_id);
                paramList.add(projectId);
                paramList.addAll(Arrays.asList(new String[] { TskDO.status_nr_id, TskDO.status_rn_id, 
                        TskDO.status_wa_id, TskDO.status_np_id, TskDO.status_su_id }));
                sb.setLength(0);
                // Non-node tasks in any of the five open statuses become status_fs_id with copRate
                // 100.
                sb.append("update TskDO t set t.statusId=? ,t.copRate=100 where t.projectId=? and t.isNode='N' and t.statusId in(?, ?, ?, ?, ?)");
                hqlDao.executeByHql(sb.toString(), paramList.toArray());
                //新增任务强制完成的记录
                if (null != list && list.size() > 0) {
                    List<TskRecDO> recordList=new ArrayList<>();
                    TskRecDO record = null;
                    // Each forced-complete task gets a "FC" record, and all records are saved in
                    // one call.
                    for(int i=0;i<list.size();i++){
                        record=new TskRecDO();
                        record.setId(ConstantUtils.getID());
                        record.setCreatorId(curUserId);
                        record.setCreatedTime(new Date());
                        record.setIsValid(Constant.VALID_Y);
                        record.setModifyId(curUserId);
                        record.setModifyTime(curDate);
                        record.setObjectId(list.get(i).getId());
                        record.setType("FC");

                        recordList.add(record);
                    }
                    hqlDao.saveOrUpdateObjectList(recordList);
                }
                //更新节点任务的状态
                sb.setLength(0);
                // Every node task of the project is set to status_in_id with copRate 100, whatever
                // its current status.
                sb.append("update TskDO t set t.statusId= ?, t.copRate=100 where t.projectId=? and t.isNode = 'Y'");
                hqlDao.executeByHql(sb.toString(), TskDO.status_in_id, projectId);
            }else if ("SU".equals(projectStatus)) {
                sb.setLength(0);
                paramList.clear();
                // Only non-node and node tasks in the rn, np and nr statuses are suspended; tasks
                // in other statuses keep theirs.
                sb.append("update TskDO t set t.statusId = ?" + " where t.projectId= ?" + " and t.statusId in (?, ?, ?)");
                paramList.add(TskDO.status_su_id);
                paramList.add(projectId);
                paramList.add(TskDO.status_rn_id);
                paramList.add(TskDO.status_np_id);
                paramList.add(TskDO.status_nr_id);
                hqlDao.executeByHql(sb.toString(), paramList.toArray());
            }else if ("RE".equals(projectStatus)) {
                sb.setLength(0);
                sb.append("update TskDO t set t.statusId = ?");
                // Suspended tasks that have no daily report return to status_nr_id first. The
                // second update then moves the remaining suspended tasks, those that have reports,
                // to status_rn_id. Running the two in the other order would send every task to
                // status_rn_id.
                sb.append(" where t.projectId=? and t.statusId=? and not exists (select 1 from TskDayRptDO p where p.taskId = t.id)");
                hqlDao.executeByHql(sb.toString(), TskDO.status_nr_id, projectId, TskDO.status_su_id);
                sb = new StringBuffer();
                sb.append("update TskDO t set t.statusId = ? where t.projectId=? and t.statusId = ?");
                hqlDao.executeByHql(sb.toString(), TskDO.status_rn_id, projectId, TskDO.status_su_id);
            }
        }
    }

    @Override
    public void saveAssignUser(Map<String, Object> params) {
        String ownerIds = MapUtils.getString(params, "ownerIds");
        String actorIds = MapUtils.getString(params, "actorIds");
        String oldOwnerIds = MapUtils.getString(params, "oldOwnerIds");
        String oldActorIds = MapUtils.getString(params, "oldActorIds");
        String curUserId = MapUtils.getString(params, "curUserId");
        String objectId = MapUtils.getString(params, "objectId");
        String objectType = MapUtils.getString(params, "objectType");
        String belongId = MapUtils.getString(params, "belongId");
        String belongType = MapUtils.getString(params, "belongType");
        // The object is loaded through DaoConstant's DAO and saved with this service's hqlDao,
        // with the owner and actor id strings replaced as given.
        BaseEntity baseData = (BaseEntity) DaoConstant.getDao().getObject(StringUtils.getEntityClass(objectType),
                objectId);
        baseData.setOwnerId(ownerIds);
        baseData.setActorId(actorIds);
        hqlDao.updateObject(baseData);

        String remark = "";
        // User ids are turned into names for the remark; an empty result is shown as "无".
        String oldOwnerName = ConstantUtils.getUserNamesByIds(oldOwnerIds);
        String newOwnerName = ConstantUtils.getUserNamesByIds(ownerIds);
        if(StringUtils.isEmpty(oldOwnerName)){
            oldOwnerName = "无";
        }
        if(StringUtils.isEmpty(newOwnerName)){
            newOwnerName = "无";
        }

        String oldActorName = ConstantUtils.getUserNamesByIds(oldActorIds);
        String newActorName = ConstantUtils.getUserNamesByIds(actorIds);
        if(StringUtils.isEmpty(oldActorName)){
            oldActorName = "无";
        }
        if(StringUtils.isEmpty(newActorName)){
            newActorName = "无";
        }
        // A line is added only for the owner or actor value that actually changed, and a submitted
        // remark is appended last.
        if(StringUtils.isNotEquals(oldOwnerIds, ownerIds)){
            remark = "责任人：" + oldOwnerName + "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;" + newOwnerName+"\n";
        }
        if(StringUtils.isNotEquals(oldActorIds, actorIds)){
            remark += "参与人：" + oldActorName + "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;" + newActorName+"\n";
        }
        if(StringUtils.isNotEmpty(MapUtils.getString(params, "remark"))){
            remark += "备注：" + MapUtils.getString(params, "remark");
        }
        // 记录动态
        RecordUtils.saveOperateRecord(baseData.getUeId(), objectType, "28", remark, curUserId);
        // The project dynamics entry is written only when the object belongs to a project.
        if ("PJT".equals(belongType)) {
            RecordUtils.savePjtDynamics(belongId, belongType, remark, curUserId, baseData.getId(), objectType, baseData.getName());
        }
        RecordUtils.saveSystemOperateRecord(curUserId, "28", objectType, null, baseData.getName(), remark);
    }

    /**
     * 生成实体类型编号
     */
    @Override
    public synchronized String generateCustomEnType(){
        // Picks the lowest free type from EN001 to EN100 among non-system modules. Example: EN001,
        // EN002 and EN004 in use gives EN003; no non-system module gives EN001; all 100 in use
        // gives null. The method is synchronized so two calls on this instance cannot run the
        // check at the same time.
        String sb = "select t.objectType from EntityDO t where t.isSystem != 'Y'";
        List<String> list = hqlDao.getAllByHql(sb);

        if (StringUtils.isEmpty(list)) {
            return "EN001";
        }
        for (int i = 1; i <= 100; i++) {
            String num = StringUtils.getFormatNumberThreeDigits(i);

            if (!list.contains("EN" + num)) {
                return "EN" + num;
            }
        }
        return null;
    }
}
