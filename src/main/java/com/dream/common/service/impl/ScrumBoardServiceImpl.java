package com.dream.common.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.dream.common.dao.HqlDao;
import com.dream.common.domain.ScrumBoardDO;
import com.dream.common.service.ScrumBoardService;

/**
 * <pre>
 * Description: columns of the scrum (task) board
 * </pre>
 */
@Service
public class ScrumBoardServiceImpl implements ScrumBoardService {

	@Autowired
	private HqlDao hqlDao;

	/**
	 * the valid board columns of an object type, in their order
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ScrumBoardDO> getScrumBoardList(String objectType) {
		return hqlDao.getAllByHql("from ScrumBoardDO where isValid = 'Y' and objectType = ? order by orderNum", objectType);
	}
}
