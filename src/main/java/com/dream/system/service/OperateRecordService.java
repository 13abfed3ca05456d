package com.dream.system.service;

import com.dream.system.domain.OperateRecordDO;

/**
 * <pre>
 * Description: the system operate records
 * </pre>
 */
public interface OperateRecordService {

	OperateRecordDO get(String id);

	void clearOperateRecord();
}
