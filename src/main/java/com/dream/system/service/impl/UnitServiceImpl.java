/*
 * Loads every unit of measure through HqlDao.
 */
package com.dream.system.service.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.dream.common.dao.HqlDao;
import com.dream.system.domain.UnitDO;
import com.dream.system.service.UnitService;

/**
 * <pre>
 * Description: units of measure of number fields
 * </pre>
 */
@Service
public class UnitServiceImpl implements UnitService {

	@Autowired
	private HqlDao hqlDao;

	@SuppressWarnings("unchecked")
	@Override
	public List<UnitDO> getUnitList() {
		// Sorting by type and then by name keeps the units of one type together, in name order,
		// before the units of the next type.
		return hqlDao.getAllByHql("from UnitDO order by type, name");
	}
}
