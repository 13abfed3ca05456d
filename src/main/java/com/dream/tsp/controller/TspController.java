/*
 * Serves the test-plan screens under /tsp: the plan's linked test cases, the current user's cases
 * to run, the case-execution page, a case's run history and the plan's summary report. Read
 * endpoints query through HqlDao (HQL) or SqlDao (native SQL), turn each row into an Object[]
 * whose first cell is a 1-based row number and whose other cells are HTML fragments or display
 * names, and return the list as the response body. Write endpoints pass their parameters to
 * TspService and answer R.ok, or log the exception and answer R.error. Values placed in onclick
 * handlers go through escapeJsString and values placed in markup through escapeHtml. Several
 * queries keep only the latest result per case with a NOT EXISTS subquery that rejects any row
 * having a later executeTime.
 */
package com.dream.tsp.controller;

import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.controller.EntityController;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.util.EntityUtil;
import com.dream.tsc.domain.TscDO;
import com.dream.tsc.domain.TscStepDO;
import com.dream.tsp.domain.TspDO;
import com.dream.tsp.domain.TspTscResultDO;
import com.dream.tsp.service.TspService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 测试方案专属控制层
 */
@Controller
@RequestMapping("/tsp")
public class TspController {
	
	/**
	 * All writes and the choice of the current and next case to execute are delegated here; the
	 * controller itself only reads.
	 */
	@Autowired
	TspService tspService;
	
	@Autowired
	HqlDao hqlDao;
	
	/**
	 * Used only by the report, whose queries name the tables en_tsp_tsc, en_tsc and
	 * en_tspTsc_result directly.
	 */
	@Autowired
	SqlDao sqlDao;
	
	/**
	 * 获取关联的测试用例列表
	 * 	直接关联和追踪关联都需要查询出来
	 * @param objectId 测试方案Id
	 * @return 测试用例数据列表
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("/getRelateTscList")
	@ResponseBody
	public List<Object[]> getRelateTscList(String objectId){
		// A link may be stored in either direction: a case linked to the plan appears as srcId
		// with srcType TSC and destId = plan, and a link made from the plan appears with the plan
		// as srcId and srcType TSP, so both sets are collected.
		List<String> srcIdList = (List<String>) hqlDao.getAllByHql("select srcId from WorkflowEntityRltDO where destId = ? and srcType = ?", 
				new Object[] {objectId, "TSC"});
		List<String> destIdList = (List<String>) hqlDao.getAllByHql("select destId from WorkflowEntityRltDO where srcId = ? and srcType = ?", 
				new Object[] {objectId, "TSP"});
		// For example ["a","b"] and ["c"] give "a,b,c"; when one list is empty the joined text has
		// a stray comma, and the whole text goes through StringUtils.formatIds before being placed
		// in in(...).
		String ids = StringUtils.getStringFromList(srcIdList, ",") + "," + StringUtils.getStringFromList(destIdList, ",");
		// The ids are concatenated into the HQL text rather than bound, and they come from the two
		// relation queries above.
		String filterSql = " and id in(" + StringUtils.formatIds(ids) + ")";
		List<Object[]> dataList = new ArrayList<Object[]>();
		String billName = "";
		String typeName = "";
		String levelName = "";
		String tester = "";
		String operateStr = "";
		Object[] arrObj = null;
		int j = 0;
		// The correlated subselect returns the tester assigned to each case within this plan and
		// is the only bound parameter; with no TspTscDO row obj[4] is null and String.valueOf
		// turns it into the text "null".
		String fromSql = "select p.id, p.name, p.typeId, p.levelId, (select tt.testerId from TspTscDO tt where tt.tscId = p.id and tt.tspId = ?)"
				+ " from TscDO p where p.isValid = 'Y'";
		// Newest-modified cases come first, and the row numbers follow this order.
		fromSql += filterSql + " order by modifyTime desc";
		// 查询关联的测试用例及其在当前测试方案下的测试人员
		List<Object[]> tscList = (List<Object[]>) hqlDao.getAllByHql(fromSql, new Object[] {objectId});
		
		if (StringUtils.isNotEmpty(tscList)) {
			for (Object[] obj : tscList) {
				// 关联的测试用例均可解除关联
				operateStr = "<span class='link-btn' onclick='delRelateTsc(\"" + escapeJsString(objectId) + "\", \"" + escapeJsString(obj[0]) + "\")'>删除</span>";
				
				// The case id appears both inside a JavaScript call and in HTML attributes, so it
				// is escaped separately for each context.
				billName = "<a onclick='openEntity(\"TSC\", \"" + escapeJsString(obj[0]) + "\")' id=\"" + escapeHtml(obj[0]) + "\" title=\"" + escapeHtml(obj[1]) + "\">" + escapeHtml(obj[1]) + "</a>";
				TypeDO type = ConstantUtils.getTypeByIdFromCache(String.valueOf(obj[2]), "TSC");
				// The display variables are declared outside the loop, so each one is reset per
				// row; without this, a case with an unknown type would show the previous row's
				// type name.
				typeName = "";
				if (type != null) {
					typeName = type.getName();
				}
				levelName = ConstantUtils.getDataOptionNamesByIdFromCache(String.valueOf(obj[3]));
				// The testerId class with the userId and tscId attributes marks each cell holding
				// a case's tester in this plan; the visible part is the user-link markup returned
				// by getUserLinksByIds.
				tester = "<div userId='" + escapeHtml(obj[4]) + "' tscId='" + escapeHtml(obj[0]) + "' class='testerId' type='USER' onclick='changeStyle($(this), true);'>"
						+ ConstantUtils.getUserLinksByIds(String.valueOf(obj[4])) + "</div>";
				
				// Row layout is number, case link, type, level, tester, actions; j is
				// pre-incremented so the first row is 1. An empty list is returned when nothing is
				// linked.
				arrObj = new Object[] {++j, billName, typeName, levelName, tester, operateStr};
				dataList.add(arrObj);
			}
		}
		
		return dataList;
	}
	
	/**
	 * 保存当前测试方案下关联的直接测试用例的测试人员
	 * @param model 模型
	 * @param params map参数
	 * @return 是否成功
	 */
	@PostMapping("/saveTspTscTester")
	@ResponseBody
	public R saveTspTscTester(Model model, @RequestParam Map<String, Object> params) {
		try {
			// MapUtils.getString yields null for a missing key; how tscAndTesterIds is split into
			// case/tester pairs is decided by the service.
			String tspId = MapUtils.getString(params, "tspId");
			String tscAndTesterIds = MapUtils.getString(params, "tscAndTesterIds");
			
			tspService.saveTspTscTester(tspId, tscAndTesterIds);
		} catch (Exception e) {
			LoggerUtils.error(TspController.class, e);
			return R.error();
		}
		return R.ok();
	}
	
	/**
	 * 从测试方案中解绑测试用例
	 * @param tspId 测试方案Id
	 * @param tscId 测试用例Id
	 * @return 是否成功
	 */
	@ResponseBody
	@PostMapping("/delRelateTsc")
	R delRelateTsc(String tspId, String tscId,String objectId,String objectType) {
		try {
			// objectId and objectType come from the request and are passed to the service
			// unchanged alongside the plan and case ids.
			tspService.delRelateTsc(tspId, tscId,objectId,objectType);
		} catch (Exception e) {
			LoggerUtils.error(this.getClass(), e);
			return R.error();
		}
		return R.ok();
	}
	
	/**
	 * 查询当前用户相关的测试用例
	 * @param objectId 测试方案Id
	 * @return 测试用例数据列表
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("/getMyTscList")
	@ResponseBody
	public List<Object[]> getMyTscList(String objectId){
 		List<Object[]> dataList = new ArrayList<Object[]>();
		StringBuffer sb = new StringBuffer();
		// The EXISTS subquery keeps cases assigned to the current user in this plan; the two
		// parameters bind in order as plan id, then the Shiro user id.
		sb.append("from TscDO p where p.isValid = 'Y'");
		sb.append(" and exists(");
		sb.append("     select 1 from TspTscDO tt where tt.tscId = p.id and tt.tspId = ? and tt.testerId = ?");
		sb.append(" ) order by p.modifyTime desc");
		List<TscDO> tscList = (List<TscDO>) hqlDao.getAllByHql(sb.toString(), new Object[] {objectId, ShiroUtils.getUserId()});
		
		// The buffer is cleared and reused for the second query.
		sb.setLength(0);
		sb.append("from TspTscResultDO tr where tr.tspId = ?");
		sb.append(" and not exists(");
		// A result row survives only if no row for the same case and plan has a later executeTime:
		// with runs at 10:00 and 11:00 only the 11:00 row is kept. Rows tied on the latest time
		// all survive, and the map below keeps the last one put.
		sb.append(" \tselect 1 from TspTscResultDO tr2 where tr2.tscId = tr.tscId and tr2.tspId = tr.tspId and tr2.executeTime > tr.executeTime");
		sb.append(" )");
		
		List<TspTscResultDO> tscResultList = (List<TspTscResultDO>) hqlDao.getAllByHql(sb.toString(), new Object[] {objectId});
		// Keyed by tscId so each listed case finds its latest result in one lookup.
		Map<String, TspTscResultDO> tscResultMap = new HashMap<String, TspTscResultDO>();
		if (StringUtils.isNotEmpty(tscResultList)) {
			for (TspTscResultDO resResult : tscResultList) {
				tscResultMap.put(resResult.getTscId(), resResult);
			}
		}
		
		Object[] arrObj = null;
		int j = 0;
		String billName = "";
		String executor = "";
		String executeTime = "";
		String result = "";
		String operateStr = "";
		TspTscResultDO tspTscResult = null;
		if (StringUtils.isNotEmpty(tscList)) {
			for (TscDO tsc : tscList) {
				operateStr = "<span class='link-btn' onclick='excuteTsc(\"" + escapeJsString(objectId) + "\", \"" + escapeJsString(tsc.getId()) + "\")'>执行</span>" + 
						"<span class='link-btn ml10' onclick='addBug(\"" + escapeJsString(tsc.getId()) + "\")'>转缺陷</span>";
				
				billName = "<a onclick='openEntity(\"TSC\", \"" + escapeJsString(tsc.getId()) + "\")' id=\"" + escapeHtml(tsc.getId()) + "\" title=\"" + escapeHtml(tsc.getName()) + "\">" + escapeHtml(tsc.getName()) + "</a>";
				tspTscResult = tscResultMap.get(tsc.getId());
				// The result code becomes the message key "tscResult." + code; a case never run in
				// this plan gets blank executor, time and result, cleared explicitly because the
				// variables carry over between rows.
				if (tspTscResult != null) {
					executor = ConstantUtils.getUserLinksByIds(tspTscResult.getExecutor());
					executeTime = DateUtils.getTimeStr(tspTscResult.getExecuteTime());
					result = "";
					if (StringUtils.isNotEmpty(tspTscResult.getResult())) {
						result = I18nUtils.getMessage("tscResult." + tspTscResult.getResult());
					}
				} else {
					executor = "";
					executeTime = "";
					result = "";
				}
				// Row layout is number, case link, executor, execute time, result, actions.
				arrObj = new Object[] {++j, billName, executor, executeTime, result, operateStr};
				dataList.add(arrObj);
			}
		}
		return dataList;
	}
	
	/**
	 * 执行测试用例的页面
	 * @param model 模型
	 * @param tspId 当前测试方案Id
	 * @param tscId 当前测试用例Id
	 * @return 执行测试用例的页面
	 */
	@GetMapping("/excuteTsc")
	String excuteTsc(Model model, String tspId, String tscId){
		try {
			String userId = ShiroUtils.getUserId();
			// The service picks the case to show from the request's tscId and the user, then the
			// one to offer as next; if it finds none, the view is returned with no attributes set.
			TscDO curTsc = tspService.getCurExcuteTsc(tspId, tscId, userId);
			if (curTsc != null) {
				TscDO nextTsc = tspService.getNextExcuteTsc(curTsc, tspId, userId);
				model.addAttribute("tspId", tspId);
				model.addAttribute("pageTitle", curTsc.getName());
				model.addAttribute("curTscId", curTsc.getId());
				if (nextTsc != null) {
					model.addAttribute("nextTscId", nextTsc.getId());
				}
				JSONArray stepArray = new JSONArray();
				// Steps are read in orderNum order, and both step and expect text pass through
				// enCodeHtml2 before going into the JSON array.
				if (StringUtils.isNotEmpty(curTsc.getId())) {
					List<TscStepDO> tscStepList = (List<TscStepDO>) hqlDao.getAllByHql("from TscStepDO where objectId = ? order by orderNum",
							new Object[] {curTsc.getId()});
					if (StringUtils.isNotEmpty(tscStepList)) {
						int i = 0;
						JSONObject jsonObject = null;
						for (TscStepDO step : tscStepList) {
							jsonObject = new JSONObject();
							jsonObject.put("id", step.getId());
							jsonObject.put("step", StringUtils.enCodeHtml2(step.getStep()));
							jsonObject.put("expect", StringUtils.enCodeHtml2(step.getExpect()));
							stepArray.put(jsonObject);
						}
					}
				}
				TspDO tsp = (TspDO) hqlDao.getObject(TspDO.class, tspId);
				// When the plan belongs to a project, the page receives it as belongId with
				// belongType PJT.
				if(tsp != null && StringUtils.isNotEmpty(tsp.getProjectId())){
					model.addAttribute("belongId", tsp.getProjectId());
					model.addAttribute("belongType", "PJT");
				}
				// The case is tagged with object type TSC before its special-field data is built
				// from it.
				curTsc.setObjectType("TSC");
				// This call gets the request's tscId, while the other attributes use
				// curTsc.getId().
				JSONArray resultArray = tspService.getTscResultArray(model, tspId, tscId);
				
				model.addAttribute("speciData", EntityUtil.getSpeciFieldInfo(curTsc));
				model.addAttribute("stepArray", stepArray.toString());
				model.addAttribute("resultArray", resultArray.toString());
			}
		} catch (Exception e) {
			LoggerUtils.error(EntityController.class, e);
		}
		// The same view is returned whether the case was found, missing or an exception was
		// logged.
		return "entity/tsp/excuteTsc";
	}
	
	/**
	 * 保存 执行测试用例的数据
	 * @param model 模型
	 * @param params map参数
	 * @return 是否成功
	 */
	@PostMapping("/saveExcuteTsc")
	@ResponseBody
	public R saveExcuteTsc(Model model, @RequestParam Map<String, Object> params) {
		try {
			String tspId = MapUtils.getString(params, "tspId");
			String tscId = MapUtils.getString(params, "tscId");
			String stepData = MapUtils.getString(params, "stepData");
			String userId = ShiroUtils.getUserId();
			// stepData is forwarded as the raw request string; the executor is the logged-in user.
			tspService.saveExcuteTsc(tspId, tscId, stepData, userId);
		} catch (Exception e) {
			LoggerUtils.error(TspController.class, e);
			return R.error();
		}
		return R.ok();
	}
	
	/**
	 * 判断当前登录人是否存在当前测试方案下需要执行的测试用例
	 * @param model 模型
	 * @param params map参数
	 * @return 当前需执行的测试用例Id
	 */
	@PostMapping("/judgeHasMyTsc")
	@ResponseBody
	public R judgeHasMyTsc(Model model, @RequestParam Map<String, Object> params) {
		try {
			String tspId = MapUtils.getString(params, "tspId");
			String userId = ShiroUtils.getUserId();
			// Passing null for the case id asks the service for the user's current case in this
			// plan; R.error carries a message when there is none, otherwise R.ok carries its
			// tscId.
			TscDO tsc = tspService.getCurExcuteTsc(tspId, null, userId);
			if (tsc == null) {
				return R.error().put("msg", "当前没有需执行的用例！");
			} else {
				return R.ok().put("tscId", tsc.getId());
			}
		} catch (Exception e) {
			LoggerUtils.error(TspController.class, e);
			return R.error();
		}
	}
	
	/**
	 * 查询该测试用例被测试的测试记录
	 * @param model 模型
	 * @param tscId 测试用例Id
	 * @return 测试记录数据集合
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("/getTestRecordList")
	@ResponseBody
	public List<Object[]> getTestRecordList(Model model, String tscId) {
		List<Object[]> dataList = new ArrayList<Object[]>();
		try {	
			StringBuffer sb = new StringBuffer();
			// Every recorded run of the case across all plans is listed newest first, not just the
			// latest per plan; the join supplies the plan name.
			sb.append("select tr.tspId, t.name, tr.executor, tr.executeTime, tr.result from TspTscResultDO tr, TspDO t");
			sb.append(" where t.id = tr.tspId and tr.tscId = ? order by tr.executeTime desc");
			List<Object[]> tscResultList = (List<Object[]>) hqlDao.getAllByHql(sb.toString(), new Object[] {tscId});
			if (StringUtils.isNotEmpty(tscResultList)) {
				Object[] rowData = null;
				int i = 0;
				String planName = "";
				String executor = "";
				String executeTime = "";
				String result = "";
				for (Object[] tscResult : tscResultList) {
					planName = "<a onclick='openEntity(\"TSP\", \"" + escapeJsString(tscResult[0]) + "\")'>" + escapeHtml(tscResult[1]) + "</a>";
					executor = ConstantUtils.getUserLinksByIds(String.valueOf(tscResult[2]));
					executeTime = DateUtils.getTimeStr(tscResult[3]);
					// A null result code yields the key "tscResult.null", because string
					// concatenation turns null into "null".
					result = I18nUtils.getMessage("tscResult." + tscResult[4]);
					rowData = new Object[] {++i, planName, executor, executeTime, result};
					dataList.add(rowData);
				}
			}
		} catch (Exception e) {
			// On an exception the rows built so far are still returned.
			LoggerUtils.error(TspController.class, e);
		}
		return dataList;
	}
	
	/**
	 * 查询该测试方案的测试报告数据
	 * @param model 模型
	 * @param tspId 测试方案Id
	 * @return 测试报告数据集合
	 */
	@SuppressWarnings("unchecked")
	@PostMapping("/getTestReportList")
	@ResponseBody
	public Object[] getTestReportList(Model model, String tspId) {
		Object[] data = null;
		try {
			List<Object[]> totalDataList = new ArrayList<Object[]>();
			Object[] totalDataArry = null;
			StringBuffer sb = new StringBuffer();
			// The leading '' column is a placeholder later replaced by the row number. The LEFT
			// JOIN keeps cases that were never run, with tr1.tscId NULL, which noResult counts.
			sb.append("SELECT '', t.levelId, COUNT(tt.tscId) AS totalCount,");
			sb.append("\tSUM(CASE WHEN tr1.tscId IS NULL THEN 1 ELSE 0 END) AS noResult,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'PA' THEN 1 ELSE 0 END) AS paCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'FL' THEN 1 ELSE 0 END) AS flCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'BK' THEN 1 ELSE 0 END) AS bkCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'IG' THEN 1 ELSE 0 END) AS igCount");
			sb.append("\tFROM en_tsp_tsc tt");
			sb.append("\tINNER JOIN en_tsc t on t.id = tt.tscId");
			sb.append("\tLEFT JOIN en_tspTsc_result tr1 ON tt.tscId = tr1.tscId AND tr1.tspId = tt.tspId");
			// For a never-run case tr1 is all NULL, so the subquery's comparisons match nothing,
			// NOT EXISTS holds and the row is kept.
			sb.append("\tWHERE tt.tspId = ? AND NOT EXISTS (");
			sb.append("\t\t\tSELECT 1 FROM en_tspTsc_result tr2 WHERE tr2.tscId = tr1.tscId AND tr2.tspId = tr1.tspId AND tr2.executeTime > tr1.executeTime");
			sb.append("\t) group by levelId order by levelId desc");
			// 维护级别数据集合
			List<Object[]> levelDataList = sqlDao.getAllBySql(sb.toString(), tspId);
			if (StringUtils.isNotEmpty(levelDataList)) {
				// 总计
				int totalCount = 0;
				int noResult = 0;
				int paCount = 0;
				int flCount = 0;
				int bkCount = 0;
				int igCount = 0;
				
				int curTotalCount = 0;
				int curNoResult = 0;
				int curPaCount = 0;
				int curFlCount = 0;
				int curBkCount = 0;
				int curIgCount = 0;
				int i = 0;
				for (Object[] objArr : levelDataList) {
					// Counts are parsed through their text so the driver's numeric type does not
					// matter, provided the text is a whole number.
					curTotalCount = Integer.valueOf(String.valueOf(objArr[2]));
					curNoResult = Integer.valueOf(String.valueOf(objArr[3]));
					curPaCount = Integer.valueOf(String.valueOf(objArr[4]));
					curFlCount = Integer.valueOf(String.valueOf(objArr[5]));
					curBkCount = Integer.valueOf(String.valueOf(objArr[6]));
					curIgCount = Integer.valueOf(String.valueOf(objArr[7]));
					// Totals are summed before cells 3 to 7 are overwritten with text.
					totalCount += curTotalCount;
					noResult += curNoResult;
					paCount += curPaCount;
					flCount += curFlCount;
					bkCount += curBkCount;
					igCount += curIgCount;
					
					// Each count cell becomes the count followed by whatever
					// getPercentAndSymbolByCalc(total, count) returns, e.g. 2 of 8 becomes "2"
					// plus the result for (8, 2).
					objArr[3] = curNoResult + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curNoResult);
					objArr[4] = curPaCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curPaCount);
					objArr[5] = curFlCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curFlCount);
					objArr[6] = curBkCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curBkCount);
					objArr[7] = curIgCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curIgCount);
					// A missing level is shown as 空; otherwise the level id becomes its cached
					// option name.
					if (StringUtils.isNotEmpty(objArr[1])) {
						objArr[1] = ConstantUtils.getDataOptionNamesByIdFromCache(String.valueOf(objArr[1]));
					} else {
						objArr[1] = "空";
					}
					objArr[0] = ++i;
				}
				
				// The totals row has seven cells, with no level column: a fixed 1, the grand
				// total, then the five counts with their percentages. Levels totalling 5 and 3
				// give 8.
				totalDataArry = new Object[] {1, totalCount, noResult + StringUtils.getPercentAndSymbolByCalc(totalCount, noResult),
						paCount + StringUtils.getPercentAndSymbolByCalc(totalCount, paCount), flCount + StringUtils.getPercentAndSymbolByCalc(totalCount, flCount),
						bkCount + StringUtils.getPercentAndSymbolByCalc(totalCount, bkCount), igCount + StringUtils.getPercentAndSymbolByCalc(totalCount, igCount)};
				// The totals list stays empty when the level query returns no rows.
				totalDataList.add(totalDataArry);
			}
			
			sb.setLength(0);
			// The same counts grouped by tester; unlike the level query there is no join to
			// en_tsc, so every case row in en_tsp_tsc for the plan is counted.
			sb.append("SELECT '', tt.testerId, COUNT(tt.tscId) AS totalCount,");
			sb.append("\tSUM(CASE WHEN tr1.tscId IS NULL THEN 1 ELSE 0 END) AS noResult,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'PA' THEN 1 ELSE 0 END) AS paCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'FL' THEN 1 ELSE 0 END) AS flCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'BK' THEN 1 ELSE 0 END) AS bkCount,");
			sb.append("\tSUM(CASE WHEN tr1.result = 'IG' THEN 1 ELSE 0 END) AS igCount");
			sb.append("\tFROM en_tsp_tsc tt");
			sb.append("\tLEFT JOIN en_tspTsc_result tr1 ON tt.tscId = tr1.tscId AND tr1.tspId = tt.tspId");
			sb.append("\tWHERE tt.tspId = ? AND NOT EXISTS (");
			sb.append("\t\tSELECT 1 FROM en_tspTsc_result tr2 WHERE tr2.tscId = tr1.tscId AND tr2.tspId = tr1.tspId AND tr2.executeTime > tr1.executeTime");
			sb.append("\t) group by tt.testerId");
			// 测试人员数据集合
			List<Object[]> testerDataList = sqlDao.getAllBySql(sb.toString(), tspId);
			if (StringUtils.isNotEmpty(testerDataList)) {
				int i = 0;
				// 当前测试人员的用例数
				int curTotalCount = 0;
				int curNoResult = 0;
				int curPaCount = 0;
				int curFlCount = 0;
				int curBkCount = 0;
				int curIgCount = 0;
				for (Object[] objArr : testerDataList) {
					objArr[0] = ++i;
					// The tester id is replaced by user-link markup; a null testerId becomes the
					// text "null" first.
					objArr[1] = ConstantUtils.getUserLinksByIds(String.valueOf(objArr[1]));
					curTotalCount = Integer.valueOf(String.valueOf(objArr[2]));
					curNoResult = Integer.valueOf(String.valueOf(objArr[3]));
					curPaCount = Integer.valueOf(String.valueOf(objArr[4]));
					curFlCount = Integer.valueOf(String.valueOf(objArr[5]));
					curBkCount = Integer.valueOf(String.valueOf(objArr[6]));
					curIgCount = Integer.valueOf(String.valueOf(objArr[7]));
					objArr[3] = curNoResult + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curNoResult);
					objArr[4] = curPaCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curPaCount);
					objArr[5] = curFlCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curFlCount);
					objArr[6] = curBkCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curBkCount);
					objArr[7] = curIgCount + StringUtils.getPercentAndSymbolByCalc(curTotalCount, curIgCount);
				}
			}
			// The response is always ordered as totals, per-level rows, per-tester rows.
			data = new Object[] {totalDataList, levelDataList, testerDataList};
		} catch (Exception e) {
			LoggerUtils.error(TspController.class, e);
		}
		// Null is returned when an exception was logged.
		return data;
	}
	
	/**
	 * Replaces &, <, >, " and ' with entities, so "a<b" becomes "a&lt;b"; a null value becomes the
	 * text "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJsString(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
				sb.append(c);
			} else {
				// The format gives four lowercase hex digits per UTF-16 unit, so a surrogate pair
				// becomes two escapes.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
