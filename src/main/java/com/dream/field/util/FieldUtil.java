package com.dream.field.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.field.domain.FieldDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.util.ExtendUtil;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.task.domain.TskDO;

/**
 * <pre>
 * Description: the column and parameter names of the fields that pages post and queries read,
 * and the helpers over the field lists of an object type.
 * </pre>
 */
public class FieldUtil {

	/** common columns of the business objects */
	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_OBJECTID = "objectId";
	public static final String FIELD_NAME_OBJECTTYPE = "objectType";
	public static final String FIELD_NAME_TYPEID = "typeId";
	public static final String FIELD_NAME_LEVELID = "levelId";
	public static final String FIELD_NAME_STATUSID = "statusId";
	public static final String FIELD_NAME_PARENTID = "parentId";
	public static final String FIELD_NAME_REMARK = "remark";
	public static final String FIELD_NAME_ORDERNUM = "orderNum";
	public static final String FIELD_NAME_VERSION = "version";
	public static final String FIELD_NAME_VERSIONTYPE = "versionType";
	public static final String FIELD_NAME_CHECKOUTUSERID = "checkOutUserId";
	public static final String FIELD_NAME_CHECKOUTTIME = "checkOutTime";
	public static final String FIELD_NAME_LIFECYCLEID = "lifecycleId";
	public static final String FIELD_NAME_LCPHASEID = "lcPhaseId";
	public static final String FIELD_NAME_PHASEID = "phaseId";
	public static final String FIELD_NAME_OWNERID = "ownerId";
	public static final String FIELD_NAME_ACTORID = "actorId";
	public static final String FIELD_NAME_CREATORID = "creatorId";
	public static final String FIELD_NAME_CREATEDTIME = "createdTime";
	public static final String FIELD_NAME_MODIFYID = "modifyId";
	public static final String FIELD_NAME_MODIFYTIME = "modifyTime";
	public static final String FIELD_NAME_PROJECTID = "projectId";
	public static final String FIELD_NAME_PRODUCTID = "productId";
	public static final String FIELD_NAME_DEPARTMENTID = "departmentId";
	public static final String FIELD_NAME_ISPRODUCT = "isProduct";
	public static final String FIELD_NAME_POINTID = "pointId";
	public static final String FIELD_NAME_EXTENDNAME = "extendName";
	public static final String FIELD_NAME_FILESIZE = "fileSize";
	public static final String FIELD_NAME_ISDEMO = "isDemo";
	/** the lamp (light) column and the due column of lists */
	public static final String FIELD_NAME_LAMP = "lampSign";
	public static final String FIELD_NAME_DUE = "dueSign";
	/** the attachment sign field */
	public static final String FIELD_NAME_FILE = "fileSign";
	/** the detail group put on every page */
	public static final String FIELD_NAME_DETAIL_SIGN = "detailSign";
	/** the users that hold a workflow record now (no column: read from its related users) */
	public static final String FIELD_NAME_OWNERIDS = "_OWNERS";
	/** import columns that are no field */
	public static final String FIELD_NAME_FOLDER = "_FOLDER";
	public static final String FIELD_NAME_RELATECODE_PRQ = "_RELATECODE_PRQ";
	public static final String FIELD_NAME_PARENTCODE_PRQ = "_PARENTCODE_PRQ";

	/** parameters of a save */
	public static final String FIELD_NAME_TRANID = "_tran_id_";
	public static final String FIELD_NAME_TRANREMARK = "_tran_remark_";
	public static final String FIELD_NAME_WORKFLOWID = "workflowId";
	public static final String FIELD_NAME_ISBATCH = "isBatch";
	public static final String FIELD_NAME_ISDERIVE = "isDerive";
	public static final String FIELD_NAME_SRCTYPE = "srcType";
	public static final String FIELD_NAME_SRCOBJECTID = "srcObjectId";
	public static final String ISDERIVE = FIELD_NAME_ISDERIVE;
	public static final String SRCTYPE = FIELD_NAME_SRCTYPE;
	public static final String SRCOBJECTID = FIELD_NAME_SRCOBJECTID;
	public static final String FIELD_NAME_TEMP_VERSION = "tempVersion";
	public static final String FIELD_NAME_TEMP_NAME = "tempName";
	public static final String FIELD_NAME_TEMP_PHASEID = "tempPhaseId";
	public static final String FIELD_NAME_OLD_VERSION = "oldVersion";
	public static final String FIELD_NAME_OLD_LCPHASE = "oldLcPhaseId";
	/** opinion fields of the workflow pages */
	public static final String FIELD_NAME_AUDITREMARK = "auditRemark";
	public static final String FIELD_NAME_SIGNREMARK = "signRemark";

	/** task columns */
	public static final String FIELD_NAME_ACTION = TskDO.ACTION;
	public static final String FIELD_NAME_TASKTYPE = "taskType";
	public static final String FIELD_NAME_ISNODE = "isNode";
	public static final String FIELD_NAME_ISTEMPLATE = "isTemplate";
	public static final String FIELD_NAME_ACCEPTCRITERIA = "acceptCriteria";
	public static final String FIELD_NAME_KEYEVENT = "keyEvent";
	public static final String FIELD_NAME_SELFEVALID = "selfEvalId";
	public static final String FIELD_NAME_LASTEVALID = "lastEvalId";
	public static final String FIELD_NAME_PRETASKID = "preTaskId";
	public static final String FIELD_NAME_PLANID = "planId";
	public static final String FIELD_NAME_MILESTONEID = "milestoneId";
	public static final String FIELD_NAME_NODEID = "nodeId";
	public static final String FIELD_NAME_PLANSTARTDATE = "planStartDate";
	public static final String FIELD_NAME_PLANENDDATE = "planEndDate";
	public static final String FIELD_NAME_OLDPLANSTARTDATE = "oldPlanStartDate";
	public static final String FIELD_NAME_OLDPLANENDDATE = "oldPlanEndDate";
	public static final String FIELD_NAME_PLANWORKLOAD = "planWorkload";
	public static final String FIELD_NAME_PLANDURATION = "planDuration";
	public static final String FIELD_NAME_REALSTARTDATE = "realStartDate";
	public static final String FIELD_NAME_REALENDDATE = "realEndDate";
	public static final String FIELD_NAME_REALWORKLOAD = "realWorkload";
	public static final String FIELD_NAME_CONFIRMWORKLOAD = "confirmWorkload";
	public static final String FIELD_NAME_REALDURATION = "realDuration";
	public static final String FIELD_NAME_COPRATE = "copRate";
	public static final String FIELD_NAME_DEVRATE = "devRate";
	public static final String FIELD_NAME_CHANGENUM = "changeNum";
	public static final String FIELD_NAME_PUBLISHERID = "publisherId";
	public static final String FIELD_NAME_PUBLISHDATE = "publishDate";
	public static final String FIELD_NAME_AUDITORID = "auditorId";

	/** user columns */
	public static final String FIELD_NAME_USERNAME = "username";
	public static final String FIELD_NAME_PASSWORD = "password";
	public static final String FIELD_NAME_JOBNUMBER = "jobNumber";
	public static final String FIELD_NAME_SEX = "sex";
	public static final String FIELD_NAME_TELEPHONE = "telephone";
	public static final String FIELD_NAME_EMAIL = "email";
	public static final String FIELD_NAME_DEPTID = "deptId";
	public static final String FIELD_NAME_POSITIONID = "positionId";
	public static final String FIELD_NAME_BIRTHDATE = "birthDate";
	public static final String FIELD_NAME_ISWORKLOG = "isWorkLog";
	public static final String FIELD_NAME_JOINDATE = "joinDate";
	public static final String FIELD_NAME_OFFICEADDRESS = "officeAddress";
	public static final String FIELD_NAME_ROLEIDS = "roleIds";
	public static final String FIELD_NAME_INTRODUCTION = "introduction";

	/** list columns with their own rendering */
	public static final String FIELD_NAME_TYPE = "type";
	public static final String FIELD_NAME_STATUS = "status";
	public static final String FIELD_NAME_SCOPE = "scope";
	public static final String FIELD_NAME_ICON = "icon";
	public static final String FIELD_NAME_ISDEFAULT = "isDefault";
	public static final String FIELD_NAME_OPERATE = "operate";
	public static final String FIELD_NAME_CODERULE = "codeRule";
	public static final String FIELD_NAME_FIELDTYPE = "fieldType";
	public static final String FIELD_NAME_HTMLTYPE = "htmlType";
	public static final String FIELD_NAME_CHILDREN = "children";

	/** fields also cached by object type and column name: the unit (department, project, product) fields */
	public static final String FIELD_NAME_UNIT2 = FIELD_NAME_DEPARTMENTID + "," + FIELD_NAME_PROJECTID + "," + FIELD_NAME_PRODUCTID;
	/** internal columns that the code sets itself, left out of the field lists (ueId stays a field: versions copy it) */
	public static final String FIELD_NOT_ALLOW_SHOW = FIELD_NAME_LCPHASEID;
	/** page fields that are no column of the record's tables: not read when a form loads a record */
	public static final String FIELD_NOT_NEED_SEARCH = FIELD_NAME_LAMP + "," + FIELD_NAME_DUE + "," + FIELD_NAME_DETAIL_SIGN + ","
			+ FIELD_NAME_OWNERIDS + "," + FIELD_NAME_AUDITREMARK + "," + FIELD_NAME_SIGNREMARK + ",signOpinionId,"
			+ TskDO.report_field_report_sign + "," + TskDO.report_field_action_date + "," + TskDO.report_field_rate + ","
			+ TskDO.report_field_in_work + "," + TskDO.report_field_remain_work + "," + TskDO.report_field_question + ","
			+ TskDO.report_field_audit_sign + "," + TskDO.audit_field_result + "," + TskDO.operate_field_confirm_rate + ","
			+ TskDO.operate_field_remark + "," + TskDO.edit_field_reason + "," + TskDO.suspend_field_date + ","
			+ TskDO.transmit_field_owner + "," + TskDO.transmit_field_actor;
	/** columns a new child task takes from the record */
	public static final String NEW_CHILD_TASK_NEED_SEARCH = FIELD_NAME_PROJECTID + "," + FIELD_NAME_DEPARTMENTID + "," + FIELD_NAME_PLANID + ","
			+ FIELD_NAME_MILESTONEID + "," + FIELD_NAME_NODEID;
	/** fields shown on the batch audit page of tasks */
	public static final String FIELD_NEED_SHOW_BATCH_AUDIT = TskDO.report_field_audit_sign + "," + TskDO.audit_field_result + ","
			+ FIELD_NAME_LASTEVALID + "," + TskDO.operate_field_remark;

	/**
	 * the fields of a type kept in a table column, by column name
	 * @param isSystem true: only the system fields (columns of the main table); false: also the custom and common ones
	 */
	public static Map<String, FieldDO> getDBFields(String objectType, boolean isSystem) {
		Map<String, FieldDO> fields = new LinkedHashMap<String, FieldDO>();
		for (FieldDO field : getAllFields(objectType)) {
			if (Constant.VALID_Y.equals(field.getIsDBField()) && StringUtils.isNotEmpty(field.getColName())
					&& !FieldDO.FIELD_TYPE_GROUP.equals(field.getFieldType())
					&& (!isSystem || FieldDO.FIELD_TYPE_SYSTEM.equals(field.getFieldType()))) {
				fields.put(field.getColName(), field);
			}
		}
		return fields;
	}

	/** the fields of a type in their order, each group followed by its fields */
	private static List<FieldDO> getAllFields(String objectType) {
		List<FieldDO> list = new ArrayList<FieldDO>();
		for (FieldDO field : ServiceConstant.getFieldService().getFieldListByType(objectType)) {
			list.add(field);
			if (StringUtils.isNotEmpty(field.getChildrenList())) {
				list.addAll(field.getChildrenList());
			}
		}
		return list;
	}

	/** the page fields of the edit page: every field of the type, in its order */
	public static List<PagefieldDO> getPageListByOrderNumAsc(String objectType) {
		List<PagefieldDO> list = new ArrayList<PagefieldDO>();
		int orderNum = 0;
		for (FieldDO field : getAllFields(objectType)) {
			PagefieldDO pageField = new PagefieldDO();
			pageField.setId(field.getId());
			pageField.setFieldId(field.getId());
			pageField.setOrderNum(++orderNum);
			pageField.setIsRequired(field.getIsRequired());
			pageField.setIsReaded(field.getIsReaded());
			pageField.setIsReseted(field.getIsReseted());
			pageField.setIsRecorded(field.getIsRecorded());
			pageField.setIsShowed(field.getIsShowed());
			pageField.setLayout(field.getLayout());
			list.add(pageField);
		}
		return list;
	}

	/** the custom controls (fields with their own class) of a page */
	public static List<Aop> getFieldAopList(String pageId, String objectType) {
		return getFieldAopList(ServiceConstant.getPageService().getPageFieldAndFieldListByPageId(pageId, objectType));
	}

	/**
	 * the custom controls of page fields
	 * @param pageFieldList items {PagefieldDO, FieldDO}
	 */
	public static List<Aop> getFieldAopList(List<Object> pageFieldList) {
		List<Aop> list = new ArrayList<Aop>();
		for (Object obj : pageFieldList) {
			FieldDO field = (FieldDO) ((Object[]) obj)[1];
			if (field == null || StringUtils.isEmpty(field.getExtendClass())) {
				continue;
			}
			try {
				Class<?> c = ExtendUtil.loader.loadClass(field.getExtendClass());
				if (Aop.class.isAssignableFrom(c)) {
					list.add((Aop) c.getDeclaredConstructor().newInstance());
				}
			} catch (ReflectiveOperationException e) {
				LoggerUtils.error(FieldUtil.class, e);
			}
		}
		return list;
	}

	/** the custom controls of the task page that the action posts */
	public static List<Aop> getTaskAopList(int action, boolean isTemplate) {
		String subType;
		switch (action) {
		case TskDO.op_new:
		case TskDO.op_publish:
			subType = isTemplate ? TskDO.SUB_TYPE_TEMPLATE_EDIT : TskDO.SUB_TYPE_ADD;
			break;
		case TskDO.op_edit:
			subType = isTemplate ? TskDO.SUB_TYPE_TEMPLATE_EDIT : TskDO.SUB_TYPE_EDIT;
			break;
		case TskDO.op_report:
			subType = TskDO.SUB_TYPE_REPORT;
			break;
		case TskDO.op_submit:
			subType = TskDO.SUB_TYPE_SUBMIT;
			break;
		case TskDO.op_audit:
			subType = TskDO.SUB_TYPE_AUDIT;
			break;
		default:
			return new ArrayList<Aop>();
		}
		PageDO page = ServiceConstant.getPageService().getPageByType("TSK", subType);
		if (page == null) {
			return new ArrayList<Aop>();
		}
		return getFieldAopList(page.getId(), "TSK");
	}

	/** the task fields that must be filled before a task is published */
	public static List<FieldDO> getTaskRequireField() {
		List<FieldDO> list = new ArrayList<FieldDO>();
		for (FieldDO field : getDBFields("TSK", false).values()) {
			if (Constant.VALID_Y.equals(field.getIsRequired())) {
				list.add(field);
			}
		}
		return list;
	}

	/** 'Y' when the field can only be read: the whole page is read only, or the field is */
	public static String isAllowOnlyRead(String isAllOnlyRead, FieldDO field) {
		if (Constant.VALID_Y.equals(isAllOnlyRead) || Constant.VALID_Y.equals(field.getIsReaded())) {
			return Constant.VALID_Y;
		}
		return Constant.VALID_N;
	}

	/** a custom or common field, kept in the ext table */
	public static boolean isCustomField(String colName) {
		return colName != null && (colName.startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || colName.startsWith(FieldDO.COMMON_FIELD_PREFIX));
	}

	/**
	 * the lamp color of a value against the green and red limits of the type's lamp field
	 * @param value hours since the record entered its node, or the lamp number
	 */
	public static String getLampSign(String objectType, String colName, Object value) {
		FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType, colName);
		if (field == null || StringUtils.isEmpty(value)) {
			return "";
		}
		double v = StringUtils.getDoubleFromObject(value);
		double green = StringUtils.getDoubleFromObject(field.getGreenLight());
		double red = StringUtils.getDoubleFromObject(field.getRedLight());
		if (green > 0 && red > 0) {
			return v <= green ? Constant.COLOR_GREEN : (v <= red ? Constant.COLOR_YELLOW : Constant.COLOR_RED);
		} else if (green > 0) {
			return v <= green ? Constant.COLOR_GREEN : Constant.COLOR_YELLOW;
		} else if (red > 0) {
			return v <= red ? Constant.COLOR_GREEN : Constant.COLOR_RED;
		}
		return Constant.COLOR_GREEN;
	}
}
