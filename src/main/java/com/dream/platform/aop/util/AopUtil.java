package com.dream.platform.aop.util;

/**
 * <pre>
 * Description: the keys of the AOP hooks (see Aop.getInstance): a prefix followed by the id of the
 * node, transition, lifecycle phase or workflow design, "TSK_" followed by a task operation, or
 * an object type and operation (getAopKey)
 * </pre>
 */
public class AopUtil {

	/** a workflow design (+ design id + "_delete": deleting its records) */
	public static final String WF_WF = "WF_WF_";
	/** a workflow node (+ node id): before entering, after leaving */
	public static final String WF_NODE = "WF_NODE_";
	/** a workflow transition (+ transition id) */
	public static final String WF_TRAN = "WF_TRAN_";
	/** a lifecycle transition of a business object (+ transition id) */
	public static final String LYC_TRAN = "LYC_TRAN_";
	/** a lifecycle phase (+ lifecycle phase id): before entering, after leaving */
	public static final String LYC_PHASE = "LYC_PHASE_";

	/** task operations (keys "TSK_" + operation) */
	public static final String TSK_CREATE = "CREATE";
	public static final String TSK_CHANGE = "CHANGE";
	public static final String TSK_DELETE = "DELETE";
	public static final String TSK_PUBLISH = "PUBLISH";
	public static final String TSK_SUSPEND = "SUSPEND";
	public static final String TSK_RECOVER = "RECOVER";
	public static final String TSK_STOP = "STOP";
	public static final String TSK_LOCK = "LOCK";
	public static final String TSK_UNLOCK = "UNLOCK";
	public static final String TSK_RESTART = "RESTART";
	public static final String TSK_REPORT = "REPORT";
	public static final String TSK_SUBMIT = "SUBMIT";
	public static final String TSK_NODE_SUBMIT = "NODE_SUBMIT";
	public static final String TSK_AUDIT_PASS = "AUDIT_PASS";
	public static final String TSK_AUDIT_NOPASS = "AUDIT_NOPASS";
	public static final String TSK_TRANSMIT = "TRANSMIT";
	public static final String TSK_DERIVE = "DERIVE";

	/**
	 * the key of the hook of an operation (RuleUtil operation id or transition id) on the records of an object type
	 */
	public static String getAopKey(String objectType, String tranId) {
		return objectType + "_" + tranId;
	}
}
