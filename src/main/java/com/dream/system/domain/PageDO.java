package com.dream.system.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * <pre>
 * Description: a page layout of an object type: form, template or list (view)
 * </pre>
 */
@Entity
@Table(name = "sys_page")
public class PageDO implements Cloneable {

	public static final String PAGETYPE_FORM = "FORM";
	public static final String PAGETYPE_TEMPLATE = "TEMPLATE";
	public static final String PAGETYPE_LIST = "LIST";
	/** the business list that custom lists hang under */
	public static final String PAGETYPE_CUS_LIST = "CUS_LIST";
	public static final String PAGETYPE_IMP_LIST = "IMP_LIST";
	public static final String PAGETYPE_EXP_LIST = "EXP_LIST";
	public static final String SUB_TYPE_ADD = "ADD";
	public static final String SUB_TYPE_EDIT = "EDIT";
	public static final String SUB_TYPE_VIEW = "VIEW";
	/** page that opens extPageUrl */
	public static final String SUB_TYPE_LINK = "LINK";
	/** page that shows extPageCls */
	public static final String SUB_TYPE_CONTAIN = "CONTAIN";
	/** read-only key of a field in the form JSON */
	public static final String FIELD_SIGN_ISREADED = "ro";

	@Id
	private String id;
	private String name;
	private String objectType;
	/** PAGETYPE_* */
	private String pageType;
	/** SUB_TYPE_* or a view key */
	private String subType;
	/** type the page belongs to */
	private String entityTypeId;
	/** workflow design the page belongs to */
	private String workflowId;
	private String transitionId;
	private String nodeId;
	private String parentId;
	private Integer orderNum;
	/** JSON of the page tabs */
	@Lob
	private String mapField;
	/** url of a LINK page */
	private String extPageUrl;
	/** class of a CONTAIN page */
	private String extPageCls;
	private String isSystem;
	private String remark;
	/** 'Y' valid, 'N' removed or not yet in use */
	private String isValid = "Y";
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;
	/** page placed before this one */
	@Transient
	private String prePageId;
	/** order given by the caller */
	@Transient
	private Integer tempOrderNum;
	/** 'Y' when saving the page of a node or transition */
	@Transient
	private String isSaveTranOrNodePage;
	/** fields matched to the owner role */
	@Transient
	private String owerFieldIds;
	/** fields matched to the actor role */
	@Transient
	private String actorFieldIds;
	/** fields matched to the reader role */
	@Transient
	private String readerFieldIds;
	/** posted fields: JSON array (form) or view JSON (list) */
	@Transient
	private String pageFieldParams;
	/** posted filter of a list */
	@Transient
	private String filterCondition;

	@Override
	public PageDO clone() {
		try {
			return (PageDO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(String transitionId) {
		this.transitionId = transitionId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getMapField() {
		return mapField;
	}

	public void setMapField(String mapField) {
		this.mapField = mapField;
	}

	public String getExtPageUrl() {
		return extPageUrl;
	}

	public void setExtPageUrl(String extPageUrl) {
		this.extPageUrl = extPageUrl;
	}

	public String getExtPageCls() {
		return extPageCls;
	}

	public void setExtPageCls(String extPageCls) {
		this.extPageCls = extPageCls;
	}

	public String getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifyId() {
		return modifyId;
	}

	public void setModifyId(String modifyId) {
		this.modifyId = modifyId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getPrePageId() {
		return prePageId;
	}

	public void setPrePageId(String prePageId) {
		this.prePageId = prePageId;
	}

	public Integer getTempOrderNum() {
		return tempOrderNum;
	}

	public void setTempOrderNum(Integer tempOrderNum) {
		this.tempOrderNum = tempOrderNum;
	}

	public String getIsSaveTranOrNodePage() {
		return isSaveTranOrNodePage;
	}

	public void setIsSaveTranOrNodePage(String isSaveTranOrNodePage) {
		this.isSaveTranOrNodePage = isSaveTranOrNodePage;
	}

	public String getOwerFieldIds() {
		return owerFieldIds;
	}

	public void setOwerFieldIds(String owerFieldIds) {
		this.owerFieldIds = owerFieldIds;
	}

	public String getActorFieldIds() {
		return actorFieldIds;
	}

	public void setActorFieldIds(String actorFieldIds) {
		this.actorFieldIds = actorFieldIds;
	}

	public String getReaderFieldIds() {
		return readerFieldIds;
	}

	public void setReaderFieldIds(String readerFieldIds) {
		this.readerFieldIds = readerFieldIds;
	}

	public String getPageFieldParams() {
		return pageFieldParams;
	}

	public void setPageFieldParams(String pageFieldParams) {
		this.pageFieldParams = pageFieldParams;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}
}
