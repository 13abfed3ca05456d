package com.dream.common.config;

import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.platform.util.SpringUtils;

/**
 * <pre>
 * Description: the DAO beans, for code that is not a bean itself
 * </pre>
 */
public class DaoConstant {

	public static HqlDao getDao() {
		return SpringUtils.getBean(HqlDao.class);
	}

	public static SqlDao getSqlDao() {
		return SpringUtils.getBean(SqlDao.class);
	}
}
