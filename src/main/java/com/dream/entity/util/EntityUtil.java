package com.dream.entity.util;

import java.util.ArrayList;
import java.util.List;

import com.dream.common.config.DaoConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.PhaseDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.system.domain.UserDO;
import com.dream.wfs.domain.base.WfRoleDO;

/**
 * <pre>
 * Description: helpers for the pages of business records
 * </pre>
 */
public class EntityUtil {

	/**
	 * the roles (WfRoleDO ids of the object type) the user has on the record: creator (CR), owner (OR), actor (AC)
	 * @return role ids, comma separated
	 */
	@SuppressWarnings("unchecked")
	public static String getCurUserRole(BaseEntity base, String userId) {
		List<String> roleIds = new ArrayList<String>();
		List<WfRoleDO> roles = DaoConstant.getDao().getAllByHql("from WfRoleDO where workflowType = ? and isValid = 'Y' order by orderNum",
				base.getObjectType());
		for (WfRoleDO role : roles) {
			if (("CR".equals(role.getVal()) && userId.equals(base.getCreatorId()))
					|| ("OR".equals(role.getVal()) && userId.equals(base.getOwnerId()))
					|| ("AC".equals(role.getVal()) && StringUtils.getListFromString(base.getActorId(), ",").contains(userId))) {
				roleIds.add(role.getId());
			}
		}
		return StringUtils.getStringFromList(roleIds, ",");
	}

	/** the name of a phase, "初始化" for the initial one (no phase) */
	public static String getPhaseName(String phaseId, String objectType) {
		PhaseDO phase = ConstantUtils.getPhaseByIdFromCache(phaseId, objectType);
		return phase == null ? "初始化" : phase.getName();
	}

	/**
	 * the head of a record's page: name, code, version, lifecycle phase and owner
	 */
	public static JSONObject getSpeciFieldInfo(BaseEntity base) {
		String objectType = base.getObjectType();
		JSONObject json = new JSONObject();
		json.put("objectType", objectType);
		json.put("id", base.getId());
		json.put("name", base.getName());
		json.put("code", base.getCode());
		json.put("version", base.getVersion());
		json.put("phaseName", getPhaseName(base.getPhaseId(), objectType));
		FieldDO ownField = ConstantUtils.getFieldByColNameFromCache(objectType, FieldUtil.FIELD_NAME_OWNERID);
		if (ownField != null) {
			json.put("ownFieldName", ownField.getShowName());
		}
		if (StringUtils.isNotEmpty(base.getOwnerId())) {
			UserDO user = ConstantUtils.getUserById(base.getOwnerId());
			json.put("ownerName", ConstantUtils.getUserLinksByIds(base.getOwnerId()));
			json.put("ownerImg", user != null ? user.getPicId() : "");
		}
		return json;
	}
}
