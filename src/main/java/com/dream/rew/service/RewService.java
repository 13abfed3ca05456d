/*
 * Declares the operations on the review settings. Each of the five kinds (baseline, category,
 * element, importance level and check result) has a lookup by id, a list of candidates for the
 * item placed before it, a save-or-update that returns an int, and a removal that takes an ids
 * string. Baselines and elements also have table data built from a SearchVo.
 */
package com.dream.rew.service;

import java.util.List;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.field.domain.DataOptionDO;
import com.dream.rew.domain.RewCategoryDO;
import com.dream.rew.domain.RewCheckResultDO;
import com.dream.rew.domain.RewElementDO;
import com.dream.rew.domain.RewImportanceDO;
import com.dream.rew.domain.RewPointDO;

/**
 * <pre>
 * Description: review baselines (points), their categories, elements, importances and check results.
 * </pre>
 */
public interface RewService {

	JSONObject getRewPointData(SearchVo vo) throws Exception;

	RewPointDO getRewPoint(String id);

	RewElementDO getRewElement(String id);

	RewImportanceDO getRewImportance(String id);

	RewCheckResultDO getRewCheckResult(String id);

	List<Select> getPrePointList(String id, String selectedId);

	int saveOrUpdatePoint(RewPointDO newPoint);

	/**
	 * Unlike the baseline, importance and check-result candidate lists, this one also takes the
	 * baseline and category ids.
	 */
	List<Select> getPreElementList(String id, String selectedId, String pointId, String categoryId);

	List<Select> getPreImportanceList(String id, String selectedId);

	List<Select> getPreCheckResultList(String id, String selectedId);

	int saveOrUpdateElement(RewElementDO newElement);

	JSONObject getRewElementData(SearchVo vo) throws Exception;

	int removeRewElement(String ids);

	int removeRewPoint(String ids);

	int saveOrUpdateImportance(RewImportanceDO newRewImportance);

	int saveOrUpdateCheckResult(RewCheckResultDO rewCheckResult);

	void removeImportance(String ids);

	void removeCheckResult(String ids);

	RewCategoryDO getRewCategory(String id);

	/**
	 * Takes the baseline id because a category records the baseline it belongs to.
	 */
	List<Select> getPreCategoryList(String id, String selectedId, String pointId);

	int saveOrUpdateCategory(RewCategoryDO newCategory);

	void removeCategory(String ids);

	List<Tree<DataOptionDO>> getPointList();
}
