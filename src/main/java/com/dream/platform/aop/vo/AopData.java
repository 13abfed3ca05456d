package com.dream.platform.aop.vo;

import java.util.Map;

import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the data handed to an AOP hook: the request parameters, the record and its custom field values
 * </pre>
 */
public class AopData {

	private Map<String, Object> params;
	/** the record being saved (BaseEntity, BaseWorkflow or TskDO) */
	private Object baseData;
	private CustomizableObject extData;

	public AopData(Map<String, Object> params, Object baseData) {
		this(params, baseData, null);
	}

	public AopData(Map<String, Object> params, Object baseData, CustomizableObject extData) {
		this.params = params;
		this.baseData = baseData;
		this.extData = extData;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Object getBaseData() {
		return baseData;
	}

	public CustomizableObject getExtData() {
		return extData;
	}
}
