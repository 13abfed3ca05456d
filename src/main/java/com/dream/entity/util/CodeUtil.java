package com.dream.entity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.TypeDO;

/**
 * <pre>
 * Description: codes of business records, by the code rule (codeSign, codeSuffix) of their type (TypeDO.codeRule),
 * else of their object (EntityDO.codeRule); default: the object type and a serial number. The code is the sign
 * followed by a 6 digit serial number (SN: one more than the highest serial number of the sign so far) or by the time (TIME:
 * yyyyMMddHHmmss).
 * </pre>
 */
public class CodeUtil {

	/** digits of a serial number */
	private static final int SN_LENGTH = 6;
	/** time of a TIME suffix */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	/**
	 * gives the record a code when it has none (a removed record gets none)
	 */
	@SuppressWarnings("unchecked")
	public static void generateCode(BaseEntity baseData, String objectType) {
		if (StringUtils.isNotEmpty(baseData.getCode()) || Constant.VALID_N.equals(baseData.getIsValid())) {
			return;
		}
		String codeSign = null, codeSuffix = null;
		if (StringUtils.isNotEmpty(baseData.getTypeId())) {
			TypeDO type = ConstantUtils.getTypeByIdFromCache(baseData.getTypeId(), objectType);
			if (type != null && StringUtils.isNotEmpty(type.getCodeRule())) {
				JSONObject json = new JSONObject(type.getCodeRule());
				codeSign = json.optString("codeSign");
				codeSuffix = json.optString("codeSuffix");
			}
		}
		EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
		if (entity != null && StringUtils.isNotEmpty(entity.getCodeRule())) {
			JSONObject json = new JSONObject(entity.getCodeRule());
			if (StringUtils.isEmpty(codeSign)) {
				codeSign = json.optString("codeSign");
			}
			if (StringUtils.isEmpty(codeSuffix)) {
				codeSuffix = json.optString("codeSuffix");
			}
		}
		if (StringUtils.isEmpty(codeSign)) {
			codeSign = objectType;
		}
		if (EntityDO.ENTITY_RULE_TIME.equals(codeSuffix)) {
			baseData.setCode(codeSign + new SimpleDateFormat(TIME_FORMAT).format(new Date()));
			return;
		}
		long max = 0;
		List<String> codes = DaoConstant.getDao().getAllByHql("select distinct b.code from " + StringUtils.getEntityName(objectType)
				+ " b where b.code like ? and length(b.code) >= ?", codeSign + "%", codeSign.length() + SN_LENGTH);
		for (String code : codes) {
			String sn = code.substring(codeSign.length());
			// time suffixes are not serial numbers
			if (sn.length() < TIME_FORMAT.length() && sn.matches("\\d+")) {
				max = Math.max(max, Long.parseLong(sn));
			}
		}
		baseData.setCode(codeSign + String.format("%0" + SN_LENGTH + "d", max + 1));
	}
}
