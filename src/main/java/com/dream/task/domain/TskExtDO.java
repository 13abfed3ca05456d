package com.dream.task.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;
import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a task (its columns are added with the custom fields)
 * </pre>
 */
@Entity
@Table(name = "en_tsk_ext")
public class TskExtDO extends CustomizableObject {

	public TskExtDO() {
	}

	public TskExtDO(String objectId) {
		setId(ConstantUtils.getID());
		setObjectId(objectId);
	}
}
