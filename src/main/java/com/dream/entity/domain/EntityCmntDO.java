package com.dream.entity.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.dream.common.domain.CommentDO;

/**
 * <pre>
 * Description: a comment on a business object (project, document ...)
 * </pre>
 */
@Entity
@Table(name = "en_entitycmnt")
public class EntityCmntDO extends CommentDO {
}
