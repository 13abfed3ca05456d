package com.dream.entity.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dream.common.config.Constant;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.vo.OperateVo;
import com.dream.platform.tab.util.TabUtil;
import com.dream.system.util.PermissionUtils;

/**
 * <pre>
 * Description: fits the operations a user has on a record (RuleUtil) to the record's version state:
 * check-out is offered on a current version nobody holds; the holder of a check-out gets check-in and cancel
 * check-out; while a record is checked out, or on a history version, nothing that changes it is offered
 * </pre>
 */
public class OperateUtil {

	/** operations that change the record */
	private static final List<Integer> CHANGE_OPS = Arrays.asList(RuleUtil.lock, RuleUtil.upgrade,
			RuleUtil.rename, RuleUtil.edit, RuleUtil.newRelease, RuleUtil.newOneOff, RuleUtil.updateStatus,
			RuleUtil.updateLifeCycle, RuleUtil.updateRelate, RuleUtil.delete, RuleUtil.newVersion, RuleUtil.assign,
			RuleUtil.updateFile);
	/** changes not made on a check-out copy */
	private static final List<Integer> COPY_LOCKED_OPS = Arrays.asList(RuleUtil.lock, RuleUtil.upgrade, RuleUtil.newRelease,
			RuleUtil.newOneOff, RuleUtil.delete, RuleUtil.newVersion);

	/**
	 * the operations to offer
	 * @param list the operations of the user's rights (RuleUtil.getEntityOperate), may be null
	 * @param onlyDefault only the default operations (the buttons under the page)
	 * @param belongId the project or product the record is shown in: its edit and delete rights on the tab of the
	 *        object type (PermissionUtils) add these operations
	 */
	public static List<OperateVo> operateDispose(String objectType, List<OperateVo> list, BaseEntity base, String userId,
			boolean onlyDefault, String belongId) {
		List<OperateVo> result = new ArrayList<OperateVo>();
		if (list != null) {
			for (OperateVo vo : list) {
				// "0" separates the menu groups, "-1" is no operation
				if (!"0".equals(vo.getId()) && !"-1".equals(vo.getId())
						&& (!onlyDefault || Constant.OP_DEFAULT.equals(vo.getType()))) {
					result.add(vo);
				}
			}
		}
		if (base == null) {
			return result;
		}
		if (StringUtils.isNotEmpty(belongId)) {
			addBelongOperate(result, objectType, belongId, userId);
		}
		Integer versionType = base.getVersionType();
		String holder = base.getCheckOutUserId();
		boolean isHistory = Constant.VERSION_TYPE_CHECKIN_HIS.equals(versionType) || Constant.VERSION_TYPE_REVISION_HIS.equals(versionType);
		// the check-out copy is changed by its holder, but released, deleted ... only through the original
		boolean isHeldCopy = Constant.VERSION_TYPE_CHECKOUT.equals(versionType) && userId.equals(holder);
		boolean canCheckout = StringUtils.isEmpty(holder) && versionType != null
				&& versionType >= Constant.VERSION_TYPE_REVISION_HIS && versionType <= Constant.VERSION_TYPE_REVISION;
		List<OperateVo> disposed = new ArrayList<OperateVo>();
		for (OperateVo vo : result) {
			int id = StringUtils.isNumber(vo.getId()) ? Integer.parseInt(vo.getId()) : -1;
			if (id == RuleUtil.checkout) {
				if (canCheckout) {
					disposed.add(vo);
				}
				if (userId.equals(holder)) {
					disposed.add(newOperate(RuleUtil.checkin));
					disposed.add(newOperate(RuleUtil.cancelCheckout));
				}
			} else if (!CHANGE_OPS.contains(id)
					|| (isHeldCopy ? !COPY_LOCKED_OPS.contains(id) : !isHistory && StringUtils.isEmpty(holder))) {
				disposed.add(vo);
			}
		}
		return disposed;
	}

	/** adds edit and delete when the user's roles in the project or product give them on the object type's tab */
	private static void addBelongOperate(List<OperateVo> result, String objectType, String belongId, String userId) {
		String key = objectType;
		if ("DOC".equals(objectType)) {
			key = TabUtil.TAB_DOC;
		} else if ("PRQ".equals(objectType)) {
			key = TabUtil.TAB_DEMAND;
		} else if ("TSC".equals(objectType)) {
			key = TabUtil.TAB_TEST;
		}
		JSONObject tabRights = new JSONObject(String.valueOf(PermissionUtils.getProjectOrProductRolePerms(belongId, userId)[2]));
		List<String> rights = StringUtils.getListFromString(tabRights.optString(key), ",");
		if (rights.contains("EDIT") && !hasOperate(result, RuleUtil.edit)) {
			result.add(newOperate(RuleUtil.edit));
		}
		if (rights.contains("DEL") && !hasOperate(result, RuleUtil.delete)) {
			result.add(newOperate(RuleUtil.delete));
		}
	}

	private static boolean hasOperate(List<OperateVo> list, int id) {
		for (OperateVo vo : list) {
			if (String.valueOf(id).equals(vo.getId())) {
				return true;
			}
		}
		return false;
	}

	private static OperateVo newOperate(int id) {
		return new OperateVo(String.valueOf(id), I18nUtils.getMessage("operate." + id), Constant.OP_DEFAULT, null);
	}
}
