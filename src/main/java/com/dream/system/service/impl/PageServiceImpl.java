/*
 * Stores and reads page definitions (forms, templates, lists and workflow node or transition
 * pages) through HqlDao, along with their field rows, list-view rows and workflow role matches.
 * saveOrUpdate is the main write path. It fills in a new page or merges changes into the stored
 * one, links it to a workflow transition or node, and saves it. It then rebuilds the page's
 * PagefieldDO or PagelistDO children and refreshes the static caches in ConstantUtils. Most read
 * methods build positional-parameter HQL, log any exception and return null, an empty value or a
 * fresh object instead of throwing; getPageFields and getPageField let exceptions through.
 * saveOrUpdate and remove update the shared cache maps only after their database writes.
 */
package com.dream.system.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.TypeDO;
import com.dream.field.domain.FieldDO;
import com.dream.field.util.FieldUtil;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.PagelistDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.PageService;
import com.dream.task.util.TaskUtil;
import com.dream.wfs.domain.base.WfRoleDO;
import com.dream.wfs.domain.base.WfRoleMatchRltDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Spring service bean; every write method runs in a transaction and reports failure by return code
 * rather than by exception.
 */
@Service
public class PageServiceImpl implements PageService{
	@Autowired
	private HqlDao hqlDao;
	@Autowired
	private InstanceService instanceService;
	

	/**
	 * Returns null when the lookup throws; the exception is only logged.
	 */
	@Override
	public PageDO get(String id) {
		PageDO page = null;
		try {
			page = hqlDao.getObject(PageDO.class, id);
		} catch (Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return page;
	}

	/**
	 * Tries a validated page first, then falls back to any page with the same entity type and sub
	 * type, so an unvalidated draft can be returned; null when neither query finds one.
	 */
	@Override
	public PageDO getPageByEntityTypeId(String entityTypeId, String subType) {
		PageDO page = null;
		try {
			// 优先返回验证过的页面
			page = hqlDao.getObjectByHql("from PageDO where isValid = 'Y' and entityTypeId = ? and subType = ?", entityTypeId, subType);
			
			// 返回未验证的页面
			if(page == null)
				page = hqlDao.getObjectByHql("from PageDO where entityTypeId = ? and subType = ?", entityTypeId, subType);
			
			return page;
		} catch (Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		
		return page;
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int saveOrUpdate(PageDO page) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			
			//是否是更新工作流节点页面或者流程页面 
			String isSaveTranOrNodePage = page.getIsSaveTranOrNodePage();
			String owerFieldIds = page.getOwerFieldIds();
			String actorFieldIds = page.getActorFieldIds();
			String readerFieldIds = page.getReaderFieldIds();
			boolean isNew = false;
			if(StringUtils.isEmpty(page.getId())) {
				isNew = true;
				page.setId(ConstantUtils.getID());
				page.setCreatorId(userId);
				page.setCreatedTime(curDate);
				page.setIsSystem(Constant.VALID_N);
				// A new workflow page for an entity object type, or any new page without field
				// params, starts invalid; every other new page is valid.
				if((Constant.VALID_Y.equals(page.getIsSaveTranOrNodePage()) && StringUtils.isEntity(page.getObjectType())) || StringUtils.isEmpty(page.getPageFieldParams()))
					page.setIsValid(Constant.VALID_N);
				else
					page.setIsValid(Constant.VALID_Y);
				
				
				// A new LIST page is attached to the CUS_LIST page of the same object type when
				// one exists; getPrePageList later filters candidates by this parentId.
				if(PageDO.PAGETYPE_LIST.equals(page.getPageType())) {
					// 将列表关联至业务列表上
					PageDO parentPage = hqlDao.getObjectByHql("from PageDO where pageType = ? and objectType = ?", PageDO.PAGETYPE_CUS_LIST, page.getObjectType());
					if(parentPage != null)
						page.setParentId(parentPage.getId());
				}
			} else {
				// Update path: selected fields are copied onto the stored entity and the rest
				// (creator, pageType, objectType and so on) keep their stored values. If no stored
				// row is found, the following call fails and the method returns 1.
				PageDO newPage = hqlDao.getObject(PageDO.class, page.getId());
				
				// Workflow pages keep their stored name, remark, predecessor, filter and validity;
				// those come from the transition or node further down.
				if(!Constant.VALID_Y.equals(page.getIsSaveTranOrNodePage())) {
					newPage.setName(page.getName());
					newPage.setRemark(page.getRemark());
					newPage.setPrePageId(page.getPrePageId());
					newPage.setFilterCondition(page.getFilterCondition());
					// An entity-typed page saved without field params is marked invalid; otherwise
					// it becomes valid.
					if(StringUtils.isNotEmpty(page.getEntityTypeId()) && StringUtils.isEmpty(page.getPageFieldParams()))
						newPage.setIsValid(Constant.VALID_N);
					else
						newPage.setIsValid(Constant.VALID_Y);
				}
				newPage.setWorkflowId(page.getWorkflowId());
				newPage.setTransitionId(page.getTransitionId());
				newPage.setNodeId(page.getNodeId());
				newPage.setPageFieldParams(page.getPageFieldParams());
				newPage.setMapField(page.getMapField());
				newPage.setExtPageUrl(page.getExtPageUrl());
				newPage.setExtPageCls(page.getExtPageCls());
				newPage.setSubType(page.getSubType());
				page = newPage;
			}
			
			// LINK pages keep only the external URL and CONTAIN pages keep only the external
			// class; other sub types keep both.
			if(PageDO.SUB_TYPE_LINK.equals(page.getSubType())) {
				page.setExtPageUrl(page.getExtPageUrl());
				page.setExtPageCls("");
			} else if(PageDO.SUB_TYPE_CONTAIN.equals(page.getSubType())) {
				page.setExtPageUrl("");
				page.setExtPageCls(page.getExtPageCls());
			}
			
			page.setModifyId(userId);
			page.setModifyTime(curDate);
			
			// For non-workflow pages, a positive tempOrderNum wins; otherwise the next number is
			// computed from the predecessor page and object type. Workflow pages skip this because
			// they take orderNum from their transition or node below.
			if(!Constant.VALID_Y.equals(isSaveTranOrNodePage)) {// 非流程或者节点页面，重置OrderNum
				if(page.getTempOrderNum() != null && page.getTempOrderNum() > 0)
					page.setOrderNum(page.getTempOrderNum());
				else
					page.setOrderNum(ConstantUtils.getOrderNumByType("PAGE", page.getPrePageId(), page.getObjectType(), ""));
			}else{
				// For workflow add or edit pages, the role matches are rebuilt. Old rows are
				// deleted first so repeated saves do not duplicate them. If no workflow roles
				// exist, the matches simply stay cleared.
				if(StringUtils.isEqualsOne(page.getSubType(), PageDO.SUB_TYPE_ADD, PageDO.SUB_TYPE_EDIT)){
					
					hqlDao.executeByHql("delete from WfRoleMatchRltDO where pageId = ?", page.getId());
					List<WfRoleDO> wfRoleList = instanceService.getWfRoleList(page.getObjectType());
					String owerRoleId = "";
					String actorRoleId = "";
					String readerRoleId = "";
					if(StringUtils.isNotEmpty(wfRoleList)){
						// Maps role val OR, AC and RR to the owner, actor and reader role ids. A
						// role that is absent leaves its id as an empty string, and its matches
						// are still saved with that empty id.
						for(WfRoleDO role :wfRoleList){
							if("OR".equals(role.getVal())){
								owerRoleId = role.getId();
							}else if("AC".equals(role.getVal())){
								actorRoleId = role.getId();
							}else if("RR".equals(role.getVal())){
								readerRoleId = role.getId();
							}
						}
						
						List<WfRoleMatchRltDO> roleMatchList = new ArrayList<WfRoleMatchRltDO>();
						WfRoleMatchRltDO roleMatch = null;
						if(StringUtils.isNotEmpty(owerFieldIds)){
							// Ids are comma separated and blank entries are skipped, so "f1,,f2"
							// yields two matches for f1 and f2.
							List<String> fieldIdList = StringUtils.getListFromString(owerFieldIds, ",");
							for(String fieldId: fieldIdList){
								if(StringUtils.isEmpty(fieldId)){
									continue;
								}
								roleMatch = new WfRoleMatchRltDO(fieldId, page.getId(), owerRoleId);
								roleMatchList.add(roleMatch);
							}
						}
						if(StringUtils.isNotEmpty(actorFieldIds)){
							List<String> fieldIdList = StringUtils.getListFromString(actorFieldIds, ",");
							for(String fieldId: fieldIdList){
								if(StringUtils.isEmpty(fieldId)){
									continue;
								}
								roleMatch = new WfRoleMatchRltDO(fieldId, page.getId(), actorRoleId);
								roleMatchList.add(roleMatch);
							}
						}
						if(StringUtils.isNotEmpty(readerFieldIds)){
							List<String> fieldIdList = StringUtils.getListFromString(readerFieldIds, ",");
							for(String fieldId: fieldIdList){
								if(StringUtils.isEmpty(fieldId)){
									continue;
								}
								roleMatch = new WfRoleMatchRltDO(fieldId, page.getId(), readerRoleId);
								roleMatchList.add(roleMatch);
							}
						}
						// All three groups are saved in one batch after every list has been read.
						hqlDao.saveObjectList(roleMatchList);
					}
				}
			}
			
			// A transition takes precedence over a node. The linked record gets this page's id
			// back, and the page takes its name and orderNum, overriding the values set above.
			if(StringUtils.isNotEmpty(page.getTransitionId())) {
				TransitionDO transition = (TransitionDO) hqlDao.getObject(TransitionDO.class, page.getTransitionId());
				if(transition != null) {
					transition.setWorkflowPageId(page.getId());					
					page.setName(transition.getName());
					page.setOrderNum(transition.getOrderNum());
					hqlDao.updateObject(transition);
				}
			} else if(StringUtils.isNotEmpty(page.getNodeId())) {
				NodeDO node = (NodeDO) hqlDao.getObject(NodeDO.class, page.getNodeId());
				if(node != null) {
					node.setWorkflowPageId(page.getId());
					page.setName(node.getName());
					page.setOrderNum(node.getOrderNum());
					hqlDao.updateObject(node);
					// A node also supplies the workflow id when the page has none.
					if(StringUtils.isEmpty(page.getWorkflowId()))
						page.setWorkflowId(node.getWorkflowId());
				}
			}

			// The page is saved before its child rows, which all reference page.getId().
			hqlDao.saveOrUpdateObject(page);
			
			// 1.添加表单字段
			// 2.添加列表对应表单,列表无表单
			if(PageDO.PAGETYPE_FORM.equals(page.getPageType()) || PageDO.PAGETYPE_TEMPLATE.equals(page.getPageType())) {
				// Form and template fields are fully replaced on each save: all rows are deleted,
				// then recreated from the JSON array in pageFieldParams.
				hqlDao.executeByHql("delete PagefieldDO where pageId = ?", page.getId());
				if(StringUtils.isNotEmpty(page.getPageFieldParams()))  {
					JSONArray pfArray = new JSONArray<>(page.getPageFieldParams());
					PagefieldDO pageField = null;
					JSONObject jsonObject = null;
					List<PagefieldDO> pageFieldList = new ArrayList<PagefieldDO>();
					for(int i = 0; i < pfArray.length(); i++) {
						jsonObject = pfArray.getJSONObject(i);
						
						pageField = new PagefieldDO();
						pageField.setId(ConstantUtils.getID());
						pageField.setPageId(page.getId());
						// Key i gives the field id and orderNum is the array position plus one.
						// For example [{"i":"f1"},{"i":"f2","r":"Y"}] gives f1 order 1 and f2
						// order 2 with isRequired Y. Absent optional keys leave those properties
						// unset.
						pageField.setFieldId(jsonObject.getString("i"));
						pageField.setOrderNum(i + 1);
						if(jsonObject.has("r"))
							pageField.setIsRequired(jsonObject.getString("r"));
						if(jsonObject.has("ro"))
							pageField.setIsReaded(jsonObject.getString("ro"));
						if(jsonObject.has("rs"))
							pageField.setIsReseted(jsonObject.getString("rs"));
						if(jsonObject.has("rc"))
							pageField.setIsRecorded(jsonObject.getString("rc"));
						if(jsonObject.has("s"))
							pageField.setIsShowed(jsonObject.getString("s"));
						if(jsonObject.has("l"))
							pageField.setLayout(jsonObject.getString("l"));
						
						pageFieldList.add(pageField);
					}
					hqlDao.saveObjectList(pageFieldList);
				}
			} else if(StringUtils.isEqualsOne(page.getPageType(), PageDO.PAGETYPE_LIST, PageDO.PAGETYPE_IMP_LIST, PageDO.PAGETYPE_EXP_LIST)) {
				// Each list-type page keeps a single PagelistDO whose fieldView holds the raw
				// field params JSON, rebuilt on every save.
				hqlDao.executeByHql("delete PagelistDO where pageId = ?", page.getId());
				PagelistDO pageList = new PagelistDO();
				pageList.setId(ConstantUtils.getID());
				pageList.setPageId(page.getId());
				pageList.setObjectType(page.getObjectType());
				pageList.setFieldView(page.getPageFieldParams());
				pageList.setIsValid(Constant.VALID_Y);
				pageList.setFilterCondition(page.getFilterCondition());
				
				// 更新缓存
				ConstantUtils.pageViewCacheMap.put(page.getSubType(), pageList);
				// The view is cached under both the sub type and the page id; a later list saved
				// with the same sub type replaces the sub-type entry.
				ConstantUtils.pageViewCacheMap.put(page.getId(), pageList);
				
				hqlDao.saveObject(pageList);
			}
			
			// 更新缓存
			ConstantUtils.pageCacheMap.put(page.getId(), page);
			
			// Reached only after the page cache is updated with the saved entity.
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 1;
		}
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int remove(String ids) {
		try {
			List<String> idList = StringUtils.getListFromString(ids, ",");
			for(String id : idList) {
				hqlDao.executeByHql("delete from PageDO where id = ?", id);
				hqlDao.executeByHql("delete from PagelistDO where pageId = ?", id);
			}
			for(String id : idList) {
				ConstantUtils.pageCacheMap.remove(id);
			}
			
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		
		return 1;
	}

	@Override
	public List<Select> getPrePageList(PageDO curPage, StringBuffer prePageName) {
		List<Select> selectList = new ArrayList<Select>();
		try{
			List<Object> params = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from PageDO t where t.isValid = 'Y' ");
			if(StringUtils.isNotEmpty(curPage.getObjectType())) {
				sb.append(" and t.objectType = ?");
				params.add(curPage.getObjectType());
			}
			if(StringUtils.isNotEmpty(curPage.getParentId())) {
				sb.append(" and t.parentId = ?");
				params.add(curPage.getParentId());
			}
			if(StringUtils.isNotEmpty(curPage.getPageType()) && !PageDO.PAGETYPE_IMP_LIST.equals(curPage.getPageType()) && !PageDO.PAGETYPE_EXP_LIST.equals(curPage.getPageType())) {
				sb.append(" and t.pageType = ?");
				params.add(curPage.getPageType());
			}
			if(StringUtils.isNotEmpty(curPage.getEntityTypeId())) {
				sb.append(" and t.entityTypeId = ?");
				params.add(curPage.getEntityTypeId());
			}
			if(StringUtils.isNotEmpty(curPage.getIsSystem())) {
				sb.append(" and t.isSystem = ?");
				params.add(curPage.getIsSystem());
			}
			sb.append(" order by t.orderNum");
			
			List<PageDO> list = hqlDao.getAllByHql(sb.toString(), params.toArray());
			if(StringUtils.isNotEmpty(list)){
				Select select = null;
				for(PageDO page: list){
					select = new Select();
					select.setId(page.getId());
					
					//是当修改时，设定其它页面的前驱页面时，将前驱页面设定为直接前驱页面的
					if(page.getId().equals(curPage.getId()) && selectList.size() > 0){
						selectList.get(selectList.size() - 1).setChecked(true);
						prePageName.append(selectList.get(selectList.size() - 1).getText());
					}
					
					select.setText(page.getName());
					// The page being edited is never offered as its own predecessor.
					if(!StringUtils.isEmpty(curPage.getId()) && curPage.getId().equals(page.getId())){
						continue;
					}
					selectList.add(select);
				}
			}
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return selectList;
	}
	
	@Override
	public List<Select> getPageList(String viewId, String viewType, String objectType, StringBuffer pageName) {
		List<Select> selectList = new ArrayList<Select>();
		try{
			List<Object> params = new ArrayList<Object>();
			StringBuffer sb = new StringBuffer();
			sb.append("from PageDO t where t.isValid = 'Y' ");
			if(StringUtils.isNotEmpty(objectType)) {
				sb.append(" and t.objectType = ?");
				params.add(objectType);
			}
			if(StringUtils.isNotEmpty(viewType)) {
				sb.append(" and t.pageType = ?");
				params.add(viewType);
			}
			sb.append(" order by isSystem desc, t.orderNum");
			
			List<PageDO> list = hqlDao.getAllByHql(sb.toString(), params.toArray());
			if(StringUtils.isNotEmpty(list)){
				Select select = null;
				for(PageDO page: list){
					select = new Select();
					select.setId(page.getId());
					select.setText(page.getName());
					select.setType(page.getIsSystem());
					
					// With a viewId only that page is checked. Without one, every system page is
					// checked, and the names of all checked pages are appended to pageName in
					// order.
					if(StringUtils.isNotEmpty(viewId)){
						if(page.getId().equals(viewId)){
							select.setChecked(true);
							pageName.append(page.getName());
						}
					} else if(Constant.VALID_Y.equals(page.getIsSystem())) {
						select.setChecked(true);
						pageName.append(page.getName());
					}
					
					selectList.add(select);
				}
			}
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return selectList;
	}
	
	@Override
	public List<PagefieldDO> getPageFieldListByPageId(String pageId) {
		List<PagefieldDO> pageFieldList = null;
		try{
			pageFieldList = hqlDao.getAllByHql("from PagefieldDO where pageId = ? and isValid = 'Y' order by orderNum ", new Object[]{pageId});
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return pageFieldList;
	}

	@Override
	public List<Object> getPageFieldAndFieldListByPageId(String pageId, String objectType) {
		List<Object> pageFieldAndFieldList = new ArrayList<Object>();
		List<PagefieldDO> pageFieldList = null;
		List<FieldDO> fieldList = new ArrayList<FieldDO>();
		try{
			// The EDIT_PAGE marker takes its field rows from FieldUtil instead of the database.
			if(WebContantUtil.EDIT_PAGE.equals(pageId)){
				pageFieldList = FieldUtil.getPageListByOrderNumAsc(objectType);
			}else {
				PageDO page = hqlDao.getObject(PageDO.class, pageId);
				
				pageFieldList = hqlDao.getAllByHql("from PagefieldDO pf where pf.isValid = 'Y' and pf.pageId = ? order by pf.orderNum", new Object[]{pageId});
				if("TSK".equals(objectType)) {
					fieldList = TaskUtil.getTaskFieldList(page.getSubType());
				} else {
					// 缓存中没有详情分组字段时补建
					FieldDO field = ConstantUtils.getFieldByColNameFromCache(objectType, FieldUtil.FIELD_NAME_DETAIL_SIGN);
					if(field == null) {
						field = new FieldDO(FieldUtil.FIELD_NAME_DETAIL_SIGN, FieldUtil.FIELD_NAME_DETAIL_SIGN, "详情", objectType, FieldDO.FIELD_TYPE_CUSTOM_GROUP, FieldDO.LAYOUT_F, Constant.VALID_N);
						field.setFieldType(FieldDO.FIELD_TYPE_GROUP);
						ConstantUtils.fieldCacheMap.put(FieldUtil.FIELD_NAME_DETAIL_SIGN, field);
					}
				}
			}
			if(StringUtils.isNotEmpty(pageFieldList)){
				FieldDO field = null;
				for(PagefieldDO pageField: pageFieldList){
					// 任务的非36位字段ID为任务特有字段
					if(pageField.getFieldId().length() != 36 && "TSK".equals(objectType))
						field = TaskUtil.taskSpecificFieldMap.get(pageField.getFieldId());
					else
						field = ConstantUtils.getFieldByIdFromCache(pageField.getFieldId(), objectType);
					
					pageFieldAndFieldList.add(new Object[]{pageField, field});
				}
			}
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return pageFieldAndFieldList;
	}

	@Override
	public PagelistDO getPageListByPageId(String id) {
		if(StringUtils.isEmpty(id))
			return new PagelistDO();
		
		PagelistDO pageList = null;
		try {
			List<PagelistDO> pageListList = hqlDao.getAllByHql("from PagelistDO where pageId = ? ", new Object[] { id });
			if (StringUtils.isNotEmpty(pageListList))
				pageList = pageListList.get(0);
			else
				pageList = new PagelistDO();
		} catch (Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return pageList;
	}

	@Override
	public PageDO getPageByType(String objectType, String subType) {
		try {
			PageDO page = hqlDao.getObjectByHql("from PageDO where objectType = ? and subType = ? and " + StringUtils.getEmptyConditionForSQL("entityTypeId"), objectType, subType);
			return page;
		} catch(Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		
		return new PageDO();
	}

	@Override
	public String getDefaultPageIdByType(String objectType) {
		try {
			Object object = hqlDao.getObjectByHql("select id from PageDO where objectType = ? and pageType = 'LIST' and isSystem = 'Y' ", objectType);
			if(StringUtils.isNotEmpty(object))
				return String.valueOf(object);
		} catch(Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		
		return "";
	}

	@Override
	public String getDefaultPageIdByUserId(String objectType, String loginId) {
		try {
			UserDO user = ConstantUtils.getUserById(loginId);
			String viewType = "";
			String viewId = "";
			if(StringUtils.isNotEmpty(user.getMemory())){
				JSONObject json = new JSONObject(user.getMemory());
				String viewIdKey = StringUtils.getViewIdKey(objectType);
				if(json.has(viewIdKey)) {
					viewId = json.getString(viewIdKey);
				}
			}
			if(StringUtils.isEmpty(viewId)){
				viewId = ServiceConstant.getPageService().getDefaultPageIdByType(objectType);
			}else{
				PageDO curPage = ServiceConstant.getPageService().get(viewId);
				if(curPage == null){
					viewId = ServiceConstant.getPageService().getDefaultPageIdByType(objectType);
				}
			}
			
			return viewId;
		} catch(Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		
		return "";
	}

	@Override
	public PageDO getPageByTypeId(String objectType, String subType, TypeDO type) {
		try {
			PageDO page = null;
			if(type != null && StringUtils.isNotEmpty(type.getId()))
				page = hqlDao.getObjectByHql("from PageDO where isValid = 'Y' and entityTypeId = ? and subType = ?", type.getId(), subType);
			else
				page = hqlDao.getObjectByHql("from PageDO where isSystem = 'Y' and isValid = 'Y' and objectType = ? and subType = ?", objectType, subType);
			
			// 取父类型对应的表单
			if(page == null && type == null) {
				page = getPageByType(objectType, subType);
			} else if(page == null) {
				TypeDO parentType = type.clone();
				
				// 循环寻找
				for(int i = 0; i < 20; i++) {
					if(!StringUtils.isNotEmpty(parentType.getParentId())) {
						page = getPageByType(objectType, subType);
						break;
					} else {
						parentType = ConstantUtils.getTypeByIdFromCache(parentType.getParentId(), objectType);
						
						page = hqlDao.getObjectByHql("from PageDO where isValid = 'Y' and entityTypeId = ? and subType = ?", parentType.getId(), subType);
						if(page != null)
							break;
					}
				}
			}
			return page;
		} catch(Exception e) {
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		
		return new PageDO();
	}


	@Override
	public List<Object[]> getRefPageRoleList(String pageId, String objectType) {
		List<Object[]> roleList = null;
		try{
			StringBuffer sb = new StringBuffer();
			sb.append("\tselect r.id, r.name, r.val, rm.pageFieldId from WfRoleMatchRltDO rm, WfRoleDO r where rm.roleId = r.id and rm.pageId = ?");
			roleList = hqlDao.getAllByHql(sb.toString(), new Object[]{pageId});
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return roleList;
	}
	
	@Override
	public List<Object> getPageFields(String pageId, String entity, String type, String entityTypeId) throws Exception {
		if(WebContantUtil.EDIT_PAGE.equals(pageId)){
			List<PagefieldDO> pageFieldList = FieldUtil.getPageListByOrderNumAsc(entity);
			List<Object> pageFieldAndFieldList = new ArrayList<Object>();
			if(StringUtils.isNotEmpty(pageFieldList)){
				FieldDO field = null;
				for(PagefieldDO pageField: pageFieldList){
					field = ConstantUtils.getFieldByIdFromCache(pageField.getFieldId(), entity);
					pageFieldAndFieldList.add(new Object[]{pageField, field});
				}
			}
			return pageFieldAndFieldList;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("from PagefieldDO f, FieldDO t where f.isValid = 'Y' and t.id = f.fieldId and t.isValid = 'Y'");
		
		List param = new ArrayList();
		if(StringUtils.isNotEmpty(pageId)) {
			sb.append(" and f.pageId = ?");
			param.add(pageId);
		} else if(StringUtils.isNotEmpty(entity, type)) {
			// Without a pageId, the page with the highest id for the entity and sub type is used,
			// restricted to the given entityTypeId or to untyped pages.
			sb.append(" and f.pageId = (select max(p.id) from PageDO p where p.objectType = ? and p.subType = ?");
			param.add(entity);
			param.add(type);
			
			if(StringUtils.isEmpty(entityTypeId))
				sb.append(" and (p.entityTypeId is null or p.entityTypeId = '')");
			else {
				sb.append(" and p.entityTypeId = ?");
				param.add(entityTypeId);
			}
			sb.append(")");
		} else {
			// With neither a pageId nor both entity and type, an empty list is returned without
			// querying.
			return new ArrayList<Object>();
		}
		sb.append(" order by f.orderNum");
		return hqlDao.getAllByHql(sb.toString(), param.toArray());
	}
	
	@Override
	public PagefieldDO getPageField(String pageId, String fieldId) throws Exception {
		PagefieldDO pageField = hqlDao.getObjectByHql("from PagefieldDO where pageId = ? and fieldId = ?", pageId, fieldId);
		return pageField;
	}

	@Override
	public Map getFieldRoleMapByPageId(String pageId) {
		Map<String,String> fieldRoleMap = new HashMap<String, String>();
		if(StringUtils.isEmpty(pageId))
			return fieldRoleMap;
		
		try {
			List<WfRoleMatchRltDO> roleList = hqlDao.getAllByHql("from WfRoleMatchRltDO where pageId = ?", new Object[]{pageId});
			if(StringUtils.isNotEmpty(roleList)){
				for(WfRoleMatchRltDO wfRole : roleList){
					fieldRoleMap.put(wfRole.getPageFieldId(), wfRole.getRoleId());
				}
			}
		}catch(Exception e){
			LoggerUtils.error(PageServiceImpl.class, e);
		}
		return fieldRoleMap;
	}
}
