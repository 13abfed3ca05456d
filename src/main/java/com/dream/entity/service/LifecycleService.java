/*
 * Declares operations on LifecycleDO, PhaseDO, LifecyclePhaseDO and LifecycleTransitionDO records,
 * with no implementation here. Most saves return a String while remove returns an int. Only
 * saveOrUpdatePhase, saveOrUpdateLifecyclePhase and removeLifecycleTransition declare a checked
 * Exception, so only calls to those three force callers to handle it.
 */
package com.dream.entity.service;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.vo.OperateVo;
import com.dream.field.domain.DataOptionDO;
import com.dream.workflow.domain.LifecycleTransitionDO;

import java.util.List;
import java.util.Map;

public interface LifecycleService{

	LifecycleDO get(String id);
	
	String saveOrUpdate(LifecycleDO lifecycle);
	
	int remove(String id);

	PhaseDO getPhase(String id);

	List<Select> getPreLifecycleList(String mileId, String mileType, String entityId);

	List<Select> getPrePhaseList(String mileId, String mileType, String entityId);

	List<PhaseDO> getPhaseList(String mileType);

	String saveOrUpdatePhase(PhaseDO phase) throws Exception;

	LifecyclePhaseDO getLifecyclePhase(String typeId, String parentId);
	
	List<LifecyclePhaseDO> getLifecyclePhaseList(String typeId);

	List<Select> getPreLifecyclePhaseList(String entityType, String ids, String phaseId, boolean isRelease);

    List<Select> getPhaseExcludeExistsList(String mileType, String entityType);

	String saveOrUpdateLifecyclePhase(LifecyclePhaseDO lifecycle) throws Exception;

	LifecyclePhaseDO getPreLifecyclePhase(LifecyclePhaseDO lifecyclePhase);
	
	List<LifecycleDO> getLifecycleList(String preId);
	
	List<Tree<DataOptionDO>> getAllLifecycleListByObjectType(String typeId);

	/**
	 * Extra arguments travel in a loosely typed Map with Object values, so implementation and
	 * caller must agree on the keys and value types.
	 */
	List<Tree<DataOptionDO>> getAllLifecyclePhaseListByTypeIdOrLifecycleId(Map<String, Object> variables,
			String remark1);
	
	LifecycleTransitionDO getLifecycleTransition(String id);

	List<Select> getPreLifecycleTransitionList(String preId, String phaseId);

	String saveLifecycleTransition(LifecycleTransitionDO transition);

	/**
	 * Rows come back as untyped Object arrays, so callers must know each element's position and
	 * cast it themselves.
	 */
	List<Object[]> getLifecycleTransitionList(String dataOptionId);

	void removeLifecycleTransition(String id) throws Exception;
	
	/**
	 * Role ids arrive in one String rather than a collection.
	 */
	List<OperateVo> getLifecycleTransitionListByRoles(String lifecycleId, String roleIds);

	String removePhase(String id);
	
	void removeLifecyclePhase(String id);
}
