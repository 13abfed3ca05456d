/*
 * Hands a user's workflow work to other users by copying rows of the workflow's relation entity.
 * updateAgent reads UserAgentDO rules and parses each configView entry of the form
 * "type=toUserId". It then calls agent, which removes earlier copies made for the from-user,
 * checks the start/end window and copies the from-user's valid non-global rows to the target.
 * After that, agent recomputes owners through WorkflowService and updates ReceiveCacheUtil.
 * updateObjectAgent forwards the rows the login user holds on one object to the listed users,
 * deletes the originals and logs an HTML remark. validate runs the same per-user check in advance.
 * Errors in agent, updateOwner and updateObjectAgent are logged, not thrown.
 */
package com.dream.workflow.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.UserAgentDO;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.RelateObject;
import com.dream.workflow.service.UserAgentService;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.ReceiveCacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserAgentServiceImpl implements UserAgentService {
	@Autowired
	private HqlDao hqlDao;
	@Autowired
	private WorkflowService workflowService;

	@Override
	public void updateAgent(String userIds) {
		// A null or empty userIds loads every rule, because getUserAgentRules then adds no where
		// clause.
		List<UserAgentDO> agents = getUserAgentRules(userIds);
		if (agents == null || agents.isEmpty()) {
			return;
		}
		for (UserAgentDO ua : agents) {
			String userId = ua.getUserId();
			String views = ua.getConfigView();
			// configView holds comma-separated "type=toUserId" pairs. For example, with userId u1
			// and configView "typeA=u2,typeB=u1", only typeA is delegated to u2; the second pair
			// targets the owner and is skipped.
			String[] agentTos = views.split(",");
			for (String agentTo : agentTos) {
				String[] to = agentTo.split("=");
				// Pairs without exactly one '=' are ignored, as are pairs with an empty side or a
				// target equal to the rule's own user.
				if (to.length == 2 && StringUtils.isNotEmpty(to[0], to[1]) && !to[1].equals(userId)) {
					agent(userId, to[0], to[1], ua.getStartDate(), ua.getEndDate(), ua.getType());
				}
			}
		}
	}

	private List<UserAgentDO> getUserAgentRules(String userIds) {
		List<UserAgentDO> result = new ArrayList<UserAgentDO>();
		StringBuffer hql = new StringBuffer();
		hql.append("from UserAgentDO a");
		if (StringUtils.isNotEmpty(userIds)) {
			hql.append(" where a.userId in (" + StringUtils.formatIds(userIds) + ")");
		}
		List<UserAgentDO> list = hqlDao.getAllByHql(hql.toString());
		if (list == null || list.isEmpty()) {
			return result;
		}
		for (UserAgentDO ua : list) {
			// Keeps only rules whose configView, userId and type pass StringUtils.isNotEmpty.
			// updateAgent splits configView without a null check and relies on this filter.
			if (!StringUtils.isNotEmpty(ua.getConfigView(), ua.getUserId(), ua.getType())) {
				continue;
			}
			result.add(ua);
		}
		return result;
	}

	private void agent(String fromUserId, String workflowType, String toUserId, Date start, Date end, String agentType) {
		try {
			if (!StringUtils.isWorkflow(workflowType)) {
				return;
			}

			Date current = new Date();
			boolean canAgent = true;
			// Computes whether the rule is active now. A missing bound is open-ended, and with
			// both bounds null the rule is always active. For example, start only: the rule is off
			// while the current time is before start.
			if (start != null && end != null) {
				if (current.before(start) || current.after(end)) {
					canAgent = false;
				}
			} else if (start != null) {
				if (current.before(start)) {
					canAgent = false;
				}
			} else if (end != null) {
				if (current.after(end)) {
					canAgent = false;
				}
			}

			String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
			StringBuffer hql = new StringBuffer();
			// The delete runs before the canAgent check, so an expired or not-yet-started rule
			// still clears the copies made earlier for fromUserId.
			if (StringUtils.isNotEmpty(relateObject)) {
				hql.append("delete from " + relateObject + " r where r.agtUserId=?");
				hqlDao.executeByHql(hql.toString(), fromUserId);
				ReceiveCacheUtil.removeAgent(workflowType, fromUserId);
			}
			if (!canAgent) {
				return;
			}
			// 按时间段授权
			if (!"1".equals(agentType)) {
				// For any type other than "1", the dates are dropped, so every matching row is
				// copied whatever its createdTime. With "1", only rows created inside the window
				// are copied.
				start = null;
				end = null;
			}
			List<RelateObject> relates = getRelateObjects(fromUserId, workflowType, toUserId, start, end);
			if (relates == null || relates.isEmpty()) {
				return;
			}
			for (RelateObject relate : relates) {
				saveNewRelateObject(workflowType, relate, toUserId);
			}

			// Owners are recomputed only after all copies are saved; the cache is updated last.
			updateOwner(workflowType, relates);
			ReceiveCacheUtil.addAgent(workflowType, relates, toUserId);
		} catch (Exception e) {
			LoggerUtils.error(UserAgentServiceImpl.class, e);
		}
	}

	/**
	 * Calls updateOwnerIds once per distinct objectId, even when several copied rows share an
	 * object. An exception stops the loop and is logged, and the ids handled so far are returned.
	 */
	private List<String> updateOwner(String workflowType, List<RelateObject> relates) {
		List<String> temp = new ArrayList<String>();
		try {
			// 工作流权限计算
			for (RelateObject relate : relates) {
				if (!temp.contains(relate.getObjectId())) {
					workflowService.updateOwnerIds(relate.getObjectId(), workflowType);
					temp.add(relate.getObjectId());
				}
			}

		} catch (Exception e) {
			LoggerUtils.error(UserAgentServiceImpl.class, e);
		}
		return temp;
	}

	/**
	 * Selects fromUserId's valid, non-global rows whose roleId is neither "EMPTY" nor "CR",
	 * optionally bounded by createdTime. It excludes rows for which a non-global row with the same
	 * objectId, roleId and fieldName already exists for toUserId with agentUserId equal to
	 * fromUserId.
	 */
	private List<RelateObject> getRelateObjects(String fromUserId, String workflowType, String toUserId, Date start,
			Date end) {
		String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		List param = new ArrayList();
		if (StringUtils.isNotEmpty(relateObject)) {
			// 查询关联
			hql.append("from " + relateObject + " r where r.userId=?");
			hql.append(" and r.isGlobalRole=? and r.isValid=?");
			hql.append(" and r.roleId!=? and r.roleId!=?");
			param.add(fromUserId);
			param.add(Constant.VALID_N);
			param.add(Constant.VALID_Y);
			param.add("EMPTY");
			param.add("CR");
			if (start != null) {
				hql.append(" and r.createdTime>=?");
				param.add(start);
			}
			if (end != null) {
				hql.append(" and r.createdTime<=?");
				param.add(end);
			}
			// The parameters are appended in the same order as the '?' markers; the optional date
			// markers fall between the fixed ones and the subquery's three.
			hql.append(" and not exists (select 1 from " + relateObject + " r2");
			hql.append(" where r2.objectId=r.objectId and r2.userId=?");
			hql.append(" and r2.roleId=r.roleId and r2.agentUserId=?");
			hql.append(" and r2.fieldName=r.fieldName and r2.isGlobalRole=?)");
			param.add(toUserId);
			param.add(fromUserId);
			param.add(Constant.VALID_N);
			return (List<RelateObject>) hqlDao.getAllByHql(hql.toString(), param.toArray());
		}
		// Returns null when the workflow type maps to no relation entity; agent treats null like
		// an empty list.
		return null;
	}

	/**
	 * Copies one row to toUserId, with agtUserId set to the original holder. The delete in agent
	 * keys on that field to remove these copies later.
	 */
	private void saveNewRelateObject(String workflowType, RelateObject relate, String toUserId) {
		String model = StringUtils.getWorkflowRelateEntity(workflowType);
		RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(model);
		o.setId(ConstantUtils.getID());
		o.setObjectId(relate.getObjectId());
		o.setUserId(toUserId);
		o.setRoleId(relate.getRoleId());
		o.setFieldName(relate.getFieldName());
		o.setIsGlobalRole(Constant.VALID_N);
		o.setIsValid(Constant.VALID_Y);
		o.setAgtUserId(relate.getUserId());
		o.setCreatedTime(new Date());
		o.setIsNew(Constant.VALID_Y);
		hqlDao.saveObject(o);
	}

	@Override
	public void updateObjectAgent(String workflowType, String objectId, String loginId, String toId, String remark) {
		try {
			String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
			StringBuffer hql = new StringBuffer();
			List param = new ArrayList();
			// Selects the login user's valid, non-global rows on this object, excluding roleId
			// "EMPTY". Unlike getRelateObjects, roleId "CR" is included.
			hql.append("from " + relateObject + " r where r.userId=?");
			hql.append(" and r.objectId=? and r.isGlobalRole=? and r.isValid=?");
			hql.append(" and r.roleId!=?");
			param.add(loginId);
			param.add(objectId);
			param.add(Constant.VALID_N);
			param.add(Constant.VALID_Y);
			param.add("EMPTY");
			List<Object[]> relates = hqlDao.getAllByHql("select r.roleId,r.fieldName, r.id " + hql.toString(),
					param.toArray());
			// Collects the ids of those rows as a comma list, for example "a1,a2", so they can be
			// deleted once forwarding succeeds.
			String oldIds = "";
			if (relates != null && !relates.isEmpty()) {
				for (Object[] item : relates) {
					if (StringUtils.isNotEmpty(item[2])) {
						oldIds += (StringUtils.isEmpty(oldIds) ? item[2] : "," + item[2]);
					}
				}
			}
			// The entity is loaded before any change, and this same instance is what gets written
			// to the cache at the end.
			BaseWorkflow base = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
			Map<String, String> agentUsers = workflowService.getAgentConfig(workflowType);
			boolean isAgented = false;
			String realToId = "";
			if (relates != null && !relates.isEmpty()) {
				for (Object[] item : relates) {
					String roleId = (String) item[0];
					String fieldName = (String) item[1];
					// For every (roleId, fieldName) held and every non-empty target id, a row is
					// created only when the target has no row for that object, role and field
					// whose isValid differs from VALID_Y.
					for (String userId : toId.split(",")) {
						if (!StringUtils.isEmpty(userId)) {
							hql = new StringBuffer();
							param = new ArrayList();
							hql.append("select count(1) from " + relateObject + " r where r.userId=? and r.objectId=? ");
							hql.append(" and r.roleId=? and r.fieldName=? and r.isValid != ?");
							param.add(userId);
							param.add(objectId);
							param.add(roleId);
							param.add(fieldName);
							param.add(Constant.VALID_Y);
							if (hqlDao.getTotalCountByHql(hql.toString(), param.toArray()) <= 0) {
								isAgented = true;
								// Can repeat a user who receives several roles, for example
								// "u2,u2,u3,".
								realToId += userId + ",";
								RelateObject o = saveNewRelateObject(workflowType, objectId, roleId, userId, fieldName);
								workflowService.saveAgentRelateObject(o, agentUsers, relateObject);
							}
						}
					}
				}
				// The originals are deleted, and the remark, owners and cache are updated, only if
				// at least one new row was saved. Otherwise nothing else changes.
				if (isAgented) {
					if (StringUtils.isNotEmpty(oldIds)) {
						hqlDao.executeByHql("delete from " + relateObject + " r where r.id in ("
								+ StringUtils.formatIds(oldIds) + ")");
					}
					StringBuffer newRemark = new StringBuffer();
					newRemark.append("<span>转发</span>： ");
					newRemark.append(ConstantUtils.getUserNamesByIds(ShiroUtils.getUserId()));
					newRemark.append("&nbsp;&nbsp;<span class='yellow-light'>转发给</span>&nbsp;&nbsp;");
					// Removes duplicates while keeping order: "u2,u2,u3," becomes "u2,u3,", and
					// the trailing comma is cut below to give "u2,u3".
					String newRealToId = "";
					if (StringUtils.isNotEmpty(realToId)) {
						String[] realToIds = realToId.split(",");
						List<String> realTold = new ArrayList<String>();
						for (String string : realToIds) {
							if (!realTold.contains(string)) {
								realTold.add(string);
								newRealToId += string + ",";
							}
						}
					}
					newRemark.append(ConstantUtils.getUserNamesByIds(StringUtils.isEmpty(newRealToId) ? ""
							: newRealToId.substring(0, newRealToId.length() - 1)));
					if (StringUtils.isNotEmpty(remark)) {
						newRemark.append("<br>");
						newRemark.append("<span>备注</span>： ");
						// The remark is escaped because it is placed inside the HTML markup of the
						// operation record.
						newRemark.append(escapeHtml(remark));
					}
					// "TM" is the operation type. The HTML remark goes in the nodeName position,
					// and no before or after data is passed.
					workflowService.saveOperateRecord(workflowType, loginId, objectId, "", "TM", newRemark.toString(),
							null, null, null);
					workflowService.updateOwnerIds(objectId, workflowType);
					workflowService.updateObjectUserByRelateObject(workflowType, objectId, true);
					// 更新缓存
					ReceiveCacheUtil.syncCache(workflowType, objectId, ReceiveCacheUtil.convertJson(base));
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(UserAgentServiceImpl.class, e);
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities; for example, a<b&'c' becomes
	 * a&lt;b&amp;&#39;c&#39;. A null text throws, so the caller checks the remark first.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns "-1" when the login user holds no matching rows on the object. It also returns "-1"
	 * as soon as any target already has a counted row for one of those role and field pairs, which
	 * is the case updateObjectAgent would skip. Otherwise it returns "0".
	 */
	@Override
	public String validate(String workflowType, String objectId, String loginId, String toId, String remark) {
		String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		List param = new ArrayList();
		hql.append("from " + relateObject + " r where r.userId=?");
		hql.append(" and r.objectId=? and r.isGlobalRole=? and r.isValid=? and r.roleId!=?");
		param.add(loginId);
		param.add(objectId);
		param.add(Constant.VALID_N);
		param.add(Constant.VALID_Y);
		param.add("EMPTY");
		List<Object[]> relates = hqlDao.getAllByHql("select r.roleId,r.fieldName " + hql.toString(), param.toArray());
		if (relates != null && !relates.isEmpty()) {
			for (Object[] item : relates) {
				String roleId = (String) item[0];
				String fieldName = (String) item[1];
				for (String userId : toId.split(",")) {
					if (!StringUtils.isEmpty(userId)) {
						hql = new StringBuffer();
						param = new ArrayList();
						hql.append("select count(1) from " + relateObject + " r where r.userId=? and r.objectId=? ");
						hql.append(" and r.roleId=? and r.fieldName=? and r.isValid != ?");
						param.add(userId);
						param.add(objectId);
						param.add(roleId);
						param.add(fieldName);
						param.add(Constant.VALID_Y);
						if (hqlDao.getTotalCountByHql(hql.toString(), param.toArray()) > 0) {
							return "-1";
						}
					}
				}
			}
		} else {
			return "-1";
		}
		return "0";
	}

	/**
	 * Unlike the copy overload above, leaves agtUserId unset and returns the saved row so it can
	 * be passed to saveAgentRelateObject.
	 */
	private RelateObject saveNewRelateObject(String workflowType, String objectId, String roleId, String userId,
			String fieldName) {
		String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
		RelateObject o = (RelateObject) StringUtils.getWorkflowRelateEntityObject(relateObject);
		o.setId(ConstantUtils.getID());
		o.setObjectId(objectId);
		o.setUserId(userId);
		o.setRoleId(roleId);
		o.setFieldName(fieldName);
		o.setIsGlobalRole(Constant.VALID_N);
		o.setIsValid(Constant.VALID_Y);
		o.setCreatedTime(new Date());
		o.setIsNew(Constant.VALID_Y);
		hqlDao.saveObject(o);
		return o;
	}

	/**
	 * Looks up the distinct users holding rows that were copied from loginId on this object, and
	 * returns the first one the query yields, or "" when there are none.
	 */
	@Override
	public String getAssignee(String workflowType, String relateId, String loginId) {
		String relateObject = StringUtils.getWorkflowRelateEntity(workflowType);
		StringBuffer hql = new StringBuffer();
		String result = null;
		hql.append("select distinct r.userId from " + relateObject + " r where r.agtUserId=? and r.objectId=? ");
		List<String> users = (List<String>) hqlDao.getAllByHql(hql.toString(), new Object[] { loginId, relateId });
		result = users.isEmpty() ? "" : users.get(0);
		return result;
	}

}
