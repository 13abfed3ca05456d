package com.dream.system.service;

import java.util.List;

import com.dream.system.domain.UnitDO;

/**
 * <pre>
 * Description: units of measure of number fields
 * </pre>
 */
public interface UnitService {

	List<UnitDO> getUnitList();
}
