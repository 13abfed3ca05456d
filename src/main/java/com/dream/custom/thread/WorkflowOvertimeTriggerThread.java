package com.dream.custom.thread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.common.utils.StringUtils;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.platform.util.SpringUtils;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.util.WebContantUtil;

/**
 * <pre>
 * Description: the overtime trigger of a node that a workflow record entered: when the record is still on the
 * node after the red-light hours of its type's lamp field, the users who may run a transition of the node get
 * an overtime reminder ("OTR"). The wait is kept in memory (lost on a restart).
 * </pre>
 */
public class WorkflowOvertimeTriggerThread implements Runnable {

	/** waits for the overtime of the records, apart from the workflow pool */
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "workflow-overtime");
		thread.setDaemon(true);
		return thread;
	});

	private final String workflowType;
	private final String objectId;
	private final String nodeId;

	public WorkflowOvertimeTriggerThread(String workflowType, String objectId, String nodeId) {
		this.workflowType = workflowType;
		this.objectId = objectId;
		this.nodeId = nodeId;
	}

	/**
	 * arms the trigger when the type's lamp field has red-light hours
	 */
	@Override
	public void run() {
		FieldDO lamp = ConstantUtils.getFieldByColNameFromCache(workflowType, FieldUtil.FIELD_NAME_LAMP);
		double hours = lamp == null ? 0 : StringUtils.getDoubleFromObject(lamp.getRedLight());
		if (hours > 0) {
			long delay = Math.round(hours * 3600000);
			TIMER.schedule(() -> trigger(delay), delay, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * sends the reminder when the record entered the node (and stayed) at least the delay ago, once a stay
	 */
	private void trigger(long delay) {
		try {
			HqlDao hqlDao = SpringUtils.getBean(HqlDao.class);
			BaseWorkflow data = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(workflowType), objectId);
			NodeDO node = hqlDao.getObject(NodeDO.class, nodeId);
			if (data == null || node == null || !Constant.VALID_Y.equals(data.getIsValid()) || data.getNodeEnterTime() == null
					|| StringUtils.isNotEquals(node.getLinkedStatusId(), data.getStatusId())
					|| System.currentTimeMillis() - data.getNodeEnterTime().getTime() < delay - 1000
					|| hqlDao.getTotalCountByHql("select count(1) from MessageDO where objectId = ? and type = 'OTR' and createdTime >= ?",
							objectId, data.getNodeEnterTime()) > 0) {
				return;
			}
			List<String> userIds = hqlDao.getAllByHql("select distinct o.userId from "
					+ StringUtils.getWorkflowRelateEntity(workflowType) + " o, AuthorizationRoleDO a, TransitionDO t"
					+ " where o.objectId = ? and o.isValid = 'Y' and a.roleId = o.roleId and a.isValid = 'Y'"
					+ " and t.id = a.transitionId and t.isValid = 'Y' and t.nodeId = ?", objectId, nodeId);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(WebContantUtil.OBJECT_TYPE, workflowType);
			params.put(WebContantUtil.OBJECT_ID, objectId);
			params.put(WebContantUtil.BASE_OBJECT, data);
			params.put(WebContantUtil.TO_NODE_ID, nodeId);
			params.put(WebContantUtil.MESSAGE_TYPE, "OTR");
			params.put("toUserIds", StringUtils.getStringFromList(userIds, ","));
			MessageUtils.sendMessage(params);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowOvertimeTriggerThread.class, e);
		}
	}
}
