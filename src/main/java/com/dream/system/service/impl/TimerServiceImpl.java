/*
 * Runs an HQL query for timer records, optionally filtered by isAllowConfig, then sets each
 * record's periodType from its period before returning the list.
 */
package com.dream.system.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.TimerDO;
import com.dream.system.service.TimerService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @function 定时器 服务实现类
 */
@Service
public class TimerServiceImpl implements TimerService {

    @Autowired
    private HqlDao hqlDao;

    @Override
    public List<TimerDO> getTimerList(String isAllowConfig) {
        List<Object> paramList = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        // The always-true "1 = 1" lets optional conditions be appended uniformly with " and".
        sb.append("from TimerDO where 1 = 1");

        // A null or empty isAllowConfig adds no filter, so every timer is returned.
        if (StringUtils.isNotEmpty(isAllowConfig)) {
            sb.append(" and isAllowConfig = ?");
            paramList.add(isAllowConfig);
        }

        // Each value in paramList binds to the matching "?" in order.
        List<TimerDO> timerList = this.hqlDao.getAllByHql(sb.toString(), paramList.toArray());
        if (StringUtils.isNotEmpty(timerList)) {
            for (TimerDO timer : timerList) {
                // Each timer's period is expected to be non-null here.
                if (timer.getPeriod().equals(TimerDO.PERIODTYPE_1)) {
                    timer.setPeriodType("1");
                } else if(timer.getPeriod().equals(TimerDO.PERIODTYPE_2)) {
                    timer.setPeriodType("2");
                } else {
                    // Any period matching neither constant, not just a third known one, becomes
                    // "3".
                    timer.setPeriodType("3");
                }
            }
        }

        // These are the same objects the query returned, with periodType set on them.
        return timerList;
    }
}
