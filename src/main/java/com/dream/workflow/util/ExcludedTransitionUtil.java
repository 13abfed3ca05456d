package com.dream.workflow.util;

import java.util.ArrayList;
import java.util.List;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.StringUtils;
import com.dream.workflow.domain.BaseWorkflow;

/**
 * <pre>
 * Description: the transitions a user may not run again: those he already ran on the record's current
 * node since the record entered it (operate records), which the 'once only' transitions leave out
 * </pre>
 */
public class ExcludedTransitionUtil {

	@SuppressWarnings("unchecked")
	public static List<String> getExcludedTransitionsByUser(String objectId, String objectType, String currentNodeId,
			String userId) {
		if (StringUtils.isEmpty(objectId, objectType, currentNodeId, userId) || !StringUtils.isWorkflow(objectType)) {
			return new ArrayList<String>();
		}
		HqlDao hqlDao = DaoConstant.getDao();
		BaseWorkflow base = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(objectType), objectId);
		List<Object> params = new ArrayList<Object>();
		StringBuffer hql = new StringBuffer("select distinct r.transitionId from ");
		hql.append(StringUtils.getWorkflowOperateRecordEntity(objectType));
		hql.append(" r where r.objectId = ? and r.nodeId = ? and r.creatorId = ? and r.isValid = ?");
		params.add(objectId);
		params.add(currentNodeId);
		params.add(userId);
		params.add(Constant.VALID_Y);
		if (base != null && base.getNodeEnterTime() != null) {
			hql.append(" and r.createdTime >= ?");
			params.add(base.getNodeEnterTime());
		}
		return hqlDao.getAllByHql(hql.toString(), params.toArray());
	}
}
