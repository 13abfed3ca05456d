/*
 * Loads single operation records and purges old ones through HQL. get returns a blank record when
 * no id is given. clearOperateRecord deletes every record whose opTime is one year old or older.
 */
package com.dream.system.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.OperateRecordDO;
import com.dream.system.service.OperateRecordService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperateRecordServiceImpl implements OperateRecordService {
	@Autowired
	private HqlDao hqlDao;

	@Override
	public OperateRecordDO get(String id) {
		OperateRecordDO operateRecord = null;
		if (StringUtils.isEmpty(id)) {
			operateRecord = new OperateRecordDO();
		} else {
			// After loading, opUserId is overwritten with the result of getUserLinksByIds, so the
			// returned object holds that output instead of the raw ids.
			operateRecord = (OperateRecordDO) hqlDao.getObject(OperateRecordDO.class, id);
			operateRecord.setOpUserId(ConstantUtils.getUserLinksByIds(operateRecord.getOpUserId()));
		}
		
		return operateRecord;
	}

	@Override
	public void clearOperateRecord() {
		// The cutoff is now shifted by minus one year, and records exactly at the cutoff are
		// deleted too.
		hqlDao.executeByHql("delete from OperateRecordDO where opTime <= ?", DateUtils.getAddYearDate(new Date(), -1));
	}
	
}
