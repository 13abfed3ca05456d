package com.dream.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.vo.SearchVo;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.DataSourceDO;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.PjtDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.platform.util.FilterUtil;
import com.dream.system.domain.AdvancesetDO;
import com.dream.system.domain.DeptDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagelistDO;
import com.dream.system.domain.PositionDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UnitDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.impl.UserServiceImpl;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.util.ConditionUtil;

/**
 * <pre>
 * Description: ids, order numbers, the cached look-ups of the configuration objects and the user look-ups
 * </pre>
 */
public class ConstantUtils {

	/** caches by id (entities and workflows also by object type, fields also by type and column name) */
	public static Map<String, EntityDO> entityCacheMap = newMap();
	public static Map<String, WorkflowDO> workflowCacheMap = newMap();
	public static Map<String, FieldDO> fieldCacheMap = newMap();
	public static Map<String, FieldDO> fieldColNameCacheMap = newMap();
	/** object type -> (column name -> field) */
	public static Map<String, Map<String, FieldDO>> fieldTypeCacheMap = newMap();
	public static Map<String, DataSourceDO> dataSourceCacheMap = newMap();
	public static Map<String, DataOptionDO> dataOptionCacheMap = newMap();
	public static Map<String, DeptDO> deptCacheMap = newMap();
	public static Map<String, PositionDO> positionCacheMap = newMap();
	public static Map<String, StatusDO> statusCacheMap = newMap();
	public static Map<String, TypeDO> typeCacheMap = newMap();
	public static Map<String, LifecycleDO> lifecycleCacheMap = newMap();
	public static Map<String, PhaseDO> phaseCacheMap = newMap();
	public static Map<String, PageDO> pageCacheMap = newMap();
	/** list views by page id or page sub type */
	public static Map<String, PagelistDO> pageViewCacheMap = newMap();
	public static Map<String, PjtDO> projectCacheMap = newMap();
	public static Map<String, PjtPhaseDO> pjtPhaseCacheMap = newMap();
	/** short-lived values passed between two requests */
	public static Map<String, Object> tempCacheMap = newMap();

	/** the objects ordered by getOrderNumByType, by type */
	private static final Map<String, String> ORDER_ENTITIES = new HashMap<String, String>();
	static {
		// keys are the type values callers pass to getOrderNumByType; the values go into the HQL
		// as entity names
		ORDER_ENTITIES.put("REPORT_CHART", "ReportChartDO");
		ORDER_ENTITIES.put("WORKFLOW", "WorkflowDO");
		ORDER_ENTITIES.put("INSTANCE", "InstanceDO");
		ORDER_ENTITIES.put("STATUS", "StatusDO");
		ORDER_ENTITIES.put("PAGE", "PageDO");
		ORDER_ENTITIES.put("LIFECYCLE", "LifecycleDO");
		ORDER_ENTITIES.put("LIFECYCLEPHASE", "LifecyclePhaseDO");
		ORDER_ENTITIES.put("TYPE", "TypeDO");
		ORDER_ENTITIES.put("FOLDER", "FolderDO");
		ORDER_ENTITIES.put("ROLE", "RoleDO");
		ORDER_ENTITIES.put("PLN", "PlanDO");
	}

	/**
	 * synchronized because all request threads share the caches; a single get or put is atomic,
	 * but a get followed by a put is not, so two threads may both read the database and the later
	 * put stays
	 */
	private static <V> Map<String, V> newMap() {
		return Collections.synchronizedMap(new HashMap<String, V>());
	}

	private static HqlDao dao() {
		return DaoConstant.getDao();
	}

	/**
	 * a new unique id (a UUID, 36 characters)
	 */
	public static String getID() {
		// 36 characters, hyphens included
		return UUID.randomUUID().toString();
	}

	/**
	 * a new id that is also a valid process key of the workflow engine (starts with a letter)
	 */
	public static String getActivityID() {
		// "A" plus the 32 hex digits of a UUID without its hyphens, 33 characters in all
		return "A" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * the order number of an object placed after preId (first when preId is empty), among the objects of the type
	 * with the same objectType, parentId and workflowId; the later ones move one down
	 */
	public static Integer getOrderNumByType(String type, String preId, String objectType, String parentId, String... workflowId) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(objectType)) {
			params.put("objectType", objectType);
		}
		if (StringUtils.isNotEmpty(parentId)) {
			params.put("parentId", parentId);
		}
		// only the first workflow id is used; any further ones are ignored
		if (workflowId.length > 0) {
			params.put("workflowId", workflowId[0]);
		}
		return getOrderNumByType2(type, preId, params);
	}

	/**
	 * the order number of an object placed after preId, among the objects of the type whose properties have the
	 * values of params (an empty value matches an empty property); the later ones move one down
	 */
	public static Integer getOrderNumByType2(String type, String preId, Map<String, Object> params) {
		// type must be a key of ORDER_ENTITIES
		String entity = ORDER_ENTITIES.get(type);
		StringBuilder where = new StringBuilder(" where 1 = 1");
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// a null or "" value becomes an is-null-or-empty condition, so objects without that
			// property are counted together; keys go into the query text as they are and only the
			// values are bound
			if (param.getValue() == null || "".equals(param.getValue())) {
				where.append(" and " + StringUtils.getEmptyConditionForSQL(param.getKey()));
			} else {
				where.append(" and " + param.getKey() + " = ?");
				// values are added in the order of their ? placeholders; orderNum is added last
				// for the final one
				values.add(param.getValue());
			}
		}
		// without preId, or when preId is not found, the new object goes first
		int orderNum = 1;
		if (StringUtils.isNotEmpty(preId)) {
			Object preNum = dao().getObjectByHql("select orderNum from " + entity + " where id = ?", preId);
			if (preNum != null) {
				// e.g. preId at 4 gives 5, and the objects at 5 and after move to 6 and after
				orderNum = ((Number) preNum).intValue() + 1;
			}
		}
		values.add(orderNum);
		// the later objects are moved before the number is returned, so the caller can save its
		// object at that number without a clash
		dao().executeByHql("update " + entity + " set orderNum = orderNum + 1" + where + " and orderNum >= ?", values.toArray());
		return orderNum;
	}

	/** the cached object of the id, read from the database the first time */
	private static <T> T fromCache(Map<String, T> cache, Class<T> clazz, String id) {
		// an empty id (also "null" or "undefined") gives null without a query
		if (StringUtils.isEmpty(id)) {
			return null;
		}
		T object = cache.get(id);
		if (object == null) {
			object = dao().getObject(clazz, id);
			// only found objects are cached, so an id that is not found is read from the database
			// on every call
			if (object != null) {
				cache.put(id, object);
			}
		}
		return object;
	}

	/** the cached object of the id or object type (kept under both), read from the database the first time */
	private static <T> T fromCacheByIdOrType(Map<String, T> cache, Class<T> clazz, String idOrType, Function<T, String> id,
			Function<T, String> type) {
		if (StringUtils.isEmpty(idOrType)) {
			return null;
		}
		T object = cache.get(idOrType);
		if (object == null) {
			object = dao().getObjectByHql("from " + clazz.getSimpleName() + " where id = ? or objectType = ?", idOrType, idOrType);
			if (object != null) {
				// kept under both keys so a later look-up by either the id or the object type hits
				// the cache
				cache.put(id.apply(object), object);
				cache.put(type.apply(object), object);
			}
		}
		return object;
	}

	/** the ids of a comma separated list (quotes and blanks removed) */
	private static List<String> idList(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				// quotes are stripped so an already quoted list such as 'a','b' gives the same ids
				id = id.replace("'", "").trim();
				// blanks and duplicates are dropped; the first order is kept
				if (!id.isEmpty() && !list.contains(id)) {
					list.add(id);
				}
			}
		}
		return list;
	}

	/** the names of the objects of the ids, comma separated */
	private static <T> String names(String ids, Function<String, T> find, Function<T, String> name) {
		// ids without an object are left out, e.g. "a,b" with b unknown gives only the name of a
		return idList(ids).stream().map(find).filter(Objects::nonNull).map(name).collect(Collectors.joining(","));
	}

	/** links that open the objects of the ids */
	private static <T> String links(String objectType, String ids, Function<String, T> find, Function<T, String> name) {
		List<String> list = new ArrayList<String>();
		for (String id : idList(ids)) {
			T object = find.apply(id);
			if (object != null) {
				// the name is html escaped because it is shown both as the title and as the link
				// text
				String text = StringUtils.enCodeHtml(name.apply(object));
				list.add("<a onclick='openEntity(\"" + objectType + "\", \"" + id + "\")' title='" + text + "'>" + text + "</a>");
			}
		}
		return String.join(",", list);
	}

	public static AdvancesetDO getAdvancesetByName(String name) {
		return dao().getObjectByHql("from AdvancesetDO where name = ?", name);
	}

	public static EntityDO getEntityByIdFromCache(String idOrType) {
		return fromCacheByIdOrType(entityCacheMap, EntityDO.class, idOrType, EntityDO::getId, EntityDO::getObjectType);
	}

	public static WorkflowDO getWorkflowByIdFromCache(String idOrType) {
		return fromCacheByIdOrType(workflowCacheMap, WorkflowDO.class, idOrType, WorkflowDO::getId, WorkflowDO::getObjectType);
	}

	/** a field (its settings read from its rule, cached or not) */
	public static FieldDO getFieldByIdFromCache(String id, String objectType) {
		if (StringUtils.isEmpty(id)) {
			return null;
		}
		FieldDO field = fieldCacheMap.get(id);
		if (field == null) {
			field = dao().getObject(FieldDO.class, id);
		}
		// the default rule is applied on every call, cached or not, and the result is put back
		// under the id
		if (field != null) {
			field = ServiceConstant.getFieldService().getFieldDefaultRuleFromJsonData(field);
			fieldCacheMap.put(id, field);
		}
		return field;
	}

	/** the field of the object type with the column name */
	public static FieldDO getFieldByColNameFromCache(String objectType, String colName) {
		// looked up first in the per-type map, then in the cache under objectType_colName; only a
		// field read from the field service is cached
		Map<String, FieldDO> fieldMap = fieldTypeCacheMap.get(objectType);
		FieldDO field = fieldMap == null ? null : fieldMap.get(colName);
		String key = StringUtils.getCombKey(objectType, colName);
		if (field == null) {
			field = fieldCacheMap.get(key);
		}
		if (field == null) {
			field = ServiceConstant.getFieldService().getFieldByColName(colName, objectType);
			if (field != null) {
				fieldCacheMap.put(key, field);
			}
		}
		return field;
	}

	public static String getFieldNamesByIdsFromCache(String ids, String objectType) {
		return names(ids, id -> getFieldByIdFromCache(id, objectType), FieldDO::getShowName);
	}

	public static DataOptionDO getDataOptionByIdFromCache(String id) {
		return fromCache(dataOptionCacheMap, DataOptionDO.class, id);
	}

	public static String getDataOptionNamesByIdFromCache(String ids) {
		return names(ids, ConstantUtils::getDataOptionByIdFromCache, DataOptionDO::getName);
	}

	public static String getDataSourceNamesByIdFromCache(String ids) {
		return names(ids, id -> fromCache(dataSourceCacheMap, DataSourceDO.class, id), DataSourceDO::getName);
	}

	public static StatusDO getStatusByIdFromCache(String id, String objectType) {
		return fromCache(statusCacheMap, StatusDO.class, id);
	}

	public static String getStatusNameByIdFromCache(String id) {
		StatusDO status = getStatusByIdFromCache(id, null);
		return status == null ? "" : status.getName();
	}

	public static TypeDO getTypeByIdFromCache(String id, String objectType) {
		return fromCache(typeCacheMap, TypeDO.class, id);
	}

	public static LifecycleDO getLifecycleByIdFromCache(String id, String objectType) {
		return fromCache(lifecycleCacheMap, LifecycleDO.class, id);
	}

	public static PhaseDO getPhaseByIdFromCache(String id, String objectType) {
		return fromCache(phaseCacheMap, PhaseDO.class, id);
	}

	public static PjtPhaseDO getPjtPhaseCacheMap(String id, String objectId, String objectType) {
		return fromCache(pjtPhaseCacheMap, PjtPhaseDO.class, id);
	}

	public static PositionDO getPositionCacheMap(String id) {
		return fromCache(positionCacheMap, PositionDO.class, id);
	}

	public static UnitDO getUnitByIdFromCache(String id) {
		// units are not cached; every call reads the database
		return StringUtils.isEmpty(id) ? null : dao().getObject(UnitDO.class, id);
	}

	public static PageDO getPageByIdFromCache(String id) {
		return fromCache(pageCacheMap, PageDO.class, id);
	}

	/** the list view of a page, by page id or page sub type */
	public static PagelistDO getPageViewByIdFromCache(String idOrSubType) {
		if (StringUtils.isEmpty(idOrSubType)) {
			return null;
		}
		PagelistDO pageView = pageViewCacheMap.get(idOrSubType);
		if (pageView == null) {
			// only a valid list view (isValid 'Y') is found
			pageView = dao().getObjectByHql("select l from PagelistDO l, PageDO p where l.pageId = p.id and l.isValid = 'Y'"
					+ " and (p.id = ? or p.subType = ?)", idOrSubType, idOrSubType);
			if (pageView != null) {
				// cached under the key asked for, so a page id and a sub type each get their own
				// entry
				pageViewCacheMap.put(idOrSubType, pageView);
			}
		}
		return pageView;
	}

	/** the list view of the default list page of the object type */
	public static PagelistDO getPageListByTypeFromCache(String objectType) {
		return getPageViewByIdFromCache(ServiceConstant.getPageService().getDefaultPageIdByType(objectType));
	}

	public static String getDeptIdByUserId(String userId) {
		UserDO user = getUserById(userId);
		return user == null ? null : user.getDeptId();
	}

	public static String getDeptNamesByIds(String ids) {
		return names(ids, id -> fromCache(deptCacheMap, DeptDO.class, id), DeptDO::getName);
	}

	public static String getDeptLinkByIds(String ids) {
		return links("DEPT", ids, id -> fromCache(deptCacheMap, DeptDO.class, id), DeptDO::getName);
	}

	public static String getProjectNamesByIds(String ids) {
		return names(ids, id -> fromCache(projectCacheMap, PjtDO.class, id), PjtDO::getName);
	}

	public static String getProjectLinkByIds(String ids) {
		return links("PJT", ids, id -> fromCache(projectCacheMap, PjtDO.class, id), PjtDO::getName);
	}

	public static UserDO getUserById(String id) {
		return StringUtils.isEmpty(id) ? null : UserServiceImpl.getUserCache(id);
	}

	public static List<UserDO> getUserListByIds(String ids) {
		return idList(ids).stream().map(ConstantUtils::getUserById).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public static String getUserNamesByIds(String ids) {
		return names(ids, ConstantUtils::getUserById, UserDO::getName);
	}

	public static String getUserLinksByIds(String ids) {
		return links("USER", ids, ConstantUtils::getUserById, UserDO::getName);
	}

	/** the head images of the users, their names as titles */
	public static String getUserHeadImgByIds(String ids) {
		StringBuilder sb = new StringBuilder();
		for (UserDO user : getUserListByIds(ids)) {
			String img = user.getPicId();
			if (StringUtils.isEmpty(img)) {
				// with no picture, the boy image when the sex equals USER_SEX_BOY, otherwise the
				// girl image (a null sex becomes "null" and so gives the girl image)
				img = Constant.USER_SEX_BOY.equals(user.getSex() + "") ? "/img/user/boy.png" : "/img/user/girl.png";
			}
			sb.append("<img class='head-img' src='" + StringUtils.enCodeHtml(img) + "' title='" + StringUtils.enCodeHtml(user.getName()) + "'/>");
		}
		return sb.toString();
	}

	/**
	 * the rows of the ancestors of parentId (rows are Object[] with the id at idIndex and the parent id at
	 * parentIndex); the ids found are added to existsList
	 */
	public static List<Object> getUpTreeList(List<Object> objectList, List<String> existsList, String parentId, int idIndex, int parentIndex) {
		List<Object> result = new ArrayList<Object>();
		for (Object obj : objectList) {
			Object[] row = (Object[]) obj;
			// ids are compared as strings, so numeric ids in the rows match too
			if (parentId.equals(String.valueOf(row[idIndex]))) {
				result.add(obj);
				String upId = row[parentIndex] == null ? "" : String.valueOf(row[parentIndex]);
				// existsList keeps an id from being followed twice, which also stops the walk on a
				// cycle of parents
				if (StringUtils.isNotEmpty(upId) && !existsList.contains(upId)) {
					existsList.add(upId);
					result.addAll(getUpTreeList(objectList, existsList, upId, idIndex, parentIndex));
				}
				// only the first row with the id is used
				break;
			}
		}
		return result;
	}

	/**
	 * the condition (alias t) that keeps the business records the user may see: those created by, owned by or
	 * shared with the users of the user's data scope (all for the administrator and the scope ALL)
	 */
	public static String getSqlQueryConditionByRolePerm(String userId, String model, SearchVo vo, List<Object> params) {
		boolean isWorkflow = StringUtils.isWorkflow(model);
		// the administrator, and types that are neither business objects nor workflows, get no
		// condition
		if (Constant.ADMIN_ID.equals(userId) || !(StringUtils.isEntity(model) || isWorkflow)) {
			return "";
		}
		UserDO user = getUserById(userId);
		String dataScope = user == null ? null : user.getDataScope();
		if (RoleDO.DATASCOPE_ALL.equals(dataScope)) {
			return "";
		}
		// no data scope or the self scope means only the user; any other scope holds the comma
		// separated user ids
		List<String> userIds = StringUtils.isEmpty(dataScope) || RoleDO.DATASCOPE_SELFS.equals(dataScope)
				? Collections.singletonList(userId) : idList(dataScope);
		// one placeholder per user id, e.g. three ids give "?, ?, ?"
		String in = String.join(", ", Collections.nCopies(userIds.size(), "?"));
		params.addAll(userIds);
		// workflows are filtered by creator only, with a single set of ids in params
		if (isWorkflow) {
			return " and t.creatorId in (" + in + ")";
		}
		// params follow the placeholders: creator ids, owner ids, then the like pattern
		params.addAll(userIds);
		// actorId holds user ids as text; the pattern finds the user id anywhere in it
		params.add("%" + userId + "%");
		return " and (t.creatorId in (" + in + ") or t.ownerId in (" + in + ") or t.actorId like ?)";
	}

	/**
	 * the condition (alias t) that keeps the records of the folder, when the list is asked for a folder
	 * (objectType FOLDER, objectId the folder id)
	 */
	public static String getSqlQueryConditionByFolderId(String userId, String model, SearchVo vo, List<Object> params) {
		// other lists, and a folder list without a folder id, get no condition
		if (!"FOLDER".equals(vo.getObjectType()) || StringUtils.isEmpty(vo.getObjectId())) {
			return "";
		}
		params.add(vo.getObjectId());
		return " and exists(select 1 from en_folderrlt fr where fr.objectId = t.id and fr.folderId = ?)";
	}

	/**
	 * the condition (alias t) of the filter saved with the list view the user is looking at
	 */
	public static String getSqlQueryConditionByViewFilterCondition(String userId, String model, SearchVo vo, List<Object> params) {
		// an empty view id finds no view and so gives no condition
		PagelistDO pageView = getPageViewByIdFromCache(vo.getViewId());
		if (pageView == null || StringUtils.isEmpty(pageView.getFilterCondition())) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// alias t, as in the other conditions of the query
		FilterUtil.combineSearchHQLByUser(sb, params, ConditionUtil.mergeConditions(pageView.getFilterCondition(), ""), model, userId, "t");
		return sb.toString();
	}
}
