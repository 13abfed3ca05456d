/*
 * Looks up the company record, using the primary key when an id is given.
 */
package com.dream.system.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.CompanyDO;
import com.dream.system.service.CompanyService;

/**
 * <pre>
 * Description: the company using the program
 * </pre>
 */
@Service
public class CompanyServiceImpl implements CompanyService {

	@Autowired
	private HqlDao hqlDao;

	@Override
	public CompanyDO get(String id) {
		// A null or empty id runs HQL with no where clause and returns whatever getObjectByHql
		// yields over all CompanyDO rows; any other id goes through the primary key lookup.
		if (StringUtils.isEmpty(id)) {
			return hqlDao.getObjectByHql("from CompanyDO");
		}
		return hqlDao.getObject(CompanyDO.class, id);
	}
}
