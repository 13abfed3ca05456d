package com.dream.system.service;

import com.dream.system.domain.CompanyDO;

/**
 * <pre>
 * Description: the company using the program
 * </pre>
 */
public interface CompanyService {

	/** the company of the id; with an empty id, the company row there is */
	CompanyDO get(String id);
}
