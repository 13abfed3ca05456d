/*
 * Serves the pages and AJAX endpoints under /field for custom fields, field groups, data sources
 * and the options inside them. Page handlers load or create an entity through the injected
 * FieldService, fill in display values from caches, i18n messages and permission helpers, put the
 * results into the Spring Model, and return a template path. The @ResponseBody handlers return
 * lists, plain strings or an R result. Save and remove handlers treat a service result of 0 as
 * success, while field saves treat an empty message as success. Most page handlers catch, log and
 * still render, so a failure leaves a partly filled model rather than an error page.
 */
package com.dream.field.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.domain.DataSourceDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.system.util.PermissionUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * 功能描述: 自定义字段管理
 */
@Controller
@RequestMapping("/field")
public class FieldController {

	/**
	 * The only state the controller holds; every read, write and list build goes through this
	 * service.
	 */
	@Autowired
	private FieldService fieldService;

	// 进入自定义字段首页
	@GetMapping()
	String Field() {
		return "field/fieldList";
	}

	// 进入自定义字段列表
	@GetMapping("/fieldList")
	String FieldList(Model model, String type) {
		// The request parameter type is exposed to the template under the key "model", not "type".
		model.addAttribute("model", type);
		return "common/manage/fieldList";
	}

	// 查看字段信息
	@GetMapping("/view/{id}")
	String view(Model model, @PathVariable("id") String id) {
		try {

			// Starts as a blank FieldDO so the width formatting and cache lookups after the if
			// block still run when no id is given.
			FieldDO field = new FieldDO();
			if (StringUtils.isNotEmpty(id)) {
				field = fieldService.get(id);
				// The object returned by the service replaces the loaded one, so all later setters
				// act on that returned instance.
				field = fieldService.getFieldDefaultRuleFromJsonData(field);

				StringBuffer preFieldName = new StringBuffer();
				// The StringBuffer is an output parameter: the service writes text into it and the
				// returned list is discarded. That text then overwrites preFieldId, and the group
				// text written with true overwrites parentId, so these properties carry display
				// text only on this view page.
				fieldService.getPreFieldList(field, preFieldName, false);
				field.setPreFieldId(preFieldName.toString());

				StringBuffer groupName = new StringBuffer();
				fieldService.getPreFieldList(field, groupName, true);
				field.setParentId(groupName.toString());

				// Turns the stored layout code into a label: LAYOUT_T gives "半行", while any other
				// value, null included, gives "一行".
				if (FieldDO.LAYOUT_T.equals(field.getLayout())) {
					field.setLayout("半行");
				} else {
					field.setLayout("一行");
				}

				// The label is read from the message key built as "field." plus the html type, so
				// an html type X is shown through key field.X.
				field.setHtmlTypeText(I18nUtils.getMessage("field." + field.getHtmlType()));

				// 获取管理员权限
				PermissionUtils.getMngPermsToModel(model, field.getObjectType(), ShiroUtils.getUserId());

			}
			// These lookups replace the source and default-option ids with names from the cache,
			// so the model's field is a display copy and should not be posted back as-is.
			field.setDisplayWidthStr(StringUtils.formatNumberToStr(field.getDisplayWidth(), 0));
			field.setSelectSource(ConstantUtils.getDataSourceNamesByIdFromCache(field.getSelectSource()));
			field.setSelectDefault(ConstantUtils.getDataOptionNamesByIdFromCache(field.getSelectDefault()));
			// The template uses this flag, computed from column name and object type, to decide
			// whether the field may be changed.
			model.addAttribute("notAlowChange",
			        StringUtils.isNotAlowChangeField(field.getColName(), field.getObjectType()));
			model.addAttribute("field", field);

		} catch (Exception e) {
			// On any failure the page still renders, possibly without a "field" attribute.
			LoggerUtils.error(FieldController.class, e);
		}

		return "field/field";
	}

	// 新建或编辑字段
	@GetMapping("/addOrEditField/{id}")
	String addOrEditField(Model model, @PathVariable("id") String id, String objectType, String preId) {
		// Declared outside the try so the group check after the catch can still read it.
		FieldDO field = new FieldDO();
		try {

			if (StringUtils.isNotEmpty(id)) {
				field = fieldService.get(id);
				field = fieldService.getFieldDefaultRuleFromJsonData(field);

				model.addAttribute("isEdit", Constant.VALID_Y);
			} else {
				// A new field gets the object type's source list with nothing preselected and an
				// empty option list.
				field.setSourceList(fieldService.getPreSourceList(objectType, ""));
				field.setOptionList(new ArrayList<>());
				field.setPreFieldId(preId);
				// The object type "COM", compared case-insensitively, marks a common field, and no
				// object type is set on it; any other value becomes the field's object type.
				if ("COM".equalsIgnoreCase(objectType)) {
					field.setIsCommon(Constant.VALID_Y);
				} else {
					field.setIsCommon(Constant.VALID_N);
					field.setObjectType(objectType);
				}
				model.addAttribute("isEdit", Constant.VALID_N);

			}
			field.setDisplayWidthStr(StringUtils.formatNumberToStr(field.getDisplayWidth(), 0));
			// Both calls pass a throwaway buffer and keep only the returned Select lists: false
			// gives the preceding-field choices and true gives the group choices.
			model.addAttribute("preFieldList", fieldService.getPreFieldList(field, new StringBuffer(), false));
			model.addAttribute("groupFieldList", fieldService.getPreFieldList(field, new StringBuffer(), true));
			// The current html type and unit are passed in, and for a new field they are whatever
			// a fresh FieldDO holds.
			model.addAttribute("fieldTypeList", FormUtils.getFieldTypeList(field.getHtmlType()));
			model.addAttribute("unitTypeList", FormUtils.getUnitTypeList(field.getUnitId()));
			model.addAttribute("notAlowChange",
			        StringUtils.isNotAlowChangeField(field.getColName(), field.getObjectType()));
			model.addAttribute("field", field);

		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}

		// Runs outside the try, so an exception here is not caught. Group-type fields are sent to
		// the group template instead of the field template.
		if (FieldDO.FIELD_TYPE_GROUP.equalsIgnoreCase(field.getFieldType())) {
			String groupFieldNames = "";
			String groupFieldIds = "";
			List<FieldDO> fieldList = fieldService.getFieldListByParentId(field.getId());
			if (StringUtils.isNotEmpty(fieldList)) {
				// Builds comma-joined id and name strings; for children (a1, Alpha) and (b2, Beta)
				// the first pass sets "a1" and "Alpha", and the second appends to give "a1,b2" and
				// "Alpha,Beta".
				for (FieldDO fieldDO : fieldList) {
					if (StringUtils.isNotEmpty(groupFieldIds)) {
						groupFieldIds = groupFieldIds + "," + fieldDO.getId();
						groupFieldNames = groupFieldNames + "," + fieldDO.getShowName();
					} else {
						groupFieldIds = fieldDO.getId();
						groupFieldNames = fieldDO.getShowName();
					}
				}
			}
			// The model already holds this same field object, so the template sees the group ids
			// set here.
			field.setGroupFieldIds(groupFieldIds);
			model.addAttribute("groupFieldNames", groupFieldNames);

			return "field/groupAddOrEdit";
		}
		return "field/fieldAddOrEdit";
	}

	// 新建或编辑字段组
	@GetMapping("/addOrEditGroup/{id}")
	String addOrEditGroup(Model model, @PathVariable("id") String id, String objectType, String preId) {
		try {
			FieldDO field = new FieldDO();
			if (StringUtils.isNotEmpty(id)) {
				field = fieldService.get(id);
				field = fieldService.getFieldDefaultRuleFromJsonData(field);
				// Children of the group are found by its id, and their ids and show names are
				// joined with commas for the form.
				List<FieldDO> groupFields = fieldService.getFieldListByParentId(id);
				field.setGroupFieldIds(StringUtils.getStringFromList(groupFields.stream().map(FieldDO::getId).collect(Collectors.toList()), ","));
				model.addAttribute("groupFieldNames",
				        StringUtils.getStringFromList(groupFields.stream().map(FieldDO::getShowName).collect(Collectors.toList()), ","));
				model.addAttribute("isEdit", Constant.VALID_Y);
			} else {
				field.setPreFieldId(preId);
				field.setIsCommon(Constant.VALID_N);
				field.setObjectType(objectType);
				// A new group starts with the SIGN_RULE_NONE signing rule, is never common, and
				// takes the requested object type.
				field.setSignDefaultRule(FieldDO.SIGN_RULE_NONE);
				model.addAttribute("isEdit", Constant.VALID_N);

			}
			model.addAttribute("preFieldList", fieldService.getPreFieldList(field, new StringBuffer(), false));
			model.addAttribute("field", field);

		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}
		return "field/groupAddOrEdit";
	}

	// 将共通字段关联到实体
	@GetMapping("/linkEntity/{id}")
	String linkEntity(Model model, @PathVariable("id") String id, String objectType, String preId) {
		try {
			// 获取已关联的共通字段
			model.addAttribute("selectIds", fieldService.getLinkedCommonFieldByType(objectType));
			// preId and objectType are passed through so the linking page can post them back to
			// saveOrDelLinkField.
			model.addAttribute("preId", preId);
			model.addAttribute("objectType", objectType);
		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}
		return "field/linkFieldList";
	}

	// 根据id获取名称
	@ResponseBody
	@PostMapping("/getFieldNames")
	String getFieldNames(String ids) {
		try {
			String names = "";
			// An empty ids value returns "" without calling the service, and any exception also
			// ends in "".
			if (StringUtils.isNotEmpty(ids)) {
				names = fieldService.getFieldNamesByIds(ids);
			}
			return names;
		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}
		return "";
	}

	/**
	 * 
	 * 方法描述: 获取前序字段列表
	 *
	 * 参数描述: objectType:对象类型 selectId:已选择的信息
	 * 
	 * @return List<Select>
	 */
	@ResponseBody
	@PostMapping("/getPreFieldList")
	List<Select> getPreFieldList(String objectType, String selectId) {
		// A temporary FieldDO carries only the object type and the optional selected id into the
		// service; the buffer output is dropped and false selects the non-group list.
		FieldDO fieldDO = new FieldDO();
		fieldDO.setObjectType(objectType);
		if (StringUtils.isNotEmpty(selectId))
			fieldDO.setPreFieldId(selectId);
		return fieldService.getPreFieldList(fieldDO, new StringBuffer(), false);
	}

	/**
	 * 
	 * 方法描述: 保存或移除共通字段关联信息
	 *
	 * 参数描述: objectType:对象类型 selectIds:要关联的字段 preId:前序字段 delIds:要移除的字段
	 * 
	 * @return R
	 */
	@ResponseBody
	@PostMapping("/saveOrDelLinkField")
	R saveOrDelLinkField(String objectType, String selectIds, String preId, String delIds) {
		try {
			// Links are added before removals, and each step runs only when its id string is
			// non-empty. If both are empty the result is still R.ok(). A failure in the removal
			// after a successful save returns R.error() without undoing the save here.
			if (StringUtils.isNotEmpty(selectIds)) {
				fieldService.saveLinkedCommonField(objectType, selectIds, preId);
			}
			if (StringUtils.isNotEmpty(delIds)) {
				fieldService.delLinkedCommonField(objectType, delIds);
			}

			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}

		return R.error();
	}

	/**
	 * 
	 * 方法描述: 进入数据源列表
	 *
	 * 参数描述: objectType:对象类型 isDialog:是否弹窗
	 * 
	 * @return String
	 */
	@GetMapping("/dataSourceList")
	String dataSourceList(Model model, String objectType, String defaultSourceId, String isDialog) {
		try {
			List<DataSourceDO> dataSourceList = fieldService.getDataSourceList(objectType);
			DataSourceDO source = new DataSourceDO();
			// The first data source in the list becomes the default selection; when the list is
			// empty, the default id comes from a blank DataSourceDO.
			if (StringUtils.isNotEmpty(dataSourceList)) {
				source = dataSourceList.get(0);
			}
			model.addAttribute("dataSourceList", dataSourceList);
			model.addAttribute("objectType", objectType);
			model.addAttribute("defaultSourceId", source.getId());
			model.addAttribute("isDialog", isDialog);

			// 获取编辑的权限
			Set<String> permList = ServiceConstant.getMenuService().listPerms(ShiroUtils.getUserId());
			if (StringUtils.isEntity(objectType)) {
				if (permList.contains("EN:EDIT")) {
					model.addAttribute("btnEdit", Constant.VALID_Y);
				}
			} else {
				if (permList.contains("WF:EDIT")) {
					model.addAttribute("btnEdit", Constant.VALID_Y);
				}
			}

		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}

		return "field/dataSourceList";
	}

	/**
	 * 
	 * 方法描述: 获取前序数据源列表
	 *
	 * 参数描述: objectType:对象类型 selectId:已选择的信息
	 * 
	 * @return List<Select>
	 */
	@ResponseBody
	@PostMapping("/getPreSourceList")
	List<Select> getPreSourceList(Model model, String objectType, String selectId) {
		// Delegates directly to the service; the Model parameter is not used.
		return fieldService.getPreSourceList(objectType, selectId);
	}

	/**
	 * 
	 * 方法描述: 获取数据源列表
	 *
	 * 参数描述: objectType:对象类型
	 * 
	 * @return List<DataSourceDO>
	 */
	@ResponseBody
	@PostMapping("/getSourceList")
	List<DataSourceDO> getSourceList(Model model, String objectType) {
		return fieldService.getDataSourceList(objectType);
	}

	/**
	 * 选项列表
	 */
	@ResponseBody
	@PostMapping("/getOptionList")
	public List<Tree<DataOptionDO>> getOptionList(String sourceId, String isSelect) {
		// An empty source id returns an empty list without a service call; otherwise no selected
		// option is passed ("").
		if (StringUtils.isEmpty(sourceId)) {
			return new ArrayList<Tree<DataOptionDO>>();
		}
		return fieldService.getDataOptionList(sourceId, "", isSelect);
	}

	/**
	 * 
	 * 方法描述: 调整字段顺序
	 *
	 * 参数描述: id:字段id preId:前序字段id parentId:所属字段组id
	 * 
	 * @return String
	 */
	@ResponseBody
	@PostMapping("/renewSort")
	String renewSort(String id, String preId, String parentId) {
		// The service's string is returned unchanged as the response body.
		return fieldService.renewSort(id, preId, parentId);
	}

	/**
	 * 
	 * 方法描述: 进入数据源新增/编辑窗口
	 *
	 * 参数描述: id:数据源id
	 * 
	 * @return String
	 */
	@GetMapping("/addOrEditSource/{id}")
	String addOrEditSource(Model model, @PathVariable("id") String id, String preId, String objectType) {

		try {
			DataSourceDO dataSource = null;
			if (StringUtils.isNotEmpty(id)) {
				// On edit the stored source is used; on create, a new source is placed under the
				// given preceding source and object type.
				dataSource = fieldService.getSource(id);
			} else {
				dataSource = new DataSourceDO();
				dataSource.setPreSourceId(preId);
				dataSource.setObjectType(objectType);
			}
			model.addAttribute("dataSource", dataSource);
			// The candidate preceding sources are built with the source's current preSourceId as
			// the selected entry.
			List<Select> sourceList = fieldService.getPreSourceList(objectType, dataSource.getPreSourceId());
			if (StringUtils.isNotEmpty(id)) {// 编辑的时候，上级数据源不能包括本身
				List<Select> newSelectList = new ArrayList<Select>();
				for (Select s : sourceList) {
					// Matching is by id alone, so entries whose id differs from the edited source,
					// null included, stay in the list.
					if (!id.equals(s.getId())) {
						newSelectList.add(s);
					}
				}
				sourceList = newSelectList;
			}
			model.addAttribute("preSourceList", sourceList);

			// Fields of the object type that can be linked, with the source's current linked field
			// preselected.
			List<Select> linkFieldList = fieldService.getSelectFieldList(objectType, dataSource.getLinkFieldId());
			model.addAttribute("linkFieldList", linkFieldList);
			model.addAttribute("isEdit", StringUtils.isNotEmpty(id) ? Constant.VALID_Y : Constant.VALID_N);

		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}
		return "field/dataSourceAddOrEdit";
	}

	/**
	 * 
	 * 方法描述: 查看数据源
	 *
	 * 参数描述: id:数据源id
	 * 
	 * @return String
	 */
	@GetMapping("/dataSource/{id}")
	String dataSource(Model model, @PathVariable("id") String id, String objectType) {
		try {
			DataSourceDO dataSource = fieldService.getSource(id);
			model.addAttribute("dataSource", dataSource);
			// 获取关联字段名称
			model.addAttribute("linkFieldNames", ConstantUtils.getFieldNamesByIdsFromCache(dataSource.getLinkFieldId(),
			        dataSource.getObjectType()));
			// 获取管理员权限
			PermissionUtils.getMngPermsToModel(model, dataSource.getObjectType(), ShiroUtils.getUserId());
		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}

		return "field/dataSource";
	}

	/**
	 * 删除数据源
	 */
	@Log("删除数据源")
	@ResponseBody
	@PostMapping("/removeSource")
	public R removeSource(String id) {

		// The service reports success as 0; any other value becomes R.error().
		if (fieldService.removeSource(id) == 0) {
			return R.ok();
		}

		return R.error();
	}

	/**
	 * 保存数据源
	 */
	@Log("新建")
	@ResponseBody
	@PostMapping("/saveSource")
	public R saveSource(DataSourceDO source) {
		// For a create, newSource is the bound request object itself and receives a new id and
		// creation stamps. For an edit, the stored record is loaded and only name, preSourceId and
		// linkFieldId are copied from the post, so other posted properties are ignored.
		DataSourceDO newSource = source;
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();

		if (StringUtils.isNotEmpty(source.getId())) {
			// 修改
			newSource = fieldService.getSource(source.getId());
			newSource.setName(source.getName());
			newSource.setPreSourceId(source.getPreSourceId());
			newSource.setLinkFieldId(source.getLinkFieldId());
		} else {
			newSource.setId(ConstantUtils.getID());
			newSource.setCreatorId(userId);
			newSource.setCreatedTime(curDate);
			newSource.setIsValid(Constant.VALID_Y);
		}
		// Modifier and modify time are stamped on both create and edit, using the same Date as the
		// creation time for a new source.
		newSource.setModifyId(userId);
		newSource.setModifyTime(curDate);

		if (fieldService.saveOrUpdateSource(newSource) == 0) {
			// The id is returned so the page can select or reload the saved source.
			return R.ok().put("id", newSource.getId());
		}

		return R.error();

	}

	/**
	 * Opens the option form: it loads or creates the option, works out its parent id, and builds
	 * the lists of possible preceding and parent options within the same data source. On edit, the
	 * option itself is removed from the preceding-option choices.
	 */
	@GetMapping("/addOrEditOption/{id}")
	String addOrEditOption(Model model, @PathVariable("id") String id, String preId, String sourceId,
	        String objectType, String type) {

		try {
			DataOptionDO dataOption = null;
			if (StringUtils.isNotEmpty(id)) {
				dataOption = fieldService.getOption(id);
			} else {
				dataOption = new DataOptionDO();
				dataOption.setPreId(preId);
				dataOption.setDataBaseId(sourceId);
			}
			model.addAttribute("dataOption", dataOption);
			model.addAttribute("dataBaseId", dataOption.getDataBaseId());
			model.addAttribute("type", type);
			model.addAttribute("objectType", objectType);
			String parentId = "";
			if ("2".equals(type)) {// 添加同级选项
				parentId = preId;
				dataOption.setParentId(parentId);
			} else {
				// For any type other than "2", the option's stored parent is kept, and "" is used
				// when it has none.
				if (StringUtils.isNotEmpty(dataOption.getParentId())) {
					parentId = dataOption.getParentId();
				}
			}
			model.addAttribute("parentId", parentId);

			String tempPreId = dataOption.getPreId();
			// When editing an option that has no preceding option, its parent is used as the
			// reference and the query switches to sibling mode. For example, preId empty and
			// parentId "p" gives tempPreId "p" and type "2". The model's "type" was set earlier
			// and keeps the original value.
			if (StringUtils.isNotEmpty(id) && StringUtils.isEmpty(tempPreId)) {
				tempPreId = parentId;
				type = "2";
			}

			List<Tree<DataOptionDO>> optionList = fieldService.getPreOptionList(dataOption.getDataBaseId(), tempPreId,
			        type);

			if (StringUtils.isNotEmpty(id)) {// 编辑的时候，上级选项不能包括本身
				List<Tree<DataOptionDO>> newOptionList = new ArrayList<Tree<DataOptionDO>>();
				// Same self-exclusion as for data sources, comparing tree node ids with the edited
				// option's id.
				for (Tree t : optionList) {
					if (!id.equals(t.getId())) {
						newOptionList.add(t);
					}
				}
				optionList = newOptionList;
			}
			model.addAttribute("preOptionList", optionList);
			// Parent choices are computed from the option's source, its own id and its current
			// parent.
			model.addAttribute("parentOptionList", fieldService.getParentOptionList(dataOption.getDataBaseId(),
			        dataOption.getId(), dataOption.getParentId()));

		} catch (Exception e) {
			LoggerUtils.error(FieldController.class, e);
		}
		return "field/dataOptionAddOrEdit";
	}

	/**
	 * 删除选项信息
	 */
	@Log("删除选项信息")
	@ResponseBody
	@PostMapping("/removeOption")
	public R removeOption(String id) {

		// 0 from the service means removed; anything else is an error.
		if (fieldService.removeOption(id) == 0) {
			return R.ok();
		}

		return R.error();
	}

	/**
	 * 保存选项信息
	 */
	@Log("新建")
	@ResponseBody
	@PostMapping("/saveOption")
	public R saveOption(DataOptionDO option) {
		// As with sources, an edit loads the stored option and copies only name, preId, colours,
		// level and parentId, so the stored data source id is kept. A create reuses the posted
		// object and assigns a new id and creation stamps.
		DataOptionDO newOption = option;
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();

		if (StringUtils.isNotEmpty(newOption.getId())) {
			// 修改
			newOption = fieldService.getOption(option.getId());
			newOption.setName(option.getName());
			newOption.setPreId(option.getPreId());
			newOption.setBgColor(option.getBgColor());
			newOption.setFColor(option.getFColor());
			newOption.setLevel(option.getLevel());
			newOption.setParentId(option.getParentId());
		} else {
			newOption.setId(ConstantUtils.getID());
			newOption.setCreatorId(userId);
			newOption.setCreatedTime(curDate);
			newOption.setIsValid(Constant.VALID_Y);
			newOption.setNew(true);// 修改新增标识，用于区分编辑和新增
		}
		newOption.setModifyId(userId);
		newOption.setModifyTime(curDate);

		// On success the saved id is returned so the tree can locate the option.
		if (fieldService.saveOrUpdateOption(newOption) == 0) {
			return R.ok().put("id", newOption.getId());
		}

		return R.error();

	}

	/**
	 * 保存字段
	 */
	@Log("新建")
	@ResponseBody
	@PostMapping("/save")
	public R save(FieldDO field) {
		// The service returns an error message, and an empty one means success. A non-empty
		// message is sent back under "msg".
		String msg = fieldService.saveOrUpdate(field);
		if (StringUtils.isNotEmpty(msg)) {
			// 保存失败
			return R.error().put("msg", msg);
		}

		// The id is read from the posted object after the call, so for a new field the response
		// carries whatever id the service left on it.
		return R.ok().put("id", field.getId());
	}

	/**
	 * 修改
	 */
	@Log("编辑")
	@ResponseBody
	@RequestMapping("/update")
	public R update(FieldDO field) {
		// Same logic as save, but mapped with @RequestMapping, so it answers any HTTP method.
		String msg = fieldService.saveOrUpdate(field);
		if (StringUtils.isNotEmpty(msg)) {
			// 保存失败
			return R.error().put("msg", msg);
		}

		return R.ok().put("id", field.getId());
	}

	/**
	 * 删除
	 */
	@PostMapping("/remove")
	@ResponseBody
	public R remove(String ids, String objectType) {
		// ids is passed as one string to the service together with the object type; a result of 0
		// means success.
		if (fieldService.remove(ids, objectType) == 0) {
			return R.ok();
		}
		return R.error();
	}

	/**
	 * 删除关联的字段
	 */
	@PostMapping("/cancelLink")
	@ResponseBody
	public R cancelLink(String objectType, String ids) {
		// Removes links between common fields and the object type; a result of 0 means success.
		if (fieldService.cancelLink(objectType, ids) == 0) {
			return R.ok();
		}
		return R.error();
	}

	/**
	 * 获取字段过滤条件
	 */
	@PostMapping("/getFieldFilterCondition")
	@ResponseBody
	public String getFieldFilterCondition(String id, String objectType) {
		// Builds a JSON object with htmlType, filterList of operator value/text pairs, and, for
		// some types, optionList or dateList. The object is returned as a string.
		JSONObject filterJson = new JSONObject();
		try {
			// The field comes from the cache, not the database; an unknown id returns "" rather
			// than a JSON object.
			FieldDO field = ConstantUtils.getFieldByIdFromCache(id, objectType);
			if (field == null) {
				return "";
			}

			filterJson.put("htmlType", field.getHtmlType());
			JSONArray cell3Array = new JSONArray<>();
			// One Gson JsonObject variable is re-created before each entry, so every list item is
			// a separate object.
			JsonObject jsonObject = null;
			// Text and text-area fields offer equals, not equals, contains and does not contain
			// (EQ, NE, I, NI).
			if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_TEXT, FieldDO.FIELD_TYPE_AREA)) {
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "I");
				jsonObject.addProperty("text", "包含");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NI");
				jsonObject.addProperty("text", "不包含");
				cell3Array.addItem(jsonObject);
			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_SELECT,
			        FieldDO.FIELD_TYPE_RADIO, FieldDO.FIELD_TYPE_CHECKBOX)) {
				// Choice fields offer only EQ and NE, and the field's option list is included so
				// the client can show the values to pick from.
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);
				filterJson.put("optionList", field.getOptionList());
			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_NUMBER)) {
				// Number fields offer equals, greater than and less than.
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "等于");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "GT");
				jsonObject.addProperty("text", "大于");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "LT");
				jsonObject.addProperty("text", "小于");
				cell3Array.addItem(jsonObject);
			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_DATE)) {
				// Date fields offer EQ and NE, LTE meaning on or before, and GT meaning after.
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "LTE");
				jsonObject.addProperty("text", "早于(含)");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "GT");
				jsonObject.addProperty("text", "晚于");
				cell3Array.addItem(jsonObject);

				filterJson.put("filterList", cell3Array);

				// The date list gives the value choices: CS for a custom time, and by their labels
				// the rest are today, this week, month, quarter and year, and last year.
				JSONArray dateArray = new JSONArray<>();

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CS");
				jsonObject.addProperty("text", "自定义时间");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CD");
				jsonObject.addProperty("text", "今天");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CW");
				jsonObject.addProperty("text", "本周");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CM");
				jsonObject.addProperty("text", "本月");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CQ");
				jsonObject.addProperty("text", "本季");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "CY");
				jsonObject.addProperty("text", "今年");
				dateArray.addItem(jsonObject);

				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "LY");
				jsonObject.addProperty("text", "去年");
				dateArray.addItem(jsonObject);

				filterJson.put("dateList", dateArray);

			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_USER)) {
				// User, department and the PJT and PRD field types all offer only EQ and NE.
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);

			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_DEPT)) {
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);

			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PJT)) {
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);

			} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PRD)) {
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "EQ");
				jsonObject.addProperty("text", "是");
				cell3Array.addItem(jsonObject);
				jsonObject = new JsonObject();
				jsonObject.addProperty("value", "NE");
				jsonObject.addProperty("text", "不是");
				cell3Array.addItem(jsonObject);

			}
			// Any html type not matched above gets an empty filterList.
			filterJson.put("filterList", cell3Array);

		} catch (Exception e) {
			// On an exception the JSON built so far is still returned, so the client may get only
			// part of the keys.
			LoggerUtils.error(FieldController.class, e);

		}

		return filterJson.toString();
	}

	/**
	 * 
	 * 方法描述: 获取前序数据源列表
	 *
	 * 参数描述: objectType 对象,selectId 已选择信息
	 * 
	 * @return List<Select>
	 */
	@ResponseBody
	@PostMapping("/getPreSourcleList")
	List<Select> getPreSourcleList(String objectType, String selectId) {
		// Same behaviour as getPreSourceList, served under a second path.
		return fieldService.getPreSourceList(objectType, selectId);
	}

	/**
	 * 
	 * 方法描述: 获取级联选项
	 *
	 * 参数描述: sourceId:数据源id selectId:已选择信息 type:为空时默认为1
	 * 
	 * @return List<Tree<DataOptionDO>>
	 */
	@ResponseBody
	@PostMapping("/getPreOptionList")
	List<Tree<DataOptionDO>> getPreOptionList(String sourceId, String selectId, String type) {
		// An empty type is turned into "1", so the service never receives an empty type; the
		// option form uses "2" for sibling mode.
		if (StringUtils.isEmpty(type)) {
			type = "1";
		}
		return fieldService.getPreOptionList(sourceId, selectId, type);
	}

	/**
	 * 
	 * 方法描述: 获取字段列表数据
	 *
	 * 参数描述: objectType 对象类型
	 * 
	 * @return List<FieldDO>
	 */
	@ResponseBody
	@PostMapping("/getFieldList")
	List<FieldDO> getFieldList(String objectType) {
		// Loaded outside the try, so a service failure propagates to the caller.
		List<FieldDO> fieldList = fieldService.getFieldListByType(objectType);
		try {

			if (StringUtils.isNotEmpty(fieldList)) {
				for (FieldDO field : fieldList) {
					JSONObject json = new JSONObject();

					// Each field is given a read-only flag from FieldUtil, with "N" passed in, and
					// a defaultJson string built from a fresh JSONObject and the field's dataMap.
					field.setIsOnlyRead(FieldUtil.isAllowOnlyRead("N", field));
					field.setDefaultJson(FormUtils.putFieldAttrToJson(json, field, field.dataMap, "").toString());
				}
			}
		} catch (Exception e) {
			// A failure part-way is only printed, and the list is returned with some fields
			// possibly not decorated.
			e.printStackTrace();
		}

		return fieldList;
	}

}
