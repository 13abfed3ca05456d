package com.dream.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import com.dream.common.config.Constant;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.FieldDO;

/**
 * <pre>
 * Description: string, number and list helpers, and the names of the entities and tables
 * that keep each object type (business objects and workflows)
 * </pre>
 */
public class StringUtils {

	/** business object type codes and the HQL entity of their records */
	private static final Map<String, String> ENTITY_NAMES = new LinkedHashMap<>();
	/** workflow type codes and the HQL entity of their records */
	private static final Map<String, String> WORKFLOW_NAMES = new LinkedHashMap<>();

	static {
		// entity names must end in "DO", as the ext and rec names are made by cutting the last two
		// characters
		ENTITY_NAMES.put("TSK", "TskDO");
		ENTITY_NAMES.put("PJT", "PjtDO");
		ENTITY_NAMES.put("DOC", "DocumentDO");
		ENTITY_NAMES.put("PRQ", "PrqDO");
		ENTITY_NAMES.put("TSC", "TscDO");
		ENTITY_NAMES.put("TSP", "TspDO");
		ENTITY_NAMES.put("PLN", "PlanDO");
		ENTITY_NAMES.put("MST", "MstDO");
		ENTITY_NAMES.put("PRD", "ProductDO");
		ENTITY_NAMES.put("MDL", "ModuleDO");
		// a code must be in only one of the maps; getEntityName looks in ENTITY_NAMES first
		WORKFLOW_NAMES.put("RSK", "RskDO");
	}

	/** entities shared by all business objects or by all workflows */
	private static final String ENTITY_COMMENT = "EntityCmntDO";
	private static final String WORKFLOW_COMMENT = "WorkflowCmntDO";
	private static final String ENTITY_RELEASE = "VerReleaseDO";
	private static final String WORKFLOW_RELATE = "WfRelateObject";
	private static final String WORKFLOW_RELATE_HISTORY = "RelateObjectHistory";
	private static final String WORKFLOW_OPERATE_RECORD = "WfOperateRecord";
	private static final String WORKFLOW_OPERATE_HISTORY = "WfOperateHistory";

	/** JPA entity name -> class, read once from the classpath */
	private static Map<String, Class<?>> entityClasses;

	/**
	 * used in turn by getMenuDefaultIcon
	 */
	private static final String[] MENU_ICONS = { "fa fa-folder", "fa fa-tasks", "fa fa-file", "fa fa-cubes",
			"fa fa-users", "fa fa-cog", "fa fa-chart-bar", "fa fa-sitemap" };

	/** css icons of the field html types */
	private static final Map<String, String> FIELD_ICONS = new HashMap<>();

	static {
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_TEXT, "fa fa-font");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_AREA, "fa fa-align-left");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_FORMATAREA, "fa fa-file-alt");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_SELECT, "fa fa-caret-square-down");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_RADIO, "fa fa-dot-circle");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_CHECKBOX, "fa fa-check-square");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_NUMBER, "fa fa-sort-numeric-up");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_DATE, "fa fa-calendar-alt");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_TIME, "fa fa-clock");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_USER, "fa fa-user");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_DEPT, "fa fa-sitemap");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_PJT, "fa fa-project-diagram");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_PRD, "fa fa-cube");
		FIELD_ICONS.put(FieldDO.FIELD_TYPE_SIGN, "fa fa-tag");
	}

	// ----------------------------------------------------------------- empty / equal

	/**
	 * null, a blank string (or "null" / "undefined", as pages send an unset id), or an empty collection, map,
	 * array or JSON value
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			String text = obj.toString().trim();
			// "null" and "undefined" count as empty after trimming, so a real text "null" is empty
			// too
			return text.isEmpty() || "null".equals(text) || "undefined".equals(text);
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof com.dream.common.utils.json.JSONArray) {
			return ((com.dream.common.utils.json.JSONArray<?>) obj).length() == 0;
		}
		if (obj instanceof com.dream.common.utils.json.JSONObject) {
			return ((com.dream.common.utils.json.JSONObject) obj).length() == 0;
		}
		// any other object is never empty; 0 and false are not empty
		return false;
	}

	/**
	 * true when any of the values is empty
	 */
	public static boolean isEmpty(Object first, Object... others) {
		if (isEmpty(first)) {
			return true;
		}
		for (Object o : others) {
			if (isEmpty(o)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/**
	 * true when none of the values is empty
	 */
	public static boolean isNotEmpty(Object first, Object... others) {
		return !isEmpty(first, others);
	}

	/**
	 * not null and not only blanks
	 */
	public static boolean isNotBlank(String str) {
		return str != null && !str.trim().isEmpty();
	}

	/**
	 * equal as strings; null counts as ""
	 */
	public static boolean isEquals(Object a, Object b) {
		// null and "" are equal, and so are 1 and "1"
		return getNewStringFilterNull(a).equals(getNewStringFilterNull(b));
	}

	public static boolean isNotEquals(Object a, Object b) {
		return !isEquals(a, b);
	}

	/**
	 * the value equals one of the given values
	 */
	public static boolean isEqualsOne(Object value, String... values) {
		if (value == null) {
			return false;
		}
		for (String v : values) {
			// compared as strings, so 1 matches "1"; a null value matches nothing
			if (String.valueOf(value).equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * the comma separated list holds the item
	 */
	public static boolean isContain(Object list, String item) {
		if (isEmpty(list) || isEmpty(item)) {
			return false;
		}
		// whole items only: "a,bc" does not hold "b"
		return getListFromString(String.valueOf(list), ",").contains(item);
	}

	/**
	 * the two comma separated lists share an item
	 */
	public static boolean isLikeEquals(String list1, String list2) {
		List<String> items = getListFromString(list2, ",");
		for (String item : getListFromString(list1, ",")) {
			if (items.contains(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * an integer or decimal number, with an optional sign
	 */
	public static boolean isNumber(String str) {
		// "1.5" and "-2" are numbers; ".5", "1." and "1e3" are not
		return str != null && str.matches("[-+]?\\d+(\\.\\d+)?");
	}

	/**
	 * the user exists and is valid
	 */
	public static boolean checkValidUser(String userId) {
		return isNotEmpty(userId) && ConstantUtils.getUserById(userId) != null;
	}

	// ----------------------------------------------------------------- object types

	/**
	 * a business object type code
	 */
	public static boolean isEntity(String type) {
		return type != null && ENTITY_NAMES.containsKey(type);
	}

	/**
	 * a workflow type code
	 */
	public static boolean isWorkflow(String type) {
		return type != null && WORKFLOW_NAMES.containsKey(type);
	}

	/**
	 * HQL entity of the records of a type, null for an unknown type
	 */
	public static String getEntityName(String type) {
		if (isEntity(type)) {
			// unknown types fall through to WORKFLOW_NAMES and give null when not there either
			return ENTITY_NAMES.get(type);
		}
		return WORKFLOW_NAMES.get(type);
	}

	/**
	 * HQL entity of the custom field values of a type (TskDO -> TskExtDO)
	 */
	public static String getEntityExtName(String type) {
		String name = getEntityName(type);
		// "TskDO" gives "TskExtDO"
		return name == null ? null : name.substring(0, name.length() - 2) + "ExtDO";
	}

	/**
	 * HQL entity of the operate records of a type (TskDO -> TskRecDO; the workflow operate records)
	 */
	public static String getEntityRecordName(String type) {
		if (isWorkflow(type)) {
			return WORKFLOW_OPERATE_RECORD;
		}
		String name = getEntityName(type);
		// "TskDO" gives "TskRecDO"; all workflows share WfOperateRecord
		return name == null ? null : name.substring(0, name.length() - 2) + "RecDO";
	}

	/**
	 * HQL entity of the comments of a type
	 */
	public static String getEntityCmmtName(String type) {
		// every type that is not a workflow, unknown ones included, uses the business object
		// comments
		return isWorkflow(type) ? WORKFLOW_COMMENT : ENTITY_COMMENT;
	}

	/**
	 * HQL entity linking released versions to their objects
	 */
	public static String getEntityReleaseName(String type) {
		return ENTITY_RELEASE;
	}

	public static String getWorkflowRelateEntity(String type) {
		return WORKFLOW_RELATE;
	}

	public static String getWorkflowRelateHistoryEntity(String type) {
		return WORKFLOW_RELATE_HISTORY;
	}

	public static String getWorkflowOperateRecordEntity(String type) {
		return WORKFLOW_OPERATE_RECORD;
	}

	public static String getWorkflowOperateHistoryEntity(String type) {
		return WORKFLOW_OPERATE_HISTORY;
	}

	/**
	 * a new related-user row of a workflow (by workflow type or by the relate entity name)
	 */
	public static Object getWorkflowRelateEntityObject(String typeOrName) {
		return getObjectByEntityName(WORKFLOW_RELATE);
	}

	public static Class<?> getEntityClass(String type) {
		return getClassByEntityName(getEntityName(type));
	}

	/**
	 * a new record of the type
	 */
	public static Object getEntityObject(String type) {
		return newInstance(getEntityClass(type));
	}

	/**
	 * a new custom field value row of the type
	 */
	public static Object getEntityExtObject(String type) {
		return getObjectByEntityName(getEntityExtName(type));
	}

	public static Object getObjectByEntityName(String entityName) {
		return newInstance(getClassByEntityName(entityName));
	}

	/**
	 * a new object of the entity kept in the table
	 */
	public static Object getEntityObjectByTableName(String tableName) {
		for (Class<?> c : getEntityClasses().values()) {
			Table table = c.getAnnotation(Table.class);
			// table names are compared ignoring case; the first matching class is used
			if (table != null && table.name().equalsIgnoreCase(tableName)) {
				return newInstance(c);
			}
		}
		// no entity for the table throws rather than giving null
		throw new IllegalArgumentException("No entity for table " + tableName);
	}

	/**
	 * table of the records of a type
	 */
	public static String getTableNameByType(String type) {
		// "TSK" gives "en_tsk"
		return "en_" + type.toLowerCase();
	}

	/**
	 * table of the custom field values of a type
	 */
	public static String getExtTableNameByType(String type) {
		// "TSK" gives "en_tsk_ext"
		return getTableNameByType(type) + "_ext";
	}

	/**
	 * table of the comments of a type
	 */
	public static String getCmntTableNameByType(String type) {
		// the @Table name of the comment entity when it has one, otherwise e.g. en_tsk_cmnt
		return getTableName(getEntityCmmtName(type), getTableNameByType(type) + "_cmnt");
	}

	/**
	 * table of the operate records of a type
	 */
	public static String getRecTableNameByType(String type) {
		return getTableName(getEntityRecordName(type), getTableNameByType(type) + "_rec");
	}

	private static String getTableName(String entityName, String defaultName) {
		Class<?> c = entityName == null ? null : getEntityClasses().get(entityName);
		Table table = c == null ? null : c.getAnnotation(Table.class);
		return table == null ? defaultName : table.name();
	}

	private static Class<?> getClassByEntityName(String entityName) {
		Class<?> c = entityName == null ? null : getEntityClasses().get(entityName);
		if (c == null) {
			// a null or unknown name throws rather than giving null
			throw new IllegalArgumentException("No entity " + entityName);
		}
		return c;
	}

	/**
	 * synchronized so the classpath is scanned only once and the map is seen only when full
	 */
	private static synchronized Map<String, Class<?>> getEntityClasses() {
		if (entityClasses == null) {
			Map<String, Class<?>> map = new HashMap<>();
			ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
			scanner.setResourceLoader(new DefaultResourceLoader(StringUtils.class.getClassLoader()));
			scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
			// only @Entity classes under com.dream are found
			for (BeanDefinition bd : scanner.findCandidateComponents("com.dream")) {
				Class<?> c = ClassUtils.resolveClassName(bd.getBeanClassName(), StringUtils.class.getClassLoader());
				String name = c.getAnnotation(Entity.class).name();
				// the key is the @Entity name or else the simple class name, as HQL names them; a
				// later class with the same name replaces an earlier one
				map.put(isEmpty(name) ? c.getSimpleName() : name, c);
			}
			entityClasses = map;
		}
		return entityClasses;
	}

	private static Object newInstance(Class<?> c) {
		try {
			// the class needs a no-argument constructor; reflection failures come back as
			// IllegalStateException
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * key of the list view id of a type in the user memory
	 */
	public static String getViewIdKey(String type) {
		return type + "_viewId";
	}

	/**
	 * key of the list view type of a type in the user memory
	 */
	public static String getViewTypeKey(String type) {
		return type + "_viewType";
	}

	/**
	 * cache key of a field by object type and column
	 */
	public static String getCombKey(String objectType, String colName) {
		// "TSK" and "name" give "TSK_name"
		return objectType + "_" + colName;
	}

	/**
	 * base columns of the records, whose field settings may not be changed
	 */
	public static boolean isNotAlowChangeField(String colName, String objectType) {
		List<String> cols = isWorkflow(objectType)
				? Arrays.asList("id", "code", "objectType", "typeId", "instanceId", "statusId", "nodeEnterTime",
						"creatorId", "createdTime", "modifyId", "modifyTime", "isValid")
				: Arrays.asList("id", "ueId", "code", "objectType", "typeId", "version", "versionType",
						"checkOutUserId", "lifecycleId", "lcPhaseId", "phaseId", "statusId", "creatorId", "createdTime",
						"modifyId", "modifyTime", "isValid");
		return cols.contains(colName);
	}

	// ----------------------------------------------------------------- SQL

	/**
	 * ids of a comma separated list as quoted SQL values: 'a','b'
	 */
	public static String formatIds(String ids) {
		// "a, b" gives "'a','b'"
		return formatArray(isEmpty(ids) ? new String[0] : ids.split(","));
	}

	public static String formatArray(String[] ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (isEmpty(id)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			// quotes inside an id are doubled, so a'b becomes 'a''b'
			sb.append("'").append(id.trim().replace("'", "''")).append("'");
		}
		// with no ids the result is '' so that "in ('')" is still valid SQL
		return sb.length() == 0 ? "''" : sb.toString();
	}

	public static String getEmptyConditionForSQL(String column) {
		return "(" + column + " is null or " + column + " = '')";
	}

	public static String getNotEmptyConditionForSQL(String column) {
		return "(" + column + " is not null and " + column + " != '')";
	}

	/**
	 * column in (...) for any number of ids, in groups of 1000 joined by or
	 */
	public static String getSqlMore1000ForIn(String prefix, String column, List<String> ids) {
		String col = getNewStringFilterNull(prefix) + column;
		if (isEmpty(ids)) {
			// still a valid condition when there are no ids
			return col + " in ('')";
		}
		StringBuilder sb = new StringBuilder("(");
		// an in list is kept to 1000 items: 2500 ids give three lists of 1000, 1000 and 500 joined
		// by or
		for (int i = 0; i < ids.size(); i += 1000) {
			if (i > 0) {
				sb.append(" or ");
			}
			List<String> part = ids.subList(i, Math.min(i + 1000, ids.size()));
			sb.append(col).append(" in (").append(formatArray(part.toArray(new String[0]))).append(")");
		}
		return sb.append(")").toString();
	}

	public static String createDBINCondition(String column, List<String> ids) {
		return getSqlMore1000ForIn("", column, ids);
	}

	/**
	 * the query without its conditions that take parameters (the "and ... ?" parts after where)
	 */
	public static String removeFilterConditionsFromSql(String sql) {
		String lower = sql.toLowerCase();
		int depth = 0;
		boolean quoted = false;
		int where = -1;
		List<Integer> cuts = new ArrayList<>();
		// quotes and brackets are tracked so that an and inside a string or a sub-query is not cut
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && Character.isWhitespace(c)) {
				// the first where outside quotes and brackets
				if (where < 0 && lower.startsWith("where ", i + 1)) {
					where = i;
				} else if (where >= 0 && (lower.startsWith("and ", i + 1) || lower.startsWith("and(", i + 1)
						|| lower.startsWith("order by ", i + 1) || lower.startsWith("group by ", i + 1)
						|| lower.startsWith("having ", i + 1))) {
					// cuts fall at the blank before each top-level and, order by, group by or
					// having after the where
					cuts.add(i);
				}
			}
		}
		// a query without a top-level where is given back unchanged
		if (where < 0) {
			return sql;
		}
		cuts.add(sql.length());
		StringBuilder sb = new StringBuilder(sql.substring(0, cuts.get(0)));
		for (int i = 0; i < cuts.size() - 1; i++) {
			String part = sql.substring(cuts.get(i), cuts.get(i + 1));
			// a part between two cuts is dropped when it holds a ?, e.g. "select * from t where 1
			// = 1 and a = ? and b = 'x' order by c" keeps "where 1 = 1 and b = 'x' order by c"
			if (part.indexOf('?') < 0) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * a search text as an upper case like pattern matching its letters in order (zs -> Z%S)
	 */
	public static String getQueryMatchToUpper(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// only the ends are trimmed; inner spaces are kept as characters of the pattern
		for (char c : str.trim().toUpperCase().toCharArray()) {
			if (sb.length() > 0) {
				sb.append('%');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String filterTrimToUpper(Object value) {
		return value == null ? "" : String.valueOf(value).trim().toUpperCase();
	}

	// ----------------------------------------------------------------- lists and strings

	public static String getStringFromList(List<?> list, String separator) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(o);
		}
		return sb.toString();
	}

	/**
	 * the non empty items of a separated string
	 */
	public static List<String> getListFromString(String str, String separator) {
		List<String> list = new ArrayList<>();
		if (isNotEmpty(str)) {
			// the separator is quoted so "." or "|" split literally; items are not trimmed, so "a,
			// b" gives "a" and " b"
			for (String s : str.split(Pattern.quote(separator))) {
				if (isNotEmpty(s)) {
					list.add(s);
				}
			}
		}
		return list;
	}

	public static String[] getArrayFromString(String str, String separator) {
		return getListFromString(str, separator).toArray(new String[0]);
	}

	public static String[] getArrayFromList(List<String> list) {
		return list == null ? new String[0] : list.toArray(new String[0]);
	}

	public static List<Object> getListFromArray(String[] array) {
		return new ArrayList<Object>(Arrays.asList(array));
	}

	public static String getNewStringFilterNull(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	public static String getStringFromObject(Object obj) {
		return getNewStringFilterNull(obj);
	}

	/**
	 * the separated list without the given item
	 */
	public static String filterStrFromValue(String value, String str, String separator) {
		List<String> list = getListFromString(value, separator);
		// only the first equal item is removed
		list.remove(str);
		return getStringFromList(list, separator);
	}

	/**
	 * the value without the given ending
	 */
	public static String filterLastStrFromValue(String value, String end) {
		if (value != null && isNotEmpty(end) && value.endsWith(end)) {
			return value.substring(0, value.length() - end.length());
		}
		return value;
	}

	/**
	 * the name without the characters a file name may not hold
	 */
	public static String filterSystemFileName(String name) {
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "");
	}

	/**
	 * the text without quotes, backslashes and line breaks
	 */
	public static String filterInvalidCharacter(String str) {
		return str == null ? null : str.replaceAll("['\"\\\\\\r\\n]", "");
	}

	/**
	 * the text on one line, without html tags (for a title attribute)
	 */
	public static String filterHtmlWrap(String str) {
		// tags and runs of line breaks each become one space
		return str == null ? "" : str.replaceAll("<[^>]*>", " ").replaceAll("[\\r\\n]+", " ");
	}

	public static String replaceNtoBr(Object obj) {
		return obj == null ? "" : String.valueOf(obj).replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/**
	 * html escaped text
	 */
	public static String enCodeHtml(String str) {
		if (str == null) {
			return "";
		}
		// & is replaced first so that the entities added after it are not escaped twice
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * html escaped text with its line breaks as br
	 */
	public static String enCodeHtml2(String str) {
		return replaceNtoBr(enCodeHtml(str));
	}

	/**
	 * the first len characters
	 */
	public static String cutString(String str, int len) {
		// len must not be negative
		return str == null || str.length() <= len ? str : str.substring(0, len);
	}

	/**
	 * the spelling of a name, used to search it by letters: Chinese characters in pinyin (first reading, no tones),
	 * the rest as it is, upper case, without spaces
	 */
	public static String getPingYin(String name) {
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// whitespace is removed first: "张 三" gives "ZHANGSAN"
		for (char c : name.replaceAll("\\s+", "").toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LoggerUtils.error(StringUtils.class, e);
			}
			// the first reading of a character with several; characters without a reading are only
			// upper-cased
			sb.append(readings == null || readings.length == 0 ? String.valueOf(c).toUpperCase() : readings[0]);
		}
		return sb.toString();
	}

	/**
	 * the names of the scopes of a comma separated list, from the messages prefix + scope
	 */
	public static String getScopeName(String scopes, String prefix) {
		List<String> names = new ArrayList<>();
		for (String scope : getListFromString(scopes, ",")) {
			names.add(I18nUtils.getMessage(prefix + scope));
		}
		return getStringFromList(names, ", ");
	}

	/**
	 * the level values and texts of a cascaded option, from its root: "v1,v2@@t1/t2"
	 */
	public static String getLevelValueAndTextByOption(DataOptionDO option) {
		if (option == null) {
			return "";
		}
		List<String> values = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		// walks the parent ids up to the root, adding each level at the front so the root comes
		// first
		for (DataOptionDO o = option; o != null; o = isEmpty(o.getParentId()) ? null
				: ConstantUtils.getDataOptionByIdFromCache(o.getParentId())) {
			values.add(0, o.getId());
			texts.add(0, o.getName());
		}
		return getStringFromList(values, ",") + Constant.CONNECT_SIGN_1 + getStringFromList(texts, "/");
	}

	/**
	 * the level texts of a cascaded option, from its root: "t1/t2"
	 */
	public static String getLevelTextByOption(DataOptionDO option) {
		String valueAndText = getLevelValueAndTextByOption(option);
		// split takes CONNECT_SIGN_1 as a regular expression; part 1 holds the texts
		return isEmpty(valueAndText) ? "" : valueAndText.split(Constant.CONNECT_SIGN_1)[1];
	}

	/**
	 * css icon of a field html type
	 */
	public static String getIconByFieldHtmlType(String htmlType) {
		return FIELD_ICONS.getOrDefault(htmlType, "fa fa-square");
	}

	/**
	 * default icon of the i-th top menu without one
	 */
	public static String getMenuDefaultIcon(int i) {
		// e.g. i = 9 gives 9 % 8 = 1, "fa fa-tasks"
		return MENU_ICONS[Math.abs(i) % MENU_ICONS.length];
	}

	// ----------------------------------------------------------------- numbers

	public static Double getDoubleFromObject(Object obj) {
		if (isEmpty(obj)) {
			// empty values, "" and "null" included, give 0
			return 0d;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		String str = String.valueOf(obj).trim();
		if (str.endsWith("px")) {// a column width of a list view, such as "150px"
			str = str.substring(0, str.length() - 2);
		}
		// any other text that is not a number throws NumberFormatException
		return Double.valueOf(str);
	}

	public static Integer getIntegerFromObject(Object obj) {
		// the decimals are cut toward zero: 2.9 gives 2, -2.9 gives -2
		return getDoubleFromObject(obj).intValue();
	}

	public static Double formatNumber(double value, int scale) {
		// BigDecimal.valueOf goes through the shortest text of the double, so 2.675 at scale 2
		// gives 2.68
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static Float formatNumber(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * the number with exactly scale decimals, "" for null
	 */
	public static String formatNumberToStr(Double value, int scale) {
		// 2.5 at scale 2 gives "2.50"; toPlainString never writes an exponent
		return value == null ? "" : BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * the number with at most scale decimals (no trailing zeros), "" when empty; a text that is
	 * no number (or NaN, Infinity) is given back as it is
	 */
	public static String getNumberFromObject(Object obj, int scale) {
		if (isEmpty(obj)) {
			return "";
		}
		String str = String.valueOf(obj).trim();
		// wider than isNumber: ".5" and "1e3" are formatted as well
		if (!str.matches("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?")) {
			return str;
		}
		StringBuilder pattern = new StringBuilder("0");
		for (int i = 0; i < scale; i++) {
			// scale 2 gives the pattern "0.##": 3.10 gives "3.1", 3.456 gives "3.46"; scale 0
			// rounds to a whole number
			pattern.append(i == 0 ? ".#" : "#");
		}
		DecimalFormat df = new DecimalFormat(pattern.toString());
		df.setRoundingMode(RoundingMode.HALF_UP);
		// read as a BigDecimal from the text, so no double rounding comes in
		return df.format(new BigDecimal(str));
	}

	/**
	 * a percentage value with its sign: 50%
	 */
	public static String getPercentFromObject(Object obj) {
		// 50 gives "50%", 12.345 gives "12.3%"
		return (isEmpty(obj) ? "0" : getNumberFromObject(obj, 1)) + "%";
	}

	/**
	 * a percentage value in a round badge
	 */
	public static String getPercentCircleFromObject(Object obj) {
		return "<span class='percent-circle'>" + getPercentFromObject(obj) + "</span>";
	}

	/**
	 * the share of part in total, in brackets: (25.0%)
	 */
	public static String getPercentAndSymbolByCalc(int total, int part) {
		// a total of 0 gives (0.0%); 1 of 4 gives (25.0%)
		double percent = total == 0 ? 0 : part * 100.0 / total;
		return "(" + formatNumberToStr(percent, 1) + "%)";
	}

	public static String getFormatNumberThreeDigits(int num) {
		// 7 gives "007"; more digits are kept: 1234 stays "1234"
		return String.format("%03d", num);
	}

	/**
	 * a byte count in B, KB, MB or GB
	 */
	public static String fileSizeConversion(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// 1536 gives "1.50 KB", 512 gives "512 B"; TB is the largest unit
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return (unit == 0 ? String.valueOf(size) : formatNumberToStr(value, 2)) + " " + units[unit];
	}
}
