package com.dream.system.util;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: constants of the roles and rights
 * </pre>
 */
public class RoleConstants {

	/** the delete right (the highest default operate right), as FilterUtil.getRights answers it */
	public static final String RIGHT_DELETE = Constant.OP_DELETE + "";
}
