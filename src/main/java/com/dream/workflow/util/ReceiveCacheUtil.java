package com.dream.workflow.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.RelateObject;

/**
 * <pre>
 * Description: the cache of who receives which workflow records: by record id, the record (convertJson)
 * with its current node ("nodeId") and its receivers ("users": {userId: {"isNew", "hasOperateFun"}}),
 * worked out from the related users and the transitions their roles may run on the node
 * </pre>
 */
public class ReceiveCacheUtil {

	private static final Map<String, JSONObject> CACHE = new ConcurrentHashMap<String, JSONObject>();

	/**
	 * the cached columns of a record
	 */
	public static JSONObject convertJson(BaseWorkflow base) {
		JSONObject json = new JSONObject();
		json.put("id", base.getId());
		json.put("code", base.getCode());
		json.put("name", base.getName());
		json.put("objectType", base.getObjectType());
		json.put("instanceId", base.getInstanceId());
		json.put("statusId", base.getStatusId());
		json.put("ownerIds", base.getOwnerIds());
		json.put("creatorId", base.getCreatorId());
		json.put("createdTime", DateUtils.getTimeStr(base.getCreatedTime()));
		return json;
	}

	/**
	 * caches the record with its node and receivers as they are now
	 */
	@SuppressWarnings("unchecked")
	public static void syncCache(String workflowType, String objectId, JSONObject json) {
		if (StringUtils.isEmpty(workflowType, objectId) || json == null) {
			return;
		}
		NodeDO node = ServiceConstant.getInstanceService().getCurrentNodeId(objectId, json.optString("instanceId"));
		String nodeId = node == null ? "" : node.getId();
		List<String> operateRoles = DaoConstant.getDao().getAllByHql("select distinct a.roleId from AuthorizationRoleDO a,"
				+ " TransitionDO t where a.transitionId = t.id and a.isValid = ? and t.isValid = ? and t.nodeId = ?",
				Constant.VALID_Y, Constant.VALID_Y, nodeId);
		List<RelateObject> relates = DaoConstant.getDao().getAllByHql("from " + StringUtils.getWorkflowRelateEntity(workflowType)
				+ " o where o.objectId = ? and o.isValid = ?", objectId, Constant.VALID_Y);
		JSONObject users = new JSONObject();
		for (RelateObject r : relates) {
			JSONObject user = users.has(r.getUserId()) ? users.getJSONObject(r.getUserId()) : new JSONObject();
			if (!user.has("isNew") || Constant.VALID_Y.equals(r.getIsNew())) {
				user.put("isNew", Constant.VALID_Y.equals(r.getIsNew()) ? Constant.VALID_Y : Constant.VALID_N);
			}
			if (!Constant.VALID_Y.equals(user.optString("hasOperateFun"))) {
				user.put("hasOperateFun", operateRoles.contains(r.getRoleId()) ? Constant.VALID_Y : Constant.VALID_N);
			}
			users.put(r.getUserId(), user);
		}
		json.put("nodeId", nodeId);
		json.put("users", users);
		CACHE.put(objectId, json);
	}

	/**
	 * after a save on the node: works out again the receivers of the cached records of the type on the node
	 * that the user receives
	 */
	public static void judgeHasOperateAuthSaveToCache(String toNodeId, String workflowType, String userId) {
		for (JSONObject json : CACHE.values()) {
			if (StringUtils.isEquals(workflowType, json.optString("objectType"))
					&& StringUtils.isEquals(toNodeId, json.optString("nodeId"))
					&& json.getJSONObject("users").has(userId)) {
				refresh(workflowType, json);
			}
		}
	}

	/** the user has opened the record */
	public static void updateIsNew(String objectId, String userId) {
		JSONObject json = CACHE.get(objectId);
		if (json != null && json.getJSONObject("users").has(userId)) {
			json.getJSONObject("users").getJSONObject(userId).put("isNew", Constant.VALID_N);
		}
	}

	/** the records (ids comma separated) are removed */
	public static void removeCache(String objectType, String objectIds) {
		for (String id : StringUtils.getListFromString(objectIds, ",")) {
			CACHE.remove(id);
		}
	}

	/** the agent now receives the records of the related rows */
	public static void addAgent(String workflowType, List<RelateObject> relates, String toUserId) {
		for (RelateObject r : relates) {
			JSONObject json = CACHE.get(r.getObjectId());
			if (json != null && !json.getJSONObject("users").has(toUserId)) {
				refresh(workflowType, json);
			}
		}
	}

	/** the agents of the user no longer receive his records of the type */
	public static void removeAgent(String workflowType, String fromUserId) {
		for (JSONObject json : CACHE.values()) {
			if (StringUtils.isEquals(workflowType, json.optString("objectType"))
					&& json.getJSONObject("users").has(fromUserId)) {
				refresh(workflowType, json);
			}
		}
	}

	private static void refresh(String workflowType, JSONObject json) {
		syncCache(workflowType, json.optString("id"), json);
	}
}
