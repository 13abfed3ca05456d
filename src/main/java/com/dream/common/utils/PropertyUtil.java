package com.dream.common.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.dream.common.vo.DBDataVo;
import com.dream.custom.domain.CustomizableObject;
import com.dream.entity.vo.DataVo;
import com.dream.field.domain.FieldDO;

/**
 * <pre>
 * Description: reads and writes the field values of a record by column (property) name, and their display values
 * </pre>
 */
public class PropertyUtil {

	/**
	 * sets the properties of the record named by the fields from the parameters that are given
	 */
	@SuppressWarnings("rawtypes")
	public static void setObjectPropertyValue(Object object, Map params, Map<String, FieldDO> fields) {
		BeanWrapper bean = new BeanWrapperImpl(object);
		for (String colName : fields.keySet()) {
			if (params.containsKey(colName) && bean.isWritableProperty(colName)) {
				bean.setPropertyValue(colName, toType(ParameterUtil.getParameterValue(colName, params), bean.getPropertyType(colName)));
			}
		}
	}

	/** the text value converted to the property type (empty text is null for other types than String) */
	private static Object toType(String value, Class<?> type) {
		if (value == null || type == String.class) {
			return value;
		}
		if (value.trim().isEmpty()) {
			return null;
		}
		if (Date.class.isAssignableFrom(type)) {
			return DateUtils.getDate((Object) value);
		}
		if (Integer.class == type || int.class == type) {
			return new BigDecimal(value.trim()).intValue();
		}
		if (Long.class == type || long.class == type) {
			return new BigDecimal(value.trim()).longValue();
		}
		if (Float.class == type || float.class == type) {
			return Float.valueOf(value.trim());
		}
		if (Double.class == type || double.class == type) {
			return Double.valueOf(value.trim());
		}
		return value;
	}

	/**
	 * puts the values of the base record (obj[0]) of the fields into data, as {value, display value}
	 */
	public static void getObjectPropertyValue(String objectType, Object[] obj, Map<String, FieldDO> fields, DataVo data) {
		BeanWrapper bean = new BeanWrapperImpl(obj[0]);
		for (Map.Entry<String, FieldDO> field : fields.entrySet()) {
			if (bean.isReadableProperty(field.getKey())) {
				Object value = bean.getPropertyValue(field.getKey());
				data.setProperty(field.getKey(), new Object[] { value, getShowValue(field.getValue(), value) });
			}
		}
	}

	/**
	 * puts the custom values of the ext record (obj[1]) of the fields into the ext data of data
	 */
	public static void getExtDataPropertyValue(String objectType, Object[] obj, Map<String, FieldDO> fields, DataVo data) {
		Map<String, Object> properties = ((CustomizableObject) obj[1]).getCustomProperties();
		for (String colName : fields.keySet()) {
			if (properties.containsKey(colName)) {
				data.getEntityExtData().put(colName, properties.get(colName));
			}
		}
	}

	/**
	 * puts the custom values (by column name) into data, as {value, display value}
	 */
	@SuppressWarnings("rawtypes")
	public static void switchExtendData(String objectType, Map properties, DBDataVo data) {
		for (Object key : properties.keySet()) {
			Object value = properties.get(key);
			FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType, String.valueOf(key));
			data.setProperty(String.valueOf(key), new Object[] { value, getShowValue(field, value) });
		}
	}

	/**
	 * the display value of a stored field value: names for users, departments, projects and options,
	 * formatted dates, else the value
	 */
	public static Object getShowValue(FieldDO field, Object value) {
		if (field == null || value == null || "".equals(value)) {
			return value;
		}
		String htmlType = field.getHtmlType();
		String text = String.valueOf(value);
		String show = null;
		if (FieldDO.FIELD_TYPE_USER.equals(htmlType)) {
			show = ConstantUtils.getUserNamesByIds(text);
		} else if (FieldDO.FIELD_TYPE_DEPT.equals(htmlType)) {
			show = ConstantUtils.getDeptNamesByIds(text);
		} else if (FieldDO.FIELD_TYPE_PJT.equals(htmlType)) {
			show = ConstantUtils.getProjectNamesByIds(text);
		} else if (StringUtils.isEqualsOne(htmlType, FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX)) {
			show = ConstantUtils.getDataOptionNamesByIdFromCache(text);
		} else if (value instanceof Date) {
			show = FieldDO.FIELD_TYPE_TIME.equals(htmlType) ? DateUtils.getTimeStr(value) : DateUtils.getDateStr((Date) value);
		}
		return StringUtils.isEmpty(show) ? value : show;
	}
}
