/*
 * Manages the menu hierarchy and turns menu rows into trees and lists for the UI. Most read
 * methods run one HQL query, copy id, parentId and name into Tree nodes, and hand the flat list to
 * a BuildTree variant that links children to parents. In most of them errors are logged and
 * whatever nodes were collected are still built. Sibling order lives in orderNum: saveOrUpdate
 * places a menu after a chosen predecessor (preId) and shifts later siblings, and get recomputes
 * preId from orderNum. listPerms gathers a user's permission strings and refreshes the user's
 * cached data scope; its result is cached under PermList until loginSuccess evicts it. Write
 * methods return 0 on success and 1 after marking the transaction rollback-only.
 */
package com.dream.system.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.dao.SqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.field.domain.FieldDO;
import com.dream.platform.core.util.EasyUtil;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserConfigDO;
import com.dream.system.domain.UserDO;
import com.dream.system.service.DeptService;
import com.dream.system.service.MenuService;
import com.dream.system.service.PositionService;
import com.dream.system.service.RoleService;
import com.dream.system.service.UserService;
import com.dream.workflow.domain.WorkflowDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.Model;

/**
 * <p>
 * 菜单管理Service接口的实现
 * </p>
 *
 */
@Service
/**
 * 当事务类级别和业务方法上都加了标记的情况下，则以方法上的注解为准
 */
@Transactional(readOnly = true, rollbackFor = Exception.class)
public class MenuServiceImpl implements MenuService {

    /**
     * Data access for nearly every query and write here; queries are HQL over mapped entities such
     * as MenuDO, RoleMenuDO and UserRoleDO, with positional ? parameters passed as an Object
     * array.
     */
    @Autowired
    private HqlDao hqlDao;

    /**
     * Used only by getUserConfigMenuList, which reads parent names with plain SQL against the
     * sys_menu table.
     */
    @Autowired
    private SqlDao sqlDao;

    /**
     * Used only by listPerms to write the recomputed data scope and filter fields back into the
     * user cache.
     */
    @Autowired
    private UserService userService;

    /**
     * Resolves the position subtree when a role grants the own-position-and-subordinates data
     * scope in listPerms.
     */
    @Autowired
    private PositionService positionService;

    /**
     * Resolves the department subtree for the own-department-and-sub-departments data scope in
     * listPerms.
     */
    @Autowired
    private DeptService deptService;

    /**
     * Supplies each role's filter field ids, which listPerms intersects across the user's system
     * roles.
     */
    @Autowired
    private RoleService roleService;

    /**
     * Builds the sidebar tree for user id. It includes only menus reachable through one of the
     * user's roles, and only modules and functions (type 0 and 1), leaving out operations, in
     * orderNum order. Each node carries url and icon in its attributes. Because the where clause
     * filters on ur.userId, the left joins behave like inner joins. The result is cached; on a
     * query error the tree is built from the nodes collected so far.
     */
    @Override
    @Cacheable
    public Tree<MenuDO> getSysMenuTree(String id) {
        List<Tree<MenuDO>> trees = new ArrayList<>();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select m ");
            sb.append(" from MenuDO m");
            sb.append(" left join RoleMenuDO rm on rm.menuId = m.id");
            sb.append(" left join UserRoleDO ur on ur.roleId = rm.roleId");
            sb.append(" where ur.userId = ? and m.type in('0', '1') order by m.orderNum");
            List<MenuDO> menuDOs = hqlDao.getAllByHql(sb.toString(), new Object[]{id});
            for (MenuDO sysMenuDO : menuDOs) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(sysMenuDO.getId());
                tree.setParentId(sysMenuDO.getParentId());
                tree.setText(sysMenuDO.getName());
                Map<String, Object> attributes = new HashMap<>(16);
                attributes.put("url", sysMenuDO.getUrl());
                attributes.put("icon", sysMenuDO.getIcon());
                tree.setAttributes(attributes);
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        // BuildTree links the flat nodes by parentId under one root; it runs even when the query
        // failed, then with an empty list.
        Tree<MenuDO> t = BuildTree.build(trees);
        return t;
    }

    /**
     * Deletes the menus in ids (a comma-separated list passed through formatIds) together with
     * their children and grandchildren. It first looks up the ids of the direct children, deletes
     * their children, then the direct children, then the menus themselves, so these statements
     * reach down three levels. Returns 0 on success. On any exception it logs, marks the
     * surrounding transaction rollback-only so every delete is undone, and returns 1.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int remove(String ids) {
        try {
            StringBuffer sb = new StringBuffer();

            sb.append("select id from MenuDO where parentId in(");
            sb.append(StringUtils.formatIds(ids).toString());
            sb.append(")");
            // Direct children of the menus being removed; their ids are needed first so the
            // grandchild rows can be deleted before the children themselves disappear.
            List<String> idList = this.hqlDao.getAllByHql(sb.toString());
            // With no children there are no grandchildren, so the grandchild delete is skipped
            // rather than run with an empty in-list.
            if (idList != null && idList.size() > 0) {
                String idStr = StringUtils.getStringFromList(idList, ",");
                this.hqlDao.executeByHql("delete from MenuDO where parentId in("
                        + StringUtils.formatIds(idStr) + ")");
            }
            //删除完所有子菜单，再删除自己
            this.hqlDao.executeByHql("delete from MenuDO where parentId in("
                    + StringUtils.formatIds(ids) + ")");
            // Runs last, after both child levels are gone. Example: removing A, where A has child
            // B and B has child C, deletes C, then B, then A.
            this.hqlDao.executeByHql("delete from MenuDO where id in("
                    + StringUtils.formatIds(ids) + ")");
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
            // Rollback is requested by hand because the exception is swallowed here; without this
            // the deletes already executed would commit despite the return value 1.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
    }

    /**
     * Inserts or updates a menu and places it after its predecessor menu preId in sibling order.
     * New menus get a generated id plus creator and creation time. Existing ones are reloaded, and
     * only name, preId, category, url, perms, exeCls, icon and remark are copied from the input,
     * so the stored type and parentId of an existing menu are what the placement below works with.
     * Returns 0, or 1 after logging and marking the transaction rollback-only.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int saveOrUpdate(MenuDO menu) {
        try {
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            if (StringUtils.isEmpty(menu.getId())) {
                menu.setId(ConstantUtils.getID());
                menu.setCreatorId(userId);
                menu.setCreatedTime(curDate);
            } else {
                // From here menu refers to the loaded entity, so later changes to parentId and
                // orderNum go to the stored row rather than to the caller's object.
                MenuDO oldMenu = (MenuDO) this.hqlDao.getObject(MenuDO.class, menu.getId());
                oldMenu.setName(menu.getName());
                oldMenu.setPreId(menu.getPreId());
                oldMenu.setCategory(menu.getCategory());
                oldMenu.setUrl(menu.getUrl());
                oldMenu.setPerms(menu.getPerms());
                oldMenu.setExeCls(menu.getExeCls());
                oldMenu.setIcon(menu.getIcon());
                oldMenu.setRemark(menu.getRemark());
                menu = oldMenu;
            }
            menu.setModifyId(userId);
            menu.setModifyTime(curDate);
            List<Object> paramList = new ArrayList<>();
            String preId = menu.getPreId();
            // preId names the menu this one should follow; the pair of types decides whether that
            // menu becomes the parent or a sibling.
            if (StringUtils.isNotEmpty(preId)) {
                MenuDO preMenu = (MenuDO) this.hqlDao.getObject(MenuDO.class, preId);
                //根据前一个菜单类型，分配新插入菜单的父节点和基本数据
                if (0 == preMenu.getType() && 1 == menu.getType()) {//模块（0）-功能（1）
                    menu.setParentId(preMenu.getId());
                } else if (1 == preMenu.getType() && 1 == menu.getType()) {//功能（1）-功能（1）
                    menu.setParentId(preMenu.getParentId());
                } else if (1 == preMenu.getType() && 2 == menu.getType()) {//功能（1）-功能操作（2）
                    menu.setParentId(preMenu.getId());
                } else if (2 == preMenu.getType() && 2 == menu.getType()) {//功能操作（2）-功能操作（2）
                    menu.setParentId(preMenu.getParentId());
                }
                // Takes the slot right after the predecessor. Example: a predecessor at orderNum 3
                // gives this menu 4, and the update below moves siblings at 4, 5 and so on to 5, 6
                // and so on, so the slot is free.
                menu.setOrderNum(preMenu.getOrderNum() + 1);
                // The shift threshold equals the new orderNum, so every sibling at or after the
                // slot moves down by one.
                paramList.add(menu.getOrderNum());
            } else {
                // Without a predecessor the menu goes first with orderNum 0, and siblings from
                // orderNum 1 upward are shifted; a sibling already at 0 keeps it.
                menu.setOrderNum(0);
                paramList.add(1);
            }
            StringBuffer sb = new StringBuffer();
            sb.append("update MenuDO set orderNum = orderNum + 1 where orderNum >= ?");
            // The shift is limited to the same parent. Top-level menus, whose parentId is empty,
            // are matched with the helper's empty-value condition instead of a parameter.
            if (StringUtils.isNotEmpty(menu.getParentId())) {
                sb.append(" and parentId  = ?");
                paramList.add(menu.getParentId());
            } else {
                sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
            }
            // The shift runs before the save so that a new menu's own orderNum is not caught by
            // the orderNum >= threshold condition and incremented.
            this.hqlDao.executeByHql(sb.toString(), paramList.toArray());
            this.hqlDao.saveOrUpdateObject(menu);
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
    }

    /**
     * Loads a menu and fills its transient preId with the menu directly before it among valid
     * siblings, so the edit form can show the current position. Example: siblings at orderNum 1, 2
     * and 5, with this menu at 5, give the one at 2 as preId. A menu that is first among its
     * siblings gets its parentId instead. On any error the exception is logged and the loaded
     * object, possibly null, is returned.
     */
    @Override
    public MenuDO get(String id) {
        MenuDO menuDO = null;
        try {
            menuDO = (MenuDO) this.hqlDao.getObject(MenuDO.class, id);
            // Cleared first so that, if the lookup below fails, no earlier value remains.
            menuDO.setPreId("");
            StringBuffer sb = new StringBuffer("from MenuDO where isValid = 'Y' ");
            List<Object> paramList = new ArrayList<>();
            if (StringUtils.isNotEmpty(menuDO.getParentId())) {
                sb.append(" and parentId = ?");
                paramList.add(menuDO.getParentId());
            } else {
                sb.append(" and " + StringUtils.getEmptyConditionForSQL("parentId"));
            }
            sb.append(" and orderNum < ? order by orderNum ");
            paramList.add(menuDO.getOrderNum());
            // Ordered ascending and the last row taken, so this is the sibling with the highest
            // orderNum below the current one.
            MenuDO preMenu = (MenuDO) hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
            if (preMenu != null) {
                menuDO.setPreId(preMenu.getId());
            } else {
                menuDO.setPreId(menuDO.getParentId());
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        return menuDO;
    }

    /**
     * Builds the full menu tree with every menu regardless of type or validity, carrying only id,
     * parentId and name; errors are logged and the tree is built from what was collected.
     */
    @Override
    public Tree<MenuDO> getTree() {
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        try {
            List<MenuDO> menuDOs = this.hqlDao.getAllByHql("from MenuDO t where 1 = 1");
            for (MenuDO sysMenuDO : menuDOs) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(sysMenuDO.getId());
                tree.setParentId(sysMenuDO.getParentId());
                tree.setText(sysMenuDO.getName());
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        Tree<MenuDO> t = BuildTree.build(trees);
        return t;
    }

    /**
     * Returns selector options for all menus except operations (type 2), ordered by type then
     * orderNum and shaped by BuildTree.buildSelect; pid marks preselected nodes.
     */
    @Override
    public List<Tree<MenuDO>> getMenuSelect(String pid) {
        List<Tree<MenuDO>> trees = new ArrayList<>();
        try {
            List<MenuDO> menuDOs = this.hqlDao.getAllByHql("from MenuDO t where type != 2 order by type, orderNum asc");
            for (MenuDO menuDo : menuDOs) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(menuDo.getId());
                tree.setParentId(menuDo.getParentId());
                tree.setText(menuDo.getName());
                if (StringUtils.isNotEmpty(pid)) {
                    // This is a substring test on the raw string, so pid can hold several
                    // comma-separated ids, and each menu whose id occurs anywhere in it is
                    // checked.
                    if (pid.indexOf(tree.getId()) > -1) {
                        tree.setChecked(true);
                    }
                }
                tree.setType(menuDo.getType() + "");
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        List<Tree<MenuDO>> t = BuildTree.buildSelect(trees);
        return t;
    }

    /**
     * Builds the permission-assignment list for one role: every valid menu, checked when the role
     * already holds it. Menus whose url opens a workflow, entity or task list are flagged as
     * accepting filter fields. Where the role's filterField JSON has an entry for that menu's
     * object type, the node also gets the field ids, their display names and the object type.
     * Errors are logged and the collected nodes still go to BuildTree.roleMenuList.
     */
    @Override
    public List<Tree<MenuDO>> getRoleMenuList(String roleId) {
        List<Tree<MenuDO>> trees = new ArrayList<>();
        try {
            List<String> selectMenuIdList = this.hqlDao.getAllByHql(
                    "select menuId from RoleMenuDO where roleId = ?", new Object[]{roleId});
            List<MenuDO> menuList = this.hqlDao.getAllByHql(
                    "from MenuDO t where isValid = ? order by type, orderNum asc", new Object[]{Constant.VALID_Y});

            // These url fragments are the same ones getObjectTypeByUrl recognises, so only these
            // menus can map to an object type with filter fields.
            List<String> limitUrlList = Arrays.asList("myWorkflowList", "myEntityList", "myTask");
            String curObjectType = "";//当前节点的对象类型
            JSONObject fieldJson = new JSONObject();
            String filterFieldIds = "";//当前节点已设置的过滤字段
            String filterFieldName = "";//当前节点已设置的过滤字段名称
            RoleDO role = (RoleDO) hqlDao.getObject(RoleDO.class, roleId);
            // filterField is a JSON object keyed by object type, whose values are comma-separated
            // field ids; a role without one leaves fieldJson empty, so no node gets filter data.
            if (role != null && StringUtils.isNotEmpty(role.getFilterField())) {
                fieldJson = new JSONObject(role.getFilterField());
            }

            Tree<MenuDO> tree;
            for (MenuDO menu : menuList) {
                tree = new Tree<>();
                tree.setId(menu.getId());
                tree.setParentId(menu.getParentId());
                tree.setName(menu.getName());
                tree.setText(menu.getName());
                if (selectMenuIdList.contains(tree.getId())) {
                    tree.setChecked(true);
                }
                tree.setType(menu.getType() + "");
                if (StringUtils.isNotEmpty(menu.getUrl())) {
                    for (String limitUrl : limitUrlList) {
                        if(menu.getUrl().indexOf(limitUrl) > -1) {
                            tree.setFilterField(Constant.VALID_Y);
                        }
                    }
                }
                // Empty for menus whose url is not one of the list pages.
                curObjectType = getObjectTypeByUrl(menu.getUrl());

                if (fieldJson.has(curObjectType)) {
                    filterFieldIds = fieldJson.getString(curObjectType);
                } else {
                    // Reset on each pass because filterFieldIds is shared across loop iterations
                    // and would otherwise carry the previous menu's value.
                    filterFieldIds = "";
                }
                if (StringUtils.isNotEmpty(filterFieldIds)) {
                    // Likewise reset per menu before the names are appended.
                    filterFieldName = "";
                    List<String> fieldIdList = StringUtils.getListFromString(filterFieldIds, ",");
                    if (StringUtils.isNotEmpty(fieldIdList)) {
                        FieldDO field = null;
                        for (String fieldId : fieldIdList) {
                            // Field ids not found in the cache for this object type are skipped,
                            // so the name list can be shorter than the id list.
                            field = ConstantUtils.getFieldByIdFromCache(fieldId, curObjectType);
                            if (field != null) {
                                if (StringUtils.isNotEmpty(filterFieldName)) {
                                    filterFieldName += ", ";
                                }
                                filterFieldName += field.getShowName();
                            }
                        }
                    }
                    // Example: ids "f1,f2" resolving to show names Name and Age give "[ Name, Age
                    // ]". If none resolve, the text is "[  ]" while the ids are still kept.
                    tree.setFilterFieldName("[ " + filterFieldName + " ]");
                    tree.setFilterFieldId(filterFieldIds);
                    tree.setObjectType(curObjectType);
                }

                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        List<Tree<MenuDO>> t = BuildTree.roleMenuList(trees);
        return t;
    }

    /**
     * 根据url获取对应的模块类型
     * @param url
     * @return
     */
    @Override
    public String getObjectTypeByUrl(String url) {
        // Maps a menu url to the object type its list page shows. Task list urls give TSK, and
        // workflow and entity list urls give the value of their objectType query parameter.
        // Anything else gives an empty string.
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        String objectType = "";
        if (url.indexOf("myTask") > -1) {
            objectType = "TSK";
        } else if (url.indexOf("myWorkflowList") > -1 || url.indexOf("myEntityList") > -1) {
            // Captures from objectType= up to the next & or the end. Example:
            // "/entity/myEntityList?objectType=ABC&x=1" yields ABC. The \b stops a longer
            // parameter name that ends in objectType from matching.
            Pattern pattern = Pattern.compile("\\bobjectType=([^&]+)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                // If the url has no objectType parameter, the result stays empty.
                objectType = matcher.group(1);
            }
        }
        return objectType;
    }

    /**
     * Builds the full menu tree with a selected flag for the menus that role id holds. Ids of
     * menus that are parents of other menus are dropped from the selection first, so a selected
     * parent is not itself flagged, only its selected descendants. Exceptions propagate to the
     * caller.
     */
    @Override
    public Tree<MenuDO> getTree(String id) throws Exception {
        List<MenuDO> menus = this.hqlDao.getAllByHql("from MenuDO where 1 = 1");
        List<String> menuIds = this.hqlDao.getAllByHql(
                "select menuId from RoleMenuDO where roleId = ?", new Object[]{id});
        // temp is the same list object as menuIds, not a copy, so each removal is visible to later
        // contains checks.
        List<String> temp = menuIds;
        for (MenuDO menu : menus) {
            // Example: the role holds A and its child B. While scanning B, A is found as a parent
            // and removed, leaving only B marked selected.
            if (temp.contains(menu.getParentId())) {
                menuIds.remove(menu.getParentId());
            }
        }
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        List<MenuDO> menuDOs = this.hqlDao.getAllByHql("from MenuDO where 1 = 1");
        for (MenuDO sysMenuDO : menuDOs) {
            Tree<MenuDO> tree = new Tree<MenuDO>();
            tree.setId(sysMenuDO.getId());
            tree.setParentId(sysMenuDO.getParentId());
            tree.setText(sysMenuDO.getName());
            Map<String, Object> state = new HashMap<>(16);
            String menuId = sysMenuDO.getId();
            if (menuIds.contains(menuId)) {
                state.put("selected", true);
            } else {
                state.put("selected", false);
            }
            tree.setState(state);
            trees.add(tree);
        }
        Tree<MenuDO> t = BuildTree.build(trees);
        return t;
    }

    /**
     * Builds a tree of valid menus without operations, optionally filtered by a name fragment. For
     * any type other than SYS, only menus the user reaches through a role are kept; SYS sees all.
     * Every node is expanded, and nodes whose type is not 1 are tagged mType dept in their state.
     * Errors are logged and the tree is built from what was collected.
     */
    @Override
    public Tree<MenuDO> getTreeExcludeBtn(String type, String userId, String treeName) throws Exception {
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from MenuDO m where m.isValid = 'Y' and m.type != '2' ");//排除操作按钮
            if (StringUtils.isNotEmpty(treeName)) {
                sb.append(" and m.name like ? ");
                // Wildcards on both sides give a contains match on the menu name.
                paramList.add("%" + treeName + "%");
            }
            if (!"SYS".equals(type)) {
                sb.append(" and exists(");
                sb.append("select 1 from RoleMenuDO rm, UserRoleDO ur where rm.menuId = m.id and ur.roleId = rm.roleId and ur.userId = ?");
                sb.append(")");
                paramList.add(userId);
            }
            List<MenuDO> menuList = this.hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            for (MenuDO menu : menuList) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(menu.getId());
                tree.setParentId(menu.getParentId());
                tree.setText(menu.getName());
                Map<String, Object> state = new HashMap<>(16);
                state.put("opened", true);
                if (menu.getType() != 1) {//非菜单
                    state.put("mType", "dept");
                }
                tree.setState(state);
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        Tree<MenuDO> t = BuildTree.build(trees);
        return t;
    }

    /**
     * Returns the set of permission strings for a user. For a user with valid system roles, it
     * also recomputes the user's data scope and filter fields and stores them in the user cache.
     * Results are cached in PermList by userId, so that side effect only runs on a cache miss;
     * loginSuccess evicts the entry so it runs again after login.
     */
    @Override
    @Cacheable(value="PermList")
    public Set<String> listPerms(String userId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("select distinct m.perms from MenuDO m, RoleMenuDO rm, UserRoleDO ur where rm.menuId = m.id and ur.roleId = rm.roleId");
        sb.append(" and ur.userId = ?");
        List<String> perms = hqlDao.getAllByHql(sb.toString(), new Object[] {userId});
        Set<String> permsSet = new HashSet<>();
        for (String perm : perms) {
            if (StringUtils.isNotBlank(perm)) {
                // perms may hold several permissions separated by commas. Example:
                // "sys:user:add,sys:user:edit" adds two entries, and duplicates across menus
                // collapse in the set.
                permsSet.addAll(Arrays.asList(perm.trim().split(",")));
            }
        }

        // Only valid roles of the system object type that the user holds count toward data scope
        // and filter fields.
        List<RoleDO> roleList = this.hqlDao.getAllByHql(
                "from RoleDO r where isValid = 'Y' and objectType = ? and exists(select 1 from UserRoleDO ur where ur.roleId = r.id and ur.userId = ?)",
                new Object[]{RoleDO.OBJECT_TYPE_SYS, userId});
        if (StringUtils.isNotEmpty(roleList)) {
            List<String> dataScopeList = new ArrayList<>();
            String dataScopes = StringUtils.getStringFromList(dataScopeList, ",");
            dataScopeList = StringUtils.getListFromString(dataScopes, ",");

            //获取当前用户
            UserDO user = ConstantUtils.getUserById(userId);
            if (user != null) {
                // Seeded with the first role's filter field ids and then intersected with each
                // role's list, so a field survives only if every role lists it, and any role
                // without filter fields empties it. Example: roles with fields {a,b} and {b,c}
                // leave {b}.
                List<String> filterFieldIdLsit = roleService.getFilterFieldIdByRole(roleList.get(0));//用于获取过滤字段交集

                for (RoleDO role : roleList) {
                    // Data scopes are unioned across roles, the opposite of the filter fields,
                    // which are intersected.
                    dataScopeList.addAll(StringUtils.getListFromString(role.getDataScope(), ","));//合并各角色的数据权限

                    if (StringUtils.isNotEmpty(role.getFilterField())) {
                        filterFieldIdLsit.retainAll(roleService.getFilterFieldIdByRole(role));
                    } else {
                        filterFieldIdLsit = new ArrayList<>();
                    }
                }
                user.setFilterFieldIdLsit(filterFieldIdLsit);
                // ALL from any role overrides every other scope.
                if (dataScopeList.contains(RoleDO.DATASCOPE_ALL)) {//全部数据
                    user.setDataScope(RoleDO.DATASCOPE_ALL);
                } else if (dataScopeList.contains(RoleDO.DATASCOPE_SELFS)
                        && !dataScopeList.contains(RoleDO.DATASCOPE_SUBS)
                        && !dataScopeList.contains(RoleDO.DATASCOPE_SELFDEPT)
                        && !dataScopeList.contains(RoleDO.DATASCOPE_SUBDEPTS)) {//只有本人
                    // Chosen when SELFS is present and none of SUBS, SELFDEPT or SUBDEPTS is;
                    // otherwise the scope becomes an explicit list of user ids.
                    user.setDataScope(RoleDO.DATASCOPE_SELFS);
                } else {
                    //获取符合条件的用户id，将结果用，拼接在一起
                    String positionIds = "";
                    if (dataScopeList.contains(RoleDO.DATASCOPE_SUBS)) {//本人职位及下级职位
                        positionIds = positionService.getSubPositionIds(user.getPositionId());
                    }

                    List<String> positionIdList = StringUtils.getListFromString(positionIds, ",");

                    String depts = "";
                    if (dataScopeList.contains(RoleDO.DATASCOPE_SELFDEPT)) {//本人部门
                        depts = user.getDeptId();
                    }
                    if (dataScopeList.contains(RoleDO.DATASCOPE_SUBDEPTS)) {//本人部门及下级部门
                        // The own department comes first, then the subtree. A repeated id does no
                        // harm, since membership is only tested with contains.
                        String subDepts = deptService.getSubDeptIds(user.getDeptId());
                        if (StringUtils.isNotEmpty(subDepts)) {
                            if (StringUtils.isNotEmpty(depts)) {
                                depts += ",";
                            }
                            depts += subDepts;
                        }
                    }
                    List<String> deptIdList = StringUtils.getListFromString(depts, ",");

                    // Candidates come from the in-memory user cache, not from the database.
                    List<UserDO> allUserList = UserServiceImpl.getUserCacheList();
                    List<String> needSearchIdList = new ArrayList<>();
                    if (StringUtils.isNotEmpty(allUserList)) {
                        //职位或部门其中有一个满足就加入
                        for (UserDO us : allUserList) {
                            // A user matching both the position and the department test is added
                            // once, thanks to the contains checks.
                            if (positionIdList.contains(us.getPositionId()) && !needSearchIdList.contains(us.getId())) {
                                needSearchIdList.add(us.getId());
                            }
                            if (deptIdList.contains(us.getDeptId()) && !needSearchIdList.contains(us.getId())) {
                                needSearchIdList.add(us.getId());
                            }
                        }
                    }
                    //本人也加入到查询用户列表
                    needSearchIdList.add(userId);
                    String needSearchIds = StringUtils.getStringFromList(needSearchIdList, ",");
                    // From here the data scope holds comma-joined user ids rather than a scope
                    // marker.
                    user.setDataScope(needSearchIds);
                }
                // The updated user object is written back to the cache so later data queries read
                // the new scope and filter fields.
                userService.updateUserCacheMap(user, true);
            }
        }
        return permsSet;
    }

    /**
     * Has no body; calling it only evicts this user's PermList entry, so the next listPerms call
     * queries permissions again and refreshes the cached data scope.
     */
    @Override
    @CacheEvict(value="PermList", key="#userId")
    public void loginSuccess(String userId) {
    }

    /**
     * Builds the navigation menu list for id from the menus that EasyUtil.doEasy returns for the
     * MENU key. Each node carries url, icon and category, and CONTAIN menus use exeCls as their
     * url. Top-level menus without an icon get a numbered default icon, and menus tied to a closed
     * workflow or entity are left out. Exceptions propagate.
     */
    @Override
    public List<Tree<MenuDO>> listMenuTree(String id) throws Exception {
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        List<MenuDO> menuList = (List<MenuDO>) EasyUtil.doEasy("MENU", id);
        Tree<MenuDO> tree;
        int i = 0;
        for (MenuDO menu : menuList) {
            tree = new Tree<>();
            tree.setId(menu.getId());
            tree.setParentId(menu.getParentId());
            tree.setText(menu.getName());
            Map<String, Object> attributes = new HashMap<>(16);
            attributes.put("url", "CONTAIN".equals(menu.getCategory())?menu.getExeCls():menu.getUrl());
            attributes.put("icon", menu.getIcon());
            attributes.put("category", menu.getCategory());

            if (StringUtils.isEmpty(menu.getIcon()) && StringUtils.isEmpty(menu.getParentId())) {
                // i counts only top-level menus lacking an icon, so such menus get default icons
                // 0, 1, 2 and so on in list order; menus with an icon or a parent do not advance
                // it.
                attributes.put("replaceIcon", StringUtils.getMenuDefaultIcon(i));
                i ++;
            } else {
                attributes.put("replaceIcon", "");
            }

            //已关闭的流程或实体不显示
            if (StringUtils.isNotEmpty(menu.getModuleId())) {

                // moduleId is looked up in both the workflow and entity caches, since a menu can
                // be linked to either kind of module.
                WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(menu.getModuleId());
                EntityDO entity = ConstantUtils.getEntityByIdFromCache(menu.getModuleId());
                if ((workflow != null && Constant.VALID_Y.equals(workflow.getIsClose()))
                        || (entity != null && Constant.VALID_Y.equals(entity.getIsClose()))) {
                    // Skipped before the node is added, so a closed module's menu is absent from
                    // the result.
                    continue;
                }
            }

            tree.setAttributes(attributes);
            trees.add(tree);
        }
        List<Tree<MenuDO>> list = BuildTree.buildList(trees, "");
        return list;
    }

    /**
     * Lists the valid menus that can precede a new one under parentId, in orderNum order, with
     * selectId marked checked. Without a parent, the top-level choices are the modules (type 0).
     * An exact id comparison is used here, unlike the substring match in the tree selectors.
     */
    @Override
    public List<Select> getPreMenuList(String parentId, String selectId) {
        List<Select> selectList = new ArrayList<>();
        try {
            List<Object> paramList = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append("from MenuDO where isValid = 'Y'");
            if (StringUtils.isNotEmpty(parentId)) {
                sb.append(" and parentId = ?");
                paramList.add(parentId);
            } else {
                sb.append(" and type = ?");
                paramList.add(0);
            }
            sb.append(" order by orderNum");
            List<MenuDO> menuList = this.hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            if (StringUtils.isNotEmpty(menuList)) {
                Select select = null;
                for (MenuDO menu : menuList) {
                    select = new Select();
                    select.setId(menu.getId());
                    select.setText(menu.getName());
                    if (StringUtils.isEquals(menu.getId(), selectId)) {
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        return selectList;
    }

    /**
     * Finds the menu linked to module objectId and returns the position selector with that menu's
     * current predecessor preselected and the menu itself excluded. get supplies preId, so a first
     * child shows its parent as selected. With no objectId or no linked menu, a new MenuDO is
     * passed on with its fields as the constructor leaves them.
     */
    @Override
    public List<Tree<MenuDO>> displayPositionSelectList(String objectId, boolean notShowBtn) {
        String menuId = "";
        if (StringUtils.isNotEmpty(objectId)) {
            menuId = (String) DaoConstant.getDao().getObjectByHql("select id from MenuDO where moduleId = ?", objectId);
        }
        MenuDO menu = new MenuDO();
        if (StringUtils.isNotEmpty(menuId)) {
            menu = get(menuId);
        }

        return displayPositionSelectList(menu.getPreId(), menu.getId(), notShowBtn);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Tree<MenuDO>> displayPositionSelectList(String selectId, String curMenuId, boolean notShowBtn) {
        List<Tree<MenuDO>> trees = new ArrayList<Tree<MenuDO>>();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("from MenuDO t where isValid = 'Y'");
            List<Object> paramList = new ArrayList<>();
            if (StringUtils.isNotEmpty(curMenuId)) {
                sb.append(" and t.id != ?");
                paramList.add(curMenuId);
            }
            if (notShowBtn) {
                sb.append(" and type != ?");
                paramList.add(2);
            }
            sb.append(" order by type, orderNum asc");
            List<MenuDO> menuList = this.hqlDao.getAllByHql(sb.toString(), paramList.toArray());
            for (MenuDO menu : menuList) {
                Tree<MenuDO> tree = new Tree<MenuDO>();
                tree.setId(menu.getId());
                tree.setParentId(menu.getParentId());
                tree.setText(menu.getName());
                if (StringUtils.isNotEmpty(selectId)) {
                    if (selectId.indexOf(tree.getId()) > -1 ) {
                        tree.setChecked(true);
                    }
                }
                tree.setType(menu.getType()+"");
                trees.add(tree);
            }
        } catch (Exception e) {
            LoggerUtils.error(MenuServiceImpl.class, e);
        }
        List<Tree<MenuDO>> treeList = BuildTree.buildSelectTreeList(trees);
        return treeList;
    }

    /**
     * Creates or updates the function menu tied to module objectId. A new one gets a list url
     * chosen by object type, plus type 1, the module link and level 1. The menu is valid only when
     * preMenuId is given, which also becomes its predecessor. A new menu without preMenuId is not
     * saved, since it has no id yet. After a new menu is saved, five operation child menus with
     * permission strings objectType:ACTION are created under it.
     */
    @Override
    public void addOrEditMenuByModule(String objectType, String objectId, String name, String preMenuId, String userId, Date curDate) {
        MenuDO menu = (MenuDO) hqlDao.getObjectByHql("from MenuDO where moduleId = ?", objectId);
        boolean isNew = false;
        if (menu == null) {
            isNew = true;

            menu = new MenuDO();
            if (StringUtils.isWorkflow(objectType)) {
                // These urls are the ones getObjectTypeByUrl parses, so the created menu maps back
                // to objectType in getRoleMenuList.
                menu.setUrl("/workflow/myWorkflowList?objectType=" + objectType);
            } else if ("TSK".equals(objectType)) {
                menu.setUrl("/task/myTask");
            } else if (StringUtils.isEntity(objectType)) {
                menu.setUrl("/entity/myEntityList?objectType=" + objectType);
            }

            menu.setType(1);
            menu.setModuleId(objectId);//关联模块ID
            menu.setLevel("1");
            menu.setCreatorId(userId);
            menu.setCreatedTime(curDate);
        }

        if (StringUtils.isNotEmpty(preMenuId)) {
            menu.setIsValid(Constant.VALID_Y);
            menu.setPreId(preMenuId);
        } else {//没有父菜单
            // Without a predecessor, an existing menu is kept but marked invalid, which hides it
            // from the isValid queries in this class.
            menu.setIsValid(Constant.VALID_N);
        }
        menu.setName(name);
        menu.setModifyId(userId);
        menu.setModifyTime(curDate);
        // saveOrUpdate assigns the id to a new menu, which is why menu.getId() can be used as the
        // parent of the children below.
        if (StringUtils.isNotEmpty(menu.getId()) || StringUtils.isNotEmpty(preMenuId)) {//添加父菜单 或 已经存在
            saveOrUpdate(menu);
            if (isNew) {
                //自动添加增删改查权限
                List<MenuDO> menuList = new ArrayList<>();
                // Labels come from the i18n messages, and the last constructor argument runs from
                // 1 to 5 across the five children. Example for objectType X: X:ADD, X:EDIT, X:EXP,
                // X:CHECK or X:CHANGE, and X:DEL.
                menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.ADD"), menu.getId(), objectType + ":" + "ADD", 1));
                menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.EDIT"), menu.getId(), objectType + ":" + "EDIT", 2));
                menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.EXP"), menu.getId(), objectType + ":" + "EXP", 3));
                // Entity modules get a CHECK permission, and every other type gets CHANGE, in the
                // fourth slot.
                if (StringUtils.isEntity(objectType)) {
                    menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.CHECK"), menu.getId(), objectType + ":" + "CHECK", 4));
                } else {
                    menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.CHANGE"), menu.getId(), objectType + ":" + "CHANGE", 4));
                }
                menuList.add(new MenuDO(I18nUtils.getMessage("tab.perm.DEL"), menu.getId(), objectType + ":" + "DEL", 5));
                hqlDao.saveObjectList(menuList);
            }
        }
    }

    /**
     * Returns the navigation menus picked in a shortcut configuration, in the order they were
     * configured. SYS reads the system configuration; other types read the user's own non-SYS one.
     * When isReception is true and the user has none, the SYS configuration is used as the
     * default. For non-SYS types, menus the user cannot reach through a role are dropped, and each
     * returned menu gets its parent's name filled in.
     */
    @Override
    public List<MenuDO> getUserConfigMenuList(String type, String userId, Boolean isReception) {
        List<Object> paramList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        sb.append("from UserConfigDO where 1 = 1 ");
        if (StringUtils.isEquals(type, "SYS")) {//SYS
            sb.append(" and type = ?");
            paramList.add(type);
        } else {
            sb.append(" and type != 'SYS' and userId = ?");
            paramList.add(userId);
        }
        UserConfigDO userConfig = (UserConfigDO) this.hqlDao.getObjectByHql(sb.toString(), paramList.toArray());
        if (isReception && userConfig == null) {//查询工作台提供默认配置
            userConfig = (UserConfigDO) this.hqlDao.getObjectByHql("from UserConfigDO where type = ?", "SYS");
        }

        List<MenuDO> menuList = new ArrayList<>();
        List<MenuDO> newMenuList = new ArrayList<>();
        // The builder and parameter list are reused for the menu query, so both are emptied first.
        sb.setLength(0);
        paramList.clear();
        if (userConfig != null && StringUtils.isNotEmpty(userConfig.getNavigateMenuId())) {
            sb.append("from MenuDO m where m.isValid = 'Y' ");
            sb.append(" and m.id in(" + StringUtils.formatIds(userConfig.getNavigateMenuId()) + ")");
            if (StringUtils.isNotEquals(type, "SYS")) {
                sb.append(" and exists(");
                sb.append("\t\tselect 1 from RoleMenuDO rm, UserRoleDO ur where rm.menuId = m.id and ur.roleId = rm.roleId and ur.userId = ?");
                sb.append(" ) ");
                paramList.add(userId);
            }
            menuList = this.hqlDao.getAllByHql(sb.toString(), paramList.toArray());

            //添加父节点信息，所在工作台
            if (StringUtils.isNotEmpty(menuList)) {
                List<String> parentIdList = new ArrayList<>();
                List<String> menuIdList = StringUtils.getListFromString(userConfig.getNavigateMenuId(), ",");
                // Walking the configured ids in the outer loop keeps their configured order, which
                // the in-list query does not. Example: configured "c,a" returns c before a even if
                // the query returned a first; ids dropped by the validity or role filter are
                // skipped.
                for (String id : menuIdList) {
                    for (MenuDO menu : menuList) {//用上边查出的menuList，里边包含了权限的过滤，排除没有权限的模块可能出现的问题
                        if (StringUtils.isEquals(id, menu.getId())) {
                            parentIdList.add(menu.getParentId());
                            newMenuList.add(menu);
                        }
                    }
                }

                try {
                    // One query fetches all parent names at once, and the result is read as a map
                    // from parent id to name.
                    Map<String, Object> parentMap = this.sqlDao.getMapDataBySql2("select id, name from sys_menu where id in("
                            + StringUtils.formatIds(StringUtils.getStringFromList(parentIdList, ",")) + ")", "name");
                    for (MenuDO menu : newMenuList) {
                        // A parent id missing from the map, as for top-level menus, leaves
                        // parentName null.
                        menu.setParentName(MapUtils.getString(parentMap, menu.getParentId()));
                    }
                } catch (SQLException e) {
                    // On a SQL failure the menus are still returned, only without parent names.
                    e.printStackTrace();
                }
            }
        }

        return newMenuList;
    }

    /**
     * Puts the landing page into the model. It uses the first configured shortcut menu if there is
     * one, otherwise the first child of the first navigation tree node, loaded fresh so its url is
     * available. homePage is the url, secondTitle the menu name and firstTitle its parent's name.
     * When menuList is empty, menus must hold at least one node; if that node has no children,
     * nothing is added.
     */
    @Override
    public void getFirstPageMenuByUserConfig(Model model, List<MenuDO> menuList, List<Tree<MenuDO>> menus) {
        MenuDO menu = null;
        if (StringUtils.isNotEmpty(menuList)) {
            menu = menuList.get(0);
        } else {
            Tree<MenuDO> tree = menus.get(0);
            if (StringUtils.isNotEmpty(tree.getChildren())) {
                Tree<MenuDO> childTree = (Tree<MenuDO>) tree.getChildren().get(0);
                menu = (MenuDO) this.hqlDao.getObject(MenuDO.class,  childTree.getId());
                // The first tree node's text is used as firstTitle for the child menu.
                menu.setParentName(tree.getText());
            }
        }
        if (menu != null) {
            model.addAttribute("homePage", menu.getUrl());
            model.addAttribute("secondTitle", menu.getName());
            model.addAttribute("firstTitle", menu.getParentName());
        }
    }
}
