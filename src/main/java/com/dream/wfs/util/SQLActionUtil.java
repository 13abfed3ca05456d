package com.dream.wfs.util;

import java.util.Date;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.util.SpringUtils;

/**
 * <pre>
 * Description: the tables of a custom object (EN...) or custom workflow (WF...) type: the record table
 * en_&lt;type&gt; with the columns of BaseEntity or BaseWorkflow, and the custom-field table en_&lt;type&gt;_ext
 * whose columns are added and dropped with the custom fields
 * </pre>
 */
public class SQLActionUtil {

	/** the columns of a custom workflow record (BaseWorkflow) */
	private static final String WORKFLOW_COLUMNS = "id varchar(255) not null primary key, code varchar(255), name varchar(255),"
			+ " objectType varchar(255), typeId varchar(255), instanceId varchar(255), statusId varchar(255), nodeEnterTime datetime,"
			+ " projectId varchar(255), productId varchar(255), deptId varchar(255), ownerIds varchar(255), lampSign int,"
			+ " creatorId varchar(255), createdTime datetime, modifyId varchar(255), modifyTime datetime, isValid varchar(255)";

	/** the columns of a custom object record (BaseEntity, and the project, product and department it belongs to) */
	private static final String ENTITY_COLUMNS = "id varchar(255) not null primary key, ueId varchar(255), code varchar(255),"
			+ " name varchar(255), objectType varchar(255), typeId varchar(255), version varchar(255), versionType int,"
			+ " checkOutUserId varchar(255), lifecycleId varchar(255), lcPhaseId varchar(255), phaseId varchar(255),"
			+ " ownerId varchar(255), actorId varchar(255), projectId varchar(255), productId varchar(255), deptId varchar(255),"
			+ " creatorId varchar(255), createdTime datetime, modifyId varchar(255), modifyTime datetime, isValid varchar(255)";

	/**
	 * makes the record and custom-field tables of a new type, and the catalog row that groups its report charts
	 * (named by the caller)
	 * @return false when the tables could not be made
	 */
	public static boolean createTable(String objectType) {
		try {
			SqlDao sqlDao = SpringUtils.getBean(SqlDao.class);
			String columns = objectType.startsWith("WF") ? WORKFLOW_COLUMNS : ENTITY_COLUMNS;
			sqlDao.executeBySql("create table " + StringUtils.getTableNameByType(objectType) + " (" + columns + ")");
			sqlDao.executeBySql("create table " + StringUtils.getExtTableNameByType(objectType)
					+ " (id varchar(255) not null primary key, objectId varchar(255))");

			ReportChartDO catalog = new ReportChartDO();
			catalog.setId(ConstantUtils.getID());
			catalog.setName(objectType);
			catalog.setSimpleName(objectType);
			catalog.setObjectType(objectType);
			catalog.setChartType("catalog");
			catalog.setStatus("RN");
			catalog.setPjtStatus("RN");
			catalog.setIsUsePjt(Constant.VALID_Y);
			catalog.setWidth("1");
			catalog.setHeight("1");
			catalog.setPjtOrderNum(0);
			catalog.setCreatedTime(new Date());
			SpringUtils.getBean(HqlDao.class).saveObject(catalog);
			return true;
		} catch (Exception e) {
			LoggerUtils.error(SQLActionUtil.class, e);
			return false;
		}
	}

	/**
	 * drops the tables of a removed type and its report charts
	 */
	public static void dropTable(String objectType) {
		SqlDao sqlDao = SpringUtils.getBean(SqlDao.class);
		sqlDao.executeBySql("drop table if exists " + StringUtils.getExtTableNameByType(objectType));
		sqlDao.executeBySql("drop table if exists " + StringUtils.getTableNameByType(objectType));
		SpringUtils.getBean(HqlDao.class).executeByHql("delete from ReportChartDO where objectType = ?", objectType);
	}

	/**
	 * adds a column to the custom-field table of the type (kept when it is there)
	 */
	public static void addColumn(String objectType, String colName, String columnType) {
		SpringUtils.getBean(SqlDao.class).executeBySql("alter table " + StringUtils.getExtTableNameByType(objectType)
				+ " add column if not exists " + colName + " " + columnType);
	}

	/**
	 * changes the type of a column of the custom-field table of the type
	 */
	public static void modifyColumn(String objectType, String colName, String columnType) {
		SpringUtils.getBean(SqlDao.class).executeBySql("alter table " + StringUtils.getExtTableNameByType(objectType)
				+ " modify column if exists " + colName + " " + columnType);
	}

	/**
	 * drops a column of the custom-field table of the type
	 */
	public static void dropColumn(String objectType, String colName) {
		SpringUtils.getBean(SqlDao.class).executeBySql("alter table " + StringUtils.getExtTableNameByType(objectType)
				+ " drop column if exists " + colName);
	}
}
