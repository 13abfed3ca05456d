package com.dream.custom.util;

import java.util.List;

import com.dream.common.dao.SqlDao;
import com.dream.common.utils.StringUtils;
import com.dream.platform.util.SpringUtils;

/**
 * <pre>
 * Description: the database views over the records of every workflow type, read by the "my workflows" lists:
 * v_Wf_BaseWorkflow (the valid records) and wf_myreceive (the records by related user, with 'Y' in hasOperateFun
 * when one of the user's roles may run a transition of the record's node). Made again when a workflow type
 * (and its table) is added or removed.
 * </pre>
 */
public class DataViewUtil {

	/** the columns of a workflow record table as the views show them */
	private static final String COLUMNS = "t.id as objectId, t.objectType as type, t.name, t.code, t.instanceId, t.statusId,"
			+ " t.nodeEnterTime, t.lampSign as light, t.projectId, t.productId, t.deptId, t.deptId as departmentId, t.ownerIds,"
			+ " t.creatorId, t.createdTime, t.modifyId, t.modifyTime";

	/**
	 * makes the views again over the tables of the valid workflow types
	 */
	public static void disposeView() {
		SqlDao sqlDao = SpringUtils.getBean(SqlDao.class);
		List<String> types = sqlDao.getAllBySql("select w.objectType from wf_workflow w where w.isValid = 'Y'"
				+ " and exists (select 1 from information_schema.tables s where s.table_schema = database()"
				+ " and s.table_name = concat('en_', lower(w.objectType)))");
		if (types.isEmpty()) {
			return;
		}
		StringBuilder union = new StringBuilder();
		for (String type : types) {
			union.append(union.length() == 0 ? "" : " union all ").append("select " + COLUMNS + " from "
					+ StringUtils.getTableNameByType(type) + " t where t.isValid = 'Y'");
		}
		sqlDao.executeBySql("create or replace view v_Wf_BaseWorkflow as " + union);
		sqlDao.executeBySql("create or replace view wf_myreceive as select v.*, r.userId,"
				+ " max(case when exists (select 1 from wf_authorizationrole a, wf_transition tr, wf_node n"
				+ " where a.roleId = r.roleId and a.isValid = 'Y' and tr.id = a.transitionId and tr.isValid = 'Y'"
				+ " and n.id = tr.nodeId and n.workflowId = v.instanceId and n.linkedStatusId = v.statusId)"
				+ " then 'Y' else 'N' end) as hasOperateFun"
				+ " from v_Wf_BaseWorkflow v, wf_wfrelateobject r where r.objectId = v.objectId and r.isValid = 'Y'"
				+ " group by v.objectId, r.userId");
	}
}
