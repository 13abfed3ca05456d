/*
 * Contract for handing a user's workflow items to other users, either by stored rules
 * (updateAgent) or for one object (updateObjectAgent, checked first by validate).
 */
package com.dream.workflow.service;

public interface UserAgentService {

    void updateAgent(String userIds);

    /**
     * 获取授权用户
     */
    String getAssignee(String workflowType, String relateId, String loginId);

    void updateObjectAgent(String workflowType, String objectId, String loginId, String toId, String remark);

    /**
     * The implementation returns "-1" when forwarding is refused and "0" when it may proceed.
     */
    String validate(String workflowType, String objectId, String loginId, String toId, String remark);

}
