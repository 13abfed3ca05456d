/*
 * Reads settings through HqlDao with HQL queries: the advanced settings of one object type, sorted
 * by name, and the mail settings of one type.
 */
package com.dream.system.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.dream.common.dao.HqlDao;
import com.dream.message.domain.MailDO;
import com.dream.system.domain.AdvancesetDO;
import com.dream.system.service.AdvancesetService;

/**
 * <pre>
 * Description: reads the advanced settings (sys_advanceset) and the mail server settings (sys_mail)
 * </pre>
 */
@Service
public class AdvancesetServiceImpl implements AdvancesetService {

	@Autowired
	private HqlDao hqlDao;

	@SuppressWarnings("unchecked")
	@Override
	public List<AdvancesetDO> getAdvanceSetList(String objectType) {
		// The ? is a positional parameter filled from objectType, so the value is bound to the
		// query and not pasted into the query text.
		return hqlDao.getAllByHql("from AdvancesetDO where objectType = ? order by name", objectType);
	}

	@Override
	public MailDO getMail(String type) {
		return hqlDao.getObjectByHql("from MailDO where type = ?", type);
	}
}
