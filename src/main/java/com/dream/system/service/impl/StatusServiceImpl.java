/*
 * Manages workflow status records: loading one with its predecessor, saving, deleting, listing by
 * object type and optional workflow, mapping names to ids and offering predecessor choices. Order
 * is kept in orderNum, which is recomputed on save from preId and read back in get as the nearest
 * lower-numbered status. ConstantUtils.statusCacheMap is refreshed with each saved status and with
 * every status a list call loads.
 */
package com.dream.system.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.StatusDO;
import com.dream.system.service.StatusService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @function 状态表 服务实现类
 */
@Service
public class StatusServiceImpl implements StatusService {

    @Autowired
    private HqlDao hqlDao;

    /**
     * Returns the stored status with preId/preName set to the valid status directly before it
     * within the same object type and, if one is set, the same workflow; for order numbers 1, 3
     * and 4, the status at 4 gets the one at 3. Any exception is logged and whatever was loaded so
     * far, possibly null, is returned.
     */
    @Override
    public StatusDO get(String id) {
        StatusDO status = null;
        try {
            status = (StatusDO) this.hqlDao.getObject(StatusDO.class, id);
            if (status.getOrderNum().intValue() > 0) {
                List<Object> paramList = new ArrayList<Object>();
                StringBuffer sb = new StringBuffer();
                sb.append("from StatusDO where objectType = ?");
                paramList.add(status.getObjectType());

                if (StringUtils.isNotEmpty(status.getWorkflowId())) {
                    sb.append(" and workflowId = ?");
                    paramList.add(status.getWorkflowId());
                }

                sb.append(" and orderNum < ? and isValid = 'Y' order by orderNum ");
                paramList.add(status.getOrderNum());

                StatusDO preStatus = (StatusDO) this.hqlDao.getLastObjectByHql(sb
                        .toString(), paramList.toArray());
                if (preStatus != null) {
                    status.setPreId(preStatus.getId());
                    status.setPreName(preStatus.getName());
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
        }

        return status;
    }

    /**
     * On edit only remark, colours and preId are taken from the request; the stored name, object
     * type and workflow stay, and they feed the order-number computation. Returns 0 on success, or
     * 1 after logging any exception.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int saveOrUpdate(StatusDO status) {
        try {
            String userId = ShiroUtils.getUserId();

            // One timestamp serves both the creation and modification fields of a new status.
            Date curDate = new Date();
            if (StringUtils.isEmpty(status.getId())) {
                status.setId(ConstantUtils.getID());
                status.setCreatorId(userId);
                status.setCreatedTime(curDate);
            } else {
                StatusDO oldStatus = (StatusDO) this.hqlDao.getObject(
                        StatusDO.class, status.getId());
                oldStatus.setRemark(status.getRemark());
                oldStatus.setBgColor(status.getBgColor());
                oldStatus.setFColor(status.getFColor());
                oldStatus.setPreId(status.getPreId());
                status = oldStatus;
            }
            status.setModifyId(userId);
            status.setModifyTime(curDate);
            status.setOrderNum(ConstantUtils.getOrderNumByType("STATUS", status
                    .getPreId(), status.getObjectType(), "", status.getWorkflowId()));

            // The cache entry is replaced only after the save call returns, so a failed save
            // leaves the previously cached status in place.
            this.hqlDao.saveOrUpdateObject(status);

            // 重新更新该状态的cache
            ConstantUtils.statusCacheMap.put(status.getId(), status);
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
            return 1;
        }
    }

    /**
     * Deletes the statuses named by the comma-separated ids in one statement; returns 0, or 1
     * after logging an exception.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int remove(String ids) {
        try {
            List<Object> paramList = new ArrayList<Object>();
            String placeholders = inPlaceholders(ids, paramList);
            this.hqlDao.executeByHql("delete from StatusDO where id in("
                    + placeholders + ")", paramList.toArray());
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
            return 1;
        }
    }

    /**
     * Unlike get and getStatusMapByNames, no isValid filter is applied, so statuses of every
     * validity come back in orderNum order and each is also put into statusCacheMap. An exception
     * yields an empty list.
     */
    @Override
    public List<StatusDO> getStatusList(String objectType, String workflowId) {
        try {
            List<String> paramList = new ArrayList<String>();
            StringBuffer sb = new StringBuffer();
            sb.append("from StatusDO where objectType = ?");
            paramList.add(objectType);

            if (StringUtils.isNotEmpty(workflowId)) {
                sb.append(" and workflowId = ?");
                paramList.add(workflowId);
            }

            sb.append(" order by orderNum");
            List<StatusDO> statusList = this.hqlDao.getAllByHql(sb.toString(),
                    paramList.toArray());

            if (StringUtils.isNotEmpty(statusList)) {
                for (StatusDO status : statusList) {
                    ConstantUtils.statusCacheMap.put(status.getId(), status);
                }
            }
            return statusList;
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
            return new ArrayList<StatusDO>();
        }
    }

    /**
     * Maps status name to id for the valid statuses of one object type. objectType is added to
     * paramList before the name values because its ? comes before the in(...) markers. If two
     * statuses share a name, the one read later wins.
     */
    @Override
    public Map<String, String> getStatusMapByNames(String objectType, String names) {
        Map<String, String> statusMap = new HashMap<String, String>();
        try {
            List<Object> paramList = new ArrayList<Object>();
            paramList.add(objectType);
            String placeholders = inPlaceholders(names, paramList);
            List<StatusDO> statusList = this.hqlDao.getAllByHql(
                    "from StatusDO where objectType = ? and isValid = 'Y' and name in("
                            + placeholders + ")", paramList.toArray());
            if (StringUtils.isNotEmpty(statusList)) {
                for (StatusDO status : statusList) {
                    statusMap.put(status.getName(), status.getId());
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
        }
        return statusMap;
    }

    /**
     * Same helper as in the role service: "Open, Done" becomes "?,?" with Open and Done appended,
     * and an empty list gives one ? bound to the empty string.
     */
    private static String inPlaceholders(String values, List<Object> params) {
        List<String> valueList = StringUtils.getListFromString(values, ",");
        if (valueList == null || valueList.isEmpty()) {
            params.add("");
            return "?";
        }
        StringBuilder sb = new StringBuilder();
        for (String value : valueList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            params.add(value == null ? "" : value.trim());
        }
        return sb.toString();
    }

    /**
     * Predecessor choices for a status: every status of the type and workflow except curId, with
     * selectedId checked. Goes through getStatusList, so it also refreshes the status cache.
     */
    @Override
    public List<Select> getPreList(String objectType, String curId,
                                   String selectedId, String workflowId) {
        List<Select> selectList = new ArrayList<Select>();

        try {
            List<StatusDO> list = getStatusList(objectType, workflowId);
            if (StringUtils.isNotEmpty(list)) {
                Select select = null;
                for (StatusDO data : list) {
                    if (data.getId().equals(curId)) {
                        continue;
                    }
                    select = new Select();
                    select.setId(data.getId());
                    select.setText(data.getName());
                    if (data.getId().equals(selectedId)) {
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(StatusServiceImpl.class, e);
        }

        return selectList;
    }
}
