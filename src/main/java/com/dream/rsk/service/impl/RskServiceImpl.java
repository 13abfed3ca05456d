/*
 * Copies a risk into the risk library. A risk that already has a library row is skipped; otherwise
 * a new row is saved with a fresh id and the risk's code, name and creator.
 */
package com.dream.rsk.service.impl;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.rsk.domain.RskDO;
import com.dream.rsk.domain.RskLibDO;
import com.dream.rsk.service.RskService;

/**
 * <pre>
 * Description: risks
 * </pre>
 */
@Service
public class RskServiceImpl implements RskService {

	@Autowired
	private HqlDao hqlDao;

	@Override
	public void copyRiskToLibrary(RskDO rsk) {
		// Counts the library rows that point at this risk, and any count above zero returns
		// without saving.
		if (hqlDao.getTotalCountByHql("select count(1) from RskLibDO where rskId = ?", rsk.getId()) > 0) {
			return;
		}
		RskLibDO lib = new RskLibDO();
		lib.setId(ConstantUtils.getID());
		lib.setRskId(rsk.getId());
		lib.setCode(rsk.getCode());
		lib.setName(rsk.getName());
		lib.setCreatorId(rsk.getCreatorId());
		lib.setCreatedTime(new Date());
		hqlDao.saveObject(lib);
	}
}
