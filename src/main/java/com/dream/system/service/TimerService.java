package com.dream.system.service;

import java.util.List;

import com.dream.system.domain.TimerDO;

/**
 * <pre>
 * Description: the timers (scheduled jobs) of the system
 * </pre>
 */
public interface TimerService {

	List<TimerDO> getTimerList(String isAllowConfig);
}
