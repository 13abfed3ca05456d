/*
 * Builds what a paged list grid needs: header columns, the SQL text for the query and its filters,
 * and JSON rows whose cells are HTML fragments. getHeadData picks a view template, either a static
 * string below or a cached page view, and getNewJsonForHead turns its column array into header
 * entries and a comma-joined "type<sep>field" view string. getBodyData takes that string:
 * getQueryHql builds select/from/where, createCountHql derives a count query, and
 * splicingFilterCondition appends " and ..." clauses while filling a shared paramsList in
 * placeholder order. Rows are fetched and passed through mergeTableContentList and getRowContent,
 * with getChildren nesting rows under their parentId. Slot positions in the view string must match
 * the selected columns, because extra selected columns get empty slots that later code reads as
 * objArray[i + 1].
 */
package com.dream.common.utils;

import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.SqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.util.RuleUtil;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.system.domain.PagelistDO;
import com.dream.system.domain.PositionDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UnitDO;
import com.dream.system.util.PermissionUtils;
import com.dream.task.domain.TskDO;
import com.dream.task.util.TaskUtil;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.WorkflowDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视图帮助类
 * 
 */
public class ViewUtils {

	/**
	 * Static list templates, one per module. Each is single-quoted JSON text holding a page size,
	 * a default sort column and direction, an empty query and a view array of column entries;
	 * getHeadData parses the chosen one with JSONObject, and getNewJsonForHead reads each entry
	 * through FieldDO key constants. The user list shows twenty rows, newest modifyTime first. Its
	 * first entry is the id column, which gets no header but still goes into the view string, so
	 * the query selects it and getRowContent can capture the row id.
	 */
	public static String USER_VIEW = "{'pageSize':'20', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, {'f':'name', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'username', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'jobNumber', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'sex', 'a':'left', 'w':'90px', 't':'SELECT', 'r':'', 's':true, 'h':true}, {'f':'deptId', 'a':'left', 'w':'150px', 't':'DEPT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'positionId', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, {'f':'telephone', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':true}, "
			+ "{'f':'email', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':true}, {'f':'modifyTime', 'a':'left', 'w':'150px', 't':'TIME', 'r':'', 's':true, 'h':false}]}";
	
	/**
	 * getHeadData never selects this template. It lists a wider user column set that adds
	 * password, marital status, dates and a role column. getQueryHql maps a USER "role" column to
	 * t.id, so a view built from this list selects the user id in that slot.
	 */
	public static String USER_EXP_VIEW = "{'pageSize':'20', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'username', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'Y', 's':false, 'h':false}, "
			+ "{'f':'jobNumber', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'password', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'Y', 's':true, 'h':true}, {'f':'sex', 'a':'left', 'w':'90px', 't':'SELECT', 'r':'Y', 's':false, 'h':false}, "
			+ "{'f':'telephone', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'email', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'maritalStatus', 'a':'left', 'w':'90px', 't':'SELECT', 'r':'', 's':false, 'h':false}, {'f':'isWorkLog', 'a':'left', 'w':'100px', 't':'SELECT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'deptId', 'a':'left', 'w':'150px', 't':'DEPT', 'r':'Y', 's':false, 'h':false}, {'f':'positionId', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'birthDate', 'a':'left', 'w':'120px', 't':'DATE', 'r':'', 's':false, 'h':false}, {'f':'joinDate', 'a':'left', 'w':'120px', 't':'DATE', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'officeAddress', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'role', 'a':'left', 'w':'120px', 't':'SELECT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * Menu, department, page and type lists ask for 10000 rows per page and carry a parentId
	 * column. getRowContent turns parentId into a nested children array, and getChildren only
	 * finds children among the rows fetched in the same call, so a tree needs parents and children
	 * returned together.
	 */
	public static String MENU_VIEW = "{'pageSize':'10000', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'icon', 'a':'center', 'w':'80px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'type', 'a':'center', 'w':'80px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'url', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * Field lists come in three shapes, chosen in getHeadData from queryObject: this one for
	 * fields of one object type, COMMON_FIELD_VIEW for common fields (colName replaces parentId),
	 * and LINK_FIELD_VIEW, ten rows per page, for link pickers.
	 */
	public static String FIELD_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'showName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'htmlType', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, {'f':'fieldType', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'140px', 't':'TIME', 'r':'', 's':true, 'h':true}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String COMMON_FIELD_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'showName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'colName', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'htmlType', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, {'f':'fieldType', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'140px', 't':'TIME', 'r':'', 's':true, 'h':true}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String LINK_FIELD_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'showName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'htmlType', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'remark', 'a':'left', 'w':'310px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * Both role templates keep parentId at zero width, so the column stays in the view string and
	 * in the select for tree nesting while taking no display width. getHeadData uses
	 * DEPT_ROLE_VIEW instead when the search object type is DEPT.
	 */
	public static String ROLE_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'parentId', 'a':'left', 'w':'0px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'roleName', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':false}, "
			+ "{'f':'dataScope', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':false}, {'f':'roleMember', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'150px', 't':'TIME', 'r':'', 's':true, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String DEPT_ROLE_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'parentId', 'a':'left', 'w':'0px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'roleName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'roleMember', 'a':'left', 'w':'400px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'265px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * Department rows show managerId and assistantId as USER columns; getRowContent renders those
	 * as user head images, or the fixed admin name when the id is the admin id.
	 */
	public static String DEPT_VIEW = "{'pageSize':'10000', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'code', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'managerId', 'a':'left', 'w':'150px', 't':'USER', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'assistantId', 'a':'left', 'w':'150px', 't':'USER', 'r':'', 's':true, 'h':true}, {'f':'telPhone', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'officeAddress', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String PAGE_VIEW = "{'pageSize':'10000', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'150px', 't':'USER', 'r':'', 's':false, 'h':false}, {'f':'createdTime', 'a':'left', 'w':'150px', 't':'TIME', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String STATUS_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * getRowContent renders isClose as closed or in-use text for the ENTITY and WORKFLOW modules,
	 * and splicingFilterCondition filters on t.isClose with queryObject whenever queryObject is
	 * set for those two modules.
	 */
	public static String ENTITY_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false},"
			+ " {'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'simpleName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'isClose', 'a':'left', 'w':'80px', 't':'TEXT', 'r':'', 's':true, 'h':false, 'i':''}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * Used for TSK when queryObject is the child-task type. Its operate column becomes a delete
	 * link only when the status captured from the statusId cell earlier in the same row is one of
	 * two task status ids, so statusId must stay ahead of operate.
	 */
	public static String CHILD_TASK_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', "
			+ "'s':false, 'h':false, 'i':''}, {'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':'4080a3a0-17f9-449d-aa76-452d8f191db3'}, "
			+ "{'f':'statusId', 'a':'left', 'w':'80px', 't':'SELECT', 'r':'', 's':false, 'h':false, 'i':'265c9f1e-7d3e-41d1-8ad9-aa13394e34b0'}, "
			+ "{'f':'ownerId', 'a':'left', 'w':'80px', 't':'USER', 'r':'', 's':false, 'h':false, 'i':'150c2aab-bc33-487c-9076-2bb7f0ea33dd'}, "
			+ "{'f':'devRate', 'a':'left', 'w':'80px', 't':'NUMBER', 'r':'', 's':false, 'h':false, 'i':'27a8130b-9446-4078-ba5c-fa47a86694f0'}, "
			+ "{'f':'copRate', 'a':'left', 'w':'80px', 't':'NUMBER', 'r':'', 's':false, 'h':false, 'i':'4a554f2b-70be-4820-9720-5ef62431ce06'}, "
			+ "{'f':'operate', 'a':'left', 'w':'80px', 't':'BUTTON', 'r':'', 's':false, 'h':false, 'i':''}]}";

	/**
	 * Template for the REPORT module. splicingFilterCondition skips its object-type scoping branch
	 * when the module is REPORT, so these rows are not narrowed by objectType and objectId.
	 */
	public static String HOURS_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'100px', 't':'USER', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'reportDay', 'a':'left', 'w':'100px', 't':'DATE', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'fillWorkload', 'a':'left', 'w':'80px', 't':'NUMBER', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'copRate', 'a':'left', 'w':'80px', 't':'NUMBER', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'issueRemark', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}]}";

	/**
	 * Attachment rows: extendName renders a file-type icon, and operate renders a download link
	 * plus a delete link, both gated by project button permissions when the object type is PJT and
	 * by the canUpdateFile flag set in mergeTableContentList.
	 */
	public static String ATTACHMENT_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'extendName', 'a':'left', 'w':'35px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'80px', 't':'USER', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'createdTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false},"
			+ " {'f':'operate', 'a':'left', 'w':'120px', 't':'BUTTON', 'r':'', 's':false, 'h':false, 'i':''}]}";

	/**
	 * For LIFECYCLE and PHASE the status column is rendered through i18n keys built as
	 * "lifecycle.status." or "phase.status." followed by the raw stored value.
	 */
	public static String LIFECYCLE_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'status', 'a':'left', 'w':'100px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	public static String PHASE_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'status', 'a':'left', 'w':'100px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * phaseId comes before operate. An empty phase renders a fixed initial label that still opens
	 * the row; operate lists the row's lifecycle transitions with their target phases and, unless
	 * the request is read-only, edit and remove links.
	 */
	public static String LIFECYCLE_PHASE_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'phaseId', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'operate', 'a':'left', 'w':'470px', 't':'BUTTON', 'r':'', 's':false, 'h':false, 'i':''}]}";

	/**
	 * codeRule cells hold JSON text with codeSign and codeSuffix keys that getRowContent parses,
	 * and lifecycleId is resolved through the lifecycle cache for display.
	 */
	public static String TYPE_VIEW = "{'pageSize':'10000', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':true, 'i':''}, {'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false},"
			+ " {'f':'codeRule', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''},"
			+ " {'f':'lifecycleId', 'a':'left', 'w':'220px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''},"
			+ " {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}]}";

	/**
	 * Used for entity modules when queryObject is LINK-DOC. checkOutUserId is one pixel wide with
	 * an empty header; its cell renders empty but records the checkout user, and because it sits
	 * before name, the name cell then adds the copy marker. extendName keeps its header only for
	 * DOC.
	 */
	public static String LINK_DOC_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'extendName', 'a':'left', 'w':'35px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':'0cb6a5f2-0072-488c-b99e-570418e080cd'}, "
			+ "{'f':'checkOutUserId', 'a':'left', 'w':'1px', 't':'USER', 'r':'', 's':false, 'h':false, 'i':'1b828fc5-c6eb-49b2-bd02-725ebe76ce30'}, "
			+ "{'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':true, 'h':true, 'i':'45f346cd-ad8e-4922-98d7-a82d02f21521'}, "
			+ "{'f':'code', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':'d9c8582b-d680-4b4b-93b4-4f99616195a0'}, "
			+ "{'f':'version', 'a':'left', 'w':'80px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':'7754c441-edaf-4c40-a46b-492bbd609746'}, "
			+ "{'f':'phaseId', 'a':'left', 'w':'120px', 't':'SELECT', 'r':'', 's':false, 'h':false, 'i':'abf97903-2f3f-486c-a2b3-a8461619e626'}]}";

	/**
	 * Workflow definitions share the isClose rendering with entities; the scope column is rendered
	 * through StringUtils.getScopeName with the "common.scope." message prefix.
	 */
	public static String WORKFLOW_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'simpleName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'isClose', 'a':'left', 'w':'80px', 't':'TEXT', 'r':'', 's':true, 'h':false, 'i':''}, "
			+ "{'f':'scope', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * Instance rows render isDefault as yes/no text and status through "instance.status." i18n
	 * keys wrapped in a row-content span.
	 */
	public static String INSTANCE_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'isDefault', 'a':'left', 'w':'100px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'status', 'a':'left', 'w':'100px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * DATASOURCE rows are filtered by objectType equal to queryObject; linkFieldId holds field ids
	 * that getRowContent turns into field names through the cache.
	 */
	public static String DATASOURCE_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'linkFieldId', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * DATAOPTION rows are filtered by dataBaseId equal to the search objectId, and the name cell
	 * is drawn as a colored badge when the cached option has a background or font color.
	 */
	public static String OPTION_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'400px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, {'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':true, 'h':false}, {'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * RELATE is matched on the module, and RELATE_OBJECT_VIEW below on queryObject, in
	 * getHeadData.
	 */
	public static String RELATE_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'type', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'modifyId', 'a':'left', 'w':'80px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}, {'f':'operate', 'a':'left', 'w':'120px', 't':'BUTTON', 'r':'', 's':false, 'h':false, 'i':''}]}";
	
	public static String RELATE_OBJECT_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'extendName', 'a':'left', 'w':'35px', 't':'TEXT', 'r':'', 's':false, 'h':false, 'i':'0cb6a5f2-0072-488c-b99e-570418e080cd'}, "
			+ "{'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'relateCode', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'relateStatusId', 'a':'left', 'w':'120px', 't':'SELECT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * The lampSign entry makes getQueryHql select two columns (t.light, t.createdTime) and
	 * getNewJsonForHead add an empty view slot after it, so selected positions are 0 objectId, 1
	 * light, 2 createdTime, 3 type. getRowContent reads objArray[3] as the row's module, so
	 * reordering these first entries breaks every row.
	 */
	public static String MYWORKFLOW_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'objectId', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'lampSign', 'a':'left', 'w':'50px', 't':'NUMBER', 'r':'', 's':false, 'h':false, 'i':''}, "
			+ "{'f':'type', 'a':'left', 'w':'100px', 't':'SELECT', 'r':'', 's':true, 'h':true}, {'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'code', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'statusId', 'a':'left', 'w':'120px', 't':'SELECT', 'r':'', 's':true, 'h':false}, {'f':'projectId', 'a':'left', 'w':'120px', 't':'PJT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'departmentId', 'a':'left', 'w':'120px', 't':'DEPT', 'r':'', 's':true, 'h':true}, {'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':false}]}";

	/**
	 * REPORT_CHART rows are limited to isUsePjt = 'N' unless the object type is TYPE or PJT,
	 * exclude chartType catalog when an object type is given, and are never ordered because report
	 * requests skip ORDER BY.
	 */
	public static String REPORT_CHART_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'simpleName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'scope', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * OVERVIEW_CHART sorts by pjtOrderNum; with an object type set, splicingFilterCondition keeps
	 * rows whose scope contains P, and pjtStatus renders through "common.status." keys.
	 */
	public static String PROJECT_OVERVIEW_VIEW = "{'pageSize':'10', 'orderBy':'pjtOrderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'simpleName', 'a':'left', 'w':'200px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'pjtStatus', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * For OPERATE_RECORD the name keyword matches transitionName, objectTypeName, objectName and
	 * ip, and rows by the admin id are excluded; queryObject "login" switches between login
	 * records and all other transitions.
	 */
	public static String OPERATE_RECORD_VIEW = "{'pageSize':'20', 'orderBy':'opTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'opUserId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':true, 'h':true}, {'f':'transitionName', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'objectTypeName', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'objectId', 'a':'center', 'w':'60px', 't':'Id', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'objectName', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'opTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':true},"
			+ " {'f':'ip', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':true},"
			+ " {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':true}]}";
	
	/**
	 * The instances column selects t.id, and getRowContent renders it through the workflow group
	 * service from that id. WORKFLOW_GROUP_RLT_VIEW selects instanceId as a subquery for the
	 * instance name and resolves workflowType through the workflow cache.
	 */
	public static String WORKFLOW_GROUP_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':false}, "
			+ "{'f':'instances', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	public static String WORKFLOW_GROUP_RLT_VIEW = "{'pageSize':'10', 'orderBy':'modifyTime', 'orderByType':'desc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'workflowType', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'instanceId', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * rltStatus holds a status id that getRowContent resolves to a name through the status cache.
	 */
	public static String SCRUM_BOARD_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'rltStatus', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * PJTPHASE rows come only from templates: getQueryHql adds isTemplate = 'Y'.
	 */
	public static String PJT_PHASE_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * positionId cells elsewhere resolve through the position cache; here the list itself carries
	 * parentId for nesting and avgCost as a NUMBER column.
	 */
	public static String POSITION_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'avgCost', 'a':'left', 'w':'120px', 't':'NUMBER', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':false, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * PLN rows are templates unless queryObject is H, which lists the current user's non-template
	 * rows with status 1; a non-empty objectId drops the template restriction.
	 */
	public static String PLAN_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'parentId', 'a':'left', 'w':'150px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':false}]}";
	
	/**
	 * Unlike the other templates this is a bare array of column type and width objects, some with
	 * a date format; getHeadData does not read it.
	 */
	public static String GANTT_VIEW = "[{'type':'lampSign', 'width':30},{'type':'name', 'width':250},{'type':'startdate', 'format': 'YYYY-MM-DD', 'width':100},"
			+ "{'type':'enddate', 'format':'YYYY-MM-DD', 'width':100},{'type':'duration', 'width':70},{'type':'typeId', 'width':100},"
			+ "{'type':'ownerId', 'width':100},{'type':'status', 'width': 70},{'type':'percentdone', 'width':70},{'type':'devRate', 'width':70},{'type':'addnew'}]";
	
	/**
	 * Weekly rows end in seven day columns; getMonthlyHeadStr builds the monthly counterpart with
	 * the same three leading columns followed by one column per day.
	 */
	public static String WEEKLY_VIEW = "{'pageSize':'20', 'orderBy':'deptId', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':true}, {'f':'deptId', 'a':'left', 'w':'150px', 't':'DEPT', 'r':'', 's':false, 'h':true}, "
			+ "{'f':'mon', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'tue', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'wed', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'thur', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'fri', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, {'f':'sat', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'sun', 'a':'left', 'w':'40px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";

	/**
	 * getNewJsonForHead and getSelectOptions look fields up under the RSK module when given
	 * RSKLIB, so the field ids in this template belong to RSK.
	 */
	public static String RSKLIB_VIEW = "{'pageSize':'20', 'orderBy':'modifyTime', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, "
			+ "{'f':'typeId', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 'i':'198811cd-8912-4e24-be4e-d255aa1909e7', 's':true, 'h':true},"
			+ " {'f':'gradeId', 'a':'left', 'w':'150px', 't':'SELECT', 'r':'', 'i':'1300ff3b-3c2d-407c-a73c-c7d5be94037c', 's':true, 'h':true},"
			+ " {'f':'status', 'a':'left', 'w':'90px', 't':'SELECT', 'r':'', 's':true, 'h':true},"
			+ " {'f':'useTimes', 'a':'left', 'w':'100px', 't':'TEXT', 'r':'', 's':true, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 'i':'6c28100a-2f39-4961-b384-d5fc16592e86', 's':false, 'h':false}]}";

	/**
	 * The reward templates render status through "common.status." i18n keys, and REWCATEGORY rows
	 * are filtered by pointId from objectId when no object type is given.
	 */
	public static String REWELEMENT_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'370px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 'i':'', 's':true, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'330px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	public static String REWPOINT_VIEW = "{'pageSize':'20', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 'i':'', 's':true, 'h':false}, "
			+ "{'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':true, 'h':false},"
			+ " {'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	public static String REWCATEGORY_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'pjtRole', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 's':true, 'h':false}, "
			+ "{'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 'i':'', 's':true, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	public static String REWIMPORTANCE_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'creatorId', 'a':'left', 'w':'120px', 't':'USER', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'modifyTime', 'a':'left', 'w':'120px', 't':'TIME', 'r':'', 's':true, 'h':false}, {'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	public static String REWRESULT_VIEW = "{'pageSize':'10', 'orderBy':'orderNum', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
			+ "{'f':'name', 'a':'left', 'w':'250px', 't':'TEXT', 'r':'', 's':true, 'h':true}, {'f':'status', 'a':'left', 'w':'120px', 't':'TEXT', 'r':'', 'i':'', 's':true, 'h':false}, "
			+ "{'f':'remark', 'a':'left', 'w':'350px', 't':'TEXT', 'r':'', 's':false, 'h':false}]}";
	
	/**
	 * 获取Head数据
	 * 
	 * @param vo
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getHeadData(SearchVo vo) throws Exception {
		// A viewId takes priority over every module branch. When the cache holds no view for it,
		// or no branch matches, modelView stays empty before parsing.
		JSONObject jsonObject = null;
		String modelView = "";
		String model = vo.getModule();
		String queryObject = vo.getQueryObject();
		if (StringUtils.isNotEmpty(vo.getViewId())) {
			PagelistDO pageView = ConstantUtils.getPageViewByIdFromCache(vo.getViewId());
			if (pageView != null) {
				modelView = pageView.getFieldView();
			}
		} else if ("RELATE".equals(model)) {
			modelView = RELATE_VIEW;
		} else if ("RELATE-OBJECT".equals(queryObject)) {
			modelView = RELATE_OBJECT_VIEW;
		} else if ("USER".equals(model)) {
			modelView = USER_VIEW;
		} else if ("MENU".equals(model)) {
			modelView = MENU_VIEW;
		} else if ("FIELD".equals(model)) {
			// equalsIgnoreCase against the common and common-link markers, or a queryObject
			// containing the group-link marker, selects the matching field template; any other
			// object type falls through to FIELD_VIEW.
			if (FieldDO.FIELD_VIEW_COM.equalsIgnoreCase(queryObject)) {
				modelView = COMMON_FIELD_VIEW;
			} else if (FieldDO.FIELD_VIEW_COM_LINK.equalsIgnoreCase(queryObject) || queryObject.indexOf(FieldDO.FIELD_VIEW_GROUP_LINK) > -1) {
				modelView = LINK_FIELD_VIEW;
			} else {
				modelView = FIELD_VIEW;
			}
		} else if ("ROLE".equals(model)) {
			if ("DEPT".equals(vo.getObjectType())) {
				modelView = DEPT_ROLE_VIEW;
			} else {
				modelView = ROLE_VIEW;
			}
		} else if ("DEPT".equals(model)) {
			modelView = DEPT_VIEW;
		} else if ("PAGE".equals(model)) {
			modelView = PAGE_VIEW;
		} else if ("STATUS".equals(model)) {
			modelView = STATUS_VIEW;
		} else if ("ENTITY".equals(model)) {
			modelView = ENTITY_VIEW;
		} else if ("TSK".equals(model)) {
			// Task lists other than child tasks read their template from the page-view cache keyed
			// by queryObject; "BA" borrows the assigned-to-me view id.
			if (TskDO.TSK_TYPE_CHILD.equals(queryObject)) {
				modelView = CHILD_TASK_VIEW;
			} else {
				PagelistDO pageView = null;
				if ("BA".equals(queryObject)) {//业务协助使用分配给我的列表视图
					pageView = ConstantUtils.getPageViewByIdFromCache(TskDO.SUB_TYPE_OWN);
				} else {
					pageView = ConstantUtils.getPageViewByIdFromCache(queryObject);
				}
				if (StringUtils.isNotEmpty(pageView.getFieldView())) {
					modelView = pageView.getFieldView();
				}
			}
		} else if ("RESTSK".equals(model)) {
			// RESTSK borrows the member page view, then is renamed to TSK so header lookups and
			// i18n in getNewJsonForHead treat it as a task list.
			PagelistDO pageView = ConstantUtils.getPageViewByIdFromCache(TskDO.SUB_TYPE_MEMBER);
			if (StringUtils.isNotEmpty(pageView.getFieldView())) {
				modelView = pageView.getFieldView();
			}
			model = "TSK";
		} else if ("REPORT".equals(model)) {
			modelView = HOURS_VIEW;
		} else if ("ATTACHMENT".equals(model)) {
			modelView = ATTACHMENT_VIEW;
		} else if ("LIFECYCLE".equals(model)) {
			modelView = LIFECYCLE_VIEW;
		} else if ("PHASE".equals(model)) {
			modelView = PHASE_VIEW;
		} else if ("LIFECYCLEPHASE".equals(model)) {
			modelView = LIFECYCLE_PHASE_VIEW;
		} else if ("TYPE".equals(model)) {
			modelView = TYPE_VIEW;
		} else if ("WORKFLOW".equals(model)) {
			modelView = WORKFLOW_VIEW;
		} else if ("INSTANCE".equals(model)) {
			modelView = INSTANCE_VIEW;
		} else if ("DATASOURCE".equals(model)) {
			modelView = DATASOURCE_VIEW;
		} else if ("DATAOPTION".equals(model)) {
			modelView = OPTION_VIEW;
		} else if ("MYWORKFLOW".equals(model)) {
			modelView = MYWORKFLOW_VIEW;
		} else if ("REPORT_CHART".equals(model)) {
			modelView = REPORT_CHART_VIEW;
		} else if ("OVERVIEW_CHART".equals(model)) {
			modelView = PROJECT_OVERVIEW_VIEW;
		} else if ("OPERATE_RECORD".equals(model)) {
			modelView = OPERATE_RECORD_VIEW;
		} else if ("WORKFLOWGROUP".equals(model)) {
			modelView = WORKFLOW_GROUP_VIEW;
		} else if ("WORKFLOWGROUPRLT".equals(model)) {
			modelView = WORKFLOW_GROUP_RLT_VIEW;
		} else if ("SCRUM_BOARD".equals(model)) {
			modelView = SCRUM_BOARD_VIEW;
		} else if ("PJTPHASE".equals(model)) {
			modelView = PJT_PHASE_VIEW;
		} else if ("POSITION".equals(model)) {
			modelView = POSITION_VIEW;
		} else if ("PLN".equals(model)) {
			modelView = PLAN_VIEW;
		} else if ("WEEKLY".equals(model)) {
			modelView = WEEKLY_VIEW;
		} else if ("MONTHLY".equals(model)) {
			// The monthly header is built per request from the requested date, so its day columns
			// match that month's length.
			modelView = getMonthlyHeadStr(vo.getCurDate());
		} else if ("RSKLIB".equals(model)) {
			modelView = RSKLIB_VIEW;
		} else if ("REWELEMENT".equals(model)) {
			modelView = REWELEMENT_VIEW;
		} else if ("REWPOINT".equals(model)) {
			modelView = REWPOINT_VIEW;
		} else if ("REWIMPORTANCE".equals(model)) {
			modelView = REWIMPORTANCE_VIEW;
		} else if ("REWRESULT".equals(model)) {
			modelView = REWRESULT_VIEW;
		} else if ("REWCATEGORY".equals(model)) {
			modelView = REWCATEGORY_VIEW;
		} else if (StringUtils.isEntity(model)) {
			if ("LINK-DOC".equals(queryObject)) {
				modelView = LINK_DOC_VIEW;
			} else {
				PagelistDO pageView = ConstantUtils.getPageListByTypeFromCache(model);
				if (pageView != null) {
					modelView = pageView.getFieldView();
				}
			}
		} else if (StringUtils.isWorkflow(model)) {
			PagelistDO pageView = ConstantUtils.getPageListByTypeFromCache(model);
			if (pageView != null) {
				modelView = pageView.getFieldView();
			}
		}
		// The parsed template goes through getNewJsonForHead, which adds the header array and
		// replaces the view array with the flat view string.
		jsonObject = new JSONObject(modelView);
		jsonObject = getNewJsonForHead(jsonObject, model, vo.getLoginUserId());
		return jsonObject;
	}

	/**
	 * 取得显示列的字符串
	 * 
	 * @param jsonObject
	 * @param model
	 * @param loginUserId
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject getNewJsonForHead(JSONObject jsonObject, String model, String loginUserId) throws JSONException {
		// Only a non-empty view array is rewritten; otherwise the object is returned unchanged and
		// keeps its array-valued view.
		JSONArray jsonArray = jsonObject.getJSONArray(Constant.VIEW);
		if (jsonArray != null && jsonArray.length() > 0) {
			// Risk-library views use the RSK module for field cache lookups and i18n messages.
			if ("RSKLIB".equals(model)) {
				model = "RSK";
			}
			String fieldName = "";
			String fieldId = "";
			String orderBy = jsonObject.getString(Constant.ORDER_BY); // 排序字段
			String orderByType = jsonObject.getString(Constant.ORDER_BY_TYPE); // 排序类型
			JSONObject headJson = null;
			JSONArray headJsonArray = new JSONArray(); // 存放head数据的json array
			String view = "";
			FieldDO field = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				headJson = new JSONObject();
				JSONObject object = (JSONObject) jsonArray.get(i);
				fieldName = object.getString(FieldDO.FIELD_FIELD);
				// Each column adds "type<sep>field" to a comma list. Some columns also get an
				// extra empty slot because getQueryHql selects two values for them. For
				// MYWORKFLOW_VIEW the list starts
				// "ID<sep>objectId,NUMBER<sep>lampSign,,SELECT<sep>type", putting type at slot 3.
				// The first column lives in the branch that adds no extra slot.
				if (StringUtils.isEmpty(view)) {
					view = object.getString(FieldDO.FIELD_TYPE) + Constant.SPLIT_TYPE_1 + fieldName;
				} else {
					view += "," + object.getString(FieldDO.FIELD_TYPE) + Constant.SPLIT_TYPE_1 + fieldName;
					// FIELD_TYPE_UNIT is a string, so indexOf is a substring test on the column
					// type.
					if (FieldDO.FIELD_TYPE_UNIT.indexOf(object.getString(FieldDO.FIELD_TYPE)) > -1) {
						view += ",";
					} else if (FieldUtil.FIELD_NAME_LAMP.equalsIgnoreCase(fieldName) && ("TSK".equals(model) || StringUtils.isWorkflow(model) || "MYWORKFLOW".equals(model))) {
						view += ",";
					} else if (FieldUtil.FIELD_NAME_DUE.equalsIgnoreCase(fieldName) && "TSK".equals(model)) {
						view += ",";
					}
				}
				// id, parentId and objectId columns are already in the view string, so they are
				// selected and read by getRowContent, but they get no header entry.
				if (FieldUtil.FIELD_NAME_ID.equalsIgnoreCase(fieldName) 
						|| FieldUtil.FIELD_NAME_PARENTID.equalsIgnoreCase(fieldName) 
						|| FieldUtil.FIELD_NAME_OBJECTID.equalsIgnoreCase(fieldName)) {
					continue;
				}
				headJson.put(Constant.COLUMN_KEY, fieldName);
				// In entity and workflow modules, a column carrying a field id takes its header
				// text from the cached field. A column is left out of the header when the role
				// service filters that field for the user or the cache has no such field, yet its
				// view slot stays.
				if (!FieldUtil.FIELD_NAME_ID.equalsIgnoreCase(fieldName)
						&& !FieldUtil.FIELD_NAME_OWNERIDS.equalsIgnoreCase(fieldName)
						&& !FieldUtil.FIELD_NAME_OPERATE.equalsIgnoreCase(fieldName)
						&& (StringUtils.isEntity(model) || StringUtils.isWorkflow(model))
						&& object.has(FieldDO.FIELD_ID)) {
					fieldId = object.getString(FieldDO.FIELD_ID);
					field = ConstantUtils.getFieldByIdFromCache(fieldId, model);
					if (ServiceConstant.getRoleService().isFilterField(loginUserId, fieldId) || field == null) {
						continue;
					}
					// extendName keeps an empty header only for DOC and is dropped elsewhere;
					// checkOutUserId always keeps an empty header.
					if (FieldUtil.FIELD_NAME_EXTENDNAME.equals(field.getColName())) {
						if("DOC".equals(model)){
							headJson.put(Constant.COLUMN_TEXT, "");
						} else {
							continue;
						}
					} else if (FieldUtil.FIELD_NAME_CHECKOUTUSERID.equals(field.getColName())) {
						headJson.put(Constant.COLUMN_TEXT, "");
					} else {
						headJson.put(Constant.COLUMN_TEXT, field.getShowName());
					}
				} else {
					// Fixed columns, and any column without a field id, take their header text
					// from the common i18n messages keyed by module and field name.
					headJson.put(Constant.COLUMN_TEXT, I18nUtils.getCommonMessage(model, fieldName));
				}
				headJson.put(Constant.COLUMN_WIDTH, object.getString(FieldDO.FIELD_WIDTH));
				headJson.put(Constant.TYPE, object.getString(FieldDO.FIELD_TYPE));
				headJson.put(Constant.COLUMN_SEARCH, object.getString(FieldDO.FIELD_SEARCH));
				if (object.has(FieldDO.FIELD_REMIND)) {
					headJson.put(Constant.COLUMN_REMIND, object.getString(FieldDO.FIELD_REMIND));
				}

				// 是否可以排序
				if (object.getBoolean(FieldDO.FIELD_SORTABLE)) {
					if (fieldName.equalsIgnoreCase(orderBy)) {
						headJson.put(Constant.COLUMN_SORTING, orderByType);
					} else {
						headJson.put(Constant.COLUMN_SORTING, "");
					}
				}

				// 是否可以搜索
				if (object.getBoolean(FieldDO.FIELD_SEARCH)) {
					JSONObject json = new JSONObject();
					if (FieldDO.FIELD_TYPE_SELECT.equals(object.getString(FieldDO.FIELD_TYPE))) {
						json.put("option", new JSONArray());
						json.put("selected", "");
						json.put("isMultiple", true);
						headJson.put(Constant.COLUMN_FILTER, json);
					} else {
						json.put("option", new JSONArray());
						json.put("selected", "");
						json.put("isMultiple", true);
						headJson.put(Constant.COLUMN_FILTER, json);
					}
				}

				headJsonArray.put(headJson);
			}
			// Every header ends with a LastColumn entry of AUTO width, empty text and no search,
			// added after the loop.
			headJson = new JSONObject();
			headJson.put(Constant.COLUMN_KEY, "LastColumn");
			headJson.put(Constant.COLUMN_TEXT, "");
			headJson.put(Constant.COLUMN_WIDTH, "AUTO");
			headJson.put(Constant.TYPE, "TEXT");
			headJson.put(Constant.COLUMN_SEARCH, "false");
			headJsonArray.put(headJson);
			// The view key switches from an array to the comma string, the format getQueryHql
			// splits into type and field pairs.
			jsonObject.put(Constant.HEAD_DATA, headJsonArray);
			jsonObject.put(Constant.VIEW, view);
		}
		return jsonObject;
	}

	/**
	 * 生成查询的sql
	 * 
	 * @return
	 * @throws Exception
	 */
	public static String getQueryHql(String titles, SearchVo vo) throws Exception {
		// Empty titles give an empty query; createCountHql then returns null because the text has
		// no "from".
		if (StringUtils.isEmpty(titles)) {
			return "";
		}
		String moduleType = vo.getModule();
		String type = vo.getQueryObject();
		// RESTSK shares task column mapping and the task table.
		if ("RESTSK".equals(vo.getModule())) {
			moduleType = "TSK";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select");
		String[] titleArray = titles.split(",");
		String[] title = null;
		String fieldName, fieldType;
		for (int i = 0; i < titleArray.length; i++) {
			// Each slot is "type<sep>field". Field names must be word characters because they are
			// concatenated into the SQL, and any other name throws before building continues.
			title = titleArray[i].split(Constant.SPLIT_TYPE_1);
			if (!StringUtils.isEmpty(title)) {
				fieldType = title[0];
				fieldName = title[1];
				if (!fieldName.matches("\\w+")) {
					throw new IllegalArgumentException("Invalid view field: " + fieldName);
				}
				// BUTTON and SN columns select an empty literal, so column positions in the result
				// still line up with view slots.
				if (StringUtils.isEqualsOne(fieldType, FieldDO.FIELD_TYPE_BUTTON, FieldDO.FIELD_TYPE_SN)) {
					sb.append(" ''");
				} else {
					// Fields with the custom or common prefix live in the extension table joined
					// as te; all others come from the main table t.
					if (fieldName.startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || fieldName.startsWith(FieldDO.COMMON_FIELD_PREFIX)) {
						sb.append(" te." + fieldName);
					} else {
						if ("TSK".equals(moduleType)) {
							// A task lamp or due column selects two values, status plus devRate or
							// planEndDate, matching the extra view slot; getRowContent hands
							// objArray[i] and objArray[i + 1] to TaskUtil.
							if (FieldUtil.FIELD_NAME_LAMP.equalsIgnoreCase(fieldName)) {//TSK获取灯的条件
								sb.append(" t.statusId, t.devRate");
							} else if (FieldUtil.FIELD_NAME_DUE.equalsIgnoreCase(fieldName)) {//TSK获取到期的条件
								sb.append(" t.statusId, t.planEndDate");
							} else {
								sb.append(" t." + fieldName);
							}
						} else {
							// For non-task modules a lamp column selects a stored sign plus a
							// time: lampSign and nodeEnterTime for workflows, light and
							// createdTime for MYWORKFLOW.
							if (FieldUtil.FIELD_NAME_LAMP.equalsIgnoreCase(fieldName)) {//业务对象获取灯的条件
								if (StringUtils.isWorkflow(moduleType)) {
									sb.append(" t.lampSign, t.nodeEnterTime");
								} else if("MYWORKFLOW".equals(moduleType)) {
									sb.append(" t.light, t.createdTime");
								}
							} else if ("instances".equals(fieldName)) {//工作流组
								sb.append(" t.id ");
							} else if ("instanceId".equals(fieldName)) {//工作流组
								sb.append(" (select i.name from wf_instance i where i.id = t.instanceId) ");
							} else if ("USER".equals(moduleType) && "role".equals(fieldName)) {
								sb.append(" t.id ");
							} else {
								sb.append(" t." + fieldName);
							}
						}
					}
					// Outside export, DEPT and PJT columns get a second selected value, a name
					// subquery on the same id, and PRD gets an empty literal; getRowContent reads
					// DEPT and PJT names from objArray[i + 1]. Export selects only the raw id.
					if (!vo.isExport()) {//查看details
						if (FieldDO.FIELD_TYPE_DEPT.equalsIgnoreCase(fieldType)) {
							if (fieldName.startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || fieldName.startsWith(FieldDO.COMMON_FIELD_PREFIX)) {
								sb.append(", (select d.name from sys_dept d where d.id = te." + fieldName + ")");
							} else {
								sb.append(", (select d.name from sys_dept d where d.id = t." + fieldName + ")");
							}
						} else if (FieldDO.FIELD_TYPE_PJT.equalsIgnoreCase(fieldType)) {
							if (fieldName.startsWith(FieldDO.CUSTOM_FIELD_PREFIX) || fieldName.startsWith(FieldDO.COMMON_FIELD_PREFIX)) {
								sb.append(", (select d.name from en_pjt d where d.id = te." + fieldName + ")");
							} else {
								sb.append(", (select d.name from en_pjt d where d.id = t." + fieldName + ")");
							}
						} else if (FieldDO.FIELD_TYPE_PRD.equalsIgnoreCase(fieldType)) {
							sb.append(", '' ");
						}
					}
				}
				// A comma follows every column but the last slot of the split list.
				if (i < titleArray.length - 1) {
					sb.append(",");
				}
			}
		}
		String tableName = "";
		// MYWORKFLOW reads a view for items the user created and wf_myreceive for everything else;
		// other modules map the module to a table through StringUtils.
		if ("MYWORKFLOW".equals(moduleType)) {
			if (WorkflowDO.SUB_TYPE_CREATE.equals(type)) {
				tableName = "v_Wf_BaseWorkflow";
			} else {
				tableName = "wf_myreceive";
			}
		} else {
			tableName = StringUtils.getTableNameByType(moduleType);
		}
		sb.append(" from " + tableName + " t ");
		// Field lists join the per-object-type numbering table tn. The group-link marker is
		// stripped from type and adds a rule excluding group fields, the common-link type is
		// narrowed to the common type, and the object type is inlined with single quotes doubled.
		if("FIELD".equalsIgnoreCase(moduleType)){
			sb.append(", sys_fieldNum tn where tn.fieldId = t.id and t.isValid = 'Y' ");
			if (type.indexOf(FieldDO.FIELD_VIEW_GROUP_LINK) > -1) {
				type = type.replace(FieldDO.FIELD_VIEW_GROUP_LINK, "");
				sb.append(" and t.fieldType != 'G' ");
			} else {
				if(type.equalsIgnoreCase(FieldDO.FIELD_VIEW_COM_LINK)){
					type = FieldDO.FIELD_VIEW_COM;
				}
			}
			sb.append(" and tn.objectType = '" + type.replace("'", "''") + "'");
		} else {
			if("MYWORKFLOW".equals(moduleType)){
				String userId = ShiroUtils.getUserId();
				// Every MYWORKFLOW branch shown ends the text with a where clause, so the " and
				// ..." fragments from splicingFilterCondition can be appended. Inside a project,
				// product or department the clause is "1 = 1", leaving scoping to
				// splicingFilterCondition.
				if (StringUtils.isNotEmpty(vo.getObjectId()) && StringUtils.isEqualsOne(vo.getObjectType(), "PJT", "PRD", "DEPT")) {//Entity下的业务流程
					sb.append(" where 1 = 1 ");
				} else if (WorkflowDO.SUB_TYPE_RECIVE.equals(type)) {
					sb.append(" where t.userId = '" + userId + "' and hasOperateFun = 'Y' ");
				} else if (WorkflowDO.SUB_TYPE_READ.equals(type)) {
					sb.append(" where t.userId = '" + userId + "' and hasOperateFun = 'N' ");
				} else if (WorkflowDO.SUB_TYPE_CREATE.equals(type)) {
					sb.append(" where t.creatorId = '" + userId + "' ");
				}
			} else {
				// Entity and workflow rows join their extension table te on objectId and keep only
				// valid rows.
				if(StringUtils.isEntity(moduleType) || StringUtils.isWorkflow(moduleType)){
					sb.append(" , " + StringUtils.getExtTableNameByType(moduleType) + " te ");
					sb.append(" where t.id = te.objectId and t.isValid = 'Y' ");
				} else{
					// Each remaining module starts with isValid = 'Y'; WORKFLOWGROUPRLT narrows to
					// the group in objectId, MENU drops button rows (type 2), PJTPHASE keeps
					// templates.
					if("WORKFLOWGROUPRLT".equals(moduleType) && StringUtils.isNotEmpty(vo.getObjectId())){
						sb.append(" where t.isValid = 'Y' and t.groupId = '" + vo.getObjectId().replace("'", "''") + "'");
					} else if("MENU".equals(moduleType)){
						sb.append(" where t.isValid = 'Y' and t.type != '2'");
					} else if("PJTPHASE".equals(moduleType)){
						sb.append(" where t.isValid = 'Y' and t.isTemplate = 'Y'");
					} else if("PLN".equals(moduleType)){
						sb.append(" where t.isValid = 'Y'");
						if (StringUtils.isEquals("H", vo.getQueryObject())) {
							String userId = ShiroUtils.getUserId();
							sb.append(" and t.creatorId = '" + userId + "' and t.isTemplate != 'Y' and t.status = '1' ");
						} else if(StringUtils.isEmpty(vo.getObjectId())){
							sb.append(" and t.isTemplate = 'Y'");
						}
					} else if("REPORT_CHART".equals(moduleType)){
						sb.append(" where t.isValid = 'Y' ");
						if(!StringUtils.isEqualsOne(vo.getObjectType(), "TYPE", "PJT")){
							sb.append(" and t.isUsePjt = 'N' ");
						}
					} else{
						sb.append(" where t.isValid = 'Y' ");
					}
				}	
			}
		}
		return sb.toString();
	}

	/**
	 * 生成统计总数的sql
	 * 
	 * @param queryHQL
	 * @return
	 * @throws Exception
	 */
	public static String createCountHql(String queryHQL) throws Exception {
		// The count query keeps only the from-onward part of the query. getBodyData calls this
		// before filters are appended, so lastIndexOf("from") skips subqueries in the select list
		// and lands on the main table. For "select t.id, (select d.name from sys_dept d where d.id
		// = t.deptId) from sys_user t where t.isValid = 'Y'" the result is "select count(1) from
		// sys_user t where t.isValid = 'Y'".
		StringBuffer hql = new StringBuffer();
		hql.append("select count(1) ");
		if (StringUtils.isEmpty(queryHQL))
			return null;

		String itemSource = queryHQL;
		if (itemSource.lastIndexOf("from") == -1) {
			return null;
		}
		// "order by" is cut off because it is not allowed or needed in a count. When the text has
		// "left join", the part from "from" up to the join is kept, then the part from the last
		// "where" on, so the joined table is left out.
		int orderByIndex = itemSource.indexOf("order by");
		int leftJoinIndex = itemSource.indexOf("left join");
		if (leftJoinIndex > 0) {
			hql.append(queryHQL.substring(itemSource.lastIndexOf("from"), leftJoinIndex));
			if (orderByIndex > 0) {
				hql.append(queryHQL.substring(itemSource.lastIndexOf("where"), orderByIndex));
			} else {
				hql.append(queryHQL.substring(itemSource.lastIndexOf("where")));
			}
		} else {
			if (orderByIndex > 0) {
				hql.append(queryHQL.substring(itemSource.lastIndexOf("from"), orderByIndex));
			} else {
				hql.append(queryHQL.substring(itemSource.lastIndexOf("from")));
			}
		}
		return hql.toString();
	}

	/**
	 * 拼接过滤条件
	 * 
	 * @param vo 过滤参数
	 * @param paramsList SQL 参数
	 * @return
	 * @throws Exception
	 */
	public static String splicingFilterCondition(SearchVo vo, List<Object> paramsList) throws Exception {
		// Returns fragments that each start with " and ". Values go into paramsList in the order
		// their placeholders appear, while field names and formatted id lists are inlined, so
		// callers must append the result after a where clause and pass the same list.
		StringBuffer sb = new StringBuffer();
		String model = vo.getModule();
		String queryObject = vo.getQueryObject();
		String[] array1, array2;
		String field = "", value = "";
		if (StringUtils.isNotEmpty(vo.getFilterConditions())) {
			String filterValues = vo.getFilterConditions();
			// Filters are read only when the condition string splits into exactly one group; that
			// group splits into entries, and each entry into field, value and type.
			array1 = StringUtils.getArrayFromString(filterValues, Constant.SPLIT_TYPE_2);
			if (array1 != null && array1.length > 0 && array1.length <= 1) {
				array2 = StringUtils.getArrayFromString(array1[0], Constant.SPLIT_TYPE_1);
				if (array2 != null && array2.length > 0) {
					for (String str : array2) {
						String[] array3 = StringUtils.getArrayFromString(str, Constant.SPLIT_TYPE_3);
						field = array3[0];
						value = array3[1];
						// The field name is checked because it is concatenated into the SQL;
						// anything but word characters throws.
						if (!field.matches("\\w+")) {
							throw new IllegalArgumentException("Invalid filter field: " + field);
						}
						if (!StringUtils.isEmpty(value)) {
							// Choice-like types match with an IN list from formatIds. If the value
							// contains the empty marker, the IN test is ORed with the empty-column
							// condition, so "no value" can be selected with real ids.
							if (FieldDO.FIELD_TYPE_GROUP3.indexOf(array3[2]) > -1) {//select, radio, checkbox, user, dept, pjt
								if (value.indexOf(FieldDO.FIELD_TYPE_EMPTY) > -1){
									sb.append(" and (t." + field + " in (" + StringUtils.formatIds(value) + ") ");
									sb.append(" or " + StringUtils.getEmptyConditionForSQL("t." + field));
									sb.append(" ) ");
								} else {
									sb.append(" and t." + field + " in (" + StringUtils.formatIds(value) + ")");
								}
							} else if(FieldDO.FIELD_TYPE_DATE.equalsIgnoreCase(array3[2]) || FieldDO.FIELD_TYPE_TIME.equalsIgnoreCase(array3[2])){
								// Two values make a half-open range from the start day to the day
								// after the end day, so the end day is fully included. A single
								// keyword picks a period from now: CD today to tomorrow, CW this
								// week, CM this month, CQ quarter start plus three months, CY year
								// start plus twelve months, LY the year before.
								String[] array4 = value.split(Constant.SPLIT_TYPE_4);
								if (StringUtils.isNotEmpty(array4)) {
									sb.append(" and (t." + field + " >= ? and t." + field + " < ?)");
									if (array4.length > 1) {
										paramsList.add(DateUtils.getDate(array4[0]));
										paramsList.add(DateUtils.getAddDayDate(DateUtils.getDate(array4[1]), 1));
									} else if ("CD".equals(array4[0])) {
										paramsList.add(DateUtils.getDateStr(new Date()));
										paramsList.add(DateUtils.getDateStr(DateUtils.getAddDayDate(new Date(), 1)));
									} else if ("CW".equals(array4[0])) {
										paramsList.add(DateUtils.getFirstDayOfWeek(new Date()));
										paramsList.add(DateUtils.getAddDayDate(DateUtils.getLastDayOfWeek(new Date()), 1));
									} else if ("CM".equals(array4[0])) {
										paramsList.add(DateUtils.getFirstDayOfMonth(new Date()));
										paramsList.add(DateUtils.getAddDayDate(DateUtils.getLastDayOfMonth(new Date()), 1));
									} else if ("CQ".equals(array4[0])) {
										paramsList.add(DateUtils.getFirstDateOfQuarter(new Date()));
										paramsList.add(DateUtils.getAddMonthDate(DateUtils.getFirstDateOfQuarter(new Date()), 3));
									} else if ("CY".equals(array4[0])) {
										paramsList.add(DateUtils.getFirstDayOfYear(new Date()));
										paramsList.add(DateUtils.getAddMonthDate(DateUtils.getFirstDayOfYear(new Date()), 12));
									} else if ("LY".equals(array4[0])) {
										paramsList.add(DateUtils.getAddYearDate(DateUtils.getFirstDayOfYear(new Date()), -1));
										paramsList.add(DateUtils.getAddYearDate(DateUtils.getAddMonthDate(DateUtils.getFirstDayOfYear(new Date()), 12), -1));
									}
								}
							} else if (FieldDO.FIELD_TYPE_NAME.equalsIgnoreCase(array3[0])) {
								String searchVal = value;
								searchVal = StringUtils.filterTrimToUpper(searchVal);
								if (StringUtils.isNotEmpty(model) && Constant.INCLUDE_SPELLNAME_TYPES.indexOf(model) > -1) {
									sb.append(" and (");
									sb.append(" \tupper(t." + field + ") like ?");
									sb.append(" \tor upper(t.spellName) like ?");
									sb.append(" )");
									paramsList.add("%" + searchVal + "%");
									paramsList.add("%" + StringUtils.getQueryMatchToUpper(searchVal) + "%");
								} else {
									sb.append(" and upper(t." + field + ") like ?");
									paramsList.add("%" + searchVal + "%");
								}
							} else if (FieldDO.FIELD_TYPE_NUMBER.equalsIgnoreCase(array3[2])) {
								// Number filters split the value into min and max, and either
								// bound may be left out; "5" alone adds only ">= 5".
								String[] array4 = array3[1].split(Constant.SPLIT_TYPE_4);
								if (StringUtils.isNotEmpty(array4[0])) {
									sb.append(" and t." + field + " >= ?");
									paramsList.add(array4[0]);
								}
								if (array4.length > 1 && StringUtils.isNotEmpty(array4[1])) {
									sb.append(" and t." + field + " <= ?");
									paramsList.add(array4[1]);
								}
							} else {
								// Remaining types fall back to a case-insensitive contains match
								// on the uppercased value.
								sb.append(" and upper(t." + field + ") like ?");
								paramsList.add("%" + StringUtils.filterTrimToUpper(array3[1]) + "%");
							}
						}
					}
				}
			}
		}

		// name
		if (StringUtils.isNotEmpty(vo.getName())) {
			// The shared add below fills the last placeholder of every branch, so each branch adds
			// one value fewer than it has placeholders: USER has two placeholders and adds one
			// itself, OPERATE_RECORD has four and adds three. The spellName match is ORed in only
			// for modules in INCLUDE_SPELLNAME_TYPES.
			Object nameObj = vo.getName();
			nameObj = StringUtils.filterTrimToUpper(nameObj);
			sb.append(" and (");
			if ("FIELD".equalsIgnoreCase(model)) {
				sb.append(" \t(upper(t.colName) like ? or upper(t.showName) like ?)");
				paramsList.add("%" + nameObj + "%");
			} else if ("USER".equalsIgnoreCase(model)) {
				sb.append(" \t(upper(t.name) like ? or upper(t.username) like ?)");
				paramsList.add("%" + nameObj + "%");
			} else if ("OPERATE_RECORD".equalsIgnoreCase(model)) {
				sb.append(" \t(upper(t.transitionName) like ? or upper(t.objectTypeName) like ? or upper(t.objectName) like ? or upper(t.ip) like ?)");
				paramsList.add("%" + nameObj + "%");
				paramsList.add("%" + nameObj + "%");
				paramsList.add("%" + nameObj + "%");
			} else if ("ROLE".equalsIgnoreCase(model)) {
				sb.append(" \t(upper(t.name) like ? or upper(t.roleName) like ?)");
				paramsList.add("%" + nameObj + "%");
			} else {
				sb.append(" \tupper(t.name) like ?");
			}
			paramsList.add("%" + nameObj + "%");
			if (Constant.INCLUDE_SPELLNAME_TYPES.indexOf(model) > -1 && StringUtils.isNotEmpty(nameObj)) {
				sb.append(" or upper(t.spellName) like ?");
				paramsList.add("%" + StringUtils.getQueryMatchToUpper(String.valueOf(nameObj)) + "%");
			}
			sb.append(" )");
		}
		if ("FIELD".equalsIgnoreCase(model)) {
			// Common field lists filter on isCommon. Other field lists filter objectType with a
			// contains match unless queryObject carries the group-link marker, which getQueryHql
			// has already used for an exact match.
			if ("COM".equalsIgnoreCase(queryObject) || FieldDO.FIELD_VIEW_COM_LINK.equalsIgnoreCase(queryObject)) {
				sb.append(" and t.isCommon = 'Y' ");
			} else if (!StringUtils.isNotEmpty(queryObject) || queryObject.indexOf(FieldDO.FIELD_VIEW_GROUP_LINK) <= -1) {
				sb.append(" and t.objectType like ? ");
				paramsList.add("%" + queryObject + "%");
			}
		} else if ("DATASOURCE".equalsIgnoreCase(model)) {
			sb.append(" and t.objectType = ? ");
			paramsList.add(queryObject);
		} else if ("DATAOPTION".equalsIgnoreCase(model)) {
			sb.append(" and t.dataBaseId = ?");
			paramsList.add(vo.getObjectId());
		} else if ("TSK".equalsIgnoreCase(model)) {
			// Lists assigned to or acted on by the user drop templates, node tasks and the
			// status_in_id status, and add a planStartDate bound when TaskUtil returns a date for
			// the date type.
			if (StringUtils.isEqualsOne(queryObject, TskDO.SUB_TYPE_OWN, TskDO.SUB_TYPE_ACT)) {
				Date dateInfo = TaskUtil.getDateInfoByAct(vo.getDateType());
				if (StringUtils.isNotEmpty(dateInfo)) {
					sb.append(" and t.planStartDate <= ?");
					paramsList.add(dateInfo);
				}
				sb.append(" and t.isTemplate != 'Y' and t.isNode = 'N' and t.statusId != ?");
				paramsList.add(TskDO.status_in_id);
			} else if (StringUtils.isEqualsOne(queryObject, "isGantt")) {
				if (StringUtils.isNotEmpty(vo.getProjectId())) {
					sb.append(" and t.projectId = ?");
					paramsList.add(vo.getProjectId());
				}
				if (StringUtils.isNotEmpty(vo.getDeptId())) {
					sb.append(" and t.deptId = ?");
					paramsList.add(vo.getDeptId());
				}
				if (StringUtils.isNotEmpty(vo.getPlanId())) {
					sb.append(" and t.planId = ?");
					paramsList.add(vo.getPlanId());
				}
			} else {
				// This method adds no values for the two createdTime placeholders; paramsList is
				// handed to getDateInfoByCreate before they are appended, and the clause is added
				// only when it returns a date.
				Date dateInfo = TaskUtil.getDateInfoByCreate(vo.getDateType(), paramsList);
				if (StringUtils.isNotEmpty(dateInfo)) {
					sb.append(" and t.createdTime >= ? and t.createdTime < ?");
				}
				sb.append(" and t.isTemplate != 'Y' and t.isNode = 'N'");
				if (StringUtils.isNotEquals(queryObject, TskDO.SUB_TYPE_CREATE)) {
					sb.append(" and t.statusId != ?");
					paramsList.add(TskDO.status_in_id);
				}
			}
		} else if ("USER".equalsIgnoreCase(model)) {
			// User lists hide the account named admin; operate records hide the admin id and split
			// login entries from all other transitions.
			sb.append(" and t.username != 'admin' ");
		} else if ("OPERATE_RECORD".equalsIgnoreCase(model)) {
			sb.append(" and t.opUserId != ? ");
			paramsList.add(Constant.ADMIN_ID);
			if (StringUtils.isEquals(vo.getQueryObject(), "login")) {
				sb.append(" and t.transitionId = ? ");
				paramsList.add("login");
			} else {
				sb.append(" and t.transitionId != ? ");
				paramsList.add("login");
			}
		} else if (StringUtils.isEqualsOne(model, "WORKFLOW", "ENTITY")) {
			if (StringUtils.isNotEmpty(vo.getQueryObject())) {
				sb.append(" and t.isClose = ? ");
				paramsList.add(vo.getQueryObject());
			}
		} else if ("STATUS".equals(model) && StringUtils.isWorkflow(vo.getObjectType()) && StringUtils.isNotEmpty(vo.getObjectId())) {
			sb.append(" and t.workflowId = ? ");
			paramsList.add(vo.getObjectId());
		} else if (StringUtils.isEqualsOne(model, "DOC", "PRQ")) {
			if("TYPE".equals(vo.getObjectType()) && StringUtils.isNotEmpty(vo.getObjectId())){
				sb.append(" and t.belongTypeId = ? ");
				paramsList.add(vo.getObjectId());
			} else{
				sb.append(" and " + StringUtils.getEmptyConditionForSQL("t.belongTypeId"));
			}
		} 
		// Entity modules other than PJT, MYWORKFLOW and workflow modules are scoped to the
		// project, product or department in objectType and objectId. Any other object type adds
		// nothing here.
		if (StringUtils.isNotEmpty(vo.getObjectType(), vo.getObjectId()) && (StringUtils.isEntity(model) && !"PJT".equals(model) || StringUtils.isEqualsOne(model, "MYWORKFLOW") || StringUtils.isWorkflow(model))) {
			if ("PJT".equals(vo.getObjectType())) {
				sb.append(" and t.projectId = ? ");
				paramsList.add(vo.getObjectId());
			} else if ("PRD".equals(vo.getObjectType())) {
				sb.append(" and t.productId = ? ");
				paramsList.add(vo.getObjectId());
			} else if ("DEPT".equals(vo.getObjectType())) {
				sb.append(" and t.deptId = ? ");
				paramsList.add(vo.getObjectId());
			}
		} else if (StringUtils.isNotEmpty(vo.getObjectType()) && !StringUtils.isEqualsOne(model, "REPORT")) {
			// RESTSK reuses the search fields: objectId is the user and queryObject is "start -
			// end". The end gets " 23:59:59" so that day counts. PROCESSED keeps tasks with a
			// daily report by the user in range; otherwise tasks planned in range that the user
			// owns or takes part in.
			if ("RESTSK".equals(model)) {
				String userId = vo.getObjectId();
				String[] dateScopeArr = vo.getQueryObject().split(" - ");
				if ("PROCESSED".equals(vo.getObjectType())) {
					sb.append(" and exists(select 1 from en_tsk_dayrpt tr where tr.taskId = t.id and tr.creatorId = ? and tr.reportDay >= ? and tr.reportDay <= ?)");
					paramsList.add(userId);
					paramsList.add(dateScopeArr[0]);
					paramsList.add(dateScopeArr[1] + " 23:59:59");
				} else {
					sb.append(" and t.planStartDate >= ? and t.planEndDate < ? and (t.ownerId = ? or t.actorId like ?)");
					paramsList.add(dateScopeArr[0]);
					paramsList.add(dateScopeArr[1] + " 23:59:59");
					paramsList.add(userId);
					paramsList.add("%" + userId + "%");
				}
			} else if ("OVERVIEW_CHART".equals(model)) {
				sb.append(" and t.scope like ?");
				paramsList.add("%P%");
			} else if (!StringUtils.isEntity(model) && !StringUtils.isWorkflow(model)) {
				sb.append(" and t.objectType = ? ");
				paramsList.add(vo.getObjectType());
				if("REPORT_CHART".equals(model)){
					sb.append(" and t.chartType != ? ");
					paramsList.add("catalog");
				}
				if (!StringUtils.isEqualsOne(model, "STATUS") && StringUtils.isNotEmpty(vo.getObjectId())) {
					sb.append(" and t.objectId = ? ");
					paramsList.add(vo.getObjectId());
				} 
			}

		} else {
			// With no object type, a search from an open window hides rows whose lifecycle phase
			// is marked hidden, except for PJT and PLN; REWCATEGORY narrows to the point in
			// objectId.
			if (!StringUtils.isEqualsOne(model, "PJT", "PLN") && Constant.VALID_Y.equals(vo.getIsOpenWindow())) {
				sb.append(" and not exists(select 1 from en_lifecyclephase_rlt ph where ph.id = t.lcPhaseId and ph.isHide = 'Y')");
			} else if (StringUtils.isEquals("REWCATEGORY", model)) {
				sb.append(" and t.pointId = ?");
				paramsList.add(vo.getObjectId());
			}
		}
		// Permission, folder and saved-view conditions come last; each receives paramsList, so
		// their values follow the ones added above in placeholder order.
		String userId = ShiroUtils.getUserId();
		sb.append(ConstantUtils.getSqlQueryConditionByRolePerm(userId, model, vo, paramsList));
		sb.append(ConstantUtils.getSqlQueryConditionByFolderId(userId, model, vo, paramsList));//folderIds
		sb.append(ConstantUtils.getSqlQueryConditionByViewFilterCondition(userId, model, vo, paramsList));//view filter condition
		//图表不用排序
		if (!vo.isReport()) {
			//order by，排序字段和排序类型需合法，否则使用默认排序
			if (StringUtils.isNotEmpty(vo.getOrderBy(), vo.getOrderByType()) && vo.getOrderBy().matches("\\w+")
					&& vo.getOrderByType().matches("(?i)asc|desc")) {
				if("FIELD".equalsIgnoreCase(model) && FieldUtil.FIELD_NAME_ORDERNUM.equalsIgnoreCase(vo.getOrderBy())){
					sb.append(" order by tn." + vo.getOrderBy() + " " + vo.getOrderByType());
				} else {
					sb.append(" order by t." + vo.getOrderBy() + " " + vo.getOrderByType());
				}
			} else {
				sb.append(" order by t.modifyTime desc");
			}
		}
		return sb.toString();
	}

	/**
	 * 根据titles获取tableContent中的json-string value
	 * 
	 * @param titles titles列名
	 * @param objectList 查询结果集合
	 * @return
	 * @throws JSONException
	 */
	public static String getTableContentJsonData(String titles, List<Object> objectList) throws JSONException {
		// titles here is JSON array text of column entries, not the comma view string. Column j of
		// each row goes under entry j's field key, and null or empty values become "". Rows need
		// at least as many values as entries.
		if (!StringUtils.isEmpty(titles) && objectList != null) {
			JSONArray titleArray = new JSONArray(titles);
			JSONArray contentArray = new JSONArray();
			JSONObject object = null;
			Object[] objArray = null;
			for (Object obj : objectList) {
				objArray = (Object[]) obj;
				object = new JSONObject();
				for (int j = 0; j < titleArray.length(); j++) {
					JSONObject jsonObject = (JSONObject) titleArray.get(j);
					object.put(jsonObject.getString(FieldDO.FIELD_FIELD), StringUtils.isEmpty(objArray[j]) ? "" : String.valueOf(objArray[j]));
				}
				contentArray.put(object);
			}
			return contentArray.toString();
		}
		return "";
	}

	/**
	 * 合并取到的 content
	 * 
	 * @param titles titles列名
	 * @param objectList 查询结果集合
	 * @param vo
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray mergeTableContentList(String titles, List<Object> objectList, SearchVo vo) throws JSONException {
		// Empty titles or an empty result give null instead of an empty array.
		if (!StringUtils.isEmpty(titles) && objectList != null && objectList.size() != 0) {
			List<Object> fieldList = StringUtils.getListFromArray(titles.split(","));
			Object[] objArray = null;
			JSONArray contentArray = new JSONArray();
			boolean canUpdateFile = true;
			// For workflow attachments the current node decides once whether files may be changed;
			// the flag is stored on vo so getRowContent's operate cell can read it for every row.
			if(StringUtils.isWorkflow(vo.getObjectType()) && "ATTACHMENT".equals(vo.getModule())){//业务对象附件，工作流节点是否允许更新附件
				NodeDO curNode = ServiceConstant.getInstanceService().getCurrentNodeId(vo.getObjectId(), null);
				if(curNode != null && !Constant.VALID_Y.equals(curNode.getCanUpdateFile())){
					canUpdateFile = false;
				}
			}
			vo.setCanUpdateFile(canUpdateFile);
			// Every row is passed as a root, and getRowContent adds only rows without a parent to
			// contentArray; the rest arrive nested under their parents.
			for (Object obj : objectList) {
				objArray = (Object[]) obj;
				getRowContent(contentArray, objectList, objArray, fieldList, true, vo);
			}
			return contentArray;
		}
		return null;
	}

	/**
	 * Builds one row object keyed by field name, with parentId stored as a children array. A
	 * column's HTML depends on its type, field name and module. Any exception is logged and the
	 * partly filled object is returned, which getChildren still nests.
	 */
	public static JSONObject getRowContent(JSONArray contentArray, List<Object> objectList, Object[] objArray, List<Object> fieldList, boolean isRoot, SearchVo vo) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			String[] fieldArray = null;
			String id = "", menuType = "", tempParams = "";
			String model = vo.getModule(), queryObject = vo.getQueryObject();
			if ("RESTSK".equals(model)) {
				model = "TSK";
			}
			// These locals carry values between cells of one row: id from the ID cell, status from
			// a name or statusId cell, and checkOutUserId from a user cell. Name, parentId and
			// operate cells read them, so those columns must come after the ones that set them.
			Object content = "", parentId = "", checkOutUserId = "";
			StatusDO status = null;
			EntityDO entity = null;
			WorkflowDO workflow = null;
			DataOptionDO option = null;
			PhaseDO phase = null;
			LifecycleDO lifecycle = null;
			TypeDO type = null;
			FieldDO field = null;
			UnitDO unit = null;
			PositionDO position = null;
			String codeSign = "", codeSuffix = "";

			for (int i = 0; i < objArray.length; i++) {
				// Slots past the field list and the empty slots added after two-value columns are
				// skipped; their values are read by the column before them through objArray[i +
				// 1].
				if (i > fieldList.size() - 1 || StringUtils.isEmpty(fieldList.get(i)))
					continue;
				content = "";
				fieldArray = fieldList.get(i).toString().split(Constant.SPLIT_TYPE_1);// type:field
				if (FieldDO.FIELD_TYPE_ID.equalsIgnoreCase(fieldArray[0])) {
					id = String.valueOf(objArray[i]);
					content = id;
					// A MYWORKFLOW row also gets an "id" key, and the module is replaced by the
					// value at index 3, the type column in MYWORKFLOW_VIEW's layout, so later
					// cells render as that module's rows.
					if ("MYWORKFLOW".equals(model)) {
						jsonObject.put("id", content);
						model = String.valueOf(objArray[3]);
					}
				} else if (FieldDO.FIELD_TYPE_NAME.equalsIgnoreCase(fieldArray[1]) 
						|| FieldDO.FIELD_TYPE_SHOWNAME.equalsIgnoreCase(fieldArray[1])
						|| RoleDO.FIELD_NAME.equalsIgnoreCase(fieldArray[1])) {//name, showName, roleName
					// Menu names and common-link field names are plain spans; STATUS and PHASE
					// names are colored badges from the cached record found by the row id.
					if ("MENU".equals(model) || FieldDO.FIELD_VIEW_COM_LINK.equalsIgnoreCase(queryObject)) {
						content = "<span class='row-content' title='" + objArray[i] + "'>" + objArray[i]
								+ "</span>";
					} else if("STATUS".equals(model)){
						status = ConstantUtils.getStatusByIdFromCache(id, queryObject);
						content = "<span class='row-content'><a onclick='openEntity(\"" + model + "\", \"" + id + "\")' title='" + status.getName() + "'>";
						if (StringUtils.isNotEmpty(status.getBgColor())) {
							content += "<span class='dd-text' style='background-color:" + status.getBgColor() + ";color:" + status.getFColor() + "'>" + status.getName() + "</span>";
						} else if (StringUtils.isNotEmpty(status.getFColor())) {
							content += "<span class='dd-text' style='color:" + status.getFColor() + "'>" + status.getName() + "</span>";
						} else {
							content += status.getName();
						}
						content += "</a></span>";
					} else if("PHASE".equals(model)){
						phase = ConstantUtils.getPhaseByIdFromCache(id, queryObject);
						content = "<span class='row-content'><a onclick='openEntity(\"" + model + "\", \"" + id + "\", \"" + phase.getObjectType() + "\")' title='" + phase.getName() + "'>";
						if (StringUtils.isNotEmpty(phase.getBgColor())) {
							content += "<span class='dd-text' style='background-color:" + phase.getBgColor() + ";color:" + phase.getFColor() + "'>" + phase.getName() + "</span>";
						} else if (StringUtils.isNotEmpty(phase.getFColor())) {
							content += "<span class='dd-text' style='color:" + phase.getFColor() + "'>" + phase.getName() + "</span>";
						} else {
							content += phase.getName();
						}
						content += "</a></span>";
					} else if("ENTITY".equals(model)){
						entity = ConstantUtils.getEntityByIdFromCache(id);
						// ENTITY and WORKFLOW names open a management handler that also gets the
						// cached record's object type; ATTACHMENT names open the document viewer
						// with queryObject.
						content = "<span class='row-content'><a class='entityMng' onclick='entityMng($(this), \"" + model + "\", \"" + id + "\", \"" + entity.getObjectType() + "\")' title='" + objArray[i] + "' >" + objArray[i] + "</a></span>";
					} else if("WORKFLOW".equals(model)){
						workflow = ConstantUtils.getWorkflowByIdFromCache(id);
						content = "<span class='row-content'><a class='workflowMng' onclick='workflowMng($(this), \"" + model + "\", \"" + id + "\", \"" + workflow.getObjectType() + "\")' title='" + objArray[i] + "' >" + objArray[i] + "</a></span>";
					} else if("ATTACHMENT".equals(model)){
						content = "<span class='row-content'><a onclick='viewDoc(\"" + model + "\", \"" + id + "\", \"" + queryObject + "\", \"2\")' title='" + objArray[i] + "' >" + objArray[i] + "</a></span>";
					} else if("DATAOPTION".equals(model)){
						// A missing cached option gives an empty name cell rather than a link.
						option = ConstantUtils.getDataOptionByIdFromCache(id);
						if (option != null) {
							if (StringUtils.isNotEmpty(option.getBgColor())) {
								content = "<span class='row-content row-content-text'><span class='dd-text' title='" + option.getName() + "' style='background-color:" + option.getBgColor() + ";color:" + option.getFColor() + "'>" + option.getName() + "</span></span>";
							} else if (StringUtils.isNotEmpty(option.getFColor())) {
								content = "<span class='row-content' title='" + option.getName() + "' style='color:" + option.getFColor() + "'>" + option.getName() + "</span>";
							} else {
								content = "<span class='row-content' title='" + option.getName() + "'>" + option.getName() + "</span>";
							}
						} else {
							content = "";
						}
					} else {
						// The default name cell encodes the value for HTML, opens the row's module
						// and id, and adds the copy marker when an earlier checkOutUserId cell
						// held a user.
						content = "<span class='row-content'><a onclick='openEntity(\"" + model + "\", \"" + id + "\")' id='rowId_" + id + "' title='" + StringUtils.enCodeHtml(String.valueOf(objArray[i])) + "' >" + StringUtils.enCodeHtml(String.valueOf(objArray[i])) + (StringUtils.isNotEmpty(checkOutUserId)? "<span class='ml10 theme'>( 副本 )</span>" : "") + "</a></span>";
					}
				} else if ("MYWORKFLOW".equals(vo.getModule()) && FieldUtil.FIELD_NAME_TYPE.equalsIgnoreCase(fieldArray[1])) {//MYWORKFLOW-type
					workflow = ConstantUtils.getWorkflowByIdFromCache(String.valueOf(objArray[i]));
					if(workflow != null){
						if (StringUtils.isNotEmpty(workflow.getSimpleName())) {
							content = "<span class='row-content myWorkflow' objectType='" + workflow.getObjectType() + "'>" + workflow.getSimpleName() + "</span>";
						} else {
							content = "<span class='row-content myWorkflow' objectType='" + workflow.getObjectType() + "'>" + workflow.getName() + "</span>";
						}
					}
				} else if ("linkFieldId".equalsIgnoreCase(fieldArray[1])) {
					content = "<span class='row-content'>" + ConstantUtils.getFieldNamesByIdsFromCache(String.valueOf(objArray[i]), queryObject) + "</span>";
				} else if (FieldDO.FIELD_TYPE_SEX.equalsIgnoreCase(fieldArray[1])) {
					// Only the boy constant gives the boy label; any other value, empty included,
					// gives the girl label.
					if (Constant.USER_SEX_BOY.equals(objArray[i] + "")){
						content = I18nUtils.getMessage("sys.user.boy");
					} else {
						content = I18nUtils.getMessage("sys.user.girl");
					}
				} else if (FieldDO.FIELD_TYPE_DEPT.equalsIgnoreCase(fieldArray[0])) {
					// objArray[i] is the department or project id and objArray[i + 1] the name
					// from the subquery in getQueryHql; an empty name is returned as is, without a
					// link.
					if (StringUtils.isEmpty(objArray[i + 1])) {
						content = objArray[i + 1];
					} else {
						content = "<span class='row-content'><a onclick='openEntity(\"DEPT\", \"" + objArray[i] + "\")' title='" + objArray[i + 1] + "' >" + objArray[i + 1] + "</a></span>";
					}
				} else if (FieldDO.FIELD_TYPE_PJT.equalsIgnoreCase(fieldArray[0])) {
					if (StringUtils.isEmpty(objArray[i + 1])) {
						content = objArray[i + 1];
					} else {
						content = "<span class='row-content'><a onclick='openEntity(\"PJT\", \"" + objArray[i] + "\")' title='" + objArray[i + 1] + "' >" + objArray[i + 1] + "</a></span>";
					}
				} else if (FieldDO.FIELD_TYPE_USER.equalsIgnoreCase(fieldArray[0])) {
					if (StringUtils.isNotEmpty(objArray[i])) {
						// A checkout user renders nothing but is kept for the name cell; the admin
						// id shows the fixed admin name, and other ids become head images.
						if(FieldUtil.FIELD_NAME_CHECKOUTUSERID.equalsIgnoreCase(fieldArray[1])){
							checkOutUserId = objArray[i];
							content = "";
						} else if (Constant.ADMIN_ID.equals(objArray[i])) {
							content = Constant.ADMIN_NAME;
						} else {
							content = ConstantUtils.getUserHeadImgByIds(String.valueOf(objArray[i]));
						}
					} else {
						content = "";
					}
				} else if (FieldUtil.FIELD_NAME_LAMP.equalsIgnoreCase(fieldArray[1])) {//灯
					String light = "";
					// Task lamps come from status and devRate. Other lamps take the hours from the
					// time in objArray[i + 1] until now and map them to a color, and no time means
					// no lamp.
					if("TSK".equalsIgnoreCase(model) || "RESTSK".equalsIgnoreCase(model)){//获取 status 和 devRate的灯
						light = TaskUtil.getStatusLight("TSK", FieldUtil.FIELD_NAME_LAMP, objArray[i], objArray[i + 1]);
					} else {
						if (StringUtils.isNotEmpty(objArray[i + 1])) {
							float diffTime = DateUtils.getDiffHourByTwoTime(String.valueOf(objArray[i + 1]), DateUtils.getTimeStr(new Date()));
							light = FieldUtil.getLampSign(model, FieldUtil.FIELD_NAME_LAMP, diffTime);
						}
					}
					if (StringUtils.isNotEmpty(light)) {
						content = "<i class='fa fa-lightbulb-on fz18' style='color:" + light + "'></i>";
					} else {
						content = "";
					}
				} else if (FieldUtil.FIELD_NAME_DUE.equalsIgnoreCase(fieldArray[1])) {
					if("TSK".equalsIgnoreCase(model) || "RESTSK".equalsIgnoreCase(model)){
						// For tasks the due text comes from status and planEndDate. tempParams is
						// shared by several branches, so for other modules this cell reuses
						// whatever an earlier cell left there, or "" if none.
						String statusStr = TaskUtil.getTaskDulDay(objArray[i], objArray[i + 1]);
						tempParams = statusStr;
					}
					content = "<span class='row-content' >" + tempParams + "</span>";
				} else if (FieldUtil.FIELD_NAME_PHASEID.equalsIgnoreCase(fieldArray[1])) {
					// An empty phase shows the fixed initial label; a set phase shows the cached
					// phase name. In lifecycle-phase lists both open the row for editing.
					if(StringUtils.isEmpty(objArray[i])){
						if("LIFECYCLEPHASE".equalsIgnoreCase(model)){
							content = "<span class='row-content'><a onclick='openEntity(\"LIFECYCLEPHASE\", \"" + id + "\")' title='初始化' >初始化</a></span>";
						} else{
							content = "<span class='row-content' title='初始化'>初始化</span>";
						}
					} else{
						phase = ConstantUtils.getPhaseByIdFromCache(String.valueOf(objArray[i]), vo.getQueryObject());
						if("LIFECYCLEPHASE".equalsIgnoreCase(model)){
							content = "<span class='row-content'><a onclick='openEntity(\"LIFECYCLEPHASE\", \"" + id + "\")' title='" + phase.getName() + "' >" + phase.getName() + "</a></span>";
						} else{
							content = "<span class='row-content' title='" + phase.getName() + "'>" + phase.getName() + "</span>";
						}
					}
				} else if (FieldUtil.FIELD_NAME_LIFECYCLEID.equalsIgnoreCase(fieldArray[1])) {
					lifecycle = ConstantUtils.getLifecycleByIdFromCache(String.valueOf(objArray[i]), queryObject);
					if(lifecycle != null){
						content = "<span class='row-content' title='" + lifecycle.getName() + "'>" + lifecycle.getName() + "</span>";
					} else {
						content = "";
					}
				} else if (FieldUtil.FIELD_NAME_CODERULE.equalsIgnoreCase(fieldArray[1])) {
					if (StringUtils.isNotEmpty(objArray[i])) {
						// codeSign and codeSuffix are read only when present and non-empty; the
						// cell shows codeSign followed by RuleUtil's value for the suffix type.
						JSONObject json = new JSONObject(String.valueOf(objArray[i]));
						if (json.has("codeSign") && StringUtils.isNotEmpty(json.get("codeSign"))) {
							codeSign = json.getString("codeSign");
						}
						if (json.has("codeSuffix") && StringUtils.isNotEmpty(json.get("codeSuffix"))) {
							codeSuffix = json.getString("codeSuffix");
						}
						content = "<span class='row-content' title='" + codeSign + RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix") + "'>" + codeSign + RuleUtil.getRuleValueByType(codeSuffix, "codeSuffix") + "</span>";
					} else {
						content = "";
					}
				} else if (FieldUtil.FIELD_NAME_COPRATE.equalsIgnoreCase(fieldArray[1]) || FieldUtil.FIELD_NAME_DEVRATE.equalsIgnoreCase(fieldArray[1])) {
					// coprate renders as a circle and devRate as a plain percent; the title shows
					// the raw value with "%", or "0%" when empty.
					if (FieldUtil.FIELD_NAME_COPRATE.equalsIgnoreCase(fieldArray[1])) {
						tempParams = StringUtils.getPercentCircleFromObject(objArray[i]);
					} else {
						tempParams = StringUtils.getPercentFromObject(objArray[i]);
					}
					content = "<span class='row-content' title='" + (StringUtils.isNotEmpty(objArray[i]) ? objArray[i] + "%" : "0%") + "' >" + tempParams + "</span>";
				} else if (FieldDO.FIELD_TYPE_SELECT.equalsIgnoreCase(fieldArray[0]) || FieldDO.FIELD_TYPE_RADIO.equalsIgnoreCase(fieldArray[0]) || FieldDO.FIELD_TYPE_CHECKBOX.equalsIgnoreCase(fieldArray[0])) {
					if (StringUtils.isNotEmpty(objArray[i])) {
						// fieldType values map to system, custom and common labels, and any other
						// value is labeled as a group.
						if (FieldUtil.FIELD_NAME_FIELDTYPE.equalsIgnoreCase(fieldArray[1])) {
							if (FieldDO.FIELD_TYPE_SYSTEM.equalsIgnoreCase(String.valueOf(objArray[i]))) {
								content = I18nUtils.getMessage("field.system");
							} else if (FieldDO.FIELD_TYPE_CUSTOM.equalsIgnoreCase(String.valueOf(objArray[i]))) {
								content = I18nUtils.getMessage("field.custom");
							} else if(FieldDO.FIELD_TYPE_COMMON.equalsIgnoreCase(String.valueOf(objArray[i]))){
								content = I18nUtils.getMessage("field.common");
							} else {
								content = I18nUtils.getMessage("field.group");
							}
						} else if (FieldUtil.FIELD_NAME_HTMLTYPE.equalsIgnoreCase(fieldArray[1])) {
							if(StringUtils.isNotEmpty(objArray[i])){
								content = I18nUtils.getMessage("field." + objArray[i]);
							}
						} else if (FieldUtil.FIELD_NAME_STATUSID.equalsIgnoreCase(fieldArray[1])) {
							// Status, type and option cells become colored badges: background plus
							// font color when a background color is set, font color alone
							// otherwise, plain text when neither is set.
							status = ConstantUtils.getStatusByIdFromCache(String.valueOf(objArray[i]), model);
							if (status != null) {
								if (StringUtils.isNotEmpty(status.getBgColor())) {
									content = "<span class='row-content row-content-text'><span class='dd-text' title='" + status.getName() + "' style='background-color:" + status.getBgColor() + ";color:" + status.getFColor() + "'>" + status.getName() + "</span></span>";
								} else if (StringUtils.isNotEmpty(status.getFColor())) {
									content = "<span class='row-content' title='" + status.getName() + "' style='color:" + status.getFColor() + "'>" + status.getName() + "</span>";
								} else {
									content = "<span class='row-content' title='" + status.getName() + "'>" + status.getName() + "</span>";
								}
							}
						} else if (FieldUtil.FIELD_NAME_POSITIONID.equalsIgnoreCase(fieldArray[1])) {
							position = ConstantUtils.getPositionCacheMap(String.valueOf(objArray[i]));
							if (position != null) {
								content = position.getName();
							}
						} else if(FieldUtil.FIELD_NAME_TYPEID.equalsIgnoreCase(fieldArray[1]) && !"TSK".equals(model) && !StringUtils.isWorkflow(model)){
							type = ConstantUtils.getTypeByIdFromCache(String.valueOf(objArray[i]), model);
							if (type != null) {
								if (StringUtils.isNotEmpty(type.getBgColor())) {
									content = "<span class='row-content row-content-text'><span class='dd-text' title='" + type.getName() + "' style='background-color:" + type.getBgColor() + ";color:" + type.getFColor() + "'>" + type.getName() + "</span></span>";
								} else if (StringUtils.isNotEmpty(type.getFColor())) {
									content = "<span class='row-content' title='" + type.getName() + "' style='color:" + type.getFColor() + "'>" + type.getName() + "</span>";
								} else {
									content = "<span class='row-content' title='" + type.getName() + "'>" + type.getName() + "</span>";
								}
							}
						} else if (StringUtils.isNotEmpty(objArray[i]) && objArray[i].toString().indexOf(",") > 0) {
							content = ConstantUtils.getDataOptionNamesByIdFromCache(String.valueOf(objArray[i]));
						} else {
							option = ConstantUtils.getDataOptionByIdFromCache(String.valueOf(objArray[i]));
							if (option != null) {
								if (StringUtils.isNotEmpty(option.getBgColor())) {
									content = "<span class='row-content row-content-text'><span class='dd-text' title='" + option.getName() + "' style='background-color:" + option.getBgColor() + ";color:" + option.getFColor() + "'>" + option.getName() + "</span></span>";
								} else if (StringUtils.isNotEmpty(option.getFColor())) {
									content = "<span class='row-content' title='" + option.getName() + "' style='color:" + option.getFColor() + "'>" + option.getName() + "</span>";
								} else {
									content = "<span class='row-content' title='" + option.getName() + "'>" + option.getName() + "</span>";
								}
							}
						}
					} else {
						content = "";
					}
				} else if (FieldDO.FIELD_TYPE_TIME.equalsIgnoreCase(fieldArray[0])) {
					// TIME columns use the default time format; DATE columns use the field's own
					// format rule from the cache, falling back to year-month-day when the field is
					// unknown.
					tempParams = DateUtils.formatDefaultTime(objArray[i]);
					content = "<span class='row-content' title='" + tempParams + "'>" + tempParams + "</span>";
				} else if (FieldDO.FIELD_TYPE_DATE.equalsIgnoreCase(fieldArray[0])) {
					field = ConstantUtils.getFieldByColNameFromCache(model, fieldArray[1]);
					if (field != null) {
						tempParams = DateUtils.formatDateByFormatRule(field.getDateFormatRule(), objArray[i]);
						content = "<span class='row-content' title='" + tempParams + "'>" + tempParams + "</span>";
					} else if (StringUtils.isNotEmpty(objArray[i])) {
						tempParams = DateUtils.formatDateByFormatRule(FieldDO.DATE_FORMAT_YMD, objArray[i]);
						content = "<span class='row-content' title='" + tempParams + "'>" + tempParams + "</span>";
					} else {
						content = "";
					}
				} else if (FieldDO.FIELD_TYPE_NUMBER.equalsIgnoreCase(fieldArray[0])) {
					field = ConstantUtils.getFieldByColNameFromCache(model, fieldArray[1]);
					// Numbers are formatted to two decimals first. A fileSize column is turned
					// into a size string, number format "I" turns the value into a lamp icon, and
					// a field with a unit shows its value, or "0" when empty, followed by the unit
					// name.
					content = StringUtils.getNumberFromObject(objArray[i], 2);
					if (field != null) {
						if (FieldUtil.FIELD_NAME_FILESIZE.equals(fieldArray[1]) && StringUtils.isNotEmpty(content)) {
							long fileSize = Long.valueOf(String.valueOf(content));
							content = StringUtils.fileSizeConversion(fileSize);
						} else if ("I".equals(field.getNumberFormat())) {//灯 INT 类型
							String light = FieldUtil.getLampSign(model, FieldUtil.FIELD_NAME_LAMP, objArray[i]);
							if (StringUtils.isNotEmpty(light)) {
								content = "<i class='zmdi zmdi-lamp fz22' style='color:" + light + "'></i>";
							} else {
								content = "";
							}
						} else {
							//字段存在单位
							unit = null;
							if (StringUtils.isNotEmpty(field.getUnitId())) {
								unit = ConstantUtils.getUnitByIdFromCache(field.getUnitId());
								if (StringUtils.isEmpty(content)) {
									content = "0";
								}
								content += " " + unit.getName();
							}
						}
					}
					content = "<span class='row-content'>" + content + "</span>";
				} else {
					if (FieldUtil.FIELD_NAME_ICON.equalsIgnoreCase(fieldArray[1])) {
						content = "<i class='" + objArray[i] + "'></i>";
					} else if (FieldUtil.FIELD_NAME_PARENTID.equalsIgnoreCase(fieldArray[1])) {
						// A root row with a parent is skipped here, so its object gets no children
						// key and it is not added at the root; it shows up only through its
						// parent's getChildren. Rows whose parent was not fetched are left out
						// entirely.
						parentId = objArray[i];
						if ((isRoot && StringUtils.isEmpty(objArray[i])) || !isRoot) {
							// Children are found by matching this row's id, captured from the ID
							// cell, against the parentId slot i of every fetched row.
							content = getChildren(contentArray, objectList, fieldList, id, i, vo);
						} else {
							continue;
						}
					} else if (FieldUtil.FIELD_NAME_STATUS.equalsIgnoreCase(fieldArray[1]) || "pjtStatus".equalsIgnoreCase(fieldArray[1])) {
						// The i18n key prefix depends on the module; only INSTANCE wraps the text
						// in a span.
						if (StringUtils.isEquals(model, "LIFECYCLE")) {
							content = I18nUtils.getMessage("lifecycle.status." + objArray[i]);
						} else if (StringUtils.isEquals(model, "PHASE")) {
							content = I18nUtils.getMessage("phase.status." + objArray[i]);
						} else if (StringUtils.isEquals(model, "INSTANCE")) {
							content = "<span class='row-content'>" + I18nUtils.getMessage("instance.status." + objArray[i]) + "</span>";
						} else {
							content = I18nUtils.getMessage("common.status." + objArray[i]);
						}
					} else if ("MENU".equals(model) && FieldUtil.FIELD_NAME_TYPE.equalsIgnoreCase(fieldArray[1])) {
						menuType = String.valueOf(objArray[i]);
						// Menu types 0, 1 and 2 get catalog, menu and button labels; other values
						// leave the cell empty.
						if ("0".equals(menuType)) {
							content = "<span class='label label-primary'>" + I18nUtils.getMessage("sys.menu.catalog") + "</span>";
						} else if ("1".equals(menuType)) {
							content = "<span class='label label-success'>" + I18nUtils.getMessage("sys.menu.menu") + "</span>";
						} else if ("2".equals(menuType)) {
							content = "<span class='label label-warning'>" + I18nUtils.getMessage("sys.menu.btn") + "</span>";
						}
					} else if (FieldUtil.FIELD_NAME_EXTENDNAME.equalsIgnoreCase(fieldArray[1])) {
						// txt files use a PNG icon and every other type an SVG; the title is the
						// i18n message for the icon name.
						String icon = FileUtil.getFileIconByType(String.valueOf(objArray[i]));
						String image = "";
						if ("txt".equals(icon)) {
							image = icon + ".png";
						} else {
							image = icon + ".svg";
						}
						content = "<span title='" + I18nUtils.getMessage("file." + icon) + "'>";
						content += "<img src='/img/file/" + image + "' height='36px'/>";
						content += "</span>";
					} else if (FieldUtil.FIELD_NAME_OPERATE.equalsIgnoreCase(fieldArray[1])) {
						// The child-task delete link depends on the status captured earlier in
						// this row.
						if ("TSK".equals(model) && TskDO.TSK_TYPE_CHILD.equals(queryObject)) {
							if (status != null && StringUtils.isEqualsOne(status.getId(), TskDO.status_nr_id, TskDO.status_in_id)) {
								content = "<span class='link-btn' onclick='delTask(\"" + model + "\", \"" + id + "\")'>" + I18nUtils.getMessage("common.del") + "</span>";
							} else {
								content = "";
							}
						} else if ("ATTACHMENT".equals(model)) {
							// In projects, download and delete need the file button permissions;
							// elsewhere download is always shown and delete only while files may
							// be changed.
							Map<String, Object> attMap = new HashMap<>();
							PermissionUtils.getProjectOrProductBtnPerms(attMap, "file", vo.getObjectId(), ShiroUtils.getUserId());
							if ("PJT".equals(vo.getObjectType())) {
								if (attMap.containsKey("btn_DL")) {
									content = "<span class='link-btn mr10' onclick='downloadAttachment(\"" + id + "\")'>" + I18nUtils.getMessage("common.download") + "</span>";
								}
								if (vo.isCanUpdateFile() && attMap.containsKey("btn_DEL")) {
									content += "<span class='link-btn' onclick='delAttachment(\"" + id + "\")'>" + I18nUtils.getMessage("common.del") + "</span>";
								}
							} else {
								content = "<span class='link-btn mr10' onclick='downloadAttachment(\"" + id + "\")'>" + I18nUtils.getMessage("common.download") + "</span>";
								if (vo.isCanUpdateFile()) {
									content += "<span class='link-btn' onclick='delAttachment(\"" + id + "\")'>" + I18nUtils.getMessage("common.del") + "</span>";
								}
							}
						} else if ("LIFECYCLEPHASE".equalsIgnoreCase(model)) {
							// Each transition element holds its id at 0, name at 1 and two
							// optional target phase ids at 2 and 3; edit and remove links appear
							// unless the request is read-only.
							List<Object[]> lifecycleList = ServiceConstant.getLifecycleService().getLifecycleTransitionList(id);
							if (StringUtils.isNotEmpty(lifecycleList)) {
								String operateContent = "";
								for (Object[] lifeTran : lifecycleList) {
									if (StringUtils.isNotEmpty(operateContent)) {
										operateContent += "</br>";
									}
									operateContent += "<span class='operate-row'><span class='operate-name'>" + lifeTran[1] + "</span>";
									if (StringUtils.isNotEmpty(lifeTran[2])) {
										phase = ConstantUtils.getPhaseByIdFromCache(String.valueOf(lifeTran[2]), vo.getQueryObject());
										operateContent += "&nbsp;&nbsp;<span class='yellow-light'>跳转到</span>&nbsp;&nbsp;<span>" + phase.getName() + "</span>";
									}
									if (StringUtils.isNotEmpty(lifeTran[3])) {
										phase = ConstantUtils.getPhaseByIdFromCache(String.valueOf(lifeTran[3]), vo.getQueryObject());
										operateContent += "&nbsp;&nbsp;<span class='yellow-light'>跳转到</span>&nbsp;&nbsp;<span>" + phase.getName() + "</span>";
									}
									if(StringUtils.isNotEquals(Constant.VALID_Y, vo.getIsRead())){
										operateContent += "<span class='ml10 link-btn' onclick='eidtLifecycleTransition(\"" + lifeTran[0] + "\")'>编辑</span>";
										operateContent += "<span class='ml10 link-btn' onclick='removeLifecycleTransition(\"" + lifeTran[0] + "\")'>删除</span>";
									}
									operateContent += "</span>";
								}
								content = operateContent;
							}
						} else {
							content = "";
						}
					} else if (FieldUtil.FIELD_NAME_ISDEFAULT.equalsIgnoreCase(fieldArray[1])) {
						if (Constant.VALID_Y.equals(objArray[i])) {
							content = "<span class='row-content'>是</span>";
						} else {
							content = "<span class='row-content'>否</span>";
						}
					} else if (StringUtils.isEqualsOne(fieldArray[1], RoleDO.FIELD_DATA_SCOPE, FieldUtil.FIELD_NAME_SCOPE)) {
						// Role dataScope values use the "sys.role." message prefix and other scope
						// values use "common.scope.".
						if (StringUtils.isNotEmpty(objArray[i])) {
							String dataScope = String.valueOf(objArray[i]);
							String msg = "common.scope.";
							if(StringUtils.isEqualsOne(fieldArray[1], RoleDO.FIELD_DATA_SCOPE)){//role dataScope
								msg = "sys.role.";
							}
							String scopeName = StringUtils.getScopeName(dataScope, msg);
							content = "<span class='row-content' title='" + scopeName + "'>" + scopeName + "</span>";
						} else {
							content = "";
						}
					} else if(StringUtils.isEqualsOne(model, "WORKFLOW", "ENTITY") && StringUtils.isEquals("isClose", fieldArray[1])){
						if (Constant.VALID_Y.equals(objArray[i])) {
							content = "已关闭";
						} else {
							content = "使用中";
						}
					} else if (FieldUtil.FIELD_NAME_REMARK.equalsIgnoreCase(fieldArray[1])) {
						if (StringUtils.isNotEmpty(objArray[i])) {
							// The title attribute gets the remark with HTML line breaks filtered;
							// the cell text is the raw remark.
							content = "<span class='row-content' title='" + StringUtils.filterHtmlWrap(String.valueOf(objArray[i])) + "'>" + objArray[i] + "</span>";
						} else {
							content = "";
						}
					} else if("instances".equalsIgnoreCase(fieldArray[1])) {
						if (StringUtils.isNotEmpty(objArray[i])) {
							// The group id selected for instances is passed to the workflow group
							// service to list its workflow models.
							content = ServiceConstant.getWorkflowGroupService().getWorkflowModels(String.valueOf(objArray[i]));
						} else {
							content = "";
						}
					} else if("workflowType".equalsIgnoreCase(fieldArray[1])) {
						if (StringUtils.isNotEmpty(objArray[i])) {
							workflow = ConstantUtils.getWorkflowByIdFromCache(String.valueOf(objArray[i]));
							if(workflow != null){
								content = (StringUtils.isNotEmpty(workflow.getSimpleName())? workflow.getSimpleName() : workflow.getName());
							} else {
								content = "";
							}
						} else {
							content = "";
						}
					} else if("rltStatus".equalsIgnoreCase(fieldArray[1])) {
						if (StringUtils.isNotEmpty(objArray[i])) {
							content = ConstantUtils.getStatusNameByIdFromCache(String.valueOf(objArray[i]));
						} else {
							content = "";
						}
					} else {
						// Any other column is shown as HTML-encoded text in both title and body.
						if (StringUtils.isNotEmpty(objArray[i])) {
							content = "<span class='row-content' title='" + StringUtils.enCodeHtml(String.valueOf(objArray[i])) + "'>" + StringUtils.enCodeHtml(String.valueOf(objArray[i])) + "</span>";
						} else {
							content = "";
						}
					}
				}
				// parentId content is the children array and is stored under the children key
				// instead of the field name.
				if (FieldUtil.FIELD_NAME_PARENTID.equalsIgnoreCase(fieldArray[1])) {
					jsonObject.put(FieldUtil.FIELD_NAME_CHILDREN, content);
				} else {
					jsonObject.put(fieldArray[1], content);
				}
			}
			// Only a root call for a top-level row adds to contentArray; nested calls hand their
			// object back to getChildren.
			if (isRoot && StringUtils.isEmpty(parentId)) {
				contentArray.put(jsonObject);
			}
		} catch (Exception e) {
			LoggerUtils.error(ViewUtils.class, e);
		}
		return jsonObject;
	}

	/**
	 * Scans every fetched row for each parent, so a tree of n rows costs about n squared
	 * comparisons. Each match is built as a non-root row, which recurses into its own children.
	 */
	public static JSONArray getChildren(JSONArray contentArray, List<Object> objectList, List<Object> fieldList, String id, int pIndex, SearchVo vo) {
		Object[] objArray = null;
		JSONArray childrenArray = new JSONArray();
		for (Object obj : objectList) {
			objArray = (Object[]) obj;
			if (id.equals(objArray[pIndex])) {
				childrenArray.put(getRowContent(contentArray, objectList, objArray, fieldList, false, vo));
			}
		}
		return childrenArray;
	}

	/**
	 * 根据type获取 head-data, title, view, content-data
	 * 
	 * @param sqlDao
	 * @param vo
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getBodyData(SqlDao sqlDao, SearchVo vo) throws Exception {
		JSONObject object = new JSONObject();
		String modelType = vo.getModule(); // 模块
		String queryObject = vo.getQueryObject(); // 查询对象
		
		// A page-view list without queryObject returns an empty successful result without touching
		// the database.
		if(StringUtils.isEmpty(queryObject) && "PAGE".equals(modelType)){ // queryObject为空时返回空数据
			object.put(Constant.DATA, new JSONArray());
			object.put(Constant.TOTALS, 0);
			object.put("status", "success");
			return object;
		}
		List<Object> objectList = new ArrayList<Object>();
		int count = 0;
		List<Object> paramsList = new ArrayList<>();
		Integer targetPage = vo.getTargetPage();
		Integer pageSize = vo.getPageSize();
		// For group-link field lists the object type without the marker is stored with vo.setType.
		if("FIELD".equalsIgnoreCase(modelType)){
			if(FieldDO.FIELD_VIEW_COM_LINK.equalsIgnoreCase(queryObject)){
				queryObject = "COM";
			} else if (queryObject.indexOf(FieldDO.FIELD_VIEW_GROUP_LINK) > -1) {
				vo.setType(queryObject.replace(FieldDO.FIELD_VIEW_GROUP_LINK, ""));
			}
		}
		StringBuffer sb = new StringBuffer();
		String titles = vo.getView();
		// The count query is cut from the query before any filter is appended, then the same
		// filter text goes onto both, so one paramsList fits both queries.
		sb.append(getQueryHql(titles, vo));

		// 统计count
		String countHql = createCountHql(sb.toString());
		
		// 拼接过滤条件
		String filterConditionSql = splicingFilterCondition(vo, paramsList);
		sb.append(filterConditionSql);
		countHql += filterConditionSql;
		count = sqlDao.getTotalCountBySql(countHql, paramsList.toArray());
		 
		if (count > 0) {
			List<String> titleList = StringUtils.getListFromString(titles, ",");
			int idIndex = 0, intParentIndex = 0;
			boolean isTree = false;
			// idIndex and intParentIndex are slot positions in the view string, which match result
			// columns because two-value columns have empty slots. A parentId column marks the list
			// as a tree.
			for (int i = 0; i < titleList.size(); i++) {
				String[] tempArr = titleList.get(i).split(Constant.SPLIT_TYPE_1);
				if (FieldUtil.FIELD_NAME_ID.equalsIgnoreCase(tempArr[1])) {
					idIndex = i;
				} else if (FieldUtil.FIELD_NAME_PARENTID.equalsIgnoreCase(tempArr[1])) {
					intParentIndex = i;
					isTree = true;
				}
			}
			// A filtered tree list runs the query twice, without and with filters, and adds each
			// matching row's ancestors from the unfiltered rows through getUpTreeList, so matches
			// keep their path to a root. Any bound parameter counts as a filter, and this path
			// fetches without paging.
			if (Constant.TREE_TYPES.indexOf(modelType) > -1 && paramsList.size() > 0 && isTree) {// 树形，包含搜索条件查询，包含所有父级
				objectList = sqlDao.getAllBySql(StringUtils.removeFilterConditionsFromSql(sb.toString()));
				List<Object> curList = sqlDao.getAllBySql(sb.toString(), paramsList.toArray());
				List<Object> tempList = new ArrayList<>();
				List<String> existsList = new ArrayList<>();
				if(curList != null && curList.size() > 0){
					tempList.addAll(curList);
					for(Object obj : curList){
						Object[] objArr = (Object[]) obj;
						String treeId = String.valueOf(objArr[idIndex]);
						String treeParentId = String.valueOf(objArr[intParentIndex]);
						existsList.add(treeId);
						// existsList stops an ancestor chain from being added twice when two
						// matches share a parent.
						if (StringUtils.isNotEmpty(treeParentId) && !existsList.contains(treeParentId)) {
							existsList.add(treeParentId);
							tempList.addAll(ConstantUtils.getUpTreeList(objectList, existsList, treeParentId, idIndex, intParentIndex));
						}
					}
					objectList = tempList;
				}
			} else {
				// Other lists fetch only the requested page.
				objectList = sqlDao.getAllBySql(sb.toString(), targetPage, pageSize, paramsList.toArray());
			}

			JSONArray jsonArray = mergeTableContentList(titles, objectList, vo);
			object.put(Constant.DATA, jsonArray);
			// The total is the filtered count, not the number of rows returned, which in tree mode
			// can be larger because of added ancestors.
			object.put(Constant.TOTALS, count);
			object.put("status", "success");
		} else {
			// A zero count skips the row query and still reports success.
			object.put(Constant.DATA, new JSONArray());
			object.put(Constant.TOTALS, 0);
			object.put("status", "success");
		}
		return object;
	}

	/**
	 * 获取下拉框选项
	 * 
	 * @param fieldName 
	 * @param modelType
	 * @return
	 */
	public static JSONArray getSelectOptions(String modelType, String fieldName) {
		// Returns value and text pairs for a column's filter options. Errors are logged and
		// whatever was collected is returned, so a failure gives a short or empty array.
		JSONArray array = new JSONArray();
		JSONObject json;
		try {
			if("RSKLIB".equals(modelType)){
				modelType = "RSK";
			}
			if (FieldUtil.FIELD_NAME_HTMLTYPE.equals(fieldName)) {
				List<Select> list = FormUtils.getFieldTypeList("");
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (Select s : list) {
						json = new JSONObject();
						json.put("value", s.getId());
						json.put("text", s.getText());
						array.put(json);
					}
				}
			} else if (FieldUtil.FIELD_NAME_PHASEID.equals(fieldName)) {
				// Phase options come from the module's lifecycle phases, and MYWORKFLOW type
				// options list only open workflows, using the object type as value and the short
				// name when present.
				List<PhaseDO> list = ServiceConstant.getLifecycleService().getPhaseList(modelType);
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (PhaseDO p : list) {
						json = new JSONObject();
						json.put("value", p.getId());
						json.put("text", p.getName());
						array.put(json);
					}
				}
			} else if ("MYWORKFLOW".equals(modelType) && FieldUtil.FIELD_NAME_TYPE.equals(fieldName)) {
				List<WorkflowDO> list = ServiceConstant.getWorkflowService().getWorkflowList();
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (WorkflowDO w : list) {
						json = new JSONObject();
						if(StringUtils.isNotEquals(Constant.VALID_Y, w.getIsClose())){
							json.put("value", w.getObjectType());
							json.put("text", StringUtils.isNotEmpty(w.getSimpleName())? w.getSimpleName() : w.getName());
							array.put(json);
						}
					}
				}
			} else if (("TSK".equals(modelType) || StringUtils.isWorkflow(modelType)) && FieldUtil.FIELD_NAME_STATUSID.equals(fieldName)) {
				List<StatusDO> list = ServiceConstant.getStatusService().getStatusList(modelType, null);
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (StatusDO s : list) {
						json = new JSONObject();
						json.put("value", s.getId());
						json.put("text", s.getName());
						array.put(json);
					}
				}
			} else if (FieldUtil.FIELD_NAME_POSITIONID.equals(fieldName)) {
				List<Tree<PositionDO>> list = ServiceConstant.getPositionService().getPositionList(null);
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (Tree t : list) {
						json = new JSONObject();
						json.put("value", t.getId());
						json.put("text", t.getText());
						array.put(json);
					}
				}
			} else {
				// Other columns read the option list of the cached field with this column name.
				FieldDO field = ConstantUtils.getFieldByColNameFromCache(modelType, fieldName);
				List<Tree<DataOptionDO>> list = field.getOptionList();
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (Tree t : list) {
						json = new JSONObject();
						json.put("value", t.getId());
						json.put("text", t.getText());
						array.put(json);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ViewUtils.class, e);
		}
		return array;
	}
	
	/**
	 * 获取甘特图下拉框选项
	 * 
	 * @param fieldName 
	 * @param modelType
	 * @return
	 */
	public static JSONArray getGanttSelectOptions(String modelType, String fieldName) {
		// Same sources as getSelectOptions, but each pair uses "id" instead of "value", and field
		// options take the tree node's name instead of its text.
		JSONArray array = new JSONArray();
		JSONObject json;
		try {
			if (FieldUtil.FIELD_NAME_STATUSID.equals(fieldName)) {
				List<StatusDO> list = ServiceConstant.getStatusService().getStatusList(modelType, null);
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (StatusDO s : list) {
						json = new JSONObject();
						json.put("id", s.getId());
						json.put("text", s.getName());
						array.put(json);
					}
				}
			} else {
				FieldDO field = ConstantUtils.getFieldByColNameFromCache(modelType, fieldName);
				List<Tree<DataOptionDO>> list = field.getOptionList();
				if (StringUtils.isNotEmpty(list)) {
					json = null;
					for (Tree t : list) {
						json = new JSONObject();
						json.put("id", t.getId());
						json.put("text", t.getName());
						array.put(json);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ViewUtils.class, e);
		}
		return array;
	}

	/**
	 * 根据点击的月份生成对应月份的日历头部
	 * 
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public static String getMonthlyHeadStr(Date startDate) throws Exception {
		// A missing date means the current month; the start is moved to the first day so the end
		// is that month's last day.
		if (StringUtils.isEmpty(startDate)) {
			startDate = new Date();
		}
		startDate = DateUtils.getFirstDayOfMonth(startDate); // 获取第一天
		Date endDate = DateUtils.getLastDayOfMonth(startDate); // 获取最后一天
		JSONObject jsonObj = new JSONObject("{'pageSize':'20', 'orderBy':'deptId', 'orderByType':'asc', 'query':'', 'view':[{'f':'id', 'a':'center', 'w':'60px', 't':'ID', 'r':'', 's':false, 'h':false}, "
				+ "{'f':'name', 'a':'left', 'w':'300px', 't':'TEXT', 'r':'', 's':false, 'h':true}, {'f':'deptId', 'a':'left', 'w':'150px', 't':'DEPT', 'r':'', 's':false, 'h':true}]}");
		JSONArray jsonArray = jsonObj.getJSONArray("view");
		int days = DateUtils.getDays(startDate, endDate);
		// Day columns are named "1" up to the count from DateUtils.getDays; a count of 31 adds
		// columns "1" to "31" after id, name and deptId.
		for (int i = 1; i <= days; i++) {
			jsonArray.addItem(new JSONObject("{'f':'" + i + "', 'a':'left', 'w':'30px', 't':'TEXT', 'r':'', 's':false, 'h':false}"));
		}
		return jsonObj.toString();
	}
}
