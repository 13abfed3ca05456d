package com.dream.entity.util;

import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;

/**
 * <pre>
 * Description: version numbers of business records, by the edition rule of their object (EntityDO.editionRule:
 * bigEdition, editionConnect, smallEdition; default A.1). A version is big edition + connector + small edition,
 * each starting from the value RuleUtil.getRuleValueByType gives: a new record gets the first version, a check-in
 * raises the small edition (A.1 -> A.2), a new release raises the big edition and starts the small one again
 * (A.2 -> B.1).
 * </pre>
 */
public class VersionUtil {

	/**
	 * the version of a record of the type
	 * @param version the current version (the one released or checked in); empty for a new record
	 * @param isRelease true for a new release (big edition), false for a check-in (small edition)
	 */
	public static String getVersionValue(String objectType, String version, boolean isRelease) {
		String bigEdition = EntityDO.ENTITY_RULE_CAP;
		String editionConnect = EntityDO.ENTITY_RULE_SPOT;
		String smallEdition = EntityDO.ENTITY_RULE_ONE;
		EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
		if (entity != null && StringUtils.isNotEmpty(entity.getEditionRule())) {
			JSONObject json = new JSONObject(entity.getEditionRule());
			bigEdition = getRule(json, "bigEdition", bigEdition);
			editionConnect = getRule(json, "editionConnect", editionConnect);
			smallEdition = getRule(json, "smallEdition", smallEdition);
		}
		String connect = RuleUtil.getRuleValueByType(editionConnect, "editionConnect");
		String firstBig = RuleUtil.getRuleValueByType(bigEdition, "bigEdition");
		String firstSmall = RuleUtil.getRuleValueByType(smallEdition, "smallEdition");
		int pos = StringUtils.isEmpty(version) ? -1 : version.lastIndexOf(connect);
		if (pos < 0) {
			return firstBig + connect + firstSmall;
		}
		String big = version.substring(0, pos);
		String small = version.substring(pos + connect.length());
		if (isRelease) {
			return next(big) + connect + firstSmall;
		}
		return big + connect + next(small);
	}

	/** a part of the rule, the default when it is not set */
	private static String getRule(JSONObject json, String name, String defaultValue) {
		String value = json.optString(name);
		return StringUtils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * the next edition: letters count on as A..Z, AA.. (a..z, aa..), numbers keep their width (01 -> 02, 09 -> 10)
	 */
	private static String next(String edition) {
		if (edition.matches("\\d+")) {
			return String.format("%0" + edition.length() + "d", Long.parseLong(edition) + 1);
		}
		char[] chars = edition.toCharArray();
		for (int i = chars.length - 1; i >= 0; i--) {
			if (chars[i] == 'Z' || chars[i] == 'z') {
				chars[i] = (char) (chars[i] - 25);
			} else {
				chars[i]++;
				return new String(chars);
			}
		}
		return chars[0] + new String(chars);
	}
}
