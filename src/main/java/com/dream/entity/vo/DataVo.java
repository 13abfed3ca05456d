package com.dream.entity.vo;

import java.util.HashMap;
import java.util.Map;

import com.dream.common.vo.DBDataVo;

/**
 * <pre>
 * Description: the field values of one business record, with the record itself
 * </pre>
 */
public class DataVo extends DBDataVo {

	/** {base record, ext record, object id, ...} as read from the database */
	private Object[] entityData;
	/** the values of the ext table's columns, by column name */
	private Map<String, Object> entityExtData = new HashMap<String, Object>();

	public Object[] getEntityData() {
		return entityData;
	}

	public void setEntityData(Object[] entityData) {
		this.entityData = entityData;
	}

	public Map<String, Object> getEntityExtData() {
		return entityExtData;
	}
}
