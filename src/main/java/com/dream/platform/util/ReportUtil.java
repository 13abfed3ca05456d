/*
 * Builds report chart data for one object type: the constructor resolves the x and optional y
 * fields into column expressions and tables, and getChartData then runs a grouped count query. It
 * reshapes the rows for multi-select and date axes and fills xMap/yMap with each axis value's grid
 * index and label. It then folds the counts into a grid with empty rows and columns removed.
 * getDetailData, formatChartDataToString and the static table builders turn that grid into JSON or
 * into header/row/total tables for display. The constructor must run first, since every later step
 * reads the field, name and map state it sets.
 */
package com.dream.platform.util;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.platform.domain.ReportChartDO;
import com.dream.task.domain.TskDO;
import com.dream.task.util.TaskUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportUtil {
	
	/**
	 * Sets only the two-dimensional flag; fields, maps and the query context stay null, so only
	 * code that reads isD alone can be used on an instance made this way.
	 */
	public ReportUtil(boolean isD){
		this.isD=isD;
	}
	
	/**
	 * Each axis id is looked up first as a field id and then as a column name. If neither finds a
	 * field, the constructor stops with isError set and everything after that point unset;
	 * getChartData then returns null at once. System fields read from the base table alias t, and
	 * the other fields from the extension table alias te.
	 */
	public ReportUtil(String xId, String yId, String objectType, String chartType, 
			SearchVo vo){
		if(StringUtils.isNotEmpty(xId)){
			xField = ConstantUtils.getFieldByIdFromCache(xId, objectType);
			if(xField==null){
				xField = ConstantUtils.getFieldByColNameFromCache(objectType, xId);
				if (xField==null) {
					isError = true;
					return;
				}
			}
			if(FieldDO.FIELD_TYPE_SYSTEM.equals(xField.getFieldType())){
				xName="t."+xField.getColName();
			}else{
				xName="te."+xField.getColName();
			}
			xMap = new LinkedHashMap<Object, Object[]>();
			// Date axes are later collapsed to one entry per day in procDataForTime.
			isDate = FieldDO.FIELD_TYPE_DATE.equals(xField.getHtmlType());
		}
		if(StringUtils.isNotEmpty(yId)){
			yField = ConstantUtils.getFieldByIdFromCache(yId, objectType);
			if(yField==null){
				yField = ConstantUtils.getFieldByColNameFromCache(objectType, yId);
				if (yField==null) {
					isError = true;
					return;
				}
			}
			if(FieldDO.FIELD_TYPE_SYSTEM.equals(yField.getFieldType())){
				yName="t."+yField.getColName();
			}else{
				yName="te."+yField.getColName();
			}
			yMap = new LinkedHashMap<Object, Object[]>();
		}
		
		/** 用户多选的字段在sql语句中转化为String类型 */
		if(xName != null && Constant.VALID_Y.equals(xField.getUserIsMul()) ){
			xName = " cast(" + xName + " as string) ";
		}
		if(yName != null && Constant.VALID_Y.equals(yField.getUserIsMul()) ){
			yName = " cast(" + yName + " as string) ";
		}
		
		// A chart is two-dimensional exactly when a y field was resolved; this flag decides
		// whether queries group by a second column and which grid builder runs.
		isD=yField==null?false:true;
		this.objectType=objectType;
		this.chartType=chartType;
		// The SearchVo is kept as a whole as well, because searchData passes it on to the
		// permission and view-filter builders.
		this.condition=vo.getCondition();
		this.projectId=vo.getProjectId();
		this.userId=vo.getLoginUserId();
		this.viewId=vo.getViewId();
		this.vo=vo;
		// The table strings carry the aliases t and te that xName and yName refer to.
		bTable=StringUtils.getTableNameByType(objectType)+" t";
		eTable=StringUtils.getExtTableNameByType(objectType)+" te";
		isError = false;
	}
	
	/**
	 * 这里必须判断是否是空数据，如果是空的返回null对象。
	 * 由于塞回结果数据集的是Object数组，因此这里返回的Object类型的二维数组，否则概述出现CLASS CAST异常
	 * @param loginUser
	 * @param needRights
	 * @return
	 * @throws Exception
	 */
	public Object[][] getChartData(String loginUser, boolean needRights) throws Exception{
		// Null, not an empty array, is the agreed result both for an unresolved field and for a
		// query with no rows.
		if(isError){
			return (Object[][])null;
		}
		if(StringUtils.isEmpty(loginUser)){
			loginUser = ShiroUtils.getUserId();
		}
		List<Object[]> dataList = searchData(loginUser, needRights);
		if(dataList.isEmpty()){
			return (Object[][])null;
		}
		// Query rows come in as {count, x} or {count, x, y}. A checkbox value is a comma-joined
		// list of option ids, so each id is credited with the row's full count. For example, {3,
		// "a,b", "Y1"} adds 3 under both "a@###@Y1" and "b@###@Y1". The map keys join the x and y
		// values with splitSign, and EMPTY stands for a missing side.
		if(FieldDO.FIELD_TYPE_CHECKBOX.equals(xField.getHtmlType())){
			/** 如果X轴是多选，那么必须考虑Y轴的情况，X,Y轴都多选时，先区分Y轴，在X轴取多个值 **/
			//将查询结果重新整理,暂存在Map
			Map<String, Long> tempMap = new HashMap<String, Long>();
			//找寻为空数据
			long emptyCount = 0;
			String emptySign = "EMPTY";//为空
			String splitSign = "@###@";//分隔符
			String allEmptySign = emptySign + splitSign + emptySign;
			if(isD){
				String selectKey = "";
				String groupKey = "";
				String mapKey = "";
				// When both axes are multi-select, rows are first split on the y list, so {3,
				// "a,b", "p,q"} becomes {3, "a,b", "p"} and {3, "a,b", "q"} before the x ids are
				// split.
				if(FieldDO.FIELD_TYPE_CHECKBOX.equals(yField.getHtmlType())){
					List<Object[]> splitList = new ArrayList<Object[]>();
					for(Object[] row : dataList){
						if(StringUtils.isEmpty(row[2])){
							splitList.add(row);
						}else{
							for(String yId : String.valueOf(row[2]).split(",")){
								splitList.add(new Object[]{row[0], row[1], yId});
							}
						}
					}
					dataList = splitList;
				}
				for(Object[] obj : dataList){
					if(StringUtils.isEmpty(obj[2])){
						groupKey = emptySign;
					}else{
						groupKey = String.valueOf(obj[2]);
					}
					if(StringUtils.isNotEmpty(obj[1])){
						String[] idArr = String.valueOf(obj[1]).split(",");
						if(idArr!=null && idArr.length>0){
							for(int i=0;i<idArr.length;i++){
								selectKey = idArr[i];
								//key由X轴值和Y轴值组成
								mapKey = selectKey + splitSign + groupKey;
								if(tempMap.get(mapKey)!=null){
									tempMap.put(mapKey, tempMap.get(mapKey)+Long.valueOf(String.valueOf(obj[0])));
								}else{
									tempMap.put(mapKey, Long.valueOf(String.valueOf(obj[0])));
								}
							}
						}
					}else{
						// A row with an empty x value is still counted, under an EMPTY x key, as
						// long as its count is present.
						if(StringUtils.isNotEmpty(obj[0])){
							selectKey = emptySign;
							mapKey = selectKey + splitSign + groupKey;
							if(tempMap.get(mapKey)!=null){
								tempMap.put(mapKey, tempMap.get(mapKey)+Long.valueOf(String.valueOf(obj[0])));
							}else{
								tempMap.put(mapKey, Long.valueOf(String.valueOf(obj[0])));
							}
						}
					}
				}
				Object[] obj = null;
				List<Object[]> tempList = new ArrayList<Object[]>();
				// The composite keys are decoded back into {count, x, y}. The all-empty key is
				// tested first because it also starts and ends with EMPTY; after that, a leading
				// EMPTY means the x value is blank and a trailing one means the y value is blank.
				for(String key : tempMap.keySet()){
					// obj三个值，0：总数，1：X轴值，2：Y轴值
					obj = new Object[3];
					obj[0] = tempMap.get(key);
					if(allEmptySign.equals(key)){
						obj[1] = "";
						obj[2] = "";
					}else if(key.startsWith(emptySign)){
						obj[1] = "";
						obj[2] = key.split(splitSign)[1];
					}else if(key.endsWith(emptySign)){
						obj[1] = key.split(splitSign)[0];
						obj[2] = "";
					}else{
						obj[1] = key.split(splitSign)[0];
						obj[2] = key.split(splitSign)[1];
					}
					tempList.add(obj);
				}
				dataList = tempList;
			}else{
				// One-dimensional case: counts are summed per option id, and rows with no x value
				// add to a single emptyCount.
				for(Object[] obj : dataList){
					if(StringUtils.isNotEmpty(obj[1])){
						String[] idArr = String.valueOf(obj[1]).split(",");
						if(idArr.length>1){
							for(int i=0;i<idArr.length;i++){
								if(tempMap.get(idArr[i])!=null){
									tempMap.put(idArr[i], tempMap.get(idArr[i])+Long.valueOf(String.valueOf(obj[0])));
								}else{
									tempMap.put(idArr[i], Long.valueOf(String.valueOf(obj[0])));
								}
							}
						}else{
							if(tempMap.get(idArr[0])!=null){
								tempMap.put(idArr[0], tempMap.get(idArr[0])+Long.valueOf(String.valueOf(obj[0])));
							}else{
								tempMap.put(idArr[0], Long.valueOf(String.valueOf(obj[0])));
							}
						}
					}else{
						if(StringUtils.isNotEmpty(obj[0])){
							emptyCount += Long.valueOf(String.valueOf(obj[0]));
						}
					}
				}
				// The EMPTY bucket is always added, even with a count of zero; an empty entry with
				// zero total is dropped later by clearEmptyData.
				tempMap.put(emptySign,emptyCount);
				Object[] obj = null;
				List<Object[]> tempList = new ArrayList<Object[]>();
				for(String key : tempMap.keySet()){
					obj = new Object[2];
					obj[0] = tempMap.get(key);
					if(emptySign.equals(key)){
						obj[1] = "";
					}else{
						obj[1] = key;
					}
					tempList.add(obj);
				}
				dataList = tempList;
			}
		}else if(yField!=null&&FieldDO.FIELD_TYPE_CHECKBOX.equals(yField.getHtmlType())){
		//Y轴是多选的情况
			//将查询结果重新整理,暂存在Map
			Map<String, Long> tempMap = new HashMap<String, Long>();
			String emptySign = "EMPTY";//为空
			String splitSign = "@###@";//分隔符
			String allEmptySign = emptySign + splitSign + emptySign;
			String selectKey = "";
			String groupKey = "";
			String mapKey = "";
			for(Object[] obj : dataList){
				if(StringUtils.isEmpty(obj[1])){
					selectKey = emptySign;
				}else{
					selectKey = String.valueOf(obj[1]);
				}
				if(StringUtils.isNotEmpty(obj[2])){
					String[] idArr = String.valueOf(obj[2]).split(",");
					if(idArr!=null && idArr.length>0){
						for(int i=0;i<idArr.length;i++){
							groupKey = idArr[i];
							//key由X轴值和Y轴值组成
							mapKey = selectKey + splitSign + groupKey;
							if(tempMap.get(mapKey)!=null){
								tempMap.put(mapKey, tempMap.get(mapKey)+Long.valueOf(String.valueOf(obj[0])));
							}else{
								tempMap.put(mapKey, Long.valueOf(String.valueOf(obj[0])));
							}
						}
					}
				}else{
					if(StringUtils.isNotEmpty(obj[0])){
						groupKey = emptySign;
						mapKey = selectKey + splitSign + groupKey;
						if(tempMap.get(mapKey)!=null){
							tempMap.put(mapKey, tempMap.get(mapKey)+Long.valueOf(String.valueOf(obj[0])));
						}else{
							tempMap.put(mapKey, Long.valueOf(String.valueOf(obj[0])));
						}
					}
				}
			}
			Object[] obj = null;
			List<Object[]> tempList = new ArrayList<Object[]>();
			for(String key : tempMap.keySet()){
				// obj三个值，0：总数，1：X轴值，2：Y轴值
				obj = new Object[3];
				obj[0] = tempMap.get(key);
				if(allEmptySign.equals(key)){
					obj[1] = "";
					obj[2] = "";
				}else if(key.startsWith(emptySign)){
					obj[1] = "";
					obj[2] = key.split(splitSign)[1];
				}else if(key.endsWith(emptySign)){
					obj[1] = key.split(splitSign)[0];
					obj[2] = "";
				}else{
					obj[1] = key.split(splitSign)[0];
					obj[2] = key.split(splitSign)[1];
				}
				tempList.add(obj);
			}
			dataList = tempList;
		}
		// The day merge must come before the axis maps are built, so that keys in xMap match the
		// formatted day strings in the rows.
		if(isDate){
			dataList=procDataForTime(dataList);
		}
		// The x map is built first and the y map only for two-dimensional charts; both must be
		// filled before a grid builder looks up indexes.
		initMapByData(dataList, true); //处理x轴分类信息
		if(isD){
			initMapByData(dataList, false); //处理y轴分类信息
			return buidTwoDInfo(dataList); //处理图表中的数据	
		}else{
			return buidOneDInfo(dataList); //处理图表中的数据
		}
	}
	
	
	
	/**
	 * Builds one grouped count query of the form select count(1), x[, y] from base t, ext te where
	 * ... group by x[, y] order by x. Values go into param in the same order as their ?
	 * placeholders are appended, so any new condition must append its text and its value together.
	 */
	private List<Object[]> searchData(String loginUser, boolean needRights) throws Exception{
		StringBuffer hql = new StringBuffer();
		// 增加对rankId支持
		boolean isRankId = "EQP".equals(objectType) && "t.rankId".equals(xName) ;
		if(isRankId){
			// For equipment, rankId is cast to a string in select, group by and order by alike, so
			// the three clauses stay the same expression.
			hql.append("select count(1), ").append(" CAST (t.rankId AS string)");
		}else{
			hql.append("select count(1), ").append(xName);
		}
		if(isD){
			if("EQP".equals(objectType) && "t.rankId".equals(yName)){
				hql.append(", ").append(" CAST (t.rankId AS string)");
			}else{
				hql.append(", ").append(yName);
			}
		}
		List<Object> param = new ArrayList<Object>();
		hql.append(" from ").append(bTable).append(", ").append(eTable);
		hql.append(" where t.isValid = ? and t.id = te.objectId");
		param.add(Constant.VALID_Y);
		// The TSK filter appends the role-permission condition first. Both VALID_N values then
		// bind isNode and isTemplate in that order.
		if("TSK".equals(objectType)){
			hql.append(ConstantUtils.getSqlQueryConditionByRolePerm(userId, "TSK", vo, param));
			// 根节点不参与统计，不含模板
			hql.append(" and t.isNode=?");
			hql.append(" and (t.isTemplate is null or t.isTemplate = ?)");
			param.add(Constant.VALID_N);
			param.add(Constant.VALID_N);
			if(StringUtils.isNotEmpty(vo.getPlanId())){
				hql.append(" and t.planId = ?");
				param.add(vo.getPlanId());
			} else if(StringUtils.isEqualsOne(vo.getQueryObject(), TskDO.SUB_TYPE_MEMBER)){
				hql.append(" and t.statusId != ?");
				param.add(TskDO.status_in_id);
			}
			// Own and active task views limit the planned start to the date returned by
			// getDateInfoByAct. Other views apply a created-time range; its two placeholders are
			// appended here after getDateInfoByCreate has been given the param list.
			if(StringUtils.isEqualsOne(vo.getQueryObject(),TskDO.SUB_TYPE_OWN,TskDO.SUB_TYPE_ACT)){
				Date dateInfo = TaskUtil.getDateInfoByAct(vo.getDateType());
				if (StringUtils.isNotEmpty(dateInfo)) {
					hql.append(" and t.planStartDate <= ?");
					param.add(dateInfo);
				}
			}else{
				Date dateInfo = TaskUtil.getDateInfoByCreate(vo.getDateType(), param);
				if(StringUtils.isNotEmpty(dateInfo)){
					hql.append(" and t.createdTime >= ? and t.createdTime < ?");
				}
			}
		}else if(StringUtils.isEntity(objectType)){
			// 只统计版本类型是初始和修订的数据
			hql.append(" and t.versionType >= ?");
			hql.append(" and t.versionType <= ?");
			param.add(Constant.VERSION_TYPE_INITIAL);
			param.add(Constant.VERSION_TYPE_REVISION);
		}
		// projectId may hold several comma-separated ids, and they become one IN condition on
		// t.projectId.
		if(StringUtils.isNotEmpty(projectId)){
			String projectStr = "projectId";
			hql.append(" and ");
			hql.append(StringUtils.createDBINCondition("t."+projectStr, StringUtils.getListFromString(projectId, ",")));
		}
		// The report flag is set on the shared SearchVo before the view filter is spliced in.
		vo.setReport(true);
		hql.append(ViewUtils.splicingFilterCondition(vo, param));
		if(isRankId){
			hql.append(" group by ").append(" CAST (t.rankId AS string)");
		}else{
			hql.append(" group by ").append(xName);
		}
		if(isD){
			if("EQP".equals(objectType) && "t.rankId".equals(yName)){
				hql.append(", ").append(" CAST (t.rankId AS string)");
			}else{
				hql.append(", ").append(yName);
			}
		}
		if(isRankId){
			hql.append(" order by ").append(" CAST (t.rankId AS string)");
		}else{
			hql.append(" order by ").append(xName);
		}
		// Rows come back as Object arrays with the count in slot 0; later steps cast that count to
		// Long.
		List<Object[]> dataList = DaoConstant.getSqlDao().getAllBySql(hql.toString(), param.toArray());
		return dataList;
	}
	
	/**
	 * Works in place. Date x values are formatted to yyyy-MM-dd strings and nulls become "", so
	 * several timestamps on one day share a key. Adjacent rows with the same day (and, for
	 * two-dimensional charts, the same y) are then merged by adding their counts. For example,
	 * counts 2 and 3 at two times on the same day become one row with count 5. Only neighbours are
	 * compared, so this depends on the query's order by x.
	 */
	private List<Object[]> procDataForTime(List<Object[]> data){
		for(Object[] i : data){
			if(i[1] instanceof Date){
				i[1]=DateUtils.getDateTime("yyyy-MM-dd", (Date)i[1]);
			}else{
				i[1]=i[1]==null?"":i[1];
			}
			if(isD){
				i[2]=i[2]==null?"":i[2];
			}
		}
		Object[] c = null;
		Object[] p = null;
		boolean last = true;
		List<Object[]> result = new ArrayList<Object[]>();
		for(int i = 0 ; i < data.size() ; i ++ ){
			c = data.get(i);
			if(p == null){
				p = c ;
			} else if(p[1].equals(c[1]) &&( isD && p[2].equals(c[2]) || !isD )){
				p[0] = (Long)p[0] + (Long)c[0] ;
				last = true;
			} else {
				result.add(p);
				last = false;
				p = c ;
			}
		}
		// The final pending row has not been added yet; in both branches the row added here is the
		// one still pending.
		result.add(last?p:c);
		return result;
	}
	
	
	/**
	 * Chooses the label source for one axis (pos 1 for x, 2 for y) by column name, field type and
	 * object type, in this exact order, so earlier matches such as projectId win over the generic
	 * select and radio branch. Each label pair {key, name} is stored as key to {index, name}, and
	 * the index is the row or column that key takes in the grid.
	 */
	private void initMapByData(List<Object[]> dataList, boolean isX) throws Exception{
		int pos = isX?1:2;
		FieldDO f = isX?xField:yField;
		String name = f.getColName();
		String type = f.getHtmlType();
		List<Object[]> axisList = null;
		if("projectId".equals(name)){
			axisList = getNameList("PJT", dataList, pos);
		}else if("productId".equals(name)){
			axisList = getNameList("PRD", dataList, pos);
		}else if("lineId".equals(name)){
			axisList = getNameList("PDL", dataList, pos);
		}else if("departmentId".equals(name) || "DEPT".equals(type)){
			axisList = getNameList("DEPT", dataList, pos);
		}else if("isProduct".equals(name)){
			// The yes/no flag has fixed labels instead of a lookup.
			axisList = new ArrayList<Object[]>();
			axisList.add(new Object[]{Constant.VALID_Y, "是"});
			axisList.add(new Object[]{Constant.VALID_N, "否"});
		}else if("statusId".equals(name)){
			axisList = getStatusList();
		}else if("BUG".equals(objectType) && (name.equals("detectVerId") || name.equals("planVerId") || name.equals("realVerId"))){
			axisList = getVersionList(dataList, pos);
		}else if("MRQ".equals(objectType) && "releaseId".equals(name)){
			axisList = getReleaseList(dataList, pos);
		}else if("BUG".equals(objectType) && name.equals("moduleId")){
			axisList = getModuleList(dataList, pos);
		}else if("REW".equals(objectType) && name.equals("pointId")){
			axisList = getListByModel("RewPointDO", dataList, pos);
		}else if("MET".equals(objectType) && (name.equals("roomId") || name.equals("equipmentId"))){
			axisList = getListByModel("MetResourceDO", dataList, pos);
		}else if("PBC".equals(objectType) && "appPhaseId".equals(name)){
			axisList = getListByModel("appraisePhase", dataList, pos);
		}else if("PBC".equals(objectType) && "appraiseYear".equals(name)){
			axisList = getOtherList(dataList, pos, type);
		}else if("PMI".equals(objectType) && StringUtils.isEqualsOne(name, "typeId", "levelId") ){
			if(StringUtils.isEquals(name, "typeId")){
				axisList = getListByTypeAndDBName("PJT", name, dataList, pos);
			}else if(StringUtils.isEquals(name, "levelId")){
				// PMI levels reuse the option source of the project level field.
				FieldDO pjtLevel = ConstantUtils.getFieldByColNameFromCache("PJT","levelId");
				axisList = getSourceList(pjtLevel, true);
			}
		}else if(StringUtils.isEntity(objectType) && StringUtils.isEqualsOne(name, FieldUtil.FIELD_NAME_TYPEID,
				FieldUtil.FIELD_NAME_LIFECYCLEID,FieldUtil.FIELD_NAME_PHASEID)){
			axisList = getListByTypeAndDBName(objectType, name, dataList, pos);
		}else if("TSK".equals(objectType) && FieldUtil.FIELD_NAME_STATUSID.equals(name)){
			axisList = getTaskStatusList();
		}else if("TSK".equals(objectType) && "moduleId".equals(name)){
			axisList = getModuleList(dataList, pos);
		}else if(FieldDO.FIELD_TYPE_SELECT.equals(type) || FieldDO.FIELD_TYPE_RADIO.equals(type) || FieldDO.FIELD_TYPE_CHECKBOX.equals(type)){
			boolean flag = true;
			// Task type uses the same option lookup but passes false as the second argument.
			if("TSK".equals(objectType) && FieldUtil.FIELD_NAME_TYPEID.equals(name)){
				flag = false;
			}
			axisList = getSourceList(f, flag);
		}else{
			axisList = getOtherList(dataList, pos, type);
		}
		Map<Object, Object[]> map = isX ? xMap : yMap;
		for(int i = 0 ; i < axisList.size() ; i ++ ){
			Object[] o = axisList.get(i);
			map.put(o[0], new Object[]{i, o[1] == null? "" : o[1]});// name为null时显示空字符串
		}
		
		// If any row has a blank value on this axis, one extra "" key is added after all other
		// indexes. Phase fields label it as initial and the others label it as empty.
		for(Object[] i : dataList){
			if(!isNull(i[pos])){
				continue;
			}
			if(FieldUtil.FIELD_NAME_PHASEID.equals(name)){
				map.put("", new Object[]{axisList.size(), "初始化"});
			}else{
				map.put("", new Object[]{axisList.size(), "空"});
			}
			break;
		}
	}
	
	/**
	 * Looks up id/name pairs for the axis values, ordered by name. Guarded by StringUtils.isEmpty
	 * on both the placeholder string and the table name.
	 */
	private List<Object[]> getNameList(String modelType, List<Object[]> dataList, int pos) throws Exception{
		String param = buildParam(dataList, pos);
		String modelName = StringUtils.getTableNameByType(modelType);
		if(StringUtils.isEmpty(param, modelName)){
			return new ArrayList<Object[]>();
		}
		String hql = "select p.id, p.name from " +modelName +" p where p.id in ("+param+") order by p.name";
		List<Object[]> l2 = DaoConstant.getSqlDao().getAllBySql(hql, buildParamValues(dataList, pos).toArray());
		return l2;
	}
	
	/**
	 * Skips exactly the rows buildParam skips, so the number of values always equals the number of
	 * placeholders. Duplicate values are kept.
	 */
	private List<Object> buildParamValues(List<Object[]> dataList, int pos){
		List<Object> values = new ArrayList<Object>();
		for(Object[] i : dataList){
			if(isNull(i[pos])){
				continue;
			}
			values.add(String.valueOf(i[pos]));
		}
		return values;
	}
	
	/**
	 * Returns one ? per non-blank value, comma-joined; for example, three non-blank rows give
	 * "?,?,?". With no values it returns "".
	 */
	private String buildParam(List<Object[]> dataList, int pos){
		String param = "";
		for(Object[] i : dataList){
			if(isNull(i[pos])){
				continue;
			}
			param += "?,";
		}
		if(StringUtils.isNotEmpty(param)){
			param = param.substring(0, param.length()-1);
		}
		
		return param;
	}
	
	/**
	 * Treats an empty string the same as null; any other non-null object counts as present.
	 */
	private boolean isNull(Object i){
		if(i instanceof String){
			return StringUtils.isEmpty((String)i);
		}
		return i == null;
	}
	
	/**
	 * Status labels come from the StatusDO rows of the current object type, in their configured
	 * order.
	 */
	private List<Object[]> getStatusList(){
		String hql = "select s.id, s.name from StatusDO s where s.isValid = 'Y' and s.objectType = ? order by s.orderNum";
		return DaoConstant.getDao().getAllByHql(hql, new Object[]{objectType});
	}
	
	/**
	 * 任务状态列表，取自常量中的状态值和名称
	 * @return
	 */
	private List<Object[]> getTaskStatusList(){
		// Values and names are paired by index, so TASK_STATUS_NAMES needs at least as many
		// entries as TASK_STATUS_VALUES.
		List<Object[]> result = new ArrayList<Object[]>();
		String[] TASK_STATUS_NAMES = new String[0];
		TASK_STATUS_NAMES =  Constant.TASK_STATUS_NAMES;
		for(int i = 0 ; i < Constant.TASK_STATUS_VALUES.length ; i++){
			result.add(new Object[]{Constant.TASK_STATUS_VALUES[i],TASK_STATUS_NAMES[i]});
		}
		return result;
	}
	
	/**
	 * Version labels for the BUG version columns, ordered by name; with no values it returns an
	 * empty list without querying.
	 */
	private List<Object[]> getVersionList(List<Object[]> dataList, int pos){
		String param = buildParam(dataList, pos);
		if("".equals(param)){
			return new ArrayList<Object[]>();
		}
		String hql = "select v.id, v.name from BuildDO v where v.id in ("+param+") order by v.name";
		return DaoConstant.getDao().getAllByHql(hql, buildParamValues(dataList, pos).toArray());
	}
	
	private List<Object[]> getReleaseList(List<Object[]> dataList, int pos){
		String param = buildParam(dataList, pos);
		if("".equals(param)){
			return new ArrayList<Object[]>();
		}
		String hql = "select v.id, v.name from ReleaseDO v where v.id in ("+param+") order by v.name";
		return DaoConstant.getDao().getAllByHql(hql, buildParamValues(dataList, pos).toArray());
	}
	
	/**
	 * Module labels in their configured order, shared by BUG and TSK charts.
	 */
	private List<Object[]> getModuleList(List<Object[]> dataList, int pos){
		String param = buildParam(dataList, pos);
		if("".equals(param)){
			return new ArrayList<Object[]>();
		}
		String hql = "select m.id, m.name from ModuleDO m where m.id in ("+param+") order by m.orderNum";
		return DaoConstant.getDao().getAllByHql(hql, buildParamValues(dataList, pos).toArray());
	}
		
	
	/**
	 * modelName is placed directly into the query as the entity name, so callers pass fixed names
	 * only.
	 */
	private List<Object[]> getListByModel(String modelName, List<Object[]> dataList, int pos){
		String param = buildParam(dataList, pos);
		if(StringUtils.isEmpty(param, modelName)){
			return new ArrayList<Object[]>();
		}
		String hql = "select p.id, p.name from " +modelName 
				+" p where p.isValid = 'Y' and p.id in ("+param+") order by p.orderNum";
		return DaoConstant.getDao().getAllByHql(hql, buildParamValues(dataList, pos).toArray());
	}
	
	/**
	 * Takes labels from the data values themselves: distinct, non-blank values in ascending order,
	 * each used as its own label. For USER fields the label is the user names returned by
	 * ConstantUtils.getUserNamesByIds.
	 */
	private List<Object[]> getOtherList(List<Object[]> dataList, int pos, String type){
		Set<Object> set = new HashSet<Object>();
		List<Object[]> result = new ArrayList<Object[]>();
		// Number values that arrive as strings are replaced in the data rows by Doubles (an empty
		// string becomes null). Sorting is then numeric, and the grid lookups, which read the same
		// rows, use the same Double keys.
		if(FieldDO.FIELD_TYPE_NUMBER.equals(type)){
			Double val ;
			for(Object[] o : dataList){
				if(o[pos] != null && o[pos] instanceof String ) {
					val = "".equals(o[pos])?null:Double.valueOf(o[pos].toString());
					o[pos] = new Object();
					o[pos] = val;
				}
			}
		}
		for(Object i : SortUtil.sort(dataList, pos, "asc")){
			Object o = ((Object[])i)[pos];
			if(isNull(o)){
				continue;
			}
			if(!set.contains(o)){
				Object value = o;
				if("USER".equals(type)) {
					value=ConstantUtils.getUserNamesByIds((String) o);
				}
				result.add(new Object[] { o, value });
			}
			set.add(o);
		}
		return result;
	}
	
	/**
	 * The column name picks the label table: typeId reads TypeDO, lifecycleId reads LifecycleDO,
	 * and any other name reads PhaseDO.
	 */
	private List<Object[]> getListByTypeAndDBName(String objectType, String dbName, List<Object[]> dataList, int pos){
		String param = buildParam(dataList, pos);
		String modelName = FieldUtil.FIELD_NAME_TYPEID.equals(dbName)?"TypeDO":
				(FieldUtil.FIELD_NAME_LIFECYCLEID.equals(dbName)?"LifecycleDO":"PhaseDO");
		if(StringUtils.isEmpty(param, modelName)){
			return new ArrayList<Object[]>();
		}
		String hql = new StringBuilder()
				.append("select p.id, p.name from ").append(modelName).append(" p")
				.append(" where p.isValid = 'Y' and p.id in (")
				.append(param).append(") order by p.orderNum").toString();
		return DaoConstant.getDao().getAllByHql(hql, buildParamValues(dataList, pos).toArray());
	}
	
	
	/**
	 * 获取下拉框的数据 selectSource
	 * @param field
	 * @return
	 */
	private List<Object[]> getSourceList(FieldDO field, boolean isValid){
		// The option source id is read from the property that matches the field's html type; other
		// html types leave it empty and get no labels.
		String baseInfoId = "";
		if(FieldDO.FIELD_TYPE_SELECT.equals(field.getHtmlType())){
			baseInfoId = field.getSelectSource();
		}else if(FieldDO.FIELD_TYPE_CHECKBOX.equals(field.getHtmlType())){
			baseInfoId = field.getCheckboxSource();
		}else if (FieldDO.FIELD_TYPE_RADIO.equals(field.getHtmlType())){
			baseInfoId = field.getRadioSource();
		}
		if(StringUtils.isNotEmpty(baseInfoId)){
			List params = new ArrayList();
			String hql = "select t.id, t.name from DataOptionDO t "
				+ "where t.dataBaseId=? and t.isValid=? order by t.orderNum asc";
			params.add(baseInfoId);
			params.add(Constant.VALID_Y);
			return DaoConstant.getDao().getAllByHql(hql.toString(), params.toArray());
		}
		return new ArrayList<Object[]>();
	}
	
	/**
	 * Makes an xMap.size() by yMap.size() grid. Each cell is {sum as Double, x key (or DATE for
	 * date axes), x label, y key, y label}, with strings passed through toStr. Each row's count is
	 * then added into the cell given by the two axis indexes. A row whose x or y value has no
	 * entry in the maps is left out.
	 */
	private Object[][] buidTwoDInfo(List<Object[]> dataList){
		Object[][] result = new Object[xMap.size()][yMap.size()];
		int i = 0;
		for(Object x : xMap.keySet()){
			int j = 0 ;
			for(Object y : yMap.keySet()){
				Object _x=isDate?"DATE":x;
				result[i][j++] = new Object[]{0.0, toStr(_x), toStr(xMap.get(x)[1]), toStr(y), toStr(yMap.get(y)[1]) };
			}
			i++;
		}
		
		Object[] x_info = null;
		Object[] y_info = null;
		for(Object[] o : dataList){
			// Blank values are looked up under "", the key that initMapByData adds for empty data.
			x_info=xMap.get(isNull(o[1])?"":o[1]);
			y_info=yMap.get(isNull(o[2])?"":o[2]);
			if( x_info != null && y_info != null){
				Integer x=(Integer) x_info[0];
				Integer y= (Integer)y_info[0];
				((Object[]) result[x][y])[0]=(Double)((Object[]) result[x][y])[0]+((Long) o[0]).doubleValue();
			}
		}
		return clearEmptyData(result);
	}

	/**
	 * Removes every space, not just outer ones, so keys and labels with inner spaces come out
	 * changed.
	 */
	public static String toStr(Object i){
		return i == null ? "" : i.toString().replaceAll(" ", "");  // 去掉字符串中的所有空格
	}
	
	/**
	 * Drops every row and every column whose cell counts sum to zero. For example, a 3x2 grid
	 * whose second row is all zero and whose columns both have counts comes back 2x2. The input
	 * must be rectangular, since the column count is read from the first row, and every cell must
	 * hold a Double in slot 0.
	 */
	private Object[][] clearEmptyData(Object[][] data){
		if(data == null || data.length == 0){
			return data;
		}
		Double[] row = new Double[data.length];
		for(int i = 0 ; i < row.length ; i ++){
			row[i] = 0.0;
		}
		Double[] col = new Double[data[0].length];
		for(int i = 0 ; i < col.length ; i ++){
			col[i] = 0.0;
		}
		Double d = null ;
		for(int i = 0 ; i < data.length ; i ++){
			for(int j = 0 ; j < data[i].length ; j ++ ){
				d = (Double)((Object[])data[i][j])[0];
				row[i] += d;
				col[j] += d;
			}
		}
		int m1 = 0;
		for(Double i : row){
			m1 = i==0?m1:m1+1;
		}
		int m2 = 0;
		for(Double i : col){
			m2 = i==0?m2:m2+1;
		}
		Object[][] result = new Object[m1][m2];
		int m = 0;
		int n = 0;
		for(int i = 0 ;i < data.length ; i ++){
			if(row[i] == 0 ){
				continue ;
			}
			n = 0 ;
			for(int j = 0 ; j < data[i].length ; j ++ ){
				if(col[j] == 0 ){
					continue ;
				}
				result[m][n++] = data[i][j];
			}
			m++;
		}
		return result;
	}
	/**
	 * Starts one cell per xMap entry in map order, so the index stored in xMap is also the
	 * position in this list. Counts are added by that index, the cells are sorted by count in
	 * descending order unless the axis is a number or a date, and each cell is wrapped as an n by
	 * 1 grid.
	 */
	private Object[][] buidOneDInfo(List<Object[]> dataList) {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Object x : xMap.keySet()) {
			list.add(new Object[] { Double.valueOf(0), x, toStr(xMap.get(x)[1]), "", "" });
		}
		Object[] d;
		for (Object[] o : dataList) {
			d = xMap.get(isNull(o[1]) ? "" : o[1]);
			if (d == null) {
				continue;
			}
			d = list.get((Integer) d[0]);
			d[0] = (Double) d[0] + ((Long) o[0]).doubleValue();
			// Only cells that received data are rewritten; cells that got none keep their raw key
			// but stay at zero, so clearEmptyData drops them.
			d[1] = isDate ? "DATE" : toStr(d[1]);
		}
		if (!FieldDO.FIELD_TYPE_NUMBER.equals(xField.getHtmlType())
				&& !FieldDO.FIELD_TYPE_DATE.equals(xField.getHtmlType())) {
			list = SortUtil.sort(list, 0, "desc");
		}

		Object[][] result = new Object[xMap.size()][1];
		for (int i = 0; i < result.length; i++) {
			result[i][0] = list.get(i);
		}

		return clearEmptyData(result);
	}
	
	/**
	 * 根据报表图的二维数组信息转化成可以在单独窗口显示的二维数据
	 * @param chartData 图含有的表头和实际的面板数据
	 * @return
	 */
	public JSONArray getDetailData(Object[][] chartData){
		// A null or empty grid gives an empty JSON array. Otherwise the grid becomes a table
		// through the builders below and is then serialised.
		Object[][] detailData = null;
		JSONArray detailArray = new JSONArray<>();
		if(chartData==null || chartData.length==0){
			return detailArray;
		}
		/*与前台报表默认格式保持一致*/
		if(isD){ // 二维图表
			// The corner header cell holds both axis names as HTML, using the xFieldName and
			// yFieldName classes.
			String titleHtml = "<div class='xFieldName' title='"+xField.getShowName()+"'>"+xField.getShowName()+"</div>" 
					+ "<div class='xyLine'></div><div class='yFieldName' title='"+yField.getShowName()+"'>"
					+yField.getShowName()+"</div>";
			detailData = getTwoDimensionalArray(titleHtml,chartData);			
		}else{ // 折线、饼图表
			detailData = getOneDimensionalArray(xField.getShowName(),chartData);
		}
		detailArray = formatDetailDataToString(detailData);
		return detailArray;
	}
	
	/**
	 * Turns grid cells into chart points. Two-dimensional charts, and chart types listed in
	 * REPORT_TYPE_NEED_GROUP, emit every cell with its y label as group; other charts emit the
	 * first cell of each row. An exception is logged and ends the loop, returning the points added
	 * so far.
	 */
	public JSONArray formatChartDataToString(Object[][] chartData){
		JSONArray jsonArray = new JSONArray<>();
		JSONObject jsonObj = null;
		try{
			if(chartData!=null && chartData.length>0){
				if(isD||ReportChartDO.REPORT_TYPE_NEED_GROUP.indexOf(chartType)>-1){ // 二维图表或需要分组的图
					for(Object[] obj : chartData){
						for(Object temp : obj){
							Object[] tempObj = (Object[]) temp;
							jsonObj = new JSONObject();
							jsonObj.put("name", tempObj[2]);
							// Cells from buidTwoDInfo have five slots with the y label in slot 4;
							// shorter cells fall back to slot 3.
							if(tempObj.length>4){
								jsonObj.put("group", tempObj[4]); // group保存分组
							}else{
								jsonObj.put("group", tempObj[3]);
							}
							jsonObj.put("value", tempObj[0]); // 保存数量
							jsonObj.put("totalValue", ""); // 不保存总数
							jsonObj.put("id", tempObj[1]);
							jsonObj.put("classByName", xName);
							jsonObj.put("groupByName", yName);
							jsonObj.put("classById", tempObj[1]);
							jsonObj.put("groupById", tempObj[3]);
							jsonArray.put(jsonObj);
						}
						
					}
				}else{ // 一维曲线、饼图
					for(Object[] obj : chartData){
						Object[] tempObj = (Object[]) obj[0];
						jsonObj = new JSONObject();
						jsonObj.put("id", tempObj[1]);
						jsonObj.put("name", tempObj[2]);
						jsonObj.put("value", tempObj[0]); // 保存数量
						jsonObj.put("classByName", xName);
						jsonObj.put("groupByName", yName);
						jsonObj.put("classById", xField!=null?xField.getId():"");
						jsonObj.put("groupById", yField!=null?yField.getId():"");
						jsonArray.put(jsonObj);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ReportUtil.class, e);
		}
		return jsonArray;
	}
	
	/**
	 * Serialises a display table: each cell {text, css class, id} becomes {value, className, id},
	 * and a missing id becomes "".
	 */
	public JSONArray formatDetailDataToString(Object[][] chartData){
		JSONArray detailArray = new JSONArray<>();
		JSONArray rowArray = null;
		JSONObject tdObj = null;
		try{
			if(chartData!=null && chartData.length>0){
				for(Object[] obj : chartData){ 
					rowArray = new JSONArray<>();
					for(Object temp : obj){
						Object[] tempObj = (Object[]) temp;
						tdObj = new JSONObject();
						tdObj.put("value", tempObj[0]);
						tdObj.put("className", tempObj[1]);
						tdObj.put("id", tempObj.length>2?tempObj[2]:"");
						rowArray.put(tdObj);
					}
					detailArray.addItem(rowArray);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ReportUtil.class, e);
		}
		return detailArray;
	}
	/**
	 * 这里依赖了报表图的信息，由于有些时候含有分组信息，因此不能直接使用报表图的显示数据
	 * @param chartData 报表图的信息
	 * @return
	 */
	public static Object[][] getOneDimensionalArray(String titleName, Object[][] chartData){
		Object[][] showTab;
		if(chartData==null || chartData.length==0){
			showTab = null;
		}else{
			showTab = new Object[chartData.length + 2][];
			showTab[0] = new Object[3];
			showTab[0][0] = new Object[]{titleName, CHART_TH};
			showTab[0][1] = new Object[]{"数量", CHART_TH};
			showTab[0][2] = new Object[]{"比例", CHART_TH};
			double total = 0;
			for(Object[] i : chartData){
				total += (Double)((Object[])i[0])[0];
			}
			Object[] info;
			for(int i =0 ; i <chartData.length ; i ++){
				info = (Object[])chartData[i][0];
				showTab[i+1] = new Object[3];
				showTab[i+1][0] = new Object[]{info[2], CHART_TD,  info[1] } ;   
				showTab[i+1][1] = new Object[]{
						StringUtils.formatNumberToStr((Double)info[0], 0), CHART_TD,  (i + 1) };  // chartId
				showTab[i+1][2] = new Object[]{
						total == 0 ? "0.0%" : StringUtils.formatNumberToStr(((Double)info[0]) * 100 / total, 2) + "%", CHART_TD};
			}
			
			showTab[chartData.length+1]= new Object[3];
			showTab[chartData.length+1][0] = new Object[]{"总计", CHART_TD} ;
			
			showTab[chartData.length+1][1] = new Object[]{StringUtils.formatNumberToStr(total, 0), CHART_TD};
			showTab[chartData.length+1][2] = new Object[]{total == 0 ? "0.0%" : "100%", CHART_TD};
		}

		return showTab;
	}
	
	
	
	/**
	 * Makes a cross table with chart rows plus a header and a total row, and chart columns plus a
	 * label and a total column. Column headers come from the y label and key of the first chart
	 * row, so every row is assumed to share that column order. Zero cells are left blank.
	 */
	public static Object[][] getTwoDimensionalArray(String titleName, Object[][] chartData){
		Object[][] showTab = null;
		if(chartData!=null&& chartData.length!=0 && chartData[0].length!=0){
			showTab = new Object[chartData.length + 2][];
			int size = chartData[0].length + 2;
			showTab[0] = new Object[size];
			// 这里赋值了第一行
			showTab[0][0] = new Object[]{titleName, CHART_TH ,""};
			
			// 赋值表头的分组列
			for(int i = 0 ; i < chartData[0].length ; i++){
				showTab[0][i+1] = new Object[]{((Object[])chartData[0][i])[4], CHART_TH
						, ((Object[])chartData[0][i])[3]};
			}
			
			showTab[0][size-1]=new Object[]{"总计", CHART_TH, ""} ;
			
			double totalX = 0;
			double[] totalY = new double[chartData[0].length];
			Object[] info = null;
			for(int i =0 ; i <chartData.length ; i ++){
				showTab[i+1]=new Object[size];
				// 赋值第一列
				showTab[i+1][0]=new Object[]{((Object[])chartData[i][0])[2],  CHART_TD, ((Object[])chartData[i][0])[1] } ; 
				// 赋值数据面板
				for(int j = 0 ; j < chartData[i].length ; j ++){
					info = (Object[])chartData[i][j];
					// i*chartData[i].length+j+1 是根据二维数组的行列划分的ID
					showTab[i+1][j+1] = new Object[]{((Double)info[0]) == 0 ? "":StringUtils.formatNumberToStr((Double)info[0], 0), 
							CHART_TD, ((i*chartData[i].length)+j+1)};   // chartId
					
					totalX += (Double)info[0];
					totalY[j]+=(Double)info[0];
				}
				// totalX is the row total and is reset after each row, while totalY keeps adding
				// up per column for the bottom total row.
				showTab[i+1][size-1] = new Object[]{StringUtils.formatNumberToStr(totalX, 0), CHART_TD};
				totalX = 0;
			}
			
			showTab[chartData.length+1]= new Object[size];
			showTab[chartData.length+1][0] = new Object[]{"总计", CHART_TD, ""} ;
			// 赋值最后一行合计
			double total = 0;
			for(int i = 0 ; i < totalY.length ; i ++){
				showTab[chartData.length+1][i+1] = new Object[]{StringUtils.formatNumberToStr(totalY[i], 0), CHART_TD};
				total +=totalY[i];
			}
			showTab[chartData.length+1][size-1] = new Object[]{StringUtils.formatNumberToStr(total, 0), CHART_TD};
			
		}
		return showTab;
	}
	
	/**
	 * CSS class names placed as the second element of each display cell, for header cells and data
	 * cells.
	 */
	public static final String CHART_TH = "chart-th";
	public static final String CHART_TH2 = "chart-th2";
	public static final String CHART_TD = "chart-td";
	
	private FieldDO xField ;
	private FieldDO yField ;
	private String objectType;
	private String chartType;
	private String viewId;
	private String condition;
	private String projectId;
	private String userId;
	private String bTable;
	private String eTable;
	private String xName;
	private String yName;
	private SearchVo vo;
	/**
	 * Maps each axis value to {grid index, label}; insertion order fixes the order of rows and
	 * columns.
	 */
	private Map<Object, Object[]> xMap;
	private Map<Object, Object[]> yMap;
	
	/**
	 * True when the x field's html type is the date type; the day merge and the DATE key depend on
	 * it.
	 */
	private boolean isDate ;
	private boolean isD;
	/**
	 * Set when an axis field could not be resolved; getChartData returns null while it is set.
	 */
	private boolean isError;
}
