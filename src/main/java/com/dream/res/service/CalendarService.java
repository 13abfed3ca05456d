package com.dream.res.service;

import com.dream.system.domain.UserDO;

import java.util.List;

/**
 * <pre>
 * Description: calendar (tasks and schedules) and resource effort tables
 * </pre>
 */
public interface CalendarService {

	String getTaskOrScheduleList(String userId, List<UserDO> userList, String type) throws Exception;

	String saveResSchedule(String id, String eventName, String eventTime, String remark);

	void removeResSchedule(String eventId);

	List getBodyDataList(String type, String curUserId, String deptIds, String positionIds, String userIds, String dateScope);
}
