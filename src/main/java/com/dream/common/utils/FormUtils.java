/*
 * Turns request parameters and page configuration into form data: a flat parameter map becomes a
 * user entity, field types and units become selectable options, and page-configured fields become
 * compact JSON objects for the browser. The main path is getFormDataListByPageId. It loads
 * page/field pairs and, for an existing object, one query's worth of stored column values into
 * dataMap. It then adds synthetic task fields, runs field AOP prepare hooks and filters the
 * fields. Each remaining field goes to putFieldAttrToJson, which fills in its value or default.
 * dataMap is shared and mutated along the whole path, and the JSON object must already carry the
 * page flags before field attributes are added.
 */
package com.dream.common.utils;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.PlanDO;
import com.dream.platform.aop.impl.Aop;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UnitDO;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;
import com.dream.workflow.util.FormFieldUtil;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Has no fields and only static methods, so calls share state only through the maps and entities
 * passed in and the caches and services reached through ConstantUtils and ServiceConstant.
 */
public class FormUtils {
	
	/**
	 * 通过参数MAP获取新增加的数据对象
	 * @param paramsMap
	 * @throws Exception 
	 */
	public static Object[] getObjectAndExtend( Map<String,Object> paramsMap, HqlDao dao ) throws Exception {
		// Builds or updates one user from a flat parameter map and returns it in a one-element
		// array. For any object type other than "USER", the array stays null and null is returned.
		Object[] objArr = null;
		String objectId = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_ID);
		String objectType = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_OBJECTTYPE);
		// One current user and one timestamp feed both the creator and the modifier fields, so a
		// newly created user gets identical creation and modification data.
		String curUserId = ShiroUtils.getUserId();
		Date curDate = new Date();
		//用于查找是否存在相同用户名
		String username = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_USERNAME);
		// The username is read before this branch because, on create, it decides whether an
		// existing valid account is reused.
		if( "USER".equals( objectType ) ) { /* 人员 */
			UserDO user = new UserDO();
			// With no id, an existing valid user with the same username is loaded and updated
			// rather than a second account being created. Only when none exists is a fresh user
			// built with a new id and creator data.
			if( StringUtils.isEmpty(objectId) ) {
				//判断用户名是否存在
				user = dao.getObjectByHql( "from UserDO where username = ? and isValid = 'Y'", username );
				if( user == null ) {
					//新建需要初始化基本属性
					user = new UserDO();
					user.setId( ConstantUtils.getID() );
					user.setCreatorId( curUserId );
					user.setCreatedTime( curDate );
				}
			} else {
				//修改则按唯一标识加载已有对象
				user = (UserDO) dao.getObject( UserDO.class, objectId );
			}
			//获取参数
			String name = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_NAME);
			String jobnumber = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_JOBNUMBER);
			String password = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_PASSWORD);
			Integer sex = MapUtils.getInteger(paramsMap, FieldUtil.FIELD_NAME_SEX);
			String telephone = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_TELEPHONE);
			String email = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_EMAIL);
			String deptid = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_DEPTID);
			// The department falls back to the "departmentId" key when the standard field key is
			// empty.
			if( StringUtils.isEmpty(deptid) ) {
				deptid = MapUtils.getString(paramsMap, "departmentId");
			}
			String positionid = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_POSITIONID);
			String levelid = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_LEVELID);
			String birthdate = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_BIRTHDATE);
			String isworklog = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_ISWORKLOG);
			String joindate = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_JOINDATE);
			String officeaddress = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_OFFICEADDRESS);
			String roleIds = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_ROLEIDS);
			// Roles fall back to the "role" key when the standard roles key is empty.
			if( StringUtils.isEmpty(roleIds) ) {
				roleIds = MapUtils.getString(paramsMap, "role");
			}
			String introduction = MapUtils.getString(paramsMap, FieldUtil.FIELD_NAME_INTRODUCTION); //获取主页内容
			String maritalStatus = MapUtils.getString(paramsMap, "maritalStatus");
			user.setName( name );
			// The spell name is computed from the name just set, so it follows the submitted name.
			user.setSpellName(StringUtils.getPingYin( user.getName() ));
			user.setJobNumber( jobnumber );
			// An empty username leaves the stored one unchanged, which matters on edit forms that
			// omit it.
			if( StringUtils.isNotEmpty(username) ) {
				user.setUsername( username );
			}
			if( StringUtils.isNotEmpty(password) ) {
				// The hash takes user.getUsername() after the possible update above, so a new
				// username and password sent together are hashed with the new name. An empty
				// password keeps the stored hash.
				user.setPassword( MD5Utils.encrypt( user.getUsername(), password ) );
			}
			user.setSex( sex );
			user.setTelephone( telephone );
			user.setEmail( email );
			user.setDeptId( deptid );
			user.setPositionId( positionid );
			user.setLevelId( levelid );
			user.setMaritalStatus(maritalStatus);
			//设置部门名称
			if( StringUtils.isNotEmpty(deptid) ) {
				// The department name is only recomputed when a department is given; clearing
				// deptId leaves the previous deptName on the entity.
				user.setDeptName( ConstantUtils.getDeptNamesByIds( deptid ) );
			}
			// Birth and join dates are set only when non-empty, so blank inputs keep the stored
			// dates.
			if( StringUtils.isNotEmpty(birthdate) ) {
				user.setBirthDate( DateUtils.getDate(birthdate) );
			}
			user.setIsWorkLog( isworklog );
			if( StringUtils.isNotEmpty(joindate) ) {
				user.setJoinDate( DateUtils.getDate( joindate ) );
			}
			user.setOfficeAddress( officeaddress );
			user.setRoleIds( roleIds );
			
			user.setModifyId( curUserId );
			user.setModifyTime( curDate );
			// The user id is already set on every path (a new id or the loaded entity's), so the
			// rich-text introduction is processed against its owner's id.
			user.setIntroduction( FileUtil.getNewSummerNoteContent(user.getId(), "USER", introduction) );
			objArr = new Object[]{ user };
		}
		return objArr;
	}
	
	/**
	 * 获取FIELD类型
	 * @param curId
	 * @throws Exception
	 */
	public static List<Select> getFieldTypeList( String curId ) throws Exception {
		// Array order is the order of the returned list. The first eight types are marked basic by
		// the check below and the remaining four advanced.
		String[] typeArr = new String[]{
			FieldDO.FIELD_TYPE_TEXT,//文本框
			FieldDO.FIELD_TYPE_AREA,//多行文本框
			FieldDO.FIELD_TYPE_FORMATAREA,//格式化文本框
			FieldDO.FIELD_TYPE_SELECT,//选择框
			FieldDO.FIELD_TYPE_RADIO,//单选框
			FieldDO.FIELD_TYPE_CHECKBOX,//复选框
			FieldDO.FIELD_TYPE_NUMBER,//数字框
			FieldDO.FIELD_TYPE_DATE,//时间框
			FieldDO.FIELD_TYPE_USER,//人员
			FieldDO.FIELD_TYPE_DEPT,//部门
			FieldDO.FIELD_TYPE_PJT,//项目
			FieldDO.FIELD_TYPE_SIGN//标签
		};
		List<Select> list = new ArrayList<Select>();
		Select s = null;
		for (int i = 0; i < typeArr.length; i++) {
			s = new Select();
			s.setId(typeArr[i]);
			// The text is HTML: an icon element chosen by the type, followed by the localized
			// label under the key "field." plus the type.
			s.setText( "<i class='"+ StringUtils.getIconByFieldHtmlType(typeArr[i]) +" mr5'></i>" + I18nUtils.getMessage("field."+ typeArr[i]) );
			if( FieldDO.FIELD_TYPE_TEXT.equals(typeArr[i]) || 
				FieldDO.FIELD_TYPE_AREA.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_FORMATAREA.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_SELECT.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_RADIO.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_CHECKBOX.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_NUMBER.equals(typeArr[i]) ||
				FieldDO.FIELD_TYPE_DATE.equals(typeArr[i])	) {
				s.setType( Constant.SELECT_TYPE_BASIC );
			} else {
				//其余属于高级字段
				s.setType( Constant.SELECT_TYPE_HIGH );
			}
			// The match is case-insensitive. With a null curId, equalsIgnoreCase returns false and
			// nothing is checked.
			if( s.getId().equalsIgnoreCase( curId ) ) {
				s.setChecked( true );
			}
			list.add( s );
		}
		return list;
	}
	
	/**
	 * 获取单位类型
	 * @param curId 当前单位ID
	 * @throws Exception
	 */
	public static List<Select> getUnitTypeList( String curId ) throws Exception {
		// Produces one option per unit in the order the service returns them, keeping the unit's
		// own type as the option type. The option whose id matches curId case-insensitively is
		// checked.
		List<UnitDO> unitList = ServiceConstant.getUnitService().getUnitList();
		List<Select> list = new ArrayList<Select>();
		Select s = null;
		for (UnitDO unit : unitList) {
			s = new Select();
			s.setId(unit.getId());
			s.setText(unit.getName());
			s.setType(unit.getType());
			if( s.getId().equalsIgnoreCase(curId) ) {
				s.setChecked( true );
			}
			list.add(s);
		}
		return list;
	}
	
	/**
	 * 将字段基本属性存入到JSON中
	 */
	public static JSONObject putFieldAttrToJson( JSONObject json, FieldDO field, Map<String, Object> dataMap, String objectId ) throws JSONException{
		// Scratch holders, reused by every branch that serializes an option or user list into the
		// sv key.
		JSONArray defaultArray = null;
		JSONObject defaultJson = null;
		// Short keys keep the payload small: n is the shown name, ht the control type, cl the
		// column name. The branches below add v for the value and type-specific keys.
		json.put( "n", field.getShowName() );
		json.put( "ht", field.getHtmlType() );
		json.put( "cl", field.getColName() );
		//1. 查看是否为映射字段
		boolean isMapField = Constant.VALID_Y.equals( MapUtils.getString(dataMap, "isMapField") );
		// There are two paths. With no id and no "isMapField" flag, values come from the field's
		// configured defaults (a new object). Otherwise they come from dataMap, falling back to
		// defaults when the value is empty or the page asks for a reset through rs. A mapped field
		// therefore takes the value path even without an id.
		if( StringUtils.isEmpty( objectId ) && !isMapField ) {
			//2.1 如果没有传ID
			if( StringUtils.isEmpty(field.getDefaultValue()) && dataMap != null ) {
				// When the field has no configured default, the dataMap value for its column
				// becomes the default. This mutates the passed FieldDO, so every later
				// getDefaultValue call sees it.
				String dataValue = StringUtils.getNewStringFilterNull( dataMap.get( field.getColName() ) );
				field.setDefaultValue(dataValue);
			}
			if( FieldDO.FIELD_TYPE_TEXT.equals( field.getHtmlType() ) ) {
				json.put( "tl", field.getTextLength() );
				json.put( "v", StringUtils.isNotEmpty(field.getTextDefault()) ? field.getTextDefault() : "" );
			} else if( FieldDO.FIELD_TYPE_AREA.equals( field.getHtmlType() ) ) {
				json.put( "tl", field.getAreaLength() );
				json.put( "v", StringUtils.isNotEmpty(field.getAreaDefault()) ? field.getAreaDefault() : "" );
			} else if( FieldDO.FIELD_TYPE_FORMATAREA.equals( field.getHtmlType() ) ) {
				json.put( "v", field.getFormatareaDefault() );
			} else if( FieldDO.FIELD_TYPE_SELECT.equals( field.getHtmlType() ) ) {
				// Read-only selects show option names resolved from the cache instead of raw ids.
				if( Constant.VALID_Y.equals( json.get(PageDO.FIELD_SIGN_ISREADED) ) && StringUtils.isNotEmpty(field.getDefaultValue()) ) {
					json.put( "v", ConstantUtils.getDataOptionNamesByIdFromCache(field.getDefaultValue()) );
				} else {
					json.put( "v", StringUtils.isEmpty(field.getDefaultValue()) ? "" : field.getDefaultValue() );
				}
				json.put( "lv", field.getSelectDefaultLevelValue() );
				json.put( "lt", field.getSelectDefaultLevelText() );
				json.put( "sc", field.getSetCascade() );
				json.put( "is", field.getIsSeached() );
				if( StringUtils.isNotEmpty( field.getOptionList() ) ) {
					defaultArray = new JSONArray();
					if( Constant.VALID_Y.equals( field.getSetCascade() ) ) { /* 如果是层级设置 */
						// Cascading selects send the whole option tree as sv and split the default
						// option into level value and text, overwriting the lv and lt put above.
						// The split expects the value before CONNECT_SIGN_1 and the text after it;
						// split treats its argument as a regular expression.
						List<Tree<DataOptionDO>> optionTree = ServiceConstant.getFieldService().getDataOptionList( field.getSelectSource(), "", "N" ); /* 获取构造层级 */
						json.put( "sv", FormFieldUtil.getOptionStringFromTree(optionTree) );
						DataOptionDO optionDO = ConstantUtils.getDataOptionByIdFromCache( field.getDefaultValue() );
						String levelValueAndText = StringUtils.getLevelValueAndTextByOption( optionDO ); /* 获取默认初始值 */
						String levelValue = "";
						String levelText = "";
						if( StringUtils.isNotEmpty(levelValueAndText) ) {
							String[] valueArry = levelValueAndText.split( Constant.CONNECT_SIGN_1 );
							levelValue = valueArry[0];
							levelText = valueArry[1];
						}
						json.put( "lv", levelValue );
						json.put( "lt", levelText );
					} else {
						// For flat selects, an option is checked when its id equals the default or
						// it is already flagged as checked in the tree.
						for (Tree t : field.getOptionList()) {
							defaultJson = new JSONObject();
							//默认选中
							defaultJson.put( "checked", t.getId().equals(field.getDefaultValue()) || t.isChecked() );
							defaultJson.put( "id", t.getId() );
							defaultJson.put( "text", t.getText() );
							defaultArray.addItem( defaultJson );
						}
						json.put( "sv", defaultArray.toString() );
					}
				}
			} else if( FieldDO.FIELD_TYPE_RADIO.equals( field.getHtmlType() ) || FieldDO.FIELD_TYPE_CHECKBOX.equals( field.getHtmlType() ) ) {
				// Radio and checkbox use their own default getters, not getDefaultValue. Options
				// are serialized with the checked flags exactly as stored in the tree, plus a
				// name.
				if( FieldDO.FIELD_TYPE_RADIO.equals( field.getHtmlType() ) ) {
					json.put( "v", field.getRadioDefault() );
				} else {
					json.put( "v", field.getCheckboxDefault() );
				}
				if( StringUtils.isNotEmpty( field.getOptionList() ) ) {
					defaultArray = new JSONArray();
					for (Tree t : field.getOptionList()) {
						defaultJson = new JSONObject();
						defaultJson.put( "checked", t.isChecked() );
						defaultJson.put( "id", t.getId() );
						defaultJson.put( "text", t.getText() );
						defaultJson.put( "name", t.getName() );
						defaultArray.addItem( defaultJson );
					}
					json.put( "sv", defaultArray.toString() );
					//增加审批是否通过按钮
				} else if( TskDO.audit_field_result.equals(field.getColName()) ) {
					// With no configured options, the audit result column gets two fixed choices:
					// pass (VALID_Y), preselected, and fail (VALID_N), checked false.
					defaultArray = new JSONArray();
					defaultJson = new JSONObject();
					defaultJson.put( "checked", true );
					defaultJson.put( "id", Constant.VALID_Y );
					defaultJson.put( "text", "通过"  );
					defaultJson.put( "name", "通过" );
					defaultArray.addItem( defaultJson );
					defaultJson = new JSONObject();
					defaultJson.put( "checked", false );
					defaultJson.put( "id", Constant.VALID_N );
					defaultJson.put( "text", "未通过" );
					defaultJson.put( "name", "未通过" );
					defaultArray.addItem( defaultJson );
					json.put( "sv", defaultArray.toString() );
				}
			} else if( FieldDO.FIELD_TYPE_NUMBER.equals( field.getHtmlType() ) ) {
				// Number metadata carries f (format), deci (precision), max, min, and the red and
				// green light settings. unitName stays null without a configured unit and
				// otherwise comes from the unit cache.
				json.put( "v", StringUtils.getNumberFromObject( field.getNumberValue(), 1 ) );
				json.put( "f", StringUtils.getNewStringFilterNull(field.getNumberFormat()) );
				json.put( "deci", StringUtils.getNumberFromObject(field.getNumberPrecision(),1) );
				json.put( "max", StringUtils.getNumberFromObject(field.getNumberMax(),1) );
				json.put( "min", StringUtils.getNumberFromObject(field.getNumberMin(),1) );
				json.put( "red", field.getRedLight() );
				json.put( "green", field.getGreenLight() );
				String unitName = null;
				if( StringUtils.isNotEmpty( field.getUnitId() ) ) {
					unitName = ConstantUtils.getUnitByIdFromCache( field.getUnitId() ).getName();
				}
				json.put( "unitName", unitName );
			} else if( FieldDO.FIELD_TYPE_DATE.equals( field.getHtmlType() ) ) {
				String defaultValue = field.getDefaultValue();
				// DATE_RULE_CD uses today, DATE_RULE_FD the configured default, and DATE_RULE_PD a
				// date computed from the default used as a condition. Any other rule keeps the
				// configured default. The result is then reformatted with the field's date format,
				// which is also sent as df.
				if( FieldDO.DATE_RULE_CD.equals( field.getDateDefaultRule() ) ) {
					defaultValue = DateUtils.format( new Date() );
				} else if( FieldDO.DATE_RULE_FD.equals( field.getDateDefaultRule() ) ) {
					defaultValue = field.getDefaultValue();
				} else if( FieldDO.DATE_RULE_PD.equals( field.getDateDefaultRule() ) ) {
					defaultValue = DateUtils.format( DateUtils.getPeriodDateByCondition( field.getDefaultValue() ) );
				}
				json.put( "v", DateUtils.getTimeStrByDateFormat(field.getDateFormatRule(), defaultValue) );
				json.put( "df", field.getDateFormatRule() );
			} else if( FieldDO.FIELD_TYPE_USER.equals( field.getHtmlType() ) ) {
				String defaultValue = "";
				// New-object user defaults: USER_RULE_CS gives the logged-in user, USER_RULE_FU
				// the configured users, USER_RULE_SR the members of the configured role.
				// USER_RULE_PR and USER_RULE_DR give no default here, unlike the value path, which
				// resolves them through the field service.
				if( FieldDO.USER_RULE_CS.equals( field.getUserDefaultRule() ) ) {
					defaultValue = ShiroUtils.getUser().getId();
				} else if( FieldDO.USER_RULE_FU.equals( field.getUserDefaultRule() ) ) {
					defaultValue = field.getUserDefault();
				} else if( FieldDO.USER_RULE_SR.equals( field.getUserDefaultRule() ) ) {
					defaultValue = ServiceConstant.getRoleService().getRoleMemberIds( field.getUserDefault() );
				} else if( FieldDO.USER_RULE_PR.equals( field.getUserDefaultRule() ) ) {
					defaultValue = "";
				} else if( FieldDO.USER_RULE_DR.equals( field.getUserDefaultRule() ) ) {
					defaultValue = "";
				}
				json.put( "im", field.getUserIsMul() );
				json.put( "v", defaultValue );
				// For each default user, sv carries the id, the name and an image: the user's
				// picture id or, without one, a placeholder chosen by sex. Adding "" turns the
				// Integer sex into text for the comparison with the constant.
				if( StringUtils.isNotEmpty( defaultValue ) ) {
					List<UserDO> userList = ConstantUtils.getUserListByIds( defaultValue );
					defaultArray = new JSONArray();
					for (UserDO u : userList) {
						defaultJson = new JSONObject();
						defaultJson.put( "id", u.getId() );
						defaultJson.put( "name", u.getName() );
						if( StringUtils.isNotEmpty( u.getPicId() ) ) {
							defaultJson.put( "img", u.getPicId() );
						} else {
							if( Constant.USER_SEX_BOY.equals( u.getSex() + "" ) ) {
								defaultJson.put( "img", "/img/user/boy.png" );
							} else {
								defaultJson.put( "img", "/img/user/girl.png" );
							}
						}
						defaultArray.addItem( defaultJson );
					}
					json.put( "sv", defaultArray.toString() );
				}
			} else if( FieldDO.FIELD_TYPE_DEPT.equals( field.getHtmlType() ) ) {
				String defaultValue = "";
				// DEPT_RULE_CD takes the current user's department and DEPT_RULE_FD the configured
				// default; any other rule leaves the value empty. vn holds the resolved department
				// names.
				if( FieldDO.DEPT_RULE_CD.equals( field.getDeptDefaultRule() ) ) {
					defaultValue = ShiroUtils.getUser().getDeptId();
				} else if( FieldDO.DEPT_RULE_FD.equals( field.getDeptDefaultRule() ) ) {
					defaultValue = field.getDefaultValue();
				}
				json.put( "v", defaultValue );
				json.put( "vn", ConstantUtils.getDeptNamesByIds( defaultValue ) );
			} else if( StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PJT, FieldDO.FIELD_TYPE_PRD) ) {
				String defaultValue = "";
				String vn = "";
				// Project fields take projectId from dataMap plus its resolved name. Product
				// fields take productId and leave vn empty.
				if( FieldDO.FIELD_TYPE_PJT.equals( field.getHtmlType() ) ) {
					defaultValue = MapUtils.getString(dataMap, "projectId");
					vn = ConstantUtils.getProjectNamesByIds( defaultValue );
				} else if( FieldDO.FIELD_TYPE_PRD.equals( field.getHtmlType() ) ) {
					defaultValue = MapUtils.getString(dataMap, "productId");
				}
				json.put( "v", defaultValue );
				json.put( "vn", vn );
			} else if( FieldDO.FIELD_TYPE_CUSTOM_GROUP.equals( field.getHtmlType() ) || FieldDO.FIELD_TYPE_SIGN.equals( field.getHtmlType() ) ) { //如果是自定义类型
				// Custom group and sign fields show the raw dataMap value for their column, or an
				// empty string when the map lacks that key.
				Object defaultValue = "";
				if( dataMap != null && dataMap.containsKey( field.getColName() ) ) {
					defaultValue = dataMap.get( field.getColName() );
				}
				//标签名称
				json.put( "t", field.getShowName() );
				json.put( "v", defaultValue );
				// Sign fields always carry colours and the sign rule; custom groups carry them
				// only when marked shown.
				if( Constant.VALID_Y.equals( field.getIsShowed() ) || FieldDO.FIELD_TYPE_SIGN.equals( field.getHtmlType() ) ) { //是显示的情况
					//标签背景色
					json.put( "bg", field.getBgColor() );
					//字体颜色
					json.put( "fc", field.getfColor() );
					json.put( "f", field.getSignDefaultRule() );
				}
			}
		} else {
			//2.2 如果传了ID
			String dataValue = StringUtils.getNewStringFilterNull( dataMap.get( field.getColName() ) );
			if( FieldDO.FIELD_TYPE_TEXT.equals( field.getHtmlType() ) ) {
				json.put( "tl", field.getTextLength() );
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = StringUtils.isNotEmpty(field.getTextDefault()) ? field.getTextDefault() : "";
				}
				json.put( "v", dataValue );
			} else if( FieldDO.FIELD_TYPE_AREA.equals( field.getHtmlType() ) ) {
				json.put( "tl", field.getAreaLength() );
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = StringUtils.isNotEmpty(field.getAreaDefault()) ? field.getAreaDefault() : "";
				}
				
				//如果是意见框且字段不是只读,则清空值
				if( StringUtils.isEqualsOne( field.getColName(), FieldUtil.FIELD_NAME_AUDITREMARK, FieldUtil.FIELD_NAME_SIGNREMARK ) && !Constant.VALID_Y.equals( json.get("ro") ) ) {
					dataValue = "";
				}
				
				json.put( "v", dataValue );
			} else if( FieldDO.FIELD_TYPE_FORMATAREA.equals( field.getHtmlType() ) ) {
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = StringUtils.isNotEmpty(field.getFormatareaDefault()) ? field.getFormatareaDefault() : "";
				}
				json.put( "v", dataValue );
			} else if( FieldDO.FIELD_TYPE_SELECT.equals( field.getHtmlType() ) ) {
				// A reset or empty value falls back to the configured default, turned into a
				// non-null string.
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = StringUtils.getNewStringFilterNull(field.getDefaultValue());
				}
				// A read-only select with a value shows a name instead of the id. Cascading
				// options show their level text. typeId, lifecycleId, phaseId and statusId use
				// cached entities for the object type. planId and nodeId load the plan or task
				// through the DAO. Everything else uses the option-name cache.
				if( Constant.VALID_Y.equals( json.get(PageDO.FIELD_SIGN_ISREADED) ) && StringUtils.isNotEmpty(dataValue) ) {
					//如果是级联类型
					if( Constant.VALID_Y.equals( field.getSetCascade() ) ) {
						json.put( "v", StringUtils.getLevelTextByOption(ConstantUtils.getDataOptionByIdFromCache(dataValue)) );
					} else {
						// A typeId lookup on this branch is done for object types other than TSK
						// and workflow types. When no type is found, v is left unset, while the
						// other lookups write an empty string.
						if( FieldUtil.FIELD_NAME_TYPEID.equals( field.getColName() ) && !"TSK".equals( field.getObjectType() ) && !StringUtils.isWorkflow(field.getObjectType()) ) { //类型名称
							TypeDO type = ConstantUtils.getTypeByIdFromCache( dataValue, field.getObjectType() );
							if( type != null ) {
								json.put( "v", type.getName() );
							}
						} else if( FieldUtil.FIELD_NAME_TYPEID.equals( field.getColName() ) && "PMI".equals( field.getObjectType() ) ) { //反射类型名称
							// This is reached for "PMI" only when the previous condition failed,
							// that is, when StringUtils.isWorkflow reports it as a workflow type;
							// the type is then looked up under "PMI".
							TypeDO type = ConstantUtils.getTypeByIdFromCache( dataValue, "PMI" );
							if( type != null ) {
								json.put( "v", type.getName() );
							}
						} else if( FieldUtil.FIELD_NAME_LIFECYCLEID.equals( field.getColName() ) ) {
							LifecycleDO lifecycle = ConstantUtils.getLifecycleByIdFromCache( dataValue, field.getObjectType() );
							if( lifecycle != null ) {
								json.put( "v", lifecycle.getName() );
							} else {
								json.put( "v", "" );
							}
						} else if( FieldUtil.FIELD_NAME_PHASEID.equals( field.getColName() ) ) { //阶段名称
							PhaseDO phase = ConstantUtils.getPhaseByIdFromCache( dataValue, field.getObjectType() );
							if( phase != null ) {
								json.put( "v", phase.getName() );
							} else {
								json.put( "v", "" );
							}
						} else if( FieldUtil.FIELD_NAME_STATUSID.equals( field.getColName() ) ) { //状态名称
							StatusDO status = ConstantUtils.getStatusByIdFromCache( dataValue, field.getObjectType() );
							if( status != null ) {
								json.put( "v", status.getName() );
							} else {
								json.put( "v", "" );
							}
						} else if( FieldUtil.FIELD_NAME_PLANID.equals( field.getColName() ) ) { /* 如果是计划ID，则进行处理 */
							PlanDO plan = (PlanDO) DaoConstant.getDao().getObject( PlanDO.class, dataValue );
							if( plan != null ) {
								json.put( "v", plan.getName() );
							} else {
								json.put( "v", "" );
							}
						} else if( FieldUtil.FIELD_NAME_NODEID.equals( field.getColName() ) ) { /* 如果是层级ID，则进行处理 */
							TskDO task = (TskDO) DaoConstant.getDao().getObject( TskDO.class, dataValue );
							if( task != null ) {
								json.put( "v", task.getName() );
							} else {
								json.put( "v", "" );
							}
						} else {
							json.put( "v", ConstantUtils.getDataOptionNamesByIdFromCache( dataValue ) );
						}
					}
				} else {
					//阶段字段显示为初始化
					if( FieldUtil.FIELD_NAME_PHASEID.equals( field.getColName() ) ) {
						// An editable or empty select sends the raw id as v, except the phase
						// column, which always shows the fixed initial label.
						json.put( "v", "初始化" );
					} else {
						json.put( "v", dataValue );
					}
				}
				json.put( "lv", field.getSelectDefaultLevelValue() );
				json.put( "lt", field.getSelectDefaultLevelText() );
				json.put( "sc", field.getSetCascade() );
				json.put( "is", field.getIsSeached() );
				// Option handling matches the new-object path, but the stored value, not the
				// configured default, picks the checked option and the cascade level.
				if( StringUtils.isNotEmpty( field.getOptionList() ) ) {
					defaultArray = new JSONArray();
					if( Constant.VALID_Y.equals( field.getSetCascade() ) ) { /* 如果是层级设置 */
						List<Tree<DataOptionDO>> optionTree = ServiceConstant.getFieldService().getDataOptionList( field.getSelectSource(), "", "N" ); /* 获取构造层级 */
						json.put( "sv", FormFieldUtil.getOptionStringFromTree(optionTree) );
						DataOptionDO optionDO = ConstantUtils.getDataOptionByIdFromCache( dataValue );
						String levelValueAndText = StringUtils.getLevelValueAndTextByOption( optionDO ); /* 获取默认初始值 */
						String levelValue = "";
						String levelText = "";
						if( StringUtils.isNotEmpty(levelValueAndText) ) {
							String[] valueArry = levelValueAndText.split( Constant.CONNECT_SIGN_1 );
							levelValue = valueArry[0];
							levelText = valueArry[1];
						}
						json.put( "lv", levelValue );
						json.put( "lt", levelText );
					} else {
						for (Tree t : field.getOptionList()) {
							defaultJson = new JSONObject();
							//默认选中
							defaultJson.put( "checked", t.getId().equals(dataValue) || t.isChecked() );
							defaultJson.put( "id", t.getId() );
							defaultJson.put( "text", t.getText() );
							defaultArray.addItem( defaultJson );
						}
						json.put( "sv", defaultArray.toString() );
					}
				}
			} else if( FieldDO.FIELD_TYPE_RADIO.equals( field.getHtmlType() ) || FieldDO.FIELD_TYPE_CHECKBOX.equals( field.getHtmlType() ) ) {
				// A reset or empty value falls back to the radio or checkbox default. v then holds
				// option names, and stays unset when no value results.
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					if( FieldDO.FIELD_TYPE_RADIO.equals( field.getHtmlType() ) ) {
						dataValue = field.getRadioDefault();
					} else {
						dataValue = field.getCheckboxDefault();
					}
				}
				if( StringUtils.isNotEmpty( dataValue ) ) {
					json.put( "v", ConstantUtils.getDataOptionNamesByIdFromCache( dataValue ) );
				}
				if( StringUtils.isNotEmpty( field.getOptionList() ) ) {
					defaultArray = new JSONArray();
					for (Tree t : field.getOptionList()) {
						defaultJson = new JSONObject();
						// isContain lets a checkbox value that lists several ids check each
						// matching option.
						defaultJson.put( "checked", StringUtils.isContain(dataValue, t.getId()) );
						defaultJson.put( "id", t.getId() );
						defaultJson.put( "text", t.getText() );
						defaultArray.addItem( defaultJson );
					}
					json.put( "sv", defaultArray.toString() );
					//增加审批是否通过按钮
				} else if( TskDO.audit_field_result.equals(field.getColName()) ) {
					defaultArray = new JSONArray();
					defaultJson = new JSONObject();
					defaultJson.put( "checked", true );
					defaultJson.put( "id", Constant.VALID_Y );
					defaultJson.put( "text", "通过"  );
					defaultJson.put( "name", "通过" );
					defaultArray.addItem( defaultJson );
					defaultJson = new JSONObject();
					defaultJson.put( "checked", false );
					defaultJson.put( "id", Constant.VALID_N );
					defaultJson.put( "text", "未通过" );
					defaultJson.put( "name", "未通过" );
					defaultArray.addItem( defaultJson );
					json.put( "sv", defaultArray.toString() );
				}
			} else if( FieldDO.FIELD_TYPE_NUMBER.equals( field.getHtmlType() ) ) {
				// The number value falls back to the field's configured number when reset or
				// empty.
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = field.getNumberValue();
				}
				json.put( "v", StringUtils.getNumberFromObject( dataValue, 1 ) );
				json.put( "f", StringUtils.getNewStringFilterNull(field.getNumberFormat()) );
				json.put( "deci", StringUtils.getNumberFromObject(field.getNumberPrecision(),1) );
				json.put( "max", StringUtils.getNumberFromObject(field.getNumberMax(),1) );
				json.put( "min", StringUtils.getNumberFromObject(field.getNumberMin(),1) );
				json.put( "red", field.getRedLight() );
				json.put( "green", field.getGreenLight() );
				String unitName = null;
				if( StringUtils.isNotEmpty( field.getUnitId() ) ) {
					unitName = ConstantUtils.getUnitByIdFromCache( field.getUnitId() ).getName();
				}
				json.put( "unitName", unitName );
			} else if( FieldDO.FIELD_TYPE_DATE.equals( field.getHtmlType() ) ) {
				//重置、实际完成日期未传入或值为空时，按默认规则取日期
				if( Constant.VALID_Y.equals( json.get("rs") ) || (TskDO.report_field_action_date.equals(field.getColName()) && !dataMap.containsKey(TskDO.report_field_action_date)) || StringUtils.isEmpty( dataValue ) ) {
					dataValue = field.getDefaultValue();
					if( FieldDO.DATE_RULE_CD.equals( field.getDateDefaultRule() ) ) {
						dataValue = DateUtils.format( new Date() );
					} else if( FieldDO.DATE_RULE_FD.equals( field.getDateDefaultRule() ) ) {
						dataValue = field.getDefaultValue();
					} else if( FieldDO.DATE_RULE_PD.equals( field.getDateDefaultRule() ) ) {
						dataValue = DateUtils.format( DateUtils.getPeriodDateByCondition( field.getDefaultValue() ) );
					}
				}
				json.put( "df", field.getDateFormatRule() );
				json.put( "v", DateUtils.getTimeStrByDateFormat(field.getDateFormatRule(), dataValue) );
			} else if( FieldDO.FIELD_TYPE_USER.equals( field.getHtmlType() ) ) {
				// Users are also recomputed when isAddChild is Y, so a child task starts from the
				// default rule rather than the values loaded into dataMap. SR, PR and DR all
				// resolve through the field service with dataMap.
				if( Constant.VALID_Y.equals( json.get("rs") ) || Constant.VALID_Y.equals( MapUtils.getString(dataMap, "isAddChild") ) || StringUtils.isEmpty( dataValue ) ) {
					if( FieldDO.USER_RULE_CS.equals( field.getUserDefaultRule() ) ) {
						dataValue = ShiroUtils.getUser().getId();
					} else if( FieldDO.USER_RULE_FU.equals( field.getUserDefaultRule() ) ) {
						dataValue = field.getUserDefault();
					} else if( FieldDO.USER_RULE_SR.equals( field.getUserDefaultRule() ) ) {
						dataValue = ServiceConstant.getFieldService().getUserIdByFieldRoleRule(field, dataMap);
					} else if( FieldDO.USER_RULE_PR.equals( field.getUserDefaultRule() ) ) {
						dataValue = ServiceConstant.getFieldService().getUserIdByFieldRoleRule(field, dataMap);
					} else if( FieldDO.USER_RULE_DR.equals( field.getUserDefaultRule() ) ) {
						dataValue = ServiceConstant.getFieldService().getUserIdByFieldRoleRule(field, dataMap);
					}
				}
				json.put( "im", field.getUserIsMul() );
				json.put( "v", dataValue );
				if( StringUtils.isNotEmpty( dataValue ) ) {
					List<UserDO> userList = ConstantUtils.getUserListByIds( dataValue );
					defaultArray = new JSONArray();
					for (UserDO u : userList) {
						// Null entries returned by the id lookup are skipped, so sv lists only
						// resolved users.
						if( u != null ) {
							defaultJson = new JSONObject();
							defaultJson.put( "id", u.getId() );
							defaultJson.put( "name", u.getName() );
							if( StringUtils.isNotEmpty( u.getPicId() ) ) {
								defaultJson.put( "img", u.getPicId() );
							} else {
								if( Constant.USER_SEX_BOY.equals( u.getSex() + "" ) ) {
									defaultJson.put( "img", "/img/user/boy.png" );
								} else {
									defaultJson.put( "img", "/img/user/girl.png" );
								}
							}
							defaultArray.addItem( defaultJson );
						}
					}
					json.put( "sv", defaultArray.toString() );
				}
			} else if( FieldDO.FIELD_TYPE_DEPT.equals( field.getHtmlType() ) ) {
				if( Constant.VALID_Y.equals( json.get("rs") ) || StringUtils.isEmpty( dataValue ) ) {
					if( FieldDO.DEPT_RULE_CD.equals( field.getDeptDefaultRule() ) ) {
						dataValue = ShiroUtils.getUser().getDeptId();
					} else if( FieldDO.DEPT_RULE_FD.equals( field.getDeptDefaultRule() ) ) {
						dataValue = field.getDefaultValue();
					}
				}
				json.put( "v", dataValue );
				// vn holds department links and vv plain department names.
				json.put( "vn", ConstantUtils.getDeptLinkByIds( dataValue ) );
				json.put( "vv", ConstantUtils.getDeptNamesByIds( dataValue ) );
			} else if( StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PJT, FieldDO.FIELD_TYPE_PRD) ) {
				String defaultValue = "";
				String vn = "";
				String vv = "";
				if( FieldDO.FIELD_TYPE_PJT.equals( field.getHtmlType() ) ) {
					// A stored value wins; otherwise the value falls back to projectId or
					// productId in dataMap. Project fields also send links as vn and names as vv,
					// while product fields send both empty.
					if( StringUtils.isEmpty( dataValue ) ) {
						defaultValue = MapUtils.getString(dataMap, "projectId");
					} else {
						defaultValue = dataValue;
					}
					vn = ConstantUtils.getProjectLinkByIds( defaultValue );
					vv = ConstantUtils.getProjectNamesByIds( defaultValue );
				} else if( FieldDO.FIELD_TYPE_PRD.equals( field.getHtmlType() ) ) {
					if( StringUtils.isEmpty( dataValue ) ) {
						defaultValue = MapUtils.getString(dataMap, "productId");
					} else {
						defaultValue = dataValue;
					}
				}
				json.put( "v", defaultValue );
				json.put( "vn", vn );
				json.put( "vv", vv );
			} else if( FieldDO.FIELD_TYPE_CUSTOM_GROUP.equals( field.getHtmlType() ) || FieldDO.FIELD_TYPE_SIGN.equals( field.getHtmlType() ) ) { //如果是自定义类型
				//标签名称
				json.put( "t", field.getShowName() );
				json.put( "v", dataValue );
				if( Constant.VALID_Y.equals( field.getIsShowed() ) || FieldDO.FIELD_TYPE_SIGN.equals( field.getHtmlType() ) ) { //是显示的情况
					//标签背景色
					json.put( "bg", field.getBgColor() );
					//字体颜色
					json.put( "fc", field.getfColor() );
					json.put( "f", field.getSignDefaultRule() );
				}
			}
		}
		//备注
		json.put( "tp", field.getRemark() );
		//文本域行数
		json.put( "ar", field.getAreaRows() );
		// The returned JSON object is the one passed in, now also carrying tp and ar, which are
		// added for every type on both paths.
		return json;
	}
	
	/**
	 * 根据页面配置获取FORM表单数据
	 * @param pageId
	 * @param objectId
	 * @param objectType
	 * @throws Exception 
	 */
	public static JSONArray getFormDataListByPageId( String pageId, String objectId, String objectType, Map<String, Object> dataMap ) throws Exception {
		// Returns one JSON object per displayable field, in page order plus any synthetic task
		// fields. dataMap is both input and output: stored values, task prefill values and AOP
		// context are written into it.
		List<Object> pageFieldList = new ArrayList<Object>();
		FieldDO field = null;
		PagefieldDO pageField = null;
		Map<String,String> fieldRoleMap = new HashMap<String,String>();
		List<Object> newFieldList = new ArrayList<Object>();
		//如果是意见，则单独设定一个意见字段
		if( "REJECT".equals( pageId ) ) {
			// A rejection uses a single audit-remark field whose required flag and layout come
			// from the field itself. fieldRoleMap stays empty on this path, so every fr is null.
			field = ConstantUtils.getFieldByColNameFromCache( objectType, FieldUtil.FIELD_NAME_AUDITREMARK );
			// page配置
			pageField = new PagefieldDO();
			pageField.setFieldId( field.getId() );
			pageField.setIsRequired( field.getIsRequired() );
			pageField.setLayout( field.getLayout() );
			newFieldList.add( new Object[] { pageField, field } );
			pageFieldList.addAll(0, newFieldList);
		} else {
			//普通新建或者编辑对象调用
			pageFieldList = ServiceConstant.getPageService().getPageFieldAndFieldListByPageId( pageId, objectType );
			//如果ID不为空
			if( StringUtils.isNotEmpty( objectId ) && StringUtils.isNotEmpty( pageFieldList ) ) {
				// Builds one query for the object's stored values. For example, a standard field
				// name and a field c1 accepted by FieldUtil.isCustomField give "select t.id ,
				// t.name , te.c1 from <table> t, <ext> te where t.id = te.objectId and t.id = ?".
				// Sign fields and null fields add no column.
				StringBuffer sb = new StringBuffer("select t.id");
				String colName = "";
				String tableName = StringUtils.getTableNameByType(objectType);
				String tableExtName = StringUtils.getExtTableNameByType(objectType);
				// Columns in this list are never selected, so their values can only come from what
				// the caller put in dataMap.
				List<String> notNeedSearchList = StringUtils.getListFromString(FieldUtil.FIELD_NOT_NEED_SEARCH, ","); //获取不需要搜索的字段
				StringUtils.getListFromString(FieldUtil.NEW_CHILD_TASK_NEED_SEARCH, ",");
				Object isAddChild = dataMap.get("isAddChild");
				for (Object obj : pageFieldList) {
					Object[] arry = (Object[]) obj;
					field = (FieldDO) arry[1]; //获取字段
					if( field == null ) { //如果字段不存在，则继续
						continue;
					}
					colName = field.getColName();
					//过滤签章字段
					if( FieldDO.FIELD_TYPE_SIGN.equals( field.getHtmlType() ) ) {
						continue;
					}
					//如果子节点模板，则需要进行单独处理
					if( "TSK".equals(objectType) && Constant.VALID_Y.equals(isAddChild) ) {
						//如果不是不需要查找的属性，则将值查询出来
						if( !notNeedSearchList.contains(colName) ) {
							if( FieldUtil.isCustomField( colName ) ) {
								sb.append( " , te." + colName );
							} else {
								sb.append( " , t." + colName );
							}
						}
					} else {
						//如果不是不需要查找的属性，则将值查询出来
						if( !notNeedSearchList.contains(colName) ) {
							if( FieldUtil.isCustomField( colName ) ) {
								sb.append( " , te." + colName );
							} else {
								sb.append( " , t." + colName );
							}
						}
					}
				}
				// The join is inner, so an object without an extension row matches no row. The
				// loaded columns are merged into dataMap and overwrite any caller entries with the
				// same names.
				sb.append( " from " + tableName + " t, " + tableExtName + " te where t.id = te.objectId and t.id = ?" );
				//添加数据
				dataMap.putAll( DaoConstant.getSqlDao().getMapDataBySql( sb.toString(), objectId ) );
			}
			//如果是任务对象，则需要获取变更原因，如果是转发则需要获取负责人，参与人
			if( "TSK".equals( objectType ) ) {
				//如果是编辑，则增加对应字段
				Object action = dataMap.get( TskDO.ACTION );
				// Task forms add synthetic fields based on flags in dataMap. An edit with
				// isAllowChange adds a required change-reason area. A transmit adds owner and
				// actor pickers, or a single forward-to picker, plus a remark.
				Object isAllowChange = dataMap.get( "isAllowChange" );
				Object isTransmit = dataMap.get( "isTransmit" );
				//操作类型是更改的情况
				if( StringUtils.isEquals( Constant.VALID_Y , isAllowChange ) && StringUtils.isEquals( action, TskDO.op_edit+"" ) ) {
					field = new FieldDO(TskDO.edit_field_reason, TskDO.edit_field_reason, "变更原因", "TSK", FieldDO.FIELD_TYPE_AREA, FieldDO.LAYOUT_F, Constant.VALID_Y);
					field.setAreaLength("2048");
					// page配置
					pageField = new PagefieldDO();
					pageField.setFieldId( field.getId() );
					pageField.setIsRequired( field.getIsRequired() );
					pageField.setLayout( field.getLayout() );
					// The change-reason field is appended after the configured fields.
					pageFieldList.add( new Object[] { pageField, field } );
				} else if( StringUtils.isEquals( Constant.VALID_Y , isTransmit ) ) {
					//如果允许转发则进行单独处理,增加两个字段，责任人，参与人
					Object isOwer = dataMap.get( "isOwer" );
					if( StringUtils.isEquals( isOwer, Constant.VALID_Y ) ) {
						// The task is loaded so its current owner and actor prefill the pickers
						// through dataMap under the synthetic column names.
						TskDO task = ServiceConstant.getTaskService().get( objectId );
						field = new FieldDO(TskDO.transmit_field_owner, TskDO.transmit_field_owner, "责任人", "TSK", FieldDO.FIELD_TYPE_USER, FieldDO.LAYOUT_F, Constant.VALID_Y);
						//获取字段的默认规则
						field = ServiceConstant.getFieldService().getFieldDefaultRuleFromJsonData( field );
						// The owner picker is single-select. This is set after
						// getFieldDefaultRuleFromJsonData, so that call cannot change it.
						field.setUserIsMul( Constant.VALID_N );
						pageField = new PagefieldDO();
						pageField.setFieldId( field.getId() );
						pageField.setIsRequired( field.getIsRequired() );
						pageField.setLayout( field.getLayout() );
						newFieldList.add( new Object[] { pageField, field } );
						dataMap.put( TskDO.transmit_field_owner, task.getOwnerId() );
						field = new FieldDO(TskDO.transmit_field_actor, TskDO.transmit_field_actor, "参与人", "TSK", FieldDO.FIELD_TYPE_USER, FieldDO.LAYOUT_F, Constant.VALID_N);
						//获取字段的默认规则
						field = ServiceConstant.getFieldService().getFieldDefaultRuleFromJsonData( field );
						// page配置
						pageField = new PagefieldDO();
						pageField.setFieldId( field.getId() );
						pageField.setIsRequired( field.getIsRequired() );
						pageField.setLayout( field.getLayout() );
						newFieldList.add( new Object[] { pageField, field } );
						dataMap.put( TskDO.transmit_field_actor, task.getActorId() );
					} else {
						field = new FieldDO(TskDO.transmit_field_actor, TskDO.transmit_field_actor, "转发给", "TSK", FieldDO.FIELD_TYPE_USER, FieldDO.LAYOUT_F, Constant.VALID_Y);
						// page配置
						pageField = new PagefieldDO();
						pageField.setFieldId( field.getId() );
						pageField.setIsRequired( field.getIsRequired() );
						pageField.setLayout( field.getLayout() );
						newFieldList.add( new Object[] { pageField, field } );
					}
					field = new FieldDO(TskDO.operate_field_remark, TskDO.operate_field_remark, "备注", "TSK", FieldDO.FIELD_TYPE_AREA, FieldDO.LAYOUT_F, Constant.VALID_N);
					field.setAreaLength("2048");
					// page配置
					pageField = new PagefieldDO();
					pageField.setFieldId( field.getId() );
					pageField.setIsRequired( field.getIsRequired() );
					pageField.setLayout( field.getLayout() );
					newFieldList.add( new Object[] { pageField, field } );
					// Transmit fields go in front of the page's configured fields.
					pageFieldList.addAll(0, newFieldList);
				}
			}
			//获取字段权限
			fieldRoleMap = ServiceConstant.getPageService().getFieldRoleMapByPageId( pageId );
		}
		// AOP hooks prepare dataMap before rendering and receive the object type, id and page id
		// through it. They are skipped when isSendEmail is Y.
		if( dataMap != null ) {
			//如果是邮件，则不触发AOP实现
			String isSendEmail = MapUtils.getString(dataMap, "isSendEmail");
			if( StringUtils.isNotEquals(Constant.VALID_Y, isSendEmail) ) {
				List<Aop> list = FieldUtil.getFieldAopList( pageFieldList );
				//如果list不为空，则准备数据
				if( list != null ) {
					dataMap.put( WebContantUtil.OBJECT_TYPE, objectType );
					dataMap.put( WebContantUtil.OBJECT_ID, objectId );
					dataMap.put( WebContantUtil.PAGE_ID, pageId );
					for (Aop i : list) {
						i.prepare( dataMap );
					}
				}
			}
		}
		
		//是否是批量审核
		String isBatchAudit = StringUtils.getNewStringFilterNull(dataMap.get("isBatchAudit"));
		//开始渲染
		JSONArray array = new JSONArray();
		// Per-field filters run in order: the batch-audit whitelist, the missing-field check,
		// default-rule resolution, the user's hidden fields, then task node and child rules. Only
		// fields that survive all of them are rendered.
		if( StringUtils.isNotEmpty( pageFieldList ) ) {
			JSONObject json = null;
			String loginUserId = ShiroUtils.getUserId();
			UserDO user = ConstantUtils.getUserById( loginUserId );
			List<String> filterFieldIdList = new ArrayList<String>(); //过滤字段Id列表
			// These are the user's personal hidden field ids. A missing user or an empty list
			// filters nothing.
			if( user != null && StringUtils.isNotEmpty(user.getFilterFieldIdLsit()) ) {
				filterFieldIdList = user.getFilterFieldIdLsit();
			}
			//任务节点允许显示的字段
			List<String> taskNodeAllowShowFieldIdList = Arrays.asList( new String[]{"name","typeId","levelId","planStartDate","planEndDate","planDuration","planWorkload","remark"} );
			String isNode = StringUtils.getNewStringFilterNull(dataMap.get("isNode"));
			String isAddChild = StringUtils.getNewStringFilterNull(dataMap.get("isAddChild"));
			for (Object obj : pageFieldList) {
				Object[] arry = (Object[]) obj;
				PagefieldDO page = (PagefieldDO) arry[0];
				field = (FieldDO) arry[1];
				// In batch audit, only the configured columns are kept and the audit result
				// switches to layout LAYOUT_T. This check tests for null itself because it runs
				// before the general null check.
				if( field != null && Constant.VALID_Y.equals( isBatchAudit ) ) {
					List<String> needShowFieldNameList = StringUtils.getListFromString(FieldUtil.FIELD_NEED_SHOW_BATCH_AUDIT,",");
					if( !needShowFieldNameList.contains(field.getColName()) ) {
						continue;
					}
					//更改审核结果显示展现形式
					if( TskDO.audit_field_result.equals(field.getColName()) ) {
						page.setLayout(FieldDO.LAYOUT_T);
					}
				}
				if( field == null ) { /* 如果字段不存在，则继续 */
					continue;
				}
				// dataMap is attached to the field before default-rule resolution and rendering.
				field.setDataMap(dataMap);
				//获取字段的默认规则
				field = ServiceConstant.getFieldService().getFieldDefaultRuleFromJsonData( field );
				//判断字段是否需要过滤
				if( filterFieldIdList.contains( field.getId() ) ) {
					continue;
				}
				//如果是任务
				if( "TSK".equals( objectType ) ) {
					//如果是子节点
					if( Constant.VALID_Y.equals( isNode ) ) {
						//如果不是允许显示的字段，继续
						if( !taskNodeAllowShowFieldIdList.contains( field.getColName() ) ) {
							// Node forms keep only the listed columns; child-task forms instead
							// drop the plan and node columns.
							continue;
						}
						//如果是计划日期或工作量，则设置为只读
						if( StringUtils.isEqualsOne(field.getColName(), "planStartDate","planEndDate","planDuration","planWorkload") ) {
							// This changes the PagefieldDO itself, so the ro and r values put
							// below reflect it: planned dates and workload become read-only, type
							// and level optional.
							page.setIsReaded( Constant.VALID_Y );
						} else if( StringUtils.isEqualsOne(field.getColName(), "typeId","levelId") ) {
							page.setIsRequired( Constant.VALID_N );
						}
					} else if( Constant.VALID_Y.equals( isAddChild ) && StringUtils.isEqualsOne(field.getColName(), "planId","nodeId") ) {
						//如果是新建子任务，则跳过计划和节点字段
						continue;
					}
				}
				//如果是计划ID，则获取计划
				if( StringUtils.isEquals( "planId", field.getColName() ) && dataMap.containsKey( "planList" ) ) {
					// planList and nodeList in dataMap, when present, replace the option lists of
					// the planId and nodeId columns.
					List<Tree<DataOptionDO>> planList = (List<Tree<DataOptionDO>>) dataMap.get( "planList" );
					field.setOptionList( planList );
				} else if( StringUtils.isEquals( "nodeId", field.getColName() ) && dataMap.containsKey( "nodeList" ) ) {
					List<Tree<DataOptionDO>> nodeList = (List<Tree<DataOptionDO>>) dataMap.get( "nodeList" );
					field.setOptionList( nodeList );
				}
				//初始化JSON对象
				json = new JSONObject();
				// The page flags must be in json before putFieldAttrToJson runs, because it reads
				// rs and ro back from this object. fr comes from the page's field-permission map
				// keyed by field id.
				json.put( "i", page.getFieldId() );
				//是否必输
				json.put( "r", page.getIsRequired() );
				//是否只读
				json.put( "ro", page.getIsReaded() );
				//是否重置
				json.put( "rs", page.getIsReseted() );
				//是否可记录
				json.put( "rc", page.getIsRecorded() );
				//是否显示
				json.put( "s", page.getIsShowed() );
				//布局方式
				json.put( "l", page.getLayout() );
				//字段权限
				json.put( "fr", fieldRoleMap.get( page.getFieldId() ) );
				//将字段的基本属性存入到JSON对象中
				putFieldAttrToJson( json, field, dataMap, objectId );
				array.addItem( json );
			}
		}
		return array;
	}
}
