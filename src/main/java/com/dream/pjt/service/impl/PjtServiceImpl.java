/*
 * Manages projects and their phases. It saves and loads projects and removes a project with all
 * its dependent rows, the entity and workflow data it owns, and its files, after a before-delete
 * hook. It keeps phase ordering by shifting orderNum values, copies a type's template folders and
 * documents into a new project, and recomputes a project's workload, rates and current milestone
 * from its milestone nodes. Audit fields come from the Shiro user id. Loaded phases and projects
 * are written into the shared ConstantUtils cache maps.
 */
package com.dream.pjt.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.doc.domain.DocumentDO;
import com.dream.doc.domain.DocumentExtDO;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.domain.FolderRltDO;
import com.dream.entity.service.EntityService;
import com.dream.entity.service.TypeService;
import com.dream.entity.util.RuleUtil;
import com.dream.field.util.FieldUtil;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.pjt.domain.PlanDO;
import com.dream.pjt.service.PjtService;
import com.dream.pjt.service.PlanService;
import com.dream.pjt.util.PlanUtil;
import com.dream.platform.aop.impl.Aop;
import com.dream.platform.aop.util.AopUtil;
import com.dream.platform.aop.vo.AopData;
import com.dream.platform.aop.vo.AopReturn;
import com.dream.platform.exception.AopException;
import com.dream.platform.exception.InvalidDataException;
import com.dream.task.service.TaskService;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.WebContantUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 项目
 *
 */
@Service
public class PjtServiceImpl implements PjtService {

	/**
	 * Runs every HQL query, load and save in this class, except the two lookups that go through
	 * DaoConstant.getDao().
	 */
	@Autowired
	private HqlDao hqlDao;
	
	/**
	 * Creates the default plan for a new project and updates milestone end dates.
	 */
	@Autowired
	private PlanService planService;
	
	/**
	 * Supplies a project's milestone node list for the progress update.
	 */
	@Autowired
	private TypeService typeService;
	
	/**
	 * Lists the configured entity types and removes their per-project data during removal.
	 */
	@Autowired
	private EntityService entityService;
	
	/**
	 * Lists the workflow types and removes their per-project data during removal.
	 */
	@Autowired
	private WorkflowService workflowService;
	
	/**
	 * Removes task records in bulk, given comma-joined ids.
	 */
	@Autowired
	private TaskService taskService;

	/**
	 * Loads a project by primary key. Any exception is printed and null is returned, so a caller
	 * cannot tell a missing record from a failed load.
	 */
	@Override
	public PjtDO get(String id) {
		PjtDO enPjt = null;
		try {
			enPjt = (PjtDO) hqlDao.getObject(PjtDO.class, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enPjt;
	}

	/**
	 * Stamps the modifier and time on every save. Returns 0 on success and 1 if any step throws,
	 * because the exception is caught here and not rethrown.
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = { Exception.class })
	public int saveOrUpdate(PjtDO enPjt) {
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			
			enPjt.setModifyId(userId);
			enPjt.setModifyTime(curDate);
			// A blank id marks a new record, which gets a generated id and creator fields besides
			// the modify fields.
			if (StringUtils.isEmpty(enPjt.getId())) {
				enPjt.setId(ConstantUtils.getID());
				
				enPjt.setCreatorId(userId);
				enPjt.setCreatedTime(curDate);
			}
			hqlDao.saveOrUpdateObject(enPjt);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	/**
	 * An empty id returns 0 with no work. Otherwise the before-delete hook runs first, and a
	 * failed result aborts with AopException before anything is deleted. Then come the child rows,
	 * the entity and workflow data keyed by projectId, the project's own rows, comments,
	 * relations, attachments and editor images, and finally an operate record. Exceptions
	 * propagate, so rollbackFor undoes the whole removal.
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = { Exception.class })
	public int remove(String objectId) throws AopException, Exception {
		if (StringUtils.isEmpty(objectId)) return 0;
		String objectType = "PJT";
		Class entityClass = StringUtils.getEntityClass(objectType);
		// The project is loaded before any delete, because the hook and the final operate record
		// both need it after its row is gone.
		BaseEntity baseData = (BaseEntity) hqlDao.getObject(entityClass, objectId);
		//执行aop
		Map<String, Object> params = new HashMap();
		params.put(WebContantUtil.LOGIN_USER_ID, ShiroUtils.getUserId());
		params.put(FieldUtil.FIELD_NAME_TRANID, RuleUtil.delete);
		// The hook is looked up by object type and delete rule; when none is registered it is null
		// and the check is skipped.
		Aop aop = Aop.getInstance(AopUtil.getAopKey(objectType, RuleUtil.delete + ""));
		AopData data = null;
		if (aop != null) {
			data = new AopData(params, baseData);
			AopReturn ar = aop.before(data);
			if (ar != null && !ar.isSuccess()) {
				throw new AopException(ar.getMessage());
			}
		}
		
		// One buffer is reused for every statement, and setLength(0) empties it before each new
		// HQL string.
		StringBuffer hql = new StringBuffer();
		hql.setLength(0);
		hql.append("delete from PlanDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from PjtPhaseDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from MstDO where projectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from MstNodeDO where projectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from RoleDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from FolderDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from FolderRltDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from PlanBurnDownDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		//删除轻量级数据
		String userId = ShiroUtils.getUserId();
		// For each configured entity type, the ids of rows whose projectId is this project are
		// collected. Tasks go to taskService in one comma-joined call, while other types are
		// removed one id at a time. Types without an entity name are skipped.
		List<EntityDO> entityList = entityService.getEntityList();
		if (StringUtils.isNotEmpty(entityList)) {
			String entityName = "";
			for (EntityDO entity : entityList) {
				// The project type itself is skipped because its own row is deleted explicitly
				// further down.
				if ("PJT".equals(entity.getObjectType())) continue;
				entityName = StringUtils.getEntityName(entity.getObjectType());
				if (StringUtils.isNotEmpty(entityName)) {
					List<String> idList = hqlDao.getAllByHql("select id from " + StringUtils.getEntityName(entity.getObjectType()) + " where projectId = ?", new Object[] {objectId});
					if ("TSK".equals(entity.getObjectType())) {
						taskService.remove(StringUtils.getStringFromList(idList, ","), true);
					} else {
						for (String id : idList) {
							entityService.removeData(entity.getObjectType(), id, userId, true);
						}
					}
				}
			}
		}
		
		// Same pass for workflow types: every row of each workflow's entity that belongs to this
		// project is removed through workflowService.
		List<WorkflowDO> workflowList = workflowService.getWorkflowList();
		if (StringUtils.isNotEmpty(workflowList)) {
			String entityName = "";
			for (WorkflowDO workflow : workflowList) {
				entityName = StringUtils.getEntityName(workflow.getObjectType());
				if (StringUtils.isNotEmpty(entityName)) {
					List<String> idList = hqlDao.getAllByHql("select id from " + StringUtils.getEntityName(workflow.getObjectType()) + " where projectId = ?", new Object[] {objectId});
					for (String id : idList) {
						workflowService.removeData(workflow.getObjectType(), id, true);
					}
				}
			}
		}
		
		// The project row and its extension, record and comment rows are deleted only after all
		// data that references the project.
		hql.setLength(0);
		hql.append("delete from PjtDO where id = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from PjtExtDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from PjtRecDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		hql.append("delete from EntityCmntDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		hql.setLength(0);
		// Removes workflow relations where the project appears on either side, so the same id is
		// bound twice.
		hql.append("delete from WorkflowEntityRltDO where srcId = ? or destId = ?");
		hqlDao.executeByHql(hql.toString(), objectId, objectId);
		
		hql.setLength(0);
		hql.append("delete from AttachmentDO where objectId = ?");
		hqlDao.executeByHql(hql.toString(), objectId);
		
		FileUtil.removeSummerImg(objectId, objectType);
		
		// With objectType fixed to PJT, the record's name comes from baseData.getName().
		String name = "";
		if ("DOC".equals(objectType)) {
			DocumentDO doc = (DocumentDO) baseData;
			name = doc.getName() + "." + doc.getExtendName();
		} else {
			name = baseData.getName();
		}
		
		RecordUtils.saveSystemOperateRecord(userId, "18", objectType, null, name, null);
		return 0;
	}

	/**
	 * Loads a phase and fills in its predecessor: the last row, in ascending orderNum, among valid
	 * phases with a smaller orderNum. With phases ordered 1, 2 and 3, the phase at 3 gets the one
	 * at 2. The status name is resolved from the i18n key "phase.status." plus the status. An
	 * unknown id ends in a logged exception and a null result.
	 */
	@Override
	public PjtPhaseDO getPjtPhase(String id) {
		PjtPhaseDO pjtPhase = null;
		try {
			pjtPhase = (PjtPhaseDO) hqlDao.getObject(PjtPhaseDO.class, id);
			PjtPhaseDO prePjtPhase = (PjtPhaseDO) hqlDao.getLastObjectByHql("from PjtPhaseDO where isValid = 'Y' and orderNum < ? order by orderNum", pjtPhase.getOrderNum());
			if (prePjtPhase != null) {
				pjtPhase.setPreId(prePjtPhase.getId());
				pjtPhase.setPreName(prePjtPhase.getName());
			}
			pjtPhase.setStatusName(I18nUtils.getMessage("phase.status." + pjtPhase.getStatus()));
		} catch (Exception e) {
			LoggerUtils.error(PjtServiceImpl.class, e);
		}
		return pjtPhase;
	}

	/**
	 * Builds select options from the phase list of the given owner. The current phase is left out
	 * so it cannot be chosen as its own predecessor, and the option matching prePhaseId is marked
	 * checked. Errors are logged and whatever was collected is returned.
	 */
	@Override
	public List<Select> getPrePjtPhaseList(String curPhaseId, String prePhaseId, String objectId, String objectType) {
		List<Select> selectList = new ArrayList();
		try {
			List<PjtPhaseDO> list = getPjtPhaseList(objectId, objectType);
			if (StringUtils.isNotEmpty(list)) {
				Select select = null;
				for (PjtPhaseDO phase : list) {
					if (StringUtils.isEquals(phase.getId(), curPhaseId)) continue;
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
			LoggerUtils.error(PjtServiceImpl.class, e);
		}
		return selectList;
	}
	
	/**
	 * Returns valid phases sorted by orderNum. Template phases are chosen when
	 * StringUtils.isEmpty(objectId, objectType) holds or the type is TYPE; otherwise non-template
	 * ones. The owner filters apply only for PJT. For ("p1","PJT") the query adds isTemplate N,
	 * objectId p1 and objectType PJT. For ("t1","TYPE") it adds only isTemplate Y. Each result is
	 * cached by id.
	 */
	@Override
	public List<PjtPhaseDO> getPjtPhaseList(String objectId, String objectType) {
		List<Object> paramList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		sb.append("from PjtPhaseDO where isValid = 'Y' ");
		if (StringUtils.isEmpty(objectId, objectType) || "TYPE".equals(objectType)) {
			sb.append(" and isTemplate = 'Y' ");
		} else {
			sb.append(" and isTemplate = 'N' ");
		}
		if ("PJT".equals(objectType)) {
			if (StringUtils.isNotEmpty(objectId)) {
				sb.append(" and objectId = ?");
				paramList.add(objectId);
			}
			if (StringUtils.isNotEmpty(objectType)) {
				sb.append(" and objectType = ?");
				paramList.add(objectType);
			}
		}
		
		sb.append(" order by orderNum");
		List<PjtPhaseDO> list = hqlDao.getAllByHql(sb.toString(), paramList.toArray());
		if (StringUtils.isNotEmpty(list)) {
			for (PjtPhaseDO pjtPhase : list) {
				ConstantUtils.pjtPhaseCacheMap.put(pjtPhase.getId(), pjtPhase);
			}
		}
		return list;
	}

	/**
	 * An existing id reloads the stored phase and copies only name, preId, status and remark onto
	 * it. A new phase gets an id, creator fields and the valid flag. The phase is then placed
	 * right after its predecessor: with a predecessor at orderNum 2 it takes 3, and valid phases
	 * at 3 and 4 move to 4 and 5. Without a predecessor it takes 1 and every valid phase shifts up
	 * by one. Returns the saved phase's id.
	 */
	@Override
	public String saveOrUpdatePjtPhase(PjtPhaseDO pjtPhase) {
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();
		PjtPhaseDO newPhase = pjtPhase;
		if (StringUtils.isNotEmpty(pjtPhase.getId())) {
			newPhase = getPjtPhase(pjtPhase.getId());
			newPhase.setName(pjtPhase.getName());
			newPhase.setPreId(pjtPhase.getPreId());
			newPhase.setStatus(pjtPhase.getStatus());
			newPhase.setRemark(pjtPhase.getRemark());
		} else {
			newPhase.setId(ConstantUtils.getID());
			newPhase.setCreatorId(userId);
			newPhase.setCreatedTime(curDate);
			newPhase.setIsValid(Constant.VALID_Y);
		}
		newPhase.setModifyId(userId);
		newPhase.setModifyTime(curDate);
		if (StringUtils.isNotEmpty(newPhase.getPreId())) {
			PjtPhaseDO prePhase = getPjtPhase(newPhase.getPreId());
			newPhase.setOrderNum(prePhase.getOrderNum() + 1);
			hqlDao.executeByHql("update PjtPhaseDO set orderNum = orderNum + 1 where orderNum > ? and isValid = 'Y'", prePhase.getOrderNum());
		} else {
			newPhase.setOrderNum(1);
			hqlDao.executeByHql("update PjtPhaseDO set orderNum = orderNum + 1 where isValid = 'Y'");
		}
		hqlDao.saveOrUpdateObject(newPhase);
		ConstantUtils.pjtPhaseCacheMap.put(pjtPhase.getId(), pjtPhase);
		return newPhase.getId();
	}

	/**
	 * Takes comma-separated ids. The relation count is read before the relations are deleted,
	 * since afterwards it would always be zero. Phases that had relations are only flagged
	 * invalid; otherwise they are deleted outright. Always returns 0.
	 */
	@Override
	public int removePjtPhase(String ids) {
		if (StringUtils.isEmpty(ids)) return 0;
		int count = hqlDao.getTotalCountByHql("select count(1) from PjtPhaseRltDO where phaseId in(" + StringUtils.formatIds(ids) + ")");
		hqlDao.executeByHql("delete from PjtPhaseRltDO where phaseId in(" + StringUtils.formatIds(ids) + ")");
		
		if(count > 0){
		    hqlDao.executeByHql("update PjtPhaseDO set isValid = 'N' where id in(" + StringUtils.formatIds(ids) + ")");
		}else{
		    hqlDao.executeByHql("delete from PjtPhaseDO where id in(" + StringUtils.formatIds(ids) + ")");
		}

		return 0;
	}
	
	/**
	 * Returns null when StringUtils.isEmpty(userIds, objectType) holds. Otherwise it returns the
	 * objectId of every role of the given type held by any of the comma-separated users, and the
	 * user id condition is built by getSqlMore1000ForIn.
	 */
	@Override
	public List<String> getObjectIdsByUserRole(String userIds, String objectType) {
		if(StringUtils.isEmpty(userIds, objectType) ) {
			return null;
		}
		StringBuffer hql = new StringBuffer();
		StringBuffer param = new StringBuffer();
		hql.append("select r.objectId from RoleDO r where r.objectType = ?");
		hql.append(" and exists(select 1 from UserRoleDO ur where ur.roleId = r.id and " + 
				StringUtils.getSqlMore1000ForIn("","ur.userId",StringUtils.getListFromString(userIds, ",")) + ")");
		
		List<String> list = DaoConstant.getDao().getAllByHql(hql.toString(), new Object[] {objectType});
		return list;
	}

	/**
	 * Finishes adding a project by copying its type's valid folders and documents, with document
	 * extension and folder relation rows. Old-to-new id maps link the copies, so folders and
	 * documents must be saved before the extension and relation rows that look them up. An empty
	 * id returns without work.
	 */
	@Override
	public void completeAddProject(String id) throws Exception {
		if (StringUtils.isEmpty(id)) return;
		PjtDO project = (PjtDO) hqlDao.getObject(PjtDO.class, id);
		// Step is cleared only in memory here and persisted by updateObject after the copies are
		// saved.
		project.setStep(null);
		
		List<FolderDO> folderList = hqlDao.getAllByHql("from FolderDO where isValid = 'Y' and objectId = ?", new Object[] {project.getTypeId()});
		List<DocumentDO> documentList = hqlDao.getAllByHql("from DocumentDO where isValid = 'Y' and belongTypeId = ?", new Object[] {project.getTypeId()});
		List<DocumentExtDO> documentExtList = hqlDao.getAllByHql("from DocumentExtDO te where exists(select 1 from DocumentDO t where t.id = te.objectId and t.isValid = 'Y' and t.belongTypeId = ?)", new Object[] {project.getTypeId()});
		List<FolderRltDO> folderRltList = hqlDao.getAllByHql("from FolderRltDO fr where exists(select 1 from FolderDO f where f.id = fr.folderId and f.objectId = ?)", new Object[] {project.getTypeId()});
		
		Map<String, String> folderMap = new HashMap();
		String userId = ShiroUtils.getUserId();
		Date curDate = new Date();
		if (StringUtils.isNotEmpty(folderList)) {
			FolderDO newFolder = null;
			List<FolderDO> newFolderList = new ArrayList();
			for (FolderDO folder : folderList) {
				newFolder = folder.clone();
				newFolder.setId(ConstantUtils.getID());
				newFolder.setObjectId(id);
				newFolder.setCreatorId(userId);
				newFolder.setCreatedTime(curDate);
				newFolder.setModifyId(userId);
				newFolder.setModifyTime(curDate);
				
				folderMap.put(folder.getId(), newFolder.getId());
				
				newFolderList.add(newFolder);
			}
			hqlDao.saveObjectList(newFolderList);
		}
		Map<String, String> documentMap = new HashMap();
		if (StringUtils.isNotEmpty(documentList)) {
			DocumentDO newDocument = null;
			List<DocumentDO> newDocumentList = new ArrayList();
			for (DocumentDO doc : documentList) {
				newDocument = doc.clone();
				newDocument.setId(ConstantUtils.getID());
				// ueId is set to the fresh id, so the copy does not share it with the template
				// document.
				newDocument.setUeId(newDocument.getId());
				// Clearing belongTypeId ties the copy to the project, so later projects of the
				// same type do not copy it again.
				newDocument.setBelongTypeId(null);
				newDocument.setProjectId(id);
				newDocument.setCreatorId(userId);
				newDocument.setCreatedTime(curDate);
				newDocument.setModifyId(userId);
				newDocument.setModifyTime(curDate);
				
				documentMap.put(doc.getId(), newDocument.getId());
				
				newDocumentList.add(newDocument);
			}
			hqlDao.saveObjectList(newDocumentList);
		}
		
		if (StringUtils.isNotEmpty(documentExtList)) {
			DocumentExtDO newDocExt = null;
			List<DocumentExtDO> newDocumentExtList = new ArrayList();
			for (DocumentExtDO docExt : documentExtList) {
				// Each extension row is rebuilt through its constructor, using only the id of the
				// copied document.
				newDocExt = new DocumentExtDO(documentMap.get(docExt.getObjectId()));
				newDocumentExtList.add(newDocExt);
			}
			hqlDao.saveObjectList(newDocumentExtList);
		}
		
		if (StringUtils.isNotEmpty(folderRltList)) {
			FolderRltDO newFolderRlt = null;
			List<FolderRltDO> newFolderRltList = new ArrayList();
			for (FolderRltDO folderRlt : folderRltList) {
				// A relation whose document or folder was not among the copied valid rows maps
				// that side to null.
				newFolderRlt = new FolderRltDO(documentMap.get(folderRlt.getObjectId()), folderMap.get(folderRlt.getFolderId()));
				newFolderRltList.add(newFolderRlt);
			}
			hqlDao.saveObjectList(newFolderRltList);
		}
		
		//保存清空后的步骤
		hqlDao.updateObject(project);
		
		//默认添加标准计划
		PlanDO plan = new PlanDO();
		// Adds one non-template plan owned by the new project, saved through planService so it
		// gets that service's defaults.
		plan.setName("\u6807\u51c6\u8ba1\u5212");
		plan.setObjectId(project.getId());
		plan.setObjectType("PJT");
		plan.setIsTemplate(Constant.VALID_N);
		planService.saveOrUpdate(plan);
	}
	
	/**
	 * 根据ids获取有效项目
	 */
	@Override
	public List<PjtDO> getProjectList(String ids) {
		// Empty ids return null. The ids are formatted into an IN clause, and each loaded project
		// is cached by id.
		if (StringUtils.isEmpty(ids)) return null;
		StringBuffer hql = new StringBuffer();
		hql.append("from PjtDO where isValid = 'Y'");
		if (StringUtils.isNotEmpty(ids)) {
			hql.append(" and id in(" + StringUtils.formatIds(ids) + ")");
		}
		List<PjtDO> list = DaoConstant.getDao().getAllByHql(hql.toString());
		if (StringUtils.isNotEmpty(list)) {
			for (PjtDO project : list) {
				ConstantUtils.projectCacheMap.put(project.getId(), project);
			}
		}
		return list;
	}

	/**
	 * 更新项目的基本执行信息
	 */
	@Override
	public void updateProjectInfoByTimer(int copRate, int devRate,
			Double workload, String projectId, String mileStoneId) {
		// Writes the rates, workload and milestone onto a valid project. Nothing is written when
		// the project is missing or its lifecycle phase is hidden. Exceptions are printed and not
		// rethrown.
		try{
			StringBuffer hql = new StringBuffer();
			//项目所处生命周期阶段为隐藏时不更新
			PjtDO p = (PjtDO) hqlDao.getObject(PjtDO.class, projectId);
			if(p == null) return;
			// Any match means the current lifecycle phase is hidden, so the update is skipped.
			List list = hqlDao.getAllByHql("from LifecyclePhaseDO where isHide = 'Y' and id = ?", new Object[]{p.getLcPhaseId()});
			if(list != null && !list.isEmpty()){
				return;
			}
			// An empty milestone id clears mileStoneId to null, and the bound parameters drop from
			// five to four.
			if(StringUtils.isNotEmpty(mileStoneId)){
				hql.append("update PjtDO p set p.copRate=?, p.devRate=?,p.workload=?,p.mileStoneId=? where p.isValid='Y' and p.id=?");
				hqlDao.executeByHql(hql.toString(), copRate,devRate,workload,mileStoneId,projectId);
			}else{
				hql.append("update PjtDO p set p.copRate=?, p.devRate=?,p.workload=?,p.mileStoneId=null where p.isValid='Y' and p.id=?");
				hqlDao.executeByHql(hql.toString(), copRate,devRate,workload,projectId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据projectId更新项目执行情况
	 */
	@Override
	public void updateProjectInfoByTimer(String projectId,boolean notClosed) throws InvalidDataException {
		// A blank project id is rejected with InvalidDataException before any query runs.
		if (StringUtils.isEmpty(projectId)){
			throw new InvalidDataException("none");
		}
		// The milestone list is fetched once and shared by the end-date update, the
		// current-milestone lookup and both rate calculations.
		List<MstNodeDO> mstList = typeService.getMileNodeList(projectId);
		
		// Real end dates are updated only for open projects, before the code below reads the same
		// list.
		if(notClosed){
			planService.updateMilestoneRealEndDate(mstList,projectId);
		}

		Double effort = 0.0;
		int devRate=0;
		int copRate=0;
		String milestoneId ="";
		StringBuffer hql = new StringBuffer();
		
		//**更新工时 ,排除汇总任务的工作量
		hql.append("select sum(tr.confirmWorkload) from TskDayRptDO tr, TskDO t where tr.taskId = t.id and t.isNode='N' and t.projectId = ?");
		// Sums confirmed day-report workload over non-summary tasks of the project. With no
		// reports, SUM yields a single null row, which becomes 0.
		List<Double> list = hqlDao.getAllByHql(hql.toString(), new Object[]{projectId});
		if(!list.isEmpty()){
			effort = list.get(0);
			effort = effort == null ? 0 : effort;
		}
		
		milestoneId = getCurrentMilestone(mstList);
		devRate = PlanUtil.getProjectDevRate(mstList);
		copRate = PlanUtil.getProjectCopRate(mstList);
		
		// Delegates to the five-argument overload, which applies the hidden-phase check before
		// writing.
		updateProjectInfoByTimer(copRate,devRate,effort,projectId,milestoneId);
	}

	/**
	 *  查询生命周期阶段未隐藏的有效项目
	 */
	@Override
	public List getProjectIds() {
		// Returns [id, name] rows for valid projects whose lifecycle phase row exists and has
		// isHide N or empty. A project with no matching phase row is excluded by the exists
		// clause.
		StringBuffer sb = new StringBuffer();
		sb.append("select p.id, p.name from PjtDO p where p.isValid='Y' and exists (");
		sb.append("\t\tselect 1 from LifecyclePhaseDO ph where ph.id = p.lcPhaseId and (ph.isHide = 'N' or " + StringUtils.getEmptyConditionForSQL("ph.isHide") + ")");
		sb.append(" )");
		return hqlDao.getAllByHql(sb.toString());
	}
	
	/**
	 * Scans the milestones from the end and returns the id of the last node with a real end date,
	 * or "" if none has one. For nodes A done, B done and C open, it returns B.
	 */
	private String getCurrentMilestone(List<MstNodeDO> milestoneList){
		String currentMilestone = "";
		MstNodeDO mstNode = null;
		for (int i = milestoneList.size() - 1; i >= 0; i--) {
			mstNode = milestoneList.get(i);
			if(StringUtils.isNotEmpty(mstNode.getRealEndDate())){
				currentMilestone = mstNode.getId();
				break;
			}
			
		}
		return currentMilestone;
	}
}
