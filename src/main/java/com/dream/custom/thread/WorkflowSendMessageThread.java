package com.dream.custom.thread;

import java.util.HashMap;
import java.util.Map;

import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.MessageUtils;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.util.WebContantUtil;

/**
 * <pre>
 * Description: sends the messages (system message and mail) of a workflow record that went through a
 * transition to a node: to the users of the node's mail roles (MessageUtils.sendMessage)
 * </pre>
 */
public class WorkflowSendMessageThread implements Runnable {

	private final BaseWorkflow data;
	private final String workflowType;
	private final String transitionId;
	private final String toNodeId;
	/** "OTR" for an overtime reminder, else a new item to handle ("TNR") */
	private final String messageType;

	public WorkflowSendMessageThread(BaseWorkflow data, String workflowType, String transitionId, String toNodeId,
			String messageType) {
		this.data = data;
		this.workflowType = workflowType;
		this.transitionId = transitionId;
		this.toNodeId = toNodeId;
		this.messageType = messageType;
	}

	@Override
	public void run() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(WebContantUtil.OBJECT_TYPE, workflowType);
			params.put(WebContantUtil.OBJECT_ID, data.getId());
			params.put(WebContantUtil.BASE_OBJECT, data);
			params.put(WebContantUtil.TRANSITION_ID, transitionId);
			params.put(WebContantUtil.TO_NODE_ID, toNodeId);
			params.put(WebContantUtil.MESSAGE_TYPE, messageType);
			MessageUtils.sendMessage(params);
		} catch (Exception e) {
			LoggerUtils.error(WorkflowSendMessageThread.class, e);
		}
	}
}
