/*
 * Declares the test plan operations: assigning testers to a plan's cases, unlinking cases,
 * choosing the current and next case to run, listing the possible run results and saving a run.
 */
package com.dream.tsp.service;

import org.springframework.ui.Model;

import com.dream.common.utils.json.JSONArray;
import com.dream.tsc.domain.TscDO;

/**
 * <pre>
 * Description: test plans: their cases, testers and executions
 * </pre>
 */
public interface TspService {

	void saveTspTscTester(String tspId, String tscAndTesterIds);

	void delRelateTsc(String tspId, String tscId, String objectId, String objectType);

	void deleteTspTscTester(String tspId, String tscIds);

	TscDO getCurExcuteTsc(String tspId, String tscId, String userId);

	/**
	 * TspServiceImpl reads curTsc.getId(), so a null curTsc throws.
	 */
	TscDO getNextExcuteTsc(TscDO curTsc, String tspId, String userId);

	@SuppressWarnings("rawtypes")
	JSONArray getTscResultArray(Model model, String tspId, String tscId);

	void saveExcuteTsc(String tspId, String tscId, String stepData, String userId);
}
