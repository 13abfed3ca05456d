/*
 * Maps entity types and lifecycle phases to the operation menus a user may see, and builds option
 * lists and sample values for entity numbering rules. Operation codes are integer constants
 * grouped per type in int[][] tables whose rows are menu groups. getDefaultOperate picks a table
 * by reflection on the type code, cuts it to the rows a permission id allows, and filters it by
 * the phase's fixed transitions. getEntityOperate either uses Constant.OP_DELETE as the permission
 * or parses JSON right strings through getOperateByRight and splitOperate into default and custom
 * id lists. getOperate then turns the codes into localized OperateVo entries, while the remaining
 * static methods are independent helpers for field rights and rule select lists.
 */
package com.dream.entity.util;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.domain.Select;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.vo.OperateVo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleUtil {
    //no operate
    public static int none = 0;
    //scan
    public static int scan = 0x01;
    /** 说 明 */
    //note
    public static int note = 0x02;
    //open
    public static int open = 0x03;
    //down
    public static int down = 0x04;
    /** 另 存 */
    //save as
    public static int saveAs = 0x05;
    /** 检 出 */
    //check out
    public static int checkout = 0x06;
    /** 加 锁 */
    //lock
    public static int lock = 0x07;
    //upgrade
    public static int upgrade = 0x08;
    /** 重 命 名 */
    //rename
    public static int rename = 0x09;
    //edit
    public static int edit = 0x0A;
    //new release
    public static int newRelease = 0x0B;
    //new one-off
    public static int newOneOff = 0x0C;
    //status
    public static int updateStatus = 0x0D;
    //lifecycle
    public static int updateLifeCycle = 0x0E;
    /** 修改关联 */
    //related
    public static int updateRelate = 0x0F;
    /** 删除设定 */
    //schedule
    public static int deleteSchedule = 0x10;
    /** 删除备注记录 */
    //note
    public static int deleteNote = 0x11;
    /** 删除 */
    //delete
    public static int delete = 0x12;
    /** 删除版本 */
    //delete version
    public static int deleteVersion = 0x13;
    //new version
    public static int newVersion = 0x14;
    //new marked
    public static int newMark = 0x15;
    /** 隐藏版本 */
    //hide version
    public static int hideVersion = 0x16;
    /** 显示版本 */
    //show version
    public static int showVersion = 0x17;
    /** 取消关联关系 */
    public static int cancelTaskRelate = 0x18;
    /** 制订测试计划 */
    public static int createTestPlan = 0x1B;
    /** 分配 */
    //assign
    public static int assign = 0x1C;
    /** 上传附件 */
    //upload attachment
    public static int updateFile = 0x1D;
    /** 关联文档 */
    //link document
    public static int linkDoc = 0x1E;
    /** 取消文档关联 */
    //Cancel  document
    public static int cancelLinkDoc = 0x1F;
    /** 提交测试用例 */
    //submit the test cases
    public static int submitTestCases = 0x32;
    /**
     * Codes are compared in decimal when phase transitions are matched, so this one is listed as
     * 51 in a phase's fixed-transition string.
     */
    public static int decomposeTask = 0x33;
    /** 分解产品需求 */
    //decompose product requirements
    public static int decomposePrq = 0x34;
    /** 制定 */
    //do Test Scripts Plan .
    public static int doTsp = 0x3D;

    //checkin
    public static int checkin = 0x65;
    /**取消检出*/
    //cancel checkout
    public static int cancelCheckout = 0x66;
    /** 解 锁 */
    //unlock
    public static int unlock = 0x67;
    //workflow drive
    public static int workflowDrive = 0xC8;
    /**讨论*/
    //discussion
    public static int discussion = 0xC9;
    /**转移分配*/
    public static int updateOwner = 0xCA;
    /**修改备案人*/
    public static int updateActor = 0xCB;
    /**关注*/
    //follow
    public static int collect = 0xCC;
    /**
     * Decimal 205, the form used in message keys such as operate.205 and in fixed-transition
     * lists.
     */
    public static int updateUser = 0xCD;

    /**复制产品*/
    //copy from product
    public static int copyFromProduct = 0xCE;
    /**移至*/
    //move to
    public static int moveTo = 0xCF;
    /**分配至*/
    //assign to
    public static int assignTo = 0xD0;

    /**
     * planMove and workMove are 301 and 302 in decimal, the form in which codes appear in message
     * keys and phase transition strings.
     */
    public static int planMove = 0x12D;
    public static int workMove = 0x12E;
    /** 文档 */
    public static int[][] DOC_OP = {
            /*0*/{scan},
            /*1*/{down},
            /*2*/{newRelease, checkout, rename, edit, updateStatus},
            /*3*/{},
            /*4*/{delete}
    };
    /** 素材 */
    public static int[][] MTR_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{newRelease, newOneOff, saveAs, checkout, rename, edit, assign, lock, upgrade, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /**
     * Like every XXX_OP table, this is looked up by reflection from the type code, e.g. "dbl" maps
     * to DBL_OP. Each row is one menu group, and none (0) entries are padding that is skipped. A
     * permission id n exposes rows 0 to n-1.
     */
    public static int[][] DBL_OP = {
            /*0*/{none, none},
            /*1*/{none, down},
            /*2*/{none, none, saveAs, none, rename, edit, assign, lock, upgrade, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 项目库 */
    public static int[][] PDL_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, saveAs, none, rename, edit, assign, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 产品 */
    public static int[][] PRD_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 供货厂商 */
    public static int[][] SPL_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, saveAs, none, rename, edit, assign, lock, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 分组 */
    public static int[][] GRP_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, saveAs, none, rename, edit, assign, lock, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 项目 */
    public static int[][] PJT_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, none,
            none, updateStatus, none},
            /*3*/{none, delete, none},
            /*4*/{none, none}
    };
    /** 里程碑 */
    public static int[][] MST_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, none,
            newVersion, updateStatus, none},
            /*3*/{none, none, hideVersion},
            /*4*/{none, none, none, none}
    };
    /** 工作计划 */
    public static int[][] PLN_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, none,
            none, none, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 产品需求 */
    public static int[][] PRQ_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, checkout, rename, edit, assign,
            none, updateStatus, none},
            /*3*/{submitTestCases, decomposeTask, decomposePrq},
            /*4*/{delete, none}
    };
    /** 发布 */
    public static int[][] RLS_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 模块 */
    public static int[][] MDL_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 测试用例 */
    public static int[][] TSC_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, checkout, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 测试计划 */
    public static int[][] TSP_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{doTsp, none, none},
            /*4*/{delete, none}
    };
    /** Bug列表 */
    public static int[][] BLD_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 报告 */
    public static int[][] REP_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, assign, updateFile, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };
    /** 模板 */
    public static int[][] PAT_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };

    /** 实体*/
    public static int[][] ENTITY_OP = {
            /*0*/{none, none},
            /*1*/{none, none},
            /*2*/{none, none, none, none, checkout, rename, edit, assign, none, none, updateStatus, none},
            /*3*/{none, none, none},
            /*4*/{delete, none}
    };

    /**
     * Whole-permission right: getOperateByRight compares each right to this string after removing
     * every space, so a stored right written with spaces still matches.
     */
    public static String ALL_RIGHT = "[{\"v\":\"0\",\"n\":\"0\"}]";

    /**
     * Value of "v" that makes splitOperate report full rights, in an entry for the current phase
     * or for the "0" wildcard phase.
     */
    public static String PHASH_ALL_RIGHT = "0";

    /**
     * Entry point for an entity's operation menu. isAll skips every right check; otherwise the
     * rights and the workflow role string decide the permission ids. lcPhaseId restricts the codes
     * to the phase's fixed transitions, and onlyDefault omits the transition part.
     */
    public static List<OperateVo> getEntityOperate(String lcType, boolean isAll, List<String> rights, String wfRoleOperate,
                                                   String lcPhaseId, boolean onlyDefault) throws Exception {
        if (isAll) {
            // Constant.OP_DELETE is used as the single permission id, the same ids that a full
            // right yields in getOperateByRight.
            return getOperate(lcType, lcPhaseId, Constant.OP_DELETE + "", null, onlyDefault);
        } else {
            return getOperateByRight(lcType, rights, wfRoleOperate, lcPhaseId, onlyDefault);
        }
    }

    /**
     * Turns permission ids into OperateVo entries. Default codes come from the type table, each
     * named by the message key operate.<code> and carrying defaultIds, and transition entries
     * follow unless onlyDefault is set. Zero separators from getDefaultOperate are kept, so they
     * become entries with id 0.
     */
    private static List<OperateVo> getOperate(String lcType, String lcPhaseId, String defaultIds, String customIds, boolean onlyDefault) throws Exception {
        List<OperateVo> ops = new ArrayList<>();
        List<Integer> defaultOperates = getDefaultOperate(lcType, defaultIds, false, lcPhaseId);
        String name = null;
        // An empty menu is replaced by a single -1 entry, looked up as operate.-1, so callers
        // always get at least one item.
        if (defaultOperates.isEmpty()) defaultOperates.add(-1);
        for (int i : defaultOperates) {
            name = I18nUtils.getMessage("operate." + i);
            ops.add(new OperateVo(String.valueOf(i), name, Constant.OP_DEFAULT, defaultIds));
        }
        // getEntityFunction reduces the default ids to their largest number for the transition
        // lookup.
        if (!onlyDefault)
            ops.addAll(getTransitions(lcPhaseId, customIds, getEntityFunction(defaultIds)));
        return ops;
    }

    /**
     * Largest integer in a comma-separated id list. Example: "2,5,3" gives 5, and empty input
     * gives 0. Any part that is not an integer makes the whole result 0, so "2,x" gives 0 even
     * though 2 was read first.
     */
    private static int getEntityFunction(String ids) {
        if (StringUtils.isEmpty(ids)) return 0;
        String[] arr = ids.split(",");
        int max = 0;
        try {
            for (String i : arr) {
                if ((Integer.parseInt(i)) > max) max = Integer.parseInt(i);
            }
        } catch (Exception e) {
            max = 0;
        }
        return max;
    }

    /**
     * Builds the menu from per-user right strings and the workflow role's operation ids. Numeric
     * ids up to Constant.OP_DELETE collect in defaultOperate and all others in customOperate. If
     * any source grants everything, the call falls back to the full menu.
     */
    private static List<OperateVo> getOperateByRight(String lcType, List<String> rights, String wfRoleOperate, String lcPhaseId,
                                                     boolean onlyDefault) throws Exception {
        boolean isAll = false;
        // customOperate starts as "0", so appended custom ids follow it, e.g. "0,abc".
        StringBuffer defaultOperate = new StringBuffer(), customOperate = new StringBuffer("0");
        wfRoleOperate = wfRoleOperate == null ? "" : wfRoleOperate;
        // A plain substring search: any occurrence of the OP_DELETE digits in the role string
        // grants the full menu and skips the rights loop.
        if (wfRoleOperate.indexOf(Constant.OP_DELETE + "") >= 0)
            isAll = true;
        else if (StringUtils.isNotEmpty(wfRoleOperate)) defaultOperate.append(wfRoleOperate);

        if (rights != null && !rights.isEmpty() && !isAll) {
            for (String right : rights) {
                if (StringUtils.isEmpty(right)) continue;
                // Spaces are stripped before both the ALL_RIGHT comparison and JSON parsing.
                right = right.replaceAll(" ", "");
                if (RuleUtil.ALL_RIGHT.equals(right)) {
                    isAll = true;
                    break;
                }
                // splitOperate appends to both buffers and returns true only on a phase value of
                // "0"; the first such right ends the loop.
                isAll = splitOperate(right, defaultOperate, customOperate, lcPhaseId);
                if (isAll) break;
            }
        }
        if (isAll)
            return getOperate(lcType, lcPhaseId, Constant.OP_DELETE + "", null, onlyDefault);
        String defaultOps = defaultOperate.toString();
        // Any of these basic permission ids in the default list, again found by substring, drops
        // the custom ids, so getOperate receives null for them.
        boolean hasUpdate = defaultOps.indexOf(Constant.OP_SCAN + "") >= 0 ||
                defaultOps.indexOf(Constant.OP_READ + "") >= 0 || defaultOps.indexOf(Constant.OP_UPDATE + "") >= 0 ||
                defaultOps.indexOf(Constant.OP_MANAGE + "") >= 0 || defaultOps.indexOf(Constant.OP_DELETE + "") >= 0;
        // customOperate, with its leading "0", is passed on only when no basic permission id was
        // found.
        return getOperate(lcType, lcPhaseId, defaultOps, hasUpdate ? null : customOperate.toString(), onlyDefault);
    }

    /**
     * Parses one right, a JSON array of objects whose "n" is a phase id and whose "v" is a comma
     * list of operation ids. Only entries for phaseId or for phase "0" count. Numeric ids not
     * above Constant.OP_DELETE go to defaultOperate and all others to customOperate, each buffer
     * comma-separated. Example: for phase P1, {"n":"P1","v":"abc"} adds abc to customOperate.
     */
    private static boolean splitOperate(String right, StringBuffer defaultOperate,
                                        StringBuffer customOperate, String phaseId) {
        try {
            JSONObject json = null;
            JSONArray jArray = new JSONArray(right);
            int len = jArray == null ? 0 : jArray.length();
            for (int i = 0; i < len; i++) {
                json = new JSONObject(jArray.getString(i));
                String _phaseId = json.getString("n");
                if (phaseId.equals(_phaseId) || "0".equals(_phaseId)) {
                    String value = json.getString("v");
                    // A value of exactly "0" returns at once, leaving any ids already appended
                    // from earlier entries in place.
                    if (PHASH_ALL_RIGHT.equals(value)) return true;
                    for (String id : value.split(",")) {
                        if (StringUtils.isNotEmpty(id)) {
                            if (!StringUtils.isNumber(id) || new Integer(id) > Constant.OP_DELETE) {
                                if (customOperate.length() > 0)
                                    customOperate.append(",");
                                customOperate.append(id);
                            } else {
                                if (defaultOperate.length() > 0)
                                    defaultOperate.append(",");
                                defaultOperate.append(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any parse failure, including a null phaseId once an entry is read, is swallowed and
        // reported as no full right; ids appended before the failure stay in the buffers.
        return false;
    }

    // Lifecycle transitions are not loaded; always yields an empty list.
    private static List<OperateVo> getTransitions(String phaseId, String tranIds, int function) throws Exception {
        List<OperateVo> ops = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        return ops;
    }

    /**
     * Full default menu for a type with no phase filter. Every code of the rows that
     * Constant.OP_DELETE opens is included, and the 0 group separators are dropped.
     */
    public static List<OperateVo> getDefaultOperate(String lcType) {
        List<OperateVo> ops = new ArrayList<>();
        List<Integer> defaultOPs = getDefaultOperate(lcType, Constant.OP_DELETE + "", true, null);
        String name = null;
        for (int i : defaultOPs) {
            if (i == 0) continue;
            name = I18nUtils.getMessage("operate." + i);
            ops.add(new OperateVo(String.valueOf(i), name, Constant.OP_DEFAULT, null));
        }
        return ops;
    }

    /**
     * Reads the operation table for type and returns its codes in row order, with a 0 after each
     * non-empty group except the table's last row. opIds selects how many rows: the highest
     * numeric id between 1 and the row count. With the five-row tables, "3" keeps rows 0 to 2 and
     * "9" alone keeps none. Without allDefault, a code is kept only if the phase's fixed
     * transitions list it. A missing table yields an empty list.
     */
    public static List<Integer> getDefaultOperate(String type, String opIds, boolean allDefault, String lcPhaseId) {
        List<Integer> result = new ArrayList<>();

        try {
            Field field = null;
            // Any type starting with EN uses the shared entity table, and others map by name, e.g.
            // "prq" to PRQ_OP. A type shorter than two characters throws here and is logged below.
            if (type.substring(0, 2).equals("EN"))
                field = RuleUtil.class.getField("ENTITY_OP");
            else
                field = RuleUtil.class.getField(type.toUpperCase() + "_OP");
            if (field == null) return result;
            // The fields are static, so the instance passed to get only satisfies the reflection
            // call.
            int[][] op = (int[][]) field.get(new RuleUtil());
            String[] ids = opIds.split(",");
            int index = 0;
            for (String id : ids) {
                if (StringUtils.isNumber(id)
                        && new Integer(id) > index
                        && new Integer(id) <= op.length) {
                    index = new Integer(id);
                }
            }
            String defaultTran = "";
            // With a phase, its fixed transitions are wrapped in commas, e.g. "6,10" becomes
            // ",6,10,", so the test below matches whole codes only and 1 does not match inside 10.
            // A phase without fixed transitions keeps an empty filter only when its object type is
            // 0. An unknown phase, or any other object type, returns the empty list.
            if (lcPhaseId != null) {
                LifecyclePhaseDO lcPhase = (LifecyclePhaseDO) DaoConstant.getDao().getObject(LifecyclePhaseDO.class, lcPhaseId);
                if (null != lcPhase && !StringUtils.isEmpty(lcPhase.getFixTran())) {
                    defaultTran = "," + lcPhase.getFixTran() + ",";
                } else if (null != lcPhase && new Short((short) 0).equals(lcPhase.getObjectType()))
                    defaultTran = "";
                else
                    return result;
            }

            // From here the PLN type skips the transition filter and shows every code in its
            // selected rows.
            if ("PLN".equals(type))
                allDefault = true;
            // Example: DOC_OP with opIds "3" and allDefault gives 1,0,4,0,11,6,9,10,13,0. The last
            // 0 appears because row 2 is not the final row, even though rows 3 and 4 are not read.
            for (int i = 0; i < op.length && i < index; i++) {
                boolean hasMenu = false;
                for (int j = 0; j < op[i].length; j++) {
                    // Codes of 0 (none) are never added. With allDefault false and no phase, the
                    // empty filter keeps nothing.
                    if (op[i][j] > 0 && (allDefault || defaultTran.indexOf("," + op[i][j] + ",") >= 0)) {
                        result.add(op[i][j]);
                        hasMenu = true;
                    }
                }
                // 0 separates the menu groups
                if (hasMenu && i != op.length - 1)
                    result.add(0);
            }
        } catch (NoSuchFieldException e) {
            // no operation table for this type
        } catch (Exception e) {
            // Reflection, cast and DAO errors end the scan here, and the partial list is still
            // returned.
            LoggerUtils.error(RuleUtil.class, e);
        }
        return result;
    }

    /**
     * Merges field rights of one kind from several JSON right objects; under the key rightType
     * each holds an array of {"n": field name, "v": level}. For each name the highest numeric
     * level wins, e.g. levels 1 and 3 for the same name give 3. Non-numeric levels are ignored,
     * and malformed JSON throws to the caller.
     */
    public static Map splitFiledRight(List<String> rights, String rightType) throws Exception {
        Map<String, Integer> result = new HashMap<>();
        if (rights != null && !rights.isEmpty() && StringUtils.isNotEmpty(rightType)) {
            for (String right : rights) {
                if (StringUtils.isEmpty(right)) continue;
                JSONObject json = new JSONObject(right);
                if (json.has(rightType)) {
                    JSONArray array = json.getJSONArray(rightType);
                    int len = array == null ? 0 : array.length();
                    for (int i = 0; i < len; i++) {
                        json = array.getJSONObject(i);
                        String name = json.getString("n");
                        String r = json.getString("v");
                        if (StringUtils.isNumber(r)) {
                            if (!result.containsKey(name)
                                    || result.get(name) <= new Integer(r)) {
                                result.put(name, new Integer(r));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Five version rule options with ids 0 to 4, labelled from entity.ver.<id>. The option whose
     * id equals selectId is checked, and none is checked when it matches no id.
     */
    public static List<Select> getEditionRuleList(String selectId) {
        List<String> list = Arrays.asList(new String[]{"0", "1", "2", "3", "4"});
        List<Select> selectList = new ArrayList<>();
        Select select = null;
        for (String key : list) {
            select = new Select();
            select.setId(key);
            select.setText(I18nUtils.getMessage("entity.ver." + key));
            if (StringUtils.isEquals(key, selectId)) {
                select.setChecked(true);
            }
            selectList.add(select);
        }
        return selectList;
    }

    /**
     * Same five ids and checking rule as getEditionRuleList, labelled from the entity.split.<id>
     * keys.
     */
    public static List<Select> getConnectSignList(String selectId) {
        List<String> list = Arrays.asList(new String[]{"0", "1", "2", "3", "4"});
        List<Select> selectList = new ArrayList<>();
        Select select = null;
        for (String key : list) {
            select = new Select();
            select.setId(key);
            select.setText(I18nUtils.getMessage("entity.split." + key));
            if (StringUtils.isEquals(key, selectId)) {
                select.setChecked(true);
            }
            selectList.add(select);
        }
        return selectList;
    }

    /**
     * Two code suffix options, SN and TIME, labelled from entity.SN and entity.TIME, with selectId
     * choosing the checked one.
     */
    public static List<Select> getCodeSuffixList(String selectId) {
        List<String> list = Arrays.asList(new String[]{"SN", "TIME"});
        List<Select> selectList = new ArrayList<>();
        Select select = null;
        for (String key : list) {
            select = new Select();
            select.setId(key);
            select.setText(I18nUtils.getMessage("entity." + key));
            if (StringUtils.isEquals(key, selectId)) {
                select.setChecked(true);
            }
            if (StringUtils.isEquals(key, "TIME")) {
                // The TIME label's ######## placeholder is replaced by the current local time as a
                // 14-digit yyyyMMddHHmmss stamp.
                String newDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                select.setText(select.getText().replace("########", newDate));
            }
            selectList.add(select);
        }
        return selectList;
    }

    /**
     * Returns a sample value for one part of a numbering rule: name picks the part (edition
     * number, edition connector or code suffix), and type is the rule constant from EntityDO. Any
     * unmatched name or type gives an empty string.
     */
    public static String getRuleValueByType(String type, String name) {
        String newValue = "";
        if (StringUtils.isEqualsOne(name, "bigEdition", "smallEdition")) {//大版本  小版本
            if (StringUtils.isEquals(EntityDO.ENTITY_RULE_CAP, type)) {//大写字母A
                newValue = "A";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_SM, type)) {//小写字母b
                newValue = "b";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_ONE, type)) {//数字1位
                newValue = "1";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_TWO, type)) {//数字2位
                newValue = "01";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_THREE, type)) {//数字3位
                newValue = "001";
            }
        } else if (StringUtils.isEqualsOne(name, "editionConnect")) {//版本连接符
            if (StringUtils.isEquals(EntityDO.ENTITY_RULE_SPOT, type)) {//.
                newValue = ".";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_ATK, type)) {//*
                newValue = "*";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_XBAR, type)) {//-
                newValue = "-";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_LXBAR, type)) {//_
                newValue = "_";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_WAVE, type)) {//~
                newValue = "~";
            }
        } else if (StringUtils.isEqualsOne(name, "codeSuffix")) {//后缀
            if (StringUtils.isEquals(EntityDO.ENTITY_RULE_SN, type)) {
                // The serial suffix sample is a fixed six-digit first value, while the time suffix
                // comes from the current clock in the same 14-digit form as getCodeSuffixList.
                newValue = "000001";
            } else if (StringUtils.isEquals(EntityDO.ENTITY_RULE_TIME, type)) {
                newValue = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            }
        }
        return newValue;
    }
}
