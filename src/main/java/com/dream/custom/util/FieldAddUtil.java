package com.dream.custom.util;

import com.dream.common.config.Constant;
import com.dream.common.utils.StringUtils;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.wfs.util.SQLActionUtil;

/**
 * <pre>
 * Description: keeps the columns of the custom-field tables (en_&lt;type&gt;_ext) in step with the custom
 * and common fields: a column per field and per object type the field is linked to
 * </pre>
 */
public class FieldAddUtil {

	/**
	 * adds the field's column to the custom-field table of each of its object types
	 */
	public static void saveFieldToDB(FieldDO field) {
		if (!hasColumn(field) || !Constant.VALID_Y.equals(field.getIsDBField())) {
			return;
		}
		for (String objectType : StringUtils.getListFromString(field.getObjectType(), ",")) {
			SQLActionUtil.addColumn(objectType, field.getColName(), getColumnType(field));
		}
	}

	/**
	 * gives the field's column the type of its edited settings (text length ...)
	 */
	public static void updateFieldToDB(FieldDO field) {
		if (!hasColumn(field) || !Constant.VALID_Y.equals(field.getIsDBField())) {
			return;
		}
		for (String objectType : StringUtils.getListFromString(field.getObjectType(), ",")) {
			SQLActionUtil.modifyColumn(objectType, field.getColName(), getColumnType(field));
		}
	}

	/**
	 * drops the field's column from the custom-field table of each of its object types
	 */
	public static void removeFieldFromDB(FieldDO field) {
		if (!hasColumn(field)) {
			return;
		}
		for (String objectType : StringUtils.getListFromString(field.getObjectType(), ",")) {
			SQLActionUtil.dropColumn(objectType, field.getColName());
		}
	}

	/** a custom or common field (not a group): kept in the custom-field table */
	private static boolean hasColumn(FieldDO field) {
		return FieldUtil.isCustomField(field.getColName()) && !FieldDO.FIELD_TYPE_GROUP.equals(field.getFieldType());
	}

	/**
	 * the column type: the field's dataType; a varchar is as long as the text or limited area allows, else text
	 */
	private static String getColumnType(FieldDO field) {
		String dataType = StringUtils.isEmpty(field.getDataType()) ? "varchar" : field.getDataType();
		if (!"varchar".equals(dataType)) {
			return dataType;
		}
		String length = null;
		if (FieldDO.FIELD_TYPE_TEXT.equals(field.getHtmlType())) {
			length = field.getTextLength();
		} else if (FieldDO.FIELD_TYPE_AREA.equals(field.getHtmlType())) {
			length = field.getAreaLength();
		}
		return length != null && length.matches("\\d+") && Integer.parseInt(length) > 0 ? "varchar(" + length + ")" : "text";
	}
}
