package com.dream.system.service;

import java.util.List;

import com.dream.message.domain.MailDO;
import com.dream.system.domain.AdvancesetDO;

/**
 * <pre>
 * Description: the advanced settings of the object types, and the mail server settings
 * </pre>
 */
public interface AdvancesetService {

	/**
	 * the advanced settings of an object type
	 */
	List<AdvancesetDO> getAdvanceSetList(String objectType);

	/**
	 * the mail server setting of a type (MailDO.MAIL_TYPE_EMAIL), or null when none is set
	 */
	MailDO getMail(String type);
}
