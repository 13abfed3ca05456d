/*
 * Builds option lists for a spreadsheet import, checks the imported header and rows against field
 * definitions, and saves the accepted rows as tasks, entities, workflow records or users.
 * getDataSourceItem assembles name-to-id option lists for each column. checkImportData runs
 * checkTitle, which rewrites header cells into column names and replaces the caller's field list
 * with the matched fields in header order. It then runs checkContent, which walks each row by
 * column index, converts display names to ids in place and appends one parameter map per row to
 * contentList. saveImportData takes those maps, picks a save path by object type, then writes the
 * folder and parent links collected while saving.
 */
package com.dream.platform.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ParameterUtil;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.domain.FolderRltDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.service.EntityService;
import com.dream.entity.service.FolderService;
import com.dream.entity.vo.EntityVo;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.PlanDO;
import com.dream.pjt.service.PlanService;
import com.dream.platform.exception.InvalidDataException;
import com.dream.platform.imports.ImportUtil;
import com.dream.platform.service.ImportService;
import com.dream.platform.vo.ImportVo;
import com.dream.system.domain.DeptDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.service.DeptService;
import com.dream.system.service.PositionService;
import com.dream.system.service.RoleService;
import com.dream.system.service.UserService;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDependDO;
import com.dream.task.service.TaskService;
import com.dream.workflow.domain.BaseWorkflow;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.util.WebContantUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.jdom.JDOMException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 汇入数据
 * @ClassName: ImportServiceImpl 
 */
@Service
public class ImportServiceImpl implements ImportService {
	/**
	 * Spring-injected collaborators; hqlDao carries every direct HQL query and save in this class,
	 * while the services handle department lists, folder trees and user, task and plan saving.
	 */
	@Autowired private HqlDao hqlDao;
	@Autowired private DeptService deptService;
	@Autowired private FolderService folderService;
	@Autowired private UserService userService;
	@Autowired private PositionService positionService;
	@Autowired private RoleService roleService;
	@Autowired private TaskService taskService;
	@Autowired private PlanService planService;

	/**
	 * 获取数据源选项
	 * @Title: getDataSourceItem 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, List<ImportVo>> getDataSourceItem(List fieldList, String workflowType, String belongType, String belongId) throws Exception {
		// Result maps a column name, or one of the fixed keys below, to the display options a
		// template may offer for that column.
		String item = null;
		FieldDO field = null;
		List<ImportVo> itemList = null;
		Map<String, List<ImportVo>> map = new HashMap<String, List<ImportVo>>();
		// These three entries are added for every call, whatever fieldList holds: valid users,
		// related object types, and the workflow roles of workflowType.
		map.put(FieldDO.FIELD_TYPE_USER, itemConverter(getAllValidUsers(), false));//所有有效的用户
		map.put("_WORKFLOWTYPE", itemConverter(getRelatedType(), false));//关联对象
		map.put("_role", itemConverter(workflowRoleConverter(workflowType), false));//流程角色
		for (Object o : fieldList) {
			field = (FieldDO) o;
			item = null;
			itemList = null;
			// Owner and days columns never get an option list.
			if ("_OWNERS".equals(field.getColName()) || "_DAYS".equals(field.getColName())) {
				continue;
			}
			// Fields without a show name leave item null, so nothing is added for them.
			if (field.getShowName() != null) {
				if (FieldDO.FIELD_TYPE_TEXT.equals(field.getHtmlType())) {
					// For plain text fields, only the status column gets options, de-duplicated by
					// status name.
					if (FieldUtil.FIELD_NAME_STATUSID.equals(field.getColName())) {//状态
						item = field.getColName();
						itemList = statusConverter(workflowStatusInfo(workflowType));
					}
				} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX)) {
					// These column and type pairs are left out of the option map entirely.
					if ("REW".equals(workflowType) && "pointId".equals(field.getColName())) {
						continue;
					}
					if ("EQU".equals(workflowType) && "equipId".equals(field.getColName())) {
						continue;
					}
					if ("PBC".equals(workflowType) && "appraiseYear".equals(field.getColName())) {
						continue;
					}
					if ("PBC".equals(workflowType) && "appPhaseId".equals(field.getColName())) {
						continue;
					}
					// getBaseInfoList skips its entity branch for TSK, so a TSK type column
					// reaches the custom option query and returns DataOptionDO rows, hence
					// itemConverter with base items. Other entity types get Object[] rows (type,
					// phase with a leading EMPTY entry, or Y/N), hence itemArrayConverter.
					if (StringUtils.isEntity(workflowType) && StringUtils.isEqualsOne(field.getColName(), FieldUtil.FIELD_NAME_TYPEID, FieldUtil.FIELD_NAME_PHASEID, FieldUtil.FIELD_NAME_ISPRODUCT)) {
						item = field.getColName();
						if ("TSK".equals(workflowType) && StringUtils.isEquals(field.getColName(), FieldUtil.FIELD_NAME_TYPEID)) {//任务类别
							itemList = itemConverter(getBaseInfoList(workflowType, field.getColName()), true);
						} else {//类别、阶段、是否产品
							List temp = getBaseInfoList(workflowType, item);
							itemList = itemArrayConverter(temp);
						}
					} else if ("TSK".equals(workflowType) && "status".equalsIgnoreCase(field.getColName())) {//任务状态
						item = field.getColName();
						itemList = new ArrayList<ImportVo>();
					} else if ("TSK".equals(workflowType) && "dependentType".equalsIgnoreCase(field.getColName())) {//前置任务依赖关系
						item = field.getColName();
						itemList = itemConverter(dependentTypeConverter(), false);
					} else if ("USER".equals(workflowType)) {//人员
						// For user import, the field's own items are reused without a query.
						item = field.getColName();
						itemList = field.getItems();
					} else if ("moduleId".equalsIgnoreCase(field.getColName()) || field.getColName().endsWith("VerId")) {//任务模块编号、创建版本编号
						continue;
					} else {
						item = field.getColName();
						// 影响对象及PMI类别不加载选项
						if (!field.getColName().endsWith("SubjectId") && !("PMI".equals(workflowType) && FieldUtil.FIELD_NAME_TYPEID.equals(field.getColName()))) {
							itemList = itemConverter(getBaseInfoList(workflowType, field.getColName()), true);
						}
					}
				} else if (FieldDO.FIELD_TYPE_PJT.equals(field.getHtmlType())) {//项目
					// Project pickers with a custom or common prefix keep their own column name;
					// any other project picker is keyed as "projectId".
					if (field.getColName().indexOf(FieldDO.CUSTOM_FIELD_PJT_PREFIX) > -1 || field.getColName().indexOf(FieldDO.COMMON_FIELD_PJT_PREFIX) > -1) {
						item = field.getColName();
					} else {
						item = "projectId";
					}
					itemList = itemConverter(projectConverter(), false);
				} else if (FieldDO.FIELD_TYPE_DEPT.equals(field.getHtmlType())) {//部门
					if (field.getColName().indexOf(FieldDO.CUSTOM_FIELD_DEPT_PREFIX) > -1 || field.getColName().indexOf(FieldDO.COMMON_FIELD_DEPT_PREFIX) > -1) {
						item = field.getColName();
					} else {
						// Plain department pickers are keyed by the department id field name for
						// user import and by "departmentId" otherwise.
						if ("USER".equals(workflowType)) {//部门
							item = FieldUtil.FIELD_NAME_DEPTID;
						} else {
							item = "departmentId";
						}
					}
					itemList = itemConverter(departmentConverter(), false);
				} else if ("lineId".equals(field.getColName())) {//产品线
					continue;
				} else if ("productId".equals(field.getColName())) {//产品
					item = field.getColName();
					itemList = itemConverter(productConverter(), false);
				} else if (FieldUtil.FIELD_NAME_FOLDER.equals(field.getColName())) {//文件夹
					item = field.getColName();
					itemList = itemConverter(folderConverter(workflowType, belongType, belongId), false);
				}
			}
			// An entry is added only when StringUtils.isNotEmpty accepts both the key and the
			// list.
			if (StringUtils.isNotEmpty(item, itemList)) {
				map.put(item, itemList);
			}
		}
		return map;
	}

	/**
	 * 获取所有有效的用户
	 * @Title: getAllValidUsers 
	 */
	private List<Object> getAllValidUsers() {
		// Rows are [id, name] ordered by name; checkUser relies on index 0 being the id and index
		// 1 the name, and on a duplicate name the first row in name order wins.
		StringBuilder sb = new StringBuilder();
		sb.append("select id, name from UserDO where isValid='Y' order by name");
		return hqlDao.getAllByHql(sb.toString());
	}

	@Override
	public List<ImportVo> itemConverter(List<Object> itemList, boolean isBaseItem) {
		// Null or empty input yields an empty list. With isBaseItem the ImportVo constructor is
		// chosen by runtime type; otherwise every element must be an Object[] or the cast throws
		// ClassCastException.
		List<ImportVo> items = new ArrayList<ImportVo>();
		if (itemList != null && !itemList.isEmpty()) {
			if (isBaseItem) {
				for (Object item : itemList) {
					if (item instanceof StatusDO) {//状态
						items.add(new ImportVo((StatusDO) item));
					} else if (item instanceof DataOptionDO) {//选项
						items.add(new ImportVo((DataOptionDO) item));
					} else if (item instanceof TypeDO) {
						items.add(new ImportVo((TypeDO) item));
					} else {
						items.add(new ImportVo((Object[]) item));
					}
				}
			} else {
				for (Object item : itemList) {
					items.add(new ImportVo((Object[]) item));
				}
			}
		}
		return items;
	}

	/**
	 * 关联对象下拉选项
	 * @Title: getRelatedType 
	 */
	private List<Object> getRelatedType() {
		// One [objectType, label] pair per workflow, then one per entity; the label is the simple
		// name when it is non-empty, else the full name.
		List types = new ArrayList();
		List<WorkflowDO> workflowList = ServiceConstant.getWorkflowService().getWorkflowList();//流程
		List<EntityDO> entityList = ServiceConstant.getEntityService().getEntityList();//实体
		for (WorkflowDO w : workflowList) {
			types.add(new Object[] { w.getObjectType(), StringUtils.isNotEmpty(w.getSimpleName())?w.getSimpleName():w.getName() });
		}
		for (EntityDO e : entityList) {
			types.add(new Object[] { e.getObjectType(), StringUtils.isNotEmpty(e.getSimpleName())?e.getSimpleName():e.getName()});
		}
		return types;
	}

	/**
	 * 流程角色
	 * （排除创建人）
	 * @Title: workflowRoleConverter 
	 */
	private List<Object> workflowRoleConverter(String objectType) {
		// The explicit null and blank checks keep roles without a val, because in HQL a comparison
		// such as val != 'CR' is not true for a null val. System roles are listed first, then by
		// orderNum.
		StringBuilder sb = new StringBuilder();
		sb.append("select r.id,r.name from WfRoleDO r where r.isValid='Y'");
		sb.append(" and (r.val != 'CR' or r.val is null or r.val='')");
		sb.append(" and r.workflowType = ? order by r.isSystem desc, r.orderNum");
		return hqlDao.getAllByHql(sb.toString(), new Object[] { objectType });
	}

	/**
	 * 获取状态信息
	 * ＠Title: workflowStatusInfo 
	 */
	private List<Object> workflowStatusInfo(String objectType) {
		// Returns StatusDO entities rather than arrays, which statusConverter casts directly.
		StringBuilder sb = new StringBuilder();
		sb.append("from StatusDO s where s.objectType = ? and s.isValid = 'Y' order by s.orderNum asc");
		return hqlDao.getAllByHql(sb.toString(), new Object[] { objectType });
	}

	/**
	 * 转换状态
	 * 
	 * @Title: statusConverter 
	 */
	private List<ImportVo> statusConverter(List<Object> itemList) {
		// Keeps the first status for each name in orderNum order. For example, two statuses both
		// named Open with ids a then b give a single option with id a, so checkItems maps Open to
		// a.
		List<ImportVo> items = new ArrayList<ImportVo>();
		List<String> existsList = new ArrayList<String>();
		if (itemList != null && !itemList.isEmpty()) {
			StatusDO status = null;
			for (Object item : itemList) {
				status = (StatusDO) item;
				if (!existsList.contains(status.getName())) {
					existsList.add(status.getName());
					items.add(new ImportVo(status));
				}
			}
		}
		return items;
	}

	@Override
	public List<ImportVo> itemArrayConverter(List<Object[]> itemList) {
		// Each row becomes one ImportVo through its Object[] constructor; null or empty input
		// gives an empty list.
		List<ImportVo> items = new ArrayList<ImportVo>();
		if (itemList != null && !itemList.isEmpty()) {
			for (Object[] item : itemList) {
				items.add(new ImportVo(item));
			}
		}
		return items;
	}

	/**
	 * The shape of the result depends on the branch: Object[] rows for type, lifecycle, phase, Y/N
	 * and status, DataOptionDO entities for custom options, or null when no source is found.
	 */
	public List<Object> getBaseInfoList(String objectType, String fieldName) {
		StringBuffer hql = new StringBuffer();
		List temp = null;
		// The entity-specific lookups apply to entity types other than TSK.
		if (StringUtils.isEntity(objectType) && !"TSK".equals(objectType)) {
			if (FieldUtil.FIELD_NAME_TYPEID.equals(fieldName)) {//类别
				// Type rows carry a third column, parentId, beside id and name.
				hql.append("select t.id, t.name,t.parentId from TypeDO t");
				hql.append(" where t.isValid = ? and t.objectType=? order by t.orderNum asc");
				return hqlDao.getAllByHql(hql.toString(), new Object[] { Constant.VALID_Y, objectType});
			} else if (FieldUtil.FIELD_NAME_LIFECYCLEID.equals(fieldName)) {//生命周期
				// Only valid lifecycles of this object type whose status is at least the initial
				// status are listed.
				hql.append("select t.id, t.name from LifecycleDO t where t.isValid = ? and t.status >= ?");
				hql.append(" and t.objectType = ? order by t.orderNum asc");
				return hqlDao.getAllByHql(hql.toString(), new Object[] { Constant.VALID_Y, Constant.LC_STATUS_INITIAL, objectType });
			} else if (FieldUtil.FIELD_NAME_PHASEID.equals(fieldName)) {//生命周期阶段
				// A phase is listed when it is running and a valid lifecycle-phase row links it to
				// a valid lifecycle of this object type that is at least in the initial status.
				hql.append("select t.id, t.name from PhaseDO t where t.isValid = ? and t.status = ?");
				hql.append(" and exists(select 1 from LifecyclePhaseDO lp where lp.phaseId=t.id and lp.isValid=? and lp.lifecycleId");
				hql.append(" in (select l.id from LifecycleDO l where l.isValid = ? ");
				hql.append("and l.status >= ? and l.objectType = ?)) order by t.orderNum asc");
				temp = hqlDao.getAllByHql(hql.toString(), new Object[] {Constant.VALID_Y, Constant.PHASE_STATUS_RUNNING, Constant.VALID_Y, Constant.VALID_Y,
								Constant.LC_STATUS_INITIAL, objectType });
				// A pseudo option with id EMPTY is put first; saveEntityData resolves the
				// lifecycle phase under the key lifecycleId-EMPTY, so choosing it selects the
				// lifecycle's empty phase.
				temp.add(0, new Object[] { "EMPTY", "初始化" });
				return temp;
			} else if (FieldUtil.FIELD_NAME_ISPRODUCT.equals(fieldName)) {
				// The product flag is a fixed pair of Y and N options.
				List<Object> list = new ArrayList<Object>();
				list.add(new Object[] { Constant.VALID_Y, "是" });
				list.add(new Object[] { Constant.VALID_N, "否" });
				return list;
			} else if (FieldUtil.FIELD_NAME_LEVELID.equals(fieldName) && "PJT".equals(objectType)) {//项目级别
			}
		}
		// Reached for non-entity types, for TSK, and for entity fields not matched above,
		// including the empty level branch.
		if (FieldUtil.FIELD_NAME_STATUSID.equals(fieldName)) {//状态
			hql.append("select t.id, t.name from StatusDO t where t.isValid = ? and t.objectType = ? order by t.orderNum asc");
			temp = hqlDao.getAllByHql(hql.toString(), new Object[] {Constant.VALID_Y, objectType });
			if (StringUtils.isNotEmpty(temp)) {
				Object[] attrObj = null;
				List<Object> nameList = new ArrayList<Object>();
				List newList = new ArrayList();
				for (Object obj : temp) {
					attrObj = (Object[]) obj;
					// Duplicates are removed by the name in column 1, keeping the first row in
					// orderNum order.
					if (!nameList.contains(attrObj[1])) {
						nameList.add(attrObj[1]);
						newList.add(obj);
					}
				}
				temp = newList;
			}
			return temp;
		} else {// 获取自定义选项
			List items = null;
			// Any other field is looked up in the cached field definitions of the object type; the
			// option source id comes from the select, checkbox or radio setting that matches the
			// field's html type.
			FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType, fieldName);
			if (field != null) {
				field = ServiceConstant.getFieldService().getFieldDefaultRuleFromJsonData(field);
				String baseInfoId = "";// 基础信息ID
				if (FieldDO.FIELD_TYPE_SELECT.equals(field.getHtmlType())) {
					baseInfoId = field.getSelectSource();
				} else if (FieldDO.FIELD_TYPE_CHECKBOX.equals(field.getHtmlType())) {
					baseInfoId = field.getCheckboxSource();
				} else if (FieldDO.FIELD_TYPE_RADIO.equals(field.getHtmlType())) {
					baseInfoId = field.getRadioSource();
				}
				// Options are the valid DataOptionDO rows of that base info in orderNum order;
				// with no field or no source the method returns null, which itemConverter treats
				// as an empty list.
				if (StringUtils.isNotEmpty(baseInfoId)) {// 基础信息
					List params = new ArrayList();
					hql.setLength(0);
					hql.append(" from DataOptionDO t where t.dataBaseId=? and t.isValid=? order by t.orderNum asc");
					params.add(baseInfoId);
					params.add(Constant.VALID_Y);
					return hqlDao.getAllByHql(hql.toString(), params.toArray());
				}
			}
			return items;
		}
	}

	/**
	 * 项目选项
	 * @Title: projectConverter 
	 */
	private List<Object> projectConverter() {
		// Lists valid projects with no bakType set, as [id, name] ordered by name.
		StringBuilder sb = new StringBuilder();
		sb.append("select p.id, p.name from PjtDO p where p.isValid='Y'");
		sb.append(" and (p.bakType is null or p.bakType = '')");
		sb.append(" order by p.name");
		return hqlDao.getAllByHql(sb.toString());
	}

	/**
	 * 产品选项
	 * @Title: productConverter 
	 */
	private List<Object> productConverter() {
		StringBuilder sb = new StringBuilder();
		sb.append("select p.id, p.name from ProductDO p where p.isValid='Y'");
		sb.append(" order by p.name");
		return hqlDao.getAllByHql(sb.toString());
	}

	/**
	 * 前置任务依赖关系
	 * @Title: dependentTypeConverter 
	 */
	@Override
	public List<Object> dependentTypeConverter() {
		// Fixed dependency codes 0 to 3, each paired with a start/end label; saveTaskData uses
		// code 2 when a row gives none.
		List<Object> objectList = new ArrayList<Object>();
		objectList.add(new Object[] {"0", "开始 - 开始" });
		objectList.add(new Object[] { "1", "开始 - 结束" });
		objectList.add(new Object[] { "2", "结束 - 开始" });
		objectList.add(new Object[] { "3", "结束 - 结束" });
		return objectList;
	}

	/**
	 * 部门
	 * @Title: departmentConverter 
	 */
	private List<Object> departmentConverter() {
		// Departments come from deptService with an empty filter argument and are reduced to [id,
		// name] pairs.
		List<DeptDO> deptList = deptService.getDeptlist("");
		List<Object> result = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(deptList)) {
			for (DeptDO dept : deptList) {
				result.add(new Object[] {dept.getId(), dept.getName() });
			}
		}
		return result;
	}

	/**
	 * 文件夹
	 * @Title: folderConverter 
	 */
	private List<Object> folderConverter(String workflowType, String belongType, String belongId) {
		// Without a belongId no folder tree is read and the list is empty.
		if (StringUtils.isEmpty(belongId)) {
			return new ArrayList<Object>();
		}
		// Each result entry is [folderId, label]; folderMap later strips spaces from the label to
		// build its lookup keys.
		List<Tree<FolderDO>> folderList = folderService.getFolderList2(workflowType, "1", "");// 获取文件夹
		String p = "";
		List<Object> result = new ArrayList<Object>();
		for (Tree<FolderDO> vo : folderList) {
			// Tree nodes whose type is an entity or workflow type are skipped, so only the
			// remaining nodes become options.
			if (StringUtils.isEntity(vo.getType()) || StringUtils.isWorkflow(vo.getType())) {
				continue;
			}
			p = "";
			// For these types the label is prefixed with the backslash-joined names of its
			// ancestors. Example: C under B under A, with A's parent PRQ, walks B then A and ends
			// as A\B\C. The walk stops at a PRQ, TSC or empty parent id, or at a parent id not
			// found in the list.
			if ("TSC".equals(workflowType) || "PRQ".equals(workflowType) || "DOC".equals(workflowType)) {
				String parentId = vo.getParentId();
				while (true) {
					if ("PRQ".equals(parentId) || "TSC".equals(parentId) || StringUtils.isEmpty(parentId)) {// 顶层
						break;
					}
					boolean found = false;
					for (Tree<FolderDO> v : folderList) {
						if (parentId.equals(v.getId())) {
							p = v.getName() + "\\" + p;
							parentId = v.getParentId();
							found = true;
							break;
						}
					}
					if (!found) {
						break;
					}
				}
			} else {
				// Other types are indented by one space per 15 pad units beyond the first 15; a
				// pad of 45 gives (45 - 15) / 15 = 2 spaces, and a pad below 30 gives none.
				for (int i = 0; i < (vo.getPad() - 15) / 15; i++) {
					p += " ";
				}
			}
			String[] unit = { vo.getId(), p + vo.getName() };
			result.add(unit);
		}
		return result;
	}

	@Override
	public void checkImportData(List<String> headList, List<List<String>> dataList, String objectType, List<Map> contentList, Map<String,String> folderMap) throws InvalidDataException, IOException, JDOMException, Exception {
		int size = (dataList == null) ? 0 : dataList.size();
		// A null or empty row list is rejected before any template fields are read.
		if (dataList == null || dataList.size() == 0) {
			throw new InvalidDataException("没有数据");
		}
		// 校验字段
		checkField(objectType, headList, dataList, folderMap, contentList);
	}

	/**
	 * 校验字段（表头及内容）
	 * 
	 * @Title: checkField
	 */
	public void checkField(String objectType, List<String> headList, List<List<String>> dataList, Map<String,String> folderMap, List<Map> contentList) throws InvalidDataException, IOException, JDOMException, Exception {
		// Template fields for the current user and the import list page type. checkTitle replaces
		// this list's contents with the fields matched to the header, in header order, which
		// checkContent depends on.
		List<FieldDO> fieldList = ImportUtil.getTemplateFields(objectType, false, ShiroUtils.getUserId(), PageDO.PAGETYPE_IMP_LIST);
		// 校验表头（需要导入的字段）
		checkTitle(objectType, headList, fieldList);
		// 校验内容
		checkContent(objectType, fieldList, dataList, folderMap, contentList);
	}

	/**
	 * 校验表头
	 * 
	 * @Title: checkTitle
	 */
	@SuppressWarnings("rawtypes")
	private void checkTitle(String objectType, List<String> headList, List<FieldDO> fieldList) throws InvalidDataException, JDOMException, IOException {
		// Rejected when StringUtils.isEmpty reports the header or the template field list empty.
		if (StringUtils.isEmpty(headList, fieldList)) {
			throw new InvalidDataException("表头为空");
		}
		// 导出字段（列名）Map
		Map<String, FieldDO> fieldColNameMap = FieldUtil.getDBFields(objectType, false);
		Map<String, FieldDO> fieldShowNameMap = new HashMap<String, FieldDO>();
		String key, xlsLabelName, labelName;
		FieldDO field = null, temp = null;
		for (Iterator iter = fieldColNameMap.keySet().iterator(); iter.hasNext();) {
			key = (String) iter.next();
			field = fieldColNameMap.get(key);
			// 用导出名称作key
			fieldShowNameMap.put(field.getShowName().trim(), field);
		}
		// 导出模板字段（显示名称）Map
		for (FieldDO f : fieldList) {
			fieldShowNameMap.put(f.getShowName().trim(), f);
		}
		List<FieldDO> needFieldList = new ArrayList<FieldDO>();
		StringBuffer errorInfo = new StringBuffer();
		for (int i = 0; i < headList.size(); i++) {
			// 去两端空格的字段名称
			xlsLabelName = headList.get(i).trim();
			// Removes the first "_ROLE" from the label. For example, a header for the participant
			// column with "_ROLE" appended becomes the plain label, and the differing raw header
			// below marks it as a role column whose cells hold role names.
			labelName = xlsLabelName.replaceFirst("_role".toUpperCase(), "");
			field = fieldShowNameMap.get(labelName);
			// 系统字段不为空
			if (field != null) {
				// 设置字段最大长度值
				if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_TEXT, FieldDO.FIELD_TYPE_AREA)) {
					if (FieldDO.FIELD_TYPE_TEXT.equals(field.getHtmlType())) {
						field.setMaxLength(Integer.valueOf(field.getTextLength()));
					} else if (FieldDO.FIELD_TYPE_AREA.equals(field.getHtmlType()) && StringUtils.isNotEmpty(field.getAreaLength())) {
						field.setMaxLength(Integer.valueOf(field.getAreaLength()));
					}
				} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX)) {
					// Choice fields get their allowed options attached to the FieldDO, so
					// checkContent can map each cell's display name to an id. Non-status choice
					// fields in user import keep the items they already have.
					if ("statusId".equalsIgnoreCase(field.getColName())) {// 状态
						field.setItems(statusConverter(workflowStatusInfo(objectType)));
					} else if (!"USER".equals(objectType)) {
						if ("dependentType".equalsIgnoreCase(field.getColName())) {// 前置任务依赖关系
							field.setItems(itemConverter(dependentTypeConverter(), false));
						} else {// 获取自定义选项
							field.setItems(itemConverter(getBaseInfoList(objectType, field.getColName()), true));
						}
					}
				} else if (FieldDO.FIELD_TYPE_PJT.equals(field.getHtmlType())) {//项目选项
					field.setItems(itemConverter(projectConverter(), false));
				} else if (FieldDO.FIELD_TYPE_DEPT.equals(field.getHtmlType())) {//部门选项
					field.setItems(itemConverter(departmentConverter(), false));
				} else if (FieldDO.FIELD_TYPE_DATE.equals(field.getHtmlType())) {
				} else if (FieldDO.FIELD_TYPE_USER.equals(field.getHtmlType())) {
					field.setItems(itemConverter(getAllValidUsers(), false));
				} else if ("lineId".equalsIgnoreCase(field.getColName())) {//产品线
				} else if ("productId".equals(field.getColName())) {//产品
					field.setItems(itemConverter(productConverter(), false));
				}
				// The header cell is replaced by the column name and the field is appended,
				// keeping fieldList index-aligned with the row columns.
				headList.set(i, field.getColName());
				needFieldList.add(field);
			} else {// 导入的字段为系统中不存在
				// A serial number column becomes a pseudo field with column name SN, which
				// checkContent skips.
				if ("序号".equals(labelName)) {
					needFieldList.add(new FieldDO("SN", labelName));
				} else if (StringUtils.isWorkflow(objectType)) {// 流程
					if (I18nUtils.getMessage("common.ownerIds").equals(labelName)) {
						// With a role suffix the column becomes OR_role and carries workflow role
						// options; without it the column becomes OR and holds user names.
						if (!xlsLabelName.equals(labelName)) {
							headList.set(i, "OR" + "_role");
							temp = new FieldDO(headList.get(i), xlsLabelName);
							temp.setItems(itemConverter(workflowRoleConverter(objectType), false));
							needFieldList.add(temp);
						} else {
							headList.set(i, "OR");
							needFieldList.add(new FieldDO(headList.get(i), xlsLabelName, true));
						}
					} else if ("参与人".equals(labelName)) {
						// Same rule as the owner column, using the AC and AC_role column names.
						if (!xlsLabelName.equals(labelName)) {
							headList.set(i, "AC" + "_role");
							temp = new FieldDO(headList.get(i), xlsLabelName);
							temp.setItems(itemConverter(workflowRoleConverter(objectType), false));
							needFieldList.add(temp);
						} else {
							headList.set(i, "AC");
							needFieldList.add(new FieldDO(headList.get(i), xlsLabelName, true));
						}
					} else if ("关联对象".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.SRC_WORKFLOW_TYPE);
						needFieldList.add(new FieldDO(WebContantUtil.SRC_WORKFLOW_TYPE, xlsLabelName, true));
					} else if ("对象编号".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.SRC_OBJECT_CODE);
						needFieldList.add(new FieldDO(WebContantUtil.SRC_OBJECT_CODE, xlsLabelName, true));
					} else {
						errorInfo.append(formatMessage(0,"FIELD","",labelName));
					}
				} else if (StringUtils.isEqualsOne(objectType, "TSC", "PRQ", "DOC", "MRQ")) {//项目需求、评估、测试用例
					if ("文件夹".equals(xlsLabelName)) {
						headList.set(i, "_FOLDER");
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					} else if ("步骤".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.STEP);
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					} else if ("步骤描述".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.STEPREMARK);
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					} else if ("预期结果".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.STEPRESULT);
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					} else if ("关联需求编码".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.RELATECODE_PRQ);
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					} else if ("父需求编码".equals(xlsLabelName)) {
						headList.set(i, WebContantUtil.PARENTCODE_PRQ);
						needFieldList.add(new FieldDO(headList.get(i), xlsLabelName));
					}
				} else {
					// Unknown headers are collected into one message so that every mismatch is
					// reported together.
					errorInfo.append(formatMessage(0,"FIELD","",labelName));
				}
			}
		}
		// The caller's list is updated in place before any exception, so it already holds the
		// matched fields when the header error is thrown.
		fieldList.clear();
		fieldList.addAll(needFieldList);
		if (errorInfo.length() > 0) {
			// Header errors are always reported as entry 1 on row 1.
			throw new InvalidDataException(rowErrorMessage(1, 1, errorInfo.toString()));
		}
	}

	/**
	 * 校验内容
	 * @Title: checkContent 
	 */
	private void checkContent(String objectType, List<FieldDO> fieldList, List<List<String>> dataList, Map<String,String> folderMap, List<Map> contentList) throws InvalidDataException {
		FieldDO field = null; // 字段
		// Users and role ids are loaded once and reused for every row.
		List<Object> userList = getAllValidUsers();// 所有有效用户信息
		// roles[0] and roles[1] are the first two owner or participant role ids in orderNum order;
		// either may be null.
		String[] roles = this.getWorkflowOwner(objectType);// 流程角色

		// 错误信息
		StringBuffer errorMsg = new StringBuffer();
		// 已存在的编号
		List<String> codeList = new ArrayList<String>();
		// Excel中已存在重复的编号/工号
		List<String> excelExistRepeatCode = new ArrayList<String>();
		
		// 验证唯一值
		Map<String,String> jobNumberMap = new HashMap<String,String>();
		// Uniqueness data: for user import, a map from job number to username; for other types
		// except TSK, the codes of all valid records of the object's entity.
		if (StringUtils.isNotEmpty(objectType)) {
			if ("USER".equals(objectType)) {
				List<Object> jobNumberList = hqlDao.getAllByHql("select username, jobNumber from UserDO where isValid = 'Y'");
				if (StringUtils.isNotEmpty(jobNumberList)) {
					for (Object obj : jobNumberList) {
						Object[] strArr = (Object[]) obj;
						if (StringUtils.isNotEmpty(strArr[1])) {
							jobNumberMap.put(String.valueOf(strArr[1]), String.valueOf(strArr[0]));
						}
					}
				}
			} else {
				if (StringUtils.isNotEquals("TSK", objectType)) {
					codeList = hqlDao.getAllByHql("select code from " + StringUtils.getEntityName(objectType)+ " where isValid = 'Y'");
				}
			}
		}

		String cell = "", user = "", srcType = "", srcCode = "", status = "", roleId = "";
		Object[] step = new Object[2];
		List<Object[]> steps = null;
		List<String> rowData = null;
		Map params = null;
		int num = 0;
		StringBuffer rowInfo = null;
		// Each row gets its own parameter map, step pair and error buffer; errors are gathered
		// across all rows and thrown together at the end.
		for (int i = 0; i < dataList.size(); i++) {
			params = new HashMap();
			step = new Object[2];
			params.put(WebContantUtil.OBJECT_TYPE, objectType);
			rowInfo = new StringBuffer();
			rowData = dataList.get(i);
			// Column j is checked against fieldList.get(j), so a row with more cells than matched
			// fields throws IndexOutOfBoundsException.
			for (int j = 0; j < rowData.size(); j++) {
				field = fieldList.get(j);
				cell = rowData.get(j);
				if(StringUtils.isNotEmpty(cell)){
					cell = cell.trim();
				}
				// 必填项空值验证
				if (Constant.VALID_Y.equals(field.getIsRequired()) && StringUtils.isEmpty(cell)) {
					rowInfo.append(formatMessage(0,"REQUIRED_FIELD",cell,field.getShowName()));
				}
				// 序号
				if ("SN".equals(field.getColName())) {
					continue;
				} else if (StringUtils.isEqualsOne(field.getColName(), FieldUtil.FIELD_NAME_CODE, FieldUtil.FIELD_NAME_JOBNUMBER)) {	//对象编号,人员工号
					if (StringUtils.isNotEmpty(cell)) {
						if (codeList.contains(cell) || excelExistRepeatCode.contains(cell) || 
								(jobNumberMap.containsKey(cell) && StringUtils.isNotEquals(rowData.get(1), jobNumberMap.get(cell)))) {
							rowInfo.append(formatMessage(0,field.getColName().toUpperCase(),cell,field.getShowName()));
						} else {
							// Accepted values join the known codes, so a repeat later in the file
							// is caught.
							codeList.add(cell);
							params.put(field.getColName(), cell);
						}
					}
					// Every cell of this column is recorded, including empty and rejected ones.
					excelExistRepeatCode.add(cell);
				} else if ("OR".equals(field.getColName()) || FieldUtil.FIELD_NAME_OWNERIDS.equals(field.getColName())) {// 创建人
					// Owner names become comma-joined user ids. The role defaults to roles[0]
					// unless an earlier OR_role column already set it, and a later role column
					// overwrites it.
					user = checkUser(cell, field.getShowName(), field.isMultiply(), userList, rowInfo);
					if (StringUtils.isNotEmpty(user)) {
						if (!params.containsKey("OR_role")) {
							params.put("OR_role", roles[0]);
						}
						params.put("OR", user);
						rowData.set(j, user);
					}
				} else if ("AC".equals(field.getColName()) || FieldUtil.FIELD_NAME_ACTORID.equals(field.getColName())) {// 参与人
					// Same handling as the owner column, with roles[1] as the default participant
					// role.
					user = checkUser(cell, field.getShowName(), field.isMultiply(), userList, rowInfo);
					if (StringUtils.isNotEmpty(user)) {
						if (!params.containsKey("AC_role")) {
							params.put("AC_role", roles[1]);
						}
						params.put("AC", user);
						rowData.set(j, user);
					}
				} else if (WebContantUtil.SRC_WORKFLOW_TYPE.equals(field.getColName())) {// 关联对象类型
					// The related object type is matched against the labels from getRelatedType
					// and stored as the type code.
					srcType = checkItems(cell.trim(), field.getShowName(), itemConverter(getRelatedType(), false), rowInfo);
					params.put(WebContantUtil.SRC_WORKFLOW_TYPE, srcType);
					rowData.set(j, srcType);
				} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_TEXT, FieldDO.FIELD_TYPE_AREA)) {// 文本框、描述框
					// Length is checked in characters and only when a positive maximum was set by
					// checkTitle.
					if(field.getMaxLength() > 0 && StringUtils.isNotEmpty(cell) && field.getMaxLength()<cell.length()){
						rowInfo.append(formatMessage(field.getMaxLength(),"LENGTH",cell,field.getShowName()));
					}
				} else if (StringUtils.isEqualsOne(field.getHtmlType(),FieldDO.FIELD_TYPE_SELECT, FieldDO.FIELD_TYPE_RADIO,FieldDO.FIELD_TYPE_PJT, FieldDO.FIELD_TYPE_PRD,FieldDO.FIELD_TYPE_DEPT)) {// 下拉框、单选框
					// A matched status becomes the target node key and marks the transition as a
					// batch import; saveWorkflowData later turns it into a node id.
					if ("statusId".equalsIgnoreCase(field.getColName())) {
						status = checkItems(cell, field.getShowName(), field.getItems(), rowInfo);
						params.put(WebContantUtil.TO_NODE_ID, status);
						params.put(WebContantUtil.TRANSITION_ID, WebContantUtil.BATCH_IMPORT);
						rowData.set(j, status);
					} else {
						// Other choice fields replace the display name with the option id; an
						// unmatched value stays as written and is reported.
						rowData.set(j, checkItems(cell, field.getShowName(), field.getItems(), rowInfo));
					}
				} else if (StringUtils.isEquals(field.getHtmlType(), FieldDO.FIELD_TYPE_CHECKBOX)) {// 复选框
					rowData.set(j, checkMultiItems(cell, field.getShowName(),field.getItems(), rowInfo));
				} else if (FieldDO.FIELD_TYPE_NUMBER.equals(field.getHtmlType())) {// 数字框
					checkNumber(cell, field, rowInfo);
				} else if (StringUtils.isEquals(field.getHtmlType(), FieldDO.FIELD_TYPE_USER)) {// 人员控件 加签人、实施人、审核人
					// Users here are multi-valued only when the field's user multiple flag is Y.
					rowData.set(j,checkUser(cell, field.getShowName(),Constant.VALID_Y.equals(field.getUserIsMul()), userList, rowInfo));
				} else if (StringUtils.isEquals(field.getHtmlType(),FieldDO.FIELD_TYPE_DATE)) {// 日期框
					rowData.set(j, checkDate(cell, field.getShowName(),field.getDateFormatRule(), rowInfo));
				} else if (field.getColName() != null && field.getColName().endsWith("_role")) {// 流程角色
					roleId = checkItems(cell.trim(), field.getShowName(),field.getItems(), rowInfo);
					if (StringUtils.isNotEmpty(roleId)) {
						params.put(field.getColName(), roleId);
					}
				} else if ("_FOLDER".equals(field.getColName())) {// 文件夹路径（需求跟测试用例）
					// All spaces are removed so the path matches the space-stripped keys built by
					// folderMap.
					cell = cell.replaceAll(" ", "");
					params.put(field.getColName(), cell);
				} else if (WebContantUtil.STEP.equals(field.getColName())) {// 步骤
					step[0] = cell;
				} else if (WebContantUtil.STEPREMARK.equals(field.getColName())) {// 步骤描述
					step[1] = cell;
				}
				// Each column, apart from SN which skipped ahead, is stored under its column name
				// with its converted value.
				params.put(field.getColName(), rowData.get(j));
				// When a related object id is found for the type and code, the row is marked as
				// derived from that object.
				String srcId = getRelatedObjectId(srcType, srcCode);
				if (StringUtils.isNotEmpty(srcId)) {
					params.put(WebContantUtil.SRC_OBJECT_ID, srcId);
					params.put(WebContantUtil.ISDERIVE, Constant.VALID_Y);
				}
			}
			dataList.set(i, rowData);
			// Test case rows carry a one-element steps list holding the [step, step remark] pair.
			if ("TSC".equals(objectType) || "TSC".equals(objectType)) {
				steps = new ArrayList<Object[]>();
				params.put(WebContantUtil.STEP, steps);
				contentList.add(params);
				steps.add(step);
			} else {
				contentList.add(params);
			}
			// The row number shown is i + 2, since i starts at 0 and the header takes row 1; the
			// first data row is row 2. num counts only rows that have errors, and entries are
			// joined with </br>.
			if (rowInfo.length() > 0) {
				num++;
				if (errorMsg.length() > 0) {
					errorMsg.append("</br>" + rowErrorMessage(num, i + 2, rowInfo.toString()));
				} else {
					errorMsg.append(rowErrorMessage(num, i + 2, rowInfo.toString()));
				}
			}
		}
		if (errorMsg.length() > 0) {
			throw new InvalidDataException(errorMsg.toString());
		}
	}

	/**
	 * 行内错误提示信息
	 * @Title: rowErrorMessage 
	 */
	public String rowErrorMessage(int num, int rowIndex, String errorInfo) {
		// Example: num 1, row 3 and some error text give an entry numbered 1 for row 3 followed by
		// that text.
		StringBuilder sb = new StringBuilder();
		sb.append(num + "、第 " + rowIndex + " 行 ：" + errorInfo);
		return sb.toString();
	}

	/**
	 * 错误信息值显示
	 * @Title: formatMessage 
	 */
	@SuppressWarnings("unused")
	private String formatMessage(int maxLength, String type, String value, String labelName, Object... values) {
		// maxLength is also the sub-code for NUMBER: -1 means below the minimum, -2 above the
		// maximum. Types not listed, such as SELECT and USER, get the generic data source mismatch
		// message, and values is read only for ATTACHMENT and DOCUMENT.
		StringBuilder sb = new StringBuilder();
		sb.append("\""+labelName+"\"列");
		if ("FIELD".equals(type)) {
			sb.append("，标题字段与系统字段不匹配；");
		} else if ("CODE".equals(type)) {
			sb.append("，编号已存在；");
		}else if ("JOBNUMBER".equals(type)) {
			sb.append("，工号已存在；");
		} else if ("REQUIRED_FIELD".equals(type)){
			sb.append("，为必填项；");
		} else if ("NULL".equals(type)) {
			sb.append("， 数据不能为空；");
		} else if ("LENGTH".equals(type)) {
			sb.append("，数据长度不能超过"+maxLength+"字节；");
		} else if ("DATE".equals(type)) {
			sb.append("，日期格式不正确；");
		} else if ("NUMBER".equals(type)) {
			if(maxLength == -1){
				sb.append("，数字不能小于最小值；");
			}else if(maxLength == -2){
				sb.append("，数字不能大于最大值；");
			}else{
				sb.append("，数字格式不正确；");
			}
		} else if ("ATTACHMENT".equals(type)) {
			sb.append(": " + (values == null ? "" : values[0]));
			sb.append("，上传的附件不存在；");
		}  else if ("DOCUMENT".equals(type)) {
			sb.append(": " + (values == null ? "" : values[0]));
			sb.append("，链接的文档不存在；");
		}
		else {
			sb.append("，数据与系统数据源不匹配；");
		}
		return sb.toString();
	}

	/**
	 * 获取日期格式
	 * @Title: getDatePattern 
	 */
	private String getDatePattern(String dateFormatRule, String value) {
		// Patterns with a time part, or with a range, are chosen only when the value is long
		// enough for them; otherwise, or for an unknown rule, yyyy-MM-dd is used. For example,
		// with the minute rule a 16-character value gets yyyy-MM-dd HH:mm, while a 10-character
		// value falls back to yyyy-MM-dd.
		String dateFormat = "";
		if (FieldDO.DATE_FORMAT_YMD.equals(dateFormatRule)) {
			dateFormat = "yyyy-MM-dd";
		} else if (FieldDO.DATE_FORMAT_YMDHM.equals(dateFormatRule) && value.length()>=15) {
			dateFormat = "yyyy-MM-dd HH:mm";
		} else if (FieldDO.DATE_FORMAT_YMDHMS.equals(dateFormatRule) && value.length()>=19) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		} else if (FieldDO.DATE_FORMAT_YM.equals(dateFormatRule)) {
			dateFormat = "yyyy-MM";
		} else if (FieldDO.DATE_FORMAT_Y.equals(dateFormatRule)) {
			dateFormat = "yyyy";
		} else if (FieldDO.DATE_FORMAT_YMD_SCOPE.equals(dateFormatRule) && value.length()>=22) {
			dateFormat = "yyyy-MM-dd - yyyy-MM-dd";
		} else if (FieldDO.DATE_FORMAT_YMDHMS_SCOPE.equals(dateFormatRule) && value.length()>=40) {
			dateFormat = "yyyy-MM-dd HH:mm:ss - yyyy-MM-dd HH:mm:ss";
		} else {
			dateFormat = "yyyy-MM-dd";
		}
		return dateFormat;
	}

	/**
	 * 获取流程角色（创建人、参与人）
	 * @Title: getWorkflowOwner 
	 */
	private String[] getWorkflowOwner(String objectType) {
		// Returns the first two matching role ids in orderNum order; no rows give two nulls and
		// one row gives [id, null].
		StringBuilder sb = new StringBuilder();
		sb.append("select wr.id from WfRoleDO wr where wr.isValid='Y'");
		sb.append(" and wr.val in ('OR','AC') and wr.workflowType=? order by wr.orderNum");
		List<String> userList = hqlDao.getAllByHql(sb.toString(),new Object[] { objectType });		
		if (userList.isEmpty()) {
			return new String[2];
		}
		return new String[] { userList.get(0), userList.size() > 1 ? userList.get(1) : null };
	}

	/**
	 * 校验下拉框值（状态）
	 * @Title: checkItems 
	 */
	private String checkItems(String value, String labelName, List<ImportVo> itemList, StringBuffer errorInfo) throws InvalidDataException {
		// An empty value returns null with no error, even for required fields, which are checked
		// separately.
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		boolean isExist = false;
		if (itemList != null && !itemList.isEmpty()) {
			// Options with a null name are skipped; names are compared after trimming both sides,
			// and the first match returns the option id.
			for (ImportVo importVo : itemList) {
				if (importVo.getName() == null) {
					continue;
				}
				if (value.trim().equals(importVo.getName().trim())) {
					value = importVo.getId();
					isExist = true;
					break;
				}
			}
		}
		// With no match, or an empty option list, an error is appended and the original value is
		// returned.
		if (!isExist) {
			errorInfo.append(formatMessage(0,"SELECT",value,labelName));
		}
		return value;
	}

	/**
	 * 校验复选框值
	 * @Title: checkMultiItems 
	 */
	private String checkMultiItems(String value, String labelName, List<ImportVo> itemList, StringBuffer errorInfo) throws InvalidDataException {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// Full-width commas count as separators. Example: "A，B" with A→1 and B→2 becomes "1,2".
		String[] items = value.replaceAll("，", ",").split(",");
		if (items != null && items.length > 0) {
			String itemName = "";
			boolean isExist = false;
			int length = items.length;
			StringBuilder itemIds = new StringBuilder();
			if (itemList != null && !itemList.isEmpty()) {
				for (int i = 0; i < length; i++) {
					itemName = items[i] == null ? "" : items[i].trim();
					if (i > 0) {
						itemIds.append(",");
					}
					isExist = false;
					for (ImportVo importVo : itemList) {
						if (itemName.equals(importVo.getName())) {
							itemIds.append(importVo.getId());
							isExist = true;
							break;
						}
					}
					// The first name without an option stops the loop and reports that name.
					if (!isExist) {
						break;
					}
				}
			}
			if (!isExist) {
				errorInfo.append(formatMessage(0,"SELECT",itemName,labelName));
			}
			return itemIds.toString();
		}
		return null;
	}

	/**
	 * 数据转换-用户
	 * @Title: checkUser 
	 */
	private String checkUser(String value, String labelName, boolean isMultiply, List<Object> userList, StringBuffer errorInfo)throws InvalidDataException {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// userId,userName
		String[] users = value.replaceAll("，", ",").split(",");
		if (users != null && users.length > 0) {
			boolean isExist = false;
			int length = users.length;
			StringBuilder userIds = new StringBuilder();
			String userName = "";
			if (userList != null && !userList.isEmpty()) {
				for (int i = 0; i < length; i++) {
					userName = users[i] == null ? "" : users[i].trim();
					if (i > 0) {
						// For a single-valued field only the first name is used; the rest are
						// ignored without error.
						if (!isMultiply) {
							break;
						}
						userIds.append(",");
					}
					isExist = false;
					for (Object data : userList) {
						Object[] user = (Object[]) data;
						// A name matches column 1 of a user row and contributes that row's id from
						// column 0.
						if (userName.equals(user[1])) {
							userIds.append((String) user[0]);
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						break;
					}
				}
			}
			// An unknown name, or an empty user list, reports the whole cell text.
			if (!isExist) {
				errorInfo.append(formatMessage(0,"USER",value,labelName));
			}
			return userIds.toString();
		}
		return null;
	}

	/**
	 * 日期校验
	 * @Title: checkDate 
	 */
	private String checkDate(String value, String labelName, String dateFormatRule, StringBuffer errorInfo) throws InvalidDataException {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// Slashes are accepted as date separators by turning them into dashes before parsing.
		value = value.replaceAll("/", "-");
		String datePattern = this.getDatePattern(dateFormatRule, value);
		Date date = null;
		DateFormat sdf;
		try {
			String[] patterns = datePattern.split(" - ");
			String[] values = value.split(" - ");
			// A range is split on " - " and both ends are parsed with the start pattern, then
			// rewritten in that pattern.
			if (patterns.length == 2 && values.length == 2) {
				sdf = new SimpleDateFormat(patterns[0]);
				// Non-lenient parsing rejects out-of-range parts such as month 13 instead of
				// rolling them over.
				sdf.setLenient(false);
				Date start = sdf.parse(values[0].trim());
				date = sdf.parse(values[1].trim());
				value = DateUtils.getDateTime(patterns[0], start) + " - " + DateUtils.getDateTime(patterns[0], date);
			} else {
				sdf = new SimpleDateFormat(datePattern);
				sdf.setLenient(false);
				date = sdf.parse(value);
				value = DateUtils.getDateTime(datePattern, date);
			}
		} catch (ParseException e) {
			// On a parse failure an error is recorded and the slash-normalised text is returned
			// unchanged.
			errorInfo.append(formatMessage(0,"DATE",value,labelName));
		}
		return value;
	}

	/**
	 * 校验数字范围
	 * @Title: checkNumber 
	 */
	private void checkNumber(String value, FieldDO field, StringBuffer errorInfo) throws InvalidDataException {
		if (StringUtils.isEmpty(value)) {
			return;
		}
		String minValue = field.getNumberMin();
		String maxValue = field.getNumberMax();
		// Bounds are compared as floats only when the value is numeric, so a non-numeric value
		// gets only the format message below.
		if (StringUtils.isNotEmpty(minValue) && StringUtils.isNumber(value)
				&& Float.parseFloat(value) < Float.parseFloat(minValue)) {
			errorInfo.append(formatMessage(-1,"NUMBER",value,field.getShowName()));
		}
		if (StringUtils.isNotEmpty(maxValue) && StringUtils.isNumber(value)
				&& Float.parseFloat(value) > Float.parseFloat(maxValue)) {
			errorInfo.append(formatMessage(-2,"NUMBER",value,field.getShowName()));
		}
		// 验证是否是数字
		if (!StringUtils.isNumber(value)) {
			errorInfo.append(formatMessage(0,"NUMBER",value,field.getShowName()));
		}
	}

	/**
	 * 获取关联对象ID
	 * @Title: getRelatedObjectId 
	 */
	private String getRelatedObjectId(String type, String code) {
		// With both type and code present, returns the id of the most recently modified record of
		// that type with the code; otherwise null.
		if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(code)) {
			String model = StringUtils.getEntityName(type);
			StringBuffer hql = new StringBuffer();
			hql.append("select b.id from " + model+ " b where b.code=? order by b.modifyTime desc");
			List<String> list = hqlDao.getAllByHql(hql.toString(),new Object[] { code });
			if (list != null && !list.isEmpty()) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * 保存导入数据
	 * @Title: saveImportData 
	 */
	@Override
	public void saveImportData(List<Map> contentList, Map<String, Object> params)
			throws InvalidDataException, Exception {
		String belongType = MapUtils.getString(params, "belongType");// 归属对象类型
		String belongId = MapUtils.getString(params, "belongId");// 归属对象ID
		String loginUserId = MapUtils.getString(params, "loginUserId");// 登陆用户ID
		String folderId = MapUtils.getString(params, "folderId");// 文件夹ID
		String relatedType = MapUtils.getString(params, "relatedType");// 关联对象类型
		String relatedId = MapUtils.getString(params, "relatedId");// 关联对象ID
		String objectType = MapUtils.getString(params, "objectType");// 对象类型
		// 文件夹名称、路径转换为文件夹ID Map
		this.folderMap(objectType, belongType, belongId);
		// Insertion-ordered maps, so links are applied in save order. parentRelate maps a serial
		// number or child id to an object id or parent id; folderRelate maps object id to folder
		// id.
		Map<String, String> parentRelate = new LinkedHashMap<String, String>(); // 父对象关联,需要更新parentId
		Map<String, String> folderRelate = new LinkedHashMap<String, String>(); // 文件夹关联
		// TSK is tested before the general entity check so tasks always take the task save path.
		if ("TSK".equals(objectType)) {
			this.saveTaskData(params, contentList, parentRelate);
		} else if (StringUtils.isEntity(objectType)) {
			this.saveEntityData(loginUserId, objectType, relatedType, relatedId, contentList, belongType, belongId, folderId, folderRelate, parentRelate);
		} else if (StringUtils.isWorkflow(objectType)) {
			this.saveWorkflowData(loginUserId, objectType, relatedType, relatedId, contentList, belongType, belongId, folderRelate);
		}else if ("USER".equals(objectType)) {
			this.saveUserData(loginUserId, objectType, contentList);
		}
		// 更新文件夹关联
		if (!folderRelate.isEmpty()) {
			saveFolderRelate(objectType, belongType, belongId, folderRelate, folderId);
		}
		// 更新父对象关联
		if (!parentRelate.isEmpty()) {
			saveParentRelate(objectType, parentRelate);
		}
	}

	/**
	 * 用户保存
	 * @Title: saveUserData 
	 */
	private void saveUserData(String loginUserId, String objectType, List<Map> contentList)
			throws InvalidDataException, Exception {
		if(StringUtils.isNotEmpty(contentList)){
			// The first non-empty message from userService stops the import and is raised as the
			// error text, leaving the remaining rows unsaved.
			for (Map params : contentList) {
				String msg =userService.saveOrUpdate(params);
				if(StringUtils.isNotEmpty(msg)){
					throw new InvalidDataException(msg);
				}
			}
		}
		
	}

	/**
	 * @Title: folderMap 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> folderMap(String objectType, String belongType, String belongId) {
		// Keys are folder labels with every space removed. An indented label loses its indent and
		// a path label such as A\B\C stays as it is, matching the space-stripped folder cells from
		// checkContent.
		Map<String, String> result = new HashMap<String, String>();
		List<Object> folderList = this.folderConverter(objectType, belongType, belongId);
		if (folderList != null && !folderList.isEmpty()) {
			for (Object item : folderList) {
				Object[] folder = (Object[]) item;
				result.put(((String) folder[1]).replaceAll(" ", ""), (String) folder[0]);
			}
		}
		return result;
	}

	/**
	 * 任务保存
	 * @Title: saveTaskData 
	 */
	@SuppressWarnings("unchecked")
	private void saveTaskData(Map<String, Object> params, List<Map> contentList, Map<String, String> parentRelate) throws InvalidDataException {
		Map<String, String> msg = null;
		try {
			String planId = MapUtils.getString(params, "planId");
			String isTemplate = MapUtils.getString(params, "isTemplate");
			String belongType = MapUtils.getString(params, "belongType");// 归属对象类型
			String belongId = MapUtils.getString(params, "belongId");// 归属对象ID，若为空则取计划所属对象
			// When belong type or id is missing, the plan's owning object is used instead.
			if(StringUtils.isEmpty(belongId, belongType) && StringUtils.isNotEmpty(planId)){
				PlanDO plan = (PlanDO) hqlDao.getObject(PlanDO.class, planId);
				if(plan != null){
					belongId = plan.getObjectId();
					belongType = plan.getObjectType();
				}
			}
			String ids = "", name = "", objectId = "", successor = "", dependentType = "";
			Map<String, String> nameIdMap = new HashMap<String, String>();// 任务名称与任务ID关联
			List<TskDependDO> dependTaskList = new ArrayList<TskDependDO>();// 前置任务关联
			for (Map data : contentList) {
				// The belong object fills the project, product or department only when the row
				// sets neither project nor product.
				if(StringUtils.isNotEmpty(belongType, belongId) && 
						StringUtils.isEmpty(data.get(FieldUtil.FIELD_NAME_PROJECTID), data.get(FieldUtil.FIELD_NAME_PRODUCTID))){//未设置所属项目或产品
					if("PJT".equals(belongType) && StringUtils.isEmpty(data.get(FieldUtil.FIELD_NAME_PROJECTID))){
						data.put(FieldUtil.FIELD_NAME_PROJECTID, belongId);
					}else if("PRD".equals(belongType) && StringUtils.isEmpty(data.get(FieldUtil.FIELD_NAME_PRODUCTID))){
						data.put(FieldUtil.FIELD_NAME_PRODUCTID, belongId);
					}else if("DEPT".equals(belongType) && StringUtils.isEmpty(data.get(FieldUtil.FIELD_NAME_DEPARTMENTID))){
						data.put(FieldUtil.FIELD_NAME_DEPARTMENTID, belongId);
						data.put(FieldUtil.FIELD_NAME_TASKTYPE, TskDO.TSK_TYPE_DEPT);//部门任务
					}
				}
				// The task type is then always set from belongType: department tasks for DEPT,
				// project tasks otherwise.
				if("DEPT".equals(belongType)){
					data.put(FieldUtil.FIELD_NAME_TASKTYPE, TskDO.TSK_TYPE_DEPT);//部门任务
				}else{
					data.put(FieldUtil.FIELD_NAME_TASKTYPE, TskDO.TSK_TYPE_PROJECT);
				}
				data.put(FieldUtil.FIELD_NAME_ACTION, TskDO.op_new);
				data.put(FieldUtil.FIELD_NAME_PLANID, planId);
				data.put(FieldUtil.FIELD_NAME_ISTEMPLATE, isTemplate);
				// A status column in the row is replaced by the fixed task status id.
				if(data.containsKey("statusId")){
					data.put(FieldUtil.FIELD_NAME_STATUSID, TskDO.status_in_id);
				}
				data.put(FieldUtil.FIELD_NAME_TRANID, WebContantUtil.BATCH_IMPORT);
				// The saved task's id is read back from the same map after saveOrUpdate.
				taskService.saveOrUpdate(data);
				objectId = data.get(WebContantUtil.OBJECT_ID)+ "";
				ids += (StringUtils.isEmpty(ids) ? "" : ",") + objectId;
				successor = data.get("successor")+""; // 前置任务名称
				dependentType = data.get("dependentType")+""; // 前置任务依赖类型
				name = data.get("name")+""; // 任务名称
				// Tasks are keyed by name, so with duplicate names a later task replaces an
				// earlier one as a dependency target.
				nameIdMap.put(name, objectId);
				if (StringUtils.isNotEmpty(successor)) {
					// The dependency's target first holds the predecessor's name and is resolved
					// to an id after all tasks are saved; the type defaults to 2.
					dependTaskList.add(new TskDependDO(planId, objectId,successor,StringUtils.isNotEmpty(dependentType)?Integer.valueOf(dependentType):2));
				}
				if (StringUtils.isNotEmpty(data.get("sn"))) {
					// A serial number maps to the new task id so saveParentRelate can build the
					// hierarchy.
					parentRelate.put((String) data.get("sn"),objectId);
				}
			}
			if (StringUtils.isNotEmpty(dependTaskList)) {
				List<TskDependDO> tskDependList = new ArrayList<TskDependDO>();
				// Dependencies whose predecessor name matches no imported task, or that point a
				// task at itself, are dropped.
				for(TskDependDO depend : dependTaskList){
					if(nameIdMap.containsKey(depend.getToTaskId())){
						depend.setToTaskId(nameIdMap.get(depend.getToTaskId()));
						if(StringUtils.isNotEquals(depend.getFromTaskId(), depend.getToTaskId())){
							tskDependList.add(depend);
						}
					}
				}
				if(StringUtils.isNotEmpty(tskDependList)){
					hqlDao.saveObjectList(tskDependList);
				}
			}
			String loginUserId = MapUtils.getString(params, "loginUserId");// 登陆用户ID
			// Plan dates are recalculated once, after all tasks and dependencies are saved.
			planService.updatePlanDates(planId, loginUserId); //更新所属计划时间
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_Y);
				msg.put(WebContantUtil.OBJECT_ID, ids);
			}
		} catch (Exception e) {
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_N);
			}
			// Any failure while saving surfaces as an InvalidDataException with no message.
			throw new InvalidDataException();
		} finally {
		}
	}

	/**
	 * 实体保存
	 * @Title: saveEntityData 
	 */
	@SuppressWarnings("unchecked")
	private void saveEntityData(String loginUserId, String objectType, String relatedType, String relatedId, List<Map> contentList, String belongType, String belongId, String folderId, Map<String, String> folderRelate, Map<String, String> parentRelate)
			throws InvalidDataException {
		// types maps type id to lifecycle id; lcPhases maps "lifecycleId-phaseId" to the lifecycle
		// phase id.
		Map<String, String> types = this.getEntityTypes(objectType);
		Map<String, String> lcPhases = this.getLifecyclePhases(objectType);
		Map<String, String> msg = null;
		String ids = "";
		try {
			for (Map params : contentList) {
				boolean isNew = true;
				if (StringUtils.isNotEmpty(relatedType, relatedId)) {
					params.put(FieldUtil.ISDERIVE, Constant.VALID_Y);
					params.put(FieldUtil.SRCTYPE, relatedType);
					params.put(FieldUtil.SRCOBJECTID, relatedId);
				}
				// Belong defaults apply only when the row sets neither project nor product.
				if(StringUtils.isNotEmpty(belongType, belongId) && 
						StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_PROJECTID), params.get(FieldUtil.FIELD_NAME_PRODUCTID))){//未设置所属项目或产品
					if("PJT".equals(belongType) && StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_PROJECTID))){
						params.put(FieldUtil.FIELD_NAME_PROJECTID, belongId);
					}else if("PRD".equals(belongType) && StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_PRODUCTID))){
						params.put(FieldUtil.FIELD_NAME_PRODUCTID, belongId);
					}else if("DEPT".equals(belongType) && StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_DEPARTMENTID))){
						params.put(FieldUtil.FIELD_NAME_DEPARTMENTID, belongId);
					}
				}
				Object objectId;
				params.put(FieldUtil.FIELD_NAME_TRANID, WebContantUtil.BATCH_IMPORT);
				// The lifecycle comes from the row's type. Example: type t1 on lifecycle L1 with
				// phase P2 looks up key L1-P2, and when no such key exists it falls back to
				// L1-EMPTY.
				String lifecycleId = types.get(params.get(FieldUtil.FIELD_NAME_TYPEID));
				String phaseId = (String) params.get(FieldUtil.FIELD_NAME_PHASEID);
				params.put(FieldUtil.FIELD_NAME_LIFECYCLEID, lifecycleId);
				String lcPhaseId = lcPhases.get(lifecycleId + "-" + phaseId);
				if (StringUtils.isEmpty(lcPhaseId)) {
					lcPhaseId = lcPhases.get(lifecycleId + "-" + "EMPTY");
				}
				params.put(FieldUtil.FIELD_NAME_LCPHASEID, lcPhaseId);
				// An empty version is removed from the map instead of being saved as blank.
				if(params.containsKey(FieldUtil.FIELD_NAME_VERSION)){
					String version = ParameterUtil.getParameterValue(FieldUtil.FIELD_NAME_VERSION, params);
					if(StringUtils.isEmpty(version)){
						params.remove(FieldUtil.FIELD_NAME_VERSION);
					}
				}
				EntityService entityService = ServiceConstant.getEntityService();
				EntityVo vo = new EntityVo(loginUserId);
				vo.setNew(true);
				entityService.saveOrUpdateMyEntity(vo, params);
				ids += (StringUtils.isEmpty(ids) ? "" : ",")+ params.get(WebContantUtil.OBJECT_ID);
				// 文件夹
				objectId = params.get(WebContantUtil.OBJECT_ID);
				// With a folder chosen for the import, every saved row is linked to that folder.
				if (StringUtils.isNotEmpty(folderId, objectId)) {
					folderRelate.put(String.valueOf(objectId), folderId);
				}
				// 需求、模块
				if ("PRQ".equals(objectType) || "MDL".equals(objectType)) {
					if(StringUtils.isNotEmpty(params.get("sn"))){
						parentRelate.put((String) params.get("sn"), (String) params.get(WebContantUtil.OBJECT_ID));
					}
					String prqCode = (String) params.get(FieldUtil.FIELD_NAME_PARENTCODE_PRQ);// 父级编码
					if (StringUtils.isNotEmpty(prqCode)) {
						String parentId = this.getEntityId("PRQ", prqCode);
						parentRelate.put((String) params.get(WebContantUtil.OBJECT_ID), parentId);
					}
				}
				// A test case with a related requirement code gets a relation row to the
				// requirement that has that code.
				if ("TSC".equals(objectType)) {
					String prqCode = (String) params.get(FieldUtil.FIELD_NAME_RELATECODE_PRQ);// 关联需求编码
					if (StringUtils.isNotEmpty(prqCode)) {
						this.saveRelate(objectType, (String) params.get(WebContantUtil.OBJECT_ID), "PRQ", this.getEntityId("PRQ", prqCode));
					}
				}
			}
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_Y);
				msg.put(WebContantUtil.OBJECT_ID, ids);
			}
		} catch (Exception e) {
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_N);
			}
			throw new InvalidDataException();
		} finally {
		}
	}

	/**
	 * 获取实体默认生命周期
	 */
	private Map<String, String> getEntityTypes(String objectType) {
		// A type without its own lifecycle is mapped to this object type's default lifecycle, or
		// to null when there is none.
		Map<String, String> types = new HashMap<String, String>();
		String defaultLifecycleId = null;
		StringBuffer hql = new StringBuffer();
		hql.append("select l.id from LifecycleDO l where l.objectType=? and l.isValid='Y' and l.isDefault='Y'");
		List<String> temp = hqlDao.getAllByHql(hql.toString(), new Object[] { objectType });
		if (temp != null && !temp.isEmpty()) {
			defaultLifecycleId = temp.get(0);
		}
		hql.setLength(0);
		hql.append("select t.id,t.lifecycleId from TypeDO t where t.isValid='Y'");
		List<Object[]> list = hqlDao.getAllByHql(hql.toString());
		if (list != null && !list.isEmpty()) {
			for (Object[] item : list) {
				if (StringUtils.isEmpty((String) item[1])) {
					types.put(String.valueOf(item[0]), defaultLifecycleId);
				} else {
					types.put(String.valueOf(item[0]),(String) item[1]);
				}
			}
		}
		return types;
	}

	/**
	 * 获取生命周期的阶段
	 */
	private Map<String, String> getLifecyclePhases(String objectType) {
		// Rows with type 0 or no phase are stored under "lifecycleId-EMPTY", the key
		// saveEntityData falls back to; item[3] must be a Short for the type comparison to match.
		Map<String, String> lcPhases = new HashMap<String, String>();
		StringBuffer hql = new StringBuffer();
		hql.append("select t.id,t.lifecycleId,t.phaseId, t.type from LifecyclePhaseDO");
		hql.append(" t where t.lifecycleId in (select l.id from LifecycleDO l where l.objectType=? and l.isValid=? and l.status>?) and t.isValid=?");
		List<Object[]> list = hqlDao.getAllByHql(hql.toString(), new Object[] { objectType, Constant.VALID_Y,Constant.LC_STATUS_INITIAL, Constant.VALID_Y });
		if (list != null && !list.isEmpty()) {
			for (Object[] item : list) {
				if (new Short("0").equals(item[3]) || StringUtils.isEmpty(item[2])) {
					lcPhases.put(String.valueOf(item[1]) + "-" + "EMPTY", (String) item[0]);
				} else {
					lcPhases.put(String.valueOf(item[1]) + "-" + String.valueOf(item[2]), (String) item[0]);
				}
			}
		}
		return lcPhases;
	}

	/**
	 * 获取对象ID
	 */
	private String getEntityId(String type, String code) {
		// For entity types only versionType 3 to 5 records are searched; the first matching id is
		// returned, or null.
		String model = StringUtils.getEntityName(type);
		if (StringUtils.isEmpty(code, model)) {
			return null;
		}
		StringBuffer hql = new StringBuffer();
		hql.append("select b.id from " + model + " b where b.code=? and b.isValid=?");
		if(StringUtils.isEntity(type)){
			hql.append(" and b.versionType >= 3");
			hql.append(" and b.versionType <= 5"); 
		}
		List<String> list = hqlDao.getAllByHql(hql.toString(), new Object[] { code.trim(), Constant.VALID_Y });
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 保存对象关联关系
	 * @Title: saveRelate 
	 */
	private void saveRelate(String srcType, String srcId, String destType, String destId) {
		// Nothing is saved unless both ids are present; each relation gets a fresh id and type 0.
		if (StringUtils.isEmpty(srcId, destId)) {
			return;
		}
		WorkflowEntityRltDO lr = new WorkflowEntityRltDO();
		lr.setId(ConstantUtils.getID());
		lr.setSrcId(srcId);
		lr.setSrcType(srcType);
		lr.setDestType(destType);
		lr.setDestId(destId);
		lr.setType(0);
		hqlDao.saveObject(lr);
	}

	/**
	 * 流程保存
	 * @Title: saveWorkflowData 
	 */
	@SuppressWarnings("unchecked")
	private void saveWorkflowData(String loginId, String workflowType, String relatedType, String relatedId, List<Map> contentList, String belongType, String belongId, Map<String, String> folderRelate)
			throws InvalidDataException {
		Map<String, String> msg = null;
		// Caches kept for the whole import: node maps per workflow instance, and instance ids per
		// project and department pair.
		Map<String, Map<String, String>> nodeMaps = new HashMap<String, Map<String, String>>();
		Map<String, String> wfInstanceIdMap = new HashMap<String, String>();
		try {
			BaseWorkflow baseData = null;
			String defaultWfInstanceId = null;
			// For a workflow source, the source record supplies project and product, and its
			// current node may name a default derived workflow.
			if (StringUtils.isNotEmpty(relatedType, relatedId) && StringUtils.isWorkflow(relatedType)) {
				baseData = (BaseWorkflow) hqlDao.getObject(StringUtils.getEntityClass(relatedType), relatedId);
				// 获取默认派生流程ID
				defaultWfInstanceId = getDefaultDeriveWorkflowId(relatedType, relatedId, workflowType);
			}
			String toId, wfInstanceId;
			Map<String, String> folderIds = this.folderMap(workflowType, belongType, belongId);
			Object[] array;
			Map<String, String> nodeMap;
			for (Map params : contentList) {
				if (StringUtils.isNotEmpty(relatedType, relatedId)) {
					params.put(WebContantUtil.ISDERIVE, Constant.VALID_Y);
					params.put(WebContantUtil.SRC_WORKFLOW_TYPE, relatedType);
					params.put(WebContantUtil.SRC_OBJECT_ID, relatedId);
					if (baseData != null) {
						params.put(FieldUtil.FIELD_NAME_PROJECTID, baseData.getProjectId());
						params.put(FieldUtil.FIELD_NAME_PRODUCTID, baseData.getProductId());
					}
				}
				// Belong defaults fill only an empty project or product, so values from the source
				// record take priority.
				if(StringUtils.isNotEmpty(belongType, belongId)){
					if("PJT".equals(belongType)){
						if(StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_PROJECTID))){
							params.put(FieldUtil.FIELD_NAME_PROJECTID, belongId);
						}
					}else if("PRD".equals(belongType) && StringUtils.isEmpty(params.get(FieldUtil.FIELD_NAME_PRODUCTID))){
						params.put(FieldUtil.FIELD_NAME_PRODUCTID, belongId);
					}
				}
				// 获取流程关联流程节点、流程实例
				wfInstanceId = null;
				if (StringUtils.isNotEmpty(defaultWfInstanceId)) {
					wfInstanceId = defaultWfInstanceId;
				} else {
					wfInstanceId = this.getWorkflowInstanceId(workflowType,(String) params.get(FieldUtil.FIELD_NAME_PROJECTID),(String) params.get(FieldUtil.FIELD_NAME_DEPARTMENTID),loginId, wfInstanceIdMap);
				}
				// Rows for which no workflow instance can be found are skipped and not saved.
				if (StringUtils.isEmpty(wfInstanceId)) {
					continue;
				}
				nodeMap = this.getWorkflowNodeByStatus(wfInstanceId, nodeMaps);
				// The status from checkContent is turned into a node of the chosen instance. If
				// that fails, a node linked to the status in any workflow is used, and its
				// workflow id replaces the instance id.
				toId = nodeMap.get(params.get(WebContantUtil.TO_NODE_ID));
				if (StringUtils.isEmpty(toId)) {
					array = this.getWorkflowNodeIdByStatusId(params.get(WebContantUtil.TO_NODE_ID));
					if (StringUtils.isNotEmpty(array)) {
						toId = StringUtils.isNotEmpty(array[0]) ? String.valueOf(array[0]) : "";
						wfInstanceId = StringUtils.isNotEmpty(array[1]) ? String.valueOf(array[1]) : "";
					}
				}
				params.put(WebContantUtil.WORKFLOW_ID, wfInstanceId);
				params.put(WebContantUtil.TO_NODE_ID, toId);
				ServiceConstant.getWorkflowService().saveOrUpdateMyWorkflow(loginId, params);
				// 设置文件夹关联
				String folder = (String) params.get("_FOLDER");
				// Folder links use the row's folder text and are added only when it matches a
				// folder label and the save produced an object id.
				if (StringUtils.isNotEmpty(folder) && StringUtils.isNotEmpty(folderIds.get(folder)) && params.get(WebContantUtil.OBJECT_ID) != null) {
					folderRelate.put(String.valueOf(params.get(WebContantUtil.OBJECT_ID)), folderIds.get(folder));
				}
			}
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_Y);
			}
		} catch (Exception e) {
			LoggerUtils.error(ImportServiceImpl.class, e);
			if (msg != null) {
				msg.put("RESULT", Constant.VALID_N);
			}
			throw new InvalidDataException();
		} finally {
		}
	}
	
	/**
	 * 获取默认派生流程ID
	 * @Title: getDefaultDeriveWorkflowId 
	 */
	private String getDefaultDeriveWorkflowId(String srcType, String srcObjectId, String deriveType) {
		// Returns the first non-empty derived workflow id on DERIVE transitions of the source's
		// current node, in orderNum order, or null; errors are logged and also give null.
		String srcWorkflowId = null;
		String deriveWorkflowId = null;
		try {
			InstanceService instanceService = ServiceConstant.getInstanceService();
			InstanceDO instance = instanceService.getInstanceByBusinessKey(srcObjectId, srcType, "", "");
			if (instance != null) {
				NodeDO node = instanceService.getCurrentNodeId(srcObjectId, instance.getId());
				StringBuffer sb = new StringBuffer();
				sb.append("select t.deriveWorkflowId from TransitionDO t where t.type=? and t.deriveWorkflowType=? and t.isValid=? and t.nodeId=? order by orderNum");
				List<String> list = hqlDao.getAllByHql(sb.toString(), new Object[] { "DERIVE", deriveType, Constant.VALID_Y, node.getId() });
				if (list != null && !list.isEmpty()) {
					for (String id : list) {
						if (StringUtils.isNotEmpty(id)) {
							deriveWorkflowId = id;
							break;
						}
					}
				} else {
					srcWorkflowId = instance.getId();
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ImportServiceImpl.class, e);
		}
		return deriveWorkflowId;
	}

	/**
	 * 获取流程实例ID
	 */
	private String getWorkflowInstanceId(String workflowType, String projectId, String departmentId, String loginId, Map<String, String> wfInstanceId) {
		// The key joins project and department ids, so a null becomes the text "null": project p1
		// without department gives key p1null. A null instance id is stored, but the null check
		// means it is looked up again on the next call.
		String key = String.valueOf(projectId) + String.valueOf(departmentId);
		if (wfInstanceId.get(key) != null) {
			return wfInstanceId.get(key);
		}
		String wfId = ServiceConstant.getInstanceService().getWorkflowInstanceId(workflowType, projectId, departmentId, loginId);
		wfInstanceId.put(key, wfId);
		return wfId;
	}

	/**
	 * 获取流程节点关联状态
	 */
	private Map<String, String> getWorkflowNodeByStatus(String workflowId, Map<String, Map<String, String>> nodeMaps) {
		// Maps each linked status id to the first node in orderNum order that links it, and caches
		// the map per workflow id.
		if (nodeMaps.get(workflowId) != null) {
			return nodeMaps.get(workflowId);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select n.id,n.linkedStatusId from NodeDO n");
		sb.append(" where n.isValid='Y' and n.workflowId =? order by n.orderNum");
		List<Object[]> nodeList = hqlDao.getAllByHql(sb.toString(), new Object[] { workflowId });
		List<String> status = new ArrayList<String>();
		Map<String, String> nodeMap = new HashMap<String, String>();
		for (Object[] node : nodeList) {
			if (node[1] != null && !status.contains(node[1])) {
				nodeMap.put(String.valueOf(node[1]), String.valueOf(node[0]));
				status.add(String.valueOf(node[1]));
			}
		}
		nodeList = null;
		status = null;
		nodeMaps.put(workflowId, nodeMap);
		return nodeMap;
	}

	/**
	 * 获取流程节点ID（根据状态）
	 */
	private Object[] getWorkflowNodeIdByStatusId(Object statusId) {
		// Returns [nodeId, workflowId] of a node linked to the status, or two empty strings when
		// there is no status or no node.
		if (StringUtils.isEmpty(statusId)) {
			return new Object[] { "", "" };
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select n.id, n.workflowId from NodeDO n where n.linkedStatusId = ?");
		Object object = hqlDao.getObjectByHql(sb.toString(), statusId);
		if (StringUtils.isNotEmpty(object)) {
			Object[] array = (Object[]) object;
			return array;
		}
		return new Object[] { "", "" };
	}

	/*
	 * 更新文件夹关联
	 */
	private void saveFolderRelate(String workflowType, String belongType, String belongId, Map<String, String> folderRelate, String folderId) {
		// Each object id becomes a new folder relation row with a fresh id, and all rows are saved
		// in one call.
		List<FolderRltDO> folderList = new ArrayList<FolderRltDO>();
		FolderRltDO folderRlt = null;
		for (String key : folderRelate.keySet()) {
			folderRlt = new FolderRltDO();
			folderRlt.setId(ConstantUtils.getID());
			folderRlt.setObjectId(key);
			folderRlt.setFolderId(folderRelate.get(key));
			folderList.add(folderRlt);
		}
		hqlDao.saveOrUpdateObjectList(folderList);
	}

	/*
	 * 父对象关联保存
	 */
	private void saveParentRelate(String type, Map<String, String> relate) {
		String baseModel = StringUtils.getEntityName(type);
		List<String> parentIdList = new ArrayList<String>(); // 父ID集合
		String childId, parentId;
		for (String key : relate.keySet()) {
			childId = null;
			parentId = null;
			// Keys with a dot after the first character are serial numbers such as 1.2, whose
			// value is the child id, with the parent found through getParentId. Keys of 36
			// characters are child ids whose value is the parent id. Top-level numbers such as 1
			// only serve as parents.
			if (key.indexOf(".") > 0) {// Excel中子
				childId = relate.get(key);
				parentId = this.getParentId(key, relate);
			} else if (key.length() == 36) {// Excel中父
				childId = key;
				parentId = relate.get(key);
			}
			// Links with a missing id, or pointing an object at itself, are skipped.
			if (StringUtils.isNotEmpty(childId, parentId) && !parentId.equals(childId)) {
				parentIdList.add(parentId);
				hqlDao.executeByHql("update " + baseModel + " b set b.parentId=? where b.id=?", parentId, childId);
			}
		}
		// For tasks, every parent that received a child is marked as a node.
		if ("TSK".equals(type) && StringUtils.isNotEmpty(parentIdList)) {//更新任务节点
			String parentIds = StringUtils.getStringFromList(parentIdList, ",");
			hqlDao.executeByHql("update TskDO set isNode = 'Y' where id in(" + StringUtils.formatIds(parentIds) + ")");
		}
	}

	/*
	 * 获取父对象ID
	 */
	private String getParentId(String sn, Map<String, String> relate) {
		// Walks up the numbering: for 1.2.3 it tries 1.2, and if that number has no id, then 1; it
		// returns null when no ancestor was imported.
		String parentSn = sn.substring(0, sn.lastIndexOf("."));
		String id = relate.get(parentSn);
		if (id == null && parentSn.indexOf(".") > 0) {
			id = getParentId(parentSn, relate);
		}
		return id;
	}
}
