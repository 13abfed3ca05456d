/*
 * Maps one row of en_field and also serves as the form-side model of a field. Stored columns are
 * the fields without @Transient. Everything marked @Transient lives only in memory, filled from
 * the defaultRule JSON or from form input, and is kept across a save only if it is written back
 * into a stored column. The string constants give the codes held in htmlType, fieldType, list-view
 * column maps, column-name prefixes and the default-rule properties. clone makes a shallow copy,
 * so lists, dates and the data map stay shared with the original.
 */
package com.dream.field.domain;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.platform.vo.ImportVo;
import com.dream.system.domain.UserDO;

/**
 * <pre>
 * Description: a field of an object type: system column, custom column (in the ext table), common field shared
 * by several types, or a field group. The type-specific settings (lengths, sources, default rules ...) are kept
 * as JSON in defaultRule and spread into the transient properties by FieldService.
 * </pre>
 */
@Entity
@Table(name = "en_field")
public class FieldDO implements Cloneable {

	/** html types (htmlType) */
	public static final String FIELD_TYPE_TEXT = "TEXT";
	public static final String FIELD_TYPE_AREA = "AREA";
	public static final String FIELD_TYPE_FORMATAREA = "FORMATAREA";
	public static final String FIELD_TYPE_SELECT = "SELECT";
	public static final String FIELD_TYPE_RADIO = "RADIO";
	public static final String FIELD_TYPE_CHECKBOX = "CHECKBOX";
	public static final String FIELD_TYPE_NUMBER = "NUMBER";
	public static final String FIELD_TYPE_DATE = "DATE";
	public static final String FIELD_TYPE_USER = "USER";
	public static final String FIELD_TYPE_DEPT = "DEPT";
	public static final String FIELD_TYPE_PJT = "PJT";
	public static final String FIELD_TYPE_PRD = "PRD";
	public static final String FIELD_TYPE_SIGN = "SIGN";
	public static final String FIELD_TYPE_SCENE = "SCENE";
	/**
	 * This group code belongs to htmlType, while FIELD_TYPE_GROUP (G) belongs to fieldType. The
	 * two group codes are compared against different properties and cannot be used in place of
	 * each other.
	 */
	public static final String FIELD_TYPE_CUSTOM_GROUP = "GROUP";
	/** field kinds (fieldType) */
	public static final String FIELD_TYPE_SYSTEM = "S";
	/**
	 * These codes are held in fieldType. A custom field's column name starts with
	 * CUSTOM_FIELD_PREFIX and a common field's with COMMON_FIELD_PREFIX.
	 */
	public static final String FIELD_TYPE_CUSTOM = "C";
	public static final String FIELD_TYPE_COMMON = "P";
	public static final String FIELD_TYPE_GROUP = "G";
	/** column types of list views ('t' of a view column) */
	public static final String FIELD_TYPE_ID = "ID";
	/**
	 * View-column types mix these codes with htmlType codes such as SELECT or DEPT, as
	 * FIELD_TYPE_GROUP3 and FIELD_TYPE_UNIT show. Both kinds are held under the same t key of a
	 * column.
	 */
	public static final String FIELD_TYPE_TIME = "TIME";
	public static final String FIELD_TYPE_BUTTON = "BUTTON";
	public static final String FIELD_TYPE_SN = "SN";
	/** column types that filter by a list of ids */
	public static final String FIELD_TYPE_GROUP3 = "SELECT,RADIO,CHECKBOX,USER,DEPT,PJT";
	/** column types whose query adds a name column after the id */
	public static final String FIELD_TYPE_UNIT = "DEPT,PJT,PRD";
	/** the filter value that also matches empty cells */
	public static final String FIELD_TYPE_EMPTY = "EMPTY";
	/** column names shown with their own rendering */
	public static final String FIELD_TYPE_NAME = "name";
	/**
	 * Like FIELD_TYPE_NAME, these are column names of the record rather than type codes. They are
	 * matched against a column's field name, not its type.
	 */
	public static final String FIELD_TYPE_SHOWNAME = "showName";
	public static final String FIELD_TYPE_SEX = "sex";

	/** keys of a list view column */
	public static final String FIELD_FIELD = "f";
	public static final String FIELD_TYPE = "t";
	/**
	 * Each key is a single letter, so a column could read, for example, f=showName, t=TEXT, w=120.
	 */
	public static final String FIELD_WIDTH = "w";
	public static final String FIELD_ID = "i";
	public static final String FIELD_SORTABLE = "s";
	public static final String FIELD_SEARCH = "h";
	public static final String FIELD_REMIND = "r";
	public static final String FIELD_ISREQUIRED = "r";
	public static final String FIELD_CANMATCH = "c";

	/** query objects of the field lists: common fields, common fields to link, fields to put in a group (suffix) */
	public static final String FIELD_VIEW_COM = "COM";
	public static final String FIELD_VIEW_COM_LINK = "COM_LINK";
	/**
	 * Used as a suffix and appended to a base name: ABC plus _GROUP_LINK gives ABC_GROUP_LINK. The
	 * leading underscore is part of the value.
	 */
	public static final String FIELD_VIEW_GROUP_LINK = "_GROUP_LINK";

	/** column name prefixes of custom and common fields: prefix, html type letters, '_', number */
	public static final String CUSTOM_FIELD_PREFIX = "cus_";
	/**
	 * Each custom prefix extends cus_. For example, CUSTOM_FIELD_SELECT_PREFIX is cus_s_, so a
	 * column named cus_s_3 also starts with cus_. A test for cus_ alone therefore matches every
	 * custom column, whatever its html type.
	 */
	public static final String CUSTOM_FIELD_AREA_PREFIX = CUSTOM_FIELD_PREFIX + "a_";
	public static final String CUSTOM_FIELD_FORMATAREA_PREFIX = CUSTOM_FIELD_PREFIX + "f_";
	public static final String CUSTOM_FIELD_SELECT_PREFIX = CUSTOM_FIELD_PREFIX + "s_";
	public static final String CUSTOM_FIELD_CHECKBOX_PREFIX = CUSTOM_FIELD_PREFIX + "c_";
	public static final String CUSTOM_FIELD_USER_PREFIX = CUSTOM_FIELD_PREFIX + "u_";
	/**
	 * These prefixes use two letters where the others use one, so the number after the prefix
	 * starts at a different offset. In cus_dt_4 the number is at index 7; in cus_s_4 it is at
	 * index 6.
	 */
	public static final String CUSTOM_FIELD_DEPT_PREFIX = CUSTOM_FIELD_PREFIX + "dt_";
	public static final String CUSTOM_FIELD_PJT_PREFIX = CUSTOM_FIELD_PREFIX + "pt_";
	/**
	 * The common prefixes are built on com_ in the same way as the custom ones. For example,
	 * COMMON_FIELD_USER_PREFIX is com_u_.
	 */
	public static final String COMMON_FIELD_PREFIX = "com_";
	public static final String COMMON_FIELD_FORMATAREA_PREFIX = COMMON_FIELD_PREFIX + "f_";
	public static final String COMMON_FIELD_SELECT_PREFIX = COMMON_FIELD_PREFIX + "s_";
	public static final String COMMON_FIELD_RADIO_PREFIX = COMMON_FIELD_PREFIX + "r_";
	public static final String COMMON_FIELD_CHECKBOX_PREFIX = COMMON_FIELD_PREFIX + "c_";
	public static final String COMMON_FIELD_USER_PREFIX = COMMON_FIELD_PREFIX + "u_";
	public static final String COMMON_FIELD_DEPT_PREFIX = COMMON_FIELD_PREFIX + "dt_";
	public static final String COMMON_FIELD_PJT_PREFIX = COMMON_FIELD_PREFIX + "pt_";

	/** layouts on a form: half row, full row, not placed */
	public static final String LAYOUT_T = "T";
	public static final String LAYOUT_F = "F";
	public static final String LAYOUT_O = "O";

	/** number formats: decimal, percent (I: lamp) */
	public static final String NUMBER_FORMAT_D = "D";
	public static final String NUMBER_FORMAT_P = "P";

	/** date formats */
	public static final String DATE_FORMAT_Y = "Y";
	public static final String DATE_FORMAT_YM = "YM";
	public static final String DATE_FORMAT_YMD = "YMD";
	public static final String DATE_FORMAT_YMDHM = "YMDHM";
	public static final String DATE_FORMAT_YMDHMS = "YMDHMS";
	/**
	 * The scope formats extend YMD and YMDHMS with a suffix, so YMD_SCOPE also starts with YMD.
	 * Telling the two apart needs an equality test, not a prefix test.
	 */
	public static final String DATE_FORMAT_YMD_SCOPE = "YMD_SCOPE";
	public static final String DATE_FORMAT_YMDHMS_SCOPE = "YMDHMS_SCOPE";

	/** default rules: current date, fixed date, period date */
	public static final String DATE_RULE_CD = "CD";
	public static final String DATE_RULE_FD = "FD";
	public static final String DATE_RULE_PD = "PD";
	/** current user's department, fixed department */
	public static final String DEPT_RULE_CD = "CD";
	/**
	 * DATE_RULE_CD and DEPT_RULE_CD are both CD, and the two FD constants match in the same way. A
	 * code's meaning comes from the property holding it, dateDefaultRule or deptDefaultRule, not
	 * from the value alone.
	 */
	public static final String DEPT_RULE_FD = "FD";
	/** current user, fixed users, system role, project role, department role */
	public static final String USER_RULE_CS = "CS";
	public static final String USER_RULE_FU = "FU";
	public static final String USER_RULE_SR = "SR";
	public static final String USER_RULE_PR = "PR";
	public static final String USER_RULE_DR = "DR";
	/** sign colors: none, set by the sign's own class */
	public static final String SIGN_RULE_NONE = "NONE";
	public static final String SIGN_RULE_ZDY = "ZDY";

	/**
	 * No generator is declared, so an id must be assigned before persisting. The seven-argument
	 * constructor sets one; the two-argument constructor leaves it null.
	 */
	@Id
	private String id;
	private String colName;
	private String showName;
	/** the object type; for a common field all linked types, comma separated */
	@Column(length = 2000)
	private String objectType;
	/** S, C, P, G */
	private String fieldType;
	private String htmlType;
	/** the column type in the ext table */
	private String dataType;
	/**
	 * A Double, null when unset. displayWidthStr is a separate transient string, and nothing here
	 * keeps the two in step.
	 */
	private Double displayWidth;
	private String layout;
	/** the field group */
	private String parentId;
	private Integer orderNum;
	private String isCommon;
	/** kept in a table column */
	private String isDBField = "Y";
	/**
	 * Declared as a text column, so its length is not bound by the default string column size.
	 * defaultRule and remark use the same declaration.
	 */
	@Column(columnDefinition = "text")
	private String defaultValue;
	/** JSON of the type-specific settings */
	@Column(columnDefinition = "text")
	private String defaultRule;
	private String extendClass;
	private String showMobile;
	private String isAllowSort;
	private String isReaded;
	private String isReseted;
	private String isFilter;
	private String isSort;
	private String isDefaultSort;
	private String yellowLight;
	@Column(columnDefinition = "text")
	private String remark;
	/**
	 * Set to Y by the field initialiser under every constructor, including the no-argument one JPA
	 * uses. A new field is therefore valid unless set otherwise, and a row read from the table
	 * replaces this with the stored value. isDBField starts at Y in the same way.
	 */
	private String isValid = "Y";
	private String creatorId;
	private Date createdTime;
	private String modifyId;
	private Date modifyTime;

	@Transient
	private String isRequired;
	@Transient
	private String isRecorded;
	@Transient
	private String isShowed;
	@Transient
	private String isSeached;
	/**
	 * Lengths, rows, limits and number bounds are held as strings. Callers must parse them before
	 * use and must handle an empty value.
	 */
	@Transient
	private String textLength;
	@Transient
	private String textDefault;
	@Transient
	private String areaRows;
	@Transient
	private String areaIsLimit;
	@Transient
	private String areaLength;
	@Transient
	private String areaDefault;
	@Transient
	private String formatareaDefault;
	@Transient
	private String setCascade;
	@Transient
	private String selectSource;
	@Transient
	private String selectDefault;
	@Transient
	private String selectDefaultLevelValue;
	@Transient
	private String selectDefaultLevelText;
	@Transient
	private String radioSource;
	@Transient
	private String radioDefault;
	@Transient
	private String checkboxSource;
	@Transient
	private String checkboxDefault;
	@Transient
	private String numberFormat;
	@Transient
	private String numberMin;
	@Transient
	private String numberMax;
	@Transient
	private String numberPrecision;
	@Transient
	private String numberValue;
	@Transient
	private String unitId;
	@Transient
	private String unitName;
	/**
	 * greenLight and redLight are transient, while yellowLight is a stored column. Only the yellow
	 * threshold survives a save without being copied into defaultRule.
	 */
	@Transient
	private String greenLight;
	@Transient
	private String redLight;
	@Transient
	private String dateDefaultRule;
	@Transient
	private String dateFormatRule;
	@Transient
	private String fixedDate;
	@Transient
	private String periodDate;
	@Transient
	private String periodDateText;
	@Transient
	private String periodDateLevelValue;
	@Transient
	private String userDefaultRule;
	@Transient
	private String userIsMul;
	@Transient
	private String userDefault;
	@Transient
	private String userDefaultText;
	/**
	 * A list of UserDO objects kept alongside the string userDefault. The two are set separately,
	 * and nothing in this class keeps them in step.
	 */
	@Transient
	private List<UserDO> userDefaultList;
	@Transient
	private String userSysRoleDefault;
	@Transient
	private String userSysRoleDefaultText;
	@Transient
	private String userPjtRoleDefault;
	@Transient
	private String userPjtRoleDefaultText;
	@Transient
	private String userPrdRoleDefault;
	@Transient
	private String userDptRoleDefault;
	@Transient
	private String userDptRoleDefaultText;
	@Transient
	private String deptDefaultRule;
	@Transient
	private String deptDefault;
	@Transient
	private String deptDefaultText;
	@Transient
	private String signDefaultRule;
	/**
	 * Colours are transient here, unlike the stored bgColor and fColor columns of DataOptionDO.
	 */
	@Transient
	private String bgColor;
	@Transient
	private String fColor;
	/** ids of the fields put in this group, from the form */
	@Transient
	private String groupFieldIds;
	/** the field before it, from the form */
	@Transient
	private String preFieldId;
	@Transient
	private List<Select> sourceList;
	@Transient
	private List<Tree<DataOptionDO>> optionList;
	@Transient
	private List<Select> mappingList;
	/**
	 * The member fields of a group. clone shares this list, so adding a child through a clone's
	 * list also changes the original's.
	 */
	@Transient
	private List<FieldDO> childrenList;
	@Transient
	private String htmlTypeText;
	@Transient
	private String displayWidthStr;
	@Transient
	private String isOnlyRead;
	/** the field's form attributes as JSON */
	@Transient
	private String defaultJson;
	/** import: the allowed values */
	@Transient
	private List<ImportVo> items;
	/** import: the longest text allowed */
	@Transient
	private int maxLength;
	/** import: several users allowed */
	@Transient
	private boolean multiply;

	/** the record data the form is built for */
	@Transient
	public Map<String, Object> dataMap;

	/**
	 * JPA creates the object through this constructor before filling the columns. The field
	 * initialisers still set isDBField and isValid to Y first.
	 */
	public FieldDO() {
	}

	/** an import column that is no field */
	public FieldDO(String colName, String showName) {
		// Only the two names are set. id, objectType and htmlType stay null, so code handling
		// import columns must allow for null there.
		this.colName = colName;
		this.showName = showName;
	}

	public FieldDO(String colName, String showName, boolean multiply) {
		this(colName, showName);
		// The same as the two-argument form plus the flag. For example, FieldDO(col, name, true)
		// builds an import column that accepts several users.
		this.multiply = multiply;
	}

	/** a field that is built in code, not stored */
	public FieldDO(String id, String colName, String showName, String objectType, String htmlType, String layout, String isRequired) {
		// Chains to the name constructor first, then sets the rest. isRequired is transient, so
		// for fields built this way it lives only in memory.
		this(colName, showName);
		this.id = id;
		this.objectType = objectType;
		this.htmlType = htmlType;
		this.layout = layout;
		this.isRequired = isRequired;
	}

	@Override
	public FieldDO clone() {
		// Object.clone copies each field reference as is. Strings are immutable, so sharing them
		// does no harm. But sourceList, optionList, childrenList, items, userDefaultList, dataMap
		// and the Date objects are the same instances in both copies.
		try {
			return (FieldDO) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot occur because the class implements Cloneable. Wrapping it keeps clone
			// free of a checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the same map instance the setter stored. The field is also public, so it can be read
	 * or replaced directly.
	 */
	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * For a common field this is a comma-separated list of linked types. An equality test against
	 * one type id fails for such a field, so a split or containment test is needed.
	 */
	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getHtmlType() {
		return htmlType;
	}

	public void setHtmlType(String htmlType) {
		this.htmlType = htmlType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Double getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(Double displayWidth) {
		this.displayWidth = displayWidth;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * Holds the id of the group, which is another FieldDO. childrenList is the in-memory side of
	 * the same link and is not filled from this value here.
	 */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * An Integer, null when unset.
	 */
	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(String isCommon) {
		this.isCommon = isCommon;
	}

	public String getIsDBField() {
		return isDBField;
	}

	public void setIsDBField(String isDBField) {
		this.isDBField = isDBField;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the raw JSON text only. The transient settings are not derived from it in this
	 * class, so getTextLength right after a load gives null until the JSON has been spread.
	 */
	public String getDefaultRule() {
		return defaultRule;
	}

	/**
	 * Stores the text only. The transient settings are not re-read from it.
	 */
	public void setDefaultRule(String defaultRule) {
		this.defaultRule = defaultRule;
	}

	public String getExtendClass() {
		return extendClass;
	}

	public void setExtendClass(String extendClass) {
		this.extendClass = extendClass;
	}

	public String getShowMobile() {
		return showMobile;
	}

	public void setShowMobile(String showMobile) {
		this.showMobile = showMobile;
	}

	public String getIsAllowSort() {
		return isAllowSort;
	}

	public void setIsAllowSort(String isAllowSort) {
		this.isAllowSort = isAllowSort;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getIsReseted() {
		return isReseted;
	}

	public void setIsReseted(String isReseted) {
		this.isReseted = isReseted;
	}

	public String getIsFilter() {
		return isFilter;
	}

	public void setIsFilter(String isFilter) {
		this.isFilter = isFilter;
	}

	public String getIsSort() {
		return isSort;
	}

	public void setIsSort(String isSort) {
		this.isSort = isSort;
	}

	public String getIsDefaultSort() {
		return isDefaultSort;
	}

	public void setIsDefaultSort(String isDefaultSort) {
		this.isDefaultSort = isDefaultSort;
	}

	public String getYellowLight() {
		return yellowLight;
	}

	public void setYellowLight(String yellowLight) {
		this.yellowLight = yellowLight;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifyId() {
		return modifyId;
	}

	public void setModifyId(String modifyId) {
		this.modifyId = modifyId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getIsRecorded() {
		return isRecorded;
	}

	public void setIsRecorded(String isRecorded) {
		this.isRecorded = isRecorded;
	}

	public String getIsShowed() {
		return isShowed;
	}

	public void setIsShowed(String isShowed) {
		this.isShowed = isShowed;
	}

	public String getIsSeached() {
		return isSeached;
	}

	public void setIsSeached(String isSeached) {
		this.isSeached = isSeached;
	}

	public String getTextLength() {
		return textLength;
	}

	public void setTextLength(String textLength) {
		this.textLength = textLength;
	}

	public String getTextDefault() {
		return textDefault;
	}

	public void setTextDefault(String textDefault) {
		this.textDefault = textDefault;
	}

	public String getAreaRows() {
		return areaRows;
	}

	public void setAreaRows(String areaRows) {
		this.areaRows = areaRows;
	}

	public String getAreaIsLimit() {
		return areaIsLimit;
	}

	public void setAreaIsLimit(String areaIsLimit) {
		this.areaIsLimit = areaIsLimit;
	}

	public String getAreaLength() {
		return areaLength;
	}

	public void setAreaLength(String areaLength) {
		this.areaLength = areaLength;
	}

	public String getAreaDefault() {
		return areaDefault;
	}

	public void setAreaDefault(String areaDefault) {
		this.areaDefault = areaDefault;
	}

	public String getFormatareaDefault() {
		return formatareaDefault;
	}

	public void setFormatareaDefault(String formatareaDefault) {
		this.formatareaDefault = formatareaDefault;
	}

	public String getSetCascade() {
		return setCascade;
	}

	public void setSetCascade(String setCascade) {
		this.setCascade = setCascade;
	}

	public String getSelectSource() {
		return selectSource;
	}

	public void setSelectSource(String selectSource) {
		this.selectSource = selectSource;
	}

	public String getSelectDefault() {
		return selectDefault;
	}

	public void setSelectDefault(String selectDefault) {
		this.selectDefault = selectDefault;
	}

	public String getSelectDefaultLevelValue() {
		return selectDefaultLevelValue;
	}

	public void setSelectDefaultLevelValue(String selectDefaultLevelValue) {
		this.selectDefaultLevelValue = selectDefaultLevelValue;
	}

	public String getSelectDefaultLevelText() {
		return selectDefaultLevelText;
	}

	public void setSelectDefaultLevelText(String selectDefaultLevelText) {
		this.selectDefaultLevelText = selectDefaultLevelText;
	}

	public String getRadioSource() {
		return radioSource;
	}

	public void setRadioSource(String radioSource) {
		this.radioSource = radioSource;
	}

	public String getRadioDefault() {
		return radioDefault;
	}

	public void setRadioDefault(String radioDefault) {
		this.radioDefault = radioDefault;
	}

	public String getCheckboxSource() {
		return checkboxSource;
	}

	public void setCheckboxSource(String checkboxSource) {
		this.checkboxSource = checkboxSource;
	}

	public String getCheckboxDefault() {
		return checkboxDefault;
	}

	public void setCheckboxDefault(String checkboxDefault) {
		this.checkboxDefault = checkboxDefault;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	public String getNumberMin() {
		return numberMin;
	}

	public void setNumberMin(String numberMin) {
		this.numberMin = numberMin;
	}

	public String getNumberMax() {
		return numberMax;
	}

	public void setNumberMax(String numberMax) {
		this.numberMax = numberMax;
	}

	public String getNumberPrecision() {
		return numberPrecision;
	}

	public void setNumberPrecision(String numberPrecision) {
		this.numberPrecision = numberPrecision;
	}

	public String getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(String numberValue) {
		this.numberValue = numberValue;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getGreenLight() {
		return greenLight;
	}

	public void setGreenLight(String greenLight) {
		this.greenLight = greenLight;
	}

	public String getRedLight() {
		return redLight;
	}

	public void setRedLight(String redLight) {
		this.redLight = redLight;
	}

	public String getDateDefaultRule() {
		return dateDefaultRule;
	}

	public void setDateDefaultRule(String dateDefaultRule) {
		this.dateDefaultRule = dateDefaultRule;
	}

	public String getDateFormatRule() {
		return dateFormatRule;
	}

	public void setDateFormatRule(String dateFormatRule) {
		this.dateFormatRule = dateFormatRule;
	}

	public String getFixedDate() {
		return fixedDate;
	}

	public void setFixedDate(String fixedDate) {
		this.fixedDate = fixedDate;
	}

	public String getPeriodDate() {
		return periodDate;
	}

	public void setPeriodDate(String periodDate) {
		this.periodDate = periodDate;
	}

	public String getPeriodDateText() {
		return periodDateText;
	}

	public void setPeriodDateText(String periodDateText) {
		this.periodDateText = periodDateText;
	}

	public String getPeriodDateLevelValue() {
		return periodDateLevelValue;
	}

	public void setPeriodDateLevelValue(String periodDateLevelValue) {
		this.periodDateLevelValue = periodDateLevelValue;
	}

	public String getUserDefaultRule() {
		return userDefaultRule;
	}

	public void setUserDefaultRule(String userDefaultRule) {
		this.userDefaultRule = userDefaultRule;
	}

	public String getUserIsMul() {
		return userIsMul;
	}

	public void setUserIsMul(String userIsMul) {
		this.userIsMul = userIsMul;
	}

	public String getUserDefault() {
		return userDefault;
	}

	public void setUserDefault(String userDefault) {
		this.userDefault = userDefault;
	}

	public String getUserDefaultText() {
		return userDefaultText;
	}

	public void setUserDefaultText(String userDefaultText) {
		this.userDefaultText = userDefaultText;
	}

	public List<UserDO> getUserDefaultList() {
		return userDefaultList;
	}

	public void setUserDefaultList(List<UserDO> userDefaultList) {
		this.userDefaultList = userDefaultList;
	}

	public String getUserSysRoleDefault() {
		return userSysRoleDefault;
	}

	public void setUserSysRoleDefault(String userSysRoleDefault) {
		this.userSysRoleDefault = userSysRoleDefault;
	}

	public String getUserSysRoleDefaultText() {
		return userSysRoleDefaultText;
	}

	public void setUserSysRoleDefaultText(String userSysRoleDefaultText) {
		this.userSysRoleDefaultText = userSysRoleDefaultText;
	}

	public String getUserPjtRoleDefault() {
		return userPjtRoleDefault;
	}

	public void setUserPjtRoleDefault(String userPjtRoleDefault) {
		this.userPjtRoleDefault = userPjtRoleDefault;
	}

	public String getUserPjtRoleDefaultText() {
		return userPjtRoleDefaultText;
	}

	public void setUserPjtRoleDefaultText(String userPjtRoleDefaultText) {
		this.userPjtRoleDefaultText = userPjtRoleDefaultText;
	}

	public String getUserPrdRoleDefault() {
		return userPrdRoleDefault;
	}

	public void setUserPrdRoleDefault(String userPrdRoleDefault) {
		this.userPrdRoleDefault = userPrdRoleDefault;
	}

	public String getUserDptRoleDefault() {
		return userDptRoleDefault;
	}

	public void setUserDptRoleDefault(String userDptRoleDefault) {
		this.userDptRoleDefault = userDptRoleDefault;
	}

	public String getUserDptRoleDefaultText() {
		return userDptRoleDefaultText;
	}

	public void setUserDptRoleDefaultText(String userDptRoleDefaultText) {
		this.userDptRoleDefaultText = userDptRoleDefaultText;
	}

	public String getDeptDefaultRule() {
		return deptDefaultRule;
	}

	public void setDeptDefaultRule(String deptDefaultRule) {
		this.deptDefaultRule = deptDefaultRule;
	}

	public String getDeptDefault() {
		return deptDefault;
	}

	public void setDeptDefault(String deptDefault) {
		this.deptDefault = deptDefault;
	}

	public String getDeptDefaultText() {
		return deptDefaultText;
	}

	public void setDeptDefaultText(String deptDefaultText) {
		this.deptDefaultText = deptDefaultText;
	}

	public String getSignDefaultRule() {
		return signDefaultRule;
	}

	public void setSignDefaultRule(String signDefaultRule) {
		this.signDefaultRule = signDefaultRule;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * The f after get is lower case, unlike DataOptionDO's getFColor. JPA reads the field
	 * directly, but the java.beans introspector derives the property name fColor from this getter
	 * and FColor from the other.
	 */
	public String getfColor() {
		return fColor;
	}

	public void setfColor(String fColor) {
		this.fColor = fColor;
	}

	/**
	 * One string of ids from the form. Nothing in this class applies it to the parentId of the
	 * listed fields.
	 */
	public String getGroupFieldIds() {
		return groupFieldIds;
	}

	public void setGroupFieldIds(String groupFieldIds) {
		this.groupFieldIds = groupFieldIds;
	}

	/**
	 * Transient, so the chosen position is kept only if it is turned into orderNum values before
	 * saving.
	 */
	public String getPreFieldId() {
		return preFieldId;
	}

	public void setPreFieldId(String preFieldId) {
		this.preFieldId = preFieldId;
	}

	public List<Select> getSourceList() {
		return sourceList;
	}

	public void setSourceList(List<Select> sourceList) {
		this.sourceList = sourceList;
	}

	public List<Tree<DataOptionDO>> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<Tree<DataOptionDO>> optionList) {
		this.optionList = optionList;
	}

	public List<Select> getMappingList() {
		return mappingList;
	}

	public void setMappingList(List<Select> mappingList) {
		this.mappingList = mappingList;
	}

	public List<FieldDO> getChildrenList() {
		return childrenList;
	}

	public void setChildrenList(List<FieldDO> childrenList) {
		this.childrenList = childrenList;
	}

	public String getHtmlTypeText() {
		return htmlTypeText;
	}

	public void setHtmlTypeText(String htmlTypeText) {
		this.htmlTypeText = htmlTypeText;
	}

	public String getDisplayWidthStr() {
		return displayWidthStr;
	}

	public void setDisplayWidthStr(String displayWidthStr) {
		this.displayWidthStr = displayWidthStr;
	}

	public String getIsOnlyRead() {
		return isOnlyRead;
	}

	public void setIsOnlyRead(String isOnlyRead) {
		this.isOnlyRead = isOnlyRead;
	}

	/**
	 * Separate from defaultRule: defaultRule is stored, while this value is transient and is lost
	 * on save.
	 */
	public String getDefaultJson() {
		return defaultJson;
	}

	public void setDefaultJson(String defaultJson) {
		this.defaultJson = defaultJson;
	}

	public List<ImportVo> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later changes to that list show through
	 * getItems.
	 */
	public void setItems(List<ImportVo> items) {
		this.items = items;
	}

	/**
	 * Returns 0 when never set, since the field is a primitive int. A caller reading 0 cannot tell
	 * an unset value from a zero limit.
	 */
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * false unless set by the three-argument constructor or by the setter.
	 */
	public boolean isMultiply() {
		return multiply;
	}

	public void setMultiply(boolean multiply) {
		this.multiply = multiply;
	}
}
