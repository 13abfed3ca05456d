package com.dream.common.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.vo.DataVo;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.PjtRecDO;
import com.dream.system.domain.OperateRecordDO;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;

/**
 * <pre>
 * Description: operation records: of an object, of a project (its dynamics) and of the whole system,
 * and the change remarks they keep
 * </pre>
 */
public class RecordUtils {

	private static final String CHANGE_SIGN = "&nbsp;&nbsp;<span class='yellow-light'>修改为</span>&nbsp;&nbsp;";
	private static final String ROLLBACK_SIGN = "&nbsp;&nbsp;<span class='yellow-light'>回退到</span>&nbsp;&nbsp;";

	/**
	 * saves an operation record of the object in the record table of its type
	 */
	public static void saveOperateRecord(String objectId, String objectType, String tranId, String remark, String userId) {
		Object record = StringUtils.getObjectByEntityName(StringUtils.getEntityRecordName(objectType));
		BeanWrapper bean = new BeanWrapperImpl(record);
		Date now = new Date();
		bean.setPropertyValue("id", ConstantUtils.getID());
		bean.setPropertyValue("objectId", objectId);
		bean.setPropertyValue(bean.isWritableProperty("type") ? "type" : "transitionId", tranId);
		bean.setPropertyValue("remark", remark);
		bean.setPropertyValue("isValid", Constant.VALID_Y);
		bean.setPropertyValue("creatorId", userId);
		bean.setPropertyValue("createdTime", now);
		if (bean.isWritableProperty("modifyId")) {
			bean.setPropertyValue("modifyId", userId);
			bean.setPropertyValue("modifyTime", now);
		}
		DaoConstant.getDao().saveObject(record);
	}

	/**
	 * saves a dynamic of the project: an operation (type) on a target object
	 */
	public static void savePjtDynamics(String projectId, String type, String remark, String userId, String targetId,
			String targetType, String targetName) {
		PjtRecDO rec = new PjtRecDO();
		rec.setId(ConstantUtils.getID());
		rec.setObjectId(projectId);
		rec.setType(type);
		rec.setRemark(remark);
		rec.setCreatorId(userId);
		rec.setCreatedTime(new Date());
		rec.setTargetId(targetId);
		rec.setTargetType(targetType);
		rec.setTargetName(targetName);
		rec.setIsValid(Constant.VALID_Y);
		DaoConstant.getDao().saveObject(rec);
	}

	/** renames the target in the dynamics of the project */
	public static void updatePjtDynamicsName(String projectId, String targetId, String targetType, String targetName) {
		DaoConstant.getDao().executeByHql("update PjtRecDO set targetName = ? where objectId = ? and targetId = ? and targetType = ?",
				targetName, projectId, targetId, targetType);
	}

	/**
	 * saves a record of the system operation log (user, operation, object, request address)
	 */
	public static void saveSystemOperateRecord(String userId, String transitionId, String objectType, String objectId,
			String objectName, String remark) {
		OperateRecordDO record = new OperateRecordDO();
		record.setId(ConstantUtils.getID());
		record.setOpUserId(userId);
		record.setOpTime(new Date());
		record.setTransitionId(transitionId);
		record.setTransitionName(getOperateName(transitionId));
		record.setObjectType(objectType);
		record.setObjectTypeName(getObjectTypeName(objectType));
		record.setObjectId(objectId);
		record.setObjectName(objectName);
		record.setRemark(remark);
		HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
		if (request != null) {
			record.setIp(request.getRemoteAddr());
		}
		DaoConstant.getDao().saveObject(record);
	}

	/** the name of an operation: a workflow or lifecycle transition, or a default operation */
	private static String getOperateName(String transitionId) {
		if (StringUtils.isEmpty(transitionId)) {
			return "";
		}
		TransitionDO transition = DaoConstant.getDao().getObject(TransitionDO.class, transitionId);
		if (transition != null) {
			return transition.getName();
		}
		LifecycleTransitionDO lifeTran = DaoConstant.getDao().getObject(LifecycleTransitionDO.class, transitionId);
		return lifeTran != null ? lifeTran.getName() : I18nUtils.getMessage("operate." + transitionId);
	}

	/** the name of a custom object or workflow type, else the type */
	private static String getObjectTypeName(String objectType) {
		EntityDO entity = ConstantUtils.getEntityByIdFromCache(objectType);
		if (entity != null) {
			return entity.getName();
		}
		WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(objectType);
		return workflow != null ? workflow.getName() : objectType;
	}

	/** "name: old changed to new" (new in red when there was none, old struck out when there is none) */
	public static String getChangeRemark(String name, String oldValue, String newValue) {
		if (StringUtils.isEmpty(oldValue)) {
			return name + "：&nbsp;<span style='color: red'>" + newValue + "</span>&nbsp;\n";
		}
		if (StringUtils.isEmpty(newValue)) {
			return name + "：&nbsp;<s><span style='color: red'>" + oldValue + "</span></s>&nbsp;\n";
		}
		return name + "：" + oldValue + CHANGE_SIGN + newValue + "\n";
	}

	/** "name: value" */
	public static String getChangeRemarkOne(String name, String value) {
		return name + "：" + value + "\n";
	}

	/** the change remark of a workflow going from node curNode to toNode */
	public static String getTransferRemark(String toNode, String curNode) {
		return getChangeRemark("状态", curNode, toNode);
	}

	/** the change remark of a workflow rolled back from node curNode to toNode */
	public static String getRollBackRemark(String toNode, String curNode) {
		return "状态：" + curNode + ROLLBACK_SIGN + toNode + "\n";
	}

	/** the change remark of one field value ("" when unchanged) */
	public static String appendRemark(String showName, String colName, String objectType, String oldValue, String newValue, String htmlType) {
		if (isSame(oldValue, newValue, htmlType)) {
			return "";
		}
		return getChangeRemark(showName, escape(oldValue), escape(newValue));
	}

	/**
	 * the change remark of an edit of a custom object: the fields whose posted value differs from the stored one
	 */
	@SuppressWarnings("unchecked")
	public static String getChangeContent(String objectType, DataVo dataVo, Map<String, Object> params) {
		StringBuilder remark = new StringBuilder();
		List<FieldDO> fields = DaoConstant.getDao().getAllByHql("select t from FieldDO t, FieldNumDO tn where t.id = tn.fieldId"
				+ " and t.isValid = 'Y' and tn.objectType = ? order by tn.orderNum", objectType);
		for (FieldDO field : fields) {
			String colName = field.getColName();
			if (!params.containsKey(colName)) {
				continue;
			}
			String oldValue = dataVo.getIdentity(colName);
			String newValue = ParameterUtil.getParameterValue(colName, params);
			if (!isSame(oldValue, newValue, field.getHtmlType())) {
				remark.append(getChangeRemark(field.getShowName(), show(field, oldValue), show(field, newValue)));
			}
		}
		return remark.toString();
	}

	/** the display text of a stored value */
	private static String show(FieldDO field, String value) {
		Object show = PropertyUtil.getShowValue(field, value);
		return escape(show == null ? "" : String.valueOf(show));
	}

	/** whether two values are the same (dates by day, numbers by value) */
	private static boolean isSame(String oldValue, String newValue, String htmlType) {
		oldValue = oldValue == null ? "" : oldValue.trim();
		newValue = newValue == null ? "" : newValue.trim();
		if (FieldDO.FIELD_TYPE_DATE.equals(htmlType)) {
			oldValue = oldValue.length() > 10 ? oldValue.substring(0, 10) : oldValue;
			newValue = newValue.length() > 10 ? newValue.substring(0, 10) : newValue;
		} else if (FieldDO.FIELD_TYPE_NUMBER.equals(htmlType) && !oldValue.isEmpty() && !newValue.isEmpty()) {
			try {
				return new BigDecimal(oldValue).compareTo(new BigDecimal(newValue)) == 0;
			} catch (NumberFormatException e) {
				return oldValue.equals(newValue);
			}
		}
		return oldValue.equals(newValue);
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
