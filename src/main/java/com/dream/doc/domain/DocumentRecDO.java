package com.dream.doc.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.entity.domain.BaseRecord;

/**
 * <pre>
 * Description: an operate record of a document (downloaded, documents linked ...)
 * </pre>
 */
@Entity
@Table(name = "en_docrec")
public class DocumentRecDO extends BaseRecord {
}
