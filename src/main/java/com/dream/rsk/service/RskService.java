package com.dream.rsk.service;

import com.dream.rsk.domain.RskDO;

/**
 * <pre>
 * Description: risks
 * </pre>
 */
public interface RskService {

	/** keeps a copy of the risk in the risk library, once per risk */
	void copyRiskToLibrary(RskDO rsk);
}
