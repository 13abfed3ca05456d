package com.dream.tsp.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.tsc.domain.TscDO;
import com.dream.tsp.domain.TspDO;
import com.dream.tsp.domain.TspTscDO;
import com.dream.tsp.domain.TspTscResultDO;
import com.dream.tsp.service.TspService;

/**
 * <pre>
 * Description: test plans: the testers of their cases, unlinking cases, running cases and their results
 * </pre>
 */
@Service
public class TspServiceImpl implements TspService {

	/** results of a run, from the worst: failed, blocked, passed, ignored */
	private static final List<String> RESULTS = Arrays.asList("FL", "BK", "PA", "IG");

	@Autowired
	private HqlDao hqlDao;

	/**
	 * saves the testers of the cases of a test plan; tscAndTesterIds: tscId:testerId pairs separated by ';'
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveTspTscTester(String tspId, String tscAndTesterIds) {
		for (String pair : StringUtils.getListFromString(tscAndTesterIds, ";")) {
			List<String> ids = StringUtils.getListFromString(pair, ":");
			if (ids.isEmpty()) {
				continue;
			}
			String testerId = ids.size() > 1 ? ids.get(1) : null;
			TspTscDO tspTsc = hqlDao.getObjectByHql("from TspTscDO where tspId = ? and tscId = ?", tspId, ids.get(0));
			if (tspTsc == null) {
				tspTsc = new TspTscDO();
				tspTsc.setId(ConstantUtils.getID());
				tspTsc.setTspId(tspId);
				tspTsc.setTscId(ids.get(0));
			}
			tspTsc.setTesterId(testerId);
			hqlDao.saveOrUpdateObject(tspTsc);
		}
	}

	/**
	 * unlinks a case from a test plan (relations both ways and its tester); objectId/objectType: the page's object
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delRelateTsc(String tspId, String tscId, String objectId, String objectType) {
		hqlDao.executeByHql("delete from WorkflowEntityRltDO where (srcId = ? and destId = ?) or (srcId = ? and destId = ?)",
				tspId, tscId, tscId, tspId);
		deleteTspTscTester(tspId, tscId);

		TspDO tsp = hqlDao.getObject(TspDO.class, tspId);
		TscDO tsc = hqlDao.getObject(TscDO.class, tscId);
		String relateName = tspId.equals(objectId) ? (tsc == null ? null : tsc.getName()) : (tsp == null ? null : tsp.getName());
		String userId = ShiroUtils.getUserId();
		if (tsp != null && StringUtils.isNotEmpty(tsp.getProjectId())) {
			RecordUtils.savePjtDynamics(tsp.getProjectId(), "CANCELRELATE", null, userId, null, "RELATE", relateName);
		}
		RecordUtils.saveSystemOperateRecord(userId, "CANCELRELATE", objectType, objectId, relateName, null);
	}

	/**
	 * removes the testers of the cases (comma separated ids) in the test plan
	 */
	@Override
	public void deleteTspTscTester(String tspId, String tscIds) {
		hqlDao.executeByHql("delete from TspTscDO where tspId = ? and tscId in(" + StringUtils.formatIds(tscIds) + ")", tspId);
	}

	/**
	 * the case to run: the given one, else the first case of the user in the plan not run yet
	 */
	@Override
	public TscDO getCurExcuteTsc(String tspId, String tscId, String userId) {
		if (StringUtils.isNotEmpty(tscId)) {
			return hqlDao.getObject(TscDO.class, tscId);
		}
		List<TscDO> list = getNotRunTscList(tspId, userId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * the case to run after the current one: the first other case of the user in the plan not run yet
	 */
	@Override
	public TscDO getNextExcuteTsc(TscDO curTsc, String tspId, String userId) {
		for (TscDO tsc : getNotRunTscList(tspId, userId)) {
			if (!tsc.getId().equals(curTsc.getId())) {
				return tsc;
			}
		}
		return null;
	}

	/**
	 * the results a run can take ({id, name}); the model gets the last run of the case in the plan (lastResult)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public JSONArray getTscResultArray(Model model, String tspId, String tscId) {
		TspTscResultDO last = hqlDao.getObjectByHql("from TspTscResultDO where tspId = ? and tscId = ? order by executeTime desc", tspId, tscId);
		model.addAttribute("lastResult", last);
		JSONArray resultArray = new JSONArray();
		for (String result : RESULTS) {
			JSONObject item = new JSONObject();
			item.put("id", result);
			item.put("name", I18nUtils.getMessage("tscResult." + result));
			resultArray.addItem(item);
		}
		return resultArray;
	}

	/**
	 * saves a run of the case; stepData: JSON array of the steps' results [{id, result}] (one item without id for a
	 * case without steps); the run takes the worst of them
	 */
	@Override
	public void saveExcuteTsc(String tspId, String tscId, String stepData, String userId) {
		JSONArray steps = new JSONArray(stepData);
		int worst = -1;
		for (int i = 0; i < steps.length(); i++) {
			int index = RESULTS.indexOf(steps.getJSONObject(i).optString("result"));
			if (index >= 0 && (worst < 0 || index < worst)) {
				worst = index;
			}
		}
		TspTscResultDO run = new TspTscResultDO();
		run.setId(ConstantUtils.getID());
		run.setTspId(tspId);
		run.setTscId(tscId);
		run.setExecutor(userId);
		run.setExecuteTime(new Date());
		run.setResult(worst < 0 ? null : RESULTS.get(worst));
		hqlDao.saveObject(run);
	}

	/**
	 * the user's cases in the plan that have no run in it yet, newest changed first (as the user's case list)
	 */
	@SuppressWarnings("unchecked")
	private List<TscDO> getNotRunTscList(String tspId, String userId) {
		return hqlDao.getAllByHql("from TscDO p where p.isValid = 'Y'"
				+ " and exists(select 1 from TspTscDO tt where tt.tscId = p.id and tt.tspId = ? and tt.testerId = ?)"
				+ " and not exists(select 1 from TspTscResultDO tr where tr.tscId = p.id and tr.tspId = ?)"
				+ " order by p.modifyTime desc", tspId, userId, tspId);
	}
}
