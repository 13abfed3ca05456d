/*
 * A Runnable built with the ids of one workflow move and run later, apart from the caller. run
 * gets HqlDao from Spring and stops unless the move changes node and lands on an 'end-state'
 * NodeDO of instanceId. It then walks the derive relations that point at this record, updates each
 * source entity and writes its operate record. Any exception goes to the outer catch, so a failure
 * ends the loop for the relations left.
 */
package com.dream.custom.thread;

import java.util.Date;
import java.util.List;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.StringUtils;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.util.EntityUtil;
import com.dream.entity.util.RuleUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;

/**
 * <pre>
 * Description: drives the business objects a workflow record was derived from: when the record reaches an end
 * node of its design, each object whose lifecycle transition derived it moves to the transition's last phase
 * (lastLcPhaseId), with a "workflow drive" operate record
 * </pre>
 */
public class WorkflowDriveEntityThread implements Runnable {

	private final String workflowType;
	private final String objectId;
	/** the design (InstanceDO) of the record */
	private final String instanceId;
	private final String currentNodeId;
	private final String toNodeId;
	private final String loginUserId;

	public WorkflowDriveEntityThread(String workflowType, String objectId, String instanceId, String currentNodeId,
			String toNodeId, String loginUserId) {
		this.workflowType = workflowType;
		this.objectId = objectId;
		this.instanceId = instanceId;
		this.currentNodeId = currentNodeId;
		this.toNodeId = toNodeId;
		this.loginUserId = loginUserId;
	}

	@Override
	public void run() {
		try {
			HqlDao hqlDao = SpringUtils.getBean(HqlDao.class);
			// Two guards: a move to the same node drives nothing, and a count of 0 means toNodeId
			// is no end-state node of this instance, so it returns at once.
			if (StringUtils.isEquals(currentNodeId, toNodeId) || hqlDao.getTotalCountByHql("select count(1) from NodeDO"
					+ " where id = ? and workflowId = ? and type = 'end-state'", toNodeId, instanceId) == 0) {
				return;
			}
			List<WorkflowEntityRltDO> list = hqlDao.getAllByHql("from WorkflowEntityRltDO where destType = ? and destId = ? and type = ?",
					workflowType, objectId, WorkflowEntityRltDO.RELATE_TYPE_DERIVE);
			for (WorkflowEntityRltDO rlt : list) {
				// Only relations whose source type is an entity type are looked up, with relateId
				// as the LifecycleTransitionDO id; no transition or an empty last phase skips the
				// relation.
				LifecycleTransitionDO lifeTran = StringUtils.isEntity(rlt.getSrcType())
						? hqlDao.getObject(LifecycleTransitionDO.class, rlt.getRelateId()) : null;
				if (lifeTran == null || StringUtils.isEmpty(lifeTran.getLastLcPhaseId())) {
					continue;
				}
				BaseEntity entity = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(rlt.getSrcType()), rlt.getSrcId());
				LifecyclePhaseDO lcPhase = hqlDao.getObject(LifecyclePhaseDO.class, lifeTran.getLastLcPhaseId());
				// Skips a missing entity or phase, and an entity already in the target phase, so a
				// second run writes no second record.
				if (entity == null || lcPhase == null || lcPhase.getId().equals(entity.getLcPhaseId())) {
					continue;
				}
				// The remark is built before the setters below because it needs the old phaseId
				// for the "from" name.
				String remark = RecordUtils.getChangeRemark("生命阶段", EntityUtil.getPhaseName(entity.getPhaseId(), rlt.getSrcType()),
						EntityUtil.getPhaseName(lcPhase.getPhaseId(), rlt.getSrcType()));
				// lcPhaseId and phaseId are set together from the same LifecyclePhaseDO, so the
				// two stay in step.
				entity.setLcPhaseId(lcPhase.getId());
				entity.setPhaseId(lcPhase.getPhaseId());
				entity.setModifyId(loginUserId);
				entity.setModifyTime(new Date());
				hqlDao.updateObject(entity);
				// The record is keyed by ueId, which all versions of the object share.
				RecordUtils.saveOperateRecord(entity.getUeId(), rlt.getSrcType(), RuleUtil.workflowDrive + "", remark, loginUserId);
			}
		} catch (Exception e) {
			// Errors are only logged; the caller gets no sign of them.
			LoggerUtils.error(WorkflowDriveEntityThread.class, e);
		}
	}
}
