/*
 * Serves five kinds of ordered records (points, categories under a point, elements under a point
 * and category, importance levels and check results) through the injected hqlDao, which is the
 * only shared state. Grid methods run a count query and run the paged select only when the count
 * is positive, then build JSON rows with HTML link cells. Load methods read a record and fill
 * preId/preName from the valid record with the nearest lower orderNum. Save methods place a record
 * just after a chosen predecessor by bumping higher orderNums, or append it after the current
 * maximum. Deleting a point also deletes its categories and elements, and deleting a category also
 * deletes its elements.
 */
package com.dream.rew.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.field.domain.DataOptionDO;
import com.dream.rew.domain.RewCategoryDO;
import com.dream.rew.domain.RewCheckResultDO;
import com.dream.rew.domain.RewElementDO;
import com.dream.rew.domain.RewImportanceDO;
import com.dream.rew.domain.RewPointDO;
import com.dream.rew.service.RewService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Every method reads or writes through hqlDao and keeps no state of its own
 * between calls.
 */
@Service
public class RewServiceImpl implements RewService {
	
	/**
	 * Injected by Spring. It runs every HQL count, select, update and delete in this class, and it
	 * loads and saves the entities.
	 */
	@Autowired
	private HqlDao hqlDao;
	
	/**
	 * 获取基线列表
	 */
	@Override
	public JSONObject getRewPointData(SearchVo vo) throws Exception {
		// splicingFilterCondition appends a filter clause and adds its bound values to paramList,
		// so the placeholders in sb and the values in paramList must grow together.
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("select count(1) from RewPointDO t where t.isValid = 'Y' ");
		sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
		
		// The count uses the same filter as the data query, so TOTALS matches the full filtered
		// set and not just one page. A count of 0 skips the data query and returns an empty array.
		int totalCount = hqlDao.getTotalCountByHql(sb.toString(), paramList.toArray());
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if (totalCount > 0) {
			// Both the builder and the parameter list are reset before the filter is spliced
			// again. Otherwise the filter values would be bound twice and would no longer match
			// the placeholders in the new query.
			sb.setLength(0);
			paramList.clear();
			//查询基线数据
			sb.append("select t.id, t.name, t.pjtRole, t.status, t.creatorId, t.modifyTime, ");
			sb.append("t.remark ");
			sb.append("from RewPointDO t where t.isValid = 'Y' ");
			sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
			
			// The select list fixes the array positions read below: 0 id, 1 name, 2 pjtRole, 3
			// status, 4 creatorId, 5 modifyTime, 6 remark. Adding or reordering columns means
			// shifting those indexes.
			List<Object[]> rewPointList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), 
					vo.getPageSize(), paramList.toArray());
			if (StringUtils.isNotEmpty(rewPointList)) {
				JSONObject objJson = null;
				for (Object[] objArr : rewPointList) {
					objJson = new JSONObject();
					objJson.put("id", objArr[0]+"");
					// The name goes into both the title attribute and the link text, so the
					// HTML-special characters are replaced first.
					String pointName = escapeHtml(objArr[1]);
					// The cell is HTML that calls openEntity with the type "REWPOINT" and the row
					// id, wrapped in a row-content span.
					objJson.put("name", "<span class='row-content'><a onclick='openEntity(\"REWPOINT\", \""+objArr[0]
							+"\")' title='"+pointName+"'>"+pointName+"</a></span>");
					objJson.put("pjtRole", objArr[2]);
					// The status is shown as an i18n message whose key is the raw status appended
					// to "instance.status.", so a status of 1 looks up "instance.status.1".
					objJson.put("status", I18nUtils.getMessage("instance.status."+objArr[3]));
					objJson.put("creatorId", ConstantUtils.getUserLinksByIds(String.valueOf(objArr[4])));
					objJson.put("modifyTime", DateUtils.getTimeStr(objArr[5]));
					objJson.put("remark", objArr[6]);
					jsonArray.addItem(objJson);
				}
			}
		}
		// Each grid response has the same shape: the row array under Constant.DATA, the count
		// under Constant.TOTALS and "status" set to "success".
		jsonObject.put(Constant.DATA, jsonArray);
		jsonObject.put(Constant.TOTALS, totalCount);
		jsonObject.put("status", "success");
		return jsonObject;
	}

	/**
	 * 获取基线实体
	 */
	@Override
	public RewPointDO getRewPoint(String id) {
		RewPointDO rewPoint = null;
		try {
			// Any exception in this block is logged and swallowed. The caller then gets whatever
			// rewPoint holds, which is null if the load itself threw.
			rewPoint = (RewPointDO)hqlDao.getObject(RewPointDO.class, id);
			// An orderNum of 0 or less skips the predecessor lookup, so preId and preName stay
			// unset.
			if (rewPoint.getOrderNum() > 0) {
				List<RewPointDO> list = new ArrayList<RewPointDO>();
				StringBuffer sb = new StringBuffer();
				// Sorting in descending order puts the valid point with the nearest lower orderNum
				// first. With points at 1, 3 and 5, the point at 5 gets the one at 3 as its
				// predecessor.
				sb.append("from RewPointDO where isValid = 'Y' and orderNum < ? order by orderNum desc");
				//取前一个节点
				RewPointDO preRewPoint = (RewPointDO)hqlDao.getObjectByHql(sb.toString(), rewPoint.getOrderNum());
				if (preRewPoint != null) {
					// preId and preName are filled in on the returned entity only and are not
					// saved here.
					rewPoint.setPreId(preRewPoint.getId());
					rewPoint.setPreName(preRewPoint.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return rewPoint;
	}

	/**
	 * 获取基线项实体
	 */
	@Override
	public RewElementDO getRewElement(String id) {
		RewElementDO rewElement = null;
		try {
			rewElement = (RewElementDO)hqlDao.getObject(RewElementDO.class, id);
			if (rewElement.getOrderNum() > 0) {
				List<RewElementDO> list = new ArrayList<RewElementDO>();
				StringBuffer sb = new StringBuffer();
				// An element's predecessor is looked up only among elements with the same pointId
				// and categoryId. The three parameters are bound in placeholder order.
				sb.append("from RewElementDO where isValid = 'Y' and pointId = ? and categoryId = ? and orderNum < ? order by orderNum desc");
				//取前一个节点
				RewElementDO preRewElement = (RewElementDO)hqlDao.getObjectByHql(sb.toString(), rewElement.getPointId(), rewElement.getCategoryId(), rewElement.getOrderNum());
				if (preRewElement != null) {
					rewElement.setPreId(preRewElement.getId());
					rewElement.setPreName(preRewElement.getName());
				}
			}
			//获取基线名称
			if (StringUtils.isNotEmpty(rewElement.getPointId())) {
				RewPointDO point = (RewPointDO)hqlDao.getObject(RewPointDO.class, rewElement.getPointId());
				if (point != null) {
					rewElement.setPointName(point.getName());
				}
			}
			//获取基线分类
			if (StringUtils.isNotEmpty(rewElement.getCategoryId())) {
				RewCategoryDO category = (RewCategoryDO)hqlDao.getObject(RewCategoryDO.class, rewElement.getCategoryId());
				if (category != null) {
					rewElement.setCategoryName(category.getName());
				}
			}
			//获取重要性
			if (StringUtils.isNotEmpty(rewElement.getImportanceId())) {
				RewImportanceDO important = (RewImportanceDO)hqlDao.getObject(RewImportanceDO.class, rewElement.getImportanceId());
				if (important != null) {
					rewElement.setImportanceName(important.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return rewElement;
	}

	/**
	 * 获取重要性实体
	 */
	@Override
	public RewImportanceDO getRewImportance(String id) {
		RewImportanceDO rewImportance = null;
		try {
			rewImportance = (RewImportanceDO)hqlDao.getObject(RewImportanceDO.class, id);
			if (rewImportance.getOrderNum() > 0) {
				List<RewImportanceDO> list = new ArrayList<RewImportanceDO>();
				StringBuffer sb = new StringBuffer();
				// Importance levels form one global sequence, so the predecessor query filters
				// only on isValid and orderNum.
				sb.append("from RewImportanceDO where isValid = 'Y' and orderNum < ? order by orderNum desc");
				//取前一个节点
				RewImportanceDO preRewImportance = (RewImportanceDO)hqlDao.getObjectByHql(sb.toString(), rewImportance.getOrderNum());
				if (preRewImportance != null) {
					rewImportance.setPreId(preRewImportance.getId());
					rewImportance.setPreName(preRewImportance.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return rewImportance;
	}

	/**
	 * 获取检测结果
	 */
	@Override
	public RewCheckResultDO getRewCheckResult(String id) {
		RewCheckResultDO rewCheckResult = null;
		try {
			rewCheckResult = (RewCheckResultDO)hqlDao.getObject(RewCheckResultDO.class, id);
			if (rewCheckResult.getOrderNum() > 0) {
				List<RewCheckResultDO> list = new ArrayList<RewCheckResultDO>();
				StringBuffer sb = new StringBuffer();
				// Check results follow the same single global ordering as importance levels.
				sb.append("from RewCheckResultDO where isValid = 'Y' and orderNum < ? order by orderNum desc");
				//取前一个节点
				RewCheckResultDO preRewCheckResult = (RewCheckResultDO)hqlDao.getObjectByHql(sb.toString(), rewCheckResult.getOrderNum());
				if (preRewCheckResult != null) {
					rewCheckResult.setPreId(preRewCheckResult.getId());
					rewCheckResult.setPreName(preRewCheckResult.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return rewCheckResult;
	}

	/**
	 * 获取前序基线信息
	 */
	@Override
	public List<Select> getPrePointList(String id, String selectedId) {
		// Returns the valid points in ascending orderNum as options for choosing a predecessor. On
		// an exception it returns whatever was collected before the failure.
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<RewPointDO> list = hqlDao.getAllByHql("from RewPointDO where isValid = 'Y' order by orderNum");
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (RewPointDO point : list) {
					// The record being edited is left out, so it cannot be picked as its own
					// predecessor.
					if (StringUtils.isEquals(id, point.getId())) {
						continue;
					}
					select = new Select();
					select.setId(point.getId());
					select.setText(point.getName());
					// The option whose id equals selectedId is marked checked. A null selectedId
					// matches nothing, because equals is called on the point's id.
					if (point.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 保存更新基线数据
	 */
	@Override
	public int saveOrUpdatePoint(RewPointDO newPoint) {
		// With a predecessor, the record gets pre.orderNum + 1, and every row above the
		// predecessor moves up one to free that slot. With orders 1, 2, 3 and the predecessor at
		// 2, the record takes 3 and the old 3 becomes 4.
		if (StringUtils.isNotEmpty(newPoint.getPreId())) {
			RewPointDO prePoint = (RewPointDO)hqlDao.getObject(RewPointDO.class, newPoint.getPreId());
			newPoint.setOrderNum(prePoint.getOrderNum() + 1);
			//大于前一个节点的都加1
			hqlDao.executeByHql("update RewPointDO set orderNum = orderNum + 1 where orderNum > ?", prePoint.getOrderNum());
		} else {
			// With no predecessor, an orderNum already on the record is kept. Without one, the
			// record goes after the highest valid orderNum (a maximum of 7 gives 8), or gets 1
			// when max returns null because there are no valid rows.
			if (StringUtils.isEmpty(newPoint.getOrderNum())) {
				Integer maxOrderNum = (Integer)hqlDao.getObjectByHql("select max(orderNum) from RewPointDO where isValid = 'Y'");
				if (maxOrderNum != null) {
					newPoint.setOrderNum(maxOrderNum + 1);
				} else {
					newPoint.setOrderNum(1);
				}
			}
		}
		hqlDao.saveOrUpdateObject(newPoint);
		// The result is always 0. A failure in the lookups or in the save is not caught here, so
		// it reaches the caller.
		return 0;
	}

	/**
	 * 获取前置基线项列表
	 */
	@Override
	public List<Select> getPreElementList(String id, String selectedId, String pointId, String categoryId) {
		// Lists only the elements under the given point and category, in ascending orderNum, and
		// leaves out the element being edited.
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<RewElementDO> list = hqlDao.getAllByHql("from RewElementDO where isValid = 'Y' and pointId = ? and categoryId = ? order by orderNum"
					, new Object[]{pointId, categoryId});
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (RewElementDO element : list) {
					if (StringUtils.isEquals(id, element.getId())) {
						continue;
					}
					select = new Select();
					select.setId(element.getId());
					select.setText(element.getName());
					if (element.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 获取前序重要性信息
	 */
	@Override
	public List<Select> getPreImportanceList(String id, String selectedId) {
		// Same option building as for points, over all valid importance levels.
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<RewImportanceDO> list = hqlDao.getAllByHql("from RewImportanceDO where isValid = 'Y' order by orderNum");
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (RewImportanceDO importance : list) {
					if (StringUtils.isEquals(id, importance.getId())) {
						continue;
					}
					select = new Select();
					select.setId(importance.getId());
					select.setText(importance.getName());
					if (importance.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 获取前序检测结果信息
	 */
	@Override
	public List<Select> getPreCheckResultList(String id, String selectedId) {
		// Same option building, over all valid check results.
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<RewCheckResultDO> list = hqlDao.getAllByHql("from RewCheckResultDO where isValid = 'Y' order by orderNum");
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (RewCheckResultDO result : list) {
					if (StringUtils.isEquals(id, result.getId())) {
						continue;
					}
					select = new Select();
					select.setId(result.getId());
					select.setText(result.getName());
					if (result.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 保存更新基线元素数据
	 */
	@Override
	public int saveOrUpdateElement(RewElementDO newElement) {
		// Same insertion rule as for points. The chosen element's orderNum plus one is taken, and
		// rows above it are shifted to make room.
		if (StringUtils.isNotEmpty(newElement.getPreId())) {
			RewElementDO preElement = (RewElementDO)hqlDao.getObject(RewElementDO.class, newElement.getPreId());
			newElement.setOrderNum(preElement.getOrderNum() + 1);
			//大于前一个节点的都加1
			hqlDao.executeByHql("update RewElementDO set orderNum = orderNum + 1 where orderNum > ?", preElement.getOrderNum());
		} else {
			if (StringUtils.isEmpty(newElement.getOrderNum())) {
				Integer maxOrderNum = (Integer)hqlDao.getObjectByHql("select max(orderNum) from RewElementDO where isValid = 'Y'");
				if (maxOrderNum != null) {
					newElement.setOrderNum(maxOrderNum + 1);
				} else {
					newElement.setOrderNum(1);
				}
			}
		}
		hqlDao.saveOrUpdateObject(newElement);
		return 0;
	}

	
	/**
	 * 获取基线项列表
	 */
	@Override
	public JSONObject getRewElementData(SearchVo vo) throws Exception {
		// The point id comes from vo.getObjectId() and the category id from vo.getQueryObject().
		// Both are added before the filter so their values line up with the first two
		// placeholders.
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("select count(1) from RewElementDO t where t.isValid = 'Y' and t.pointId = ? and t.categoryId = ?");
		paramList.add(vo.getObjectId());
		paramList.add(vo.getQueryObject());
		sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
		
		int totalCount = hqlDao.getTotalCountByHql(sb.toString(), paramList.toArray());
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if (totalCount > 0) {
			sb.setLength(0);
			// After the clear, both fixed values are added again ahead of the filter values,
			// keeping the same binding order as in the count query.
			paramList.clear();
			//查询基线项数据
			sb.append("select t.id, t.name, t.status, t.creatorId, t.modifyTime, ");
			sb.append("t.remark ");
			sb.append("from RewElementDO t where t.isValid = 'Y' and t.pointId = ? and t.categoryId = ?");
			paramList.add(vo.getObjectId());
			paramList.add(vo.getQueryObject());
			sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
			
			// This select has no pjtRole column, so every index after name is one lower than in
			// the point grid: 2 status, 3 creatorId, 4 modifyTime, 5 remark.
			List<Object[]> rewPointList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), 
					vo.getPageSize(), paramList.toArray());
			if (StringUtils.isNotEmpty(rewPointList)) {
				JSONObject objJson = null;
				for (Object[] objArr : rewPointList) {
					objJson = new JSONObject();
					objJson.put("id", objArr[0]+"");
					String elementName = escapeHtml(objArr[1]);
					// Element links use the type "REWELEMENT" and, unlike point rows, have no
					// row-content span.
					objJson.put("name", "<a onclick='openEntity(\"REWELEMENT\", \""+objArr[0]
							+"\")' title='"+elementName+"'>"+elementName+"</a>");
					objJson.put("status", I18nUtils.getMessage("instance.status."+objArr[2]));
					objJson.put("creatorId", ConstantUtils.getUserLinksByIds(String.valueOf(objArr[3])));
					objJson.put("modifyTime", DateUtils.getTimeStr(objArr[4]));
					objJson.put("remark", objArr[5]);
					jsonArray.addItem(objJson);
				}
			}
		}
		jsonObject.put(Constant.DATA, jsonArray);
		jsonObject.put(Constant.TOTALS, totalCount);
		jsonObject.put("status", "success");
		return jsonObject;
	}

	/**
	 * 删除基线项
	 */
	@Override
	public int removeRewElement(String ids) {
		// The id string is turned into the contents of the IN list by StringUtils.formatIds, and
		// the rows are deleted outright rather than marked invalid.
		hqlDao.executeByHql("delete from RewElementDO where id in("+StringUtils.formatIds(ids)+")");
		return 0;
	}

	/**
	 * 删除基线
	 */
	@Override
	public int removeRewPoint(String ids) {
		//删除基线
		hqlDao.executeByHql("delete from RewPointDO where id in("+StringUtils.formatIds(ids)+")");
		//删除该基线下的所有基线分类
		hqlDao.executeByHql("delete from RewCategoryDO where pointId in("+StringUtils.formatIds(ids)+")");
		//删除该基线下所有的基线项
		hqlDao.executeByHql("delete from RewElementDO where pointId in("+StringUtils.formatIds(ids)+")");
		// The three deletes above remove the points, then the categories and then the elements
		// whose pointId is in the same id list. 0 is returned whenever none of them throws.
		return 0;
	}

	/**
	 * 保存更新重要性
	 */
	@Override
	public int saveOrUpdateImportance(RewImportanceDO newRewImportance) {
		// Same predecessor-or-append ordering as the other save methods, applied to importance
		// levels.
		if (StringUtils.isNotEmpty(newRewImportance.getPreId())) {
			RewImportanceDO preRewImportance = (RewImportanceDO)hqlDao.getObject(RewImportanceDO.class, newRewImportance.getPreId());
			newRewImportance.setOrderNum(preRewImportance.getOrderNum() + 1);
			//大于前一个节点的都加1
			hqlDao.executeByHql("update RewImportanceDO set orderNum = orderNum + 1 where orderNum > ?", preRewImportance.getOrderNum());
		} else {
			if (StringUtils.isEmpty(newRewImportance.getOrderNum())) {
				Integer maxOrderNum = (Integer)hqlDao.getObjectByHql("select max(orderNum) from RewImportanceDO where isValid = 'Y'");
				if (maxOrderNum != null) {
					newRewImportance.setOrderNum(maxOrderNum + 1);
				} else {
					newRewImportance.setOrderNum(1);
				}
			}
		}
		hqlDao.saveOrUpdateObject(newRewImportance);
		return 0;
	}

	/**
	 * 保存更新检测结果
	 */
	@Override
	public int saveOrUpdateCheckResult(RewCheckResultDO rewCheckResult) {
		// Same ordering rule, applied to check results. The predecessor is loaded by preId before
		// the shift query runs.
		if (StringUtils.isNotEmpty(rewCheckResult.getPreId())) {
			RewCheckResultDO preRewCheckResult = (RewCheckResultDO)hqlDao.getObject(RewCheckResultDO.class, rewCheckResult.getPreId());
			rewCheckResult.setOrderNum(preRewCheckResult.getOrderNum() + 1);
			//大于前一个节点的都加1
			hqlDao.executeByHql("update RewCheckResultDO set orderNum = orderNum + 1 where orderNum > ?", preRewCheckResult.getOrderNum());
		} else {
			if (StringUtils.isEmpty(rewCheckResult.getOrderNum())) {
				Integer maxOrderNum = (Integer)hqlDao.getObjectByHql("select max(orderNum) from RewCheckResultDO where isValid = 'Y'");
				if (maxOrderNum != null) {
					rewCheckResult.setOrderNum(maxOrderNum + 1);
				} else {
					rewCheckResult.setOrderNum(1);
				}
			}
		}
		hqlDao.saveOrUpdateObject(rewCheckResult);
		return 0;
	}

	/**
	 * 删除重要性
	 */
	@Override
	public void removeImportance(String ids) {
		// Deletes only the listed importance levels. Nothing else is removed with them.
		hqlDao.executeByHql("delete from RewImportanceDO where id in("+StringUtils.formatIds(ids)+")");
	}

	/**
	 * 删除检测结果
	 */
	@Override
	public void removeCheckResult(String ids) {
		// Deletes only the listed check results, with no cascade.
		hqlDao.executeByHql("delete from RewCheckResultDO where id in("+StringUtils.formatIds(ids)+")");
	}

	/**
	 * Loads a category and finds its predecessor only among valid categories of the same point.
	 * Exceptions are logged, and the value held so far is returned.
	 */
	@Override
	public RewCategoryDO getRewCategory(String id) {
		RewCategoryDO category = null;
		try {
			category = (RewCategoryDO)hqlDao.getObject(RewCategoryDO.class, id);
			if (category.getOrderNum() > 0) {
				List<RewCategoryDO> list = new ArrayList<RewCategoryDO>();
				StringBuffer sb = new StringBuffer();
				sb.append("from RewCategoryDO where isValid = 'Y' and pointId = ? and orderNum < ? order by orderNum desc");
				//取前一个节点
				RewCategoryDO preCategory = (RewCategoryDO)hqlDao.getObjectByHql(sb.toString(), category.getPointId(), category.getOrderNum());
				if (preCategory != null) {
					category.setPreId(preCategory.getId());
					category.setPreName(preCategory.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return category;
	}

	/**
	 * Builds predecessor options from the valid categories of one point, in ascending orderNum.
	 * The edited category is left out, and the one matching selectedId is marked checked.
	 */
	@Override
	public List<Select> getPreCategoryList(String id, String selectedId,
			String pointId) {
		List<Select> selectList = new ArrayList<Select>();
		try {
			List<RewCategoryDO> list = hqlDao.getAllByHql("from RewCategoryDO where isValid = 'Y' and pointId = ? order by orderNum"
					, new Object[]{pointId});
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (RewCategoryDO result : list) {
					if (StringUtils.isEquals(id, result.getId())) {
						continue;
					}
					select = new Select();
					select.setId(result.getId());
					select.setText(result.getName());
					if (result.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(RewServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * 保存更新基线分类
	 */
	@Override
	public int saveOrUpdateCategory(RewCategoryDO newCategory) {
		// A category is placed after its chosen predecessor or appended after the highest valid
		// orderNum, following the same steps as the point save.
		if (StringUtils.isNotEmpty(newCategory.getPreId())) {
			RewCategoryDO preCategory = (RewCategoryDO)hqlDao.getObject(RewCategoryDO.class, newCategory.getPreId());
			newCategory.setOrderNum(preCategory.getOrderNum() + 1);
			//大于前一个节点的都加1
			hqlDao.executeByHql("update RewCategoryDO set orderNum = orderNum + 1 where orderNum > ?", preCategory.getOrderNum());
		} else {
			if (StringUtils.isEmpty(newCategory.getOrderNum())) {
				Integer maxOrderNum = (Integer)hqlDao.getObjectByHql("select max(orderNum) from RewCategoryDO where isValid = 'Y'");
				if (maxOrderNum != null) {
					newCategory.setOrderNum(maxOrderNum + 1);
				} else {
					newCategory.setOrderNum(1);
				}
			}
		}
		hqlDao.saveOrUpdateObject(newCategory);
		return 0;
	}

	/**
	 * Categories are deleted first, then the elements whose categoryId is in the same id list.
	 */
	@Override
	public void removeCategory(String ids) {
		hqlDao.executeByHql("delete from RewCategoryDO where id in("+StringUtils.formatIds(ids)+")");
		hqlDao.executeByHql("delete from RewElementDO where categoryId in("+StringUtils.formatIds(ids)+")");
	}

	/**
	 * Reuses getPrePointList with no excluded id and no selection, so every valid point comes back
	 * in orderNum order. Each one becomes a Tree node that carries only id and text.
	 */
	@Override
	public List<Tree<DataOptionDO>> getPointList() {
		List<Select> list = getPrePointList(null, null);
		List<Tree<DataOptionDO>> trees = new ArrayList<Tree<DataOptionDO>>();
		Tree<DataOptionDO> tree = null;
		if (StringUtils.isNotEmpty(list)) {
			for (Select select : list) {
				tree = new Tree<DataOptionDO>();
				tree.setId(select.getId());
				tree.setText(select.getText());
				trees.add(tree);
			}
		}
		return trees;
	}

	/**
	 * Builds the text with String.valueOf, so a null value becomes the text "null". It replaces &,
	 * <, >, " and ' with entities, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". The builder
	 * is sized to the input length, and it grows when entities make the output longer.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
}
