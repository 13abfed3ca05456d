/*
 * Declares page services shared by object types, keyed by an object type or a SearchVo: the head
 * and body JSON of list pages, a check whether a field value exists, comments, operation records,
 * dynamics within a date range, tab counts and relations between objects. Implementations decide
 * how each result is read or stored; several methods declare Exception.
 */
package com.dream.common.service;

import java.util.Date;

import org.springframework.ui.Model;

import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;

/**
 * <pre>
 * Description: common page services (list data, comments, records, relations)
 * </pre>
 */
public interface CommonService {

	JSONObject getHeadData(SearchVo vo) throws Exception;

	JSONObject getBodyData(SearchVo vo) throws Exception;

	boolean verifyValueExists(String fieldName, String value, String id, String type, String parentId, String objectType) throws Exception;

	String getComment(String objectId, String objectType, String userId);

	void saveComment(String objectType, String objectId, String remark, String parentId, String replyId) throws Exception;

	void removeComment(String id, String objectType) throws Exception;

	String getOpreateRecord(String objectId, String objectType, String workflowId);

	Object[] getPjtDynamicsList(String objectId, String objectType, String userIds, Date startTime, Date endTime, String targetTypes);

	String getTabTrCount(String objectId, String objectType);

	/**
	 * Only this method also takes a Spring Model, so besides its JSON result it can hand
	 * attributes to the page being rendered.
	 */
	JSONObject getRelateData(SearchVo vo, Model model) throws Exception;

	JSONObject getRoleData(SearchVo vo) throws Exception;

	Object getRelateObjectIds(String objectId, String deleteRelateId);

	JSONObject getRelateObjectData(SearchVo vo);

	String getRelateObjectName(String ids, String objectType);

	void saveOrDelRelateObject(String objectId, String objectType, String selectIds, String delIds, String relateObjectType);

	void delRelateObject(String id, String objectId, String objectType);

	String getRelateObject(String selectIds, String relateObjectType) throws Exception;
}
