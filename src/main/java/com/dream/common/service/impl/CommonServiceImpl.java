/*
 * Supplies the shared features used across object types: uniqueness checks, comment threads,
 * operation histories, the project activity feed, tab counters, role trees and the links between
 * objects. Most methods build an HQL or SQL string and run it through hqlDao (mapped classes) or
 * sqlDao (raw tables). They then shape the rows into JSONObject or JSONArray payloads, often as
 * HTML fragments for a page grid. Type codes such as "TSK", "PJT" or "TSC" pick table or class
 * names through StringUtils and display names through the ConstantUtils caches. Methods that add
 * or remove links also write records through RecordUtils. No state is kept between calls apart
 * from the injected DAOs and services.
 */
package com.dream.common.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.domain.CommentDO;
import com.dream.common.service.CommonService;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONException;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.util.RuleUtil;
import com.dream.field.domain.DataOptionDO;
import com.dream.pjt.domain.PjtRecDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.UserDO;
import com.dream.system.util.PermissionUtils;
import com.dream.task.domain.TskDO;
import com.dream.tsp.service.TspService;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.util.JavaScriptUtils;

@Transactional
@Service
public class CommonServiceImpl implements CommonService {

	/**
	 * Runs HQL against mapped classes such as TskDO or WorkflowEntityRltDO, and loads and saves
	 * entity objects.
	 */
	@Autowired
	private HqlDao hqlDao;
	/**
	 * Runs native SQL; used where a query names physical tables, such as com_attachment or the
	 * comment and record tables resolved from a type code.
	 */
	@Autowired
	private SqlDao sqlDao;
	/**
	 * Used only to call deleteTspTscTester when links are removed.
	 */
	@Autowired
	private TspService tspService;

	/**
	 * Delegates to ViewUtils, which builds the grid header description from the search settings in
	 * vo.
	 */
	@Override
	public JSONObject getHeadData(SearchVo vo) throws Exception {
		JSONObject viewJson = ViewUtils.getHeadData(vo);
		return viewJson;
	}

	/**
	 * Delegates row loading to ViewUtils and hands it sqlDao, so the rows come from native SQL.
	 */
	@Override
	public JSONObject getBodyData(SearchVo vo) throws Exception {
		return ViewUtils.getBodyData(sqlDao, vo);
	}

	/**
	 * 校验提交的数据是否已存在
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean verifyValueExists(String fieldName, String value, String id, String type, String parentId, String objectType) throws Exception {
		// Five type codes map to fixed class names. Any other code is turned into its entity class
		// name by StringUtils.getEntityName, so the query always names an HQL class.
		StringBuffer sb = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		String tableName = "";
		if("DEPT".equalsIgnoreCase(type)) {
			tableName = "DeptDO";
		}else if("OPTION".equalsIgnoreCase(type)){
			tableName = "DataOptionDO";
		}else if("PHASE".equalsIgnoreCase(type)){
			tableName = "PhaseDO";
		}else if("TYPE".equalsIgnoreCase(type)) {
			tableName = "TypeDO";
		}else if("SCRUM_BOARD".equalsIgnoreCase(type)) {
			tableName = "ScrumBoardDO";
		} else{
			tableName = StringUtils.getEntityName(type);
		}
		// fieldName and tableName become part of the query text, while only value is bound. Only
		// rows with isValid 'Y' are counted, so rows marked invalid never block a value.
		sb.append("select count(1) from " + tableName + " where isValid = 'Y' and " + fieldName + " = ?");
		params.add(value);

		// A non-empty id means an existing record is being edited. The record itself is excluded,
		// and for entity types every row that shares its ueId is excluded too. If the entity
		// cannot be loaded, the ueId filter is skipped.
		if(StringUtils.isNotEmpty(id)) {
			sb.append(" and id != ?");
			params.add(id);
			if(StringUtils.isEntity(type)) {
				BaseEntity entity = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(type), id);
				if(entity != null) {
					sb.append(" and ueId != ?");
					params.add(entity.getUeId());
				}
			}
		}
		// Options are checked only within their parent, so parentId is bound as dataBaseId.
		if("OPTION".equalsIgnoreCase(type)){
			sb.append(" and dataBaseId = ?");
			params.add(parentId);
		}
		if(StringUtils.isNotEmpty(objectType)) {
			sb.append(" and objectType = ?");
			params.add(objectType);
		}

		// Example: editing option X with fieldName "name" and value "High" under parent P counts
		// the other valid options of P named "High". One such row is enough to return true.
		int count = hqlDao.getTotalCountByHql(sb.toString(), params.toArray());
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getComment(String objectId, String objectType, String userId) {
		try {
			// The comment table depends on objectType. Rows come newest first, and columns are
			// read by position: 0 id, 1 parentId, 2 creatorId, 3 createdTime, 4 replyId, 5 remark.
			String tableName = StringUtils.getCmntTableNameByType(objectType);
			StringBuffer sb = new StringBuffer();
			sb.append("select id, parentId, creatorId, createdTime, replyId, remark from " + tableName + " where isValid = 'Y' and objectId = ? order by createdTime desc");
			List<Object[]> list = sqlDao.getAllBySql(sb.toString(), objectId);
			JSONObject dataJson = new JSONObject();
			JSONArray jsonArray =  new JSONArray();
			if(StringUtils.isNotEmpty(list)){
				JSONObject trJson = null;
				UserDO user = null;
				for(Object[] obj : list){
					// Only rows without a parentId become top-level entries. Each one gathers its
					// replies from the same list through getChildCommentList, so the thread is two
					// levels deep.
					if(StringUtils.isEmpty(obj[1])){
						trJson = new JSONObject();
						trJson.put("id", obj[0]);
						user = ConstantUtils.getUserById(String.valueOf(obj[2]));
						trJson.put("userId", user.getId());
						trJson.put("userName", user.getName());
						trJson.put("userImg", user.getPicId());
						trJson.put("createdTime",  DateUtils.getTimeStr(obj[3]));
						// isAllowDel is true only when the viewer passed in userId wrote the
						// comment.
						trJson.put("isAllowDel",  StringUtils.isEquals(userId,user.getId()));
						// replyId names the user being answered. That user's id and name go out
						// under the keys replayId and replayName, or as empty strings when no
						// reply target is set.
						if(StringUtils.isNotEmpty(obj[4])){
							user = ConstantUtils.getUserById(String.valueOf(obj[4]));
							trJson.put("replayId", user.getId());
							trJson.put("replayName", user.getName());
						}else{
							trJson.put("replayId", "");
							trJson.put("replayName", "");
						}
						trJson.put("remark",  obj[5]);
						trJson.put("children",  getChildCommentList(String.valueOf(obj[0]),list,userId));
						jsonArray.addItem(trJson);
					}
				}
				// totals counts every row, replies included, not just the top-level entries in
				// list. Example: two comments with one reply each give totals 4 and a list of 2.
				dataJson.put("totals",list.size());
				dataJson.put("list", jsonArray);
			}else
			{
				// With no rows, list is an empty string rather than an empty array.
				dataJson.put("totals",0);
				dataJson.put("list", "");
			}
			return dataJson.toString();
		} catch (Exception e) {
			// Any failure is logged and null is returned instead of a JSON string.
			LoggerUtils.error(CommonServiceImpl.class, e);
			return null;
		}
	}

	public JSONArray getChildCommentList(String parentId,List<Object[]> list,String userId)throws JSONException{
		// Collects, in the list's newest-first order, the rows whose parentId equals parentId and
		// renders them like top-level comments. children is set to an empty string, so replies to
		// replies are not nested further. An empty parentId yields an empty array.
		JSONArray jsonArr = new JSONArray();
		if(StringUtils.isNotEmpty(parentId)) {
			JSONObject trJson = null;
			UserDO user = null;
			for (Object[] obj : list) {
				if(parentId.equals(obj[1])){
					trJson = new JSONObject();
					trJson.put("id", obj[0]);
					user = ConstantUtils.getUserById(String.valueOf(obj[2]));
					trJson.put("userId", user.getId());
					trJson.put("userName", user.getName());
					trJson.put("userImg", user.getPicId());
					trJson.put("createdTime",  DateUtils.getTimeStr(obj[3]));
					trJson.put("isAllowDel",  StringUtils.isEquals(userId,user.getId()));
					if(StringUtils.isNotEmpty(obj[4])){
						user = ConstantUtils.getUserById(String.valueOf(obj[4]));
						trJson.put("replayId", user.getId());
						trJson.put("replayName", user.getName());
					}else{
						trJson.put("replayId", "");
						trJson.put("replayName", "");
					}
					trJson.put("remark",  obj[5]);
					trJson.put("children",  "");
					jsonArr.addItem(trJson);
				}
			}
		}
		return jsonArr;
	}

	@Override
	public void saveComment(String objectType, String objectId, String remark, String parentId, String replyId) throws Exception {
		// The concrete CommentDO subclass is created from the comment table name for objectType,
		// so each object type keeps comments in its own table. The creator is the current Shiro
		// session user.
		CommentDO comment = (CommentDO) StringUtils.getEntityObjectByTableName(StringUtils.getCmntTableNameByType(objectType));
		comment.setId(ConstantUtils.getID());
		comment.setObjectId(objectId);
		comment.setRemark(remark);
		comment.setReplyId(replyId);
		comment.setParentId(parentId);
		comment.setIsValid(Constant.VALID_Y);
		comment.setCreatorId(ShiroUtils.getUserId());
		comment.setCreatedTime(new Date());
		hqlDao.saveObject(comment);
	}

	@Override
	public void removeComment(String id, String objectType) throws Exception {
		String entity  =  StringUtils.getEntityCmmtName(objectType);
		// One statement removes the comment and its direct replies (rows whose parentId is this
		// id). The rows are deleted outright rather than marked invalid, unlike the isValid filter
		// used when reading.
		hqlDao.executeByHql("delete from "+entity+" where id = ? or parentId = ?",id,id);
	}

	@Override
	public String getOpreateRecord(String objectId, String objectType, String workflowId) {
		try {
			// For entity types other than TSK, records are stored against the entity's ueId rather
			// than its row id, so the id is swapped before querying. TSK keeps its own id.
			if(StringUtils.isEntity(objectType) && !"TSK".equals(objectType)){
				BaseEntity base = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(objectType), objectId);
				objectId = base.getUeId();
			}
			Map<Object, Object> tranMap = new HashMap<Object, Object>();
			String tableName = StringUtils.getRecTableNameByType(objectType);
			StringBuffer sb = new StringBuffer();
			// Workflow records carry a transitionId and a name column. To label them, tranMap maps
			// each transition id to its name. It covers transitions of workflowId, transitions
			// into derive nodes of that workflow, and valid lifecycle transitions whose target
			// workflow type is objectType.
			if(StringUtils.isWorkflow(objectType)){
				sb.append("select id, transitionId, creatorId, createdTime, remark, name from " + tableName + " where isValid = 'Y' and objectId = ? order by createdTime desc");
				List<Object[]>  tranList = hqlDao.getAllByHql("select t.id, t.name from TransitionDO t where (workflowId = ? or exists(select 1 from NodeDO n where n.id = t.toDeriveNodeId and n.workflowId = ?))", new Object[]{workflowId, workflowId});
				List<Object[]>  entityTranList = hqlDao.getAllByHql("select t.id, t.name from LifecycleTransitionDO t where t.toWorkflowType = ? and t.isValid = 'Y' ", new Object[]{objectType});
				tranList.addAll(entityTranList);
				if(StringUtils.isNotEmpty(tranList)){
					for(Object[] arr : tranList){
						tranMap.put(arr[0], arr[1]);
					}
				}
			}else{
				// Other types read the type column as the operation code and select an empty
				// literal in the sixth position, so both queries share one column layout.
				sb.append("select id, type, creatorId, createdTime, remark, '' from " + tableName + " where isValid = 'Y' and objectId = ? order by createdTime desc");
			}

			List<Object[]> list = sqlDao.getAllBySql(sb.toString(), objectId);
			JSONObject dataJson = new JSONObject();
			JSONArray jsonArray =  new JSONArray();
			if(StringUtils.isNotEmpty(list)){
				JSONObject trJson = null;
				UserDO user = null;
				String objectName = "";
				// objectName is the object's short display name: the cached simple name, or else
				// the full name with a fixed suffix trimmed by filterLastStrFromValue. For
				// workflows, two suffixes are trimmed in turn.
				if(StringUtils.isEntity(objectType)){
					EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
					objectName = entity.getSimpleName();
					if(StringUtils.isEmpty(objectName)){
						objectName = StringUtils.filterLastStrFromValue(entity.getName(), "管理");
					}
				}else if(StringUtils.isWorkflow(objectType)){
					WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
					objectName = workflow.getSimpleName();
					if(StringUtils.isEmpty(objectName)){
						objectName = StringUtils.filterLastStrFromValue(workflow.getName(), "管理流程");
						objectName = StringUtils.filterLastStrFromValue(objectName, "管理");
					}
				}
				
				// For operations in this list (attachment, link, plan and milestone codes), the
				// remark text is shown as the object name and remark is left empty.
				List<String> notShowObjectNameTypeList = Arrays.asList("ULATT","DELATT","DADATT","BA_DADATT", RuleUtil.linkDoc + "",RuleUtil.cancelLinkDoc  + "","RELATEOBJECT","CANCELRELATE", "ADDPLN","EDITPLN","DELPLN", "ADDMST", "EDITMST", "DELMST");
				for(Object[] obj : list){
					trJson = new JSONObject();
					trJson.put("id", obj[0]);
					if(StringUtils.isEntity(objectType)){
						// In entity records, a 36-character type value is taken as a transition id
						// rather than an operation code. It is resolved as a workflow transition
						// when the sixth column names a workflow type, and as a lifecycle
						// transition otherwise. A missing transition falls back to the
						// operate.custom message.
						if(StringUtils.isNotEmpty(obj[1]) && String.valueOf(obj[1]).length() == 36){
							String operateName = "";
							if(StringUtils.isNotEmpty(obj[5]) && StringUtils.isWorkflow(String.valueOf(obj[5]))){
								TransitionDO transition = (TransitionDO) hqlDao.getObject(TransitionDO.class, String.valueOf(obj[1]));
								if(transition != null) {
									operateName = transition.getName();
								}
								else{
									operateName = I18nUtils.getMessage("operate.custom");
								}
								WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(String.valueOf(obj[5]));
								if(workflow != null) {
									operateName += StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
								}
							}else{
								LifecycleTransitionDO lifeTran = (LifecycleTransitionDO) hqlDao.getObject(LifecycleTransitionDO.class, String.valueOf(obj[1]));
								if(lifeTran != null) {
									operateName = lifeTran.getName();
								}else{
									operateName = I18nUtils.getMessage("operate.custom");
								}
							}
							trJson.put("operate", operateName);	
						}else if(StringUtils.isNotEmpty(obj[5])){
							String operateName = I18nUtils.getMessage("operate." + obj[1]);
							if(StringUtils.isEntity(String.valueOf(obj[5])) && !"PJT".equals(obj[5])){
								EntityDO entity = ConstantUtils.getEntityByIdFromCache(String.valueOf(obj[5]));
								if(entity != null) {
									operateName += StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName();
								}
							}else if(StringUtils.isWorkflow(String.valueOf(obj[5]))){
								WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(String.valueOf(obj[5]));
								if(workflow != null) {
									operateName += StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
								}
							}
							trJson.put("operate", operateName);
						}else{
							trJson.put("operate", I18nUtils.getMessage("operate." + obj[1]));	
						}
						if(notShowObjectNameTypeList.contains(obj[1])){
							trJson.put("objectName", StringUtils.replaceNtoBr(obj[4]));
							trJson.put("remark", "");
						}else{
							// When the sixth column names a type other than PJT, the remark is
							// shown as objectName only for entity, workflow or ROLE types, and
							// remark is always cleared.
							if(StringUtils.isNotEmpty(obj[5]) && !"PJT".equals(obj[5])){
								String filterType = String.valueOf(obj[5]);
								if(StringUtils.isEntity(filterType) || StringUtils.isWorkflow(filterType) || "ROLE".equals(filterType)){
									trJson.put("objectName", StringUtils.replaceNtoBr(obj[4]));
								}
								trJson.put("remark", "");
							}else{
								trJson.put("objectName", objectName);
								trJson.put("remark", StringUtils.replaceNtoBr(obj[4]));
							}
						}
					}else{
						// Workflow records take the transition name from tranMap when it is known,
						// or the operate.<id> message otherwise. A non-empty name column then
						// overrides objectName for every row, including those from the list above.
						if(StringUtils.isNotEmpty(tranMap.get(obj[1]))){
							trJson.put("operate", tranMap.get(obj[1]));	
						}else{
							trJson.put("operate", I18nUtils.getMessage("operate." + obj[1]));	
						}
						if(notShowObjectNameTypeList.contains(obj[1])){
							trJson.put("objectName", StringUtils.replaceNtoBr(obj[4]));
							trJson.put("remark", "");
						}else{
							trJson.put("objectName", objectName);
							trJson.put("remark", StringUtils.replaceNtoBr(obj[4]));
						}
						if(StringUtils.isNotEmpty(obj[5])){
							trJson.put("objectName", obj[5]);
						}
					}

					// Records whose creator is not in the user cache are shown with a fixed system
					// name and the default picture.
					user = ConstantUtils.getUserById(String.valueOf(obj[2]));
					if(user != null) {
						trJson.put("userId", user.getId());
						trJson.put("userName", user.getName());
						trJson.put("userImg", user.getPicId());
					}else{
						trJson.put("userId", "");
						trJson.put("userName", "系统");
						trJson.put("userImg", "/img/user/boy.png");
					}
					
					trJson.put("createdTime",  DateUtils.getTimeStr(obj[3]));
					jsonArray.addItem(trJson);
				}
				dataJson.put("totals",list.size());
				dataJson.put("list", jsonArray);
			}else
			{
				dataJson.put("totals",0);
				dataJson.put("list", "");
			}
			return dataJson.toString();
		} catch (Exception e) {
			LoggerUtils.error(CommonServiceImpl.class, e);
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object[] getPjtDynamicsList(String objectId, String objectType, String userIds, Date startTime, Date endTime, String targetTypes) {
		try {
			List<Object> paramList = new ArrayList<Object>();
			
			StringBuffer sb = new StringBuffer();
			sb.append("from PjtRecDO where isValid = 'Y' and objectId = ?");
			paramList.add(objectId);

			// userIds and targetTypes are comma-separated lists. They are formatted by
			// StringUtils.formatIds and placed inside in(...) clauses; only objectId and the dates
			// are bound.
			if(StringUtils.isNotEmpty(userIds)) {
				sb.append(" and creatorId in(" + StringUtils.formatIds(userIds) + ")");
			}
			if(StringUtils.isNotEmpty(startTime)) {
				sb.append(" and createdTime >= ?");
				paramList.add(startTime);
			}
			// The end date is made inclusive by adding one day and using a strict less-than. An
			// endTime of day D gives createdTime < D+1, so all of day D matches.
			if(StringUtils.isNotEmpty(endTime)) {
				sb.append(" and createdTime < ?");
				paramList.add(DateUtils.getAddDayDate(endTime, 1));
			}
			if(StringUtils.isNotEmpty(targetTypes)) {
				sb.append(" and targetType in(" + StringUtils.formatIds(targetTypes) + ")");
			}
			sb.append(" order by createdTime desc");

			List<PjtRecDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
			List<PjtRecDO> newList = new ArrayList<PjtRecDO>();
			List<Integer> yearList = new ArrayList<Integer>();
			Integer curYear = null;
			Date curDate = null;
			Map<Integer, List<PjtRecDO>> pjtRecMap = new HashMap<Integer, List<PjtRecDO>>();
			if(StringUtils.isNotEmpty(list)){
				UserDO user = null;
				Arrays.asList("ULATT","DELATT","DADATT","BA_DADATT", RuleUtil.linkDoc+"", RuleUtil.cancelLinkDoc+"","RELATEOBJECT","CANCELRELATE", "ADDPLN","EDITPLN","DELPLN", "ADDMST", "EDITMST", "DELMST");
				for(PjtRecDO pjtRec : list){
					// A 36-character type is treated as a transition id and resolved as in
					// getOpreateRecord. The label is stored on the record itself through
					// setOperate.
					if(StringUtils.isNotEmpty(pjtRec.getType()) && pjtRec.getType().length() == 36){
						String operateName = "";
						if(StringUtils.isNotEmpty(pjtRec.getTargetType()) && StringUtils.isWorkflow(pjtRec.getTargetType())){
							TransitionDO transition = (TransitionDO) hqlDao.getObject(TransitionDO.class, pjtRec.getType());
							if(transition != null) {
								operateName = transition.getName();
							}else{
								operateName = I18nUtils.getMessage("operate.custom");
							}
							WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(pjtRec.getTargetType());
							if(workflow != null) {
								operateName += StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
							}
						}else{
							LifecycleTransitionDO lifeTran = (LifecycleTransitionDO) hqlDao.getObject(LifecycleTransitionDO.class, pjtRec.getType());
							if(lifeTran != null) {
								operateName = lifeTran.getName();
							}
							else{
								operateName = I18nUtils.getMessage("operate.custom");
							}
						}
						pjtRec.setOperate(operateName);	
					}else if(StringUtils.isNotEmpty(pjtRec.getTargetType())){
						String operateName = I18nUtils.getMessage("operate." + pjtRec.getType());
						if(StringUtils.isEntity(pjtRec.getTargetType())){
							EntityDO entity = ConstantUtils.getEntityByIdFromCache(pjtRec.getTargetType());
							if(entity != null) {
								operateName += StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName();
							}
						}else if(StringUtils.isWorkflow(String.valueOf(pjtRec.getTargetType()))){
							WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(pjtRec.getTargetType());
							if(workflow != null) {
								operateName += StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
							}
						}
						pjtRec.setOperate(operateName);
					}else{
						pjtRec.setOperate(I18nUtils.getMessage("operate." + pjtRec.getType()));
					}

					// The creator name, the MM.dd and HH:mm display strings and the remark with
					// line breaks converted are all written onto each PjtRecDO for the view.
					user = ConstantUtils.getUserById(pjtRec.getCreatorId());
					if(user != null){
						pjtRec.setCreatorName(user.getName());
					}else{
						pjtRec.setCreatorName("系统");
					}
					pjtRec.setMonthDay(DateUtils.getDateTime("MM.dd", pjtRec.getCreatedTime()));
					pjtRec.setHourTime(DateUtils.getDateTime("HH:mm", pjtRec.getCreatedTime()));
					pjtRec.setRemarkContent(StringUtils.replaceNtoBr(pjtRec.getRemark()));
					// Rows arrive newest first, so years appear in descending order. When a row's
					// year is not yet in yearList, the list built so far is filed under the
					// previous year and a fresh list begins. Example: rows from years Y1, Y1, Y2
					// give yearList [Y1, Y2], with the first two rows under Y1.
					if(!yearList.contains(DateUtils.getYear(pjtRec.getCreatedTime()))){
						if(StringUtils.isNotEmpty(yearList)){
							pjtRecMap.put(curYear, newList);
							newList = new ArrayList<PjtRecDO>();
						}
						curYear = DateUtils.getYear(pjtRec.getCreatedTime());
						yearList.add(curYear);
					}
					// A row whose createdTime is not equal, by DateUtils.isEqual, to the last top
					// row's starts a new top row. An equal one is added to the childList of the
					// last top row in the current year's list, so records made at the same time
					// show as one group.
					if(!DateUtils.isEqual(pjtRec.getCreatedTime(), curDate)){
						curDate = pjtRec.getCreatedTime();
						newList.add(pjtRec);
					}else{
						PjtRecDO prePjtRecDO =  newList.get(newList.size()-1);
						if(prePjtRecDO != null){
							prePjtRecDO = newList.get(newList.size()-1);
							List<PjtRecDO> childList = prePjtRecDO.getChildList();
							if(StringUtils.isEmpty(childList)){
								childList = new ArrayList<PjtRecDO>();
							}
							childList.add(pjtRec);
							prePjtRecDO.setChildList(childList);
						}
					}
				}
			}
			
			// The final year's list is filed only here, after the loop. curYear stays null when no
			// rows match, leaving both collections empty.
			if(curYear != null){
				pjtRecMap.put(curYear, newList);
			}
			
			// Returns the year list and the year-to-records map as a two-element array, or null on
			// failure.
			Object[] dataObject = {yearList, pjtRecMap};
			return dataObject;
		} catch (Exception e) {
			LoggerUtils.error(CommonServiceImpl.class, e);
			return null;
		}
	}

	@Override
	public String getTabTrCount(String objectId, String objectType) {
		try {
			// StringUtils.isEmpty over both values decides the early result, which is an empty
			// string rather than JSON.
			if(StringUtils.isEmpty(objectId, objectType)){
				return "";
			}
			JSONObject jsonObject = new JSONObject();
			Integer childTaskCount = 0;
			Integer fileCount = 0;
			Integer operateCount = 0;
			StringBuffer sb = new StringBuffer();
			// Child tasks are counted only for TSK; other types report 0.
			if("TSK".equals(objectType)){
				sb.append("select count(id) from TskDO where isValid = 'Y' and parentId = ?");
				childTaskCount = hqlDao.getTotalCountByHql(sb.toString(), objectId);
			}
			jsonObject.put("childTaskCount", childTaskCount);
			// The buffer is cleared before each reuse, so earlier query text is not carried into
			// the next count.
			sb.setLength(0);
			// Attachments are counted by the original objectId, before it may be replaced by the
			// ueId below, so this step must stay ahead of that swap.
			sb.append("select count(id) from com_attachment where isValid = 'Y' and objectId = ?");
			fileCount = sqlDao.getTotalCountBySql(sb.toString(), objectId);
			jsonObject.put("fileCount", fileCount);
			
			// Operation records of non-TSK entities are keyed by ueId, as in getOpreateRecord, so
			// this count matches that list.
			if(StringUtils.isEntity(objectType) && !"TSK".equals(objectType)){
				BaseEntity base = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(objectType), objectId);
				objectId = base.getUeId();
			}
			String tableName = StringUtils.getRecTableNameByType(objectType);
			sb.setLength(0);
			sb.append("select count(id) from " + tableName + " where isValid = 'Y' and objectId = ?");
			operateCount = sqlDao.getTotalCountBySql(sb.toString(), objectId);
			jsonObject.put("operateCount", operateCount);
			return jsonObject.toString();
		} catch (Exception e) {
			LoggerUtils.error(CommonServiceImpl.class, e);
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public JSONObject getRelateData(SearchVo vo, Model model) throws Exception {
		// Without an objectId, an empty JSON object is returned with no data, totals or status
		// keys.
		if(StringUtils.isEmpty(vo.getObjectId())){
			return new JSONObject();
		}

		StringBuffer sb = new StringBuffer();
		// Links are counted in both directions, since the object may be the source or the target.
		// The count drives totals, while the list is paged by targetPage and pageSize.
		sb.append("select count(1) from WorkflowEntityRltDO  where srcId = ? or destId = ?");
		int totalCount = hqlDao.getTotalCountByHql(sb.toString(), vo.getObjectId(),vo.getObjectId());

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if(totalCount > 0) {
			sb.setLength(0);
			sb.append("from WorkflowEntityRltDO where srcId = ? or destId = ? order by createdTime desc");
			List<WorkflowEntityRltDO> relateList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), vo.getPageSize(), new Object[]{vo.getObjectId(),vo.getObjectId()});
			if(StringUtils.isNotEmpty(relateList)) {
				JSONObject objJson = null;
				String id = "";
				String name = "";
				String objectType = "";
				String typeName = "";
				// The object's current workflow node can forbid editing links: when its
				// canUpdateRelate flag is not Y, no row gets a delete action. Having no current
				// node leaves editing allowed.
				NodeDO curNode = ServiceConstant.getInstanceService().getCurrentNodeId(vo.getObjectId(), null);
				boolean canUpdateRelate = true;
				if(curNode != null && !Constant.VALID_Y.equals(curNode.getCanUpdateRelate())){
					canUpdateRelate = false;
				}
				
				for(WorkflowEntityRltDO workflowEntity : relateList) {
					objJson = new JSONObject();
					// Each row shows the far side of the link. If the object is not the source,
					// the source is shown; otherwise the target is shown.
					if(StringUtils.isNotEquals(vo.getObjectId(), workflowEntity.getSrcId())){
						id = workflowEntity.getSrcId();
						name = workflowEntity.getSrcName();
						objectType = workflowEntity.getSrcType();
					}else{
						id = workflowEntity.getDestId();
						name = workflowEntity.getDestName();
						objectType = workflowEntity.getDestType();
					}
					// typeName is the short name of the entity or workflow type, or its full name
					// otherwise. Non-entity types are looked up as workflows.
					if(StringUtils.isEntity(objectType)) {
						EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
						typeName = entity.getSimpleName();
						if(StringUtils.isEmpty(typeName)) {
							typeName = entity.getName();
						}
					}else {
						WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
						typeName = workflow.getSimpleName();
						if(StringUtils.isEmpty(typeName)) {
							typeName = workflow.getName();
						}
					}
					objJson.put("id", workflowEntity.getId());
					// Cell values are HTML fragments. The link calls openEntity with the far
					// side's type and id, and the name is HTML-encoded for both the title and the
					// text.
					objJson.put("name", "<span class='row-content'><a onclick='openEntity(\"" + objectType + "\", \"" + id + "\")' title='" + StringUtils.enCodeHtml(name) + "'>" + StringUtils.enCodeHtml(name) + "</a></span>");
					objJson.put("type", "<span class='row-content'>" + typeName + "</span>");
					objJson.put("modifyId", "<span class='row-content'>" + ConstantUtils.getUserLinksByIds(workflowEntity.getCreatorId()) + "</span>");
					objJson.put("modifyTime", "<span class='row-content'>" + DateUtils.getTimeStr(workflowEntity.getCreatedTime()) + "</span>");
					// Links of type 1 never get a delete action. For PJT objects, the project
					// button permissions are loaded into model, and delete appears only if that
					// sets btn_DEL; without it the operate key is left unset. Other types need no
					// permission check here.
					if(workflowEntity.getType().intValue() != 1 && canUpdateRelate){
						if("PJT".equals(vo.getObjectType())){
							PermissionUtils.getProjectOrProductBtnPerms(model, "relate", vo.getObjectId(), ShiroUtils.getUserId());
							if(model.containsAttribute("btn_DEL")) {
								objJson.put("operate", "<span class='link-btn' onclick='delRelate(\"" + workflowEntity.getId() + "\")'>删除</span>");
							}
						}else{
							objJson.put("operate", "<span class='link-btn' onclick='delRelate(\"" + workflowEntity.getId() + "\")'>删除</span>");
						}
					}else{
						objJson.put("operate", "");
					}
					jsonArray.addItem(objJson);
				}
			}
		}

		jsonObject.put(Constant.DATA, jsonArray);
		jsonObject.put(Constant.TOTALS, totalCount);
		jsonObject.put("status", "success");
		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	@Override
	public JSONObject getRoleData(SearchVo vo) throws Exception {
		if(StringUtils.isEmpty(vo.getObjectType())){
			return new JSONObject();
		}
		
		// objectType is only checked for presence. Filtering uses objectId plus whatever
		// ViewUtils.splicingFilterCondition appends, which also adds its own parameters to
		// paramList.
		List<Object> paramList = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("select count(1) from RoleDO t where t.isValid = 'Y'");
		if(StringUtils.isNotEmpty(vo.getObjectId())) {
			sb.append(" and t.objectId = ?");
			paramList.add(vo.getObjectId());
		}
		sb.append(ViewUtils.splicingFilterCondition(vo, paramList));
		int totalCount = hqlDao.getTotalCountByHql(sb.toString(), paramList.toArray());

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if(totalCount > 0) {
			// Removes the first 15 characters, exactly "select count(1)", which turns the count
			// query into " from RoleDO t where ...". The page query therefore reuses the same
			// filters and parameters.
			sb.replace(0, 15, "");
			List<RoleDO> roleList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), vo.getPageSize(), paramList.toArray());
			if(StringUtils.isNotEmpty(roleList)) {
				List<String> roleIdList = new ArrayList<String>();
				for(RoleDO role : roleList) {
					roleIdList.add(role.getId());
				}
				String roleIds = StringUtils.getStringFromList(roleIdList, ",");

				// Members of all roles on the page are fetched in one query and folded into a map
				// of roleId to comma-joined userIds. Example: rows (r1,u1), (r1,u2), (r2,u3) give
				// r1 -> "u1,u2" and r2 -> "u3".
				List<Object[]> roleAndUserList = hqlDao.getAllByHql("select roleId, userId from UserRoleDO where roleId in(" + StringUtils.formatIds(roleIds) + ")");
				Map<String,String> roleAndUserMap = new HashMap<String,String>();
				if(StringUtils.isNotEmpty(roleAndUserList)) {
					String roleId = ""; String userId = "";
					for(Object[] obj : roleAndUserList) {
						roleId = String.valueOf(obj[0]);
						userId = roleAndUserMap.get(roleId);

						if(StringUtils.isEmpty(userId)) {
							userId = String.valueOf(obj[1]);
						}else {
							userId += "," + String.valueOf(obj[1]);
						}
						roleAndUserMap.put(roleId, userId);
					}
				}

				JSONObject objJson = null;
				for(RoleDO role : roleList) {
					objJson = new JSONObject();
					// Only roles without a parent start a tree; their children are attached from
					// the same page list by getRoleChildrenList.
					if(StringUtils.isEmpty(role.getParentId())) {
						objJson.put("id", role.getId());
						objJson.put("parentId", role.getParentId());
						objJson.put("roleName", "<a onclick='openEntity(\"ROLE\", \"" + role.getId() + "\")' title='" + role.getRoleName() + "'>" + role.getRoleName() + "</a>");
						objJson.put("dataScope", StringUtils.getScopeName(role.getDataScope(), "sys.role."));
						objJson.put("roleMember", ConstantUtils.getUserHeadImgByIds(roleAndUserMap.get(role.getId())));
						objJson.put("modifyTime", DateUtils.getTimeStr(role.getModifyTime()));
						objJson.put("remark", role.getRemark());
						getRoleChildrenList(roleList, role.getId(), objJson, roleAndUserMap);
						jsonArray.addItem(objJson);
					}
				}
			}
		}

		jsonObject.put(Constant.DATA, jsonArray);
		jsonObject.put(Constant.TOTALS, totalCount);
		jsonObject.put("status", "success");
		return jsonObject;
	}

	/**
	 * 递归获取子角色
	 */
	public static void getRoleChildrenList(List<RoleDO> roleList, String id, JSONObject objJson, Map<String, String> roleAndUserMap) throws Exception {
		// Recursively fills objJson.children with every role in roleList whose parentId equals id,
		// each carrying its own children array, which may be empty. Roles are rendered the same
		// way as top-level roles in getRoleData.
		JSONObject childJson = null;
		JSONArray childArray = new JSONArray();
		for(RoleDO role : roleList) {
			if(id.equals(role.getParentId())) {
				childJson = new JSONObject();
				childJson.put("id", role.getId());
				childJson.put("parentId", role.getParentId());
				childJson.put("roleName", "<a onclick='openEntity(\"ROLE\", \"" + role.getId() + "\")' title='" + role.getRoleName() + "'>" + role.getRoleName() + "</a>");
				childJson.put("dataScope", StringUtils.getScopeName(role.getDataScope(), "sys.role."));
				childJson.put("roleMember", ConstantUtils.getUserHeadImgByIds(roleAndUserMap.get(role.getId())));
				childJson.put("modifyTime", DateUtils.getTimeStr(role.getModifyTime()));
				childJson.put("remark", role.getRemark());
				childArray.addItem(childJson);
				getRoleChildrenList(roleList, role.getId(), childJson, roleAndUserMap);
			}
		}
		objJson.put("children", childArray);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getRelateObjectIds(String objectId, String deleteRelateId) {
		// Returns the comma-joined ids of every object linked to objectId, taking the far side of
		// each link. Links whose own ids appear in the comma list deleteRelateId are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("from WorkflowEntityRltDO where (srcId = ? or destId = ?)");
		if(StringUtils.isNotEmpty(deleteRelateId)) {
			sb.append(" and id not in(" + StringUtils.formatIds(deleteRelateId) + ")");
		}
		List<WorkflowEntityRltDO> workflowEntityList = hqlDao.getAllByHql(sb.toString(), new Object[] {objectId,objectId});
		List<String> selectIdList = new ArrayList<String>();
		for(WorkflowEntityRltDO workflowEntity : workflowEntityList) {
			if(StringUtils.isNotEquals(objectId, workflowEntity.getSrcId())){
				selectIdList.add(workflowEntity.getSrcId());
			}else{
				selectIdList.add(workflowEntity.getDestId());
			}
		}
		return StringUtils.getStringFromList(selectIdList, ",");
	}

	@SuppressWarnings("deprecation")
	@Override
	public JSONObject getRelateObjectData(SearchVo vo) {
		JSONObject jsonObject = new JSONObject();
		
		//更新用户记忆调用关联数据的实体
		if(StringUtils.isNotEmpty(vo.getObjectType())){
			// The chosen module is remembered for the user under MEMORY_RELATE_TYPE plus
			// objectType. This runs outside the try, so a failure here propagates instead of being
			// logged.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(UserDO.MEMORY_RELATE_TYPE + vo.getObjectType(), vo.getModule());
			ServiceConstant.getUserService().updateUserMemory(ShiroUtils.getUserId(), map);
		}

		try {
			JSONArray jsonArray = new JSONArray();
			int totalCount = 0;
			// The query targets the class of vo.getModule(). filterSql and paramList are built
			// once and appended to both the count query and the page query, so the bound
			// parameters line up.
			String entityName = StringUtils.getEntityName(vo.getModule());
			List<Object> paramList = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("select count(1) from " + entityName + " t where isValid = 'Y'");
			String filterSql = "";
			// Workflow objects and tasks must have a status, and tasks also exclude
			// TskDO.status_in_id. Other entities exclude objects whose lifecycle phase is hidden.
			// The current object is excluded by id, and name is matched as a substring.
			if(StringUtils.isWorkflow(vo.getModule()) || "TSK".equals(vo.getModule())) {
				filterSql += " and " + StringUtils.getNotEmptyConditionForSQL("statusId");
			}
			if(StringUtils.isNotEmpty(vo.getObjectId())) {
				filterSql += " and id != ?";
				paramList.add(vo.getObjectId());
			}
			if(StringUtils.isNotEmpty(vo.getName())) {
				filterSql += " and name like ?";
				paramList.add("%"+vo.getName()+"%");
			}
			if(StringUtils.isEquals("TSK", vo.getModule())) {
				filterSql += " and statusId != ?";
				paramList.add(TskDO.status_in_id);
			}
			if(StringUtils.isEntity(vo.getModule()) && StringUtils.isNotEquals("TSK", vo.getModule())) {
				filterSql += " and not exists(select 1 from LifecyclePhaseDO ph where ph.id = t.lcPhaseId and ph.isHide = 'Y')";
			}
			sb.append(filterSql);
			totalCount = hqlDao.getTotalCountByHql(sb.toString(), paramList.toArray());

			if(totalCount > 0){
				sb.setLength(0);
				// Each branch selects six columns in the same positions: id, file extension (only
				// DOC has one; the others use an empty literal), name, code (the type id for TSK),
				// status or phase id, and modifyTime.
				if(StringUtils.isWorkflow(vo.getModule())) {
					sb.append("select id, '', name, code, statusId, modifyTime from "+entityName+" t where isValid = 'Y' ");
				}else if(StringUtils.isEquals("TSK", vo.getModule())) {
					sb.append("select id, '', name, typeId, statusId, modifyTime from "+entityName+" t where isValid = 'Y' ");
				}else if(StringUtils.isEquals("DOC", vo.getModule())) {
					sb.append("select id, extendName, name, code, phaseId, modifyTime from "+entityName+" t where isValid = 'Y' ");
				}else if(StringUtils.isEntity(vo.getModule())) {
					sb.append("select id, '', name, code, phaseId, modifyTime from "+entityName+" t where isValid = 'Y' ");
				}
				sb.append(filterSql);
				sb.append(" order by modifyTime desc");
				List<Object[]> objList = hqlDao.getAllByHql(sb.toString(), vo.getTargetPage(), vo.getPageSize(), paramList.toArray());
				JSONObject objJson = null;
				String statusName = "";
				String typeName = "";
				StatusDO status = null;
				PhaseDO phase = null;
				DataOptionDO option = null;
				for(Object[] obj : objList){
					objJson = new JSONObject();
					String id = String.valueOf(obj[0]);
					String extendName = String.valueOf(obj[1]);
					String name = String.valueOf(obj[2]);
					String code = String.valueOf(obj[3]);
					String statusId = String.valueOf(obj[4]);
					statusName = ""; typeName = "";
					// For tasks, the fourth column is a data option rendered as a coloured type
					// label, and the status comes from the status cache. Workflow rows use status
					// only. Other entities use phase, shown as a fixed initial label when none is
					// found.
					if(StringUtils.isEquals("TSK", vo.getModule())) {
						//事项则是类型是事项类型，不是项目类型。
						option = ConstantUtils.getDataOptionByIdFromCache(code);
						if(option != null) {
							if(StringUtils.isNotEmpty(option.getBgColor())){
								typeName = "<span class='dd-text' style='background-color:" + option.getBgColor() +";color:" + option.getFColor() + "'>" + option.getName() + "</span>";
							}else if(StringUtils.isNotEmpty(option.getFColor())){
								typeName = "<span class='dd-text' style='color:" + option.getFColor() + "'>" + option.getName() + "</span>";	
							}else{
								typeName = "<span class='dd-text2'>" + option.getName() + "</span>";	
							}
						}
						status = ConstantUtils.getStatusByIdFromCache(statusId, vo.getModule());
						if(status != null){
							if(StringUtils.isNotEmpty(status.getBgColor())){
								statusName = "<span class='dd-text' style='background-color:" + status.getBgColor() +";color:" + status.getFColor() + "'>" + status.getName() + "</span>";
							}else if(StringUtils.isNotEmpty(status.getFColor())){
								statusName = "<span class='dd-text'>" + status.getName() + "</span>";	
							}else{
								statusName = "<span class='dd-text2'>" + status.getName() + "</span>";	
							}
						}
					}else if(StringUtils.isWorkflow(vo.getModule())){
						status = ConstantUtils.getStatusByIdFromCache(statusId, vo.getModule());
						if(status != null){
							if(StringUtils.isNotEmpty(status.getBgColor())){
								statusName = "<span class='dd-text' style='background-color:" + status.getBgColor() +";color:" + status.getFColor() + "'>" + status.getName() + "</span>";
							}else if(StringUtils.isNotEmpty(status.getFColor())){
								statusName = "<span class='dd-text'>" + status.getName() + "</span>";	
							}else{
								statusName = "<span class='dd-text2'>" + status.getName() + "</span>";	
							}
						}
					}else {
						phase = ConstantUtils.getPhaseByIdFromCache(statusId, vo.getModule());
						if(phase != null) {
							if(StringUtils.isNotEmpty(phase.getBgColor())) {
								statusName = "<span class='dd-text' style='background-color:" + phase.getBgColor() +";color:" + phase.getFColor() + "'>" + phase.getName() + "</span>";
							}else if(StringUtils.isNotEmpty(phase.getFColor())) {
								statusName = "<span class='dd-text'>" + phase.getName() + "</span>";	
							}else{
								statusName = "<span class='dd-text2'>" + phase.getName() + "</span>";	
							}
						}else {
							statusName = "<span class='dd-text2'>初始化</span>";
						}
					}
					objJson.put("id", id);
					// Only rows with an extension get an icon. The txt icon is a PNG and every
					// other icon is an SVG.
					if(StringUtils.isNotEmpty(extendName)){
						String icon = FileUtil.getFileIconByType(extendName);
						String image = "";
						if("txt".equals(icon)){
							image = icon+".png";
						}else{
							image = icon+".svg";
						}
						extendName = "<img src='/img/file/"+image+"' height='36px'/>";
					}else{
						extendName = "";
					}
					objJson.put("extendName", extendName);
					// The module code is JavaScript-escaped and then HTML-encoded before it goes
					// into the onclick handler; the name is HTML-encoded.
					objJson.put("name", "<span class='row-content'><a onclick='openEntity(\"" + StringUtils.enCodeHtml(JavaScriptUtils.javaScriptEscape(vo.getModule())) + "\", \"" +id + "\")' title='" + StringUtils.enCodeHtml(name) + "'>" + StringUtils.enCodeHtml(name) + "</a></span>");
					// Task rows show the coloured type label in the code column; other rows show
					// the code.
					if(StringUtils.isEquals("TSK", vo.getModule())) {
						objJson.put("relateCode", typeName);
					}else {
						objJson.put("relateCode", "<span class='row-content'>" + code + "</span>");
					}
					objJson.put("relateStatusId", statusName);
					objJson.put("modifyTime", "<span class='row-content'>" + DateUtils.getTimeStr(obj[5]) + "</span>");
					jsonArray.addItem(objJson);
				}
			}

			jsonObject.put(Constant.DATA, jsonArray);
			jsonObject.put(Constant.TOTALS, totalCount);
			jsonObject.put("status", "success");
		}catch (Exception e) {
			// Errors are logged, and jsonObject is returned without the data, totals or status
			// keys.
			LoggerUtils.error(CommonServiceImpl.class, e);
		}
		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getRelateObjectName(String ids, String objectType) {
		// Returns the names of the given ids joined with ", ", in query result order, or an empty
		// string when the inputs are empty.
		if(StringUtils.isEmpty(ids, objectType)) {
			return "";
		}
		List<String> nameList = hqlDao.getAllByHql("select name from " + StringUtils.getEntityName(objectType) + " where id in(" + StringUtils.formatIds(ids) + ")");
		return StringUtils.getStringFromList(nameList, ", ");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void saveOrDelRelateObject(String objectId, String objectType, String selectIds, String delIds, String relateObjectType) {
		// The project used for activity records is the object itself for PJT, and otherwise the
		// projectId column of the object's row. When it is empty, no project activity is written.
		String userId = ShiroUtils.getUserId();
		String projectId = "";
		if("PJT".equals(objectType)){
			projectId = objectId;
		}else{
			projectId = (String) hqlDao.getObjectByHql("select projectId from " + StringUtils.getEntityName(objectType) + " where id = ?", objectId);
		}

		// Removal reads the target names first, because the rows are gone after the delete. Only
		// links between objectId and the delIds, in either direction, whose type is not
		// RELATE_TYPE_DERIVE are removed, so derived links stay.
		if(StringUtils.isNotEmpty(delIds)) {
			List<String> destNameList = hqlDao.getAllByHql("select destName from WorkflowEntityRltDO where type != ? and ((srcId = ? and destId in(" + StringUtils.formatIds(delIds) + ")) or " +
					"(srcId in(" + StringUtils.formatIds(delIds) + ") and destId = ?))", new Object[] {WorkflowEntityRltDO.RELATE_TYPE_DERIVE,objectId,objectId});
			hqlDao.executeByHql("delete from WorkflowEntityRltDO where type != ? and ((srcId = ? and destId in(" + StringUtils.formatIds(delIds) + ")) or " +
					"(srcId in(" + StringUtils.formatIds(delIds) + ") and destId = ?))", WorkflowEntityRltDO.RELATE_TYPE_DERIVE,objectId,objectId);

			if(StringUtils.isNotEmpty(projectId)){
				// Three records are written with the removed names: project activity when a
				// project exists, the object's operation record, and the system operation record.
				RecordUtils.savePjtDynamics(projectId, "CANCELRELATE", null, userId, null, "RELATE", StringUtils.getStringFromList(destNameList, ", "));
			}
			RecordUtils.saveOperateRecord(objectId, objectType, "CANCELRELATE", StringUtils.getStringFromList(destNameList, ", "), userId);
			RecordUtils.saveSystemOperateRecord(userId, "CANCELRELATE", objectType, objectId, StringUtils.getStringFromList(destNameList, ", "), null);
			
			//删除TSC对应的tester
			if("TSC".equals(relateObjectType)){
				// When relateObjectType is TSC, deleteTspTscTester is called with this object and
				// the removed ids.
				tspService.deleteTspTscTester(objectId, delIds);
			}
		}

		// Each selected id becomes a new link with this object as source and relateObjectType as
		// target, typed RELATE_TYPE_RELARE. Both names are copied onto the link, and all links
		// share one timestamp and are saved in one call.
		if(StringUtils.isNotEmpty(selectIds)) {
			WorkflowEntityRltDO relateObject = null;
			List<String> selectIdList = StringUtils.getListFromString(selectIds, ",");
			String srcName = (String) hqlDao.getObjectByHql("select name from " + StringUtils.getEntityName(objectType) + " where id = ?", objectId);
			String destName = "";
			Date curDate = new Date();
			List<WorkflowEntityRltDO> workflowEntityList = new ArrayList<WorkflowEntityRltDO>();
			List<String> destNameList = new ArrayList<String>();
			for(String destId : selectIdList) {
				destName = (String) hqlDao.getObjectByHql("select name from " + StringUtils.getEntityName(relateObjectType) + " where id = ?", destId);
				relateObject = new WorkflowEntityRltDO();
				relateObject.setId(ConstantUtils.getID());
				relateObject.setSrcType(objectType);
				relateObject.setSrcId(objectId);
				relateObject.setDestType(relateObjectType);
				relateObject.setDestId(destId);
				relateObject.setType(WorkflowEntityRltDO.RELATE_TYPE_RELARE);
				relateObject.setSrcName(srcName);
				relateObject.setDestName(destName);
				relateObject.setCreatorId(userId);
				relateObject.setCreatedTime(curDate);
				workflowEntityList.add(relateObject);
				destNameList.add(destName);
			}
			hqlDao.saveObjectList(workflowEntityList);

			String relateObjectName = StringUtils.getStringFromList(destNameList, ", ");
			if(StringUtils.isNotEmpty(projectId)){
				RecordUtils.savePjtDynamics(projectId, "RELATEOBJECT", null, userId, null, "RELATE", relateObjectName);
			}
			// PJT objects get no operation record of their own for additions, while removals above
			// always write one. The system record uses RELATE here and CANCELRELATE for removals.
			if(!"PJT".equals(objectType)){
				RecordUtils.saveOperateRecord(objectId, objectType, "RELATEOBJECT", relateObjectName, userId);
			}
			RecordUtils.saveSystemOperateRecord(userId, "RELATE", objectType, objectId, relateObjectName, null);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void delRelateObject(String id, String objectId, String objectType) {
		// A blank id does nothing.
		if(StringUtils.isEmpty(id)){
			return;
		}
		// The link is loaded before the delete so its target name and ends are still available for
		// the records and the tester cleanup. If it does not exist, the records are still written,
		// with a null name.
		WorkflowEntityRltDO workflowEntity = (WorkflowEntityRltDO) hqlDao.getObject(WorkflowEntityRltDO.class, id);
		hqlDao.executeByHql("delete from WorkflowEntityRltDO where id = ?", id);

		String userId = ShiroUtils.getUserId();
		String relateObjectName = null;
		if(workflowEntity != null){
			relateObjectName = workflowEntity.getDestName();
			// 删除TSC对应的tester
			if ("TSC".equals(workflowEntity.getSrcType()) && "TSP".equals(workflowEntity.getDestType())) {
				// Tester assignments are dropped whichever end is the TSC, with the TSP id passed
				// first.
				tspService.deleteTspTscTester(workflowEntity.getDestId(), workflowEntity.getSrcId());
			} else if ("TSC".equals(workflowEntity.getDestType()) && "TSP".equals(workflowEntity.getSrcType())) {
				tspService.deleteTspTscTester(workflowEntity.getSrcId(), workflowEntity.getDestId());
			}
		}
		
		// The project is resolved as in saveOrDelRelateObject; no project activity is written when
		// it is empty.
		String projectId = "";
		if("PJT".equals(objectType)){
			projectId = objectId;
		}else{
			projectId = (String) hqlDao.getObjectByHql("select projectId from " + StringUtils.getEntityName(objectType) + " where id = ?", objectId);
		}
		if(StringUtils.isNotEmpty(projectId)){
			RecordUtils.savePjtDynamics(projectId, "CANCELRELATE", null, userId, null, "RELATE", relateObjectName);
		}
		RecordUtils.saveOperateRecord(objectId, objectType, "CANCELRELATE", relateObjectName, userId);
		RecordUtils.saveSystemOperateRecord(userId, "CANCELRELATE", objectType, objectId, relateObjectName, null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public String getRelateObject(String selectIds, String relateObjectType) throws Exception {
		// Builds one string for the selected objects. Each entry joins id, name, type code and
		// type display name with CONNECT_SIGN_3, and entries are separated by CONNECT_SIGN_2.
		// Example: two rows give id1, name1, type, typeName, then CONNECT_SIGN_2, then id2, name2,
		// type, typeName. No rows give an empty string.
		List<Object[]> relateList = hqlDao.getAllByHql("select id, name from " + StringUtils.getEntityName(relateObjectType) + " where id in(" + StringUtils.formatIds(selectIds) + ")");
		String relateInfo = "";
		if(StringUtils.isNotEmpty(relateList)) {
			String destTypeName = "";
			// The type display name is computed once for all rows; non-entity types are looked up
			// as workflows.
			if(StringUtils.isEntity(relateObjectType)) {
				EntityDO entity = ConstantUtils.getEntityByIdFromCache(relateObjectType);
				destTypeName = StringUtils.isNotEmpty(entity.getSimpleName()) ? entity.getSimpleName() : entity.getName();
			}else {
				WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(relateObjectType);
				destTypeName = StringUtils.isNotEmpty(workflow.getSimpleName()) ? workflow.getSimpleName() : workflow.getName();
			}
			for(Object[] row : relateList){
				if(StringUtils.isNotEmpty(relateInfo)){
					relateInfo += Constant.CONNECT_SIGN_2;
				}
				relateInfo += row[0] + Constant.CONNECT_SIGN_3 + row[1] + Constant.CONNECT_SIGN_3 + relateObjectType + Constant.CONNECT_SIGN_3 + destTypeName;
			}
		}
		return relateInfo;
	}
}
