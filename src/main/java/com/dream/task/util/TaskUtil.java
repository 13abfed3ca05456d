/*
 * Moves task data between request parameter maps, TskDO objects and DBDataVo display records, and
 * derives the values shown for tasks. When a task is created, initTask sets its id, creator,
 * status and task type; initBaseData then copies the recognised base fields and initExtData copies
 * the prefixed custom fields, while initFixedData stamps the modifier and modify time. When a task
 * is read, setBaseData and setExtData store each value as a pair of raw id and display name,
 * resolved through the ConstantUtils caches. getChangeReason compares an edited task with its
 * stored copy through appendRemark to build an HTML change log. The remaining static helpers
 * compute the deviation rate, status light and icon, due days, extra form field lists and role
 * codes. The static map taskSpecificFieldMap is shared by all callers and is filled as a side
 * effect of getTaskFieldList.
 */
package com.dream.task.util;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.DBDataVo;
import com.dream.custom.domain.CustomizableObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * All members are static, and the class keeps state only in its two public static fields.
 */
public class TaskUtil {
    public static FieldService fieldService;
    
    /**
     * Holds the task-only form fields that getTaskFieldList builds, keyed by column name. Each
     * call puts the fields for its page type again, replacing earlier entries with the same key,
     * and no entry is ever removed here. It is one plain HashMap shared by every caller.
     */
    public static Map<String,FieldDO> taskSpecificFieldMap = new HashMap<>();
    
    
    /**
     * 初始化任务的基本属性
     * @param userId
     * @param task
     * @param params
     */
    public static void initTask(String userId, TskDO task,Map params){
        //任务ID
        String id = MapUtils.getString(params,FieldUtil.FIELD_NAME_ID);
        // An id supplied by the caller is kept; ConstantUtils.getID generates a new one only when
        // the parameter is missing or empty.
        if(StringUtils.isEmpty(id)) id = ConstantUtils.getID();
        task.setId(id);
        task.setCreatorId(userId);
        task.setCreatedTime(new Date());
        task.setIsValid(Constant.VALID_Y);
        // Every task starts in TskDO.status_in_id whatever status parameter is sent, and
        // getChangeReason skips change logging while a task is still in this status.
        task.setStatusId(TskDO.status_in_id);

        // The task type starts from the explicit parameter and may be overridden below. A
        // non-empty project id makes it a project task, and a non-empty department id, checked
        // second, makes it a department task; a child type is never replaced. Example: an empty
        // taskType with projectId p1 and deptId d1 ends as TSK_TYPE_DEPT, while TSK_TYPE_CHILD
        // with the same ids stays a child task.
        String taskType = MapUtils.getString(params,FieldUtil.FIELD_NAME_TASKTYPE);
        // containsKey is used, so a key that is present with an empty value still overwrites the
        // project id, but it does not change the type.
        if(params.containsKey(FieldUtil.FIELD_NAME_PROJECTID)) {           //项目ID
            task.setProjectId(MapUtils.getString(params,FieldUtil.FIELD_NAME_PROJECTID));
            if(StringUtils.isNotEmpty(task.getProjectId())
                    && !TskDO.TSK_TYPE_CHILD.equals(taskType)) taskType = TskDO.TSK_TYPE_PROJECT;
        }

        // Checked after the project id, so when both ids are non-empty the department type wins.
        if(params.containsKey(FieldUtil.FIELD_NAME_DEPARTMENTID)) {         //部门ID
            task.setDeptId(MapUtils.getString(params,FieldUtil.FIELD_NAME_DEPARTMENTID));
            if(StringUtils.isNotEmpty(task.getDeptId())
                    && !TskDO.TSK_TYPE_CHILD.equals(taskType)) taskType = TskDO.TSK_TYPE_DEPT;
        }
        if(params.containsKey(FieldUtil.FIELD_NAME_PLANID)){    //任务计划ID
            task.setPlanId(MapUtils.getString(params,FieldUtil.FIELD_NAME_PLANID));
        }

        // Without the template key the task is marked as not a template with Constant.VALID_N, so
        // the flag is never left unset by this method.
        if(params.containsKey(FieldUtil.FIELD_NAME_ISTEMPLATE)) { //模板标识
            task.setIsTemplate(MapUtils.getString(params,FieldUtil.FIELD_NAME_ISTEMPLATE));
        }else{
            task.setIsTemplate(Constant.VALID_N);
        }

        //task type
        if(StringUtils.isEmpty(taskType)) taskType = TskDO.TSK_TYPE_OUTSIDE;//other task for outside project
        // When no rule above produced a type, the task falls back to TSK_TYPE_OUTSIDE, so the task
        // type is never empty after this method.
        task.setTaskType(taskType);
    }

    /**
     * 根据参数初始化任务的基本字段
     * @param task
     * @param params
     * @param userId
     */
    public static void initBaseData(TskDO task ,Map params, String userId){
        // The whole parameter map is kept on the task as well, so later code can read keys that
        // this method does not map.
        task.setParameterMap(params);
        String tempKey = "";
        String isTemplate = "";
        // Keys are matched case-insensitively against the FieldUtil names. Most branches then read
        // the value through ParameterUtil with the constant name rather than the key as sent; only
        // isGantt, orderNum and nodeId read with the key itself. Unknown keys are ignored, and
        // fields whose keys are absent keep their current values.
        for(Object key:params.keySet()){
            // String.valueOf lets keys of any type be compared; a null key becomes the text null.
            tempKey = String.valueOf(key);
            if(FieldUtil.FIELD_NAME_NAME.equalsIgnoreCase(tempKey)){                //任务名称
                task.setName(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_NAME, params));
            }else if(FieldUtil.FIELD_NAME_PARENTID.equalsIgnoreCase(tempKey)){      //父任务ID
                task.setParentId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PARENTID, params));
            }else if(FieldUtil.FIELD_NAME_ISNODE.equalsIgnoreCase(tempKey)){        //是否节点（有子级的TASK）
                String isNode = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ISNODE, params);
                // An empty isNode value leaves the existing flag unchanged instead of clearing it.
                if(StringUtils.isNotEmpty(isNode)) task.setIsNode(isNode);
            }else if(FieldUtil.FIELD_NAME_ISTEMPLATE.equalsIgnoreCase(tempKey)){    //是否模板
                isTemplate = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ISTEMPLATE, params);
                // An empty template value resets the flag to Constant.VALID_N, the same default
                // that initTask applies.
                task.setIsTemplate(StringUtils.isNotEmpty(isTemplate)?isTemplate:Constant.VALID_N);
            }else if(FieldUtil.FIELD_NAME_STATUSID.equalsIgnoreCase(tempKey)){      //状态
                task.setStatusId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_STATUSID, params));
            }else if(FieldUtil.FIELD_NAME_REMARK.equalsIgnoreCase(tempKey)){        //任务描述
                task.setRemark(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_REMARK, params));
            }else if(FieldUtil.FIELD_NAME_ACCEPTCRITERIA.equalsIgnoreCase(tempKey)){//验收标准
                task.setAcceptCriteria(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ACCEPTCRITERIA, params));
            } else if(FieldUtil.FIELD_NAME_KEYEVENT.equalsIgnoreCase(tempKey)){          //关键事件
                task.setKeyEvent(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_KEYEVENT, params));
            }else if(FieldUtil.FIELD_NAME_SELFEVALID.equalsIgnoreCase(tempKey)){   //自评Task.selfEvalId
                task.setSelfEvalId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_SELFEVALID, params));
            }else if(FieldUtil.FIELD_NAME_LASTEVALID.equalsIgnoreCase(tempKey)){   //审核
                task.setLastEvalId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_LASTEVALID, params));
            } else if(FieldUtil.FIELD_NAME_PRETASKID.equalsIgnoreCase(tempKey)) {    //前置任务
                task.setPreTaskId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PRETASKID, params));
            }else if(FieldUtil.FIELD_NAME_TYPEID.equalsIgnoreCase(tempKey)){        //任务类型
                task.setTypeId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_TYPEID, params));
            }else if(FieldUtil.FIELD_NAME_LEVELID.equalsIgnoreCase(tempKey)) {       //任务级别
                task.setLevelId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_LEVELID, params));
            }else if(FieldUtil.FIELD_NAME_PROJECTID.equalsIgnoreCase(tempKey)){   //项目ID
                task.setProjectId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PROJECTID, params));
            }else if(FieldUtil.FIELD_NAME_DEPARTMENTID.equalsIgnoreCase(tempKey)){   //部门ID
                task.setDeptId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_DEPARTMENTID, params));
            }else if(FieldUtil.FIELD_NAME_PLANID.equalsIgnoreCase(tempKey)){   //任务计划ID
                task.setPlanId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PLANID, params));
            }else if(FieldUtil.FIELD_NAME_MILESTONEID.equalsIgnoreCase(tempKey)){    //里程碑计划ID
                // The milestone id is kept only when the companion parameter milestoneIdCheck
                // equals Constant.VALID_Y. With the check on and no id chosen, the literal Y is
                // stored; with the check off, the milestone id is set to an empty string.
                if(Constant.VALID_Y.equals(ParameterUtil.getParameterValue("milestoneIdCheck", params))){
                    if(StringUtils.isNotEmpty(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_MILESTONEID, params))){
                        task.setMilestoneId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_MILESTONEID, params));
                    }else{
                        task.setMilestoneId("Y");
                    }
                }else{
                    task.setMilestoneId("");
                }
            }else if(FieldUtil.FIELD_NAME_PLANSTARTDATE.equalsIgnoreCase(tempKey)){    //计划开始日期
                // DateUtils.getDate parses the parameter text, and its result is stored as
                // returned, including for an empty value.
                task.setPlanStartDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PLANSTARTDATE, params)));
            } else if(FieldUtil.FIELD_NAME_PLANENDDATE.equalsIgnoreCase(tempKey)){      //计划结束日期
                // When milestoneIdCheck is Constant.VALID_Y, the end date that was sent is ignored
                // and the end is set to the plan start date the task holds at that moment. Because
                // this loop follows the key order of the map, that start date comes from this call
                // only if its key was visited earlier.
                if(Constant.VALID_Y.equals(ParameterUtil.getParameterValue("milestoneIdCheck", params))){
                    task.setPlanEndDate(task.getPlanStartDate());
                }else{
                    task.setPlanEndDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PLANENDDATE, params)));
                }
            }else if(FieldUtil.FIELD_NAME_OLDPLANSTARTDATE.equalsIgnoreCase(tempKey)){    //计划开始日期(原始)
                task.setOldPlanStartDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_OLDPLANSTARTDATE, params)));
            }else if(FieldUtil.FIELD_NAME_OLDPLANENDDATE.equalsIgnoreCase(tempKey)){      //计划结束日期(原始)
                task.setOldPlanEndDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_OLDPLANENDDATE, params)));
            } else if(FieldUtil.FIELD_NAME_PLANWORKLOAD.equalsIgnoreCase(tempKey)){ //计划工作量
                // Numeric fields are parsed only when non-empty, so an empty value keeps the
                // previous number. Non-numeric text makes Float.valueOf throw
                // NumberFormatException, which ends the whole copy.
                String planWorkload = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PLANWORKLOAD, params);
                if(StringUtils.isNotEmpty(planWorkload)) task.setPlanWorkload(Float.valueOf(planWorkload));
            }else if(FieldUtil.FIELD_NAME_PLANDURATION.equalsIgnoreCase(tempKey)){  //计划工期
                String planDuration = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PLANDURATION, params);
                // Integer.valueOf accepts only whole numbers, so a value such as 2.5 throws
                // NumberFormatException here and in the other integer branches.
                if(StringUtils.isNotEmpty(planDuration)) task.setPlanDuration(Integer.valueOf(planDuration));
            }else if(FieldUtil.FIELD_NAME_REALSTARTDATE.equalsIgnoreCase(tempKey)){ //实际开始日期
                task.setRealStartDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_REALSTARTDATE, params)));
            }else if(FieldUtil.FIELD_NAME_REALENDDATE.equalsIgnoreCase(tempKey)){    //实际结束日期
                task.setRealEndDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_REALENDDATE, params)));
            }else if(FieldUtil.FIELD_NAME_REALWORKLOAD.equalsIgnoreCase(tempKey)){   //实际工作量
                String realWorkLoad = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_REALWORKLOAD, params);
                if(StringUtils.isNotEmpty(realWorkLoad)) task.setRealWorkload(Float.valueOf(realWorkLoad));
            }else if(FieldUtil.FIELD_NAME_CONFIRMWORKLOAD.equalsIgnoreCase(tempKey)){   //确认工作量
                String confirmWorkload = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_CONFIRMWORKLOAD, params);
                if(StringUtils.isNotEmpty(confirmWorkload)) task.setConfirmWorkload(Float.valueOf(confirmWorkload));
            }else if(FieldUtil.FIELD_NAME_REALDURATION.equalsIgnoreCase(tempKey)){  //实际工期
                String realDuration = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_REALDURATION, params);
                if(StringUtils.isNotEmpty(realDuration)) task.setRealDuration(Integer.valueOf(realDuration));
            }else if(FieldUtil.FIELD_NAME_COPRATE.equalsIgnoreCase(tempKey)){   //完成率
                String copRate = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_COPRATE, params);
                if(StringUtils.isNotEmpty(copRate)) task.setCopRate(Integer.valueOf(copRate));
            }else if(FieldUtil.FIELD_NAME_DEVRATE.equalsIgnoreCase(tempKey)){       //偏离率
                String devRate = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_DEVRATE, params);
                if(StringUtils.isNotEmpty(devRate)) task.setDevRate(Integer.valueOf(devRate));
            }else if(FieldUtil.FIELD_NAME_OWNERID.equalsIgnoreCase(tempKey)){       //责任人
                task.setOwnerId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_OWNERID, params));
            }else if(FieldUtil.FIELD_NAME_ACTORID.equalsIgnoreCase(tempKey)){      //执行人
                task.setActorId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ACTORID, params));
            }else if(FieldUtil.FIELD_NAME_PUBLISHERID.equalsIgnoreCase(tempKey)) {   //分配人
                task.setPublisherId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PUBLISHERID, params));
            }else if(FieldUtil.FIELD_NAME_PUBLISHDATE.equalsIgnoreCase(tempKey)) {   //分配时间
                task.setPublishDate(DateUtils.getDate(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_PUBLISHDATE, params)));
            }else if(FieldUtil.FIELD_NAME_AUDITORID.equalsIgnoreCase(tempKey)) { //审核人
                task.setAuditorId(ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_AUDITORID,params));
            }else if("isGantt".equalsIgnoreCase(tempKey)){    //是否甘特图节点
                task.setIsGantt(ParameterUtil.getParameterValue(tempKey,params));
            }else if(FieldUtil.FIELD_NAME_ORDERNUM.equalsIgnoreCase(tempKey)){    //顺序
                // Here the value is read with the key exactly as it arrived, unlike the branches
                // above that use the constant name.
                String orderNum = ParameterUtil.getParameterValue(tempKey, params);
                if(StringUtils.isNotEmpty(orderNum)) task.setOrderNum(Integer.valueOf(orderNum));
            }else if(FieldUtil.FIELD_NAME_NODEID.equalsIgnoreCase(tempKey)){    //节点ID
                task.setNodeId(ParameterUtil.getParameterValue(tempKey, params));
            }
        }
    }
    /**
     * 设置修改人、修改时间
     * @param task
     * @param userId
     */
    public static void initFixedData(TskDO task,String userId){
        // 修改时间
        task.setModifyTime(new Date());
        // 修改人
        task.setModifyId(userId);
    }

    /**
     * 初始化工作的扩展属性字段
     * 使用动态类,Map中的扩展属性只调用 setValueOfCustomField 方法设置值
     * @param extData
     * @param params
     */
    public static void initExtData(CustomizableObject extData,Map params){
        // A null extData or a null params makes this a no-op.
        if(extData != null && params != null) {
            String key = null;
            // Keys are expected to be Strings; a non-null key of any other type fails the String
            // cast with ClassCastException.
            for(Object o : params.keySet()){
                if(o != null){
                    key = (String) o;
                    // Only keys carrying the custom or common field prefix are copied; the base
                    // task fields that initBaseData handles are skipped here.
                    if(key != null &&(key.startsWith(FieldDO.CUSTOM_FIELD_PREFIX)
                            || key.startsWith(FieldDO.COMMON_FIELD_PREFIX))){
                        String val = ParameterUtil.getParameterValue(key, params);
                        // Values of rich-text area fields, marked by the format-area prefixes, are
                        // passed through FileUtil.getNewSummerNoteContent together with the
                        // object's current id and the type TSK before they are stored.
                        if (key.startsWith(FieldDO.CUSTOM_FIELD_FORMATAREA_PREFIX)
                                || (key.startsWith(FieldDO.COMMON_FIELD_FORMATAREA_PREFIX))) {
                            val = FileUtil.getNewSummerNoteContent(extData.getObjectId(), "TSK", val);
                        }
                        // setValueOfCustomField receives the text value as it is; any conversion
                        // is left to CustomizableObject.
                        extData.setValueOfCustomField(key, val);
                    }
                }
            }
        }
    }


    /**
     * Writes each base task field into data as a two-element array of raw value and display value;
     * a null task leaves data untouched.
     */
    public static void setBaseData(DBDataVo data, TskDO task){
        if(task != null){
            // For plain text, numeric and date fields, the raw value is repeated as the display
            // value.
            data.setProperty(FieldUtil.FIELD_NAME_NAME,new Object[]{task.getName(),task.getName()});
            // The status display value is the status name looked up from the cache by id.
            data.setProperty(FieldUtil.FIELD_NAME_STATUSID,new Object[]{task.getStatusId(),ConstantUtils.getStatusNameByIdFromCache(task.getStatusId())});
            data.setProperty(FieldUtil.FIELD_NAME_TASKTYPE,new Object[]{task.getTaskType(),task.getTaskType()});

            data.setProperty(FieldUtil.FIELD_NAME_PARENTID,new Object[]{task.getParentId(),task.getParentId()});
            data.setProperty(FieldUtil.FIELD_NAME_ISNODE,new Object[]{task.getIsNode(),task.getIsNode()});
            data.setProperty(FieldUtil.FIELD_NAME_ISTEMPLATE,new Object[]{task.getIsTemplate(),task.getIsTemplate()});
            data.setProperty(FieldUtil.FIELD_NAME_REMARK,new Object[]{task.getRemark(),task.getRemark()});
            data.setProperty(FieldUtil.FIELD_NAME_ACCEPTCRITERIA,new Object[]{task.getAcceptCriteria(),task.getAcceptCriteria()});

            // Type, level, both evaluation fields and the key event store option ids, so their
            // display value is the cached option name.
            data.setProperty(FieldUtil.FIELD_NAME_TYPEID,new Object[]{task.getTypeId(),ConstantUtils.getDataOptionNamesByIdFromCache(task.getTypeId())});

            data.setProperty(FieldUtil.FIELD_NAME_LEVELID,new Object[]{task.getLevelId(),ConstantUtils.getDataOptionNamesByIdFromCache(task.getLevelId())});
            data.setProperty(FieldUtil.FIELD_NAME_SELFEVALID,new Object[]{task.getSelfEvalId(),ConstantUtils.getDataOptionNamesByIdFromCache(task.getSelfEvalId())});
            data.setProperty(FieldUtil.FIELD_NAME_LASTEVALID,new Object[]{task.getLastEvalId(),ConstantUtils.getDataOptionNamesByIdFromCache(task.getLastEvalId())});

            // Plan, project, department and milestone ids get an empty display value, because
            // their names are not resolved here.
            data.setProperty(FieldUtil.FIELD_NAME_PLANID,new Object[]{task.getPlanId(),""});
            data.setProperty(FieldUtil.FIELD_NAME_PROJECTID,new Object[]{task.getProjectId(),""});
            data.setProperty(FieldUtil.FIELD_NAME_DEPARTMENTID,new Object[]{task.getDeptId(),""});
            data.setProperty(FieldUtil.FIELD_NAME_MILESTONEID,new Object[]{task.getMilestoneId(),""});

            data.setProperty(FieldUtil.FIELD_NAME_CREATEDTIME,new Object[]{task.getCreatedTime(),task.getCreatedTime()});
            data.setProperty(FieldUtil.FIELD_NAME_MODIFYTIME,new Object[]{task.getModifyTime(),task.getModifyTime()});
            data.setProperty(FieldUtil.FIELD_NAME_PUBLISHDATE,new Object[]{task.getPublishDate(),task.getPublishDate()});
            data.setProperty(FieldUtil.FIELD_NAME_PLANSTARTDATE,new Object[]{task.getPlanStartDate(),task.getPlanStartDate()});
            data.setProperty(FieldUtil.FIELD_NAME_PLANENDDATE,new Object[]{task.getPlanEndDate(),task.getPlanEndDate()});

            data.setProperty(FieldUtil.FIELD_NAME_REALSTARTDATE,new Object[]{task.getRealStartDate(),task.getRealStartDate()});
            data.setProperty(FieldUtil.FIELD_NAME_REALENDDATE,new Object[]{task.getRealEndDate(),task.getRealEndDate()});
            data.setProperty(FieldUtil.FIELD_NAME_COPRATE,new Object[]{task.getCopRate(),task.getCopRate()});
            data.setProperty(FieldUtil.FIELD_NAME_DEVRATE,new Object[]{task.getDevRate(),task.getDevRate()});
            data.setProperty(FieldUtil.FIELD_NAME_PLANDURATION,new Object[]{task.getPlanDuration(),task.getPlanDuration()});
            data.setProperty(FieldUtil.FIELD_NAME_REALDURATION,new Object[]{task.getRealDuration(),task.getRealDuration()});
            data.setProperty(FieldUtil.FIELD_NAME_CHANGENUM,new Object[]{task.getChangeNum(),task.getChangeNum()});

            data.setProperty(FieldUtil.FIELD_NAME_KEYEVENT,new Object[]{task.getKeyEvent(),ConstantUtils.getDataOptionNamesByIdFromCache(task.getKeyEvent())});

            data.setProperty(FieldUtil.FIELD_NAME_PLANWORKLOAD,new Object[]{task.getPlanWorkload(),task.getPlanWorkload()});
            data.setProperty(FieldUtil.FIELD_NAME_REALWORKLOAD,new Object[]{task.getRealWorkload(),task.getRealWorkload()});
            data.setProperty(FieldUtil.FIELD_NAME_CONFIRMWORKLOAD,new Object[]{task.getConfirmWorkload(),task.getConfirmWorkload()});

            // All six user fields are shown by the user names that ConstantUtils resolves from the
            // stored ids.
            data.setProperty(FieldUtil.FIELD_NAME_CREATORID,new Object[]{task.getCreatorId(),ConstantUtils.getUserNamesByIds(task.getCreatorId())});
            data.setProperty(FieldUtil.FIELD_NAME_MODIFYID,new Object[]{task.getModifyId(),ConstantUtils.getUserNamesByIds(task.getModifyId())});
            data.setProperty(FieldUtil.FIELD_NAME_OWNERID,new Object[]{task.getOwnerId(),ConstantUtils.getUserNamesByIds(task.getOwnerId())});
            data.setProperty(FieldUtil.FIELD_NAME_PUBLISHERID,new Object[]{task.getPublisherId(),ConstantUtils.getUserNamesByIds(task.getPublisherId())});
            data.setProperty(FieldUtil.FIELD_NAME_ACTORID,new Object[]{task.getActorId(),ConstantUtils.getUserNamesByIds(task.getActorId())});
            data.setProperty(FieldUtil.FIELD_NAME_AUDITORID,new Object[]{task.getAuditorId(),ConstantUtils.getUserNamesByIds(task.getAuditorId())});
        }
    }

    /**
     * 将扩展数据拷贝到DBDataVo中
     * @param data
     * @param extData
     */
    public static void setExtData(DBDataVo data,CustomizableObject extData){
        // extData must not be null, because its properties are read without a check. A null or
        // empty property map writes nothing.
        Map properties = extData.getCustomProperties();
        if (properties != null && !properties.isEmpty()) {
            String key = null;
            String values = null;
            String identity = null;
            Iterator<String> it = properties.keySet().iterator();
            while (it.hasNext()) {
                key = it.next();
                values = null;
                // Values are turned into strings, but null stays null rather than becoming the
                // text null, so the lookups below receive null for unset fields.
                identity = properties.get(key) == null ? null : String.valueOf(properties.get(key));

                // The key prefix decides how the display text is resolved: the listed radio, area,
                // checkbox and select prefixes use option names, the user prefixes use user names,
                // and the department prefixes use department names. Any other prefix leaves the
                // display value null.
                if (key.startsWith(FieldDO.COMMON_FIELD_RADIO_PREFIX)
                        || key.startsWith(FieldDO.CUSTOM_FIELD_AREA_PREFIX)
                        || key.startsWith(FieldDO.COMMON_FIELD_CHECKBOX_PREFIX)
                        || key.startsWith(FieldDO.CUSTOM_FIELD_CHECKBOX_PREFIX)
                        || key.startsWith(FieldDO.COMMON_FIELD_SELECT_PREFIX)
                        || key.startsWith(FieldDO.CUSTOM_FIELD_SELECT_PREFIX)) {
                    values = ConstantUtils.getDataOptionNamesByIdFromCache(identity);                    
                } else if (key.startsWith(FieldDO.COMMON_FIELD_USER_PREFIX)
                        || key.startsWith(FieldDO.CUSTOM_FIELD_USER_PREFIX)) {
                    values = ConstantUtils.getUserNamesByIds(identity);
                } else if (key.startsWith(FieldDO.COMMON_FIELD_DEPT_PREFIX)
                        || key.startsWith(FieldDO.CUSTOM_FIELD_DEPT_PREFIX)) {
                    values = ConstantUtils.getDeptNamesByIds(identity);
                }
                // Every custom property is written, including those without a resolved display
                // value, in the same pair shape that setBaseData uses.
                data.setProperty(key, new Object[] {identity, values});
            }
        }
    }

    /**
     * Returns null for a task still in status_in_id. Otherwise it returns an Object array holding
     * a Boolean changed flag and an HTML remark. Only fields configured for TSK in getFieldsMap
     * are compared, and of those only the ten handled below. Because fieldMap is a HashMap, the
     * remark lines follow its iteration order, not the order of the form.
     */
    public static Object[] getChangeReason(TskDO oldTask,TskDO task){
        //新任务不做任何操作
        if(TskDO.status_in_id.equals(task.getStatusId())){
            return null;
        }

        boolean isChange = false;
        String remark = "";

        List<String> changeList = new ArrayList<String>();
        // The configured field list is loaded again on each call, and the show name of each field
        // labels its remark line.
        Map<String,FieldDO> fieldMap = getFieldsMap();
        String change  = null;

        // Each branch passes the new value first, the stored value second, and a type that decides
        // how appendRemark formats them. A non-empty result is appended to remark, and the column
        // name is recorded.
        for(String field : fieldMap.keySet()){
            if(FieldUtil.FIELD_NAME_NAME.equals(field)){
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getName(),oldTask.getName(),FieldDO.FIELD_TYPE_TEXT);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_REMARK.equals(field)) {
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getRemark(),oldTask.getRemark(),FieldDO.FIELD_TYPE_TEXT);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_ACCEPTCRITERIA.equals(field)) {
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getAcceptCriteria(),oldTask.getAcceptCriteria(),FieldDO.FIELD_TYPE_TEXT);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_TYPEID.equals(field)){
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getTypeId(),oldTask.getTypeId(),FieldDO.FIELD_TYPE_SELECT);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_LEVELID.equals(field)){
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getLevelId(),oldTask.getLevelId(),FieldDO.FIELD_TYPE_SELECT);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_PLANSTARTDATE.equals(field)){
                // The old plan start date is taken from the edited task's own original start date
                // when that task carries an original plan end date; otherwise it is taken from the
                // stored task's plan start date.
                Date oldDate = null;
                if(task.getOldPlanEndDate()!=null){
                    oldDate = task.getOldPlanStartDate();
                }else{
                    oldDate = oldTask.getPlanStartDate();
                }
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getPlanStartDate(),oldDate,FieldDO.FIELD_TYPE_DATE);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_PLANENDDATE.equals(field)){
                // When the edited task carries an original plan end date, that date is used as the
                // old value in place of the stored task's end date.
                Date oldDate = null;
                if(task.getOldPlanEndDate()!=null){
                    oldDate = task.getOldPlanEndDate();
                }else{
                    oldDate = oldTask.getPlanEndDate();
                }
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getPlanEndDate(),oldDate,FieldDO.FIELD_TYPE_DATE);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_OWNERID.equals(field)) {
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getOwnerId(),oldTask.getOwnerId(),FieldDO.FIELD_TYPE_USER);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_ACTORID.equals(field)) {
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getActorId(),oldTask.getActorId(),FieldDO.FIELD_TYPE_USER);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }else if(FieldUtil.FIELD_NAME_AUDITORID.equals(field)) {
                change = TaskUtil.appendRemark( fieldMap.get(field).getShowName(),task.getAuditorId(),oldTask.getAuditorId(),FieldDO.FIELD_TYPE_USER);
                if(StringUtils.isNotEmpty(change)){
                    remark += change ;
                    changeList.add(field);
                }
            }
        }
        // isChange is true as soon as at least one field produced a remark line.
        isChange = !changeList.isEmpty();
        return new Object[]{isChange,remark};
    }

    /**
     * Returns one HTML line describing how a field changed, or null when the values match or when
     * htmlType is none of text, user, date or select. A value added to an empty field shows the
     * new value in red; a cleared value shows the old one struck through in red; a changed value
     * shows the old value, the separator and then the new value. Example for text: field Name with
     * old A and new B gives Name：A, then the separator, then B and a newline.
     */
    public static String appendRemark(String fieldName,Object now,Object old,String htmlType){
        // Fixed markup placed between the old and new value in a changed-value line.
        final String CHANGE_SIGN = "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;";
        if(FieldDO.FIELD_TYPE_TEXT.equals(htmlType)) {
            // Nulls are mapped to an empty string, so a null and an empty value count as equal and
            // produce no line.
            now = now == null ? "" : now;
            old = old == null ? "" : old;

            // Text values are HTML-escaped before insertion, while the user, date and select
            // branches insert looked-up names or formatted dates without escaping.
            if(!now.equals(old)){
                if(StringUtils.isEmpty(old)) return fieldName + "："+ "&nbsp;<span style='color: red'>"+escapeHtml(now)+"</span>&nbsp;\n";
                if(StringUtils.isEmpty(now)) return fieldName + "："+"&nbsp;<s><span style='color: red'>"+escapeHtml(old)+"</span></s>&nbsp;\n";
                return fieldName + "："+ escapeHtml(old) + CHANGE_SIGN + escapeHtml(now) + "\n";
            }
        }else if(FieldDO.FIELD_TYPE_USER.equals(htmlType)){
            // User values must be String ids, because they are cast for
            // ConstantUtils.getUserNamesByIds.
            now = now == null ? "" : now;
            old = old == null ? "" : old;
            if(!now.equals(old)) {
                if (StringUtils.isEmpty(old)) return fieldName + "：" + "&nbsp;<span style='color: red'>" + ConstantUtils.getUserNamesByIds((String) now) + "</span>&nbsp;\n";
                if (StringUtils.isEmpty(now)) return fieldName + "：" + "&nbsp;<s><span style='color: red'>" + ConstantUtils.getUserNamesByIds((String) old) + "</span></s>&nbsp;\n";
                return fieldName + "："+ConstantUtils.getUserNamesByIds((String) old) + CHANGE_SIGN + ConstantUtils.getUserNamesByIds((String) now)+ "\n";
            }
        }else if(FieldDO.FIELD_TYPE_DATE.equals(htmlType)){
            // Dates are compared through DateUtils.isEqual on the raw values, without mapping null
            // to empty. Because of the casts, both values must be Date or null.
            if(!DateUtils.isEqual((Date)old,(Date)now)) {
                if (StringUtils.isEmpty(old)) return fieldName + "：" + "&nbsp;<span style='color: red'>" + DateUtils.getDateStr((Date) now) + "</span>&nbsp;\n";
                if (StringUtils.isEmpty(now)) return fieldName + "：" + "&nbsp;<s><span style='color: red'>" + DateUtils.getDateStr((Date)old) + "</span></s>&nbsp;\n";
                return fieldName + "："+DateUtils.getDateStr((Date)old) + CHANGE_SIGN + DateUtils.getDateStr((Date) now)+ "\n";
            }
        }else if(FieldDO.FIELD_TYPE_SELECT.equals(htmlType)){
            // Select values are option ids cast to String and shown by their cached option names.
            now = now == null ? "" : now;
            old = old == null ? "" : old;
            if(!now.equals(old)) {
                if (StringUtils.isEmpty(old)) return fieldName + "：" + "&nbsp;<span style='color: red'>" + ConstantUtils.getDataOptionNamesByIdFromCache((String) now) + "</span>&nbsp;\n";
                if (StringUtils.isEmpty(now)) return fieldName + "：" + "&nbsp;<s><span style='color: red'>" + ConstantUtils.getDataOptionNamesByIdFromCache((String) old) + "</span></s>&nbsp;\n";
                return fieldName + "："+ConstantUtils.getDataOptionNamesByIdFromCache((String) old) + CHANGE_SIGN + ConstantUtils.getDataOptionNamesByIdFromCache((String) now)+ "\n";
            }
        }
        // A result of null, not an empty string, means no change; getChangeReason tests the result
        // with StringUtils.isNotEmpty.
        return null;
    }
    
    

    /**
     * Replaces the five HTML-special characters &, <, >, double quote and single quote with
     * entities and keeps every other character. Example: a<b&'c' becomes a&lt;b&amp;&#39;c&#39;. A
     * null value would become the text null, but appendRemark never passes null.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 获取表单域映射表 colName: FieldDO **/
    public static Map<String,FieldDO> getFieldsMap(){
        // Reads the fields configured for object type TSK from the field service on every call;
        // nothing is cached here.
        List<FieldDO> fieldList = ServiceConstant.getFieldService().getFieldListByType("TSK");
        Map<String,FieldDO> fieldsMap = new HashMap<String, FieldDO>();
        // A null or empty list gives an empty map, and getChangeReason then compares nothing.
        if(fieldList!=null && fieldList.size()>0) {
            for(FieldDO field : fieldList) {
                // The map is keyed by column name; when two fields share a column name, the later
                // one in the list wins.
                fieldsMap.put(field.getColName(), field);
            }
        }
        return fieldsMap;
    }
    
    
    /**
     * Returns null for empty text or for text that StringUtils.isNumber rejects; otherwise it
     * calls Integer.parseInt. That call still throws if isNumber accepts text that is not a whole
     * int, such as a fraction or a value beyond the int range.
     */
    public static Integer intConverter(String value){
        if(StringUtils.isNotEmpty(value) && StringUtils.isNumber(value)){
            return Integer.parseInt(value);
        }else{
            return null;
        }
    }
    
    /**
     * Follows the same rule as intConverter but parses to Float.
     */
    private static Float floatConverter(String value){
        if(StringUtils.isNotEmpty(value) && StringUtils.isNumber(value)){
            return Float.parseFloat(value);
        }else{
            return null;
        }
    }



    /**
     * Returns the schedule deviation as a whole percentage: how far the real end lies past the
     * plan end, divided by the planned span plus one, all in the values DateUtils.getDates
     * returns. A missing real end counts as now; a missing plan date returns 0, and so does an
     * early finish. Example: plan start 10, plan end 14 and real end 16 give planTime 4 and a rate
     * of (16-14)/(4+1)*100 = 40.
     */
    public static Integer getTaskDevRate(Date realEndDate,Date planEndDate,Date planStartDate) {
        if (planStartDate != null && planEndDate != null) {
            if (realEndDate == null) {
                realEndDate = new Date();
            }
            int planTime = DateUtils.getDates(planEndDate) - DateUtils.getDates(planStartDate);
            // A span of -1 is treated as 0, so the divisor planTime + 1 becomes 1 instead of 0;
            // other negative spans are not adjusted.
            planTime = planTime == -1 ? 0 : planTime;
            // The pattern has no fraction digits, so format rounds the rate to a whole number with
            // DecimalFormat's default HALF_EVEN mode. For example, 33.3 becomes 33 and 40.5
            // becomes 40.
            DecimalFormat df = new DecimalFormat("######");
            // The first operand is cast to float before the subtraction and division, so the
            // quotient keeps its fraction instead of being cut by integer division.
            float rate = ((float) DateUtils.getDates(realEndDate) - DateUtils.getDates(planEndDate)) / (planTime + 1) * 100;

            if (rate < 0) {
                return 0;
            } else {
                // The rounded text is parsed back to float and then cast to int, which loses
                // nothing after the rounding.
                return (int) Float.valueOf(df.format(rate)).floatValue();
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns a colour constant for a task's traffic light, or an empty string when no light
     * applies. statusId must be found in TskDO.status_ids. The in, pa, cl and fs statuses get no
     * light, and the six su statuses get gray. Every other status compares the deviation rate with
     * the green and red thresholds of the cached field for objectType and colName.
     */
    public static String getStatusLight(String objectType,String colName,Object statusId,Object devRate) {
        String light = "";
        if (StringUtils.isNotEmpty(statusId) && TskDO.status_ids.indexOf(String.valueOf(statusId)) > -1) {
            if (TskDO.status_in_id.equals(statusId) || TskDO.status_pa_id.equals(statusId)
                    || TskDO.status_cl_id.equals(statusId) || TskDO.status_fs_id.equals(statusId)) {
                light = "";
            } else if (TskDO.status_su_in_id.equals(statusId) || TskDO.status_su_nr_id.equals(statusId)
                    || TskDO.status_su_rn_id.equals(statusId) || TskDO.status_su_wa_id.equals(statusId)
                    || TskDO.status_su_su_id.equals(statusId) || TskDO.status_su_id.equals(statusId)) {
                light = Constant.COLOR_GRAY;
            } else {
                // devRate is converted with StringUtils.getIntegerFromObject, and the thresholds
                // with getDoubleFromObject. A field that is missing from the cache leaves the
                // light empty.
                Integer devRate2 = StringUtils.getIntegerFromObject(devRate);
                FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType,colName);
                if (field != null) {
                    Double greenLight = StringUtils.getDoubleFromObject(field.getGreenLight());
                    Double redLight = StringUtils.getDoubleFromObject(field.getRedLight());
                    // When both thresholds are positive, a rate up to green is green, a rate up to
                    // red is yellow, and anything above red is red. Example: with green 10 and red
                    // 30, a rate of 5 is green, 20 is yellow and 40 is red.
                    if (greenLight> 0 && redLight > 0) {
                        if (devRate2<= greenLight) {
                            light = Constant.COLOR_GREEN;
                        } else if (devRate2> greenLight && devRate2<= redLight) {
                            light = Constant.COLOR_YELLOW;
                        } else if (devRate2> redLight) {
                            light = Constant.COLOR_RED;
                        }
                    } else if (greenLight> 0) {
                        // When only green is set, a rate above it is yellow, never red.
                        if (devRate2<= greenLight) {
                            light = Constant.COLOR_GREEN;
                        } else {
                            light = Constant.COLOR_YELLOW;
                        }
                    } else if (redLight> 0) {
                        // When only red is set, a rate above it goes straight from green to red.
                        if (devRate2<= redLight) {
                            light = Constant.COLOR_GREEN;
                        } else {
                            light = Constant.COLOR_RED;
                        }
                    } else {
                        // When no threshold is positive, every rate is green.
                        light = Constant.COLOR_GREEN;
                    }
                }
            }
        }

        return light;
    }

    /**
     * Returns an HTML span with the whole days from today to the plan end date, with the class
     * red-text when that date is today or already past. The statuses status_in_id and status_su_id
     * give an empty string, and so does a null plan end date.
     */
    public static String getTaskDulDay(Object statusId,Object planEndDate){
        String param = "";
        if((TskDO.status_in_id.equals(statusId) || TskDO.status_su_id.equals(statusId)) && !TskDO.status_wa_id.equals(statusId)) {
            param = "";
        }else {
            if (planEndDate != null) {
                // Both dates are cut to year, month and day by DateUtils.getYMDDate before
                // subtracting, so the time of day does not shift the count. Example: a plan end
                // two days after today gives due 2 and a span without the red class, while
                // yesterday gives -1 in red.
                long d1 = DateUtils.getYMDDate(new Date()).getTime();
                long d2 = DateUtils.getYMDDate(DateUtils.getDate(planEndDate)).getTime();
                // Dividing the milliseconds by 86,400,000 truncates toward zero, so a span that is
                // not an exact multiple, such as one across a daylight-saving change, loses its
                // fraction.
                long due = (d2 - d1) / (1000 * 60 * 60 * 24);
                param = "<span " + (due <= 0 ? "class='red-text'" : "") + ">" + due + " 天</span>";
            }
        }
        return param;
    }

    /**
     * Gives the same day count as getTaskDulDay, but as a number. It returns 0 when status_in_id
     * or status_su_id applies without status_wa_id, or when the plan end date is null, so 0 also
     * means due today. The condition is written as the negation of the skip test in getTaskDulDay.
     */
    public static long getTaskDulDay2(Object statusId,Object planEndDate){
        long dulDay = 0;
        if((!(TskDO.status_in_id.equals(statusId) || TskDO.status_su_id.equals(statusId)) || TskDO.status_wa_id.equals(statusId) ) &&  planEndDate != null) {
                long d1 = DateUtils.getYMDDate(new Date()).getTime();
                long d2 = DateUtils.getYMDDate(DateUtils.getDate(planEndDate)).getTime();
                dulDay = (d2 - d1) / (1000 * 60 * 60 * 24);
        }
        return dulDay;
    }

    /**
     * Builds the extra form field definitions for a task page. The report page type gets a report
     * group and five input fields; the audit type gets an audit group, a result radio, two cached
     * fields, a confirm-rate field and a remark. Every page type, including unknown ones, ends
     * with the task detail group. Each field built or cloned here is also put into
     * taskSpecificFieldMap under its column name.
     */
    public static List<FieldDO> getTaskFieldList(String pageType){
        List<FieldDO> result = new ArrayList<FieldDO>();
        FieldDO field = null;
        if(TskDO.SUB_TYPE_REPORT.equals(pageType)) {
            //============工作登记===================
            field = new FieldDO(TskDO.report_field_report_sign,TskDO.report_field_report_sign,"登记工时","TSK" , FieldDO.FIELD_TYPE_CUSTOM_GROUP,FieldDO.LAYOUT_F, Constant.VALID_N);
            // The constructor receives the custom-group type, but the field type is then set to
            // FIELD_TYPE_GROUP and the layout set to LAYOUT_F again, so FIELD_TYPE_GROUP is the
            // type that is stored.
            field.setFieldType(FieldDO.FIELD_TYPE_GROUP);
            field.setLayout(FieldDO.LAYOUT_F);
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_report_sign,field);

            field = new FieldDO(TskDO.report_field_action_date,TskDO.report_field_action_date,"登记日期","TSK", FieldDO. FIELD_TYPE_DATE, FieldDO.LAYOUT_T, Constant.VALID_Y);
            // The report date defaults to today's date text, computed again each time this list is
            // built.
            field.setDefaultValue(DateUtils.getDateStr(new Date()));
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_action_date,field);

            // The completion rate is limited to 0 to 100 with no decimals.
            field = new FieldDO(TskDO.report_field_rate,TskDO.report_field_rate,"登记完成率","TSK", FieldDO.FIELD_TYPE_NUMBER, FieldDO.LAYOUT_T, Constant.VALID_Y);
            field.setNumberMax("100");
            field.setNumberMin("0");
            field.setNumberPrecision("0");
            field.setUnitId("0b7d0935-7d9e-40cc-9dfd-69cccunit017");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_rate,field);

            field = new FieldDO(TskDO.report_field_in_work,TskDO.report_field_in_work,"登记工时","TSK", FieldDO.FIELD_TYPE_NUMBER, FieldDO.LAYOUT_T, Constant.VALID_Y);
            // Hours per entry are limited to 0 to 24 with one decimal place.
            field.setNumberMax("24");
            field.setNumberMin("0");
            field.setNumberPrecision("1");
            field.setUnitId("0b7d0935-7d9e-40cc-9dfd-69cccunit001");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_in_work,field);

            // Remaining hours have a lower bound of 0 and no upper bound.
            field = new FieldDO(TskDO.report_field_remain_work,TskDO.report_field_remain_work,"剩余工时","TSK", FieldDO.FIELD_TYPE_NUMBER,FieldDO.LAYOUT_T, Constant.VALID_N);
            field.setNumberMin("0");
            field.setNumberPrecision("1");
            field.setUnitId("0b7d0935-7d9e-40cc-9dfd-69cccunit001");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_remain_work,field);

            field = new FieldDO(TskDO.report_field_question,TskDO.report_field_question,"工作描述","TSK", FieldDO.FIELD_TYPE_AREA, FieldDO.LAYOUT_F, Constant.VALID_N);
            field.setAreaLength("2048");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_question,field);
        }else if(TskDO.SUB_TYPE_AUDIT.equals(pageType)){
            //============审核任务===================
            field = new FieldDO(TskDO.report_field_audit_sign,TskDO.report_field_audit_sign,"审核任务","TSK" , FieldDO.FIELD_TYPE_CUSTOM_GROUP,FieldDO.LAYOUT_F, Constant.VALID_N);
            field.setFieldType(FieldDO.FIELD_TYPE_GROUP);
            result.add(field);
            taskSpecificFieldMap.put(TskDO.report_field_audit_sign,field);

            field = new FieldDO(TskDO.audit_field_result,TskDO.audit_field_result,"审核结果","TSK", FieldDO.FIELD_TYPE_RADIO, FieldDO.LAYOUT_F, Constant.VALID_Y);
            field.setIsRequired(Constant.VALID_Y);
            result.add(field);
            taskSpecificFieldMap.put(TskDO.audit_field_result,field);

            // These two fields come straight from the field cache and are not put into
            // taskSpecificFieldMap.
            result.add(ConstantUtils.getFieldByColNameFromCache("TSK", FieldUtil.FIELD_NAME_CONFIRMWORKLOAD));
            result.add(ConstantUtils.getFieldByColNameFromCache("TSK", FieldUtil.FIELD_NAME_LASTEVALID));

            // The cached completion-rate field is cloned, so the setters below change the copy's
            // id, column, name and bounds rather than the cached object. The copy becomes a
            // required confirm-rate input limited to 0 to 100.
            field = ConstantUtils.getFieldByColNameFromCache("TSK", FieldUtil.FIELD_NAME_COPRATE).clone();
            field.setId(TskDO.operate_field_confirm_rate);
            field.setColName(TskDO.operate_field_confirm_rate);
            field.setIsRequired(Constant.VALID_Y);
            field.setShowName("确认完成率");
            field.setNumberMax("100");
            field.setNumberMin("0");
            field.setNumberPrecision("0");
            field.setUnitId("0b7d0935-7d9e-40cc-9dfd-69cccunit017");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.operate_field_confirm_rate,field);

            field = new FieldDO(TskDO.operate_field_remark,TskDO.operate_field_remark,"备注","TSK", FieldDO.FIELD_TYPE_AREA, FieldDO.LAYOUT_F, Constant.VALID_N);
            field.setAreaLength("2048");
            result.add(field);
            taskSpecificFieldMap.put(TskDO.operate_field_remark,field);
        }

        //==============任务详情======================
        field = new FieldDO(FieldUtil.FIELD_NAME_DETAIL_SIGN,FieldUtil.FIELD_NAME_DETAIL_SIGN,"任务详情", "TSK" , FieldDO.FIELD_TYPE_CUSTOM_GROUP,FieldDO.LAYOUT_F, Constant.VALID_N);
        // Appended after either branch and for any other page type, so the result is never empty.
        field.setFieldType(FieldDO.FIELD_TYPE_GROUP);
        field.setLayout(FieldDO.LAYOUT_F);
        result.add(field);
        taskSpecificFieldMap.put(FieldUtil.FIELD_NAME_DETAIL_SIGN,field);
        // A new list is returned on each call, while the map entries stay between calls.
        return result;
    }

    /**
     * Maps a task status to Font Awesome classes: status_in_id and status_nr_id give a circle, the
     * next four ids a half-filled circle, and pa, cl and fs a check circle. Any other status,
     * including null, gives an empty string.
     */
    public static String getStatusIcon(String statusId){
        String icon = "";
        if(StringUtils.isEqualsOne(statusId,TskDO.status_in_id,TskDO.status_nr_id)){
            icon = "fa fa-circle";
        }else if(StringUtils.isEqualsOne(statusId,TskDO.status_rn_id,TskDO.status_wa_id,TskDO.status_np_id,TskDO.status_su_id)){
            icon = "fa fa-adjust";
        }else if(StringUtils.isEqualsOne(statusId,TskDO.status_pa_id,TskDO.status_cl_id,TskDO.status_fs_id)){
            icon = "fa fa-check-circle";
        }
        return icon;
    }

    /**
     * 组装任务名称、状态、责任人及开始、结束日期的展示信息
     * @param task
     * @return
     * @throws JSONException
     */
    public static JSONObject getSpeciFieldInfo(TskDO task) throws JSONException {
        // Builds the display data for a task as JSON: the name with its milestone, the status
        // name, colours and icon, the owner with picture, and the start and end dates with their
        // field labels.
        final String objectType = "TSK";

        String startDate = null; // param 1
        String endDate = null; // param 2

        String name = task.getName();
        String statusId = task.getStatusId();
        String ownerId = task.getOwnerId();

        //根据状态不同，取计划或实际的开始、结束日期
        if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_in_id,TskDO.status_nr_id,TskDO.status_np_id,TskDO.status_su_id,TskDO.status_fs_id,
                TskDO.status_su_in_id,TskDO.status_su_nr_id,TskDO.status_su_rn_id,TskDO.status_su_wa_id,TskDO.status_su_su_id)){
            // The first status list uses the plan start and end dates, the second uses the real
            // start with the plan end, and pa and cl use the real start and end. status_np_id
            // appears in the first two lists, so the first check wins and it uses plan dates. A
            // status in none of the lists leaves both dates null.
            startDate = DateUtils.getDateStr(task.getPlanStartDate());
            endDate = DateUtils.getDateStr(task.getPlanEndDate());
        }else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_rn_id,TskDO.status_np_id,TskDO.status_wa_id)){
            startDate = DateUtils.getDateStr(task.getRealStartDate());
            endDate = DateUtils.getDateStr(task.getPlanEndDate());
        }else if(StringUtils.isEqualsOne(task.getStatusId(),TskDO.status_pa_id,TskDO.status_cl_id)){
            startDate = DateUtils.getDateStr(task.getRealStartDate());
            endDate = DateUtils.getDateStr(task.getRealEndDate());
        }

        JSONObject jsonObject = new JSONObject();

        //任务名称
        jsonObject.put("objectType","TSK");
        // A non-empty name gets the milestone node's name appended in brackets; an empty name gets
        // a fixed placeholder.
        if(StringUtils.isNotEmpty(name)){
            if(StringUtils.isNotEmpty(task.getMilestoneId())){
                // The node is loaded through the DAO on each call; when no node comes back, the
                // null check keeps the plain name.
                MstNodeDO mstNode = (MstNodeDO) DaoConstant.getDao().getObject(MstNodeDO.class,task.getMilestoneId());
                if(mstNode!=null){
                    name = name + " [ "+ mstNode.getName() + " ]";
                }
            }
            jsonObject.put("name",name);
        }else{
            jsonObject.put("name","XXX&nbsp;任务名称");
        }
        //任务状态
        StatusDO status = ConstantUtils.getStatusByIdFromCache(statusId,objectType);
        // The status is taken from the cache by id and object type and is used without a null
        // check, so the task's status id must exist in the status cache for TSK.
        jsonObject.put("statusName",status.getName());
        jsonObject.put("statusBg",status.getBgColor());
        jsonObject.put("statusFc",status.getFColor());
        jsonObject.put("statusIcon",getStatusIcon(status.getId()));


        //责任人 OWNER
        FieldDO ownField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_OWNERID);
        // A task without an owner falls back first to the owner field's user default and then to
        // the current user from ShiroUtils.
        if(StringUtils.isEmpty(ownerId)){
            ownerId = ownField.getUserDefault();
            if(StringUtils.isEmpty(ownerId)) ownerId = ShiroUtils.getUserId();
        }
        // The user may be null, in which case ownerImg is an empty string.
        UserDO user = ConstantUtils.getUserById(ownerId);
        jsonObject.put("ownFieldName",ownField.getShowName());
        jsonObject.put("ownerName",ConstantUtils.getUserLinksByIds(ownerId));
        jsonObject.put("ownerImg",user!=null?user.getPicId():"");

        //组装开始时间、结束时间
        FieldDO startDateField = null;
        FieldDO endDateField = null;

        // Picks the field definitions whose labels and defaults go with the dates chosen above,
        // using the same three status lists. A status outside these lists leaves both fields null,
        // but the lookups below need non-null fields.
        if(StringUtils.isEqualsOne(statusId,TskDO.status_in_id,TskDO.status_nr_id,TskDO.status_np_id,TskDO.status_su_id,TskDO.status_fs_id,
                TskDO.status_su_in_id,TskDO.status_su_nr_id,TskDO.status_su_rn_id,TskDO.status_su_wa_id,TskDO.status_su_su_id)){
            startDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_PLANSTARTDATE);
            endDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_PLANENDDATE);
        }else if(StringUtils.isEqualsOne(statusId,TskDO.status_rn_id,TskDO.status_np_id,TskDO.status_wa_id)){
            startDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_REALSTARTDATE);
            endDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_PLANENDDATE);
        }else if(StringUtils.isEqualsOne(statusId,TskDO.status_pa_id,TskDO.status_cl_id)){
            startDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_REALSTARTDATE);
            endDateField = ConstantUtils.getFieldByColNameFromCache(objectType,FieldUtil.FIELD_NAME_REALENDDATE);
        }

        // An empty date falls back to the field's configured default value and then to today's
        // date text; the same rule applies to the end date below.
        if(StringUtils.isEmpty(startDate)){
            startDate = startDateField.getDefaultValue();
            if(StringUtils.isEmpty(startDate)){
                startDate = DateUtils.getDateStr(new Date());
            }
        }
        jsonObject.put("startFieldName",startDateField.getShowName());
        jsonObject.put("startDate",startDate);

        if(StringUtils.isEmpty(endDate)){
            endDate = endDateField.getDefaultValue();
            if(StringUtils.isEmpty(endDate)){
                endDate = DateUtils.getDateStr(new Date());
            }
        }
        jsonObject.put("endFieldName",endDateField.getShowName());
        jsonObject.put("endDate",endDate);


        return jsonObject;
    }



    /**
     * 将任务筛选方式，转换为时间
     * @param type 筛选方式
     * @return
     */
    public static Date getDateInfoByAct(String type){
        // Returns the end date for an action filter type: now for DAY, an offset from now for WEEK
        // and DOUBLEWEEK, the month's last day for MONTH, and null for ALL or any other type.
        Date today = new Date();
        int day = 0;
        if("DAY".equals(type)){
            return today;
        }else if("WEEK".equals(type)){
            //本周内WEEK
            day = DateUtils.getDayOfWeek(today);
            //day=1时加0天，否则加8-day天
            return DateUtils.getAddDayDate(today,day==1?0:8-day);
        }else if("DOUBLEWEEK".equals(type)){
            // DOUBLEWEEK always adds seven days more than WEEK. Example: getDayOfWeek 3 gives 5
            // days for WEEK and 12 for DOUBLEWEEK, while 1 gives 0 and 7.
            day = DateUtils.getDayOfWeek(today);
            return DateUtils.getAddDayDate(today,day==1?7:15-day);
        }else if("MONTH".equals(type)){
            // The date is returned exactly as DateUtils.getLastDayOfMonth computes it.
            Date end = DateUtils.getLastDayOfMonth(today);
            return end;
        }else if("ALL".equals(type)){
            return null;
        }

        return null;
    }

    /**
     * 将任务创建类型转换为时间
     * @param type
     * @param paramList 参数List
     * @return
     */
    public static Date getDateInfoByCreate(String type,List<Object> paramList){
        // Builds a creation-time window for DAY, WEEK or MONTH. It starts now, on the first day of
        // the week, or on the first day of the month, and it ends one day after now or one day
        // after the period's last day. Both dates are appended to paramList in that order, and the
        // end date is returned.
        Date startDate = new Date();
        Date endDate = null;
        if("DAY".equals(type)){
            endDate = DateUtils.getAddDayDate(startDate,1);
        }else if("WEEK".equals(type)){
            startDate =  DateUtils.getFirstDayOfWeek(startDate);
            // The end is one day past the last day of the period, which suits an exclusive upper
            // bound. The week's last day is computed from the already shifted start date.
            endDate = DateUtils.getAddDayDate(DateUtils.getLastDayOfWeek(startDate),1);
        }else if("MONTH".equals(type)){
            startDate = DateUtils.getFirstDayOfMonth(startDate);
            endDate = DateUtils.getAddDayDate(DateUtils.getLastDayOfMonth(startDate),1);
        }else if("ALL".equals(type)){
        }
        // For ALL or an unknown type, endDate stays null, so paramList is not touched and null is
        // returned.
        if(endDate!=null){
            paramList.add(startDate);
            paramList.add(endDate);
        }
        return endDate;
    }

    /**
     * 生成提示消息JSONObject
     * @param id 任务ID
     * @param name 任务名称
     * @param msg 提示消息
     * @return
     */
    public static JSONObject getErrorMsgJson(String id,String name,String msg){
        // Builds a short-key JSON message: i holds the id, n the name and m the text.
        JSONObject obj = new JSONObject();
        // A JSONException is swallowed, so the caller gets the object with whatever keys were put
        // before the failure.
        try {
            obj.put("i",id);
            obj.put("n",name);
            obj.put("m",msg);
        } catch (JSONException e) {}
        return obj;
    }
    /**
     * Returns a comma-prefixed list of role codes, or an empty string when none apply. OW is added
     * when planRight is Constant.VALID_Y, then OR, AC, AR and CR when userId occurs in the owner,
     * actor, auditor or creator id. Example: a user who is owner and creator, with planRight N,
     * gets ,OR,CR.
     */
    public static String getTaskRole(TskDO t,String userId,String planRight){
        String roles = "";
        String owner = t.getOwnerId();
        String actor = t.getActorId();
        String autor = t.getAuditorId();
        String creator = t.getCreatorId();
        if(Constant.VALID_Y.equals(planRight)){
            roles += ",OW";
        }
        // indexOf tests whether userId occurs anywhere in the stored text rather than for
        // equality; a null userId makes indexOf throw NullPointerException.
        if(owner!=null && owner.indexOf(userId)>=0){
            roles += ",OR";
        }
        if(actor!=null && actor.indexOf(userId)>=0){
            roles += ",AC";
        }
        if(autor!=null && autor.indexOf(userId)>=0){
            roles += ",AR";
        }
        if(creator!=null && creator.indexOf(userId)>=0){
            roles += ",CR";
        }
        return roles;
    }
}
