package com.dream.workflow.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.PropertyUtil;
import com.dream.common.utils.StringUtils;
import com.dream.entity.vo.DataVo;
import com.dream.field.util.FieldUtil;
import com.dream.workflow.domain.BaseWorkflow;

/**
 * <pre>
 * Description: fills the view data (DataVo) of a workflow record: its base columns, its custom values and
 * the users related to it by field (RelateObject or RelateObjectHistory rows)
 * </pre>
 */
public class WorkflowDataVoUtil {

	/**
	 * the owners (users of the OR role) among the related users, comma separated
	 */
	@SuppressWarnings("rawtypes")
	public static String getOwnerUserIds(String workflowType, List relateObject) {
		if (StringUtils.isEmpty(relateObject)) {
			return "";
		}
		List<?> ownerRoles = DaoConstant.getDao().getAllByHql(
				"select r.id from WfRoleDO r where r.workflowType = ? and r.val = ? and r.isValid = ?", workflowType,
				"OR", Constant.VALID_Y);
		Set<String> userIds = new LinkedHashSet<String>();
		for (Object o : relateObject) {
			BeanWrapper bean = new BeanWrapperImpl(o);
			if (ownerRoles.contains(bean.getPropertyValue("roleId"))) {
				userIds.add(String.valueOf(bean.getPropertyValue("userId")));
			}
		}
		return String.join(",", userIds);
	}

	/**
	 * puts the base columns of the record into data as {value, display value}, the status by its name, and
	 * the users of the user fields that only the related users keep
	 */
	@SuppressWarnings("rawtypes")
	public static void switchBaseDataToWorkflowDataVo(String objectType, List relateObject, Object object, DataVo data) {
		PropertyUtil.getObjectPropertyValue(objectType, new Object[] { object }, FieldUtil.getDBFields(objectType, true), data);
		BaseWorkflow base = (BaseWorkflow) object;
		data.setProperty(FieldUtil.FIELD_NAME_STATUSID,
				new Object[] { base.getStatusId(), ConstantUtils.getStatusNameByIdFromCache(base.getStatusId()) });
		if (relateObject == null) {
			return;
		}
		Map<String, Set<String>> fieldUsers = new LinkedHashMap<String, Set<String>>();
		for (Object o : relateObject) {
			BeanWrapper bean = new BeanWrapperImpl(o);
			Object fieldName = bean.getPropertyValue("fieldName");
			if (StringUtils.isEmpty(fieldName) || StringUtils.isNotEmpty(bean.getPropertyValue("agtUserId"))) {
				continue;
			}
			fieldUsers.computeIfAbsent(String.valueOf(fieldName), k -> new LinkedHashSet<String>())
					.add(String.valueOf(bean.getPropertyValue("userId")));
		}
		for (Map.Entry<String, Set<String>> field : fieldUsers.entrySet()) {
			if (data.getIdentity(field.getKey()) == null) {
				String userIds = String.join(",", field.getValue());
				data.setProperty(field.getKey(), new Object[] { userIds, ConstantUtils.getUserNamesByIds(userIds) });
			}
		}
	}

	/**
	 * puts the custom values of the record into data as {value, display value}, and into its ext data
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void switchExtendData(String workflowType, Map properties, DataVo data) {
		PropertyUtil.switchExtendData(workflowType, properties, data);
		data.getEntityExtData().putAll(properties);
	}
}
