package com.dream.workflow.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowGroupDO;
import com.dream.workflow.service.WorkflowGroupService;

/**
 * <pre>
 * Description: workflow groups: sets of workflow designs (WorkflowGroupRltDO) chosen by a project type or a
 * department, from which a new record takes the design of its type
 * </pre>
 */
@Service
public class WorkflowGroupServiceImpl implements WorkflowGroupService {

	@Autowired
	private HqlDao hqlDao;

	@Override
	public WorkflowGroupDO get(String id) {
		return hqlDao.getObject(WorkflowGroupDO.class, id);
	}

	/**
	 * saves a new group (placed last) or the edited one
	 * @return 0 saved, 1 failed
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int saveOrUpdate(WorkflowGroupDO workflowGroup) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			if (StringUtils.isEmpty(workflowGroup.getId())) {
				workflowGroup.setId(ConstantUtils.getID());
				workflowGroup.setCreatorId(userId);
				workflowGroup.setCreatedTime(curDate);
				Integer maxOrderNum = hqlDao.getObjectByHql("select max(orderNum) from WorkflowGroupDO where isValid = 'Y'");
				workflowGroup.setOrderNum(maxOrderNum == null ? 1 : maxOrderNum + 1);
			} else {
				WorkflowGroupDO oldGroup = get(workflowGroup.getId());
				oldGroup.setName(workflowGroup.getName());
				oldGroup.setStatus(workflowGroup.getStatus());
				oldGroup.setRemark(workflowGroup.getRemark());
				workflowGroup = oldGroup;
			}
			workflowGroup.setModifyId(userId);
			workflowGroup.setModifyTime(curDate);
			hqlDao.saveOrUpdateObject(workflowGroup);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowGroupServiceImpl.class, e);
			return 1;
		}
		return 0;
	}

	/**
	 * removes the groups ('1','2') and their designs
	 * @return 0 removed, 1 failed
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int remove(String id) {
		try {
			String ids = StringUtils.formatIds(id);
			hqlDao.executeByHql("update WorkflowGroupDO set isValid = 'N' where id in(" + ids + ")");
			hqlDao.executeByHql("delete from WorkflowGroupRltDO where groupId in(" + ids + ")");
		} catch (Exception e) {
			LoggerUtils.error(WorkflowGroupServiceImpl.class, e);
			return 1;
		}
		return 0;
	}

	/**
	 * the designs of the group, "workflow (design)", comma separated
	 */
	@Override
	public String getWorkflowModels(String id) {
		List<Object[]> list = hqlDao.getAllByHql("select r.workflowType, i.name from WorkflowGroupRltDO r, InstanceDO i"
				+ " where i.id = r.instanceId and r.groupId = ? and r.isValid = 'Y' order by r.workflowType", id);
		List<String> names = new ArrayList<String>();
		for (Object[] row : list) {
			WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(String.valueOf(row[0]));
			String workflowName = workflow == null ? String.valueOf(row[0])
					: (StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName());
			names.add(workflowName + " (" + row[1] + ")");
		}
		return StringUtils.getStringFromList(names, ", ");
	}

	/**
	 * the valid workflow types whose name holds the keyword; checked: the group (id) holds a design of the type
	 */
	@Override
	public List<Select> getWorkflowList(String id, String keyword) {
		List<WorkflowDO> list = hqlDao.getAllByHql("from WorkflowDO where isValid = 'Y' and name like ? order by orderNum",
				"%" + StringUtils.getNewStringFilterNull(keyword) + "%");
		List<String> types = hqlDao.getAllByHql("select workflowType from WorkflowGroupRltDO where groupId = ? and isValid = 'Y'", id);
		List<Select> selectList = new ArrayList<Select>();
		for (WorkflowDO workflow : list) {
			Select select = new Select(workflow.getObjectType(), workflow.getName());
			select.setChecked(types.contains(workflow.getObjectType()));
			selectList.add(select);
		}
		return selectList;
	}

	/**
	 * the published designs (type in the option type) whose name holds the keyword; checked: in the group (id)
	 */
	@Override
	public List<Select> getInstanceList(String id, String keyword) {
		List<Object[]> list = hqlDao.getAllByHql("select i.id, i.name, i.objectType from InstanceDO i where i.isValid = 'Y'"
				+ " and i.status in ('RN','UP') and i.name like ? order by i.objectType, i.orderNum",
				"%" + StringUtils.getNewStringFilterNull(keyword) + "%");
		List<String> instanceIds = hqlDao.getAllByHql("select instanceId from WorkflowGroupRltDO where groupId = ? and isValid = 'Y'", id);
		List<Select> selectList = new ArrayList<Select>();
		for (Object[] row : list) {
			Select select = new Select(String.valueOf(row[0]), String.valueOf(row[1]), String.valueOf(row[2]));
			select.setChecked(instanceIds.contains(row[0]));
			selectList.add(select);
		}
		return selectList;
	}

	/**
	 * removes a design from its group
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public void removeWorkflowGroupRlt(String id) {
		hqlDao.executeByHql("delete from WorkflowGroupRltDO where id = ?", id);
	}

	/**
	 * the valid groups but the group id, in their order; checked: the group whose id is the keyword (the selected one)
	 */
	@Override
	public List<Select> preList(String id, String keyword) {
		List<WorkflowGroupDO> list = hqlDao.getAllByHql("from WorkflowGroupDO where isValid = 'Y' order by orderNum");
		List<Select> selectList = new ArrayList<Select>();
		for (WorkflowGroupDO group : list) {
			if (StringUtils.isEquals(id, group.getId())) {
				continue;
			}
			Select select = new Select(group.getId(), group.getName());
			select.setChecked(group.getId().equals(keyword));
			selectList.add(select);
		}
		return selectList;
	}
}
