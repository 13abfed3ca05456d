package com.dream.common.config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.entity.domain.EntityDO;
import com.dream.task.domain.TskDO;
import com.dream.workflow.domain.WorkflowDO;

/**
 * <pre>
 * Description: the program's constants
 * </pre>
 */
public class Constant {

	/** valid flags (isValid = 'Y' / 'N'); T marks a temporarily hidden row */
	public static final String VALID_Y = "Y";
	public static final String VALID_N = "N";
	public static final String VALID_TEMP = "T";

	/** the administrator (id and display name) */
	public static final String ADMIN_ID = "1";
	public static final String ADMIN_NAME = "Administrator";

	/** session attribute of the page theme */
	public static final String THEME = "theme";

	/** user sex: boy */
	public static final String USER_SEX_BOY = "1";

	/** the database the column types are written for */
	public static final String DATABASE_TYPE = "MySQL";

	/** folder of the uploaded files */
	public static final String UPLOADPATH = System.getProperty("user.dir") + File.separator + "upload";

	/** version types: history ones below INITIAL, current ones from INITIAL to REVISION */
	public static final Integer VERSION_TYPE_CHECKOUT = -1;
	public static final Integer VERSION_TYPE_ONEOFF = 0;
	public static final Integer VERSION_TYPE_CHECKIN_HIS = 1;
	public static final Integer VERSION_TYPE_REVISION_HIS = 2;
	public static final Integer VERSION_TYPE_INITIAL = 3;
	public static final Integer VERSION_TYPE_CHECKIN = 4;
	public static final Integer VERSION_TYPE_REVISION = 5;
	public static final Integer VERSION_TYPE_REVISION_HIS_CHECKIN = 6;

	/** default operate rights, each including the ones below it */
	public static final int OP_SCAN = 1;
	public static final int OP_READ = 2;
	public static final int OP_UPDATE = 3;
	public static final int OP_MANAGE = 4;
	public static final int OP_DELETE = 5;
	/** type of a default (not transition) operate */
	public static final String OP_DEFAULT = "DEFAULT";

	/** lifecycle status: initial; phase status: running */
	public static final int LC_STATUS_INITIAL = 0;
	public static final int PHASE_STATUS_RUNNING = 1;

	/** page view types */
	public static final String VIEW_TYPE_LIST = "LIST";
	public static final String VIEW_TYPE_FOLDER = "FOLDER";

	/** field type groups of the field type select */
	public static final String SELECT_TYPE_BASIC = "BASIC";
	public static final String SELECT_TYPE_HIGH = "HIGH";

	/** separators: level value/text, relate objects, parts of one relate object */
	public static final String CONNECT_SIGN_1 = "@@";
	public static final String CONNECT_SIGN_2 = ";;";
	public static final String CONNECT_SIGN_3 = ",,";

	/** separators: type:field, filter groups, field/value/type of a filter, from~to of a range */
	public static final String SPLIT_TYPE_1 = ":";
	public static final String SPLIT_TYPE_2 = ";";
	public static final String SPLIT_TYPE_3 = "@";
	public static final String SPLIT_TYPE_4 = "~";

	/** keys of the list views (view json, head data, body data) */
	public static final String VIEW = "view";
	public static final String ORDER_BY = "orderBy";
	public static final String ORDER_BY_TYPE = "orderByType";
	public static final String HEAD_DATA = "headData";
	public static final String DATA = "data";
	public static final String TOTALS = "totals";
	public static final String TYPE = "type";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_WIDTH = "width";
	public static final String COLUMN_SEARCH = "search";
	public static final String COLUMN_REMIND = "remind";
	public static final String COLUMN_SORTING = "sorting";
	public static final String COLUMN_FILTER = "filter";

	/** modules listed as trees (their rows have a parentId) */
	public static final List<String> TREE_TYPES = Arrays.asList("MENU", "FIELD", "ROLE", "DEPT", "PAGE", "TYPE", "DATAOPTION",
			"OVERVIEW_CHART", "POSITION", "PLN");

	/** modules whose rows have a spellName (searched by pinyin too) */
	public static final List<String> INCLUDE_SPELLNAME_TYPES = Arrays.asList("USER", "DEPT");

	/** lamp colours */
	public static final String COLOR_GRAY = "gray";
	public static final String COLOR_GREEN = "green";
	public static final String COLOR_YELLOW = "yellow";
	public static final String COLOR_RED = "red";

	/** task statuses for the reports: ids and names */
	public static final String[] TASK_STATUS_VALUES = { TskDO.status_in_id, TskDO.status_nr_id, TskDO.status_rn_id,
			TskDO.status_wa_id, TskDO.status_np_id, TskDO.status_pa_id, TskDO.status_cl_id, TskDO.status_su_id,
			TskDO.status_fs_id };
	public static final String[] TASK_STATUS_NAMES = { "新建", "待执行", "执行中", "待审核", "未通过", "审核通过", "已完成", "已挂起",
			"已终止" };

	/**
	 * reloads the cached custom objects and workflows (after one is added)
	 */
	@SuppressWarnings("unchecked")
	public static void init() {
		HqlDao dao = DaoConstant.getDao();
		for (EntityDO entity : (List<EntityDO>) dao.getAllByHql("from EntityDO where isValid = ?", VALID_Y)) {
			ConstantUtils.entityCacheMap.put(entity.getId(), entity);
			ConstantUtils.entityCacheMap.put(entity.getObjectType(), entity);
		}
		for (WorkflowDO workflow : (List<WorkflowDO>) dao.getAllByHql("from WorkflowDO where isValid = ?", VALID_Y)) {
			ConstantUtils.workflowCacheMap.put(workflow.getId(), workflow);
			ConstantUtils.workflowCacheMap.put(workflow.getObjectType(), workflow);
		}
	}
}
