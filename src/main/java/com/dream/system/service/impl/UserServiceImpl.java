package com.dream.system.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserDO;
import com.dream.system.domain.UserRoleDO;
import com.dream.system.service.UserService;

/**
 * <pre>
 * Description: the users (sys_user); keeps the cache of all the users by id
 * </pre>
 */
@Service
public class UserServiceImpl implements UserService {

	/** all the users by id, loaded on first use */
	private static final Map<String, UserDO> userCacheMap = new ConcurrentHashMap<String, UserDO>();
	private static volatile boolean cacheLoaded = false;

	@Autowired
	private HqlDao hqlDao;

	/**
	 * all the users of the cache
	 */
	public static List<UserDO> getUserCacheList() {
		if (!cacheLoaded) {
			loadUserCache();
		}
		return new ArrayList<UserDO>(userCacheMap.values());
	}

	/**
	 * a user of the cache by id, read from the database when not cached yet
	 */
	public static UserDO getUserCache(String id) {
		UserDO user = userCacheMap.get(id);
		if (user == null) {
			user = DaoConstant.getDao().getObject(UserDO.class, id);
			if (user != null) {
				userCacheMap.put(id, user);
			}
		}
		return user;
	}

	@SuppressWarnings("unchecked")
	private static synchronized void loadUserCache() {
		if (!cacheLoaded) {
			for (UserDO user : (List<UserDO>) DaoConstant.getDao().getAllByHql("from UserDO")) {
				userCacheMap.putIfAbsent(user.getId(), user);
			}
			cacheLoaded = true;
		}
	}

	@Override
	public void updateUserCacheMap(UserDO user, boolean isUpdate) {
		if (isUpdate) {
			userCacheMap.put(user.getId(), user);
		} else {
			userCacheMap.remove(user.getId());
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String saveOrUpdate(Map<String, Object> params) {
		try {
			// a user of the same user name is updated (FormUtils finds it)
			UserDO user = (UserDO) FormUtils.getObjectAndExtend(params, hqlDao)[0];
			user.setIsValid(Constant.VALID_Y);
			hqlDao.saveOrUpdateObject(user);

			// the system roles of the user
			hqlDao.executeByHql("delete from UserRoleDO where userId = ? and roleId in (select r.id from RoleDO r where r.objectType = ?)",
					user.getId(), RoleDO.OBJECT_TYPE_SYS);
			for (String roleId : StringUtils.getListFromString(user.getRoleIds(), ",")) {
				UserRoleDO userRole = new UserRoleDO();
				userRole.setId(ConstantUtils.getID());
				userRole.setUserId(user.getId());
				userRole.setRoleId(roleId);
				hqlDao.saveObject(userRole);
			}
			updateUserCacheMap(user, true);
			return "";
		} catch (Exception e) {
			LoggerUtils.error(UserServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	@Override
	public String getUserMemory(String userId, String key) {
		UserDO user = hqlDao.getObject(UserDO.class, userId);
		if (user == null || StringUtils.isEmpty(user.getMemory())) {
			return "";
		}
		return new JSONObject(user.getMemory()).optString(key);
	}

	@Override
	public void updateUserMemory(String userId, Map<String, Object> map) {
		UserDO user = hqlDao.getObject(UserDO.class, userId);
		if (user == null) {
			return;
		}
		JSONObject json = StringUtils.isEmpty(user.getMemory()) ? new JSONObject() : new JSONObject(user.getMemory());
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		user.setMemory(json.toString());
		hqlDao.updateObject(user);
		// the cached user (that may carry the data scope of the roles) keeps the new memory
		UserDO cachedUser = userCacheMap.get(userId);
		if (cachedUser != null) {
			cachedUser.setMemory(user.getMemory());
		}
	}
}
