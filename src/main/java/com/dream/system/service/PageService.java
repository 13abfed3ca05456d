/*
 * Declares the operations on the configured pages of the objects (forms, lists, tabs). They cover
 * loading a page by id, entity type or object type, saving and removing pages, listing the pages
 * to choose from, and reading page fields and the field rights of a page.
 */
package com.dream.system.service;

import java.util.List;
import java.util.Map;

import com.dream.common.domain.Select;
import com.dream.entity.domain.TypeDO;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.PagelistDO;

/**
 * <pre>
 * Description: pages (forms, lists, tabs) of the objects
 * </pre>
 */
public interface PageService {

	PageDO get(String id);

	PageDO getPageByEntityTypeId(String entityTypeId, String subType);

	int saveOrUpdate(PageDO page);

	int remove(String ids);

	/**
	 * The StringBuffer argument is mutable, so an implementation can append a page name to it and
	 * hand that back beside the returned list.
	 */
	List<Select> getPrePageList(PageDO curPage, StringBuffer prePageName);

	List<Select> getPageList(String viewId, String viewType, String objectType, StringBuffer pageName);

	List<PagefieldDO> getPageFieldListByPageId(String pageId);

	List<Object> getPageFieldAndFieldListByPageId(String pageId, String objectType);

	PagelistDO getPageListByPageId(String id);

	PageDO getPageByType(String objectType, String subType);

	String getDefaultPageIdByType(String objectType);

	String getDefaultPageIdByUserId(String objectType, String loginId);

	PageDO getPageByTypeId(String objectType, String subType, TypeDO type);

	List<Object[]> getRefPageRoleList(String pageId, String objectType);

	/**
	 * getPageFields and getPageField declare a checked Exception, which callers must catch or
	 * declare.
	 */
	List<Object> getPageFields(String pageId, String entity, String type, String entityTypeId) throws Exception;

	PagefieldDO getPageField(String pageId, String fieldId) throws Exception;

	Map getFieldRoleMapByPageId(String pageId);
}
