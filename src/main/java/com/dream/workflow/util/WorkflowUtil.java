package com.dream.workflow.util;

import java.util.List;

import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UserDO;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.NodeDO;

/**
 * <pre>
 * Description: small helpers of the workflow records: workflow role ids by value, and the head
 * information (name, status, owners, creator) of a record page
 * </pre>
 */
public class WorkflowUtil {

	/**
	 * the id of the role with the value (OR, AC, RR ...)
	 * @param roles rows {val, id}
	 */
	public static String getRoleIdByValue(List<Object[]> roles, String value) {
		if (roles != null) {
			for (Object[] role : roles) {
				if (StringUtils.isEquals(value, role[0])) {
					return String.valueOf(role[1]);
				}
			}
		}
		return "";
	}

	/**
	 * the head of a record page: name, code, status (name, colours; the start node while not started),
	 * owners, creator and created time
	 */
	public static JSONObject getSpeciFieldInfo(BaseWorkflow base, String objectType) {
		JSONObject json = new JSONObject();
		json.put("objectType", objectType);
		json.put("id", base.getId());
		json.put("code", base.getCode());
		json.put("name", base.getName());
		StatusDO status = StringUtils.isEmpty(base.getStatusId()) ? null
				: ConstantUtils.getStatusByIdFromCache(base.getStatusId(), objectType);
		if (status != null) {
			json.put("statusName", status.getName());
			json.put("statusBg", status.getBgColor());
			json.put("statusFc", status.getFColor());
		} else if (StringUtils.isNotEmpty(base.getInstanceId())) {
			NodeDO start = ServiceConstant.getInstanceService().getStartNodeByInstanceId(base.getInstanceId());
			json.put("statusName", start == null ? "" : start.getName());
		}
		String ownerIds = base.getOwnerIds();
		json.put("ownerName", ConstantUtils.getUserLinksByIds(ownerIds));
		UserDO owner = StringUtils.isEmpty(ownerIds) ? null : ConstantUtils.getUserById(ownerIds.split(",")[0]);
		json.put("ownerImg", owner == null ? "" : owner.getPicId());
		json.put("creatorName", ConstantUtils.getUserNamesByIds(base.getCreatorId()));
		json.put("createdTime", DateUtils.getTimeStr(base.getCreatedTime()));
		return json;
	}
}
