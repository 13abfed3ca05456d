/*
 * Keeps lifecycles, the phase catalogue of each object type, the lifecycle phases that place
 * catalogue phases inside a lifecycle, and the transitions between lifecycle phases, all stored
 * through HQL on HqlDao. Order is held in orderNum fields: inserts shift later rows up by one, and
 * a record's predecessor is the valid row of the same scope with the nearest lower orderNum.
 * Lifecycles and phases are also written to the ConstantUtils caches, which the option builders
 * read to turn phase ids into names. A transition whose type is DERIVE and that targets a workflow
 * also edits that workflow's Activiti editor model, adding an event node and a sequence flow, and
 * removes them again when the target changes or the transition is deleted. Many read methods log
 * exceptions and return null, an empty list or a partly filled object, so callers must check what
 * they get back.
 */
package com.dream.entity.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.service.LifecycleService;
import com.dream.entity.util.RuleUtil;
import com.dream.entity.vo.OperateVo;
import com.dream.field.domain.DataOptionDO;
import com.dream.field.util.FieldUtil;
import com.dream.platform.service.impl.ReportChartServiceImpl;
import com.dream.system.domain.PageDO;
import com.dream.system.service.PageService;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.service.impl.InstanceServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * <pre>
 * 功能说明：生命周期业务实现类
 * </pre>
 */
@Service
public class LifecycleServiceImpl implements LifecycleService {
	/**
	 * Runs the HQL queries and entity loads, saves and deletes; every query here binds values to
	 * positional ? parameters in the order they appear.
	 */
	@Autowired
	private HqlDao hqlDao;
	/**
	 * Used to delete derive pages, both the one bound to a deleted transition and any pages of an
	 * object type still flagged invalid.
	 */
	@Autowired
	private PageService pageService;
	/**
	 * Activiti repository that holds the editor JSON of the workflow models that derive
	 * transitions modify.
	 */
	@Autowired
	private RepositoryService repositoryService;

	/**
	 * Loads a lifecycle and fills in its predecessor and localised status name. The predecessor
	 * query sorts ascending and takes the last row, so with valid lifecycles at orderNum 1, 2 and
	 * 4, a lifecycle at 4 gets the one at 2. Any failure, including an unknown id, is logged and
	 * whatever was loaded so far is returned, which may be null.
	 */
	@Override
	public LifecycleDO get(String id) {
		LifecycleDO lifecycle = null;
		try {
			lifecycle = hqlDao.getObject(LifecycleDO.class, id);
			LifecycleDO preLifecycle = hqlDao
					.getLastObjectByHql("from LifecycleDO where isValid = 'Y' and objectType = ? and orderNum < ? order by orderNum", lifecycle.getObjectType(), lifecycle.getOrderNum());
			if (preLifecycle != null) {
				lifecycle.setPreLifecycleId(preLifecycle.getId());
				lifecycle.setPreLifecycleName(preLifecycle.getName());
			}
			// The status label comes from the message key "lifecycle.status." followed by the
			// status value, so each status value needs a matching message key.
			lifecycle.setStatusName(I18nUtils.getMessage("lifecycle.status." + lifecycle.getStatus()));
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return lifecycle;
	}

	/**
	 * Inserts or updates a lifecycle and returns its id, or null on failure. On failure it marks
	 * the transaction rollback-only rather than rethrowing, so a failed start phase also undoes
	 * the lifecycle insert.
	 */
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	@Override
	public String saveOrUpdate(LifecycleDO lifecycle) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			LifecycleDO newLifecycle = lifecycle;
			boolean isNew = false;
			if (StringUtils.isNotEmpty(lifecycle.getId())) {
				// Reloads the stored record so that only name, predecessor, status and remark come
				// from the input. Creator, validity, default flag and object type keep their
				// stored values.
				newLifecycle = get(lifecycle.getId());
				newLifecycle.setName(lifecycle.getName());
				newLifecycle.setPreLifecycleId(lifecycle.getPreLifecycleId());
				newLifecycle.setStatus(lifecycle.getStatus());
				newLifecycle.setRemark(lifecycle.getRemark());
			} else {
				isNew = true;
				newLifecycle.setId(ConstantUtils.getID());
				newLifecycle.setCreatorId(userId);
				newLifecycle.setCreatedTime(curDate);
				newLifecycle.setIsValid(Constant.VALID_Y);
				newLifecycle.setIsDefault(Constant.VALID_N);
			}
			newLifecycle.setModifyId(userId);
			newLifecycle.setModifyTime(curDate);
			// The position is recomputed from the chosen predecessor on every save, not only on
			// insert, so changing preLifecycleId moves the lifecycle.
			newLifecycle.setOrderNum(ConstantUtils.getOrderNumByType("LIFECYCLE", newLifecycle.getPreLifecycleId(), newLifecycle.getObjectType(), ""));
			hqlDao.saveOrUpdateObject(newLifecycle);
			// Only a new lifecycle gets a start phase; it needs the generated id and the object
			// type, so it must follow the save above.
			if (isNew) {
				saveStartPhase(newLifecycle.getId(), newLifecycle.getObjectType());
			}
			// Refreshes the cache with the saved instance so that later cache lookups by id see
			// the new name and order without a reload.
			ConstantUtils.lifecycleCacheMap.put(newLifecycle.getId(), newLifecycle);
			return newLifecycle.getId();
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		return null;
	}

	/**
	 * Creates the first lifecycle phase of a new lifecycle: orderNum 1, type 0 and no phaseId. Its
	 * allowed operations are the default operations of the object type.
	 */
	private void saveStartPhase(String lifecycleId, String objectType) throws Exception {
		List<OperateVo> list = RuleUtil.getDefaultOperate(objectType);
		StringBuffer fixTran = new StringBuffer();
		StringBuffer exeClass = new StringBuffer();
		int i = 0;
		// For operations A and B this builds fixTran ",A,B", where each id carries a leading
		// comma, and tranExeCls [{"n":"A"},{"n":"B"}]. With no default operations the results are
		// "" and "[]".
		for (OperateVo vo : list) {
			fixTran.append(",");
			fixTran.append(vo.getId());
			// The counter keeps the JSON array free of a leading comma, while fixTran keeps one
			// before every id.
			if (i > 0) {
				exeClass.append(",");
			}
			exeClass.append("{\"n\":\"" + vo.getId() + "\"}");
			i++;
		}

		LifecyclePhaseDO phase = new LifecyclePhaseDO();
		phase.setId(ConstantUtils.getID());
		phase.setLifecycleId(lifecycleId);
		phase.setOrderNum(1);
		phase.setType(0);
		phase.setObjectType(objectType);
		phase.setFixTran(fixTran.toString());
		phase.setTranExeCls("[" + exeClass.toString() + "]");
		phase.setIsValid(Constant.VALID_Y);
		// The phase id must already be set here because toId embeds it.
		phase.setToId("[{\"o\":\"1\",\"v\":\"" + phase.getId() + "\"}]");//默认直接跳转当前阶段
		hqlDao.saveObject(phase);
	}

	/**
	 * Deletes the given comma-separated lifecycles and every lifecycle phase that belongs to them.
	 * It returns 0 on success and 1 on failure, after marking the transaction rollback-only so
	 * that neither delete stays.
	 */
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	@Override
	public int remove(String ids) {
		try {
			List<String> idList = StringUtils.getListFromString(ids, ",");
			// placeholders gives one ? per id, so "a,b" becomes "in(?,?)" and each id is bound as
			// a parameter instead of being pasted into the HQL.
			hqlDao.executeByHql("delete from LifecycleDO where id in(" + placeholders(idList.size()) + ")", idList.toArray());
			hqlDao.executeByHql("delete from LifecyclePhaseDO where lifecycleId in(" + placeholders(idList.size()) + ")", idList.toArray());
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
		}
		return 1;
	}

	/**
	 * Same predecessor and status-name logic as get, applied to catalogue phases of one object
	 * type, with message keys prefixed "phase.status.".
	 */
	@Override
	public PhaseDO getPhase(String id) {
		PhaseDO phase = null;
		try {
			phase = hqlDao.getObject(PhaseDO.class, id);
			PhaseDO prePhase = hqlDao
					.getLastObjectByHql("from PhaseDO where isValid = 'Y' and objectType = ? and orderNum < ? order by orderNum", phase.getObjectType(), phase.getOrderNum());
			if (prePhase != null) {
				phase.setPrePhaseId(prePhase.getId());
				phase.setPrePhaseName(prePhase.getName());
			}
			phase.setStatusName(I18nUtils.getMessage("phase.status." + phase.getStatus()));
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return phase;
	}

	/**
	 * Loads a lifecycle phase and fills in its predecessor within the lifecycle passed in, not the
	 * one stored on the record. If the predecessor has no phaseId, as with the start phase, it is
	 * given the fixed label. If its phase is not found in the cache, preName stays unset.
	 */
	@Override
	public LifecyclePhaseDO getLifecyclePhase(String id, String lifecycleId) {
		LifecyclePhaseDO lifecyclePhase = null;
		try {
			lifecyclePhase = hqlDao.getObject(LifecyclePhaseDO.class, id);
			LifecyclePhaseDO preLifecyclePhase = hqlDao
					.getLastObjectByHql("from LifecyclePhaseDO where isValid = 'Y' and lifecycleId = ? and orderNum < ? order by orderNum", lifecycleId, lifecyclePhase.getOrderNum());
			if (preLifecyclePhase != null) {
				lifecyclePhase.setPreId(preLifecyclePhase.getId());
				if (StringUtils.isEmpty(preLifecyclePhase.getPhaseId())) {
					lifecyclePhase.setPreName("初始化");
				} else {
					PhaseDO phase = ConstantUtils.getPhaseByIdFromCache(preLifecyclePhase.getPhaseId(), lifecyclePhase.getObjectType());
					if (phase != null) {
						lifecyclePhase.setPreName(phase.getName());
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return lifecyclePhase;
	}

	/**
	 * Returns the valid lifecycles of an object type in orderNum order and refreshes the cache
	 * with each of them. It returns null on failure, not an empty list.
	 */
	@Override
	public List<LifecycleDO> getLifecycleList(String objectType) {
		try {
			List<LifecycleDO> lifecycleList = hqlDao.getAllByHql("from LifecycleDO where isValid = 'Y' and objectType = ? order by orderNum", objectType);
			if (StringUtils.isNotEmpty(lifecycleList)) {
				for (LifecycleDO lifecycle : lifecycleList) {
					ConstantUtils.lifecycleCacheMap.put(lifecycle.getId(), lifecycle);
				}
			}
			return lifecycleList;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return null;
	}

	/**
	 * Same as getLifecycleList but for catalogue phases and the phase cache; null on failure.
	 */
	@Override
	public List<PhaseDO> getPhaseList(String objectType) {
		try {
			List<PhaseDO> phaseList = hqlDao.getAllByHql("from PhaseDO where isValid = 'Y' and objectType = ? order by orderNum", objectType);
			if (StringUtils.isNotEmpty(phaseList)) {
				for (PhaseDO phase : phaseList) {
					ConstantUtils.phaseCacheMap.put(phase.getId(), phase);
				}
			}
			return phaseList;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return null;
	}

	/**
	 * Builds predecessor options for a lifecycle editor. The lifecycle being edited is left out so
	 * it cannot be its own predecessor, and the current predecessor is pre-checked. It returns an
	 * empty list on any failure.
	 */
	@Override
	public List<Select> getPreLifecycleList(String objectType, String curLifecycleId, String preLifecycleId) {
		List<Select> selectList = new ArrayList<>();
		try {
			List<LifecycleDO> list = getLifecycleList(objectType);
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (LifecycleDO lifecycle : list) {
					if (StringUtils.isEquals(lifecycle.getId(), curLifecycleId)) {
						continue;
					}
					select = new Select();
					select.setId(lifecycle.getId());
					select.setText(lifecycle.getName());
					if (StringUtils.isEquals(lifecycle.getId(), preLifecycleId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * Wraps each valid lifecycle of the object type as a flat tree node of id and name, with no
	 * children. The result is empty when there are none or the lookup failed.
	 */
	@Override
	public List<Tree<DataOptionDO>> getAllLifecycleListByObjectType(String objectType) {
		List<LifecycleDO> list = getLifecycleList(objectType);
		List<Tree<DataOptionDO>> trees = new ArrayList<>();
		Tree<DataOptionDO> tree = null;
		if (StringUtils.isNotEmpty(list)) {
			for (LifecycleDO lifecycle : list) {
				tree = new Tree<>();
				tree.setId(lifecycle.getId());
				tree.setText(lifecycle.getName());
				trees.add(tree);
			}
		}
		return trees;
	}

	/**
	 * Lists the lifecycle phases a record can be in, as tree nodes keyed by lifecycle phase id. An
	 * explicit lifecycleId in dataMap wins. Otherwise the lifecycle comes from the record's type
	 * through the cache. If the type has none, all lifecycle phases of the object type are listed.
	 * There is no catch here, so a failing cache lookup propagates to the caller.
	 */
	@Override
	public List<Tree<DataOptionDO>> getAllLifecyclePhaseListByTypeIdOrLifecycleId(Map<String, Object> dataMap, String objectType) {
		List<Tree<DataOptionDO>> trees = new ArrayList<>();
		String typeId = MapUtils.getString(dataMap, FieldUtil.FIELD_NAME_TYPEID);
		String lifecycleId = MapUtils.getString(dataMap, FieldUtil.FIELD_NAME_LIFECYCLEID);
		String phaseId = MapUtils.getString(dataMap, FieldUtil.FIELD_NAME_PHASEID);
		// With no lifecycle, no type or no object type there is nothing to resolve, so an empty
		// list is returned.
		if ((StringUtils.isEmpty(lifecycleId) && StringUtils.isEmpty(typeId)) || StringUtils.isEmpty(objectType)) {
			return trees;
		}
		if (StringUtils.isEmpty(lifecycleId) && StringUtils.isNotEmpty(typeId)) {
			TypeDO type = ConstantUtils.getTypeByIdFromCache(typeId, objectType);
			lifecycleId = type.getLifecycleId();
		}
		List<LifecyclePhaseDO> list = null;
		if (StringUtils.isNotEmpty(lifecycleId)) {
			list = getLifecyclePhaseList(lifecycleId);
		} else {
			list = getLifecyclePhaseListByObjectType(objectType);
		}
		Tree<DataOptionDO> tree = null;
		if (StringUtils.isNotEmpty(list)) {
			PhaseDO phase = null;
			for (LifecyclePhaseDO lifePhase : list) {
				tree = new Tree<>();
				tree.setId(lifePhase.getId());
				// An entry with no phaseId is the start phase. It is checked when the record has
				// no phase yet; other entries are checked when their catalogue phase id equals the
				// record's phaseId.
				if (StringUtils.isEmpty(lifePhase.getPhaseId())) {
					tree.setText("初始化");
					if (StringUtils.isEmpty(phaseId)) {
						tree.setChecked(true);
					}
				} else {
					phase = ConstantUtils.getPhaseByIdFromCache(lifePhase.getPhaseId(), objectType);
					tree.setText(phase.getName());
					if (phase.getId().equals(phaseId)) {
						tree.setChecked(true);
					}
				}
				trees.add(tree);
			}
		}
		return trees;
	}

	/**
	 * Predecessor options for a catalogue phase; it works like getPreLifecycleList over
	 * getPhaseList.
	 */
	@Override
	public List<Select> getPrePhaseList(String objectType, String curPhaseId, String prePhaseId) {
		List<Select> selectList = new ArrayList<>();
		try {
			List<PhaseDO> list = getPhaseList(objectType);
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (PhaseDO phase : list) {
					if (StringUtils.isEquals(phase.getId(), curPhaseId)) {
						continue;
					}
					select = new Select();
					select.setId(phase.getId());
					select.setText(phase.getName());
					if (StringUtils.isEquals(phase.getId(), prePhaseId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * Inserts or updates a catalogue phase and returns its id. It does not catch, so failures
	 * reach the caller. On update only the name, predecessor, status, remark and colours are taken
	 * from the input.
	 */
	@Override
	public String saveOrUpdatePhase(PhaseDO phase) throws Exception {
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();
		PhaseDO newPhase = phase;
		if (StringUtils.isNotEmpty(phase.getId())) {
			newPhase = getPhase(phase.getId());
			newPhase.setName(phase.getName());
			newPhase.setPrePhaseId(phase.getPrePhaseId());
			newPhase.setStatus(phase.getStatus());
			newPhase.setRemark(phase.getRemark());
			newPhase.setBgColor(phase.getBgColor());
			newPhase.setFColor(phase.getFColor());
		} else {
			newPhase.setId(ConstantUtils.getID());
			newPhase.setCreatorId(userId);
			newPhase.setCreatedTime(curDate);
			newPhase.setIsValid(Constant.VALID_Y);
		}
		newPhase.setModifyId(userId);
		newPhase.setModifyTime(curDate);

		// Opens a slot after the predecessor. If the predecessor is at 2 and phases sit at 1, 2
		// and 3, the one at 3 moves to 4 and this phase takes 3. With no predecessor every phase
		// of the object type moves up by one and this one takes 1. prePhaseId must name a loadable
		// phase, because getPhase returns null on failure.
		if (StringUtils.isNotEmpty(newPhase.getPrePhaseId())) {
			PhaseDO prePhase = getPhase(newPhase.getPrePhaseId());
			newPhase.setOrderNum(prePhase.getOrderNum() + 1);
			hqlDao.executeByHql("update PhaseDO set orderNum = orderNum + 1 where orderNum > ? and objectType = ?", prePhase.getOrderNum(), newPhase.getObjectType());
		} else {
			newPhase.setOrderNum(1);
			hqlDao.executeByHql("update PhaseDO set orderNum = orderNum + 1 where objectType = ?", newPhase.getObjectType());
		}
		hqlDao.saveOrUpdateObject(newPhase);
		// Keeps the phase cache in step so that option lists show the new name at once.
		ConstantUtils.phaseCacheMap.put(newPhase.getId(), newPhase);
		return newPhase.getId();
	}

	/**
	 * Predecessor options for a lifecycle phase inside one lifecycle. The entry being edited is
	 * skipped, the start phase shows the fixed label, and a phase missing from the cache gives an
	 * option with no text.
	 */
	@Override
	public List<Select> getPreLifecyclePhaseList(String lifecycleId, String curId, String preId, boolean isNew) {
		List<Select> selectList = new ArrayList<>();
		try {
			List<LifecyclePhaseDO> list = getLifecyclePhaseList(lifecycleId);
			PhaseDO phase = null;
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (LifecyclePhaseDO lifecyclePhase : list) {
					if (StringUtils.isEquals(lifecyclePhase.getId(), curId)) {
						continue;
					}
					select = new Select();
					select.setId(lifecyclePhase.getId());
					if (StringUtils.isEmpty(lifecyclePhase.getPhaseId())) {
						select.setText("初始化");
					} else {
						phase = ConstantUtils.getPhaseByIdFromCache(lifecyclePhase.getPhaseId(), lifecyclePhase.getObjectType());
						if (phase != null) {
							select.setText(phase.getName());
						}
					}
					if (StringUtils.isEquals(lifecyclePhase.getId(), preId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
				if (StringUtils.isEmpty(preId) && isNew) {
					selectList.get(0).setChecked(true);//新建的默认选中第一个
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * Returns the valid lifecycle phase of the same lifecycle with the nearest lower orderNum, or
	 * null when there is none or the query failed.
	 */
	@Override
	public LifecyclePhaseDO getPreLifecyclePhase(LifecyclePhaseDO lifecyclePhase) {
		try {
			LifecyclePhaseDO preLifecyclePhase = hqlDao
					.getLastObjectByHql("from LifecyclePhaseDO where isValid = 'Y' and lifecycleId = ? and orderNum < ? order by orderNum", lifecyclePhase.getLifecycleId(), lifecyclePhase
							.getOrderNum());
			return preLifecyclePhase;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return null;
	}

	/**
	 * Valid lifecycle phases of one lifecycle in order; null on failure.
	 */
	@Override
	public List<LifecyclePhaseDO> getLifecyclePhaseList(String lifecycleId) {
		try {
			List<LifecyclePhaseDO> lifecyclePhaseList = hqlDao.getAllByHql("from LifecyclePhaseDO where isValid = 'Y' and lifecycleId = ? order by orderNum", lifecycleId);
			return lifecyclePhaseList;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return null;
	}

	/**
	 * Valid lifecycle phases of every lifecycle of an object type, in orderNum order;
	 * getAllLifecyclePhaseListByTypeIdOrLifecycleId uses it when no lifecycle can be resolved.
	 */
	public List<LifecyclePhaseDO> getLifecyclePhaseListByObjectType(String objectType) {
		try {
			List<LifecyclePhaseDO> lifecyclePhaseList = hqlDao.getAllByHql("from LifecyclePhaseDO where isValid = 'Y' and objectType = ? order by orderNum", objectType);
			return lifecyclePhaseList;
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return null;
	}

	/**
	 * Lists catalogue phases that can still be added to a lifecycle. They must be valid, have the
	 * running status and belong to the object type. The not-exists subquery drops phases this
	 * lifecycle already uses, so none is offered twice. The first option is pre-checked.
	 */
	@Override
	public List<Select> getPhaseExcludeExistsList(String objectType, String lifecycleId) {
		List<Select> selectList = new ArrayList<>();
		try {
			List<PhaseDO> list = hqlDao.getAllByHql("from PhaseDO p where p.isValid = 'Y' and p.status = ? and p.objectType = ? and not exists(select 1 from LifecyclePhaseDO lp where lp.phaseId = p.id "
					+ "and lp.lifecycleId = ?) order by p.orderNum ", Integer.valueOf(Constant.PHASE_STATUS_RUNNING), objectType, lifecycleId);
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				int i = 0;
				for (PhaseDO phase : list) {
					select = new Select();
					if (i == 0) {
						select.setChecked(true);
					}
					select.setId(phase.getId());
					select.setText(phase.getName());
					selectList.add(select);
					i++;
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * Saves a lifecycle phase and returns its id, throwing on failure. On update the stored
	 * phaseId is kept, so an existing entry cannot be repointed to another catalogue phase.
	 */
	@Override
	public String saveOrUpdateLifecyclePhase(LifecyclePhaseDO lifecyclePhase) throws Exception {
		if (StringUtils.isEmpty(lifecyclePhase.getId())) {
			lifecyclePhase.setId(ConstantUtils.getID());
		} else {
			LifecyclePhaseDO oldLifecyclePhase = hqlDao.getObject(LifecyclePhaseDO.class, lifecyclePhase.getId());
			lifecyclePhase.setPhaseId(oldLifecyclePhase.getPhaseId());
		}
		// The position follows the chosen predecessor preId and is recomputed on every save.
		lifecyclePhase.setOrderNum(ConstantUtils.getOrderNumByType("LIFECYCLEPHASE", lifecyclePhase.getPreId(), lifecyclePhase.getObjectType(), ""));
		// Type 1 marks phases added through this method; saveStartPhase gives the start phase type
		// 0.
		lifecyclePhase.setType(1);
		lifecyclePhase.setIsValid(Constant.VALID_Y);
		hqlDao.saveOrUpdateObject(lifecyclePhase);
		return lifecyclePhase.getId();
	}

	/**
	 * Transition options of one lifecycle phase in orderNum order, with selectedId pre-checked;
	 * empty on failure.
	 */
	@Override
	public List<Select> getPreLifecycleTransitionList(String lcPhaseId, String selectedId) {
		List<Select> selectList = new ArrayList<>();
		try {
			List<LifecycleTransitionDO> list = hqlDao.getAllByHql("from LifecycleTransitionDO where lcPhaseId = ? and isValid = 'Y' order by orderNum", lcPhaseId);
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (LifecycleTransitionDO lifeTran : list) {
					select = new Select();
					select.setId(lifeTran.getId());
					select.setText(lifeTran.getName());
					if (lifeTran.getId().equals(selectedId)) {
						select.setChecked(true);
					}
					selectList.add(select);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return selectList;
	}

	/**
	 * Each row holds the transition id, its name, the phaseId of its target lifecycle phase and
	 * the phaseId of its return lifecycle phase. The third column is null when a transition
	 * targets its own lifecycle phase, because of the lp.id != lt.lcPhaseId condition. The list
	 * stays empty if the query fails.
	 */
	@Override
	public List<Object[]> getLifecycleTransitionList(String lcPhaseId) {
		List<Object[]> list = new ArrayList<>();
		try {
			list = hqlDao
					.getAllByHql("select lt.id, lt.name, (select lp.phaseId from LifecyclePhaseDO lp where lp.id = lt.toLcPhaseId and lp.id != lt.lcPhaseId), (select lp.phaseId from LifecyclePhaseDO lp where lp.id = lt.lastLcPhaseId) "
							+ "from LifecycleTransitionDO lt where lt.lcPhaseId = ? and lt.isValid = 'Y' order by lt.orderNum", lcPhaseId);
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return list;
	}

	/**
	 * Turns the transitions of a lifecycle phase into operations, keeping those for which
	 * StringUtils.isLikeEquals holds between the transition's operateRole and the roles string.
	 * The last kept operation gets showLine set.
	 */
	@Override
	public List<OperateVo> getLifecycleTransitionListByRoles(String lcPhaseId, String roles) {
		List<OperateVo> operateList = new ArrayList<>();
		try {
			List<LifecycleTransitionDO> list = hqlDao.getAllByHql("from LifecycleTransitionDO lt where lt.lcPhaseId = ? and lt.isValid = 'Y' order by lt.orderNum", lcPhaseId);
			if (StringUtils.isNotEmpty(list)) {
				StringUtils.getListFromString(roles, ",");
				OperateVo operate = null;
				for (LifecycleTransitionDO lifeTran : list) {
					if (StringUtils.isLikeEquals(lifeTran.getOperateRole(), roles)) {
						operate = new OperateVo();
						operate.setId(lifeTran.getId());
						operate.setName(lifeTran.getName());
						operateList.add(operate);
					}
				}
				if (operateList.size() > 0) {
					operateList.get(operateList.size() - 1).setShowLine(true);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(LifecycleServiceImpl.class, e);
		}
		return operateList;
	}

	/**
	 * Loads a transition and, when its orderNum is positive, its predecessor. The query is built
	 * up so that each added condition and its parameter stay in step. Without a lcPhaseId, the
	 * predecessor is searched across all valid transitions.
	 */
	@Override
	public LifecycleTransitionDO getLifecycleTransition(String id) {
		LifecycleTransitionDO lifeTran = null;
		try {
			lifeTran = hqlDao.getObject(LifecycleTransitionDO.class, id);
			if (lifeTran != null && lifeTran.getOrderNum() > 0) {
				List<Object> paramList = new ArrayList<>();
				StringBuffer sb = new StringBuffer();
				sb.append("from LifecycleTransitionDO where isValid = 'Y' and orderNum < ?");
				paramList.add(lifeTran.getOrderNum());
				if (StringUtils.isNotEmpty(lifeTran.getLcPhaseId())) {
					sb.append(" and lcPhaseId = ?");
					paramList.add(lifeTran.getLcPhaseId());
				}
				sb.append(" order by orderNum ");
				LifecycleTransitionDO preLifeTran = hqlDao.getLastObjectByHql(sb.toString(), paramList.toArray());
				if (preLifeTran != null) {
					lifeTran.setPreId(preLifeTran.getId());
					lifeTran.setPreName(preLifeTran.getName());
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(ReportChartServiceImpl.class, e);
		}
		return lifeTran;
	}

	/**
	 * Saves a lifecycle transition and returns its id. An update keeps the stored type,
	 * deriveTranId and tempNodeId, which the derive model cleanup compares against, so the input
	 * cannot overwrite them.
	 */
	@Override
	public String saveLifecycleTransition(LifecycleTransitionDO lifecycleTransition) {
		LifecycleTransitionDO oldLifeTran = null;
		if (StringUtils.isEmpty(lifecycleTransition.getId())) {
			lifecycleTransition.setId(ConstantUtils.getID());
		} else {
			oldLifeTran = hqlDao.getObject(LifecycleTransitionDO.class, lifecycleTransition.getId());
			if (oldLifeTran != null) {
				lifecycleTransition.setType(oldLifeTran.getType());
			}
			lifecycleTransition.setDeriveTranId(oldLifeTran.getDeriveTranId());
			lifecycleTransition.setTempNodeId(oldLifeTran.getTempNodeId());
		}
		// The bound derive page is marked valid and updated before the sweep, so the sweep does
		// not delete it. The sweep then removes every page of the same object type still flagged
		// 'N'.
		if (StringUtils.isNotEmpty(lifecycleTransition.getDerivePageId())) {
			PageDO page = hqlDao.getObject(PageDO.class, lifecycleTransition.getDerivePageId());

			if (page != null) {
				page.setIsValid(Constant.VALID_Y);
			}
			hqlDao.updateObject(page);//回收带回来的页面
			List<String> idList = hqlDao.getAllByHql("select id from PageDO where objectType = ? and isValid = 'N'", page.getObjectType());
			if (StringUtils.isNotEmpty(idList)) {
				String pageIds = StringUtils.getStringFromList(idList, ",");
				pageService.remove(pageIds);
			}
		}
		// deriveObject is split on " / ". For an entity target, "T / N" gives node N, and "T / W /
		// N" gives workflow W and node N. A workflow target needs all three parts. For example "T
		// / W1 / N5" with a workflow T sets type T, workflow W1 and node N5.
		if ("DERIVE".equalsIgnoreCase(lifecycleTransition.getType())) {
			List<String> deriveList = StringUtils.getListFromString(lifecycleTransition.getDeriveObject(), " / ");
			String deriveType = deriveList.get(0);
			String deriveWorkflowId = "";
			String toDeriveNodeId = "";
			String deriveName = "";
			if (StringUtils.isEntity(deriveType) && deriveList.size() > 1) {
				if (deriveList.size() > 2) {
					deriveWorkflowId = deriveList.get(1);
					toDeriveNodeId = deriveList.get(2);
				} else {
					toDeriveNodeId = deriveList.get(1);
				}
				EntityDO entity = ConstantUtils.getEntityByIdFromCache(deriveType);
				if (entity != null) {
					deriveName = entity.getSimpleName();
					if (StringUtils.isEmpty(deriveName)) {
						deriveName = entity.getName();
					}
				}
			} else if (StringUtils.isWorkflow(deriveType) && deriveList.size() > 2) {
				deriveWorkflowId = deriveList.get(1);
				toDeriveNodeId = deriveList.get(2);
				WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(deriveType);
				if (workflow != null) {
					deriveName = workflow.getSimpleName();
					if (StringUtils.isEmpty(deriveName)) {
						deriveName = workflow.getName();
					}
				}
			}
			if (StringUtils.isEntity(deriveType)) {//衍生目标为对象则没有退回阶段
				lifecycleTransition.setLastLcPhaseId(null);
			}
			lifecycleTransition.setToWorkflowType(deriveType);
			lifecycleTransition.setToWorkflowId(deriveWorkflowId);
			lifecycleTransition.setToNodeId(toDeriveNodeId);
			// Runs after the to* fields are set, because it reads them to decide whether the
			// workflow model must change.
			createDeriveTranAndNodeForDeriveWorklow(lifecycleTransition, oldLifeTran);
		}
		// Same slot-opening rule as phases, scoped to the lifecycle phase. With the predecessor at
		// 3, transitions above 3 move up by one and this one takes 4; with no predecessor all move
		// up and this one takes 1.
		Integer orderNum = null;
		if (StringUtils.isNotEmpty(lifecycleTransition.getPreId())) {
			orderNum = hqlDao.getObjectByHql("select orderNum from LifecycleTransitionDO where id = ?", lifecycleTransition.getPreId());
			hqlDao.executeByHql("update LifecycleTransitionDO set orderNum = orderNum + 1 where orderNum > ? and lcPhaseId = ?", orderNum, lifecycleTransition.getLcPhaseId());
		} else {
			orderNum = 0;
			hqlDao.executeByHql("update LifecycleTransitionDO set orderNum = orderNum + 1 where lcPhaseId = ?", lifecycleTransition.getLcPhaseId());
		}
		lifecycleTransition.setOrderNum(orderNum + 1);
		hqlDao.saveOrUpdateObject(lifecycleTransition);
		return lifecycleTransition.getId();
	}

	/**
	 * Keeps a workflow's editor model in step with a derive transition. It first strips the old
	 * event node and flow when the target node changed, then adds new ones when the workflow or
	 * node differs from before. Errors are only logged, so the caller still saves the transition
	 * if the model edit fails.
	 */
	public void createDeriveTranAndNodeForDeriveWorklow(LifecycleTransitionDO newLifeTran, LifecycleTransitionDO oldLifeTran) {
		try {
			String resourceId = "";
			JSONObject nodeObject = null;
			JSONObject tranObject = null;
			List<String> nodeAndTranIdList = new ArrayList<>();
			if (oldLifeTran != null) {
				// Cleanup runs only when the old transition had a workflow, a node and a derive
				// flow id, and the node has changed. newLifeTran's tempNodeId equals the old one
				// here, because saveLifecycleTransition copied it across before calling.
				if (StringUtils.isNotEmpty(oldLifeTran.getToWorkflowId(), oldLifeTran.getToNodeId(), oldLifeTran.getDeriveTranId())
						&& StringUtils.isNotEquals(newLifeTran.getToNodeId(), oldLifeTran.getToNodeId())) {//更换了衍生流程删除原来的
					InstanceDO oldDeriveInstance = hqlDao.getObject(InstanceDO.class, oldLifeTran.getToWorkflowId());
					Model oldDeriveModelData = repositoryService.getModel(oldDeriveInstance.getModelId());
					byte[] oldDeriveBytes = repositoryService.getModelEditorSource(oldDeriveModelData.getId());
					String oldDeriveModelXml = new String(oldDeriveBytes, "utf-8");
					JSONObject oldDeriveModelJson = new JSONObject(oldDeriveModelXml);
					JSONArray oldDeriveChildShapges = oldDeriveModelJson.getJSONArray("childShapes");
					JSONArray newChildShapges = new JSONArray();
					JSONObject oldDeriveObject = null;
					for (int i = 0; i < oldDeriveChildShapges.length(); i++) {
						oldDeriveObject = oldDeriveChildShapges.getJSONObject(i);
						resourceId = oldDeriveObject.getString("resourceId");
						if (StringUtils.isNotEquals(resourceId, ("sid-" + oldLifeTran.getDeriveTranId()))//删除老的衍生节点和迁移
								&& StringUtils.isNotEquals(resourceId, ("sid-" + newLifeTran.getTempNodeId()))) {//删除老的衍生节点和迁移
							newChildShapges.addItem(oldDeriveObject);
						}
					}
					oldDeriveModelJson.put("childShapes", newChildShapges);
					oldDeriveModelXml = oldDeriveModelJson.toString();
					// Writes the filtered JSON back as the model's editor source. The matching
					// TransitionDO row is then deleted so that the stored transitions agree with
					// the model.
					repositoryService.addModelEditorSource(oldDeriveModelData.getId(), oldDeriveModelXml.getBytes("utf-8"));
					if (StringUtils.isNotEmpty(oldLifeTran.getDeriveTranId())) {
						hqlDao.removeObject(TransitionDO.class, oldLifeTran.getDeriveTranId());
					}
				}
			}
			if (!StringUtils.isWorkflow(newLifeTran.getToWorkflowType()) || !StringUtils.isNotEmpty(newLifeTran.getLcPhaseId(), newLifeTran.getToWorkflowId(), newLifeTran.getToNodeId())) {
				return;//只有选择了派生流程才需要操作
			}
			// New shapes are built only for a new transition or when the target workflow or node
			// changed; an unchanged target leaves the model alone.
			if (oldLifeTran == null || !StringUtils.isEquals(newLifeTran.getToWorkflowId(), oldLifeTran.getToWorkflowId())
					|| !StringUtils.isEquals(newLifeTran.getToNodeId(), oldLifeTran.getToNodeId())) {
				// Existing ids are reused, so the flow and node keep the same resource ids "sid-"
				// plus id that the cleanup code matches on.
				if (StringUtils.isEmpty(newLifeTran.getDeriveTranId())) {
					newLifeTran.setDeriveTranId(ConstantUtils.getID());
				}
				LifecyclePhaseDO lifecyclePhase = hqlDao.getObject(LifecyclePhaseDO.class, newLifeTran.getLcPhaseId());
				String fromName = "";
				// The event node is labelled with the entity's simple name, or its name when that
				// is empty, plus the lifecycle name in brackets.
				if (lifecyclePhase != null) {
					EntityDO entity = ConstantUtils.getEntityByIdFromCache(lifecyclePhase.getObjectType());
					if (entity != null) {
						fromName = entity.getSimpleName();
						if (StringUtils.isEmpty(fromName)) {
							fromName = entity.getName();
						}
					}
					LifecycleDO lifecycle = ConstantUtils.getLifecycleByIdFromCache(lifecyclePhase.getLifecycleId(), lifecyclePhase.getObjectType());
					if (lifecycle != null) {
						fromName = fromName + " [" + lifecycle.getName() + "]";
					}
				}
				if (StringUtils.isEmpty(newLifeTran.getTempNodeId())) {
					newLifeTran.setTempNodeId(ConstantUtils.getID());
				}

				// A 16 by 16 DeriveEvent node whose only outgoing edge is the derive flow; its
				// bounds are replaced below once the target node's position is known.
				nodeObject = new JSONObject(
						"{\"dockers\":[],\"childShapes\":[],\"outgoing\":[{\"resourceId\":\"sid-" + newLifeTran.getDeriveTranId() + "\"}],\"properties\":{\"documentation\":\"\",\"name\":\""
								+ fromName
								+ "\",\"executionlisteners\":\"\",\"overrideid\":\"\"},\"stencil\":{\"id\":\"DeriveEvent\"},\"bounds\":{\"upperLeft\":{\"x\":552,\"y\":306},\"lowerRight\":{\"x\":568,\"y\":322}},\"resourceId\":\"sid-"
								+ newLifeTran.getTempNodeId() + "\"}");

				// A SequenceFlow into the chosen node. Its condition compares outcome with the
				// deriveTranId, so the engine takes this path only when that outcome is set.
				tranObject = new JSONObject(
						"{\"dockers\":[{\"x\":16,\"y\":16},{\"x\":8,\"y\":8}],\"childShapes\":[],\"outgoing\":[{\"resourceId\":\"sid-" + newLifeTran.getTempNodeId()
								+ "\"},{\"resourceId\":\"sid-" + newLifeTran.getToNodeId()
								+ "\"}],\"properties\":{\"documentation\":\"\",\"name\":\"" + newLifeTran.getName()
								+ "\",\"executionlisteners\":\"\",\"conditionsequenceflow\":\"${outcome=='" + newLifeTran.getDeriveTranId()
								+ "'}\",\"overrideid\":\"\",\"defaultflow\":\"false\"},\"stencil\":{\"id\":\"SequenceFlow\"},\"bounds\":{\"upperLeft\":{\"x\":560,\"y\":196},\"lowerRight\":{\"x\":560,\"y\":305}},\"target\":{\"resourceId\":\"sid-"
								+ newLifeTran.getToNodeId() + "\"},\"resourceId\":\"sid-" + newLifeTran.getDeriveTranId() + "\"}");

				InstanceDO deriveInstance = hqlDao.getObject(InstanceDO.class, newLifeTran.getToWorkflowId());
				Model deriveModelData = repositoryService.getModel(deriveInstance.getModelId());
				byte[] deriveBytes = repositoryService.getModelEditorSource(deriveModelData.getId());
				String deriveModelXml = new String(deriveBytes, "utf-8");
				JSONObject deriveModelJson = new JSONObject(deriveModelXml);
				JSONArray deriveChildShapges = deriveModelJson.getJSONArray("childShapes");
				boolean existsDerive = false;
				JSONObject deriveNodeObject = null;
				// Finds the shape of the chosen target node by its resource id "sid-" plus
				// toNodeId; its position anchors the new event node.
				for (int i = 0; i < deriveChildShapges.length(); i++) {
					JSONObject tempObject = deriveChildShapges.getJSONObject(i);
					resourceId = tempObject.getString("resourceId");
					if (nodeAndTranIdList.contains(resourceId)) {
						existsDerive = true;
					}
					if (StringUtils.isEquals(resourceId, "sid-" + newLifeTran.getToNodeId())) {
						deriveNodeObject = tempObject;//当前选择的派生节点对象
					}
				}
				if (!existsDerive && StringUtils.isNotEmpty(nodeObject, tranObject)) {
					JSONObject deriveNodeUpperLeft = deriveNodeObject.getJSONObject("bounds").getJSONObject("upperLeft");
					JSONObject deriveNodeLowerRight = nodeObject.getJSONObject("bounds").getJSONObject("lowerRight");
					Double ddx = StringUtils.getDoubleFromObject(deriveNodeUpperLeft.get("x"));
					Double ddy = StringUtils.getDoubleFromObject(deriveNodeUpperLeft.get("y"));
					StringUtils.getDoubleFromObject(deriveNodeLowerRight.get("x"));
					StringUtils.getDoubleFromObject(deriveNodeLowerRight.get("y"));

					JSONObject nodeUpperLeft = nodeObject.getJSONObject("bounds").getJSONObject("upperLeft");
					JSONObject nodeLowerRight = nodeObject.getJSONObject("bounds").getJSONObject("lowerRight");

					// The event node sits 8 right of and 150 below the target node's upper left
					// corner and is 16 wide and high. A target at (300, 100) puts it at (308, 250)
					// to (324, 266).
					Double ndx = ddx + 8;
					Double ndy = ddy + 150;
					Double nlx = ndx + 16;
					Double nly = ndy + 16;

					nodeUpperLeft.put("x", ndx);
					nodeUpperLeft.put("y", ndy);
					nodeLowerRight.put("x", nlx);
					nodeLowerRight.put("y", nly);
					JSONArray dockers = tranObject.getJSONArray("dockers");
					dockers.getJSONObject(0).put("x", 8).put("y", 8);
					dockers.getJSONObject(1).put("x", 16).put("y", 16);
					deriveChildShapges.addItem(nodeObject);
					deriveChildShapges.addItem(tranObject);
					deriveModelXml = deriveModelJson.toString();
					repositoryService.addModelEditorSource(deriveModelData.getId(), deriveModelXml.getBytes("utf-8"));
					// A workflow instance with status "RN" is moved to "UP" after its model
					// changes; other statuses are left as they are.
					if ("RN".equals(deriveInstance.getStatus())) {
						deriveInstance.setStatus("UP");
						hqlDao.updateObject(deriveInstance);
					}
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(InstanceServiceImpl.class, e);
		}
	}

	/**
	 * Deletes a transition. For a workflow derive it first strips the event node and flow from the
	 * model and deletes their TransitionDO row, then deletes any bound derive page, and finally
	 * the transition itself. An empty id does nothing, and errors propagate to the caller.
	 */
	@Override
	public void removeLifecycleTransition(String id) throws Exception {
		if (StringUtils.isEmpty(id)) {
			return;
		}
		LifecycleTransitionDO lifeTran = hqlDao.getObject(LifecycleTransitionDO.class, id);
		String resourceId = "";
		if (StringUtils.isWorkflow(lifeTran.getToWorkflowType()) && StringUtils.isNotEmpty(lifeTran.getToWorkflowId(), lifeTran.getDeriveTranId(), lifeTran.getTempNodeId())) {
			//删除流程模型中衍生的迁移和节点
			InstanceDO oldDeriveInstance = hqlDao.getObject(InstanceDO.class, lifeTran.getToWorkflowId());
			Model oldDeriveModelData = repositoryService.getModel(oldDeriveInstance.getModelId());
			byte[] oldDeriveBytes = repositoryService.getModelEditorSource(oldDeriveModelData.getId());
			String oldDeriveModelXml = new String(oldDeriveBytes, "utf-8");
			JSONObject oldDeriveModelJson = new JSONObject(oldDeriveModelXml);
			JSONArray oldDeriveChildShapges = oldDeriveModelJson.getJSONArray("childShapes");
			JSONArray newChildShapges = new JSONArray();
			JSONObject oldDeriveObject = null;
			for (int i = 0; i < oldDeriveChildShapges.length(); i++) {
				oldDeriveObject = oldDeriveChildShapges.getJSONObject(i);
				resourceId = oldDeriveObject.getString("resourceId");
				if (StringUtils.isNotEquals(resourceId, ("sid-" + lifeTran.getDeriveTranId())) && StringUtils.isNotEquals(resourceId, ("sid-" + lifeTran.getTempNodeId()))) {//删除老的衍生节点和迁移
					newChildShapges.addItem(oldDeriveObject);
				}
			}
			oldDeriveModelJson.put("childShapes", newChildShapges);
			oldDeriveModelXml = oldDeriveModelJson.toString();
			repositoryService.addModelEditorSource(oldDeriveModelData.getId(), oldDeriveModelXml.getBytes("utf-8"));
			if (StringUtils.isNotEmpty(lifeTran.getDeriveTranId())) {
				hqlDao.removeObject(TransitionDO.class, lifeTran.getDeriveTranId());
			}
		}
		if (StringUtils.isNotEmpty(lifeTran.getDerivePageId())) {
			pageService.remove(lifeTran.getDerivePageId());//删除关联的衍生页面
		}
		hqlDao.removeObject(LifecycleTransitionDO.class, id);
	}

	/**
	 * Deletes catalogue phases only if none of them is used by a lifecycle phase, which makes it
	 * all or nothing. For ids "p1,p2" where only p2 is in use, nothing is deleted and the message
	 * lists p2's name. It returns "" on success or when ids is empty.
	 */
	@Override
	public String removePhase(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return "";
		}
		List<String> idList = StringUtils.getListFromString(ids, ",");
		List<String> phaseNameList = hqlDao
				.getAllByHql("select DISTINCT p.name from LifecyclePhaseDO lp, PhaseDO p where lp.phaseId = p.id and p.id in(" + placeholders(idList.size()) + ")", idList.toArray());
		if (StringUtils.isNotEmpty(phaseNameList)) {
			String phaseNames = StringUtils.getStringFromList(phaseNameList, ", ");
			return phaseNames + "阶段已被生命周期引用，不允许删除";
		} else {
			hqlDao.executeByHql("delete from PhaseDO where id in(" + placeholders(idList.size()) + ")", idList.toArray());
		}
		return "";
	}

	/**
	 * Deletes the listed lifecycle phases by id; an empty string does nothing.
	 */
	@Override
	public void removeLifecyclePhase(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		List<String> idList = StringUtils.getListFromString(ids, ",");
		hqlDao.executeByHql("delete from LifecyclePhaseDO where id in(" + placeholders(idList.size()) + ")", idList.toArray());
	}

	/**
	 * Builds a comma-separated list of ? markers for an in(...) clause. A count of 3 gives "?,?,?"
	 * and a count of 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
}
