package com.dream.doc.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.common.utils.ConstantUtils;
import com.dream.custom.domain.CustomizableObject;

/**
 * <pre>
 * Description: the custom field values of a document (one row per document)
 * </pre>
 */
@Entity
@Table(name = "en_doc_ext")
public class DocumentExtDO extends CustomizableObject {

	public DocumentExtDO() {
	}

	/** a new, empty row for the document objectId */
	public DocumentExtDO(String objectId) {
		setId(ConstantUtils.getID());
		setObjectId(objectId);
	}
}
