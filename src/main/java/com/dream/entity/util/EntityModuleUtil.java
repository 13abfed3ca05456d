package com.dream.entity.util;

import java.util.Map;

import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.util.FieldUtil;
import com.dream.tsc.domain.TscStepDO;

/**
 * <pre>
 * Description: saves the data of a business record that its module keeps outside the record's tables:
 * the steps of a test case (TSC)
 * </pre>
 */
public class EntityModuleUtil {

	/** posted steps of a test case: JSON array of {step, expect}, in their order */
	public static final String PARAM_STEP_ARRAY = "stepArray";

	/**
	 * saves the module data posted with a record (after the record itself is saved)
	 */
	public static void saveOtherInfo(String objectType, Map<String, Object> params) {
		if ("TSC".equals(objectType) && params.containsKey(PARAM_STEP_ARRAY)) {
			String objectId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_OBJECTID, params);
			if (StringUtils.isEmpty(objectId)) {
				objectId = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_ID, params);
			}
			saveTscSteps(objectId, ParameterUtil.getParameterValue(PARAM_STEP_ARRAY, params));
		}
	}

	/** the steps of the test case become those posted */
	private static void saveTscSteps(String tscId, String steps) {
		HqlDao dao = DaoConstant.getDao();
		dao.executeByHql("delete from TscStepDO where objectId = ?", tscId);
		JSONArray<Object> array = new JSONArray<Object>(StringUtils.isEmpty(steps) ? "[]" : steps);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			TscStepDO step = new TscStepDO();
			step.setId(ConstantUtils.getID());
			step.setObjectId(tscId);
			step.setOrderNum(i + 1);
			step.setStep(json.optString("step"));
			step.setExpect(json.optString("expect"));
			dao.saveObject(step);
		}
	}
}
