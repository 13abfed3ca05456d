/*
 * Builds an Excel import template for an object type and streams it to the HTTP response.
 * downloadTemplate first gets the ordered columns from getTemplateFields. It then asks
 * ImportService for dropdown options and turns the columns into one header row plus one style
 * model per column through getTemplateHeaderList. Finally it writes that row with EasyExcel.
 * getTemplateFields reads the column layout from the JSON "view" array of a page list chosen by
 * getImportOrExportView. That method tries a dedicated import/export page first, then the user's
 * remembered view, then the type's default view.
 */
package com.dream.platform.imports;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.platform.service.ImportService;
import com.dream.platform.vo.ImportVo;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagelistDO;
import com.dream.system.domain.UserDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.util.WebContantUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.IndexedColors;

public class ImportUtil {

	public static final String EXCEL_XLS = "xls";
    public static final String EXCEL_XLSX = "xlsx";
    
    /**
     * The file name comes from the workflow or entity simple name, or its full name when the
     * simple name is empty. "USER" gives "用户", and any other type gives just "_导入模板.xlsx". For
     * example, an entity with simple name "需求" yields "需求_导入模板.xlsx", URL-encoded in the header.
     */
    public void downloadTemplate(String objectType, String belongType, String belongId, boolean isRelated, String folderId, String loginUserId, HttpServletResponse response) throws Exception  {
		List<FieldDO> fields = getTemplateFields(objectType, isRelated, loginUserId, PageDO.PAGETYPE_IMP_LIST);
		ImportService importService = ServiceConstant.getImportService();
		Map<String, List<ImportVo>> sourceList = importService.getDataSourceItem(fields, objectType, belongType, belongId);
		List<CellStyleModel> cellStyleList = new ArrayList<CellStyleModel>();
		// cellStyleList is filled as a side effect, one entry per column in the same order as the
		// header cells, and must be complete before the writer below is built with it.
		List<List<Object>> dataList = getTemplateHeaderList(objectType, fields, sourceList, cellStyleList);
		String fileName = "";
		if(StringUtils.isWorkflow(objectType)){
			WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
			if(workflow != null){
				fileName = StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
			}
		}else if(StringUtils.isEntity(objectType)){
			EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
			if(entity != null){
				fileName = StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName();
			}
		}else if("USER".equals(objectType)){
			fileName = "用户";
		}
		fileName += "_导入模板" + ".xlsx";
		// URLEncoder percent-encodes the non-ASCII name so it survives in the header, though
		// spaces become '+'.
		response.addHeader("Content-Disposition", "filename=" + URLEncoder.encode(fileName, "UTF-8"));
    	response.setContentType("application/vnd.ms-excel");
    	ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream()).registerWriteHandler(new CustomCellStyleHandler(cellStyleList)).build();
    	WriteSheet writeSheet = EasyExcel.writerSheet("Sheet1").build();
    	excelWriter.write(dataList, writeSheet);
    	// finish() completes the workbook on the response stream; without it the client receives a
    	// truncated file.
    	excelWriter.finish();
	}

    /**
     * The returned list starts with a synthetic serial-number column of width 50, followed by the
     * view's columns in view order. If the view JSON cannot be parsed, allFields is returned
     * instead, in HashMap iteration order and without the serial column.
     */
    public static List<FieldDO> getTemplateFields(String objectType, boolean isRelated, String loginUserId, String pageType) throws Exception{
		Map<String, FieldDO> allFieldsMap = new HashMap<String, FieldDO>();
		String viewField = "";
		if("USER".equals(objectType)){
			viewField = ViewUtils.USER_EXP_VIEW;
		}else{
			PagelistDO pagelist = getImportOrExportView(objectType, pageType, loginUserId);
			if(pagelist != null){
				viewField = pagelist.getFieldView();
			}
		}
		allFieldsMap = FieldUtil.getDBFields(objectType,false);
		List<FieldDO> allFields = new ArrayList<FieldDO>();
		// The projectId/productId filter only shapes allFields, which is returned only on a
		// JSONException; the view-driven path below looks fields up in the unfiltered
		// allFieldsMap.
		if(isRelated){// 若为关联数据，则排除产品关联和项目关联字段
			Iterator<FieldDO> iterator = allFieldsMap.values().iterator();
			FieldDO f = null;
			while(iterator.hasNext()){
				f = iterator.next();
				if(!("projectId".equals(f.getColName())) && !("productId".equals(f.getColName()))){
					allFields.add(f);
				}
			}
		}else {
			Iterator<FieldDO> iterator = allFieldsMap.values().iterator();
			FieldDO f = null;
			while(iterator.hasNext()){
				f = iterator.next();
				allFields.add(f);
			}
		}
		
		try {
			JSONObject viewJson = new JSONObject(viewField);
			JSONArray fieldView = viewJson.getJSONArray("view");
			List<FieldDO> result = new ArrayList<FieldDO>();
			String[] defaultField = new String[0];
			if(StringUtils.isWorkflow(objectType) || StringUtils.isEntity(objectType)){
			}
			FieldDO f = new FieldDO();
			f.setHtmlType(FieldDO.FIELD_TYPE_SN);
			f.setColName("sn");
			f.setShowName("序号");
			f.setDisplayWidth(50.0);
			result.add(f);
			for(String name : defaultField){
				if(!fieldView.existItem(FieldDO.FIELD_FIELD, name) && allFieldsMap.containsKey(name)){
					result.add(allFieldsMap.get(name));
				}
			}
			
			for(int i=0;i<fieldView.length();i++){
				JSONObject obj = fieldView.getJSONObject(i);
				String fieldName = obj.getString(FieldDO.FIELD_FIELD);
				// Width, canMatch and isRequired are read as strings; a missing key becomes the
				// empty string.
				String width = obj.has(FieldDO.FIELD_WIDTH) ? obj.getString(FieldDO.FIELD_WIDTH) : "";
				String canMatch = obj.has(FieldDO.FIELD_CANMATCH) ? obj.getString(FieldDO.FIELD_CANMATCH) : "";
				String isRequired = obj.has(FieldDO.FIELD_ISREQUIRED) ? obj.getString(FieldDO.FIELD_ISREQUIRED) : "";
				// Normalises boolean text to the Y/N flags that getTemplateHeaderList compares
				// against, e.g. "true" becomes "Y". Any other value passes through unchanged.
				if(StringUtils.isEquals(isRequired, "true")){
					isRequired = "Y";
				}else if(StringUtils.isEquals(isRequired, "false")){
					isRequired = "N";
				}
				//工作流和是角色字段才会导出 “_role角色字段”
				boolean hasRole = StringUtils.isWorkflow(objectType) && "true".equals(canMatch);
				// These pseudo-columns are not database fields, so each is built fresh with a
				// fixed label and the view's width. The source workflow type column is only
				// recognised for workflow objects.
				if(FieldUtil.FIELD_NAME_OWNERIDS.equals(fieldName)){
					FieldDO field = new FieldDO(FieldUtil.FIELD_NAME_OWNERIDS, I18nUtils.getMessage("common.ownerIds"));
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setHtmlType(FieldDO.FIELD_TYPE_USER);
					field.setIsRequired(isRequired);
					result.add(field);
				}else if(FieldUtil.FIELD_NAME_RELATECODE_PRQ.equals(fieldName)){
					FieldDO field = new FieldDO(FieldUtil.FIELD_NAME_RELATECODE_PRQ, "关联需求编码");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);
				}else if(FieldUtil.FIELD_NAME_PARENTCODE_PRQ.equals(fieldName)){
					FieldDO field = new FieldDO(FieldUtil.FIELD_NAME_PARENTCODE_PRQ, "父需求编码");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);
				}else if(FieldUtil.FIELD_NAME_FOLDER.equals(fieldName)) {
					FieldDO field = new FieldDO(FieldUtil.FIELD_NAME_FOLDER, "文件夹");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);
				}else if(WebContantUtil.SRC_WORKFLOW_TYPE.equals(fieldName) && StringUtils.isWorkflow(objectType)){
					FieldDO field = new FieldDO(WebContantUtil.SRC_WORKFLOW_TYPE, "关联对象");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);
				}else if(WebContantUtil.SRC_OBJECT_CODE.equals(fieldName)){
					FieldDO field = new FieldDO(WebContantUtil.SRC_OBJECT_CODE, "对象编号");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);
				}else if("successor".equals(fieldName)) {
					FieldDO field = new FieldDO("successor", "后置任务");
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);					
				}else if("dependentType".equals(fieldName)) {
					FieldDO field = new FieldDO("dependentType", "依赖类型");
					field.setHtmlType(FieldDO.FIELD_TYPE_SELECT);
					field.setDisplayWidth(StringUtils.getDoubleFromObject(width));
					field.setIsRequired(isRequired);
					result.add(field);					
				}else {
					// For real database fields, an empty isRequired keeps the field's own flag.
					// The checkout-user field is dropped from the template, but only after its
					// flag has already been set.
					f = allFieldsMap.get(fieldName);
					if(f != null){
						if(StringUtils.isNotEmpty(isRequired)) {
							f.setIsRequired(isRequired);
						}
						if (FieldUtil.FIELD_NAME_CHECKOUTUSERID.equals(f.getColName())) {
							continue;
						}
						// Enforces a minimum column width, e.g. a stored width of 30 becomes 50.
						if(f.getDisplayWidth() < 50){
							f.setDisplayWidth(50.0);
						}
						result.add(f);
						//添加角色字段
						if(FieldDO.FIELD_TYPE_USER.equals(f.getHtmlType())){
							// A user-type field is followed by its role column only when hasRole
							// is true, i.e. for workflows whose view entry has canMatch "true".
							addRoleMatchField(hasRole, result, f.getShowName(), width);
						}
					}
				}
			}
			return result;
		} catch (JSONException e) {
			return allFields;
		}
	}
    
    /**
     * Description: 添加角色匹配字段 
     *
     * @Param: [hasRole, result, labelName, width]
     * @Return: void
     */
    private static void addRoleMatchField(boolean hasRole, List<FieldDO> result, String labelName, String width) {
		// The role column is named "_role" and labelled with the user field's label plus "_ROLE".
		// Its width is derived from the raw view width, not the adjusted field width: a width of
		// "130" gives 130/13+4 = 14.
		if(hasRole){
			FieldDO field = new FieldDO("_role", labelName + "_role".toUpperCase());
			field.setDisplayWidth(StringUtils.getDoubleFromObject(width)/13+4);
			result.add(field);
		}
	}
    
    /**
     * Returns a single row of column labels. For each column it appends a gray header style keyed
     * by column index, with a red font for required fields (VALID_Y) and black otherwise. Empty or
     * null fields return an empty list and leave cellStyleList untouched.
     */
    public List<List<Object>> getTemplateHeaderList(String objectType, List<FieldDO> fields, Map<String, List<ImportVo>> datas, List<CellStyleModel> cellStyleList) {
		if(StringUtils.isEmpty(fields)){
			return new ArrayList<List<Object>>();
		}
    	List<List<Object>> contentList = new ArrayList<List<Object>>();
    	List<Object> rowList = new ArrayList<Object>();
    	CellStyleModel styleModel = null;
    	FieldDO field = null;
    	IndexedColors fontColor = null;
    	List<ImportVo> sourceList = null;
    	for(int i = 0; i < fields.size(); i++){
    		field = fields.get(i);
    		rowList.add(field.getShowName());
    		if(Constant.VALID_Y.equals(field.getIsRequired())){
    			fontColor = IndexedColors.RED;
    		}else{
    			fontColor = IndexedColors.BLACK;
    		}
    		// User-type columns share one option list keyed by the html type. Other columns look
    		// up options by their column name, and a column with no options gets no dropdown.
    		if(FieldDO.FIELD_TYPE_USER.equals(field.getHtmlType())){
    			sourceList = datas.get(field.getHtmlType());
    		}else{
    			sourceList = datas.get(field.getColName());
    		}
    		// The double display width is converted to an integer for the style model.
    		styleModel = CellStyleModel.createHeaderCellStyleGrayModel(i, StringUtils.getIntegerFromObject(field.getDisplayWidth()), fontColor);
    		if(StringUtils.isNotEmpty(sourceList)){
    			List<String> optionList = new ArrayList<String>();
    			for(ImportVo vo: sourceList){
    				optionList.add(vo.getName());
    			}
    			styleModel.setSelectOption(StringUtils.getArrayFromList(optionList));
			}
    		cellStyleList.add(styleModel);
    	}
    	contentList.add(rowList);
    	return contentList;
    }
    
    /**
     * Returns null for an empty objectType. A dedicated import/export page list wins only when its
     * view has more than one entry, and it is then tagged with pageType as its view type.
     * Otherwise the user's remembered view id, or the type's default page, is loaded.
     */
    public static PagelistDO getImportOrExportView(String objectType, String pageType, String loginUserId) throws Exception {
    	if(StringUtils.isEmpty(objectType)){
    		return null;
    	}
    	boolean existsView = false;
    	// The positional parameters are bound in order: objectType, then pageType.
    	String hql = "from PagelistDO pl where exists(select 1 from PageDO p where p.id = pl.pageId and p.objectType = ? and p.pageType = ?)";
    	PagelistDO pagelist = (PagelistDO) DaoConstant.getDao().getObjectByHql(hql, objectType, pageType);
    	//如果导入/导出视图的字段不为空，那么直接用此视图
		if(pagelist != null){
    		if(StringUtils.isNotEmpty(pagelist.getFieldView())){
    			JSONObject pageJson = new JSONObject(pagelist.getFieldView());
    			JSONArray pageArray = pageJson.getJSONArray("view");
    			if (pageArray != null && pageArray.length() > 1) {
    				pagelist.setViewType(pageType);
    				return pagelist;
    			}
    		}
    		// existsView only records that a dedicated page-list row exists, even if its view was
    		// empty or too short. It then suppresses deriving required flags from field default
    		// rules below.
    		existsView = true;
    	}
    	//否则取用户首选项里面存入的视图ID，如果还不存在，那么使用默认视图
		UserDO user = ConstantUtils.getUserById(loginUserId);
		String viewType = "";
		String viewId = "";
		// The user's memory JSON may store a preferred view id under a type-specific key.
		if(StringUtils.isNotEmpty(user.getMemory())){
			JSONObject json = new JSONObject(user.getMemory());
			String viewIdKey = StringUtils.getViewIdKey(objectType);
			if(json.has(viewIdKey)){
				viewId = json.getString(viewIdKey);
			}
		}
		if(StringUtils.isEmpty(viewId)){
			viewId = ServiceConstant.getPageService().getDefaultPageIdByType(objectType);
		}else{
			// A remembered view id whose page no longer exists falls back to the default page for
			// the type.
			PageDO curPage = ServiceConstant.getPageService().get(viewId);
			if(curPage == null){
				viewId = ServiceConstant.getPageService().getDefaultPageIdByType(objectType);
			}
		}
		hql = "from PagelistDO pl where pageId = ?";
		pagelist = (PagelistDO) DaoConstant.getDao().getObjectByHql(hql, viewId);
		//导入时去掉 lampSign、dueSign 标签字段
		if(PageDO.PAGETYPE_IMP_LIST.equals(pageType)){
			String fieldView = pagelist.getFieldView();
			if(StringUtils.isNotEmpty(fieldView)){
				JSONObject fieldObj = new JSONObject(fieldView);
				JSONArray fieldArr = fieldObj.getJSONArray("view");
				if(fieldArr != null && fieldArr.length() > 0){
					JSONObject fieldJson = null;
					JSONArray newFieldArr = new JSONArray();
					Object fieldId = "";
					String defaultRule = "";
					JSONObject defaultRuleJson = null;
					for(int i=0; i<fieldArr.length(); i++){
						fieldJson = fieldArr.getJSONObject(i);
						//如果导入/导出视图不存在，那么通过字段的默认规则得到导入时候的必填字段
						if(!existsView){
							fieldId = fieldJson.get("i");
							if(StringUtils.isNotEmpty(fieldId)){
								FieldDO field = ConstantUtils.getFieldByIdFromCache(String.valueOf(fieldId), objectType);
								if(field != null){
									defaultRule = field.getDefaultRule();
									if(StringUtils.isNotEmpty(defaultRule)){
										defaultRuleJson = new JSONObject(defaultRule);
										fieldJson.put("r", Constant.VALID_Y.equals(defaultRuleJson.get("isRequired")));
									}
								}
							}
						}
						// Columns whose "f" is lampSign or dueSign are left out of the rebuilt
						// array, so they never reach the template. Every other entry is kept in
						// its original order.
						if(!StringUtils.isEqualsOne(fieldJson.get("f"), "lampSign", "dueSign")){
							newFieldArr.addItem(fieldJson);
						}
					}
					// The filtered array replaces "view" and is serialised back onto the page
					// list. getTemplateFields then parses this modified view rather than the
					// stored one.
					fieldObj.put("view", newFieldArr);
					pagelist.setFieldView(fieldObj.toString());
				}
			}
		}
    	return pagelist;
	} 
}
