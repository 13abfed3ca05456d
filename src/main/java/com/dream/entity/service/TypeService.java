/*
 * Declares operations on TypeDO, MstNodeDO and MstDO records and on MenuDO trees, leaving all
 * behaviour to an implementation. Only getTabMenuList declares a checked exception.
 */
package com.dream.entity.service;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.entity.domain.TypeDO;
import com.dream.field.domain.DataOptionDO;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.RoleDO;

import java.util.Date;
import java.util.List;

public interface TypeService{

	TypeDO get(String id);
	
	String saveOrUpdate(TypeDO plan);
	
	int remove(String id);
	 /**
	 * 获取事项类别列表
     */
	List<TypeDO> getTypeList(String preMonitorPlanId, String preMonitorPlanTypeId);
	/**
	 * 获取事项类别树
	 */
	List<Tree<TypeDO>> getPreList(String preMilestoneId, TypeDO milestone);
	
	List<Tree<DataOptionDO>> getAllTypeListByObjectType(String typeId);
	
	/**
	 * Overloaded with the single-argument getMileNodeList below; the compiler picks a version by
	 * argument count, so passing one String reaches the other method.
	 */
	List<MstNodeDO> getMileNodeList(String preMilestoneId, String rootId, String id2);
	
	MstNodeDO getMstNode(String id);

	String getMileNodeJson(String id, String rootId, String id2);

	String saveOrUpdateMstNode(MstNodeDO deptVo);

	void deleteMstNode(String id);
	
	/**
	 * The result is a String, so any decision a caller makes rests on comparing its text.
	 */
	String judgePlanEndDate(String parentDept, String parentId, String deptId, String flag, Date that);

	List<Tree<MenuDO>> getTabMenuList(String menuType,String menuType2) throws Exception;

	List<MstNodeDO> getPreMileNodeList(String preMilestoneId,String params, String mileType);

	MstDO getMostMile(String id);

	/**
	 * Shares its signature shape with stopMile: two String ids in, an MstDO out.
	 */
	MstDO publishMile(String preId, String mileId);

	MstDO stopMile(String preId, String mileId);

	String milestoneHisVersion(String mileId);

	List<Select> getTaskMileNodeList(String id, String mileId, String link);

	List<MstNodeDO> getMileNodeList(String mileType);

	String getPjtTypeIdByRole(RoleDO list);

}
