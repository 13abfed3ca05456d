package com.dream.workflow.util;

import com.dream.field.util.FieldUtil;

/**
 * <pre>
 * Description: the names of the request parameters and map keys that the workflow pages post and the
 * services pass on, and the special transition ids (edit page, only save, batch import)
 * </pre>
 */
public class WebContantUtil {

	/** the record, its type and its design (InstanceDO) */
	public static final String OBJECT_ID = FieldUtil.FIELD_NAME_OBJECTID;
	public static final String OBJECT_TYPE = FieldUtil.FIELD_NAME_OBJECTTYPE;
	public static final String WORKFLOW_ID = FieldUtil.FIELD_NAME_WORKFLOWID;
	/** the record object itself, put in the parameters once it is built */
	public static final String BASE_OBJECT = "BASE_OBJECT";
	public static final String LOGIN_USER_ID = "loginUserId";
	/** the page posted, and where the browser goes after saving */
	public static final String PAGE_ID = "pageId";
	public static final String PAGE_TO = "pageTo";
	/** the move: from node, to node, by transition */
	public static final String CURRENT_NODE_ID = "currentNodeId";
	public static final String TO_NODE_ID = "toNodeId";
	public static final String TRANSITION_ID = "transitionId";
	/** the decision passed on the way, and the branch taken */
	public static final String DECISION_NODE = "decisionNodeId";
	public static final String DECISION_TRANSITION = "decisionTranId";
	/** false: the operation does not move the record (it stays on its node, no message) */
	public static final String NOT_SIGNAL = "notSignal";
	/** 'Y': the page is refreshed, not saved by the user */
	public static final String ISNEW = "isNew";
	/** the edit page: as page id, as transition id and as the 'Y' parameter of its save */
	public static final String EDIT_PAGE = "EDIT_PAGE";
	/** saving without moving: as transition id and as the 'Y' parameter */
	public static final String ONLY_SAVE = "ONLY_SAVE";
	/** the transition id of records made by an import */
	public static final String BATCH_IMPORT = "BATCH_IMPORT";
	/** a derived record: the source record and type, the derive action */
	public static final String ISDERIVE = FieldUtil.FIELD_NAME_ISDERIVE;
	public static final String ISDERIVEDRAFT = "isDeriveDraft";
	public static final String SRC_WORKFLOW_TYPE = "srcWorkflowType";
	public static final String SRC_OBJECT_ID = FieldUtil.FIELD_NAME_SRCOBJECTID;
	public static final String SRC_OBJECT_CODE = "srcObjectCode";
	public static final String RELATE_ID = "relateId";
	/** the message type of a reminder */
	public static final String MESSAGE_TYPE = "messageType";
	/** import columns that are no field */
	public static final String STEP = "_STEP";
	public static final String STEPREMARK = "_STEPREMARK";
	public static final String STEPRESULT = "_STEPRESULT";
	public static final String RELATECODE_PRQ = FieldUtil.FIELD_NAME_RELATECODE_PRQ;
	public static final String PARENTCODE_PRQ = FieldUtil.FIELD_NAME_PARENTCODE_PRQ;
}
