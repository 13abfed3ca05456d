package com.dream.field.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.custom.service.impl.CustomizableObjectService;
import com.dream.custom.util.FieldAddUtil;
import com.dream.entity.service.LifecycleService;
import com.dream.entity.service.TypeService;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.DataSourceDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.domain.FieldNumDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.platform.core.util.EasyUtil;
import com.dream.rew.service.RewService;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UnitDO;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Holds no state of its own apart from the injected collaborators; the cached state it touches
 * lives in static maps on ConstantUtils and in the Spring caches named in its annotations.
 */
@Service
public class FieldServiceImpl implements FieldService {

    /**
     * Carries every HQL read and write in this class; parameters are positional, so each method
     * builds its parameter list in the same order as the ? markers appear in its query text.
     */
    @Autowired
    private HqlDao hqlDao;
    @Autowired
    private CustomizableObjectService customService;
    /**
     * Used, like lifecycleService and rewService, only in getFieldDefaultRuleFromJsonData, to fill
     * option lists for built-in type, lifecycle, phase and point columns instead of reading them
     * from a data source.
     */
    @Autowired
    private TypeService typeService;
    @Autowired
    private LifecycleService lifecycleService;
    @Autowired
    private RewService rewService;

    /**
     * 根据id查询字段信息
     */
    @Override
    public FieldDO get(String id) {
        FieldDO field = null;
        // A lookup exception is logged and null returned, so callers cannot tell a missing id from
        // a failed query.
        try {
            field = hqlDao.getObject(FieldDO.class, id);
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return field;
    }

    /**
     * 保存或修改字段信息
     */
    @Override
    @CacheEvict(value = { "FieldList" }, allEntries = true)
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public String saveOrUpdate(FieldDO field) {
        try {
            // Returns an empty string on success; any other value is text for the user, either the
            // localized limit message or the fixed error text from the catch block.
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            field.setModifyId(userId);
            field.setModifyTime(curDate);
            // The lamp column gets number format "I" whatever the client sent; on edit the value
            // reaches the stored entity through the numberFormat copy further down.
            if (FieldUtil.FIELD_NAME_LAMP.equals(field.getColName())) {
                field.setNumberFormat("I");
            }
            FieldNumDO fieldNum = new FieldNumDO();
            // Ordering rows for common fields live in a shared "COM" scope rather than under one
            // object type; every FieldNumDO lookup and order shift in this method uses this scope,
            // while the custom-field count and data-source lookups still use
            // field.getObjectType().
            String objectType = Constant.VALID_Y.equals(field.getIsCommon()) ? "COM" : field.getObjectType();
            boolean isEdit = false;
            if (StringUtils.isEmpty(field.getId())) {
                // Only new fields are counted: valid fields of this object type whose fieldType is
                // custom. When the count has reached the value returned by EasyUtil.doUec(2), the
                // limit message is returned before any id is assigned or anything is written.
                int fieldCount = hqlDao.getTotalCountByHql("select count(1) from FieldDO where isValid = 'Y' and objectType = ? and fieldType = ?", field.getObjectType(), FieldDO.FIELD_TYPE_CUSTOM);
                if (fieldCount >= EasyUtil.doUec(2)) {
                    return I18nUtils.getMessage("lsn.fieldAdd.maxSum");
                }
                // The field and its ordering row get fresh ids, and the ordering row is tied to
                // the field id and the scope computed above; its orderNum is set by the ordering
                // step further down.
                field.setId(ConstantUtils.getID());
                field.setCreatorId(userId);
                field.setCreatedTime(curDate);
                fieldNum.setId(ConstantUtils.getID());
                fieldNum.setFieldId(field.getId());
                fieldNum.setObjectType(objectType);
                // The stored fieldType is derived from the request. Common fields become common. A
                // supplied type with a column name becomes system. A supplied type without one
                // becomes custom, unless it is the group type. No type at all becomes group. For
                // example, a text field sent with fieldType set and colName empty ends up custom.
                if (Constant.VALID_Y.equals(field.getIsCommon())) {
                    field.setFieldType(FieldDO.FIELD_TYPE_COMMON);
                }
                else {
                    if (StringUtils.isNotEmpty(field.getFieldType())) {
                        if (StringUtils.isNotEmpty(field.getColName())) {
                            field.setFieldType(FieldDO.FIELD_TYPE_SYSTEM);
                        }
                        else {
                            if (!FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
                                field.setFieldType(FieldDO.FIELD_TYPE_CUSTOM);
                            }
                        }
                    }
                    else {
                        field.setFieldType(FieldDO.FIELD_TYPE_GROUP);
                    }
                }
                // Group and sign fields are marked isDBField N; this happens only on creation,
                // since the edit branch below does not copy isDBField.
                if (FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType()) || FieldDO.FIELD_TYPE_SIGN.equalsIgnoreCase(field.getHtmlType())) {
                    field.setIsDBField(Constant.VALID_N);
                }
            }
            else {
                // Edit path: the ordering row and the stored field are reloaded, and only the
                // attributes listed below are copied onto the stored entity. Attributes not
                // listed, such as fieldType, htmlType, objectType, isCommon, isDBField and the
                // creator fields, keep their stored values whatever the request carried.
                isEdit = true;
                //重新从数据库取一条对象
                fieldNum = hqlDao.getObjectByHql("from FieldNumDO where fieldId = ? and objectType = ?", field.getId(), objectType);
                FieldDO oldField = hqlDao.getObject(FieldDO.class, field.getId());
                oldField.setShowName(field.getShowName());
                oldField.setColName(field.getColName());
                oldField.setDisplayWidth(field.getDisplayWidth());
                oldField.setRemark(field.getRemark());
                oldField.setDefaultValue(field.getDefaultValue());
                oldField.setDefaultRule(field.getDefaultRule());
                oldField.setExtendClass(field.getExtendClass());
                oldField.setLayout(field.getLayout());
                oldField.setShowMobile(field.getShowMobile());
                oldField.setParentId(field.getParentId());
                oldField.setPreFieldId(field.getPreFieldId());
                oldField.setTextLength(field.getTextLength());
                oldField.setTextDefault(field.getTextDefault());
                oldField.setAreaRows(field.getAreaRows());
                oldField.setAreaIsLimit(field.getAreaIsLimit());
                oldField.setAreaLength(field.getAreaLength());
                oldField.setAreaDefault(field.getAreaDefault());
                oldField.setFormatareaDefault(field.getFormatareaDefault());
                oldField.setSetCascade(field.getSetCascade());
                oldField.setIsSeached(field.getIsSeached());
                oldField.setSelectSource(field.getSelectSource());
                oldField.setSelectDefault(field.getSelectDefault());
                oldField.setRadioSource(field.getRadioSource());
                oldField.setRadioDefault(field.getRadioDefault());
                oldField.setCheckboxSource(field.getCheckboxSource());
                oldField.setCheckboxDefault(field.getCheckboxDefault());
                oldField.setNumberFormat(field.getNumberFormat());
                oldField.setNumberMin(field.getNumberMin());
                oldField.setNumberMax(field.getNumberMax());
                oldField.setNumberValue(field.getNumberValue());
                oldField.setNumberPrecision(field.getNumberPrecision());
                oldField.setGreenLight(field.getGreenLight());
                oldField.setRedLight(field.getRedLight());
                oldField.setUnitId(field.getUnitId());
                oldField.setYellowLight(field.getYellowLight());
                oldField.setDateDefaultRule(field.getDateDefaultRule());
                oldField.setDateFormatRule(field.getDateFormatRule());
                oldField.setFixedDate(field.getFixedDate());
                oldField.setPeriodDate(field.getPeriodDate());
                oldField.setPeriodDateText(field.getPeriodDateText());
                oldField.setPeriodDateLevelValue(field.getPeriodDateLevelValue());
                // userIsMul and isAllowSort are copied only when the request supplies them, so a
                // form that omits them keeps the stored setting; every other listed attribute is
                // overwritten, even with null.
                if (StringUtils.isNotEmpty(field.getUserIsMul())) {
                    oldField.setUserIsMul(field.getUserIsMul());
                }
                oldField.setUserDefaultRule(field.getUserDefaultRule());
                oldField.setUserDefault(field.getUserDefault());
                oldField.setUserDefaultText(field.getUserDefaultText());
                oldField.setUserSysRoleDefault(field.getUserSysRoleDefault());
                oldField.setUserSysRoleDefaultText(field.getUserSysRoleDefaultText());
                oldField.setUserPjtRoleDefault(field.getUserPjtRoleDefault());
                oldField.setUserPjtRoleDefaultText(field.getUserPjtRoleDefaultText());
                oldField.setUserPrdRoleDefault(field.getUserPrdRoleDefault());
                oldField.setUserDptRoleDefault(field.getUserDptRoleDefault());
                oldField.setUserDptRoleDefaultText(field.getUserDptRoleDefaultText());
                oldField.setDeptDefaultRule(field.getDeptDefaultRule());
                oldField.setDeptDefault(field.getDeptDefault());
                oldField.setDeptDefaultText(field.getDeptDefaultText());
                oldField.setSignDefaultRule(field.getSignDefaultRule());
                oldField.setBgColor(field.getBgColor());
                oldField.setfColor(field.getfColor());
                oldField.setGroupFieldIds(field.getGroupFieldIds());
                oldField.setIsRequired(field.getIsRequired());
                oldField.setIsShowed(field.getIsShowed());
                oldField.setIsRecorded(field.getIsRecorded());
                oldField.setIsReaded(field.getIsReaded());
                oldField.setIsReseted(field.getIsReseted());
                oldField.setIsFilter(field.getIsFilter());
                oldField.setIsSort(field.getIsSort());
                oldField.setIsDefaultSort(field.getIsDefaultSort());
                if (StringUtils.isNotEmpty(field.getIsAllowSort())) {
                    oldField.setIsAllowSort(field.getIsAllowSort());
                }
                // From here on, field is the stored entity with the request's values applied, and
                // every later step and the final save work on it.
                field = oldField;
            }
            //设置字段默认规则到json数据
            field = setFieldDefaultRuleSplitPointToJsonData(field);
            //将字段排序值与其它字的关联
            if (StringUtils.isEquals(field.getIsAllowSort(), Constant.VALID_Y)) {
                if (StringUtils.isNotEmpty(field.getPreFieldId())) {
                    FieldNumDO preFieldNum = hqlDao.getObjectByHql("from FieldNumDO where fieldId = ? and objectType = ?", field.getPreFieldId(), objectType);
                    fieldNum.setOrderNum(preFieldNum.getOrderNum() + 1);
                }
                else {
                    fieldNum.setOrderNum(1);
                }
                hqlDao.executeByHql("update FieldNumDO set orderNum = orderNum + 1 where orderNum >= ? and objectType = ? and id != ?", fieldNum.getOrderNum(), objectType, fieldNum.getId());
            }
            // Existing column names are kept and a name is generated only when colName is empty; a
            // group still gets a generated name here, which the next branch clears.
            field.setColName(getFieldColName(field));
            //根据字段类型进行一些处理
            if (FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
                // Groups have no column of their own: colName is emptied and modifyTime nulled
                // before saving.
                field.setColName("");
                field.setModifyTime(null);
                // On edit, former members are released first by blanking their parentId, and only
                // then are the ids in groupFieldIds assigned to this group; running the release
                // after the assignment would clear the new members as well.
                if (isEdit) {
                    hqlDao.executeByHql("update FieldDO set parentId = '' where parentId = ?", field.getId());
                }
                if (StringUtils.isNotEmpty(field.getGroupFieldIds())) {
                    // The group id is added before the member ids because it binds to the first ?
                    // in the update, ahead of the placeholders generated for the members.
                    List<Object> groupParams = new ArrayList<>();
                    groupParams.add(field.getId());
                    String groupPlaceholders = buildIdPlaceholders(field.getGroupFieldIds(), groupParams);
                    hqlDao.executeByHql("update FieldDO set parentId = ? where id in(" + groupPlaceholders + ")", groupParams.toArray());
                }
            }//如果是下拉框、复选框、单选框
            else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX)) {
                //删除之前绑定的数据源，此处只考虑单字段对应一个数据源的情况，没有考虑多字段对应一个数据源的情况
                String sourceId = FieldDO.FIELD_TYPE_RADIO.equalsIgnoreCase(field.getHtmlType()) ? field.getRadioSource()
                        : FieldDO.FIELD_TYPE_CHECKBOX.equalsIgnoreCase(field.getHtmlType()) ? field.getCheckboxSource() : field.getSelectSource();
                // The source id follows the html type: radio, checkbox, or select otherwise. Other
                // data sources of this object type that list the field in linkFieldId lose it. The
                // chosen source is excluded by id, and when none is chosen the filter compares
                // against an empty string. The LIKE is a coarse match that the contains check
                // repeats in Java. Example: "f1,f2,f3" with field f2 becomes "f1,f3" once ",f2" is
                // removed.
                List<DataSourceDO> dataSourceList = hqlDao.getAllByHql("from DataSourceDO where objectType = ? and id != ? and linkFieldId like ?", field.getObjectType(), StringUtils.isEmpty(sourceId) ? "" : sourceId, "%" + field.getId() + "%");
                if (StringUtils.isNotEmpty(dataSourceList)) {
                    for (DataSourceDO dataSource : dataSourceList) {
                        if (StringUtils.isNotEmpty(dataSource.getLinkFieldId()) && dataSource.getLinkFieldId().contains(field.getId())) {
                            dataSource.setLinkFieldId(dataSource.getLinkFieldId().replaceAll("," + field.getId(), "").replaceAll(field.getId(), ""));
                        }
                    }
                    hqlDao.updateObjectList(dataSourceList);
                }
                //重新建立数据源关联
                if (StringUtils.isNotEmpty(sourceId)) {
                    DataSourceDO dataSource = hqlDao.getObject(DataSourceDO.class, sourceId);
                    if (dataSource != null) {
                        //如果没有绑定这个字段，则进行重新绑定
                        if (StringUtils.isEmpty(dataSource.getLinkFieldId()) || !dataSource.getLinkFieldId().contains(field.getId())) {
                            if (StringUtils.isEmpty(dataSource.getLinkFieldId())) {
                                dataSource.setLinkFieldId(field.getId());
                            }
                            else {
                                dataSource.setLinkFieldId(dataSource.getLinkFieldId() + "," + field.getId());
                            }
                        }
                    }
                }
            }
            // Physical column changes through FieldAddUtil are made here only for non-common
            // fields: update on edit, save on creation. Common fields get their columns when
            // linked to an object type in saveLinkedCommonField.
            if (!Constant.VALID_Y.equals(field.getIsCommon())) {
                if (isEdit) {
                    FieldAddUtil.updateFieldToDB(field);
                }
                else {
                    FieldAddUtil.saveFieldToDB(field);
                }
            }
            // For rich-text fields this runs after the JSON step, so it replaces the defaultValue
            // taken there from formatareaDefault with the content FileUtil returns for this field
            // id.
            if (FieldDO.FIELD_TYPE_FORMATAREA.equals(field.getHtmlType())) {
                //将临时目录的文件转移到正式目录
                field.setDefaultValue(FileUtil.getNewSummerNoteContent(field.getId(), "FIELD", field.getFormatareaDefault()));
            }
            // The field and its ordering row are saved only after all derived values are set, and
            // then the id cache is refreshed with the saved field.
            hqlDao.saveOrUpdateObject(field);
            hqlDao.saveOrUpdateObject(fieldNum);
            ConstantUtils.fieldCacheMap.put(field.getId(), field);
            // The combined objectType/colName key is also written whenever colName occurs anywhere
            // inside FIELD_NAME_UNIT2, because indexOf matches substrings; an empty colName, as
            // groups have, gives 0 and so also passes.
            if (FieldUtil.FIELD_NAME_UNIT2.indexOf(field.getColName()) > -1) {
                ConstantUtils.fieldCacheMap.put(StringUtils.getCombKey(field.getObjectType(), field.getColName()), field);
            }
            // The per-type map keyed by colName is updated only when it already holds entries; an
            // absent or empty map is left for getFieldListByType to rebuild in full.
            Map<String, FieldDO> fieldMap = ConstantUtils.fieldTypeCacheMap.get(field.getObjectType());
            if (fieldMap != null && fieldMap.size() > 0) {
                fieldMap.put(field.getColName(), field);
                ConstantUtils.fieldTypeCacheMap.put(field.getObjectType(), fieldMap);
            }
            return "";
        } catch (Exception e) {
            // The exception is not rethrown, so the rollback has to be requested on the current
            // transaction explicitly; the caller receives the fixed error text instead.
            LoggerUtils.error(FieldServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return "系统报错";
        }
    }

    /**
     * 获取字段名
     * @param field
     */
    public String getFieldColName(FieldDO field) throws Exception {
        // Builds names of the form prefix, type code, underscore and a five-digit number. The
        // prefix depends on isCommon, the type code on fieldType or htmlType, and the number
        // continues from the newest existing name of the same kind. A non-empty colName is
        // returned unchanged.
        if (StringUtils.isEmpty(field.getColName())) {
            String prefix = FieldDO.CUSTOM_FIELD_PREFIX;
            if (Constant.VALID_Y.equalsIgnoreCase(field.getIsCommon())) {
                prefix = FieldDO.COMMON_FIELD_PREFIX;
            }
            // Groups use the group type constant, the listed html types use fixed two-letter
            // codes, and any other htmlType contributes its first letter in lower case, so such
            // fields need a non-empty htmlType.
            if (FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
                prefix += FieldDO.FIELD_TYPE_GROUP;
            }
            else if (FieldDO.FIELD_TYPE_DEPT.equalsIgnoreCase(field.getHtmlType())) {
                prefix += "dt";
            }
            else if (FieldDO.FIELD_TYPE_PJT.equalsIgnoreCase(field.getHtmlType())) {
                prefix += "pt";
            }
            else if (FieldDO.FIELD_TYPE_PRD.equalsIgnoreCase(field.getHtmlType())) {
                prefix += "pd";
            }
            else if (FieldDO.FIELD_TYPE_SIGN.equalsIgnoreCase(field.getHtmlType())) {
                prefix += "sn";
            }
            else if (FieldDO.FIELD_TYPE_SCENE.equalsIgnoreCase(field.getHtmlType())) {
                prefix += "se";
            }
            else {
                prefix += field.getHtmlType().substring(0, 1).toLowerCase();
            }
            prefix += "_";
            // The previous name is sought among non-system fields with the same htmlType, within
            // this object type for ordinary fields or among all common fields, ordered newest
            // createdTime first; the value getObjectByHql returns is used as that name.
            List<Object> params = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("select colName from FieldDO where fieldType != ? and");
            params.add(FieldDO.FIELD_TYPE_SYSTEM);
            if (Constant.VALID_Y.equalsIgnoreCase(field.getIsCommon())) {
                sb.append(" isCommon = 'Y' ");
            }
            else {
                sb.append(" objectType = ? ");
                params.add(field.getObjectType());
            }
            sb.append(" and htmlType = ?");
            params.add(field.getHtmlType());
            sb.append(" order by createdTime desc");
            Object object = hqlDao.getObjectByHql(sb.toString(), params.toArray());
            String colNum = "";
            if (StringUtils.isNotEmpty(object)) {
                String colName = (String) object;
                // The digits after the last underscore are parsed and incremented, so a
                // non-numeric suffix makes parseInt throw and the save fails; with no previous
                // name, numbering starts at 1.
                colNum = colName.substring(colName.lastIndexOf("_") + 1);
                colNum = (Integer.parseInt(colNum) + 1) + "";
            }
            else {
                colNum = "1";
            }
            // Left-pads to five digits: a previous suffix of 00041 gives 42, which is padded to
            // 00042. Numbers of five or more digits are kept as they are.
            for (int i = colNum.length(); i < 5; i++) {
                colNum = "0" + colNum;
            }
            prefix += colNum;
            return prefix;
        }
        return field.getColName();
    }

    /**
     * 根据模块获取已绑定的公共字段
     * @param objectType
     */
    @Override
    public String getLinkedCommonFieldByType(String objectType) {
        String ids = "";
        try {
            // objectType on a common field is a comma list of linked types, so it is matched with
            // LIKE as a substring; the ids found are joined with commas, and an empty string is
            // returned when none match or the query fails.
            List<String> idList = hqlDao.getAllByHql("select id from FieldDO where objectType like ? and isCommon = 'Y' ", "%" + objectType + "%");
            if (StringUtils.isNotEmpty(idList)) {
                ids = StringUtils.getStringFromList(idList, ",");
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return ids;
    }

    /**
     * 新增绑定字段
     * @param objectType
     * @param selectIds
     * @param preId
     * @return
     */
    @Override
    public int saveLinkedCommonField(String objectType, String selectIds, String preId) {
        try {
            // Returns 0 on success and 1 after a logged failure. The selected fields are inserted
            // into the order of objectType right after preId, or at the front when preId is empty.
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(selectIds, idParams);
            List<FieldDO> fieldList = hqlDao.getAllByHql("from FieldDO where id in(" + idPlaceholders + ")", idParams.toArray());
            List<FieldNumDO> fieldNumList = new ArrayList<>();
            if (fieldList != null && fieldList.size() > 0) {
                FieldNumDO preFiledNum = null;
                Integer orderNum = 0;
                if (StringUtils.isNotEmpty(preId)) {
                    preFiledNum = hqlDao.getObjectByHql("from FieldNumDO where fieldId = ? and objectType = ?", preId, objectType);
                    orderNum = preFiledNum.getOrderNum();
                }
                // Opens a gap the size of the selection: rows after the predecessor move up by
                // fieldList.size(). Example: with a predecessor at 3 and two fields, rows 4 and 5
                // become 6 and 7, and the new rows get 4 and 5. With no predecessor, orderNum
                // stays 0 and the fields take 1 and 2. The size is concatenated into the query
                // rather than bound.
                hqlDao.executeByHql("update FieldNumDO set orderNum = orderNum + " + fieldList.size() + " where objectType = ? and orderNum > ?", objectType, orderNum);
                FieldNumDO fieldNumDO = null;
                for (FieldDO field : fieldList) {
                    // The type is appended to the field's comma list of linked types, or becomes
                    // the whole list; the column is then created through FieldAddUtil while the
                    // field carries that updated list.
                    field.setObjectType(StringUtils.isNotEmpty(field.getObjectType()) ? field.getObjectType() + "," + objectType : objectType);
                    fieldNumDO = new FieldNumDO();
                    fieldNumDO.setId(ConstantUtils.getID());
                    fieldNumDO.setFieldId(field.getId());
                    fieldNumDO.setObjectType(objectType);
                    fieldNumDO.setOrderNum(++orderNum);
                    fieldNumList.add(fieldNumDO);
                    FieldAddUtil.saveFieldToDB(field);
                }
                // Field updates and the new ordering rows are written after the loop, once every
                // column call has returned.
                hqlDao.updateObjectList(fieldList);
                hqlDao.saveObjectList(fieldNumList);
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return 1;
        }
        return 0;
    }

    /**
     * 删除绑定字段
     * @param objectType
     * @param delIds
     * @return
     */
    @Override
    public int delLinkedCommonField(String objectType, String delIds) {
        try {
            // Empty input returns 0 without any writes; 1 is returned after a logged failure.
            if (StringUtils.isEmpty(delIds)) {
                return 0;
            }
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(delIds, idParams);
            List<FieldDO> fieldList = hqlDao.getAllByHql("from FieldDO where id in(" + idPlaceholders + ")", idParams.toArray());
            FieldDO tempField = null;
            if (fieldList != null && fieldList.size() > 0) {
                for (FieldDO field : fieldList) {
                    // The stored field keeps its other linked types, while the column is removed
                    // through a clone whose objectType is only the type being unlinked, so
                    // FieldAddUtil acts on that one type.
                    field.setObjectType(StringUtils.filterStrFromValue(field.getObjectType(), objectType, ","));
                    tempField = field.clone();
                    tempField.setObjectType(objectType);
                    FieldAddUtil.removeFieldFromDB(tempField);
                }
            }
            hqlDao.updateObjectList(fieldList);
            List<Object> numParams = new ArrayList<>();
            // objectType goes in first because it binds to the first ? in the delete, ahead of the
            // id placeholders.
            numParams.add(objectType);
            String numPlaceholders = buildIdPlaceholders(delIds, numParams);
            hqlDao.executeByHql("delete from FieldNumDO where objectType = ? and fieldId in(" + numPlaceholders + ")", numParams.toArray());
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return 1;
        }
        return 0;
    }

    /**
     * 根据字段类型设置默认值对应分割点到Json数据中
     * @param field
     * @return
     */
    public FieldDO setFieldDefaultRuleSplitPointToJsonData(FieldDO field) {
        // isRequired and isRecorded go into the JSON for every html type. Each branch below adds
        // its own keys, copies its type-specific default into defaultValue and sets dataType.
        // getFieldDefaultRuleFromJsonData reads the same keys back, so a key renamed here must be
        // renamed there too.
        JSONObject defaultRuleJson = new JSONObject();
        try {
            defaultRuleJson.put("isRequired", field.getIsRequired());
            defaultRuleJson.put("isRecorded", field.getIsRecorded());
            if (FieldDO.FIELD_TYPE_TEXT.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("textLength", field.getTextLength());
                field.setDefaultValue(field.getTextDefault());
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_AREA.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("areaRows", field.getAreaRows());
                defaultRuleJson.put("areaIsLimit", field.getAreaIsLimit());
                defaultRuleJson.put("areaLength", field.getAreaLength());
                field.setDefaultValue(field.getAreaDefault());
                // A length-limited area is stored as varchar and an unlimited one gets the large
                // text type of the configured database; for a database type not listed here,
                // dataType is left as it was, as in the rich-text, number and date branches.
                if (Constant.VALID_Y.equals(field.getAreaIsLimit())) {
                    field.setDataType("varchar");
                }
                else {
                    if (Constant.DATABASE_TYPE.equals("MySQL")) {
                        field.setDataType("longtext");
                    }
                    else if (Constant.DATABASE_TYPE.equals("Microsoft SQL Server")) {
                        field.setDataType("text");
                    }
                    else if (Constant.DATABASE_TYPE.equals("ORACLE")) {
                        field.setDataType("blob");
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_FORMATAREA.equalsIgnoreCase(field.getHtmlType())) {
                field.setDefaultValue(field.getFormatareaDefault());
                if (Constant.DATABASE_TYPE.equals("MySQL")) {
                    field.setDataType("longtext");
                }
                else if (Constant.DATABASE_TYPE.equals("Microsoft SQL Server")) {
                    field.setDataType("text");
                }
                else if (Constant.DATABASE_TYPE.equals("ORACLE")) {
                    field.setDataType("blob");
                }
            }
            else if (FieldDO.FIELD_TYPE_SELECT.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("setCascade", field.getSetCascade());
                defaultRuleJson.put("selectSource", field.getSelectSource());
                defaultRuleJson.put("isSeached", field.getIsSeached());
                field.setDefaultValue(field.getSelectDefault());
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_RADIO.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("radioSource", field.getRadioSource());
                field.setDefaultValue(field.getRadioDefault());
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_CHECKBOX.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("checkboxSource", field.getCheckboxSource());
                field.setDefaultValue(field.getCheckboxDefault());
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_NUMBER.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("numberFormat", field.getNumberFormat());
                // The D and P formats store range, precision and unit settings, and any other
                // format, such as the lamp column's "I", stores the green and red light values
                // instead.
                if (StringUtils.isEqualsOne(field.getNumberFormat(), FieldDO.NUMBER_FORMAT_D, FieldDO.NUMBER_FORMAT_P)) {
                    defaultRuleJson.put("numberMin", field.getNumberMin());
                    defaultRuleJson.put("numberMax", field.getNumberMax());
                    defaultRuleJson.put("numberPrecision", field.getNumberPrecision());
                    defaultRuleJson.put("unitId", field.getUnitId());
                }
                else {
                    defaultRuleJson.put("greenLight", field.getGreenLight());
                    defaultRuleJson.put("redLight", field.getRedLight());
                }
                field.setDefaultValue(field.getNumberValue());
                if (Constant.DATABASE_TYPE.equals("MySQL") || Constant.DATABASE_TYPE.equals("Microsoft SQL Server")) {
                    field.setDataType("float");
                }
                else if (Constant.DATABASE_TYPE.equals("ORACLE")) {
                    field.setDataType("number");
                }
            }
            else if (FieldDO.FIELD_TYPE_DATE.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("dateDefaultRule", field.getDateDefaultRule());
                defaultRuleJson.put("dateFormatRule", field.getDateFormatRule());
                // Only the fixed-date and period rules supply a default; any other rule leaves
                // defaultValue as it was.
                if (FieldDO.DATE_RULE_FD.equalsIgnoreCase(field.getDateDefaultRule())) {
                    field.setDefaultValue(field.getFixedDate());
                }
                else if (FieldDO.DATE_RULE_PD.equalsIgnoreCase(field.getDateDefaultRule())) {
                    field.setDefaultValue(field.getPeriodDate());
                    defaultRuleJson.put("periodDateText", field.getPeriodDateText());
                    defaultRuleJson.put("periodDateLevelValue", field.getPeriodDateLevelValue());
                }
                if (Constant.DATABASE_TYPE.equals("MySQL") || Constant.DATABASE_TYPE.equals("Microsoft SQL Server")) {
                    field.setDataType("datetime");
                }
                else if (Constant.DATABASE_TYPE.equals("ORACLE")) {
                    field.setDataType("date");
                }
            }
            else if (FieldDO.FIELD_TYPE_USER.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("userDefaultRule", field.getUserDefaultRule());
                defaultRuleJson.put("userIsMul", field.getUserIsMul());
                // Each user rule takes its default and display text from its own pair of
                // properties; a rule outside these four leaves defaultValue unchanged but still
                // stores userDefaultRule and userIsMul.
                if (FieldDO.USER_RULE_FU.equalsIgnoreCase(field.getUserDefaultRule())) {
                    field.setDefaultValue(field.getUserDefault());
                    defaultRuleJson.put("userDefaultText", field.getUserDefaultText());
                }
                else if (FieldDO.USER_RULE_SR.equalsIgnoreCase(field.getUserDefaultRule())) {
                    field.setDefaultValue(field.getUserSysRoleDefault());
                    defaultRuleJson.put("userDefaultText", field.getUserSysRoleDefaultText());
                }
                else if (FieldDO.USER_RULE_PR.equalsIgnoreCase(field.getUserDefaultRule())) {
                    field.setDefaultValue(field.getUserPjtRoleDefault());
                    defaultRuleJson.put("userDefaultText", field.getUserPjtRoleDefaultText());
                }
                else if (FieldDO.USER_RULE_DR.equalsIgnoreCase(field.getUserDefaultRule())) {
                    field.setDefaultValue(field.getUserDptRoleDefault());
                    defaultRuleJson.put("userDefaultText", field.getUserDptRoleDefaultText());
                }
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_DEPT.equalsIgnoreCase(field.getHtmlType())) {
                defaultRuleJson.put("deptDefaultRule", field.getDeptDefaultRule());
                if (FieldDO.DEPT_RULE_FD.equalsIgnoreCase(field.getDeptDefaultRule())) {
                    field.setDefaultValue(field.getDeptDefault());
                    defaultRuleJson.put("deptDefaultText", field.getDeptDefaultText());
                }
                field.setDataType("varchar");
            }
            else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PJT, FieldDO.FIELD_TYPE_PRD)) {
                field.setDataType("varchar");
            }
            else if (FieldDO.FIELD_TYPE_SIGN.equalsIgnoreCase(field.getHtmlType()) || FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
                defaultRuleJson.put("signDefaultRule", field.getSignDefaultRule());
                defaultRuleJson.put("isShowed", field.getIsShowed());
                if (!FieldDO.SIGN_RULE_ZDY.equalsIgnoreCase(field.getSignDefaultRule())) {
                    defaultRuleJson.put("bgColor", field.getBgColor());
                    defaultRuleJson.put("fColor", field.getfColor());
                    field.setExtendClass("");
                }
                field.setDataType("varchar");
            }
            // defaultRule is assigned only after every put succeeds; if anything throws, the error
            // is logged and the field is returned with its previous defaultRule.
            field.setDefaultRule(defaultRuleJson.toString());
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return field;
    }

    /**
     * 从Json数据中获取字段的规则和默认值等信息
     * @param field
     * @return
     */
    @Override
    public FieldDO getFieldDefaultRuleFromJsonData(FieldDO field) {
        try {
            // Reads the keys back into the form properties and copies defaultValue into the
            // type-specific default; select, radio and checkbox fields also get their source and
            // option lists. A missing defaultRule is read as an empty JSON object.
            JSONObject defaultRuleJson = new JSONObject();
            if (StringUtils.isNotEmpty(field.getDefaultRule())) {
                defaultRuleJson = new JSONObject(field.getDefaultRule());
            }
            if (defaultRuleJson.has("isRequired")) {
                field.setIsRequired(defaultRuleJson.getString("isRequired"));
            }
            if (defaultRuleJson.has("isRecorded")) {
                field.setIsRecorded(defaultRuleJson.getString("isRecorded"));
            }
            if (FieldDO.FIELD_TYPE_TEXT.equalsIgnoreCase(field.getHtmlType())) {
                // textLength is read without a has() check, as are setCascade, selectSource,
                // checkboxSource and the dept keys below; if such a read throws, the error is
                // logged and the field is returned as filled so far.
                field.setTextLength(defaultRuleJson.getString("textLength"));
                field.setTextDefault(field.getDefaultValue());
            }
            else if (FieldDO.FIELD_TYPE_AREA.equalsIgnoreCase(field.getHtmlType())) {
                if (defaultRuleJson.has("areaRows")) {
                    field.setAreaRows(defaultRuleJson.getString("areaRows"));
                    field.setAreaIsLimit(defaultRuleJson.getString("areaIsLimit"));
                    field.setAreaLength(defaultRuleJson.getString("areaLength"));
                }
                field.setAreaDefault(field.getDefaultValue());
            }
            else if (FieldDO.FIELD_TYPE_FORMATAREA.equalsIgnoreCase(field.getHtmlType())) {
                field.setFormatareaDefault(field.getDefaultValue());
            }
            else if (FieldDO.FIELD_TYPE_SELECT.equalsIgnoreCase(field.getHtmlType())) {
                field.setSetCascade(defaultRuleJson.getString("setCascade"));
                if (defaultRuleJson.has("isSeached")) {
                    field.setIsSeached(defaultRuleJson.getString("isSeached"));
                }
                field.setSelectSource(defaultRuleJson.getString("selectSource"));
                // The source choices are the data sources of the field's object type, with the
                // stored source marked. The options depend on the column: built-in type,
                // lifecycle, phase and point columns load their values from the other services,
                // and other select fields read options from their data source with the default
                // marked.
                field.setSourceList(getPreSourceList(field.getObjectType(), field.getSelectSource()));
                if (FieldUtil.FIELD_NAME_TYPEID.equals(field.getColName()) && !"TSK".equals(field.getObjectType()) && !StringUtils.isWorkflow(field.getObjectType())) {
                    field.setOptionList(typeService.getAllTypeListByObjectType(field.getObjectType()));
                }
                else if (FieldUtil.FIELD_NAME_LIFECYCLEID.equals(field.getColName())) {
                    field.setOptionList(lifecycleService.getAllLifecycleListByObjectType(field.getObjectType()));
                }
                else if (FieldUtil.FIELD_NAME_PHASEID.equals(field.getColName())) {
                    field.setOptionList(lifecycleService.getAllLifecyclePhaseListByTypeIdOrLifecycleId(field.getDataMap(), field.getObjectType()));
                }
                else if (FieldUtil.FIELD_NAME_POINTID.equals(field.getColName())) {
                    field.setOptionList(rewService.getPointList());
                }
                else if (FieldUtil.FIELD_NAME_TYPEID.equals(field.getColName()) && "PMI".equals(field.getObjectType())) {
                    field.setOptionList(typeService.getAllTypeListByObjectType("PJT"));
                }
                else if (FieldUtil.FIELD_NAME_LEVELID.equals(field.getColName()) && "PMI".equals(field.getObjectType())) {
                    FieldDO pjtLevelField = ConstantUtils.getFieldByColNameFromCache("PJT", FieldUtil.FIELD_NAME_LEVELID);
                    field.setOptionList(getPreOptionList(pjtLevelField.getSelectSource(), field.getDefaultValue(), ""));
                }
                else {
                    field.setOptionList(getPreOptionList(field.getSelectSource(), field.getDefaultValue(), ""));
                }
                // selectSource and selectDefault are overwritten with the checked entries, and
                // with several checked the last in list order wins. The select default uses the
                // option id, while the radio and checkbox defaults below use the option name.
                if (StringUtils.isNotEmpty(field.getSourceList())) {
                    for (Select select : field.getSourceList()) {
                        if (select.isChecked()) {
                            field.setSelectSource(select.getId());
                        }
                    }
                }
                if (StringUtils.isNotEmpty(field.getOptionList())) {
                    for (Tree tree : field.getOptionList()) {
                        if (tree.isChecked()) {
                            field.setSelectDefault(tree.getId());
                        }
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_RADIO.equalsIgnoreCase(field.getHtmlType())) {
                // Source and option lists are filled only when radioSource is present in the JSON,
                // and options only when that source is non-empty.
                if (defaultRuleJson.has("radioSource")) {
                    field.setRadioSource(defaultRuleJson.getString("radioSource"));
                    field.setSourceList(getPreSourceList(field.getObjectType(), field.getRadioSource()));
                    if (StringUtils.isNotEmpty(field.getRadioSource())) {
                        field.setOptionList(getPreOptionList(field.getRadioSource(), field.getDefaultValue(), ""));
                    }
                }
                if (StringUtils.isNotEmpty(field.getSourceList())) {
                    for (Select select : field.getSourceList()) {
                        if (select.isChecked()) {
                            field.setRadioSource(select.getId());
                        }
                    }
                }
                if (StringUtils.isNotEmpty(field.getOptionList())) {
                    for (Tree tree : field.getOptionList()) {
                        if (tree.isChecked()) {
                            field.setRadioDefault(tree.getName());
                        }
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_CHECKBOX.equalsIgnoreCase(field.getHtmlType())) {
                field.setCheckboxSource(defaultRuleJson.getString("checkboxSource"));
                field.setSourceList(getPreSourceList(field.getObjectType(), field.getCheckboxSource()));
                if (StringUtils.isNotEmpty(field.getCheckboxSource())) {
                    field.setOptionList(getPreOptionList(field.getCheckboxSource(), field.getDefaultValue(), ""));
                }
                if (StringUtils.isNotEmpty(field.getSourceList())) {
                    for (Select select : field.getSourceList()) {
                        if (select.isChecked()) {
                            field.setCheckboxSource(select.getId());
                        }
                    }
                }
                if (StringUtils.isNotEmpty(field.getOptionList())) {
                    for (Tree tree : field.getOptionList()) {
                        if (tree.isChecked()) {
                            field.setCheckboxDefault(tree.getName());
                        }
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_NUMBER.equalsIgnoreCase(field.getHtmlType())) {
                if (defaultRuleJson.has("numberFormat")) {
                    field.setNumberFormat(defaultRuleJson.getString("numberFormat"));
                }
                // A stored unitId is applied only when the unit is still found in the cache, and
                // its name is filled in for display; otherwise unitId keeps the field's current
                // value.
                if (defaultRuleJson.has("unitId")) {
                    String unitId = defaultRuleJson.getString("unitId");
                    UnitDO unit = ConstantUtils.getUnitByIdFromCache(unitId);
                    if (unit != null) {
                        field.setUnitId(unitId);
                        field.setUnitName(unit.getName());
                    }
                }
                if (StringUtils.isEqualsOne(field.getNumberFormat(), FieldDO.NUMBER_FORMAT_D, FieldDO.NUMBER_FORMAT_P)) {
                    if (defaultRuleJson.has("numberMin")) {
                        field.setNumberMin(defaultRuleJson.getString("numberMin"));
                    }
                    if (defaultRuleJson.has("numberMax")) {
                        field.setNumberMax(defaultRuleJson.getString("numberMax"));
                    }
                    if (defaultRuleJson.has("numberPrecision")) {
                        field.setNumberPrecision(defaultRuleJson.getString("numberPrecision"));
                    }
                }
                else {
                    if (defaultRuleJson.has("greenLight")) {
                        field.setGreenLight(defaultRuleJson.getString("greenLight"));
                    }
                    if (defaultRuleJson.has("redLight")) {
                        field.setRedLight(defaultRuleJson.getString("redLight"));
                    }
                }
                field.setNumberValue(field.getDefaultValue());
            }
            else if (FieldDO.FIELD_TYPE_DATE.equalsIgnoreCase(field.getHtmlType())) {
                if (defaultRuleJson.has("dateDefaultRule")) {
                    field.setDateDefaultRule(defaultRuleJson.getString("dateDefaultRule"));
                }
                if (defaultRuleJson.has("dateFormatRule")) {
                    field.setDateFormatRule(defaultRuleJson.getString("dateFormatRule"));
                }
                if (FieldDO.DATE_RULE_FD.equalsIgnoreCase(field.getDateDefaultRule())) {
                    field.setFixedDate(field.getDefaultValue());
                }
                else if (FieldDO.DATE_RULE_PD.equalsIgnoreCase(field.getDateDefaultRule())) {
                    field.setPeriodDate(field.getDefaultValue());
                    if (defaultRuleJson.has("periodDateText")) {
                        field.setPeriodDateText(defaultRuleJson.getString("periodDateText"));
                        field.setPeriodDateLevelValue(defaultRuleJson.getString("periodDateLevelValue"));
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_USER.equalsIgnoreCase(field.getHtmlType())) {
                if (defaultRuleJson.has("userDefaultRule")) {
                    field.setUserDefaultRule(defaultRuleJson.getString("userDefaultRule"));
                }
                if (defaultRuleJson.has("userIsMul")) {
                    field.setUserIsMul(defaultRuleJson.getString("userIsMul"));
                }
                // For the four known rules, defaultValue and the stored text are passed through
                // filterInvalidCharacter and written to the property pair of that rule; a
                // system-role default without stored text gets the role's name looked up by id.
                if (StringUtils.isEqualsOne(field.getUserDefaultRule(), FieldDO.USER_RULE_FU, FieldDO.USER_RULE_SR,
                        FieldDO.USER_RULE_PR, FieldDO.USER_RULE_DR)) {
                    String defaultValue = field.getDefaultValue();
                    String defaultText = null;
                    if (defaultRuleJson.has("userDefaultText")) {
                        defaultText = defaultRuleJson.getString("userDefaultText");
                    }
                    defaultValue = StringUtils.filterInvalidCharacter(defaultValue);
                    defaultText = StringUtils.filterInvalidCharacter(defaultText);
                    if (FieldDO.USER_RULE_FU.equals(field.getUserDefaultRule())) {
                        field.setUserDefault(defaultValue);
                        field.setUserDefaultList(ConstantUtils.getUserListByIds(defaultValue));
                        field.setUserDefaultText(defaultText);
                    }
                    else if (FieldDO.USER_RULE_SR.equals(field.getUserDefaultRule())) {
                        field.setUserSysRoleDefault(defaultValue);
                        if (StringUtils.isNotEmpty(defaultValue) && StringUtils.isEmpty(defaultText)) {
                            RoleDO role = hqlDao.getObject(RoleDO.class, defaultValue);
                            if (role != null) {
                                defaultText = role.getRoleName();
                            }
                        }
                        field.setUserSysRoleDefaultText(defaultText);
                    }
                    else if (FieldDO.USER_RULE_PR.equals(field.getUserDefaultRule())) {
                        field.setUserPjtRoleDefault(defaultValue);
                        field.setUserPjtRoleDefaultText(defaultText);
                    }
                    else if (FieldDO.USER_RULE_DR.equals(field.getUserDefaultRule())) {
                        field.setUserDptRoleDefault(defaultValue);
                        field.setUserDptRoleDefaultText(defaultText);
                    }
                }
            }
            else if (FieldDO.FIELD_TYPE_DEPT.equalsIgnoreCase(field.getHtmlType())) {
                field.setDeptDefaultRule(defaultRuleJson.getString("deptDefaultRule"));
                if (FieldDO.DEPT_RULE_FD.equalsIgnoreCase(field.getDeptDefaultRule())) {
                    field.setDeptDefault(StringUtils.filterInvalidCharacter(field.getDefaultValue()));
                    field.setDeptDefaultText(StringUtils.filterInvalidCharacter(defaultRuleJson.getString("deptDefaultText")));
                }
            }
            else if (FieldDO.FIELD_TYPE_SIGN.equalsIgnoreCase(field.getHtmlType()) || FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
                if (defaultRuleJson.has("signDefaultRule")) {
                    field.setSignDefaultRule(defaultRuleJson.getString("signDefaultRule"));
                }
                if (defaultRuleJson.has("isShowed")) {
                    field.setIsShowed(defaultRuleJson.getString("isShowed"));
                }
                // Colours are read only for a non-ZDY rule and only when the stored value is
                // non-empty, so an empty stored colour does not overwrite the current one.
                if (!FieldDO.SIGN_RULE_ZDY.equalsIgnoreCase(field.getSignDefaultRule())) {
                    if (defaultRuleJson.has("bgColor") && StringUtils.isNotEmpty(defaultRuleJson.getString("bgColor"))) {
                        field.setBgColor(defaultRuleJson.getString("bgColor"));
                    }
                    if (defaultRuleJson.has("fColor") && StringUtils.isNotEmpty(defaultRuleJson.getString("fColor"))) {
                        field.setfColor(defaultRuleJson.getString("fColor"));
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return field;
    }

    /**
     * 获取上一字段列表
     * @param curField
     * @param preFiledName
     * @param isGroup
     * @return
     */
    @Override
    public List<Select> getPreFieldList(FieldDO curField, StringBuffer preFiledName, boolean isGroup) {
        // Lists the fields of the current object type in order as predecessor choices, or, with
        // isGroup, only custom-group fields as parent choices. Each label is HTML: an icon element
        // chosen by html type followed by the show name. preFiledName receives the label of the
        // chosen entry.
        List<Select> selectList = new ArrayList<Select>();
        try {
            List<Object> params = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from FieldDO t, FieldNumDO tn where t.id = tn.fieldId and t.isValid = 'Y' ");
            if (StringUtils.isNotEmpty(curField.getObjectType())) {
                sb.append(" and tn.objectType = ?");
                params.add(curField.getObjectType());
            }
            if (isGroup) {
                sb.append(" and t.htmlType = ?");
                params.add(FieldDO.FIELD_TYPE_CUSTOM_GROUP);
            }
            sb.append(" order by tn.orderNum");
            List<Object> list = hqlDao.getAllByHql(sb.toString(), params.toArray());
            if (StringUtils.isNotEmpty(list)) {
                Select select = null;
                FieldDO field = null;
                Object[] arr = null;
                for (Object object : list) {
                    arr = (Object[]) object;
                    field = (FieldDO) arr[0];
                    select = new Select();
                    select.setId(field.getId());
                    // The entry equal to preFieldId, or parentId when isGroup, is checked and its
                    // label appended. When the loop reaches the current field itself, the entry
                    // just before it is checked as well and its label appended, so an edited field
                    // defaults to its actual predecessor.
                    if ((!isGroup && field.getId().equals(curField.getPreFieldId())) || (isGroup && field.getId().equals(curField.getParentId()))) {
                        select.setChecked(true);
                        preFiledName.append("<i class='" + StringUtils.getIconByFieldHtmlType(field.getHtmlType()) + " mr5'></i>" + field.getShowName());
                    }
                    else if (field.getId().equals(curField.getId()) && selectList.size() > 0) {
                        selectList.get(selectList.size() - 1).setChecked(true);
                        preFiledName.append(selectList.get(selectList.size() - 1).getText());
                    }
                    select.setText("<i class='" + StringUtils.getIconByFieldHtmlType(field.getHtmlType()) + " mr5'></i>" + field.getShowName());
                    // The current field is left out of its own list; for a new field with no id,
                    // every row is kept.
                    if (StringUtils.isEmpty(curField.getId()) || !curField.getId().equals(field.getId())) {
                        selectList.add(select);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return selectList;
    }

    /**
     * 按照id删除字段
     * @param objectType 为空或公共视图时从所有关联对象中移除
     */
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    @Override
    public int remove(String ids, String objectType) {
        try {
            // Returns 0 on success or empty ids, and 1 after a logged failure with rollback
            // requested. With an object type other than the COM view only that type is affected;
            // otherwise the fields are deleted everywhere.
            if (StringUtils.isEmpty(ids)) {
                return 0;
            }
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(ids, idParams);
            List<FieldDO> fieldList = hqlDao.getAllByHql("from FieldDO where id in(" + idPlaceholders + ")", idParams.toArray());
            List<String> fieldIdList = new ArrayList<String>();
            FieldDO tempField = null;
            for (FieldDO field : fieldList) {
                // Per-type mode deletes ordinary fields: they are queued, dropped from the id
                // cache and lose their column. Common fields are only unlinked: the column is
                // removed through a clone limited to this type, and the type is filtered out of
                // their list.
                if (StringUtils.isNotEmpty(objectType) && !FieldDO.FIELD_VIEW_COM.equalsIgnoreCase(objectType)) {
                    //公共字段在列表中不会把自己删除
                    if (!FieldDO.FIELD_TYPE_COMMON.equals(field.getFieldType())) {
                        fieldIdList.add(field.getId());
                        ConstantUtils.fieldCacheMap.remove(field.getId());
                        FieldAddUtil.removeFieldFromDB(field);
                    }
                    else {
                        tempField = field.clone();
                        tempField.setObjectType(objectType);
                        FieldAddUtil.removeFieldFromDB(tempField);
                        field.setObjectType(StringUtils.filterStrFromValue(field.getObjectType(), objectType, ","));
                        hqlDao.saveOrUpdateObject(field);
                    }
                }
                else {
                    // Global mode queues every field and removes its column from each linked type
                    // in turn, one clone per type; for example objectType "A,B" gives two
                    // removeFieldFromDB calls, for A and for B.
                    fieldIdList.add(field.getId());
                    if (StringUtils.isNotEmpty(field.getObjectType())) {
                        List<String> tempTypeList = StringUtils.getListFromString(field.getObjectType(), ",");
                        for (String tempType : tempTypeList) {
                            tempField = field.clone();
                            tempField.setObjectType(tempType);
                            FieldAddUtil.removeFieldFromDB(tempField);
                        }
                    }
                }
            }
            //删除富文本编辑器上传的图片
            String newIds = StringUtils.getStringFromList(fieldIdList, ",");
            // Images and field rows are removed only for queued ids, so common fields unlinked in
            // per-type mode survive. Children of deleted groups are detached by blanking their
            // parentId. With nothing queued, the placeholder binds an empty string and matches
            // only an empty id.
            FileUtil.removeSummerImg(newIds, "FIELD");

            List<Object> newIdParams = new ArrayList<>();
            String newIdPlaceholders = buildIdPlaceholders(newIds, newIdParams);
            hqlDao.executeByHql("delete from FieldDO where id in(" + newIdPlaceholders + ")", newIdParams.toArray());
            hqlDao.executeByHql("update FieldDO set parentId = '' where parentId in(" + newIdPlaceholders + ")", newIdParams.toArray());
            // Per-type mode deletes this type's ordering rows for all requested ids, plus every
            // ordering row of the deleted fields in other scopes; global mode deletes all ordering
            // rows for the requested ids.
            if (StringUtils.isNotEmpty(objectType) && !FieldDO.FIELD_VIEW_COM.equalsIgnoreCase(objectType)) {
                List<Object> numParams = new ArrayList<>();
                numParams.add(objectType);
                String numPlaceholders = buildIdPlaceholders(ids, numParams);
                hqlDao.executeByHql("delete from FieldNumDO where objectType = ? and fieldId in(" + numPlaceholders + ")", numParams.toArray());
                hqlDao.executeByHql("delete from FieldNumDO where fieldId in(" + newIdPlaceholders + ")", newIdParams.toArray());
            }
            else {
                hqlDao.executeByHql("delete from FieldNumDO where fieldId in(" + idPlaceholders + ")", idParams.toArray());
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
        return 0;
    }

    /**
     * 获取所有数据源列表
     * @return
     */
    @Override
    @Cacheable(value = "SourceList")
    public List<DataSourceDO> getDataSourceList(String type) {
        // Cached in SourceList under the type argument, and an empty type returns all sources.
        // Sources are put into dataSourceCacheMap by id only when the method body actually runs,
        // not on a cache hit. Returns null if the query fails.
        List<DataSourceDO> dataSourceList = null;
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from DataSourceDO where 1 = 1");
            if (StringUtils.isNotEmpty(type)) {
                sb.append(" and objectType = ?");
                paramList.add(type);
            }
            sb.append(" order by orderNum");
            dataSourceList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            if (StringUtils.isNotEmpty(dataSourceList)) {
                for (DataSourceDO source : dataSourceList) {
                    ConstantUtils.dataSourceCacheMap.put(source.getId(), source);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return dataSourceList;
    }

    /**
     * 根据数据源获取选项
     * @param sourceId
     * @return
     */
    @Override
    @Cacheable(value = "OptionList")
    public List<Tree<DataOptionDO>> getDataOptionList(String sourceId, String selectedId, String isSelect) {
        // Cached in OptionList under all three arguments. Valid options of the source, or of every
        // source when sourceId is empty, become flat tree nodes with selectedId checked, and each
        // option is also stored in dataOptionCacheMap by id.
        List<Tree<DataOptionDO>> trees = new ArrayList<Tree<DataOptionDO>>();
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from DataOptionDO where isValid = 'Y' ");
            if (StringUtils.isNotEmpty(sourceId)) {
                sb.append(" and dataBaseId = ?");
                paramList.add(sourceId);
            }
            //多级情况下先按序号正序查询
            sb.append(" order by orderNum");
            List<DataOptionDO> dataOptionList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            if (StringUtils.isNotEmpty(dataOptionList)) {
                for (DataOptionDO option : dataOptionList) {
                    ConstantUtils.dataOptionCacheMap.put(option.getId(), option);
                    Tree<DataOptionDO> tree = new Tree<DataOptionDO>();
                    tree.setId(option.getId());
                    tree.setParentId(option.getParentId());
                    tree.setText(option.getName());
                    tree.setName(option.getName());
                    if (StringUtils.isEquals(option.getId(), selectedId)) {
                        tree.setChecked(true);
                    }
                    tree.setBgColor(option.getBgColor());
                    tree.setfColor(option.getFColor());
                    trees.add(tree);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        List<Tree<DataOptionDO>> list = null;
        // isSelect Y shapes the nodes with BuildTree.buildSelect and any other value nests them
        // with buildOptionList; a failed query still reaches this point with an empty list.
        if (Constant.VALID_Y.equals(isSelect)) {
            list = BuildTree.buildSelect(trees);
        }
        else {
            list = buildOptionList(trees);
        }
        return list;
    }

    /**
     * Nests the flat nodes. Nodes with an empty parentId become roots with pad 0, and each level
     * below adds 18, so a grandchild has pad 36. Nodes whose parent is absent from the list are
     * dropped, and null input returns null. The parent links are expected to form a tree, since
     * the recursion follows them without tracking visited nodes.
     */
    public <T> List<Tree<T>> buildOptionList(List<Tree<T>> nodes) {
        if (nodes == null) {
            return null;
        }

        List<Tree<T>> topNodes = new ArrayList<Tree<T>>();

        for (Tree<T> node : nodes) {
            if (StringUtils.isEmpty(node.getParentId())) {
                node.setPad(0);
                node.setChildren(getBuildOptionListChildren(nodes, node.getId(), node.getPad()));
                // This overload sets the has-children flag, separate from the child list assigned
                // on the line before.
                if (StringUtils.isNotEmpty(node.getChildren())) {
                    node.setChildren(true);
                }
                topNodes.add(node);
            }
        }
        return topNodes;
    }

    /**
     * Scans the whole list for nodes whose parentId equals id, gives each the parent's pad plus
     * 18, marks it as having a parent and recurses for its own children; every level rescans all
     * nodes.
     */
    public <T> List<Tree<T>> getBuildOptionListChildren(
            List<Tree<T>> nodes, String id, Integer pad) {
        List<Tree<T>> newNodes = new ArrayList<Tree<T>>();
        for (Tree<T> node : nodes) {
            if (id.equals(node.getParentId())) {
                node.setPad(pad + 18);
                node.setChildren(getBuildOptionListChildren(nodes, node.getId(), node.getPad()));
                node.setHasParent(true);
                if (StringUtils.isNotEmpty(node.getChildren())) {
                    node.setChildren(true);
                }
                newNodes.add(node);
            }
        }
        return newNodes;
    }

    /**
     * 获取树形目录
     * @param id
     * @return
     */
    public Tree<MenuDO> getSysMenuTree(String id) {
        // Loads the menus the user reaches through role links, limited to types '0' and '1' and
        // ordered by orderNum, as tree nodes carrying url and icon attributes. Exceptions are
        // ignored without logging, and BuildTree.build still runs on whatever nodes were
        // collected.
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select m ");
            sb.append(" from MenuDO m");
            sb.append(" left join RoleMenuDO rm on rm.menuId = m.id");
            sb.append(" left join UserRoleDO ur on ur.roleId = rm.roleId");
            // Although the joins are left joins, the condition on ur.userId keeps only menus
            // linked to a role the user holds.
            sb.append(" where ur.userId = ? and m.type in('0', '1') order by m.orderNum");
            List<MenuDO> menuDOs = hqlDao.getAllByHql(sb.toString(), id);
            for (MenuDO sysMenuDO : menuDOs) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(sysMenuDO.getId());
                tree.setParentId(sysMenuDO.getParentId());
                tree.setText(sysMenuDO.getName());
                Map<String, Object> attributes = new HashMap<String, Object>(16);
                attributes.put("url", sysMenuDO.getUrl());
                attributes.put("icon", sysMenuDO.getIcon());
                tree.setAttributes(attributes);
                trees.add(tree);
            }
        } catch (Exception e) {
        }
        Tree<MenuDO> t = BuildTree.build(trees);
        return t;
    }

    /**
     * 获取已有数据待选项
     * @param type
     * @param selectedId
     * @return
     */
    @Override
    public List<Select> getPreSourceList(String type, String selectedId) {
        // Turns the data sources of the given type into choices and checks the one whose id equals
        // selectedId; none is checked when selectedId is null or unmatched, and an empty list is
        // returned on failure.
        List<Select> selectList = new ArrayList<Select>();
        try {
            List<DataSourceDO> list = getDataSourceList(type);
            if (StringUtils.isNotEmpty(list)) {
                Select select = null;
                for (DataSourceDO source : list) {
                    select = new Select();
                    select.setId(source.getId());
                    select.setText(source.getName());
                    if (source.getId().equals(selectedId)) {
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return selectList;
    }

    /**
     * 获取已有选项
     * @param sourceId
     * @return
     */
    @Override
    public List<Tree<DataOptionDO>> getPreOptionList(String sourceId, String selectedId, String type) {
        List<Tree<DataOptionDO>> trees = new ArrayList<Tree<DataOptionDO>>();
        // An empty sourceId returns an empty list without querying.
        if (StringUtils.isEmpty(sourceId)) {
            return trees;
        }
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from DataOptionDO where isValid = 'Y'");
            if (StringUtils.isNotEmpty(sourceId)) {
                sb.append(" and dataBaseId = ?");
                paramList.add(sourceId);
            }
            // type "1" returns the siblings of the selected option: its parent's children, or the
            // top level when it has no parent. type "2" returns the children of selectedId, or the
            // top level when it is empty. Any other type returns all valid options of the source.
            if ("1".equals(type)) {
                if (StringUtils.isEmpty(selectedId)) {
                    sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
                }
                else {
                    // The selected option is read from the option cache to learn its parent, which
                    // its siblings share.
                    DataOptionDO option = ConstantUtils.getDataOptionByIdFromCache(selectedId);
                    if (StringUtils.isEmpty(option.getParentId())) {
                        sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
                    }
                    else {
                        sb.append(" and parentId = ?");
                        paramList.add(option.getParentId());
                    }
                }
            }
            else if ("2".equals(type)) {
                if (StringUtils.isNotEmpty(selectedId)) {
                    sb.append(" and parentId = ?");
                    paramList.add(selectedId);
                }
                else {
                    sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
                }
            }
            sb.append(" order by orderNum");
            List<DataOptionDO> dataOptionList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            // selectedId may hold several comma-separated ids and each matching option is checked;
            // for example "o1,o3" checks two options.
            List<String> selectedIdList = new ArrayList<String>();
            if (StringUtils.isNotEmpty(selectedId)) {
                selectedIdList = StringUtils.getListFromString(selectedId, ",");
            }
            if (StringUtils.isNotEmpty(dataOptionList)) {
                for (DataOptionDO option : dataOptionList) {
                    Tree<DataOptionDO> tree = new Tree<DataOptionDO>();
                    tree.setId(option.getId());
                    tree.setParentId(option.getParentId());
                    tree.setText(option.getName());
                    tree.setName(option.getName());
                    tree.setBgColor(option.getBgColor());
                    tree.setfColor(option.getFColor());
                    if (selectedIdList.contains(option.getId())) {
                        tree.setChecked(true);
                    }
                    trees.add(tree);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        List<Tree<DataOptionDO>> t = null;
        // A non-empty type returns the flat list filtered by the level rules above, and an empty
        // type returns the nested select tree.
        if (StringUtils.isNotEmpty(type)) {
            t = trees;
        }
        else {
            t = BuildTree.buildSelectTreeList(trees);
        }
        return t;
    }

    /**
     * 获取父选项
     * @param sourceId
     * @param curId
     * @return
     */
    @Override
    public List<Tree<DataOptionDO>> getParentOptionList(String sourceId, String curId, String parentId) {
        // Offers candidate parents for curId: every valid option of the source except curId itself
        // and its descendants, so an option cannot be placed under its own subtree. parentId is
        // checked as the current choice, and an empty sourceId returns an empty list.
        List<Tree<DataOptionDO>> trees = new ArrayList<Tree<DataOptionDO>>();
        if (StringUtils.isEmpty(sourceId)) {
            return trees;
        }
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from DataOptionDO where isValid = 'Y'");
            if (StringUtils.isNotEmpty(curId)) {
                sb.append(" and id != ?");
                paramList.add(curId);
            }
            if (StringUtils.isNotEmpty(sourceId)) {
                sb.append(" and dataBaseId = ?");
                paramList.add(sourceId);
            }
            sb.append(" order by orderNum");
            List<DataOptionDO> dataOptionList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            List<Tree<DataOptionDO>> tempTrees = new ArrayList<Tree<DataOptionDO>>();
            if (StringUtils.isNotEmpty(dataOptionList)) {
                for (DataOptionDO option : dataOptionList) {
                    Tree<DataOptionDO> tree = new Tree<DataOptionDO>();
                    tree.setId(option.getId());
                    tree.setParentId(option.getParentId());
                    tree.setText(option.getName());
                    tree.setName(option.getName());
                    tree.setBgColor(option.getBgColor());
                    tree.setfColor(option.getFColor());
                    if (StringUtils.isEquals(option.getId(), parentId)) {
                        tree.setChecked(true);
                    }
                    tempTrees.add(tree);
                }
                //排除当前选项的下级选项
                List<String> exculdeIdList = BuildTree.getChildrenIdList(tempTrees, curId);
                if (StringUtils.isNotEmpty(exculdeIdList)) {
                    for (Tree<DataOptionDO> t : tempTrees) {
                        // When the current option has no descendants, the full list is used
                        // unchanged.
                        if (!exculdeIdList.contains(t.getId())) {
                            trees.add(t);
                        }
                    }
                }
                else {
                    trees = tempTrees;
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        List<Tree<DataOptionDO>> t = BuildTree.buildSelectTreeList(trees);
        return t;
    }

    /**
     * Returns 0 on success, and 1 when a linked field's save returns a message or an exception is
     * caught; only the catch block requests rollback.
     */
    @Override
    @CacheEvict(value = { "SourceList" }, allEntries = true)
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int saveOrUpdateSource(DataSourceDO source) {
        try {
            // With a predecessor, the source takes the next number after it, and every source
            // numbered above the predecessor moves up one, across all object types. Example: with
            // a predecessor at 3, sources 4 and 5 become 5 and 6 and the new source gets 4.
            // Otherwise a source without orderNum gets the overall maximum plus one, or 1 when the
            // maximum is null or no row returns.
            if (StringUtils.isNotEmpty(source.getPreSourceId())) {
                DataSourceDO ds = hqlDao.getObject(DataSourceDO.class, source.getPreSourceId());
                source.setOrderNum(ds.getOrderNum() + 1);
                hqlDao.executeByHql("update DataSourceDO set orderNum = orderNum + 1 where orderNum > ?", ds.getOrderNum());
            }
            else if (StringUtils.isEmpty(source.getOrderNum())) {
                List<Integer> list = hqlDao.getAllByHql("select max(orderNum) from DataSourceDO");
                if (StringUtils.isNotEmpty(list)) {
                    source.setOrderNum((StringUtils.isEmpty(list.get(0)) ? 0 : list.get(0)) + 1);
                }
                else {
                    source.setOrderNum(1);
                }
            }
            hqlDao.saveOrUpdateObject(source);
            ConstantUtils.dataSourceCacheMap.put(source.getId(), source);
            //更新与之关联的字段关系
            if (StringUtils.isNotEmpty(source.getLinkFieldId())) {
                List<String> fieldIdList = StringUtils.getListFromString(source.getLinkFieldId(), ",");
                StringBuffer sb = new StringBuffer();
                sb.append("from DataSourceDO where objectType = ? and id != ?");
                List<Object> paramList = new ArrayList<>();
                paramList.add(source.getObjectType());
                paramList.add(source.getId());
                List<String> fieldList = new ArrayList<String>();
                FieldDO field = null;
                int i = 0;
                for (String fieldId : fieldIdList) {
                    // Example with ids f1 and f2: the query gains " and ( linkFieldId like ? or
                    // linkFieldId like ?)" bound to %f1% and %f2%. The closing parenthesis is
                    // added on the last id, so the query is complete only once the loop finishes.
                    if (i == 0) {
                        sb.append(" and (");
                    }
                    else {
                        sb.append(" or ");
                    }
                    sb.append(" linkFieldId like ?");
                    paramList.add("%" + fieldId + "%");
                    field = ConstantUtils.getFieldByIdFromCache(fieldId, source.getObjectType());
                    if (FieldDO.FIELD_TYPE_SELECT.equalsIgnoreCase(field.getHtmlType())) {
                        field.setSelectSource(source.getId());
                    }
                    else if (FieldDO.FIELD_TYPE_RADIO.equalsIgnoreCase(field.getHtmlType())) {
                        field.setRadioSource(source.getId());
                    }
                    else if (FieldDO.FIELD_TYPE_CHECKBOX.equalsIgnoreCase(field.getHtmlType())) {
                        field.setCheckboxSource(source.getId());
                    }
                    //关联字段不调整排序
                    field.setIsAllowSort(Constant.VALID_N);
                    // A non-empty message from saveOrUpdate ends the method with 1 before the
                    // remaining fields and the link cleanup are processed.
                    if (StringUtils.isNotEmpty(saveOrUpdate(field))) {
                        return 1;
                    }
                    if (i == fieldIdList.size() - 1) {
                        sb.append(")");
                    }
                    i++;
                }
                // Other sources of the same object type that still list one of these ids have it
                // removed from their comma lists.
                List<DataSourceDO> dataSourceList = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
                //如果原来有绑定这个字段，则把原来的绑定清除，重新绑定
                if (StringUtils.isNotEmpty(dataSourceList)) {
                    for (DataSourceDO dataSource : dataSourceList) {
                        for (String fieldId : fieldIdList) {
                            if (StringUtils.isNotEmpty(dataSource.getLinkFieldId()) && dataSource.getLinkFieldId().contains(fieldId)) {
                                dataSource.setLinkFieldId(dataSource.getLinkFieldId().replaceAll("," + fieldId, "").replaceAll(fieldId, ""));
                            }
                        }
                    }
                    hqlDao.updateObjectList(dataSourceList);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
        return 0;
    }

    @Override
    public DataSourceDO getSource(String id) {
        // Fills preSourceId and preSourceName with the source just before this one in orderNum
        // order. The comparison runs among sources of the same object type, or among all sources
        // when it has none. The first source gets no predecessor, and an orderNum of 0 or less
        // skips the lookup. Returns null when loading fails.
        DataSourceDO dataSource = null;
        try {
            dataSource = hqlDao.getObject(DataSourceDO.class, id);
            if (dataSource.getOrderNum() > 0) {
                List<Object> paramList = new ArrayList<>();
                StringBuffer sb = new StringBuffer();
                sb.append("from DataSourceDO");
                if (StringUtils.isNotEmpty(dataSource.getObjectType())) {
                    sb.append(" where objectType = ?");
                    paramList.add(dataSource.getObjectType());
                }
                sb.append(" order by orderNum ");
                List<DataSourceDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
                for (int i = 0; i < list.size(); i++) {
                    if (dataSource.getId().equals(list.get(i).getId())) {
                        if (i > 0) {
                            DataSourceDO preSource = list.get(i - 1);
                            dataSource.setPreSourceId(preSource.getId());
                            dataSource.setPreSourceName(preSource.getName());
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return dataSource;
    }

    @Override
    public DataOptionDO getOption(String id) {
        // Sets preId to the sibling just before this option, meaning the same data source, the
        // same parent or top level, and the largest orderNum below its own, taken as the last row
        // of the ascending list; level is set to "0" only when such a sibling exists.
        DataOptionDO dataOption = null;
        try {
            dataOption = hqlDao.getObject(DataOptionDO.class, id);
            if (dataOption.getOrderNum() > 0) {
                List<Object> paramList = new ArrayList<>();
                StringBuffer sb = new StringBuffer();
                sb.append("from DataOptionDO where 1 = 1");
                if (StringUtils.isNotEmpty(dataOption.getDataBaseId())) {
                    sb.append(" and dataBaseId = ?");
                    paramList.add(dataOption.getDataBaseId());
                }
                if (StringUtils.isNotEmpty(dataOption.getParentId())) {
                    sb.append(" and parentId = ?");
                    paramList.add(dataOption.getParentId());
                }
                else {
                    sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
                }
                sb.append(" and orderNum < ? order by orderNum ");
                paramList.add(dataOption.getOrderNum());
                List<DataOptionDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
                if (StringUtils.isNotEmpty(list)) {
                    dataOption.setPreId(list.get(list.size() - 1).getId());
                    dataOption.setLevel("0");
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return dataOption;
    }

    /**
     * 删除数据源，不删除真实数据
     * @param ids
     * @return
     */
    @CacheEvict(value = { "SourceList" }, allEntries = true)
    @Override
    public int removeSource(String ids) {
        // Options of the removed sources are soft-deleted by setting isValid N while the sources
        // themselves are deleted; an empty ids string binds one empty parameter and matches only
        // an empty id. Returns 0 or 1.
        try {
            //删除与之关联的选项，假删除
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(ids, idParams);
            hqlDao.executeByHql("update DataOptionDO set isValid = 'N' where dataBaseId in(" + idPlaceholders + ")", idParams.toArray());
            //删除数据源
            hqlDao.executeByHql("delete from DataSourceDO where id in(" + idPlaceholders + ")", idParams.toArray());
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return 1;
        }
        return 0;
    }

    /**
     * 保存或修改选项
     * @param option
     * @return
     */
    @CacheEvict(value = { "OptionList" }, allEntries = true)
    @Override
    public int saveOrUpdateOption(DataOptionDO option) {
        // With preId, the option moves under the predecessor's parent and takes the next number.
        // Options of that data source numbered above the predecessor move up one, whatever their
        // parent. A new option without orderNum gets the maximum over all options plus one. A new
        // option with orderNum is reset to 1, and options of its source above 1 move up. An
        // existing option without preId is saved as given.
        try {
            if (StringUtils.isNotEmpty(option.getPreId())) {
                DataOptionDO ds = hqlDao.getObject(DataOptionDO.class, option.getPreId());
                option.setParentId(ds.getParentId());
                option.setOrderNum(ds.getOrderNum() + 1);
                hqlDao.executeByHql("update DataOptionDO set orderNum = orderNum + 1 where orderNum > ? and dataBaseId = ?", ds.getOrderNum(), ds.getDataBaseId());
            }
            else if (option.isNew()) {
                if (StringUtils.isEmpty(option.getOrderNum())) {
                    List<Integer> list = hqlDao.getAllByHql("select max(orderNum) from DataOptionDO");
                    if (StringUtils.isNotEmpty(list)) {
                        option.setOrderNum((StringUtils.isEmpty(list.get(0)) ? 0 : list.get(0)) + 1);
                    }
                    else {
                        option.setOrderNum(1);
                    }
                }
                else {
                    option.setOrderNum(1);
                    hqlDao.executeByHql("update DataOptionDO set orderNum = orderNum + 1 where orderNum > ? and dataBaseId = ?", option.getOrderNum(), option.getDataBaseId());
                }
            }
            hqlDao.saveOrUpdateObject(option);
            ConstantUtils.dataOptionCacheMap.put(option.getId(), option);
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return 1;
        }
        return 0;
    }

    /**
     * 删除数据源选项
     * @param ids
     * @return
     */
    @CacheEvict(value = { "OptionList" }, allEntries = true)
    @Override
    public int removeOption(String ids) {
        // Options are soft-deleted by setting isValid N, so they drop out of the queries above
        // that filter on isValid = 'Y'.
        try {
            //删除与之关联的选项，假删除
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(ids, idParams);
            hqlDao.executeByHql("update DataOptionDO set isValid = 'N' where id in(" + idPlaceholders + ")", idParams.toArray());
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return 1;
        }
        return 0;
    }

    /**
     * 重新排序
     * @param id
     * @param preId
     * @param parentId
     * @return
     */
    @CacheEvict(value = { "OptionList" }, allEntries = true)
    @Override
    public String renewSort(String id, String preId, String parentId) {
        // Moves an option. After a predecessor, it adopts the predecessor's parent and number plus
        // one, and siblings numbered above the predecessor move up. Without one, it becomes first
        // under parentId or at the top level: every sibling moves up and the option takes 1.
        // Returns "0" or "1" as text.
        try {
            DataOptionDO option = hqlDao.getObject(DataOptionDO.class, id);
            StringBuffer sb = new StringBuffer();
            List<Object> paramList = new ArrayList<>();
            if (StringUtils.isNotEmpty(preId)) {
                DataOptionDO preOption = hqlDao.getObject(DataOptionDO.class, preId);
                option.setParentId(preOption.getParentId());
                option.setOrderNum(preOption.getOrderNum() + 1);
                sb.append("update DataOptionDO set orderNum = orderNum + 1 where orderNum > ? and parentId = ?");
                paramList.add(preOption.getOrderNum());
                paramList.add(preOption.getParentId());
            }
            else {
                // 0 is added first because it binds to the first ? (orderNum > ?), ahead of the
                // optional parentId.
                paramList.add(0);
                //第一步的时候，如果选择到父选项也为第一位
                if (StringUtils.isNotEmpty(parentId)) {
                    option.setParentId(parentId);
                    sb.append("update DataOptionDO set orderNum = orderNum + 1 where orderNum > ? and parentId = ?");
                    paramList.add(parentId);
                }
                else {
                    option.setParentId("");
                    sb.append("update DataOptionDO set orderNum = orderNum + 1 where orderNum > ? and " + StringUtils.getEmptyConditionForSQL("parentId"));
                }
                option.setOrderNum(1);
            }
            // The shift runs before the save, so if the option is among the shifted siblings, the
            // number set above is what gets stored.
            hqlDao.executeByHql(sb.toString(), paramList.toArray());
            hqlDao.saveOrUpdateObject(option);
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            return "1";
        }
        return "0";
    }

    @Override
    public String getFieldNamesByIds(String ids) {
        // Show names are joined with commas in query result order, which need not match the order
        // of ids; an empty string is returned when none match or the query fails.
        String names = "";
        try {
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(ids, idParams);
            List<String> nameList = hqlDao.getAllByHql("select showName from FieldDO where id in(" + idPlaceholders + ")", idParams.toArray());
            if (StringUtils.isNotEmpty(nameList)) {
                names = StringUtils.getStringFromList(nameList, ",");
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return names;
    }

    @Override
    public List<FieldDO> getFieldListByParentId(String id) {
        try {
            // A group's members are the fields whose parentId is the group id; null is returned
            // after a logged failure.
            return hqlDao.getAllByHql("from FieldDO where parentId = ?", id);
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return null;
    }

    /**
     * 取消绑定公共字段
     * @param objectType
     * @param ids
     * @return
     */
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    @Override
    public int cancelLink(String objectType, String ids) {
        try {
            // Only fields whose fieldType is common are unlinked, and other ids are ignored. Each
            // matched field loses objectType from its list and has its column for that type
            // removed through a single-type clone, and its ordering row in that scope is deleted.
            if (StringUtils.isEmpty(objectType) || StringUtils.isEmpty(ids)) {
                return 0;
            }
            List<Object> idParams = new ArrayList<>();
            String idPlaceholders = buildIdPlaceholders(ids, idParams);
            // The fieldType parameter goes after the id parameters because its ? follows the
            // in(...) list.
            idParams.add(FieldDO.FIELD_TYPE_COMMON);
            List<FieldDO> fieldList = hqlDao.getAllByHql("from FieldDO where id in(" + idPlaceholders + ") and fieldType = ?", idParams.toArray());
            List<String> fieldIds = new ArrayList<String>();
            FieldDO tempField = null;
            for (FieldDO field : fieldList) {
                field.setObjectType(StringUtils.filterStrFromValue(field.getObjectType(), objectType, ","));
                fieldIds.add(field.getId());
                tempField = field.clone();
                tempField.setObjectType(objectType);
                FieldAddUtil.removeFieldFromDB(tempField);
            }
            // ids is replaced by the ids actually matched, so ordering rows of non-common fields
            // are left alone; with no match, the placeholder binds an empty string.
            ids = StringUtils.getStringFromList(fieldIds, ",");
            hqlDao.updateObjectList(fieldList);
            List<Object> numParams = new ArrayList<>();
            String numPlaceholders = buildIdPlaceholders(ids, numParams);
            // objectType goes after the placeholders, matching its position in the delete.
            numParams.add(objectType);
            hqlDao.executeByHql("delete from FieldNumDO where fieldId in(" + numPlaceholders + ") and objectType = ?", numParams.toArray());
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
        return 0;
    }

    /**
     * 根据对象类型获取字段信息
     * @param objectType
     * @return
     */
    @Override
    public List<FieldDO> getFieldListByType(String objectType) {
        // Loads the fields of objectType with their ordering rows, unpacks each field's JSON rules
        // and refreshes fieldCacheMap. It then builds the top-level list and stores a colName map
        // of it in fieldTypeCacheMap, which saveOrUpdate only updates once the map holds entries.
        List<FieldDO> fieldList = new ArrayList<FieldDO>();
        try {
            List<Object> params = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from FieldDO t, FieldNumDO tn where t.id = tn.fieldId and t.isValid = 'Y' ");
            if (StringUtils.isNotEmpty(objectType)) {
                sb.append(" and tn.objectType = ?");
                params.add(objectType);
            }
            sb.append(" order by tn.orderNum");
            List<Object> list = hqlDao.getAllByHql(sb.toString(), params.toArray());
            List<FieldDO> tempList = new ArrayList<FieldDO>();
            if (StringUtils.isNotEmpty(list)) {
                for (Object obj : list) {
                    Object[] objArr = (Object[]) obj;
                    FieldDO field = (FieldDO) objArr[0];
                    FieldNumDO fieldNum = (FieldNumDO) objArr[1];
                    field = getFieldDefaultRuleFromJsonData(field);
                    // orderNum is copied from this scope's ordering row, since a common field can
                    // hold different positions in different object types.
                    field.setOrderNum(fieldNum.getOrderNum());
                    tempList.add(field);
                    ConstantUtils.fieldCacheMap.put(field.getId(), field);
                }
                List<String> existsList = new ArrayList<String>();
                List<String> notShowFieldList = StringUtils.getListFromString(FieldUtil.FIELD_NOT_ALLOW_SHOW, ",");
                for (FieldDO field : tempList) {
                    //去掉不在展示范围的字段
                    if (notShowFieldList.contains(field.getColName()) || existsList.contains(field.getId())) {
                        continue;
                    }
                    existsList.add(field.getId());
                    if (FieldDO.FIELD_TYPE_CUSTOM_GROUP.equals(field.getHtmlType())) {
                        field.setChildrenList(getChildrenFieldList(tempList, field.getId(), existsList));
                    }
                    fieldList.add(field);
                }
                // The map covers top-level entries only, not children nested under groups, and
                // when two entries share a colName the later one is kept.
                Map<String, FieldDO> fieldMap = new HashMap<String, FieldDO>();
                for (FieldDO field : fieldList) {
                    fieldMap.put(field.getColName(), field);
                }
                ConstantUtils.fieldTypeCacheMap.put(objectType, fieldMap);
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return fieldList;
    }

    /**
     * 获取子字段列表
     * @param fieldList
     * @param parentId
     * @param existsList
     * @return
     */
    public List<FieldDO> getChildrenFieldList(List<FieldDO> fieldList, String parentId, List<String> existsList) {
        // Collects children from anywhere in the list regardless of position and records their ids
        // in existsList so the caller skips them; an empty parentId returns an empty list.
        List<FieldDO> tempList = new ArrayList<FieldDO>();
        if (StringUtils.isNotEmpty(parentId)) {
            for (FieldDO field : fieldList) {
                if (parentId.equals(field.getParentId())) {
                    tempList.add(field);
                    existsList.add(field.getId());
                }
            }
        }
        return tempList;
    }

    /**
     * 重置树形列表
     * @param tempList
     * @return
     */
    @Override
    public List<FieldDO> resetFieldTreeList(List<FieldDO> tempList) {
        // Groups like getFieldListByType, but children are taken only from the run of rows
        // directly after the group. index is incremented before the check, so the value passed on
        // is the position of the row after the current one.
        List<String> existsList = new ArrayList<String>();
        List<FieldDO> fieldList = new ArrayList<FieldDO>();
        int index = 0;
        for (FieldDO field : tempList) {
            ++index;
            if (!existsList.contains(field.getId())) {
                existsList.add(field.getId());
                if (FieldDO.FIELD_TYPE_CUSTOM_GROUP.equals(field.getHtmlType())) {
                    field.setChildrenList(getChildrenFieldList2(tempList, field.getId(), existsList, index));
                }
                fieldList.add(field);
            }
        }
        return fieldList;
    }

    /**
     * 获取子字段列表
     * @param fieldList
     * @param parentId
     * @param existsList
     * @param index
     * @return
     */
    public List<FieldDO> getChildrenFieldList2(List<FieldDO> fieldList, String parentId, List<String> existsList, int index) {
        // Walks forward from index while rows belong to the group and stops at the first that does
        // not, and the row right after the group must itself be a child or nothing is collected.
        // Example: [G, A(G), B(G), C] gives G[A, B] with C at top level. A group in last position
        // passes an index equal to the size and collects nothing.
        List<FieldDO> tempList = new ArrayList<FieldDO>();
        if (StringUtils.isNotEmpty(parentId)) {
            for (int i = index; i < fieldList.size(); i++) {
                if (parentId.equals(fieldList.get(index).getParentId()) && parentId.equals(fieldList.get(i).getParentId())) {
                    tempList.add(fieldList.get(i));
                    existsList.add(fieldList.get(i).getId());
                }
                else {
                    break;
                }
            }
        }
        return tempList;
    }

    /**
     * 根据字段名获取字段信息
     * @param colName
     * @param objectType
     * @return
     */
    @Override
    public FieldDO getFieldByColName(String colName, String objectType) {
        try {
            // objectType is compared by equality, unlike the LIKE used for linked common fields; a
            // found field has its JSON rules unpacked, and null is returned when none is found or
            // the query fails.
            FieldDO field = hqlDao.getObjectByHql("from FieldDO where objectType = ? and colName = ?", objectType, colName);
            if (field != null) {
                field = getFieldDefaultRuleFromJsonData(field);
            }
            return field;
        } catch (Exception e) {
            LoggerUtils.error(FieldServiceImpl.class, e);
        }
        return null;
    }

    /**
     * 获取下拉框、复选框、单选框字段列表
     * @param type
     * @param linkFieldId
     * @return
     */
    @Override
    public List<Select> getSelectFieldList(String type, String linkFieldId) {
        // Query errors are not caught here and reach the caller. Columns for which
        // isNotAlowChangeField is true are skipped, and an entry is checked when its id occurs in
        // linkFieldId as a substring.
        List<FieldDO> fieldList = hqlDao.getAllByHql("from FieldDO where objectType = ? and htmlType in(?, ?, ?) order by orderNum", type, FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX);
        List<Select> selectList = new ArrayList<Select>();
        if (StringUtils.isNotEmpty(fieldList)) {
            Select select = null;
            for (FieldDO field : fieldList) {
                if (StringUtils.isNotAlowChangeField(field.getColName(), field.getObjectType())) {
                    continue;
                }
                select = new Select();
                select.setId(field.getId());
                select.setText(field.getShowName());
                if (StringUtils.isNotEmpty(linkFieldId) && linkFieldId.contains(field.getId())) {
                    select.setChecked(true);
                }
                selectList.add(select);
            }
        }
        return selectList;
    }

    @Override
    public String getUserIdByFieldRoleRule(FieldDO field, Map<String, Object> dataMap) {
        // Resolves the users a role-based default points to. The system-role rule matches the
        // stored role id directly, while the project and department rules match roles by name
        // within the project or department taken from dataMap.
        String userIds = "";
        try {
            List<Object> param = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            //系统角色
            if (FieldDO.USER_RULE_SR.equals(field.getUserDefaultRule()) && StringUtils.isNotEmpty(field.getUserSysRoleDefault())) {
                sb.append("select userId from UserRoleDO where roleId = ?");
                param.add(field.getUserSysRoleDefault());
            }
            else if (FieldDO.USER_RULE_PR.equals(field.getUserDefaultRule()) && StringUtils.isNotEmpty(field.getUserPjtRoleDefault())) {
                String projectId = MapUtils.getString(dataMap, "projectId");
                if (StringUtils.isNotEmpty(projectId)) {
                    // Here the stored default is a role name, matched against r.roleName for roles
                    // whose objectId is the project id.
                    sb.append("select ur.userId from UserRoleDO ur where exists(select 1 from RoleDO r where r.id = ur.roleId and r.objectId = ? and r.roleName = ?)");
                    param.add(projectId);
                    param.add(field.getUserPjtRoleDefault());
                }
            }
            else if (FieldDO.USER_RULE_DR.equals(field.getUserDefaultRule()) && StringUtils.isNotEmpty(field.getUserDptRoleDefault())) {
                String departmentId = MapUtils.getString(dataMap, "departmentId");
                // Without departmentId in dataMap, the department of the login user given in
                // dataMap is used. When no id is found, or the rule is none of the three, no query
                // runs and an empty string is returned.
                if (StringUtils.isEmpty(departmentId)) {
                    String loginUserId = MapUtils.getString(dataMap, WebContantUtil.LOGIN_USER_ID);
                    departmentId = ConstantUtils.getDeptIdByUserId(loginUserId);
                }
                if (StringUtils.isNotEmpty(departmentId)) {
                   sb.append("select ur.userId from UserRoleDO ur where exists(select 1 from RoleDO r where r.id = ur.roleId and r.objectId = ? and r.roleName = ?)");
                   param.add(departmentId);
                   param.add(field.getUserDptRoleDefault());
                }
            }
            if (sb.length() > 0) {
                List<String> userList = hqlDao.getAllByHql(sb.toString(), param.toArray());
                if (StringUtils.isNotEmpty(userList)) {
                    // With userIsMul Y, every matched user is joined with commas; otherwise only
                    // the first row is returned.
                    if (Constant.VALID_Y.equals(field.getUserIsMul())) {
                        userIds = StringUtils.getStringFromList(userList, ",");
                    }
                    else {
                        userIds = userList.get(0);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(FieldService.class, e);
        }
        return userIds;
    }

    /**
     * 将逗号分隔的id转换为in条件的参数占位符，并把id加入参数列表
     * @param ids
     * @param params
     * @return
     */
    private String buildIdPlaceholders(String ids, List<Object> params) {
        // Example: "a,b,c" returns "?, ?, ?" and appends a, b and c to params. An empty ids string
        // returns "?" and appends an empty string, which keeps "in(?)" valid. Ids are appended
        // after whatever params already holds, so callers add parameters for earlier ? markers
        // first.
        List<String> idList = StringUtils.isEmpty(ids) ? new ArrayList<String>() : StringUtils.getListFromString(ids, ",");
        StringBuilder placeholders = new StringBuilder();
        for (String id : idList) {
            if (placeholders.length() > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            params.add(id);
        }
        if (placeholders.length() == 0) {
            placeholders.append("?");
            params.add("");
        }
        return placeholders.toString();
    }

}
