package com.dream.platform.aop.impl;

import java.util.Map;

import com.dream.common.config.DaoConstant;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.StringUtils;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.util.ExtendUtil;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;

/**
 * <pre>
 * Description: a hook run before and after an operation. A hook class extends it and overrides what it needs;
 * this base lets every operation pass. The hook of a workflow node or transition is the class named in its
 * settings (exeCls); the hook of any other key (AopUtil) is the extension class named as the key
 * (with "_" for "-"). Custom controls of fields (extendClass) are hooks too (FieldUtil).
 * </pre>
 */
public class Aop {

	/**
	 * the hook of the key (AopUtil), null when none is set
	 */
	public static Aop getInstance(String key) {
		String className;
		if (key.startsWith(AopUtil.WF_NODE)) {
			NodeDO node = DaoConstant.getDao().getObject(NodeDO.class, key.substring(AopUtil.WF_NODE.length()));
			className = node == null ? null : node.getExeCls();
		} else if (key.startsWith(AopUtil.WF_TRAN)) {
			TransitionDO tran = DaoConstant.getDao().getObject(TransitionDO.class, key.substring(AopUtil.WF_TRAN.length()));
			className = tran == null ? null : tran.getExeCls();
		} else {
			className = key.replace('-', '_');
			if (ExtendUtil.loader.getResource(className.replace('.', '/') + ".class") == null) {
				return null;
			}
		}
		if (StringUtils.isEmpty(className)) {
			return null;
		}
		try {
			Class<?> c = ExtendUtil.loader.loadClass(className.trim());
			if (Aop.class.isAssignableFrom(c)) {
				return (Aop) c.getDeclaredConstructor().newInstance();
			}
		} catch (ReflectiveOperationException e) {
			LoggerUtils.error(Aop.class, "AOP class of " + key + " cannot be loaded", e);
		}
		return null;
	}

	/**
	 * before a page (form) is shown: may put data for the page into the map
	 */
	public void prepare(Map<String, Object> dataMap) {
	}

	/**
	 * before the operation: an answer that is not a success stops it
	 */
	public AopReturn before(AopData data) {
		return new AopReturn();
	}

	/**
	 * after the operation
	 */
	public AopReturn after(AopData data) {
		return new AopReturn();
	}
}
