/*
 * Declares the operations on EntityDO records and their data, with no behaviour of its own; every
 * result comes from whichever class implements it. Most lookups take String identifiers, and many
 * methods declare a checked Exception that callers must catch or rethrow.
 */
package com.dream.entity.service;

import com.dream.common.domain.Select;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.vo.DataVo;
import com.dream.entity.vo.EntityVo;
import com.dream.entity.vo.OperateVo;
import com.dream.platform.exception.BaseException;

import java.util.List;
import java.util.Map;

public interface EntityService {
	
	EntityDO get(String entityId);
	
	/**
	 * Because plain Exception is declared, catching BaseException alone does not satisfy the
	 * compiler; a caller must also handle or declare Exception.
	 */
	int saveOrUpdate(EntityDO entity) throws BaseException, Exception;
	
	int remove(String entityId);

	List<EntityDO> getEntityList();

	EntityDO getEntityByType(String entityType);

	List<Select> getPreEntityList(String entityType, String childType);
	/**
     * 保存或更新实体数据
     */
	BaseEntity saveOrUpdateMyEntity(EntityVo entity, Map<String, Object> variables);
	 /**
     * 获取实体数据信息
     */
	DataVo getData(String entityType, String dataId) throws Exception;
	
	/**
     * 查询小版本信息
     */
	String getVersionId(String entityType, String identifier, Integer order, String statusId) throws Exception;
    /**
     * 查询大版本信息
     */
	String getReleaseVersionId(String entityType, String identifier, Integer order) throws Exception;
	/**
     * 获取历史版本信息
     */
	List<Select> getHistoryVersions(BaseEntity entity);
	/**
     * 获取实体数据的操作信息
     */
	List<OperateVo> getEntityOperate(DataVo data, String entityType, String currentVersionId, String processInstanceId,
			boolean isSpecial, boolean isVersion) throws Exception;
	
	boolean removeData(String entityType, String dataId, String processInstanceId, boolean isCreateNewVersion)
			throws Exception;
	
	void closeOrRestartEntity(String entityType, String identifier);
	
	void saveAssignUser(Map<String, Object> variables);
	
	/**
	 * Takes no arguments, so an implementation must produce the String without any caller input.
	 */
	String generateCustomEnType();
}
