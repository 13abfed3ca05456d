/*
 * Declares the service over field definitions of object types: single fields and their defaults,
 * common fields linked to a type, sort order, data sources with their option trees, and lookups by
 * column name or role rule. FieldUtil reaches an implementation through
 * ServiceConstant.getFieldService() and builds its column maps, edit page field lists and required
 * task fields on getFieldListByType.
 */
package com.dream.field.service;

import java.util.List;
import java.util.Map;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.DataSourceDO;
import com.dream.field.domain.FieldDO;

/**
 * <pre>
 * Description: fields of the object types, their data sources and options.
 * </pre>
 */
public interface FieldService {

	FieldDO get(String id);

	String saveOrUpdate(FieldDO field);

	String getLinkedCommonFieldByType(String objectType);

	int saveLinkedCommonField(String objectType, String selectIds, String preId);

	int delLinkedCommonField(String objectType, String delIds);

	FieldDO getFieldDefaultRuleFromJsonData(FieldDO field);

	List<Select> getPreFieldList(FieldDO curField, StringBuffer preFiledName, boolean isGroup);

	int remove(String ids, String objectType);

	List<DataSourceDO> getDataSourceList(String type);

	List<Tree<DataOptionDO>> getDataOptionList(String sourceId, String selectedId, String isSelect);

	List<Select> getPreSourceList(String type, String selectedId);

	List<Tree<DataOptionDO>> getPreOptionList(String sourceId, String selectedId, String type);

	List<Tree<DataOptionDO>> getParentOptionList(String sourceId, String curId, String parentId);

	int saveOrUpdateSource(DataSourceDO source);

	DataSourceDO getSource(String id);

	DataOptionDO getOption(String id);

	int removeSource(String ids);

	int saveOrUpdateOption(DataOptionDO option);

	int removeOption(String ids);

	String renewSort(String id, String preId, String parentId);

	String getFieldNamesByIds(String ids);

	List<FieldDO> getFieldListByParentId(String id);

	int cancelLink(String objectType, String ids);

	/**
	 * FieldUtil.getAllFields expects each group here to carry its fields in getChildrenList and
	 * puts them right after the group; that flat order numbers the edit page fields, so a group
	 * with two fields gets 1, 2 and 3.
	 */
	List<FieldDO> getFieldListByType(String objectType);

	List<FieldDO> resetFieldTreeList(List<FieldDO> tempList);

	FieldDO getFieldByColName(String colName, String objectType);

	List<Select> getSelectFieldList(String type, String linkFieldId);

	String getUserIdByFieldRoleRule(FieldDO field, Map<String, Object> dataMap);
}
