/*
 * Contract for menu operations: building menu trees for the system, a role, a user or a select
 * box, saving and removing menus, and collecting a user's permission strings. Some methods take a
 * Spring Model to fill for a view.
 */
package com.dream.system.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.ui.Model;

import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.system.domain.MenuDO;

/**
 * <pre>
 * Description: menus, buttons and the permissions they carry
 * </pre>
 */
public interface MenuService {

	Tree<MenuDO> getSysMenuTree(String id);

	int remove(String ids);

	int saveOrUpdate(MenuDO menu);

	MenuDO get(String id);

	Tree<MenuDO> getTree();

	List<Tree<MenuDO>> getMenuSelect(String pid);

	List<Tree<MenuDO>> getRoleMenuList(String roleId);

	String getObjectTypeByUrl(String url);

	/**
	 * Overloads getTree() with an id and, unlike it, throws a checked Exception.
	 */
	Tree<MenuDO> getTree(String id) throws Exception;

	Tree<MenuDO> getTreeExcludeBtn(String type, String userId, String treeName) throws Exception;

	/**
	 * Returns a Set, so each permission string appears once however many menus grant it.
	 */
	Set<String> listPerms(String userId) throws Exception;

	void loginSuccess(String userId);

	List<Tree<MenuDO>> listMenuTree(String id) throws Exception;

	List<Select> getPreMenuList(String parentId, String selectId);

	List<Tree<MenuDO>> displayPositionSelectList(String objectId, boolean notShowBtn);

	List<Tree<MenuDO>> displayPositionSelectList(String selectId, String curMenuId, boolean notShowBtn);

	void addOrEditMenuByModule(String objectType, String objectId, String name, String preMenuId, String userId, Date curDate);

	List<MenuDO> getUserConfigMenuList(String type, String userId, Boolean isReception);

	/**
	 * Returns nothing; its results go into the given Model.
	 */
	void getFirstPageMenuByUserConfig(Model model, List<MenuDO> menuList, List<Tree<MenuDO>> menus);
}
