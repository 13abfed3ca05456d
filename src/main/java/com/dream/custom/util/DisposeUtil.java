package com.dream.custom.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.utils.StringUtils;
import com.dream.custom.domain.CustomizableObject;
import com.dream.field.util.FieldUtil;
import com.dream.platform.util.SpringUtils;

/**
 * <pre>
 * Description: saves the custom-field values of a record: the ext row through JPA, the values of its
 * custom and common field columns (not mapped by JPA) with native SQL
 * </pre>
 */
public class DisposeUtil {

	/**
	 * saves the ext row of a record and the values of the type's custom and common fields it holds
	 * @param isNew the record is new (its ext row too)
	 */
	public static void saveExtData(CustomizableObject extData, boolean isNew, String objectType) {
		if (extData == null) {
			return;
		}
		HqlDao hqlDao = SpringUtils.getBean(HqlDao.class);
		if (isNew) {
			hqlDao.saveObject(extData);
		} else {
			hqlDao.saveOrUpdateObject(extData);
		}
		Set<String> columns = FieldUtil.getDBFields(objectType, false).keySet();
		StringBuilder sql = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> property : extData.getCustomProperties().entrySet()) {
			if (columns.contains(property.getKey())) {
				sql.append(sql.length() == 0 ? "" : ", ").append(property.getKey()).append(" = ?");
				values.add(StringUtils.isEmpty(property.getValue()) ? null : property.getValue());
			}
		}
		if (values.isEmpty()) {
			return;
		}
		values.add(extData.getId());
		// the native update flushes the ext row saved above first
		SpringUtils.getBean(SqlDao.class).executeBySql("update " + StringUtils.getExtTableNameByType(objectType)
				+ " set " + sql + " where id = ?", values.toArray());
	}
}
