/*
 * Manages system roles stored through HqlDao: listing and searching them, saving a role together
 * with its member and menu links, deleting roles with their links, and building predecessor and
 * parent pickers. Saving and removing run in a transaction. Their link rows in RoleMenuDO and
 * UserRoleDO are rewritten or deleted by role id, and each change is then written to the operation
 * log through RecordUtils, and also to the dynamics records when the role carries an object id.
 * Order numbers place a role after its predecessor among siblings that share object type, object
 * id and parent, and get reads that position back as preId. Filter-field helpers turn a field
 * selection into JSON and read a role's stored JSON back into field ids.
 */
package com.dream.system.service.impl;

import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.ViewUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.field.domain.FieldDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.RoleMenuDO;
import com.dream.system.domain.UserDO;
import com.dream.system.domain.UserRoleDO;
import com.dream.system.service.MenuService;
import com.dream.system.service.RoleService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * @function 角色表 服务实现类
 */
@Service
public class RoleServiceImpl implements RoleService {

    public static final String ROLE_ALL_KEY = "\"role_all\"";
    public static final String DEMO_CACHE_NAME = "role";

    @Autowired
    private HqlDao hqlDao;
    @Autowired
    private MenuService menuService;

    @Override
    public List<RoleDO> list(Map<String, Object> map) {

        // Stays null if building or running the query throws, so on failure callers get null
        // rather than an empty list.
        List<RoleDO> objectList = null;
        try {
            // 将Map类型的参数map转换为SearchVo类型的对象vo。
            SearchVo vo = new SearchVo(map);
            // 声明Hql语句
            StringBuffer sb = new StringBuffer();
            // 获取请求的目标页码
            Integer targetPage = (Integer) map.get("page");
            // 获取分页需要显示的数据条数
            Integer pageSize = (Integer) map.get("limit");
            // Positional values, kept in the same order as the ? markers appended to sb; the
            // object-type value goes first because its marker comes first, and
            // splicingFilterCondition appends its own values after it.
            List<Object> paramsList = new ArrayList<>();

            // 拼写参数值
            sb.append("from RoleDO t where objectType = ?");
            paramsList.add(RoleDO.OBJECT_TYPE_SYS);

            // 拼接筛选条件（包括配置式关联筛选条件、常规字段筛选条件、配置式搜索）
            sb.append(ViewUtils.splicingFilterCondition(vo, paramsList));

            // 执行查询
            objectList = this.hqlDao.getAllByHql(sb.toString(), targetPage,
                    pageSize, paramsList.toArray());
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
        }

        return objectList;
    }

    /**
     * Returns 0 on success and 1 on any exception. A new role (empty id) is saved as the passed
     * object with a fresh id and creator fields. An existing one is reloaded, only the editable
     * fields are copied over, and then all its menu and member links are deleted, so the lists
     * sent with the request fully replace them. Example: editing a role that had menus A and B
     * with menuIds "B,C" leaves exactly B and C linked.
     */
    @Override
    @Transactional
    public int saveOrUpdate(RoleDO role) {
        try {
            // 获取当前用户id
            String userId = ShiroUtils.getUserId();

            // One timestamp serves both the creation and modification fields, so a new role gets
            // equal created and modified times.
            Date curDate = new Date();

            RoleDO newRole = null;
            boolean isAdd = false;
            boolean isChangeName = false;
            if (StringUtils.isEmpty(role.getId())) {
                isAdd = true;
                newRole = role;
                newRole.setId(ConstantUtils.getID());
                newRole.setCreatorId(userId);
                newRole.setCreatedTime(curDate);
            } else {
                // Assumes the id refers to a stored role. The name comparison reads the stored
                // name before it is overwritten, so isChangeName records whether this edit renamed
                // the role.
                newRole = (RoleDO) hqlDao.getObject(RoleDO.class, role.getId());
                if (StringUtils.isNotEquals(newRole.getRoleName(), role.getRoleName())) {
                    isChangeName = true;
                }
                newRole.setRoleName(role.getRoleName());
                newRole.setRemark(role.getRemark());
                newRole.setDataScope(role.getDataScope());
                newRole.setRoleMembers(role.getRoleMembers());
                newRole.setFilterField(role.getFilterField());
                newRole.setParentId(role.getParentId());
                newRole.setPreId(role.getPreId());
                newRole.setTabRight(role.getTabRight());

                // 删除该角色对应的所有权限
                hqlDao.executeByHql("delete RoleMenuDO where roleId = ?", role.getId());

                // 删除该角色对应的所有人员
                hqlDao.executeByHql("delete UserRoleDO where roleId = ?", role.getId());
            }

            // The name column holds StringUtils.getPingYin of the role name; getRoleList converts
            // its search text the same way before matching upper(r.name), so both sides must use
            // this conversion.
            newRole.setName(StringUtils.getPingYin(role.getRoleName()));
            newRole.setModifyId(userId);
            newRole.setModifyTime(curDate);

            // Scope for the order-number computation: the new position is derived from preId among
            // roles that share this object type, object id and parent.
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("objectType", newRole.getObjectType());
            paramMap.put("objectId", newRole.getObjectId());
            paramMap.put("parentId", newRole.getParentId());
            newRole.setOrderNum(ConstantUtils.getOrderNumByType2("ROLE",
                    newRole.getPreId(), paramMap));

            // 保存或更新角色
            this.hqlDao.saveOrUpdateObject(newRole);

            // 保存角色人员
            if (StringUtils.isNotEmpty(role.getRoleMembers())) {
                // Members are read from the request role, not newRole; on add they are the same
                // object. Each id becomes one UserRoleDO with its own generated id, pointing at
                // newRole's id, which is already set for both add and edit.
                List<String> roleMemberIdList = StringUtils.getListFromString(
                        role.getRoleMembers(), ",");
                if (StringUtils.isNotEmpty(roleMemberIdList)) {
                    List<UserRoleDO> roleMemberList = new ArrayList<UserRoleDO>();
                    UserRoleDO urDo = null;
                    for (String memberId : roleMemberIdList) {
                        urDo = new UserRoleDO();
                        urDo.setId(ConstantUtils.getID());
                        urDo.setRoleId(newRole.getId());
                        urDo.setUserId(memberId);

                        roleMemberList.add(urDo);
                    }
                    if (roleMemberList.size() > 0) {
                        this.hqlDao.saveObjectList(roleMemberList);
                    }
                }

            }

            // 保存菜单权限
            if (StringUtils.isNotEmpty(role.getMenuIds())) {
                // Same pattern as the members: one RoleMenuDO per comma-separated menu id, all
                // saved in a single batch.
                List<String> menuIdList = StringUtils.getListFromString(role.getMenuIds(), ",");
                if (StringUtils.isNotEmpty(menuIdList)) {
                    List<RoleMenuDO> roleMenuList = new ArrayList<RoleMenuDO>();
                    RoleMenuDO rmDo = null;
                    for (String menuId : menuIdList) {
                        rmDo = new RoleMenuDO();
                        rmDo.setId(ConstantUtils.getID());
                        rmDo.setRoleId(newRole.getId());
                        rmDo.setMenuId(menuId);

                        roleMenuList.add(rmDo);
                    }

                    if (roleMenuList.size() > 0) {
                        this.hqlDao.saveObjectList(roleMenuList);
                    }
                }
            }

            // 不管是关联信息还是管理信息，只要有项目id，就同步“任务动态”表
            if (StringUtils.isNotEmpty(newRole.getObjectId())) {
                // Existing dynamics entries are relabelled only on a rename, while a new entry
                // coded ADDROLE or EDITROLE is written for every add or edit of a role with an
                // object id.
                if (isChangeName) {
                    RecordUtils.updatePjtDynamicsName(newRole.getObjectId(), newRole.getId(),
                            "ROLE", newRole.getRoleName());
                }
                RecordUtils.savePjtDynamics(newRole.getObjectId(),
                        isAdd ? "ADDROLE"
                                : "EDITROLE", null, userId, newRole
                                .getId(), "ROLE", newRole
                                .getRoleName());
            }

            // 保存系统日志表
            RecordUtils.saveSystemOperateRecord(userId,
                    isAdd ? "CR"
                            : "AE",
                    "ROLE", null, newRole.getRoleName(), null);
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
            // The exception is swallowed, so without marking rollback-only the surrounding
            // transaction would commit the link deletions and any rows already written.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
    }

    /**
     * Collects the user ids linked to any of the comma-separated role ids and joins them with
     * commas. The query has no distinct, so a user linked to two of the roles is returned once per
     * link. Returns an empty string when the lookup throws.
     */
    @Override
    public String getRoleMemberIds(String roleIds) {
        String roleMemberIds = "";
        try {
            List<Object> paramList = new ArrayList<Object>();
            String placeholders = inPlaceholders(roleIds, paramList);
            List<String> roleMemberList = this.hqlDao.getAllByHql(
                    "select userId from UserRoleDO where roleId in("
                            + placeholders + ")", paramList.toArray());
            roleMemberIds = StringUtils.getStringFromList(roleMemberList, ",");
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
        }

        return roleMemberIds;
    }

    /**
     * Deletes the given comma-separated roles and returns 0, or returns 1 after marking the
     * transaction rollback-only when any step throws.
     */
    @Override
    @Transactional
    public int remove(String ids) {
        try {
            List<Object> idParams = new ArrayList<Object>();
            // One placeholder string and one parameter list serve the select and all four
            // statements below, because each contains exactly one in(...) list and no other
            // markers.
            String placeholders = inPlaceholders(ids, idParams);
            // Roles are loaded before anything is deleted because their names and object id are
            // needed for the log entries once the rows are gone.
            List<RoleDO> roleList = hqlDao.getAllByHql("from RoleDO where id in("
                    + placeholders + ")", idParams.toArray());
            String names = "";
            String objectId = "";
            String objectType = "";
            // Names are joined with ", " for the log text. objectId and objectType are overwritten
            // on each pass, so they end up with the values of the last role read, and the dynamics
            // entry goes to that role's object.
            if (StringUtils.isNotEmpty(roleList)) {
                for (RoleDO role : roleList) {
                    if (StringUtils.isEmpty(names)) {
                        names = role.getRoleName();
                    } else {
                        names += ", " + role.getRoleName();
                    }
                    objectId = role.getObjectId();
                    objectType = role.getObjectType();
                }
            }

            // 先删除权限表数据
            this.hqlDao.executeByHql("delete RoleMenuDO where roleId in("
                    + placeholders + ")", idParams.toArray());
            // 再删除用户角色表数据
            this.hqlDao.executeByHql("delete UserRoleDO where roleId in("
                    + placeholders + ")", idParams.toArray());

            // 最后删除主表数据
            // 根据主键id删除角色表记录
            this.hqlDao.executeByHql("delete RoleDO where id in("
                    + placeholders + ")", idParams.toArray());

            // 再更新子节点的父节点id
            this.hqlDao.executeByHql("update RoleDO set parentId = '' where parentId in("
                    + placeholders + ")", idParams.toArray());

            // By this point link rows were removed before the role rows, and child roles of the
            // removed ones had parentId set to an empty string, which makes them top-level.
            String userId = ShiroUtils.getUserId();

            // A dynamics entry is written only when the last loaded role had an object id; the
            // operation log entry below is always attempted.
            if (StringUtils.isNotEmpty(objectId)) {
                RecordUtils.savePjtDynamics(objectId,
                        "DELROLE", null,
                        userId, null, "ROLE",
                        names);
            }

            // 保存系统日志表
            RecordUtils.saveSystemOperateRecord(userId,
                    "DE", "ROLE", null,
                    names, null);
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
    }

    /**
     * Loads a role and, when its orderNum is positive, fills preId/preName with the sibling
     * immediately before it and parentName with its parent's name; both lookups sit inside that
     * positive-orderNum check. Exceptions propagate to the caller.
     */
    @Override
    public RoleDO get(String id) throws Exception {
        RoleDO role = (RoleDO) this.hqlDao.getObject(RoleDO.class, id);
        if (role.getOrderNum().intValue() > 0) {
            List<Object> paramList = new ArrayList<Object>();
            StringBuffer sb = new StringBuffer();
            // Siblings are valid roles with a smaller orderNum and the same object type, object id
            // and parent; an empty parent is matched with the empty-condition helper rather than
            // parentId = ?.
            sb.append("from RoleDO where isValid = 'Y' and orderNum < ?");
            paramList.add(role.getOrderNum());

            if (StringUtils.isNotEmpty(role.getObjectType())) {
                sb.append(" and objectType = ?");
                paramList.add(role.getObjectType());
            }
            if (StringUtils.isNotEmpty(role.getObjectId())) {
                sb.append(" and objectId = ?");
                paramList.add(role.getObjectId());
            }
            if (StringUtils.isNotEmpty(role.getParentId())) {
                sb.append(" and parentId = ?");
                paramList.add(role.getParentId());
            } else {
                sb.append(" and "
                        + StringUtils.getEmptyConditionForSQL("parentId"));
            }

            // Sorting ascending and taking the last row yields the nearest predecessor: for
            // siblings numbered 1, 2 and 5 and a role at 7, the candidates are 1, 2 and 5, and
            // preId becomes the role at 5.
            sb.append(" order by orderNum ");
            RoleDO preRole = (RoleDO) this.hqlDao.getLastObjectByHql(sb
                    .toString(), paramList.toArray());
            if (preRole != null) {
                role.setPreId(preRole.getId());
                role.setPreName(preRole.getRoleName());
            }

            if (StringUtils.isNotEmpty(role.getParentId())) {
                RoleDO parentRole = (RoleDO) this.hqlDao.getObject(RoleDO.class,
                        role.getParentId());
                if (parentRole != null) {
                    role.setParentName(parentRole.getRoleName());
                }
            }
        }

        return role;
    }

    /**
     * Results are cached in the RoleList cache keyed by all four arguments, so a later call with
     * the same arguments returns the cached rows without querying. Each row is an Object[] of id
     * and roleName, plus, for the system object type, a count of valid users linked to the role.
     */
    @Cacheable(value = "RoleList")
    @Override
    public List<Object> getRoleList(String type, String roleName, Integer targetPage,
                                    Integer pageSize) {
        StringBuffer sb = new StringBuffer();
        sb.append("select r.id, r.roleName");
        if (RoleDO.OBJECT_TYPE_SYS.equalsIgnoreCase(type)) {
            sb
                    .append(" , (select count(u.id) from UserDO u, UserRoleDO ur where u.isValid = 'Y' and u.id = ur.userId and ur.roleId = r.id)");
        }
        sb.append(" from RoleDO r");
        sb.append(" where r.isValid = 'Y' and r.objectType = ? ");
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(type);
        // The search text goes through the same getPingYin conversion used when saving name, then
        // through getQueryMatchToUpper, and is wrapped in % for a contains match against the
        // upper-cased name.
        if (StringUtils.isNotEmpty(roleName)) {
            roleName = StringUtils.getPingYin(roleName);
            sb.append(" and upper(r.name) like ?");
            paramList.add("%" + StringUtils.getQueryMatchToUpper(roleName) + "%");
        }

        List<Object> list = new ArrayList<Object>();
        try {
            list = hqlDao.getAllByHql(sb.toString(), targetPage, pageSize, paramList
                    .toArray());
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
        }

        return list;
    }

    /**
     * Reuses list with an empty parameter map, so no filter values come from the request and page
     * and limit are null; each role is reduced to an {id, roleName} pair.
     */
    @Override
    public List<Object[]> getRolesList() {

        // 根据筛选条件查询角色集合
        List<RoleDO> roleList = this.list(new HashMap<>());

        // 封装list集合(角色id、角色name)
        List<Object[]> roleObjList = new ArrayList<Object[]>();
        if (StringUtils.isNotEmpty(roleList)) {
            for (RoleDO role : roleList) {
                roleObjList.add(new Object[]{role.getId(),
                        role.getRoleName()});
            }
        }
        return roleObjList;
    }

    /**
     * Returns valid roles ordered by orderNum. Each non-empty argument adds an equality filter and
     * an empty one leaves that column unfiltered; unlike get, an empty parentId does not limit the
     * result to top-level roles.
     */
    public List<RoleDO> getRoleList(String objectType, String objectId,
                                    String parentId) {
        List<Object> paramList = new ArrayList<Object>();
        StringBuffer sb = new StringBuffer();
        sb.append("from RoleDO where isValid = 'Y'");

        if (StringUtils.isNotEmpty(objectType)) {
            sb.append(" and objectType = ?");
            paramList.add(objectType);
        }
        if (StringUtils.isNotEmpty(objectId)) {
            sb.append(" and objectId = ?");
            paramList.add(objectId);
        }
        if (StringUtils.isNotEmpty(parentId)) {
            sb.append(" and parentId = ?");
            paramList.add(parentId);
        }

        sb.append(" order by orderNum");

        List<RoleDO> roleList = this.hqlDao.getAllByHql(sb.toString(), paramList
                .toArray());
        return roleList;
    }

    /**
     * Builds choices for a role's predecessor or parent. Every matching role becomes a node, the
     * one whose id equals selectedId is checked, and the role with id curRoleId is left out so a
     * role is not offered as its own choice.
     */
    @Override
    public List<Tree<Select>> getPreRoleListList(String objectType, String objectId,
                                                 String parentId, String selectedId, String curRoleId) {
        List<Tree<Select>> trees = new ArrayList<Tree<Select>>();

        try {
            List<RoleDO> list = getRoleList(objectType, objectId, parentId);
            if (StringUtils.isNotEmpty(list)) {
                Tree<Select> tree = null;
                for (RoleDO role : list) {
                    tree = new Tree<Select>();
                    tree.setId(role.getId());
                    tree.setText(role.getRoleName());
                    tree.setName(role.getRoleName());
                    tree.setParentId(role.getParentId());
                    if (tree.getId().equals(selectedId)) {
                        tree.setChecked(true);
                    }
                    if (StringUtils.isNotEquals(tree.getId(), curRoleId)) {
                        trees.add(tree);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.error(RoleServiceImpl.class, e);
        }

        // When a parentId is given the roles are already siblings, so the flat list is returned;
        // without one, BuildTree nests the nodes by their parentId.
        List<Tree<Select>> t = null;
        if (StringUtils.isNotEmpty(parentId)) {
            t = trees;
        } else {
            t = BuildTree.buildSelectTreeList(trees);
        }
        return t;
    }

    /**
     * Resolves the menu's object type from its URL and looks up each comma-separated field id in
     * the field cache for that type, skipping ids not found. Returns a JSON string with
     * objectType, fieldIds joined by commas and fieldNames joined by ", ". If the menu is missing
     * or filterField is empty, the object has no keys. Example: "f1,f9" where only f1 is cached
     * gives fieldIds "f1".
     */
    @Override
    public String saveFilterField(String roleId, String menuId, String filterField) throws Exception {
        MenuDO menu = menuService.get(menuId);
        JSONObject jsonObject = new JSONObject();
        if (menu != null && StringUtils.isNotEmpty(filterField)) {
            String filterFieldNames = "";
            String filterFieldIds = "";
            String objectType = menuService.getObjectTypeByUrl(menu.getUrl());
            List<String> filterFieldList = StringUtils.getListFromString(filterField, ",");
            FieldDO field = null;
            for (String fieldId : filterFieldList) {
                field = ConstantUtils.getFieldByIdFromCache(fieldId, objectType);
                if (field != null) {
                    // The separator goes before each kept field after the first. Checking the
                    // names string rather than the loop position keeps skipped ids from leaving
                    // stray commas.
                    if (StringUtils.isNotEmpty(filterFieldNames)) {
                        filterFieldNames += ", ";
                        filterFieldIds += ",";
                    }
                    filterFieldNames += field.getShowName();
                    filterFieldIds += field.getId();
                }
            }

            jsonObject.put("objectType", objectType);
            jsonObject.put("fieldIds", filterFieldIds);
            jsonObject.put("fieldNames", filterFieldNames);
        }

        return jsonObject.toString();
    }

    /**
     * Reads the role's filterField JSON, whose values are comma-separated field ids, and merges
     * all the values into one list. For {"a":"1,2","b":"3"} the merged string is "1,2,3" and the
     * result is [1, 2, 3], in the order the JSON object enumerates its keys. A parse failure
     * prints the stack trace and returns the empty list.
     */
    @Override
    public List<String> getFilterFieldIdByRole(RoleDO role) {
        List<String> filterFieldIdList = new ArrayList<String>();
        if (role != null && !StringUtils.isEmpty(role.getFilterField())) {
            try {
                JSONObject fieldJson = new JSONObject(role.getFilterField());
                Enumeration<String> et = fieldJson.keys();
                String filterFieldId = "";
                while (et.hasMoreElements()) {
                    String key = et.nextElement();
                    if (StringUtils.isNotEmpty(filterFieldId)) {
                        filterFieldId += ",";
                    }
                    filterFieldId += fieldJson.getString(key);
                }
                filterFieldIdList = StringUtils.getListFromString(
                        filterFieldId, ",");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterFieldIdList;
        }
        return filterFieldIdList;
    }

    /**
     * Turns a comma-separated list into a matching run of ? markers and appends each trimmed value
     * to params, so the caller's array lines up with the markers; "a, b" gives "?,?" with params a
     * and b. An empty or null split result still yields one ? bound to the empty string, which
     * keeps in(...) syntactically valid.
     */
    private static String inPlaceholders(String ids, List<Object> params) {
        List<String> idList = StringUtils.getListFromString(ids, ",");
        if (idList == null || idList.isEmpty()) {
            params.add("");
            return "?";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : idList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            params.add(id == null ? "" : id.trim());
        }
        return sb.toString();
    }

    /**
     * True only when userId is non-empty, the user is found in the cache and fieldId is in that
     * user's filter-field id list; every other case returns false.
     */
    @Override
    public boolean isFilterField(String userId, String fieldId) {
        boolean isFilterField = false;
        if (StringUtils.isNotEmpty(userId)) {
            UserDO user = ConstantUtils.getUserById(userId);
            if (user != null) {
                List<String> filterFieldIdList = user.getFilterFieldIdLsit();
                if (StringUtils.isNotEmpty(filterFieldIdList) && filterFieldIdList.contains(fieldId)) {
                    isFilterField = true;
                }
            }
        }

        return isFilterField;
    }
}
