/*
 * Manages workflow instances (InstanceDO) and the graph stored under each one: nodes, transitions,
 * statuses, pages, page fields, role matches and authorization grants, all persisted through
 * HqlDao. It also keeps Activiti models and deployments in step through RepositoryService. Saving
 * a designer diagram turns the editor JSON into node and transition rows, reconciles them with
 * stored rows, deletes what the diagram no longer holds and writes outcome conditions back into
 * the JSON. publishInstance converts that JSON to BPMN XML, deploys it and marks the instance RN;
 * later diagram saves can switch it to UP. Copying clones every related row under new ids and
 * rewrites those ids in the copied model; removal deletes dependent rows before the rows their
 * subqueries join through.
 */
package com.dream.workflow.service.impl;

import com.dream.activiti.controller.ModelController;
import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.Select;
import com.dream.common.domain.Tree;
import com.dream.common.utils.BuildTree;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.service.EntityService;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.system.domain.PageDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.service.PageService;
import com.dream.system.service.StatusService;
import com.dream.task.domain.TskDO;
import com.dream.wfs.domain.base.WfRoleDO;
import com.dream.wfs.domain.base.WfRoleMatchRltDO;
import com.dream.workflow.domain.AuthorizationRoleDO;
import com.dream.workflow.domain.DecisionConditionDO;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.service.InstanceService;
import com.dream.workflow.service.WorkflowService;
import com.dream.workflow.util.FormFieldUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.task.Task;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 流程实例服务实现
 * 
 */
@Service
public class InstanceServiceImpl implements InstanceService {
    /**
     * Every read and write in this class goes through this DAO as HQL with positional
     * question-mark parameters. The order of the arguments must match the order of the
     * placeholders in each query string, which is why inParams and bindValues exist at the bottom
     * of the class.
     */
    @Autowired
    private HqlDao hqlDao;
    @Autowired
    private StatusService statusService;
    @Autowired
    private PageService pageService;
    @Autowired
    private FieldService fieldService;
    /**
     * The Activiti engine services. RuntimeService is injected but not called in this class;
     * HistoryService and TaskService resolve a bill's process by business key, and
     * RepositoryService handles models, editor sources and deployments.
     */
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private TaskService taskService;
    /**
     * Used for every model operation: reading and writing the editor JSON that is stored as model
     * editor source, creating model copies, and creating or deleting deployments.
     */
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private EntityService entityService;
    @Autowired
    private WorkflowService workflowService;
    /**
     * The injected mapper only builds new JSON nodes for copied models. Parsing of stored editor
     * sources uses a fresh ObjectMapper at each call site.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Loads an instance and, when its orderNum is positive, fills the transient preId and preName
     * with its nearest predecessor. A lookup failure is logged and the method returns what was
     * assigned so far; if the DAO yields no row, the orderNum dereference throws, gets logged, and
     * null is returned.
     */
    @Override
    public InstanceDO get(String id) {
            InstanceDO instance = null;
        try {
            // Callers such as saveOrUpdate and publishInstance rely on this returning the
            // persistent row itself, so the preId and preName set below travel with it into a
            // later save.
            instance = (InstanceDO) hqlDao.getObject(InstanceDO.class, id);
            if(instance.getOrderNum() > 0){
                List<InstanceDO> list = new ArrayList<InstanceDO>();
                StringBuffer sb = new StringBuffer();
                sb.append("from InstanceDO ");
                sb.append("where objectType = ? and orderNum < ? and isValid = 'Y' ");
                sb.append("order by orderNum ");
                // The rows are sorted ascending by orderNum and the last one is taken, so this is
                // the valid instance of the same objectType with the largest orderNum below this
                // one. For example, with siblings at orders 1, 2 and 5 and this instance at 3, the
                // predecessor is the row at 2.
                InstanceDO preInstance = (InstanceDO) hqlDao.getLastObjectByHql(sb.toString(), instance.getObjectType(), instance.getOrderNum());
                if(preInstance != null){
                    instance.setPreId(preInstance.getId());
                    instance.setPreName(preInstance.getName());
                }
            }
           
        } catch (Exception e) {
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return instance;
    }

    /**
     * Returns 0 on success and 1 on failure instead of throwing. New instances get a generated id
     * and creator fields. Existing ones are reloaded and only the editable fields are copied onto
     * the stored row, so fields the form does not send, such as deploymentId or graphView, keep
     * their stored values.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public int saveOrUpdate(InstanceDO instance) {
        try {
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            if (StringUtils.isEmpty(instance.getId())) {
                instance.setId(ConstantUtils.getActivityID());
                instance.setCreatorId(userId);
                instance.setCreatedTime(curDate);
            } else {
                // The stored row becomes the object that is saved, so any field of the incoming
                // object not copied below is discarded for an existing instance.
                InstanceDO oldInstance = get(instance.getId());
                oldInstance.setName(instance.getName());
                oldInstance.setTitle(instance.getTitle());
                oldInstance.setRemark(instance.getRemark());
                oldInstance.setPreId(instance.getPreId());
                oldInstance.setIsDefault(instance.getIsDefault());
                oldInstance.setObjectType(instance.getObjectType());
                oldInstance.setStep(instance.getStep());
                // An empty modelId from the form leaves the stored model link untouched, so an
                // edit form without the model id cannot detach the instance from its Activiti
                // model.
                if(StringUtils.isNotEmpty(instance.getModelId())){
                	oldInstance.setModelId(instance.getModelId());
                }
                //如果状态改变
                if("CL".equals(instance.getStatus()) && !"CL".equals(oldInstance.getStatus())){
                	// The first move into CL remembers the previous status in tempStatus. A second
                	// CL request on an already-CL row does not overwrite it, so the remembered
                	// value stays the pre-close status.
                	oldInstance.setTempStatus(oldInstance.getStatus());
                }
                // Only these two branches change the stored status. Requesting IN on an RN
                // instance stores SP, and requesting RN stores RN; any other request, for example
                // IN on an UP instance, leaves the stored status as it was.
                if(StringUtils.isEquals("RN", oldInstance.getStatus()) && StringUtils.isEquals("IN", instance.getStatus())){
                	oldInstance.setStatus("SP");
                }else if(StringUtils.isEquals("RN", instance.getStatus())){//恢复已发布状态
                	oldInstance.setStatus("RN");
                }
                instance = oldInstance;
            }
            // The order is recomputed from the chosen predecessor on every save, new or existing,
            // so changing preId repositions the instance among others of its type.
            instance.setOrderNum(ConstantUtils.getOrderNumByType("INSTANCE", instance.getPreId(), "", ""));
            instance.setModifyId(userId);
            instance.setModifyTime(curDate);
            // Setting an instance as default first clears the flag on every instance of the same
            // objectType, this one included in the database, and the save that follows writes Y
            // back. This keeps at most one default per type as long as this is the only path that
            // sets it.
            if (Constant.VALID_Y.equals(instance.getIsDefault())) {
                hqlDao.executeByHql("update InstanceDO set isDefault = 'N' where objectType= ? ", instance.getObjectType());
            }
            hqlDao.saveOrUpdateObject(instance);
            return 0;
        } catch (Exception e) {
            LoggerUtils.error(InstanceServiceImpl.class, e);
            // The exception is swallowed here, so the transactional proxy would otherwise commit.
            // Marking rollback-only undoes the flag reset above if the save itself failed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 1;
        }
    }

    /**
     * 个性化里面放instance，更新他是不需要改变其他
     * @param instance
     */
    @Override
    public void updateInstanceStep(InstanceDO instance){
        try{
            hqlDao.updateObject(instance);
        }catch (Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
    }

    /**
     * Deletes an instance and everything under it. The Activiti side goes first, then all nodes
     * through removeNode's cascade, then the instance row; if the removed instance was the
     * default, another one of the same type is promoted.
     */
    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class)
    public void remove(String id) throws Exception {
        InstanceDO deleteInstance = (InstanceDO) hqlDao.getObject(InstanceDO.class, id);
        String objectType = deleteInstance.getObjectType();
        try {
            if(StringUtils.isNotEmpty(deleteInstance.getDeploymentId())){
                // With cascade set to true, Activiti also removes the process instances and
                // history belonging to that deployment. The model is deleted only when no
                // deployment id is stored. Any engine error is swallowed so the database cleanup
                // below still runs.
                repositoryService.deleteDeployment(deleteInstance.getDeploymentId(), true);
            }else if(StringUtils.isNotEmpty(deleteInstance.getModelId())){
                repositoryService.deleteModel(deleteInstance.getModelId());
            }
        } catch (Exception e) {}
        // NodeDO.workflowId holds the instance id, not a workflow type, throughout this class.
        List<String> nodeIdList = (List<String>)hqlDao.getAllByHql("select id from NodeDO where workflowId = ?",new Object[]{deleteInstance.getId()});
        String nodeIds = "";
        if(StringUtils.isNotEmpty(nodeIdList)){
            nodeIds = StringUtils.getStringFromList(nodeIdList, ",");
            // removeNode expects a comma-joined id string and takes care of incoming and outgoing
            // transitions, pages, statuses and grants before deleting the nodes.
            removeNode(objectType, nodeIds);
        }
        hqlDao.executeByHql("delete from InstanceDO where id = ?", deleteInstance.getId());
        if(deleteInstance != null){
            if(Constant.VALID_Y.equals(deleteInstance.getIsDefault())){//如果删除流程为默认流程时,将默认标记赋给其他的流程中
                // The candidate must be valid and not in status IN. Sorting by orderNum makes the
                // earliest such instance of the type the new default when the DAO returns the
                // first row. If none exists, the type is left without a default.
                InstanceDO instance = (InstanceDO) hqlDao.getObjectByHql("from InstanceDO where isValid = 'Y' and status !='IN' and objectType = ? order by orderNum",objectType);
                if(instance != null){
                    instance.setIsDefault(Constant.VALID_Y);
                    hqlDao.updateObject(instance);
                }
            }
        }
    }

    /**
     * Returns the valid instances of one objectType in no guaranteed order. A query failure is
     * logged and an empty list is returned, so callers never receive null from this method.
     */
    public List<InstanceDO> getInstanceList(String objectType){
        try{
            List<InstanceDO> instanceList = hqlDao.getAllByHql("from InstanceDO where objectType = ? and isValid = 'Y' ", new Object[]{objectType});
            return instanceList;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return new ArrayList<InstanceDO>();
    }

    @Override
    public List<Select> getPreList(String objectType, String curId, String selectedId) {
        List<Select> selectList = new ArrayList<Select>();
        try{
            List<InstanceDO> list = getInstanceList(objectType);
            if(StringUtils.isNotEmpty(list)){
                Select select = null;
                for(InstanceDO data : list){
                    if(data.getId().equals(curId)){
                        continue;
                    }
                    select = new Select();
                    select.setId(data.getId());
                    select.setText(data.getName());
                    if(data.getId().equals(selectedId)){
                        select.setChecked(true);
                    }
                    selectList.add(select);
                }
            }
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return selectList;
    }

    /**
     * Copies an instance under a new name. Returns 0 on success and 1 on failure. Related rows are
     * cloned first and the Activiti model is copied only when the source has one; the new instance
     * is never default and has no deployment, so it must be published again.
     */
    @Override
    public int saveCopy(String id, String name, String preId) {
        try{
            InstanceDO oldInstance = (InstanceDO) hqlDao.getObject(InstanceDO.class, id);
            String newId = ConstantUtils.getActivityID();
            //对模型的复制
            String newModelId = "";
            if(StringUtils.isNotEmpty(oldInstance.getModelId())){
            	// This must run before the model JSON is copied, because the map it returns (old
            	// node and transition ids to new ones) drives the id rewrite of the editor JSON
            	// below.
            	Map<String, String> tranAndNodeReplaceMap = saveCopyInstanceOtherInfo(oldInstance, newId);
            	
            	Model sourceModel = repositoryService.getModel(oldInstance.getModelId());
		        ObjectNode sourceObjectNode = (ObjectNode) new ObjectMapper().readTree(repositoryService.getModelEditorSource(oldInstance.getModelId()));
		        
		        // create model
		        Model model = repositoryService.newModel();
		        // The model key is the new instance id. Together with process_id below, this makes
		        // the deployed process definition key equal the instance id, which
		        // getInstanceByBusinessKey relies on when it loads an InstanceDO by definition
		        // key.
		        model.setKey(newId);
		        model.setName(name);
		        model.setCategory(sourceModel.getCategory());
		        model.setVersion(1);
		        ObjectNode modelNode = objectMapper.createObjectNode();
		        modelNode.put("name", name);
		        modelNode.put("description", "");
		        modelNode.put("revision", 1);
		        modelNode.put("signKey", newId);
		
		        model.setMetaInfo(modelNode.toString());
		        repositoryService.saveModel(model);
		
		        // 复制model提交数据库的model的内容
		        ObjectNode editorNode = sourceObjectNode.deepCopy();
		        ObjectNode properties = objectMapper.createObjectNode();
		        properties.put("process_id", model.getKey());
		        properties.put("process_author", "copy");
		        properties.put("name", model.getName());
		        // The whole properties object of the copy is replaced by these three entries, so
		        // any other process-level property of the source diagram is not carried over.
		        editorNode.set("properties", properties);
		        
		        String editorNodeStr = editorNode.toString();
		        if(tranAndNodeReplaceMap != null){
		        	for(String key : tranAndNodeReplaceMap.keySet()){
		        		// Each old id is replaced everywhere in the serialized JSON. Editor
		        		// resource ids have the form "sid-" plus a database id, so replacing the
		        		// bare id turns "sid-old" into "sid-new" and keeps shapes in step with the
		        		// cloned rows. The map holds node and transition ids only, not status or
		        		// page ids.
		        		editorNodeStr = editorNodeStr.replaceAll(key, tranAndNodeReplaceMap.get(key));
		        	}
		        }
		        
		        // Editor sources are stored as UTF-8 bytes, matching the decoding in
		        // publishInstance and createDeriveTranAndNodeForDeriveWorklow.
		        repositoryService.addModelEditorSource(model.getId(), editorNodeStr.getBytes("utf-8"));
		        
		        newModelId = model.getId();
            }
            String userId = ShiroUtils.getUserId();
            Date curDate = new Date();
            
        	// The clone carries status and every other field of the source; only identity, name,
        	// default flag, audit fields, model link, deployment and order are reset below.
        	InstanceDO newInstance = oldInstance.clone();
            newInstance.setId(newId);
            newInstance.setName(name);
            newInstance.setIsDefault(Constant.VALID_N);
            newInstance.setCreatorId(userId);
            newInstance.setCreatedTime(curDate);
            newInstance.setModifyId(userId);
            newInstance.setModifyTime(curDate);
            
            newInstance.setModelId(newModelId);
            newInstance.setDeploymentId(null);
            // The copy is placed after preId, not next to the source instance.
            newInstance.setOrderNum(ConstantUtils.getOrderNumByType("INSTANCE",preId,"",""));
            hqlDao.saveObject(newInstance);
            return 0;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
            return 1;
        }
    }
    
    /**
     * 对流程的状态、页面、节点、操作及其权限的复制
     * @param oldInstance
     * @param newInstanceId
     * @return
     */
    public Map<String, String> saveCopyInstanceOtherInfo(InstanceDO oldInstance, String newInstanceId){
    	// Maps old status ids and old page ids to their clones. Nodes, transitions, page fields
    	// and role matches look up their new page or status here.
    	Map<String, String> tempReplaceMap = new HashMap<String, String>();
    	
    	List<StatusDO> statusList = (List<StatusDO>)hqlDao.getAllByHql("from StatusDO where workflowId = ? and isValid = 'Y'", new Object[]{oldInstance.getId()});
    	String curUserId = ShiroUtils.getUserId();
    	Date curDate = new Date();
    	if(StringUtils.isNotEmpty(statusList)){
    		List<StatusDO> newStatusList = new ArrayList<StatusDO>();
    		StatusDO newStatus = null;
    		for(StatusDO status : statusList){
    			newStatus = status.clone();
    			newStatus.setId(ConstantUtils.getID());
    			newStatus.setWorkflowId(newInstanceId);
    			newStatus.setCreatorId(curUserId);
                newStatus.setCreatedTime(curDate);
                newStatus.setModifyId(curUserId);
                newStatus.setModifyTime(curDate);
                
                // Status ids and page ids share one map; generated ids do not collide, so one
                // lookup serves both.
                tempReplaceMap.put(status.getId(), newStatus.getId());
                newStatusList.add(newStatus);
    		}
    		hqlDao.saveObjectList(newStatusList);
    	}
    	
    	List<PageDO> pageList = (List<PageDO>)hqlDao.getAllByHql("from PageDO where workflowId = ? and isValid = 'Y'", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(pageList)){
    		List<PageDO> newPageList = new ArrayList<PageDO>();
    		PageDO newPage = null;
    		for(PageDO page : pageList){
    			newPage = page.clone();
    			newPage.setId(ConstantUtils.getID());
    			newPage.setWorkflowId(newInstanceId);
    			newPage.setCreatorId(curUserId);
                newPage.setCreatedTime(curDate);
                newPage.setModifyId(curUserId);
                newPage.setModifyTime(curDate);
                
                tempReplaceMap.put(page.getId(), newPage.getId());
                newPageList.add(newPage);
    		}
    		hqlDao.saveObjectList(newPageList);
    	}
    	
    	// Maps old node ids, and later old transition ids, to their clones. This is the map the
    	// caller uses to rewrite the editor JSON.
    	Map<String, String> tranAndNodeReplaceMap = new HashMap<String, String>();
    	
    	List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql("from NodeDO where workflowId = ? and isValid = 'Y'", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(nodeList)){
    		List<NodeDO> newNodeList = new ArrayList<NodeDO>();
    		NodeDO newNode = null;
    		for(NodeDO node : nodeList){
    			newNode = node.clone();
    			newNode.setId(ConstantUtils.getID());
    			newNode.setWorkflowId(newInstanceId);
    			newNode.setCreatorId(curUserId);
                newNode.setCreatedTime(curDate);
                newNode.setModifyId(curUserId);
                newNode.setModifyTime(curDate);
                
                if(StringUtils.isNotEmpty(node.getLinkedStatusId())){
                	// If the linked status was not among the valid statuses copied above, the
                	// lookup finds nothing and the clone's link becomes null rather than pointing
                	// at the source instance's status.
                	newNode.setLinkedStatusId(tempReplaceMap.get(node.getLinkedStatusId()));
                }
                
                if(StringUtils.isNotEmpty(node.getWorkflowPageId())){
                	newNode.setWorkflowPageId(tempReplaceMap.get(node.getWorkflowPageId()));
                }
                tranAndNodeReplaceMap.put(node.getId(), newNode.getId());
                newNodeList.add(newNode);
    		}
    		hqlDao.saveObjectList(newNodeList);
    	}
    	
    	List<TransitionDO> transitionList = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO where workflowId = ? and isValid = 'Y'", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(transitionList)){
    		List<TransitionDO> newTransitionList = new ArrayList<TransitionDO>();
    		TransitionDO newTransition = null;
    		for(TransitionDO tran : transitionList){
    			newTransition = tran.clone();
    			newTransition.setId(ConstantUtils.getID());
    			newTransition.setWorkflowId(newInstanceId);
    			newTransition.setCreatorId(curUserId);
                newTransition.setCreatedTime(curDate);
                newTransition.setModifyId(curUserId);
                newTransition.setModifyTime(curDate);
                
                if(StringUtils.isNotEmpty(tran.getWorkflowPageId())){
                	newTransition.setWorkflowPageId(tempReplaceMap.get(tran.getWorkflowPageId()));
                }
                if(StringUtils.isNotEmpty(tran.getNodeId())){
                	// Both ends of a transition are rewired through the node map. An end pointing
                	// at a node outside the copied set becomes null in the same way.
                	newTransition.setNodeId(tranAndNodeReplaceMap.get(tran.getNodeId()));
                }
                if(StringUtils.isNotEmpty(tran.getToNodeId())){
                	newTransition.setToNodeId(tranAndNodeReplaceMap.get(tran.getToNodeId()));
                }
                
                // Transition ids are added to the same map after nodes, so grants below can rewire
                // transitionId and the model copy can rename the flow shapes.
                tranAndNodeReplaceMap.put(tran.getId(), newTransition.getId());
                newTransitionList.add(newTransition);
    		}
    		hqlDao.saveObjectList(newTransitionList);
    	}
    	
    	// Only page fields of valid pages of the source instance are copied; their ids are new and
    	// their pageId points at the cloned page.
    	List<PagefieldDO> pageFieldList = (List<PagefieldDO>)hqlDao.getAllByHql("from PagefieldDO pf where exists(select 1 from PageDO p where p.id = pf.pageId and p.workflowId = ? and p.isValid = 'Y')", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(pageFieldList)){
    		List<PagefieldDO> newPageFieldList = new ArrayList<PagefieldDO>();
    		PagefieldDO newPageField = null;
    		for(PagefieldDO pageField : pageFieldList){
    			newPageField = pageField.clone();
    			newPageField.setId(ConstantUtils.getID());
    			if(StringUtils.isNotEmpty(pageField.getPageId())){
    				newPageField.setPageId(tempReplaceMap.get(pageField.getPageId()));
    			}
    			newPageFieldList.add(newPageField);
    		}
    		hqlDao.saveObjectList(newPageFieldList);
    	}
    	
    	List<WfRoleMatchRltDO> roleMatchList = (List<WfRoleMatchRltDO>)hqlDao.getAllByHql("from WfRoleMatchRltDO rr where exists(select 1 from PageDO p where p.id = rr.pageId and p.workflowId = ? and p.isValid = 'Y')", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(roleMatchList)){
    		List<WfRoleMatchRltDO> newRoleMatchRltList = new ArrayList<WfRoleMatchRltDO>();
    		WfRoleMatchRltDO newRoleMatchRlt = null;
    		for(WfRoleMatchRltDO roleMatchRlt : roleMatchList){
    			newRoleMatchRlt = roleMatchRlt.clone();
    			newRoleMatchRlt.setId(ConstantUtils.getID());
    			if(StringUtils.isNotEmpty(roleMatchRlt.getPageId())){
    				newRoleMatchRlt.setPageId(tempReplaceMap.get(roleMatchRlt.getPageId()));
    			}
    			newRoleMatchRltList.add(newRoleMatchRlt);
    		}
    		hqlDao.saveObjectList(newRoleMatchRltList);
    	}
    	
    	// Grants are selected through valid transitions of the source instance and rewired to the
    	// cloned transitions. Operate grants and decision conditions are not copied here.
    	List<AuthorizationRoleDO> authRoleList = (List<AuthorizationRoleDO>)hqlDao.getAllByHql("from AuthorizationRoleDO rr where exists(select 1 from TransitionDO t where t.id = rr.transitionId and t.workflowId = ? and t.isValid = 'Y')", new Object[]{oldInstance.getId()});
    	if(StringUtils.isNotEmpty(authRoleList)){
    		List<AuthorizationRoleDO> newAuthRoleList = new ArrayList<AuthorizationRoleDO>();
    		AuthorizationRoleDO newAuthRole = null;
    		for(AuthorizationRoleDO authRole : authRoleList){
    			newAuthRole = authRole.clone();
    			newAuthRole.setId(ConstantUtils.getID());
    			if(StringUtils.isNotEmpty(authRole.getTransitionId())){
    				newAuthRole.setTransitionId(tranAndNodeReplaceMap.get(authRole.getTransitionId()));
    			}
    			newAuthRoleList.add(newAuthRole);
    		}
    		hqlDao.saveObjectList(newAuthRoleList);
    	}
    	
    	return tranAndNodeReplaceMap;
    }
    
    /**
     * Adds a node after a predecessor. It throws a bare Exception when name, workflowId or type is
     * empty. The order is the predecessor's orderNum plus one, or one when there is none: with the
     * last node at orderNum 4 and no preId, the new node gets 5. Other nodes are not shifted.
     */
    @Override
    public NodeDO saveNode(NodeDO node) throws Exception{
    	if(StringUtils.isEmpty(node.getName()) || StringUtils.isEmpty(node.getWorkflowId()) || StringUtils.isEmpty(node.getType())){
    		throw new Exception();
    	}
    	int preSn = 0;
    	NodeDO preNode = null;
    	if(StringUtils.isNotEmpty(node.getPreId())){
    		preNode = (NodeDO)hqlDao.getObject(NodeDO.class, node.getPreId());
    	}else{
        	// Without an explicit preId, the node with the highest orderNum in the workflow is
        	// taken as predecessor, so new nodes append to the end.
        	preNode = (NodeDO)hqlDao.getLastObjectByHql("from NodeDO where workflowId = ? order by orderNum", node.getWorkflowId());
    	}
    	if(preNode != null){
    		preSn = preNode.getOrderNum();
    	}
    	node.setId(ConstantUtils.getID());
        node.setIsValid(Constant.VALID_Y);
        node.setCreatedTime(new Date());
        node.setModifyTime(new Date());
        node.setOrderNum(preSn+1);
        
        // Decision nodes carry no status, page or email roles; the three fields are cleared even
        // if the caller set them.
        if("decision".equals(node.getType())){//分支没有状态和页面
        	node.setLinkedStatusId(null);
            node.setWorkflowPageId(null);
            node.setEmailRole(null);
        }else if(StringUtils.isNotEmpty(node.getObjectType())){
          	//状态
          	StatusDO status = new StatusDO();
          	status.setName(node.getName());
          	status.setObjectType(node.getObjectType());
          	status.setWorkflowId(node.getWorkflowId());
          	// The status id is read right after saving, which relies on statusService assigning
          	// the id to the passed object. The same holds for the page below.
          	statusService.saveOrUpdate(status);
          	node.setLinkedStatusId(status.getId());
          	
          	//页面
          	PageDO page = new PageDO();
          	page.setName(node.getName());
          	page.setObjectType(node.getObjectType());
          	page.setWorkflowId(node.getWorkflowId());
          	page.setPageType(PageDO.PAGETYPE_FORM);
          	page.setSubType(PageDO.SUB_TYPE_VIEW);
          	// setOrderNum ran earlier, so the page's temporary order is the node's newly computed
          	// position.
          	page.setTempOrderNum(node.getOrderNum());
          	pageService.saveOrUpdate(page);
          	node.setWorkflowPageId(page.getId());
        }
        hqlDao.saveObject(node);
        return node;
    }
    
    /**
     * Adds a transition leaving nodeId. It throws a bare Exception when the name or source node is
     * empty. The transition takes its source node's orderNum (0 if the node is missing), so it
     * sorts with that node. An edit page is created when objectType is set; grants and a decision
     * condition are saved afterwards.
     */
    @Override
    public TransitionDO saveTransition(TransitionDO transition, String[] roles, String conditions) throws Exception{
    	if(StringUtils.isEmpty(transition.getName()) || StringUtils.isEmpty(transition.getNodeId())){
    		throw new Exception();
    	}
    	
    	StringBuffer hql = new StringBuffer();
    	hql.append("from NodeDO where id = ?");
    	int curSn = 0;
    	NodeDO node = (NodeDO)hqlDao.getObjectByHql(hql.toString(), transition.getNodeId());
    	if(node != null){
    		curSn = node.getOrderNum();
    	}
    	
    	String userId = ShiroUtils.getUserId();
        Date curDate = new Date();
    	transition.setId(ConstantUtils.getID());
        transition.setIsValid(Constant.VALID_Y);
        transition.setCreatorId(userId);
        transition.setCreatedTime(curDate);
        transition.setModifyId(userId);
        transition.setModifyTime(new Date());
        if(StringUtils.isEmpty(transition.getType())){
        	// An empty type defaults to COMMON, the same type the diagram save gives ordinary
        	// flows.
        	transition.setType("COMMON");
        }
        transition.setOrderNum(curSn);
        if(StringUtils.isNotEmpty(transition.getObjectType())){
    	  	//页面
          	PageDO page = new PageDO();
          	page.setName(transition.getName());
          	page.setObjectType(transition.getObjectType());
          	page.setWorkflowId(transition.getWorkflowId());
          	page.setPageType(PageDO.PAGETYPE_FORM);
          	page.setSubType(PageDO.SUB_TYPE_EDIT);
          	page.setTempOrderNum(transition.getOrderNum());
          	pageService.saveOrUpdate(page);
          	transition.setWorkflowPageId(page.getId());
        }
        // The transition is saved before the grants and condition so their transitionId refers to
        // an existing row.
        hqlDao.saveObject(transition);
        
        //权限
        if(roles != null && roles.length > 0){
        	for(String role : roles){
        		// One grant row per role id; duplicates in the array produce duplicate rows.
        		hqlDao.saveObject(new AuthorizationRoleDO(transition.getId(), role));
        	}
        }
        
        //决策规则
        if(StringUtils.isNotEmpty(conditions)){
        	// The raw conditions string is stored as one DecisionConditionDO bound to both the
        	// transition and its source node; removeNode later deletes these by nodeId.
        	DecisionConditionDO con = new DecisionConditionDO();
    		con.setId(ConstantUtils.getID());
    		con.setTransitionId(transition.getId());
    		con.setNodeId(transition.getNodeId());
    		con.setConditionValue(conditions);
    		hqlDao.saveObject(con);
    	}
    	
    	return transition;
    }
    
    /**
     * 重新判断是否是开始状态
     * @param tranId
     * @param nodeId
     * @param isBegin
     * @param userId
     * @return 生成的新的id，如果没有新的id，则就是tranId
     * @throws Exception
     */
    @Override
    public String updateTransition(String tranId, String nodeId, String isBegin, String userId) throws Exception{
    	TransitionDO t = (TransitionDO)hqlDao.getObject(TransitionDO.class, tranId);
    	String tempId = null;
    	if(t != null){
    		if(Constant.VALID_N.equals(isBegin)){
    			t.setToNodeId(nodeId);
    			hqlDao.updateObject(t);
    			tempId = tranId;
    		}else{
    			NodeDO newNode = (NodeDO)hqlDao.getObject(NodeDO.class, nodeId);
    			NodeDO oldNode = (NodeDO)hqlDao.getObject(NodeDO.class, t.getNodeId());
    			
    			// Only the fields set here move to the new row. Other columns of the old
    			// transition, for example pageTo, hasSave or isDefaultForking, start empty on the
    			// new row, because the old row is deleted at the end.
    			TransitionDO transition = new TransitionDO();
    	        transition.setId(ConstantUtils.getID());
    	        transition.setNodeId(nodeId);
    	        transition.setName(t.getName());
    	        transition.setToNodeId(t.getToNodeId());
    	        transition.setSynCondition(t.getSynCondition());
    	        transition.setWorkflowPageId(t.getWorkflowPageId());
    	        transition.setDeriveWorkflowType(t.getDeriveWorkflowType());
    	        transition.setDeriveWorkflowId(t.getDeriveWorkflowId());
    	        transition.setToDeriveNodeId(t.getToDeriveNodeId());
    	        transition.setConditions(t.getConditions());
    	        transition.setIsOnlyOnce(t.getIsOnlyOnce());
    	        transition.setIsSaveNodeUser(t.getIsSaveNodeUser());
    	        transition.setType(t.getType());
    	        transition.setRemark(t.getRemark());
    	        
    	        transition.setExeCls(t.getExeCls());
    	        transition.setIsMulTask(t.getIsMulTask());
    	        transition.setFunctionRight(t.getFunctionRight());
    	        transition.setMapField(t.getMapField());
    	        transition.setOrderNum(t.getOrderNum());
    	        transition.setWorkflowId(t.getWorkflowId());
    	        transition.setObjectType(t.getObjectType());
    	        transition.setIsValid(Constant.VALID_Y);
    	        transition.setCreatedTime(new Date());
    	        transition.setModifyTime(new Date());
    	        transition.setCreatorId(userId);
    	        transition.setModifyId(userId);
    	        hqlDao.saveObject(transition);
    	        tempId = transition.getId();
    			
    	        //对于权限和规则的修改
    	        //决策->状态
	       		if(oldNode != null && "decision".equals(oldNode.getType()) && !"decision".equals(newNode.getType())){
	       			hqlDao.executeByHql("delete from DecisionConditionDO a where a.transitionId=?", tranId);
				//状态->决策
	       		}else if((oldNode == null || !"decision".equals(oldNode.getType())) && "decision".equals(newNode.getType())){
	       			hqlDao.executeByHql("delete from AuthorizationRoleDO a where a.transitionId=?", tranId);
	       			hqlDao.executeByHql("delete from AuthorizationOperateDO a where a.transitionId=?", tranId);
				}
	        	
	        	//修改掉原来中间表中的之前的数据
	        	hqlDao.executeByHql("update AuthorizationRoleDO a set a.transitionId=? where a.transitionId=?", tempId, tranId);
	       		hqlDao.executeByHql("update AuthorizationOperateDO a set a.transitionId=? where a.transitionId=?", tempId, tranId);
	       		hqlDao.executeByHql("update DecisionConditionDO a set a.transitionId=? where a.transitionId=?", tempId, tranId);
	        	
	       		// The old row is removed last, after every row that refers to it has been moved or
	       		// deleted.
	       		hqlDao.executeByHql("delete from TransitionDO where id = ?", t.getId());
    		}
    	}
    	return tempId;
    }
    
    @Override
    public void updateItemName(String id, String name, boolean isNode) throws Exception{
    	if(StringUtils.isEmpty(name) || StringUtils.isEmpty(id)){
    		return;
    	}
    	StringBuffer sb = new StringBuffer("update ");
    	sb.append(isNode ? "NodeDO" : "TransitionDO");
    	sb.append(" set name = ? where id = ?");
    	hqlDao.executeByHql(sb.toString(), name, id);
    	if(isNode){
    		NodeDO node = (NodeDO)hqlDao.getObject(NodeDO.class, id);
    		
    		// A node's name is copied to its linked status and its view page, so the status list
    		// and page list show the same label as the diagram.
    		sb = new StringBuffer("update StatusDO s set s.name = ? where exists(");
    		sb.append("select 1 from NodeDO n where n.linkedStatusId = s.id and n.id = ?");
    		sb.append(")");
    		hqlDao.executeByHql(sb.toString(), name, id);
    		
    		sb = new StringBuffer("update PageDO p set p.name = ? where exists(");
    		sb.append("select 1 from NodeDO n where n.workflowPageId = p.id and n.id = ?");
    		sb.append(")");
    		hqlDao.executeByHql(sb.toString(), name, id);
    	}else{
    		// A transition has no status, only its edit page is renamed.
    		sb = new StringBuffer("update PageDO p set p.name = ? where exists(");
    		sb.append("select 1 from TransitionDO t where t.workflowPageId = p.id and t.id = ?");
    		sb.append(")");
    		hqlDao.executeByHql(sb.toString(), name, id);
    	}
    }
    
    /**
     * 删除所有节点
     * @param workflowType 实例类别
     * @param nodeIds 实例节点ids
     * @throws Exception
     */
    @Override
    public void removeNode(String workflowType, String nodeIds) throws Exception {
    	if(StringUtils.isEmpty(nodeIds)){
    		return;
    	}
    	//更新单据状态
    	updateBillStatus(workflowType, nodeIds);
    	
    	//删除所有节点或状态的单据信息
    	removeBillInfoByNodeIds(workflowType, nodeIds);
    	
    	List<String> nodeIdList = StringUtils.getListFromString(nodeIds, ",");
    	// The placeholder list is built once and reused. For ids "a,b", nodeIn is "?, ?" and
    	// nodeValues is [a, b].
    	String nodeIn = inParams(nodeIdList);
    	Object[] nodeValues = nodeIdList.toArray();
    	
    	//删除所有的节点或状态的出入口
    	StringBuffer hql = new StringBuffer();
    	hql.append("select t.id from TransitionDO t where t.toNodeId in (");
        hql.append(nodeIn + ")");
    	List<String> trans = (List<String>)hqlDao.getAllByHql(hql.toString(), nodeValues);
    	
    	if(trans != null && !trans.isEmpty()){
    		//删除所有的入口
    		removeTransition(workflowType, StringUtils.getStringFromList(trans, ","));
    	}
    	
    	hql.setLength(0);
		// Role matches go before the pages, because the subquery finds their pages through PageDO
		// rows that the next steps delete.
		hql.append("delete from WfRoleMatchRltDO wfr where wfr.pageId in(select p.id from PageDO p where exists(select 1 from NodeDO t where t.workflowPageId = p.id and t.id in("+nodeIn+")))");
		hqlDao.executeByHql(hql.toString(), nodeValues);
			
		hql.setLength(0);
        hql.append("delete from StatusDO s where exists(");
        hql.append("select 1 from NodeDO n where n.linkedStatusId = s.id and n.id in(" + nodeIn +")");
        hql.append(")");
        hqlDao.executeByHql(hql.toString(), nodeValues);
        
        hql.setLength(0);
        hql.append("delete from PageDO p where exists(");
        hql.append("select 1 from NodeDO n where n.workflowPageId = p.id and n.id in(" + nodeIn +")");
        hql.append(")");
        hql.append(" or exists(");
        hql.append("select 1 from TransitionDO t where t.workflowPageId = p.id and t.nodeId in (" + nodeIn +")");
        hql.append(")");
        // nodeIn appears twice in this query, so every id is bound twice: for ids [a, b] the
        // values are [a, b, a, b].
        hqlDao.executeByHql(hql.toString(), bindValues(nodeIdList, nodeIdList));
        
        hql.setLength(0);
        hql.append("delete from PagefieldDO pf where exists(");
        hql.append("select 1 from NodeDO n where n.workflowPageId = pf.pageId and n.id in(" + nodeIn +")");
        hql.append(")");
        hql.append(" or exists(");
        hql.append("select 1 from TransitionDO t where t.workflowPageId = pf.pageId and t.nodeId in (" + nodeIn +")");
        hql.append(")");
        // Page fields are found through NodeDO and TransitionDO rather than PageDO, so this still
        // works after the pages were deleted, but it must run before the transitions and nodes go.
        hqlDao.executeByHql(hql.toString(), bindValues(nodeIdList, nodeIdList));
        
    	hql.setLength(0);
        hql.append("delete from AuthorizationRoleDO a where a.transitionId in");
        hql.append(" (select t.id from TransitionDO t where t.nodeId in (" + nodeIn + "))");
        // Grants on outgoing transitions must go before the transitions, because the subquery
        // selects those transition ids.
        hqlDao.executeByHql(hql.toString(), nodeValues);
        
        hql.setLength(0);
        hql.append("delete from AuthorizationOperateDO a where a.transitionId in");
        hql.append(" (select t.id from TransitionDO t where t.nodeId in (" + nodeIn + "))");
        hqlDao.executeByHql(hql.toString(), nodeValues);
        
        hql.setLength(0);
        hql.append("delete from DecisionConditionDO a where a.nodeId in(" + nodeIn + ")");
        hqlDao.executeByHql(hql.toString(), nodeValues);
        
        hql.setLength(0);
        hql.append("delete from TransitionDO t where t.nodeId in (" + nodeIn + ")");
        hqlDao.executeByHql(hql.toString(), nodeValues);
        
        hql.setLength(0);
        // Other nodes whose autoToId points at a deleted node are cleared so no reference to a
        // missing node remains.
        hql.append("update NodeDO n set n.autoToId=null where n.autoToId in (" + nodeIn + ")");
        hqlDao.executeByHql(hql.toString(), nodeValues);
		
        hql.setLength(0);
        hql.append("delete from NodeDO n where n.id in (" + nodeIn + ")");
        hqlDao.executeByHql(hql.toString(), nodeValues);
    }
    
    /**
     * 更新单据状态
     * @param workflowType
     * @param nodeIds
     * @throws Exception
     */
    private void updateBillStatus(String workflowType, String nodeIds) throws Exception{
    	
    }
    
    /**
     * 删除单据节点或状态
     * @param workflowType
     * @param nodeIds
     */
    private void removeBillInfoByNodeIds(String workflowType, String nodeIds){
    	
    }

    /**
     * 删除所有入口
     * @param workflowType 实例类别
     * @param transitionIds 实例入口ids
     * @throws Exception
     */
    @Override
    public void removeTransition(String workflowType, String transitionIds) throws Exception {
    	if(StringUtils.isEmpty(transitionIds)){
    		return;
    	}
    	
    	//删除单据入口
    	removeBillInfoByTransitionIds(workflowType, transitionIds);
    	
    	List<String> tranIdList = StringUtils.getListFromString(transitionIds, ",");
    	String tranIn = inParams(tranIdList);
    	Object[] tranValues = tranIdList.toArray();
    	
    	StringBuffer hql = new StringBuffer();

        hql.setLength(0);
		// Role matches go before the pages, since their subquery reaches the pages through PageDO.
		hql.append("delete from WfRoleMatchRltDO wfr where wfr.pageId in(select p.id from PageDO p where exists(select 1 from TransitionDO t where t.workflowPageId = p.id and t.id in("+tranIn+")))");
		hqlDao.executeByHql(hql.toString(), tranValues);
		
		hql.setLength(0);
		hql.append("delete from PageDO p where exists(select 1 from TransitionDO t where t.workflowPageId = p.id and t.id in("+tranIn+"))");
		hqlDao.executeByHql(hql.toString(), tranValues);
  
        hql.setLength(0);
        // This runs after the pages are gone but still works, because it matches pageId against
        // the transition's workflowPageId and not against PageDO.
        hql.append("delete from PagefieldDO pf where exists(select 1 from TransitionDO t where t.workflowPageId = pf.pageId and t.id in("+tranIn+"))");
		hqlDao.executeByHql(hql.toString(), tranValues);

        hql.setLength(0);
        hql.append("delete from AuthorizationRoleDO a where a.transitionId in(" + tranIn + ")");
        hqlDao.executeByHql(hql.toString(), tranValues);
        
        hql.setLength(0);
        hql.append("delete from AuthorizationOperateDO a where a.transitionId in(" + tranIn + ")");
        hqlDao.executeByHql(hql.toString(), tranValues);

        hql.setLength(0);
        hql.append("delete from DecisionConditionDO a where a.transitionId in(" + tranIn + ")");
        hqlDao.executeByHql(hql.toString(), tranValues);

		hql.setLength(0);
        hql.append("delete from TransitionDO t where t.id in(" + tranIn + ")");
        hqlDao.executeByHql(hql.toString(), tranValues);
    }
    
    /**
     * 删除单据入口
     * @param workflowType
     * @param transitionIds
     */
    private void removeBillInfoByTransitionIds(String workflowType, String transitionIds){
    	
    }
    
    @Override
    public List<TransitionDO> getTransitionRuleListByInstanceId(String workflowId, String workflowType, Map<String, String> nodeMap){
    	try{
    		StringBuffer sb = new StringBuffer();
    		sb.append("from TransitionDO t where t.workflowId = ? and t.type != ? and not exists(select 1 from NodeDO n where n.id = t.nodeId and n.type in(?, ?)) order by t.orderNum");
    		List<TransitionDO> tranList = (List<TransitionDO>)hqlDao.getAllByHql(sb.toString(), new Object[]{workflowId, "REJECT", "start-state", "decision"});
    		List<WfRoleDO> wfRoleList = getWfRoleList(workflowType);
    		Map<String, String> tranRoleMap = new HashMap<String, String>();
    		if(StringUtils.isNotEmpty(tranList)){
    			List<String> tranIdList = new ArrayList<String>();
    			for(TransitionDO tran : tranList){
    				tran.setTempName(getTipNameByTran(tran, nodeMap));
    				tranIdList.add(tran.getId());
    			}
    			
    			sb.setLength(0);
        		// This query runs only when there is at least one transition, so the IN list is
        		// never empty here.
        		sb.append("from AuthorizationRoleDO where transitionId in(" + inParams(tranIdList) + ")");
        		List<AuthorizationRoleDO> auRoleList = (List<AuthorizationRoleDO>)hqlDao.getAllByHql(sb.toString(), tranIdList.toArray());
        		for(AuthorizationRoleDO auRole : auRoleList){
        			// Builds a map from transition id to comma-joined role ids. For example,
        			// grants (t1, r1) and (t1, r2) give t1 -> "r1,r2".
        			if(tranRoleMap.containsKey(auRole.getTransitionId())){
        				tranRoleMap.put(auRole.getTransitionId(), tranRoleMap.get(auRole.getTransitionId()) + "," + auRole.getRoleId());
        			}else{
        				tranRoleMap.put(auRole.getTransitionId(), auRole.getRoleId());
        			}
        		}
        		
        		List<Select> roleSelectList = null;
        		Select select = null;
        		String roleIds = null;
    			for(TransitionDO tran : tranList){
    				roleSelectList = new ArrayList<Select>();
    				roleIds = tranRoleMap.get(tran.getId());
    				for(WfRoleDO wfRole : wfRoleList){
    					select = new Select();
    					select.setId(wfRole.getId());
    					select.setText(wfRole.getName());
    					select.setType(wfRole.getVal());
    					// The temp id "transitionId_roleId" gives each checkbox a unique key
    					// across all transitions in one form.
    					select.setTempId(tran.getId() + "_" + wfRole.getId());
    					// A role is checked when its id occurs anywhere in the joined string; this
    					// is a substring test, not a comparison of list entries.
    					if(StringUtils.isNotEmpty(roleIds) && roleIds.indexOf(wfRole.getId()) > -1){
    						select.setChecked(true);
    					}
    					roleSelectList.add(select);
    				}
    				tran.setWfRoleList(roleSelectList);
    			}
    		}
    		return tranList;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return new ArrayList<TransitionDO>();
    }
    
    @Override
    public List<NodeDO> getNodeRuleListByInstanceId(String workflowId, String workflowType){
    	try{
    		StringBuffer sb = new StringBuffer();
    		sb.append("from NodeDO where workflowId = ? and type not in(?, ?) order by orderNum");
    		List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql(sb.toString(), new Object[]{workflowId, "start-state", "decision"});
    		List<WfRoleDO> wfRoleList = getWfRoleList(workflowType);
    		if(StringUtils.isNotEmpty(nodeList)){
    			List<Select> emailRoleList = null;
    			List<Select> notifyRoleList = null;
    			List<Select> rejectRoleList = null;
        		Select emailSelect = null;
        		Select notifySelect = null;
        		Select rejectSelect = null;
        		for(NodeDO node : nodeList){
        			emailRoleList = new ArrayList<Select>();
        			notifyRoleList = new ArrayList<Select>();
        			rejectRoleList = new ArrayList<Select>();
        			for(WfRoleDO wfRole : wfRoleList){
        				emailSelect = new Select();
        				emailSelect.setId(wfRole.getId());
        				emailSelect.setText(wfRole.getName());
        				emailSelect.setType(wfRole.getVal());
        				// The suffix email, notify or reject keeps the temp ids of the three lists
        				// distinct for the same node and role.
        				emailSelect.setTempId(node.getId() + "_" + wfRole.getId() + "_" + "email");
        				if(StringUtils.isNotEmpty(node.getEmailRole()) && node.getEmailRole().indexOf(wfRole.getId()) > -1){
        					emailSelect.setChecked(true);
        				}
        				emailRoleList.add(emailSelect);
        				
        				//RR角色不参与通知
        				if(!"RR".equals(wfRole.getVal())){
        					notifySelect = new Select();
            				notifySelect.setId(wfRole.getId());
            				notifySelect.setText(wfRole.getName());
            				notifySelect.setType(wfRole.getVal());
            				notifySelect.setTempId(node.getId() + "_" + wfRole.getId() + "_" + "notify");
            				if(StringUtils.isNotEmpty(node.getNotifyRole()) && node.getNotifyRole().indexOf(wfRole.getId()) > -1){
            					notifySelect.setChecked(true);
            				}
            				notifyRoleList.add(notifySelect);
        				}
        				
        				//RR和CR角色不参与驳回
        				if(!"RR".equals(wfRole.getVal()) && !"CR".equals(wfRole.getVal())){
        					rejectSelect = new Select();
            				rejectSelect.setId(wfRole.getId());
            				rejectSelect.setText(wfRole.getName());
            				rejectSelect.setType(wfRole.getVal());
            				rejectSelect.setTempId(node.getId() + "_" + wfRole.getId() + "_" + "reject");
            				if(StringUtils.isNotEmpty(node.getRejectRole()) && node.getRejectRole().indexOf(wfRole.getId()) > -1){
            					rejectSelect.setChecked(true);
            				}
            				rejectRoleList.add(rejectSelect);
        				}
        			}
        			node.setEmailRoleList(emailRoleList);
        			node.setNotifyRoleList(notifyRoleList);
        			node.setRejectRoleList(rejectRoleList);
        		}
    		}
    		return nodeList;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return new ArrayList<NodeDO>();
    }
    
    @Override
    public List<TransitionDO> getTransitionForkingRuleListByInstanceId(String workflowId, String workflowType, Map<String, String> nodeMap){
    	try{
    		StringBuffer sb = new StringBuffer();
    		sb.append("from TransitionDO t where t.workflowId = ? and t.type != ? and exists(select 1 from NodeDO n where n.id = t.nodeId and n.type = ?) order by t.nodeId, t.orderNum");
    		List<TransitionDO> tranList = (List<TransitionDO>)hqlDao.getAllByHql(sb.toString(), new Object[]{workflowId, "REJECT", "decision"});
    		List<WfRoleDO> wfRoleList = getWfRoleList(workflowType);
    		Map<String, String> tranRoleMap = new HashMap<String, String>();
    		if(StringUtils.isNotEmpty(tranList)){
    			List<String> tranIdList = new ArrayList<String>();
    			for(TransitionDO tran : tranList){
    				tran.setTempName(getTipNameByTran(tran, nodeMap));
    				tranIdList.add(tran.getId());
    			}
        		
        		List<Select> roleSelectList = null;
        		Select select = null;
        		String roleIds = null;
    			for(TransitionDO tran : tranList){
    				roleSelectList = new ArrayList<Select>();
    				roleIds = tranRoleMap.get(tran.getId());
    				for(WfRoleDO wfRole : wfRoleList){
    					select = new Select();
    					select.setId(wfRole.getId());
    					select.setText(wfRole.getName());
    					select.setType(wfRole.getVal());
    					select.setTempId(tran.getId() + "_" + wfRole.getId());
    					if(StringUtils.isNotEmpty(roleIds) && roleIds.indexOf(wfRole.getId()) > -1){
    						select.setChecked(true);
    					}
    					roleSelectList.add(select);
    				}
    				tran.setWfRoleList(roleSelectList);
    			}
    		}
    		return tranList;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return new ArrayList<TransitionDO>();
    }
    
    @Override
    public List<WfRoleDO> getWfRoleList(String workflowType){
    	try{
    		StringBuffer sb = new StringBuffer();
    		sb.append("from WfRoleDO where workflowType = ? and isValid = 'Y' order by orderNum");
    		List<WfRoleDO> nodeList = (List<WfRoleDO>)hqlDao.getAllByHql(sb.toString(), new Object[]{workflowType});
    		return nodeList;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return new ArrayList<WfRoleDO>();
    }
    
    @Override
    public String getWfOwerId(String workflowType){
    	try{
    		StringBuffer sb = new StringBuffer();
    		sb.append("from WfRoleDO where workflowType = ? and val = ? and isValid = 'Y' order by orderNum");
    		WfRoleDO role = (WfRoleDO)hqlDao.getObjectByHql(sb.toString(), workflowType, "OR");
    		return role.getId();
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return null;
    }
    
    @Override
    public void saveTransitionOrNodeRule(String id, String objectType, String operateRule, String statusRule, String forkingRule){
    	try{
    		if(StringUtils.isNotEmpty(operateRule)){
    			JSONArray array = new JSONArray(operateRule);
    			// forkingRule is parsed only in this branch and must be valid JSON array text
    			// whenever operateRule is non-empty.
    			JSONArray forkingArray = new JSONArray(forkingRule);
    			JSONObject json = null;
    			List<TransitionDO> tranList = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO where workflowId = ?", new Object[]{id});
    			List<String> tranIdList = new ArrayList<String>();
    			for(TransitionDO tran : tranList){
    				tranIdList.add(tran.getId());
    			}
    			if(!tranIdList.isEmpty()){
    				// Grants of every transition of the instance, REJECT ones included, are
    				// deleted first. Only transitions listed in operateRule get grants again from
    				// opearteRole, the key spelled as the incoming JSON spells it.
    				hqlDao.executeByHql("delete from AuthorizationRoleDO where transitionId in(" + inParams(tranIdList) + ")", tranIdList.toArray());
    			}
    			
    			String opearteRole = "";
    			String synCondition = "";
    			String pageTo = "";
    			String isSaveNodeUser = "";
    			String hasSave = "";
    			String isDefaultForking = "";
    			String forkingCondition = "";
    			List<AuthorizationRoleDO> authRoleList = new ArrayList<AuthorizationRoleDO>();
    			List<String> tempIdList = null;
    			for(TransitionDO tran : tranList){
    				for(int i=0; i<array.length(); i++){
        				json = array.getJSONObject(i);
        				if(tran.getId().equals(json.getString("id"))){
        					opearteRole = json.getString("opearteRole");
        					if(StringUtils.isNotEmpty(opearteRole)){
        						tempIdList = StringUtils.getListFromString(opearteRole, ",");
        						for(String roleId : tempIdList){
            						authRoleList.add(new AuthorizationRoleDO(tran.getId(), roleId));
            					}
        					}
        					tran.setSynCondition(json.getString("synCondition"));
        					tran.setPageTo(json.getString("pageTo"));
        					// Only the exact value Y stores Y; anything else, including a missing
        					// key, stores N.
        					tran.setIsSaveNodeUser(Constant.VALID_Y.equals(json.get("isSaveNodeUser")) ? Constant.VALID_Y : Constant.VALID_N);
        					tran.setHasSave(Constant.VALID_Y.equals(json.get("hasSave")) ? Constant.VALID_Y : Constant.VALID_N);
        					
        				}
        			}
    				for(int i=0; i<forkingArray.length(); i++){
    					json = forkingArray.getJSONObject(i);
    					if(tran.getId().equals(json.getString("id"))){
    						isDefaultForking = json.getString("isDefaultForking");
    						forkingCondition = json.getString("forkingCondition");
    						
    						// An empty isDefaultForking is stored as N, so each branch transition
    						// ends up with an explicit flag.
    						tran.setIsDefaultForking(StringUtils.isNotEmpty(isDefaultForking) ? isDefaultForking : Constant.VALID_N);
    						tran.setConditions(forkingCondition);
    					}
    				}
    			}
    			hqlDao.saveOrUpdateObjectList(tranList);
    			hqlDao.saveObjectList(authRoleList);
    		}
    		if(StringUtils.isNotEmpty(statusRule)){
    			JSONArray array = new JSONArray(statusRule);
    			List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql("from NodeDO where workflowId = ?", new Object[]{id});
    			// Existing reject transitions and their grants are removed before new ones are
    			// built from the submitted reject roles, so resubmitting does not duplicate them.
    			hqlDao.executeByHql("delete from AuthorizationRoleDO ar where exists(select 1 from TransitionDO t where t.id = ar.transitionId and t.workflowId = ? and t.type = ?)", id, "REJECT");
    			hqlDao.executeByHql("delete from TransitionDO where workflowId = ? and type = ?", id, "REJECT");
    			JSONObject json = null;
    			String rejectRole;
    			List<TransitionDO> rejectTranList = new ArrayList<TransitionDO>();
    			List<AuthorizationRoleDO> authRoleList = new ArrayList<AuthorizationRoleDO>();
    			for(NodeDO node : nodeList){
    				for(int i=0; i<array.length(); i++){
        				json = array.getJSONObject(i);
        				rejectRole = json.getString("rejectRole");
        				if(node.getId().equals(json.getString("id"))){
        					node.setEmailRole(json.getString("emailRole"));
        					node.setNotifyRole(json.getString("notifyRole"));
        					node.setRejectRole(rejectRole);
            				node.setCanUpdateFile(Constant.VALID_Y.equals(json.get("canUpdateFile")) ? Constant.VALID_Y : Constant.VALID_N);
            				node.setCanUpdateRelate(Constant.VALID_Y.equals(json.get("canUpdateRelate")) ? Constant.VALID_Y : Constant.VALID_N);
            				if(StringUtils.isNotEmpty(rejectRole)){
            					String tranId = ConstantUtils.getID();
            					// One reject transition is created per node that has reject roles.
            					// Its order is the node's orderNum plus 200, so a node at 3 gets
            					// 203 and its reject sorts after that node's normal transitions.
            					rejectTranList.add(new TransitionDO(tranId, "驳回", node.getId(), "", "REJECT", node.getWorkflowId(), node.getOrderNum()+200));
        						List<String> rejectRoleList = StringUtils.getListFromString(rejectRole, ",");
        						for(String rejectRoleId : rejectRoleList){
        							authRoleList.add(new AuthorizationRoleDO(tranId, rejectRoleId));
        						}
        					}
        				}
        			}
    			}
    			hqlDao.saveOrUpdateObjectList(nodeList);
    			if(StringUtils.isNotEmpty(rejectTranList)){
    				hqlDao.saveObjectList(rejectTranList);
    				hqlDao.saveObjectList(authRoleList);
    			}
    		}
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    }
    
    @Override
    public List<Select> getTransitionOrNodePageList(String instanceId){
    	List<Select> selectList = new ArrayList<Select>();
    	try{
        	StringBuffer sb = new StringBuffer();
        	sb.append("from NodeDO where workflowId = ? and isValid = 'Y' order by orderNum");
        	List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql(sb.toString(),new Object[]{instanceId});
        	sb.setLength(0);
        	sb.append("from TransitionDO t where t.workflowId = ? and t.isValid = 'Y' and t.type != ? and not exists(select 1 from NodeDO n where t.nodeId = n.id and n.type in(?, ?)) order by orderNum");
        	List<TransitionDO> tranList = (List<TransitionDO>)hqlDao.getAllByHql(sb.toString(), new Object[]{instanceId, "REJECT", "start-state", "decision"});
        	
        	Map<String, String> nodeMap = new HashMap<String, String>();
        	Select select = null;
        	if(StringUtils.isNotEmpty(nodeList)){
        		int i = 0;
        		for(NodeDO node : nodeList){
        			// Decision node names still go into nodeMap so transition tips can name them,
        			// even though decisions get no entry of their own.
        			nodeMap.put(node.getId(), node.getName());
        			//分支不需要页面
        			if("decision".equals(node.getType())){
        				continue;
        			}
        			select = new Select();
        			select.setId(node.getId());
        			select.setTempId(node.getWorkflowPageId());
        			select.setTip(node.getName());
        			if(StringUtils.isNotEmpty(node.getWorkflowPageId())){
        				select.setText(node.getName());
        			}else{
        				// An item without a page has its name wrapped in a span carrying the class
        				// notPageSign and its own id, marking it as having no page yet.
        				select.setText("<span class='notPageSign' signId='" + node.getId() + "'>" + node.getName() + "</span>");
        			}
        			// The start node's page is an add form, other nodes get view forms and
        			// transitions get edit forms, matching the page subtypes created in saveNode
        			// and saveTransition.
        			if("start-state".equals(node.getType())){//开始的设置新增
        				select.setType("NODE");
            			select.setSubType(PageDO.SUB_TYPE_ADD);
            		}else{
              			select.setType("NODE");
            			select.setSubType(PageDO.SUB_TYPE_VIEW);
            		}
        			// i counts only the items added, so the first non-decision node is
        			// pre-selected.
        			if(i == 0){
        				select.setChecked(true);
        			}
        			i++;
        			selectList.add(select);
        		}
        	}
        	if(StringUtils.isNotEmpty(tranList)){
        		for(TransitionDO transition : tranList){
        			select = new Select();
        			select.setId(transition.getId());
        			select.setText(transition.getName());
        			if(StringUtils.isNotEmpty(transition.getWorkflowPageId())){
        				select.setText(transition.getName());
        			}else{
        				select.setText("<span class='notPageSign' signId='" + transition.getId() + "'>" + transition.getName() + "</span>");
        			}
        			select.setTip(getTipNameByTran(transition, nodeMap));
        			select.setType("TRANSITION");
        			select.setSubType(PageDO.SUB_TYPE_EDIT);
        			select.setTempId(transition.getWorkflowPageId());
        			selectList.add(select);
        		}
        	}
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return selectList;
    }
    
    
    @Override
    public String saveOrUpdateNodeAndTransitionByModelXml(String modelId, String json_xml, String svg_xml, String isChangeStatus, List<TransitionDO> deriveTranList) throws Exception{
    	if(StringUtils.isEmpty(modelId) || StringUtils.isEmpty(json_xml)){
    		return json_xml;
    	}
    	// The instance must exist for the model; a null result makes the dereference below throw.
    	InstanceDO instance = (InstanceDO)hqlDao.getObjectByHql("from InstanceDO where modelId = ? and isValid = 'Y' ", modelId);
    	//发布过的流程设计 就改成更新状态
    	if("RN".equals(instance.getStatus()) && Constant.VALID_Y.equals(isChangeStatus)){
        	instance.setStatus("UP");
        }
    	instance.setGraphView(svg_xml.getBytes("utf-8"));
    	hqlDao.updateObject(instance);
    	
    	JSONObject jsonObject = new JSONObject(json_xml);
    	JSONArray jsonArray = jsonObject.getJSONArray("childShapes");
    	if(jsonArray != null && jsonArray.length() > 0){
    		JSONObject tempObject = null;
    		String resourceId = "";
    		String name = "";
    		String tempName = "";
    		String type = "";
    		String nodeType = "";
    		String tranType = "";
    		String toResourceId = "";
    		// Editor resource ids carry this prefix while database ids are stored without it, so
    		// "sid-x1" becomes row id "x1".
    		String preFix = "sid-";
    		String operateType = "SequenceFlow";
    		JSONObject stencilObject = null;
    		JSONArray outgoingArray = null;
    		JSONArray incomingArray = null;
    		NodeDO node = null;
    		TransitionDO transition = null;
    		List<NodeDO> nodeList = new ArrayList<NodeDO>();
    		List<TransitionDO> transitionList = new ArrayList<TransitionDO>();
    		Map<String, String> nodeTypeMap = new HashMap<String, String>();
    		Map<String, Integer> nodeNumMap = new HashMap<String, Integer>();
    		List<String> forkingIdList = new ArrayList<String>();
    		List<String> countSignNodeIdList = new ArrayList<String>();
    		List<String> deriveNodeIdList = new ArrayList<String>();
    		Map<String, String> tranFromNodeIdMap = new HashMap<String, String>();
    		Map<String, String> tranToNodeIdMap = new HashMap<String, String>();
    		for(int i=0; i<jsonArray.length(); i++){
    			tempObject = jsonArray.getJSONObject(i);
    			resourceId = tempObject.getString("resourceId");
    			resourceId = resourceId.replace(preFix, "");
    			type = tempObject.getJSONObject("stencil").getString("id");
    			
    			// For the standard shapes, each outgoing entry is a flow id, and the flow's source
    			// is recorded as this shape. Flows leaving an exclusive gateway are also recorded
    			// as branch flows.
    			if(StringUtils.isEqualsOne(type, "ExclusiveGateway", "StartNoneEvent", "UserTask", "EndNoneEvent")){
    				outgoingArray = tempObject.getJSONArray("outgoing");
    				if(outgoingArray != null && outgoingArray.length() > 0){
    					for(int j=0; j<outgoingArray.length(); j++){
    						// tempObject is reused for the outgoing entry; the shape's own values
    						// were read before the loop and are not needed again in this pass.
    						tempObject = outgoingArray.getJSONObject(j);
    						toResourceId = tempObject.getString("resourceId");
    						toResourceId = toResourceId.replace(preFix, "");
    						tranFromNodeIdMap.put(toResourceId, resourceId);
    						if("ExclusiveGateway".equals(type)){
    							forkingIdList.add(toResourceId);
    						}
    					}
    				}
    			}else{
    				// Count-sign and derive shapes are only remembered here; their own outgoing
    				// links are not recorded as flow sources.
    				if("CountSignEvent".equals(type)){
    					countSignNodeIdList.add(resourceId);
    				}else if("DeriveEvent".equals(type)){
    					deriveNodeIdList.add(resourceId);
    				}else if("SequenceFlow".equals(type)){
    					outgoingArray = tempObject.getJSONArray("outgoing");
    					// A sequence flow's first outgoing entry is its target shape, so this
    					// records flow -> target.
    					toResourceId = outgoingArray.getJSONObject(0).getString("resourceId");
    					toResourceId = toResourceId.replace(preFix, "");
    					tranToNodeIdMap.put(resourceId, toResourceId);
    				}
    			}
    		}
    		
    		List<String> countSignIdList = new ArrayList<String>();//指向会签点的连线ids
    		List<String> deriveIdList = new ArrayList<String>();//指向派生点的连线ids
    		// A flow is a count-sign or derive flow when its target is a shape of that kind,
    		// giving the flow type used in the second pass.
    		if(!tranToNodeIdMap.isEmpty()){
    			for(String key : tranToNodeIdMap.keySet()){
    				if(countSignNodeIdList.contains(tranToNodeIdMap.get(key))){
    					countSignIdList.add(key);
    				}else if(deriveNodeIdList.contains(tranToNodeIdMap.get(key))){
    					deriveIdList.add(key);
    				}
    			}
    		}
    		
    		NodeDO endNode = null;
    		NodeDO startNode = null;
    		List<String> deriveAndCountSignIdList = new ArrayList<String>();//派生点和会签点的ids
    		for(int i=0; i<jsonArray.length(); i++){
    			tempObject = jsonArray.getJSONObject(i);
    			resourceId = tempObject.getString("resourceId");
    			resourceId = resourceId.replace(preFix, "");
    			name = tempObject.getJSONObject("properties").getString("name");
    			type = tempObject.getJSONObject("stencil").getString("id");
    			// Sequence flows become transitions and every other shape becomes a node. The loop
    			// index i serves as a temporary order for both.
    			if(operateType.equals(type)){
    				if(forkingIdList.contains(resourceId)){
    					tranType = "COMMON";
    					tempName = "分支";
    				}else if(countSignIdList.contains(resourceId)){
    					tranType = "COUNTSIGN";
    					tempName = "会签";
    					// The target shape of a count-sign or derive flow is recorded; those
    					// targets are later skipped when statuses are created.
    					deriveAndCountSignIdList.add(tranToNodeIdMap.get(resourceId));
    				}else if(deriveIdList.contains(resourceId)){
    					tranType = "DERIVE";
    					tempName = "派生";
    					deriveAndCountSignIdList.add(tranToNodeIdMap.get(resourceId));
    				}else{
    					tranType = "COMMON";
    					tempName = "操作";
    				}
    				if(StringUtils.isEmpty(name)){
    					name = tempName;
    					// A default name is written back into the JSON as well, so the returned
    					// diagram shows the same name as the stored row.
    					tempObject.getJSONObject("properties").put("name", name);
        			}
    				transition = new TransitionDO(resourceId, name, tranFromNodeIdMap.get(resourceId), tranToNodeIdMap.get(resourceId), tranType, instance.getId(), i);
    				transitionList.add(transition);
    				
    				//需要修改字符串
    				//sequence.conditionsequenceflow=${outcome=='121212'}  sequenceFlow
    				//sequence.conditionsequenceflow=${forkingOutcome=='121212'} exclusiveGateway
    				
    				if(forkingIdList.contains(resourceId)){
    					// Every flow gets a condition on its own bare id: branch flows test
    					// forkingOutcome and all others test outcome. A flow "sid-f7" gets
    					// ${outcome=='f7'}, so at run time the outgoing path is chosen by putting
    					// that transition id into the variable.
    					tempObject.getJSONObject("properties").put("conditionsequenceflow", "${forkingOutcome=='" + resourceId + "'}");
    				}else{
    					tempObject.getJSONObject("properties").put("conditionsequenceflow", "${outcome=='" + resourceId + "'}");
    				}
    			}else{
    				if("StartNoneEvent".equals(type)){
    					nodeType = "start-state";
    					tempName = "开始";
    				}else if("EndNoneEvent".equals(type)){
    					nodeType = "end-state";
    					tempName = "结束";
    				}else if("ExclusiveGateway".equals(type)){
    					nodeType = "decision";
    					tempName = "决策";
    				}else{
    					// Every other stencil, including UserTask, CountSignEvent and DeriveEvent,
    					// becomes a plain state node.
    					nodeType = "state";
    					tempName = "步骤";
    				}
    				if(StringUtils.isEmpty(name)){
    					name = tempName;
    					tempObject.getJSONObject("properties").put("name", name);
        			}
    				nodeTypeMap.put(resourceId, type);
    				node = new NodeDO(resourceId, name, nodeType, instance.getId(), i);
    				// Each node's shape index is kept so transitions can later take their source
    				// node's index as order.
    				nodeNumMap.put(node.getId(), i);
    				
    				if("EndNoneEvent".equals(type)){
    					endNode = node;
    				}else{
    					if("StartNoneEvent".equals(type)){
    						startNode = node;
    					}
    					//会签和派生不需要放到节点中
    					if(!countSignNodeIdList.contains(node.getId()) && !deriveNodeIdList.contains(node.getId())){
    						nodeList.add(node);
    					}
    				}
    			}
    		}
    		if(endNode != null){
    			// The end node's order is the list size before it is added, so it sorts after
    			// every other node of this pass.
    			endNode.setOrderNum(nodeList.size());
    			nodeList.add(endNode);
    		}
    		
    		List<String> pageIdList = new ArrayList<String>();
    		
    		if(nodeList != null && nodeList.size() > 0){
				List<String> nodeIdList = new ArrayList<String>();
				List<String> nodeNameList = new ArrayList<String>();
				for(NodeDO curNode : nodeList){
					nodeIdList.add(curNode.getId());
					nodeNameList.add(curNode.getName());
				}
				// Rows already stored for these ids replace the fresh objects in nodeList, so
				// stored fields such as linked status, page and roles survive a diagram save. Only
				// name and modify fields are refreshed, and orderNum only when it was empty.
				List<NodeDO> existsNodeList = (List<NodeDO>)hqlDao.getAllByHql("from NodeDO where id in(" + inParams(nodeIdList) + ")", nodeIdList.toArray());
				
				for(int i=0; i<nodeList.size(); i++){
					NodeDO curNode = nodeList.get(i);
					for(NodeDO existNode : existsNodeList){
						if(nodeList.get(i).getId().equals(existNode.getId())){
							existNode.setName(curNode.getName());
							existNode.setModifyId(curNode.getModifyId());
							existNode.setModifyTime(curNode.getModifyTime());
							if(StringUtils.isEmpty(existNode.getOrderNum())){
								existNode.setOrderNum(curNode.getOrderNum());
							}
							nodeList.set(i, existNode);
						}else if(startNode != null && existNode.getId().equals(startNode.getId())){
							existNode.setName(startNode.getName());
							existNode.setModifyId(startNode.getModifyId());
							existNode.setModifyTime(startNode.getModifyTime());
							if(StringUtils.isEmpty(existNode.getOrderNum())){
								existNode.setOrderNum(startNode.getOrderNum());
							}
							startNode = existNode.clone();
						}else if(endNode != null && existNode.getId().equals(endNode.getId())){
							existNode.setName(endNode.getName());
							existNode.setModifyId(endNode.getModifyId());
							existNode.setModifyTime(endNode.getModifyTime());
							if(StringUtils.isEmpty(existNode.getOrderNum())){
								existNode.setOrderNum(endNode.getOrderNum());
							}
							endNode = existNode.clone();
						}
					}
				}
				
    			List<StatusDO> statusList = new ArrayList<StatusDO>();
    			StatusDO status = null;
    			List<String> statusIdList = new ArrayList<String>();
    			for(NodeDO curNode : nodeList){
    				// Start and decision nodes, and the targets of count-sign or derive flows, get
    				// no status.
    				if(StringUtils.isEqualsOne(curNode.getType(), "start-state", "decision")){
    					continue;
    				}else if(deriveAndCountSignIdList.contains(curNode.getId())){
    					continue;
    				}
    				status = null;
    				if(StringUtils.isNotEmpty(curNode.getLinkedStatusId())){
    					// An existing linked status is taken from the cache and renamed and
    					// reordered to match its node; a node without one, or whose status is not
    					// cached, gets a new StatusDO, whose id is used right away.
    					status = ConstantUtils.getStatusByIdFromCache(curNode.getLinkedStatusId(), instance.getObjectType());
    					if(status != null){
    						status.setName(curNode.getName());
        					status.setOrderNum(curNode.getOrderNum());
    					}
    				}
    				if(status == null){
    					status = new StatusDO(curNode.getName(), instance.getObjectType(), instance.getId(), curNode.getOrderNum());
    				}
    				statusIdList.add(status.getId());
    				curNode.setLinkedStatusId(status.getId());
    				
    				//结束节点的状态设置为结束状态
    				if("end-state".equals(curNode.getType())){
    					// The end node's status is flagged as final.
    					status.setIsEnd(Constant.VALID_Y);
        			}
    				statusList.add(status);
    			}
    			hqlDao.saveOrUpdateObjectList(statusList);
    			
    			//获取仍在使用的页面
    			pageIdList.addAll((List<String>)hqlDao.getAllByHql("select workflowPageId from NodeDO where workflowId = ? and " + StringUtils.getNotEmptyConditionForSQL("workflowPageId") + " and id in(" + inParams(nodeIdList) + ")", bindValues(instance.getId(), nodeIdList)));
				if(StringUtils.isNotEmpty(statusIdList)){
	    			// Statuses of this instance that no longer belong to any node are deleted; the
	    			// query binds the instance id first, then each kept status id.
	    			hqlDao.executeByHql("delete StatusDO where workflowId = ? and id not in(" + inParams(statusIdList) + ")", bindValues(instance.getId(), statusIdList));
				}
    			if(StringUtils.isNotEmpty(nodeIdList)){
        			// Nodes removed from the diagram are deleted directly here, without
        			// removeNode's cascade.
        			hqlDao.executeByHql("delete NodeDO where workflowId = ? and id not in(" + inParams(nodeIdList) + ")", bindValues(instance.getId(), nodeIdList));
        		}
    		}
    		
    		if(transitionList != null && transitionList.size() > 0){
    			List<String> tranIdList = new ArrayList<String>();
    			for(TransitionDO tran : transitionList){
    				// A transition sorts by its source shape's index from the first pass.
    				tran.setOrderNum(nodeNumMap.get(tran.getNodeId()));
    				tranIdList.add(tran.getId());
    				if(forkingIdList.contains(tran.getId())){
    					tran.setIsForking(Constant.VALID_Y);
    				}
    			}
    			// As with nodes, stored transition rows replace fresh objects so grants, pages,
    			// derive settings and conditions survive, with name, type, ends, branch flag and
    			// modify fields refreshed.
    			List<TransitionDO> existsTranList = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO where id in(" + inParams(tranIdList) + ")", tranIdList.toArray());
    			if(existsTranList != null && existsTranList.size() > 0){
    				TransitionDO tran;
    				for(int i=0; i<transitionList.size(); i++){
    					tran = transitionList.get(i);
    					for(TransitionDO existTran : existsTranList){
    		    			if(tran.getId().equals(existTran.getId())){
    		    				existTran.setName(tran.getName());
    		    				existTran.setType(tran.getType());
    							existTran.setNodeId(tran.getNodeId());
    							existTran.setToNodeId(tran.getToNodeId());
    							existTran.setIsForking(tran.getIsForking());
    							existTran.setModifyId(tran.getModifyId());
    							existTran.setModifyTime(tran.getModifyTime());
    							if(StringUtils.isEmpty(existTran.getOrderNum())){
    								existTran.setOrderNum(tran.getOrderNum());
    							}
    		    				transitionList.set(i, existTran);
    		    			}
    		    		}
    				}
    			}
    			//获取仍在使用的页面
    			pageIdList.addAll((List<String>)hqlDao.getAllByHql("select workflowPageId from TransitionDO where workflowId = ? and " + StringUtils.getNotEmptyConditionForSQL("workflowPageId") + " and type != ? and id in(" + inParams(tranIdList) + ")", bindValues(instance.getId(), "REJECT", tranIdList)));
    		
    			//删除未存在的派生
    			List<TransitionDO> delDeriveTranLIst = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO where workflowId = ? and type = ? and id not in(" + inParams(tranIdList) + ") and " + StringUtils.getNotEmptyConditionForSQL("deriveWorkflowId"), bindValues(instance.getId(), "DERIVE", tranIdList));
    			if(StringUtils.isNotEmpty(delDeriveTranLIst)){
    				for(TransitionDO tran : delDeriveTranLIst){
    					tran.setOldDeriveWorkflowId(tran.getDeriveWorkflowId());
    					tran.setOldDeriveWorkflowType(tran.getDeriveWorkflowType());
    					tran.setOldToDeriveNodeId(tran.getToDeriveNodeId());
    					tran.setDeriveWorkflowType("");
    					tran.setDeriveWorkflowId("");
    					tran.setToDeriveNodeId("");
    					createDeriveTranAndNodeForDeriveWorklow(tran, true);
    				}
    			}
    			// Stale transitions are deleted, except REJECT ones, which are never drawn in the
    			// diagram and are managed by the rule editor.
    			hqlDao.executeByHql("delete TransitionDO where workflowId = ? and type != ? and id not in(" + inParams(tranIdList) + ")", bindValues(instance.getId(), "REJECT", tranIdList));
    		}
    		
    		List<String> preNodeIdList = new ArrayList<String>();
    		// This block saves transitions only when a start node exists. Rows of another instance
    		// are skipped, derive transitions with a full target are handed back through
    		// deriveTranList, and transitions leaving the start node are moved to the front.
    		if(StringUtils.isNotEmpty(transitionList, startNode)){
    			TransitionDO curTran;
    			List<TransitionDO> preTranList = new ArrayList<TransitionDO>();
    			List<TransitionDO> newTranList = new ArrayList<TransitionDO>();
    			for(int i=0; i<transitionList.size(); i++){
					curTran = transitionList.get(i);
					if(!instance.getId().equals(curTran.getWorkflowId())){
						continue;
					}
					//派生的时候，需要重新保存返回的数据
					if(deriveIdList.contains(curTran.getId()) && StringUtils.isNotEmpty(curTran.getDeriveWorkflowId(), curTran.getDeriveWorkflowType(), curTran.getToDeriveNodeId())){
						deriveTranList.add(curTran);
					}
					if(startNode.getId().equals(curTran.getNodeId())){
						preTranList.add(curTran);
						preNodeIdList.add(curTran.getToNodeId());
    				}else{
    					newTranList.add(curTran);
    				}
    			}
    			
    			//从开始节点出发的操作放到list的前面
    			if(StringUtils.isNotEmpty(preTranList)){
    				newTranList.addAll(0, preTranList);
            		// Only empty orders are filled, with the position in the reordered list plus
            		// one; orders already stored are kept.
            		for(int i=0; i<newTranList.size(); i++){
            			if(StringUtils.isEmpty(newTranList.get(i).getOrderNum())){
            				newTranList.get(i).setOrderNum(i+1);
            			}
            		}
            	}
    			
    			hqlDao.saveOrUpdateObjectList(newTranList);
    		}
    		
    		// Nodes are reordered only when the start node has outgoing transitions: the start
    		// node first, then the nodes it leads to directly, then the rest, renumbered from 1.
    		// For example, S->A with nodes [S, B, A, E] becomes S=1, A=2, B=3, E=4.
    		if(StringUtils.isNotEmpty(nodeList, preNodeIdList)){
    			List<NodeDO> preNodeList = new ArrayList<NodeDO>();
    			preNodeList.add(startNode);
    			List<NodeDO> newNodeList = new ArrayList<NodeDO>();
    			for(NodeDO curNode : nodeList){
    				if(preNodeIdList.contains(curNode.getId())){
    					preNodeList.add(curNode);
    				}else if(StringUtils.isNotEquals(startNode.getId(), curNode.getId())){
    					newNodeList.add(curNode);
    				}
    			}
    			
    			//开始节点及其后续节点放到list的前面，并重新排序
    			if(StringUtils.isNotEmpty(preNodeList)){
    				newNodeList.addAll(0, preNodeList);
            		for(int i=0; i<newNodeList.size(); i++){
            			newNodeList.get(i).setOrderNum(i+1);
            		}
            	}
    			
    			hqlDao.saveOrUpdateObjectList(newNodeList);
    		}
    		
    		//清除未使用的页面
			if(StringUtils.isNotEmpty(pageIdList)){
				//未存在的页面
				List<String> notExistsPageIdList = (List<String>)hqlDao.getAllByHql("select id from PageDO where id not in(" + inParams(pageIdList) + ") and workflowId = ?", bindValues(pageIdList, instance.getId()));
    			
    			if(StringUtils.isNotEmpty(notExistsPageIdList)){
    				String notExistsPageIn = inParams(notExistsPageIdList);
    				Object[] notExistsPageValues = notExistsPageIdList.toArray();
    				hqlDao.executeByHql("delete from WfRoleMatchRltDO where pageId in(" + notExistsPageIn +")", notExistsPageValues);
    				hqlDao.executeByHql("delete from PagefieldDO where pageId in(" + notExistsPageIn +")", notExistsPageValues);
    				hqlDao.executeByHql("delete from PageDO where id in(" + notExistsPageIn + ")", notExistsPageValues);
    			}
			}
    	}
    	
    	// The returned JSON includes the default names and conditions added above, so the caller
    	// can store it back as the model source.
    	return jsonObject.toString();
    }

    @Override
    public InstanceDO getInstanceByModelId(String id) {
        try{
            InstanceDO instance = (InstanceDO)hqlDao.getObjectByHql("from InstanceDO where modelId = ?", id);
            return instance;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
            return null;
        }
    }
    
    @Override
    public InstanceDO getDefaultInstanceByObjectType(String objectType){
    	try{
    		InstanceDO instance = (InstanceDO)hqlDao.getObjectByHql("from InstanceDO where objectType = ? and isDefault = 'Y' and status != ?",objectType,"IN");
    		if(instance == null){
        		instance = (InstanceDO)hqlDao.getObjectByHql("from InstanceDO where objectType = ? and status != ? order by orderNum",objectType,"IN");
        	}
    		return instance;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return null;
    }

    @Override
    public InstanceDO getInstanceByBusinessKey(String objectId, String objectType, String belongId, String belongType){
        try{
            InstanceDO instance = null;
            if(StringUtils.isNotEmpty(objectId)){
            	if(objectId.indexOf(",")>0){
            		// Only the first of several comma-joined ids is used; the check needs a comma
            		// after the first character.
            		objectId = objectId.split(",")[0];
                }
                // Activiti's singleResult throws when the business key matches more than one
                // process instance; that exception lands in the catch and the method returns null.
                HistoricProcessInstance hisProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(objectId).singleResult();
                if(hisProcessInstance != null){
            		String definitionKey = "";
            		if(StringUtils.isNotEmpty(hisProcessInstance.getProcessDefinitionKey())){
            			definitionKey = hisProcessInstance.getProcessDefinitionKey();
            		}else{
            			// A definition id has the form key:version:suffix, so the part before the
            			// first colon is the key. For "abc:3:901" the instance id looked up is
            			// "abc".
            			List<String> idList = StringUtils.getListFromString(hisProcessInstance.getProcessDefinitionId(), ":");
                    	definitionKey = idList.get(0);
            		}
            		instance = (InstanceDO)hqlDao.getObject(InstanceDO.class, definitionKey);
            	}else{
            		instance = getDefaultInstanceByObjectType(objectType);
            	}
            }else if(StringUtils.isNotEmpty(belongType, belongId)){
            	instance = getDefaultInstanceByBelongId(objectType, belongId, belongType);
            }else{
            	instance = getDefaultInstanceByObjectType(objectType);
            }
            return instance;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return null;
    }

    /**
     * Returns the first start-state node of an instance, or null if none exists or the query
     * fails.
     */
    @Override
    public NodeDO getStartNodeByInstanceId(String id) {
        try{
            NodeDO node = (NodeDO)hqlDao.getObjectByHql("from NodeDO where workflowId = ? and type = ? ", id, "start-state");
            return node;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return null;
    }

    @Override
    public NodeDO getCurrentNodeId(String billId, String workflowId) {
        try{
            // With more than one active task for the bill, as on parallel branches, singleResult
            // throws and the method returns null.
            Task task = taskService.createTaskQuery().processInstanceBusinessKey(billId).singleResult();
            
            String nodeId = null;
            if(task != null){
            	nodeId = task.getTaskDefinitionKey();
    			if(StringUtils.isNotEmpty(nodeId)){
    				nodeId = nodeId.replace("sid-", "");
    			}
            }else{
            	HistoricProcessInstance  hisProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(billId).singleResult();
            	if(hisProcessInstance != null){
            		nodeId = hisProcessInstance.getEndActivityId();
            		if(StringUtils.isNotEmpty(nodeId)){
            			nodeId = nodeId.replace("sid-", "");
            		}
            	}
            }
            NodeDO node = null;
            if(StringUtils.isNotEmpty(nodeId)){
            	node = (NodeDO)hqlDao.getObject(NodeDO.class, nodeId);
            }else if(StringUtils.isNotEmpty(workflowId)){
            	node = getStartNodeByInstanceId(workflowId);
            }
            return node;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return null;
    }

    @Override
    public List<TransitionDO> getTransitionByNodeId(String nodeId, String workflowId, String projectId, String deptId) {
        try{
            List<TransitionDO> list = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO where nodeId = ? order by orderNum",new Object[]{nodeId});
            return list;
        }catch(Exception e){
            LoggerUtils.error(InstanceServiceImpl.class, e);
        }
        return null;
    }
    
    /**
     * Builds "source >> name >> target" from node names. With nodeMap {n1: Draft, n2: Review}, a
     * transition "Submit" from n1 to n2 gives "Draft >> Submit >> Review". Ids missing from the
     * map show as "null", and both arrows are added only when the source id is set.
     */
    public String getTipNameByTran(TransitionDO tran, Map<String, String> nodeMap){
    	String tempName = "";
    	if(StringUtils.isNotEmpty(tran.getNodeId())){
    		tempName = tempName + nodeMap.get(tran.getNodeId()) + " >> ";
    	}
		tempName = tempName + tran.getName();
		if(StringUtils.isNotEmpty(tran.getNodeId())){
			tempName = tempName + " >> ";
			tempName = tempName + nodeMap.get(tran.getToNodeId());
		}
		return tempName;
    }
    
    @Override
    public Object getNodeOrTranById(String id, String objectType, String workflowId, String nodeOrTranType, String name){
    	if(StringUtils.isEmpty(id)){
    		return null;
    	}
    	if(id.indexOf("sid-")>=0){
    		// Only the first "sid-" is removed, turning the editor resource id into the database
    		// id.
    		id = id.replaceFirst("sid-", "");
    	}
    	try{
    		List<WfRoleDO> roleList = getWfRoleList(objectType);
    		Map<String, String> roleMap = new HashMap<String, String>();
    		if(StringUtils.isNotEmpty(roleList)){
    			for(WfRoleDO role : roleList){
    				roleMap.put(role.getId(), role.getVal());
    			}
    		}
    		
    		if(StringUtils.isEqualsOne(nodeOrTranType, "start-state", "decision", "state", "end-state")){//步骤、开始、结束
    			NodeDO node = (NodeDO)hqlDao.getObject(NodeDO.class, id);
    			if(node == null){
    				if(StringUtils.isEmpty(name)){
    					if(StringUtils.isEqualsOne(nodeOrTranType, "start-state")){
    						name = "开始";
    					}else if(StringUtils.isEqualsOne(nodeOrTranType, "decision")){
    						name = "决策";
    					}else if(StringUtils.isEqualsOne(nodeOrTranType, "end-state")){
    						name = "结束";
    					}else{
    						name = "步骤";
    					}
    				}
    				// A new shape gets a default name by type and order 1; the diagram save later
    				// reorders it.
    				node = new NodeDO(id, name, nodeOrTranType, workflowId, 1);
    				hqlDao.saveObject(node);
    				return node;
    			}else{
    				if(StringUtils.isNotEmpty(name) && StringUtils.isNotEquals(name, node.getName())){
        				node.setName(name);
        				hqlDao.updateObject(node);
        			}
    				if(StringUtils.isNotEmpty(node.getEmailRole())){
    					List<String> emailRoleValList = new ArrayList<String>();
    					List<String> emailRoleIdList = StringUtils.getListFromString(node.getEmailRole(), ",");
    					// Role ids are turned into vals on the returned object after any update
    					// call; saveNodeOrTranParams converts vals back to ids. An id with no
    					// matching valid role becomes null in the list.
    					for(String str : emailRoleIdList){
    						emailRoleValList.add(roleMap.get(str));
    					}
    					node.setEmailRole(StringUtils.getStringFromList(emailRoleValList, ","));
    				}
    				if(StringUtils.isNotEmpty(node.getNotifyRole())){
    					List<String> notifyRoleValList = new ArrayList<String>();
    					List<String> notifyRoleIdList = StringUtils.getListFromString(node.getNotifyRole(), ",");
    					for(String str : notifyRoleIdList){
    						notifyRoleValList.add(roleMap.get(str));
    					}
    					node.setNotifyRole(StringUtils.getStringFromList(notifyRoleValList, ","));
    				}
    				if(StringUtils.isNotEmpty(node.getRejectRole())){
    					List<String> rejectRoleValList = new ArrayList<String>();
    					List<String> rejectRoleIdList = StringUtils.getListFromString(node.getRejectRole(), ",");
    					for(String str : rejectRoleIdList){
    						rejectRoleValList.add(roleMap.get(str));
    					}
    					node.setRejectRole(StringUtils.getStringFromList(rejectRoleValList, ","));
    				}
    				return node;
    			}
    		}else if(StringUtils.isEqualsOne(nodeOrTranType, "forking", "derive", "countSign", "common")){//分支、派生、会签、一般操作
    			TransitionDO tran = (TransitionDO)hqlDao.getObject(TransitionDO.class, id);
    			boolean isNew = false;
    			if(tran == null){
    				if(StringUtils.isEmpty(name)){
    					if(StringUtils.isEqualsOne(nodeOrTranType, "forking")){
    						name = "分支";
    					}else if(StringUtils.isEqualsOne(nodeOrTranType, "derive")){
    						name = "派生";
    					}else if(StringUtils.isEqualsOne(nodeOrTranType, "countSign")){
    						name = "会签";
    					}else{
    						name = "操作";
    					}
    				}
    				// The stored type is the argument upper-cased, so "countSign" becomes
    				// COUNTSIGN and "forking" becomes FORKING.
    				tran = new TransitionDO(id, name, "", "", nodeOrTranType.toUpperCase(), workflowId, 1);
    				hqlDao.saveObject(tran);
    				isNew = true;
    				return tran;
    			}else{
    				if(StringUtils.isNotEmpty(name) && StringUtils.isNotEquals(name, tran.getName())){
            			tran.setName(name);
            			hqlDao.updateObject(tran);
            		}
    	    		if(!Constant.VALID_Y.equals(tran.getIsForking())){
    	    			if(!isNew){
    	    				List<String> operateRoleValList = new ArrayList<String>();
        		    		List<String> operateRoleIdList = getRoleIdByTranId(tran.getId());
        		    		for(String str : operateRoleIdList){
        		    			operateRoleValList.add(roleMap.get(str));
        		    		}
        		    		tran.setOperateRole(StringUtils.getStringFromList(operateRoleValList, ","));
    	    			}	    		
    	    		}else{
    	    			// Branch transitions carry no role grants; instead they get the type's
    	    			// fields with read-only flags and default JSON for building branch
    	    			// conditions.
    	    			List<FieldDO> fieldList = fieldService.getFieldListByType(objectType);
    	    			if(StringUtils.isNotEmpty(fieldList)){
    	    				for(FieldDO field : fieldList){
    	    					JSONObject json = new JSONObject();
    	    					field.setIsOnlyRead(FieldUtil.isAllowOnlyRead("N", field));
    	    					field.setDefaultJson(FormUtils.putFieldAttrToJson(json, field, field.dataMap, "").toString());
    	    				}
    	    			}
    	    			tran.setFieldList(fieldList);
    	    		}
    	    		
    	    		// For a derive transition with a target set, value and text paths are built in
    	    		// parallel, joined by " / ", for example "type / lifecycleId / phaseId" with
    	    		// the matching names. saveNodeOrTranParams splits the same separator.
    	    		if(StringUtils.isEquals(nodeOrTranType, "derive") && StringUtils.isNotEmpty(tran.getDeriveWorkflowType())){
    	    			String deriveLevelValue = "";//派生单据的值
    	    			String deriveLevelText = "";//派生单据的text
    	    			if(StringUtils.isEntity(tran.getDeriveWorkflowType())){
    	    				EntityDO entity = ConstantUtils.getEntityByIdFromCache(tran.getDeriveWorkflowType());
    	    				if(entity != null){
    	    					deriveLevelValue = entity.getObjectType();
        	    				deriveLevelText = entity.getName();
    	    				}
    	    				//生命周期
    	    				if(StringUtils.isNotEmpty(tran.getDeriveWorkflowId())){
    	    					LifecycleDO lifecycle = (LifecycleDO)hqlDao.getObject(LifecycleDO.class, tran.getDeriveWorkflowId());
        	    				if(lifecycle != null){
        	    					deriveLevelValue = deriveLevelValue + " / " +tran.getDeriveWorkflowId();
            	    				deriveLevelText = deriveLevelText + " / " + lifecycle.getName();
        	    				}
    	    				}
    	    				//阶段
    	    				if(StringUtils.isNotEmpty(tran.getToDeriveNodeId())){
    	    					// For the TSK entity the last level is a status id named from the
    	    					// status cache; for other entities it is a lifecycle phase.
    	    					if("TSK".equals(tran.getDeriveWorkflowType())){
    	    						deriveLevelValue = deriveLevelValue + " / " +tran.getToDeriveNodeId();
        	    					deriveLevelText = deriveLevelText + " / " + ConstantUtils.getStatusNameByIdFromCache(tran.getToDeriveNodeId());
        	    				}else{
        	    					LifecyclePhaseDO lifecyclePhase = (LifecyclePhaseDO)hqlDao.getObject(LifecyclePhaseDO.class, tran.getToDeriveNodeId());
        	    					if(lifecyclePhase != null){
        	    						if(StringUtils.isNotEmpty(lifecyclePhase.getPhaseId())){
        	    							PhaseDO phase = (PhaseDO)hqlDao.getObject(PhaseDO.class, lifecyclePhase.getPhaseId());
            	    						if(phase != null){
            	    							deriveLevelValue = deriveLevelValue + " / " +tran.getToDeriveNodeId();
                    	    					deriveLevelText = deriveLevelText + " / " + phase.getName();
                    	    				}
        	    						}else{
        	    							deriveLevelValue = deriveLevelValue + " / " +tran.getToDeriveNodeId();
                	    					// A lifecycle phase without a phaseId is shown under a
                	    					// fixed initial label.
                	    					deriveLevelText = deriveLevelText + " / " + "初始化";
        	    						}
        	    					}
        	    				}
    	    				}
    	    			}else if(StringUtils.isWorkflow(tran.getDeriveWorkflowType())){
    	    				WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(tran.getDeriveWorkflowType());
    	    				if(workflow != null){
    	    					deriveLevelValue = workflow.getObjectType();
        	    				deriveLevelText = workflow.getName();
    	    				}
    	    				//派生实例
    	    				if(StringUtils.isNotEmpty(tran.getDeriveWorkflowId())){
    	    					InstanceDO instance = (InstanceDO)hqlDao.getObject(InstanceDO.class, tran.getDeriveWorkflowId());
        	    				if(instance != null){
        	    					deriveLevelValue = deriveLevelValue + " / " + instance.getId();
            	    				deriveLevelText = deriveLevelText + " / " + instance.getName();
        	    				}
    	    				}
    	    				//派生节点
    	    				if(StringUtils.isNotEmpty(tran.getToDeriveNodeId())){
    	    					NodeDO node = (NodeDO)hqlDao.getObject(NodeDO.class, tran.getToDeriveNodeId());
    	    					if(node != null){
    	    						deriveLevelValue = deriveLevelValue + " / " + node.getId();
        	    					deriveLevelText = deriveLevelText + " / " + node.getName();
        	    				}
    	    				}
    	    			}
    	    			tran.setDeriveLevelValue(deriveLevelValue);
    	    			tran.setDeriveLevelText(deriveLevelText);
    	    		}
    	    		return tran;
    			}
    		}
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return null;
    }
    
    @Override
    public String saveNodeOrTranParams(String id, String nodeOrTranType, String objectType, String nodeOrTranParam) throws Exception{
    	JSONObject json = null;
    	String returnName = "";
    	if(StringUtils.isNotEmpty(nodeOrTranParam)){
    		json = new JSONObject(nodeOrTranParam);
    	}else{
    		json = new JSONObject();
    	}
    	
    	List<WfRoleDO> roleList = getWfRoleList(objectType);
		Map<String, String> roleMap = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(roleList)){
			for(WfRoleDO role : roleList){
				// The reverse of getNodeOrTranById's map: val to id, so panel values like a role
				// code turn into stored role ids.
				roleMap.put(role.getVal(), role.getId());
			}
		}
		
		if(StringUtils.isEqualsOne(nodeOrTranType, "start-state", "decision", "state", "end-state")){//步骤、开始、结束
			NodeDO node = (NodeDO)hqlDao.getObject(NodeDO.class, id);
			if(json.has("emailRole")){
				String emailRole = json.getString("emailRole");
				if(StringUtils.isNotEmpty(emailRole)){
					List<String> roleIdList = new ArrayList<String>();
					List<String> roleValList = StringUtils.getListFromString(emailRole, ",");
					for(String str : roleValList){
						roleIdList.add(roleMap.get(str));
    				}
					node.setEmailRole(StringUtils.getStringFromList(roleIdList, ","));
				}else{
					node.setEmailRole("");
				}
			}
			if(json.has("notifyRole")){
				String notifyRole = json.getString("notifyRole");
				if(StringUtils.isNotEmpty(notifyRole)){
					List<String> roleIdList = new ArrayList<String>();
					List<String> roleValList = StringUtils.getListFromString(notifyRole, ",");
					for(String str : roleValList){
						roleIdList.add(roleMap.get(str));
    				}
					node.setNotifyRole(StringUtils.getStringFromList(roleIdList, ","));
				}else{
					node.setNotifyRole("");
				}
			}
			if(json.has("rejectRole")){
				String rejectRole = json.getString("rejectRole");
				
				// A node's reject transition and its grants are always rebuilt from scratch when
				// rejectRole is present, so sending an empty value removes any existing reject
				// path.
				hqlDao.executeByHql("delete from AuthorizationRoleDO ar where exists(select 1 from TransitionDO t where t.id = ar.transitionId and t.nodeId = ? and t.type = ?)", node.getId(), "REJECT");
				hqlDao.executeByHql("delete from TransitionDO where nodeId = ? and type = ?", node.getId(), "REJECT");
				
				if(StringUtils.isNotEmpty(rejectRole)){
					List<String> roleIdList = new ArrayList<String>();
					List<String> roleValList = StringUtils.getListFromString(rejectRole, ",");
					String roleId = "";
					List<AuthorizationRoleDO> authRoleList = new ArrayList<AuthorizationRoleDO>();
					// As in saveTransitionOrNodeRule, the reject transition sorts after the node's
					// own transitions by adding 200 to its order.
					TransitionDO rejectTran = new TransitionDO(ConstantUtils.getID(), "驳回", node.getId(), "", "REJECT", node.getWorkflowId(), node.getOrderNum()+200);
					for(String str : roleValList){
						roleId = roleMap.get(str);
						roleIdList.add(roleId);
						authRoleList.add(new AuthorizationRoleDO(rejectTran.getId(), roleId));
					}
					node.setRejectRole(StringUtils.getStringFromList(roleIdList, ","));
					
					hqlDao.saveObject(rejectTran);
					hqlDao.saveObjectList(authRoleList);
				}else{
					node.setRejectRole("");
				}
			}
			if(json.has("canUpdateFile")){
				node.setCanUpdateFile(json.getString("canUpdateFile"));
			}
			if(json.has("canUpdateRelate")){
				node.setCanUpdateRelate(json.getString("canUpdateRelate"));
			}
			if(json.has("exeCls")){
				node.setExeCls(json.getString("exeCls"));
			}
			if(json.has("orderNum") && StringUtils.isNotEmpty(json.get("orderNum"))){
				node.setOrderNum(json.getInt("orderNum"));
			}
			hqlDao.updateObject(node);
		}else if(StringUtils.isEqualsOne(nodeOrTranType, "forking", "derive", "countSign", "common")){//分支、派生、会签、一般操作
    		TransitionDO tran = (TransitionDO)hqlDao.getObject(TransitionDO.class, id);
			if(json.has("operateRole")){
				String operateRole = json.getString("operateRole");
				List<AuthorizationRoleDO> tranList = new ArrayList<AuthorizationRoleDO>();
				// Submitting operateRole replaces all grants of the transition; an empty value
				// leaves it with none.
				hqlDao.executeByHql("delete from AuthorizationRoleDO where transitionId = ?", tran.getId());
				if(StringUtils.isNotEmpty(operateRole)){
					List<String> roleValList = StringUtils.getListFromString(operateRole, ",");
    				for(String str : roleValList){
						tranList.add(new AuthorizationRoleDO(tran.getId(), roleMap.get(str)));
    				}
					hqlDao.saveObjectList(tranList);
				}
			}
			if(json.has("synCondition")){
				tran.setSynCondition(json.getString("synCondition"));
			}
			if(json.has("pageTo")){
				tran.setPageTo(json.getString("pageTo"));
			}
			if(json.has("isSaveNodeUser")){
				tran.setIsSaveNodeUser(json.getString("isSaveNodeUser"));
			}
			if(json.has("hasSave")){
				tran.setHasSave(json.getString("hasSave"));
			}
			// isOnlyOnce is only meaningful for count-sign and derive; for other transition types
			// it is forced to N on every save.
			if(StringUtils.isEqualsOne(nodeOrTranType, "countSign", "derive")){//会签和派生才会更新此参数
				if(json.has("isOnlyOnce")){
					tran.setIsOnlyOnce(json.getString("isOnlyOnce"));
				}
			}else{
				tran.setIsOnlyOnce(Constant.VALID_N);
			}
			if(json.has("isDefaultForking")){
				String isDefaultForking = json.getString("isDefaultForking");
				// Making a transition the default branch clears the flag on every transition
				// leaving the same source node first, so at most one default remains per decision.
				if(StringUtils.isNotEmpty(tran.getNodeId()) && StringUtils.isEquals(isDefaultForking, Constant.VALID_Y)){
					hqlDao.executeByHql("update TransitionDO set isDefaultForking = 'N' where nodeId = ?", tran.getNodeId());
				}
				tran.setIsDefaultForking(isDefaultForking);
			}
			if(json.has("forkingCondition")){
				tran.setConditions(json.getString("forkingCondition"));
			}
			if(json.has("exeCls")){
				tran.setExeCls(json.getString("exeCls"));
			}
			if(StringUtils.isEqualsOne(nodeOrTranType, "derive") && json.has("deriveObject")){
				// deriveObject uses the " / " format built in getNodeOrTranById. For an entity
				// type, two parts give only the target node and three give lifecycle then target.
				// A workflow type needs three parts: "A / B / C" sets deriveWorkflowId to B and
				// toDeriveNodeId to C. Shorter values leave both empty.
				List<String> deriveList = StringUtils.getListFromString(json.getString("deriveObject"), " / ");
				String deriveType = deriveList.get(0);
				String deriveWorkflowId = "";
				String toDeriveNodeId = "";
				String deriveName = "";
				if(StringUtils.isEntity(deriveType) && deriveList.size() > 1){
					if(deriveList.size() > 2){
						deriveWorkflowId = deriveList.get(1);
						toDeriveNodeId = deriveList.get(2);
					}else{
						toDeriveNodeId = deriveList.get(1);
					}
					
					EntityDO entity = ConstantUtils.getEntityByIdFromCache(deriveType);
					if(entity != null){
						deriveName = entity.getSimpleName();
						if(StringUtils.isEmpty(deriveName)){
							deriveName = entity.getName();
						}
					}
				}else if(StringUtils.isWorkflow(deriveType) && deriveList.size() > 2){
					deriveWorkflowId = deriveList.get(1);
					toDeriveNodeId = deriveList.get(2);
					WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(deriveType);
					if(workflow != null){
						deriveName = workflow.getSimpleName();
						if(StringUtils.isEmpty(deriveName)){
							deriveName = workflow.getName();
						}
					}
				}
				// The previous target is saved first so createDeriveTranAndNodeForDeriveWorklow
				// can remove the shapes it had mirrored into the old target's model.
				tran.setOldDeriveWorkflowId(tran.getDeriveWorkflowId());
				tran.setOldDeriveWorkflowType(tran.getDeriveWorkflowType());
				tran.setOldToDeriveNodeId(tran.getToDeriveNodeId());
				
				tran.setDeriveWorkflowType(deriveType);
				tran.setDeriveWorkflowId(deriveWorkflowId);
				tran.setToDeriveNodeId(toDeriveNodeId);
				tran.setDeriveName(deriveName);
				
				if(StringUtils.isNotEmpty(deriveType, toDeriveNodeId)){
					createDeriveTranAndNodeForDeriveWorklow(tran, false);
				}
				
				returnName = deriveName + "," + tran.getToNodeId();
			}
			if(json.has("orderNum") && StringUtils.isNotEmpty(json.get("orderNum"))){
				tran.setOrderNum(json.getInt("orderNum"));
			}
			hqlDao.updateObject(tran);
		}
		return returnName;
    }
    
    /**
     * Returns the role ids granted on a transition; errors give an empty list.
     */
    public List<String> getRoleIdByTranId(String tranId){
    	try{
    		List<String> roleIdList = (List<String>)hqlDao.getAllByHql("select roleId from AuthorizationRoleDO where transitionId = ?", new Object[]{tranId});
        	return roleIdList;
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    	return new ArrayList<String>();
    }
    
    @Override
    public String getEntityAndWorkflowObject(String id, String objectType){
    	List<Tree<Select>> treeList = new ArrayList<Tree<Select>>();
    	List<WorkflowDO> workflowList = workflowService.getWorkflowList();
		Tree<Select> tree = null;
		if(StringUtils.isNotEmpty(workflowList)){
			tree = new Tree<Select>("", "业务流程", Tree.TYPE_HEAD);
			treeList.add(tree);
	    	for(WorkflowDO workflow : workflowList){
	    		if(Constant.VALID_Y.equals(workflow.getIsClose())){//已关闭的流程不需要显示
	    			continue;
	    		}
	    		// Workflow and entity entries use objectType as their id, which is what the
	    		// instances and lifecycles below reference through setParentId.
	    		tree = new Tree<Select>(workflow.getObjectType(), workflow.getName(), workflow.getObjectType());
	    		treeList.add(tree);
	    	}
	    	tree = new Tree<Select>("", "", Tree.TYPE_LINE);
			treeList.add(tree);
		}
    	List<EntityDO> entityList = entityService.getEntityList();
    	if(StringUtils.isNotEmpty(entityList)){
			tree = new Tree<Select>("", "业务实体", Tree.TYPE_HEAD);
			treeList.add(tree);
			for(EntityDO entity : entityList){
				if(Constant.VALID_Y.equals(entity.getIsClose())){//已关闭的实体不需要显示
	    			continue;
	    		}
				tree = new Tree<Select>(entity.getObjectType(), entity.getName(), entity.getObjectType());
				if(StringUtils.isEquals("TSK", entity.getObjectType())){
					tree.setIsSearchDB(Constant.VALID_Y);
	        	}
				treeList.add(tree);
	    	}
    	}
    	// Instances in status IN are left out, so only instances that have been published or are
    	// being edited can be derive targets.
    	List<InstanceDO> instanceList = (List<InstanceDO>)hqlDao.getAllByHql("from InstanceDO where isValid = 'Y' and id != ? and status != ? order by objectType, orderNum", new Object[]{id, "IN"});
    	if(StringUtils.isNotEmpty(instanceList)){
    	 	for(InstanceDO instance : instanceList){
    	 		tree = new Tree<Select>(instance.getId(), instance.getName(), instance.getObjectType());
				tree.setParentId(instance.getObjectType());
				tree.setIsSearchDB(Constant.VALID_Y);
				treeList.add(tree);
		    }
    	}
    	List<LifecycleDO> lifecycleList = (List<LifecycleDO>)hqlDao.getAllByHql("from LifecycleDO where isValid = 'Y' and id != ? and status = ? order by objectType, orderNum", new Object[]{id, 1});
    	if(StringUtils.isNotEmpty(lifecycleList)){
    		for(LifecycleDO lifecycle : lifecycleList){
    			tree = new Tree<Select>(lifecycle.getId(), lifecycle.getName(), lifecycle.getObjectType());
    			tree.setParentId(lifecycle.getObjectType());
    			tree.setIsSearchDB(Constant.VALID_Y);
    			treeList.add(tree);
    		}
    	}
    	
    	treeList = BuildTree.buildSelect(treeList);
        return FormFieldUtil.getOptionStringFromTree(treeList);
    }
    
    @Override
    public String getNodeOrPhaseList(String parentId, String parentType){
    	if(StringUtils.isEmpty(parentId)){
    		return "";
    	}
    	List<Tree<Select>> treeList = new ArrayList<Tree<Select>>();
		Tree<Select> tree = null;
		
		//实体则处理状态或生命周期阶段，否则处理流程节点
		if(StringUtils.isEntity(parentId) || StringUtils.isEntity(parentType)){
			if("TSK".equals(parentId)){
				// TSK offers only its two fixed statuses, in order.
				List<StatusDO> statusList = (List<StatusDO>)hqlDao.getAllByHql("from StatusDO where objectType = ? and id in(?, ?) order by orderNum", new Object[]{parentId, TskDO.status_in_id, TskDO.status_nr_id});
		    	for(StatusDO status : statusList){
		    		tree = new Tree<Select>(status.getId(), status.getName(), status.getObjectType());
					treeList.add(tree);
		    	}
			}else{
				List<LifecyclePhaseDO> lifecyclePhaseList = (List<LifecyclePhaseDO>)hqlDao.getAllByHql("from LifecyclePhaseDO where lifecycleId = ? order by orderNum", new Object[]{parentId});
		    	String phaseName = "";
		    	for(LifecyclePhaseDO lifePhase : lifecyclePhaseList){
		    		if(StringUtils.isNotEmpty(lifePhase.getPhaseId())){
		    			PhaseDO phase = ConstantUtils.getPhaseByIdFromCache(lifePhase.getPhaseId(), lifePhase.getObjectType());
		        		// Phases missing from the cache are skipped; a phase row without phaseId
		        		// gets a fixed initial label.
		        		if(phase == null){
		        			continue;
		        		}
		        		phaseName = phase.getName();
		    		}else{
		    			phaseName = "初始化";
		    		}
		    		tree = new Tree<Select>(lifePhase.getId(), phaseName, lifePhase.getObjectType());
					treeList.add(tree);
		    	}
			}
		}else{
			// Only state and end nodes with a linked status are offered, so a derive cannot target
			// start or decision nodes.
			List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql("from NodeDO where workflowId = ? and type in('state', 'end-state') and " + StringUtils.getNotEmptyConditionForSQL("linkedStatusId") + " and isValid = 'Y' order by orderNum", new Object[]{parentId});
	    	for(NodeDO node : nodeList){
	    		tree = new Tree<Select>(node.getId(), node.getName(), node.getObjectType());
				treeList.add(tree);
	    	}
		}
		treeList = BuildTree.buildSelect(treeList);
        return FormFieldUtil.getOptionStringFromTree(treeList);
    }
    
    /**
     * 数据映射的保存
     * @param id 流程或操作规则中的id
     * @param fieldMapping 数据映射
     */
    @Override
    public void saveDataMapping(String id, String fieldMapping){
    	if(StringUtils.isEmpty(id, fieldMapping)){
    		return;
    	}
    	TransitionDO tran = (TransitionDO)hqlDao.getObject(TransitionDO.class, id);
    	if(tran != null){
    		tran.setMapField(fieldMapping);
        	hqlDao.updateObject(tran);
    	}
    }
    
    @Override
    public void createDeriveTranAndNodeForDeriveWorklow(TransitionDO tran, boolean isDel){
    	try{
    		String resourceId = "";
        	JSONObject nodeObject = null;
        	JSONObject tranObject = null;
        	List<String> nodeAndTranIdList = new ArrayList<String>();
        	InstanceDO formInstance = (InstanceDO)hqlDao.getObject(InstanceDO.class, tran.getWorkflowId());
    		if(!isDel){
	        	//对于原来的单据需要产生操作和节点信息
	        	Model formModelData = repositoryService.getModel(formInstance.getModelId());
				byte[] formBytes = repositoryService.getModelEditorSource(formModelData.getId());
				String formModelXml = new String(formBytes, "utf-8");
				JSONObject formModelJson = new JSONObject(formModelXml);
				JSONArray formChildShapges = formModelJson.getJSONArray("childShapes");
				JSONObject nodeOutgoing = new JSONObject();
				JSONObject tranOutgoing = new JSONObject();
				for(int i=0; i<formChildShapges.length(); i++){
					JSONObject tempObject = formChildShapges.getJSONObject(i);
					resourceId = tempObject.getString("resourceId");
					// The transition's own flow shape and its target node shape are collected from
					// the source instance's model; their resource ids are later used to detect an
					// existing mirror in the target model.
					if(StringUtils.isEquals(resourceId, "sid-" + tran.getId())){
						nodeAndTranIdList.add(resourceId);
						nodeOutgoing.put("resourceId", resourceId);
						tranObject = tempObject;
						JSONObject properties = tempObject.getJSONObject("properties");
					}else if(StringUtils.isEquals(resourceId, "sid-" + tran.getToNodeId())){
						nodeAndTranIdList.add(resourceId);
						tranOutgoing.put("resourceId", "sid-" + tran.getToDeriveNodeId());
						nodeObject = tempObject;
						InstanceDO deriveInstance = (InstanceDO)hqlDao.getObject(InstanceDO.class, tran.getDeriveWorkflowId());
						if(deriveInstance != null){
							WorkflowDO deriveWorkflow = ConstantUtils.getWorkflowByIdFromCache(deriveInstance.getObjectType());
							String deriveName = deriveWorkflow.getSimpleName();
			        		if(StringUtils.isEmpty(deriveName)){
			        			deriveName = deriveWorkflow.getName();
			        		}
			        		// The target node in the source diagram is relabelled as the derive
			        		// destination: the target workflow's short name, or its full name,
			        		// followed by the target instance name in brackets.
			        		tempObject.getJSONObject("properties").put("name", (deriveName+" ["+deriveInstance.getName()+"]"));
						}else{
							tempObject.getJSONObject("properties").put("name", tran.getDeriveName());
						}
					}
				}
				formModelXml = formModelJson.toString();
				// The source model is saved before the link edits below. Those edits only change
				// the in-memory shapes that are copied into the target model, where they form node
				// -> flow -> target derive node.
				repositoryService.addModelEditorSource(formModelData.getId(), formModelXml.getBytes("utf-8"));
				if(nodeObject != null && tranObject != null){
					nodeObject.getJSONArray("outgoing").addItem(nodeOutgoing);
					tranObject.getJSONArray("outgoing").addItem(tranOutgoing);
					tranObject.getJSONObject("target").put("resourceId", "sid-" + tran.getToDeriveNodeId());
				}
    		}
    		//原来有派生信息且派生节点有更改时，取消掉原来的派生信息
    		if(StringUtils.isWorkflow(tran.getOldDeriveWorkflowType()) && StringUtils.isNotEmpty(tran.getOldDeriveWorkflowId(), tran.getOldToDeriveNodeId()) && StringUtils.isNotEquals(tran.getOldToDeriveNodeId(), tran.getToDeriveNodeId())){
    			InstanceDO oldDeriveInstance = (InstanceDO)hqlDao.getObject(InstanceDO.class, tran.getOldDeriveWorkflowId());
            	Model oldDeriveModelData = repositoryService.getModel(oldDeriveInstance.getModelId());
            	byte[] oldDeriveBytes = repositoryService.getModelEditorSource(oldDeriveModelData.getId());
            	String oldDeriveModelXml = new String(oldDeriveBytes, "utf-8");
            	JSONObject oldDeriveModelJson = new JSONObject(oldDeriveModelXml);
        		JSONArray oldDeriveChildShapges = oldDeriveModelJson.getJSONArray("childShapes");
        		JSONArray newChildShapges = new JSONArray();
        		JSONObject oldDeriveObject = null;
        		for(int i=0; i<oldDeriveChildShapges.length(); i++){
        			oldDeriveObject = oldDeriveChildShapges.getJSONObject(i);
        			resourceId = oldDeriveObject.getString("resourceId");
        			// Shapes whose ids match this transition or its source-side target node are
        			// dropped from the old target's model.
        			if(StringUtils.isNotEquals(resourceId, "sid-" + tran.getId()) && StringUtils.isNotEquals(resourceId, "sid-" + tran.getToNodeId())){
        				newChildShapges.addItem(oldDeriveObject);
        			}
        		}
        		oldDeriveModelJson.put("childShapes", newChildShapges);
        		oldDeriveModelXml = oldDeriveModelJson.toString();
        		repositoryService.addModelEditorSource(oldDeriveModelData.getId(), oldDeriveModelXml.getBytes("utf-8"));
    		}
    		
    		//对于派生流程需要把派生的节点和操作加入派生实例的流程图
        	if(StringUtils.isWorkflow(tran.getDeriveWorkflowType()) && StringUtils.isNotEmpty(tran.getDeriveWorkflowId(), tran.getToDeriveNodeId())){
        		InstanceDO deriveInstance = (InstanceDO)hqlDao.getObject(InstanceDO.class, tran.getDeriveWorkflowId());
        		
            	Model deriveModelData = repositoryService.getModel(deriveInstance.getModelId());
            	byte[] deriveBytes = repositoryService.getModelEditorSource(deriveModelData.getId());
            	String deriveModelXml = new String(deriveBytes, "utf-8");
            	JSONObject deriveModelJson = new JSONObject(deriveModelXml);
        		JSONArray deriveChildShapges = deriveModelJson.getJSONArray("childShapes");
        		
        		boolean existsDerive = false;
        		JSONObject deriveNodeObject = null;
        		for(int i=0; i<deriveChildShapges.length(); i++){
        			JSONObject tempObject = deriveChildShapges.getJSONObject(i);
        			resourceId = tempObject.getString("resourceId");
        			if(nodeAndTranIdList.contains(resourceId)){
        				existsDerive = true;
        			}
        			if(StringUtils.isEquals(resourceId, "sid-" + tran.getToDeriveNodeId())){
        				deriveNodeObject = tempObject;
        			}
        		}
        		
        		// Shapes already present are not added twice. nodeAndTranIdList is filled only
        		// when isDel is false, so a removal-only call adds nothing here.
        		if(existsDerive == false && StringUtils.isNotEmpty(nodeObject, tranObject)){
        			if(formInstance != null){
        				WorkflowDO workflow = ConstantUtils.getWorkflowByIdFromCache(formInstance.getObjectType());
                		String deriveName = workflow.getSimpleName();
                		if(StringUtils.isEmpty(deriveName)){
                			deriveName = workflow.getName();
                		}
                		// Inside the target model, the mirrored node is relabelled with the source
                		// workflow's name and the source instance name, pointing back at where the
                		// derive came from.
                		nodeObject.getJSONObject("properties").put("name", (deriveName+" ["+formInstance.getName()+"]"));
                		
                		JSONObject deriveNodeUpperLeft = deriveNodeObject.getJSONObject("bounds").getJSONObject("upperLeft");
                		JSONObject deriveNodeLowerRight = nodeObject.getJSONObject("bounds").getJSONObject("lowerRight");
                		
                		Double ddx = StringUtils.getDoubleFromObject(deriveNodeUpperLeft.get("x"));
                		Double ddy = StringUtils.getDoubleFromObject(deriveNodeUpperLeft.get("y"));
                		Double dlx = StringUtils.getDoubleFromObject(deriveNodeLowerRight.get("x"));
        				Double dly = StringUtils.getDoubleFromObject(deriveNodeLowerRight.get("y"));
                		
        				JSONObject nodeUpperLeft = nodeObject.getJSONObject("bounds").getJSONObject("upperLeft");
                		JSONObject nodeLowerRight = nodeObject.getJSONObject("bounds").getJSONObject("lowerRight");
                		
        				// The mirrored node is placed as a 16 by 16 box just below the target
        				// node. For a target whose upper-left corner is (300, 100), the box spans
        				// (308, 250) to (324, 266).
        				Double ndx = ddx + 8d;
        				Double ndy = ddy + 150d;
        				Double nlx = ndx + 16d;
        				Double nly = ndy + 16d;
        				
        				nodeUpperLeft.put("x", ndx);
        				nodeUpperLeft.put("y", ndy);
        				nodeLowerRight.put("x", nlx);
        				nodeLowerRight.put("y", nly);
        				
        				JSONArray dockers = tranObject.getJSONArray("dockers");
        				// The flow's dockers are reset to fixed offsets so the editor draws the
        				// link from the mirrored node without stale coordinates from the source
        				// diagram.
        				dockers.getJSONObject(0).put("x", 8).put("y", 8);
        				dockers.getJSONObject(1).put("x", 16).put("y", 16);
                	}
        			
                	deriveChildShapges.addItem(nodeObject);
                	deriveChildShapges.addItem(tranObject);
                	deriveModelXml = deriveModelJson.toString();
                	repositoryService.addModelEditorSource(deriveModelData.getId(), deriveModelXml.getBytes("utf-8"));
                	// Changing a published target's diagram marks it UP, as a diagram save does,
                	// so it has to be published again.
                	if("RN".equals(deriveInstance.getStatus())){
                		deriveInstance.setStatus("UP");
                		hqlDao.updateObject(deriveInstance);
                	}
                }
        	}
    	}catch(Exception e){
    		LoggerUtils.error(InstanceServiceImpl.class, e);
    	}
    }

    @Override
    public String getWorkflowInstanceId(String objectType, String projectId, String departmentId, String loginId) {
    	StringBuffer hql = null;
    	String instanceId = null;
    	if(StringUtils.isNotEmpty(objectType)){
    		if(StringUtils.isEmpty(loginId) && StringUtils.isEmpty(projectId) && StringUtils.isEmpty(departmentId)){
    			InstanceDO instance = getDefaultInstanceByObjectType(objectType);
    	    	if(instance != null){
    	    		return instance.getId();
    	    	}
    	    	return "";
    		}else{
    			hql = new StringBuffer();
        		hql.append("select t.scope from WorkflowDO t where t.objectType=? and t.isValid='Y'");
        		List<String> list = (List<String>)hqlDao.getAllByHql(hql.toString(),new Object[]{objectType});
        		if(list!=null && !list.isEmpty()){
        			String scope = (String)((List<String>)list).get(0);
    				if(StringUtils.isEmpty(scope)){
    					InstanceDO instance = getDefaultInstanceByObjectType(objectType);
    	    	    	if(instance != null){
    	    	    		instanceId = instance.getId();
    	    	    	}
    				}else if(scope.indexOf("PJT")>=0){
    					instanceId = getInstanceId(objectType, projectId, departmentId);
    				}else if(scope.indexOf("DEPT")>=0){
    					instanceId = getInstanceId(objectType, departmentId, projectId, loginId);
    				}else{//全局
    					InstanceDO instance = getDefaultInstanceByObjectType(objectType);
    	    	    	if(instance != null){
    	    	    		instanceId = instance.getId();
    	    	    	}
    				}
        		}
    		}
    	}
    	return instanceId;
    }
    
    /**
     * 通过所属的id和所属的对象获取默认的流程实例
     * @param workflowType 业务流程
     * @param belongId 所属id
     * @param belongType 所属类型
     * @return
     */
    @Override
    public InstanceDO getDefaultInstanceByBelongId(String workflowType, String belongId, String belongType){
    	InstanceDO instance = null;
    	if(StringUtils.isEmpty(belongId, belongType)){
    		instance = getDefaultInstanceByObjectType(workflowType);
    		return instance;
    	}
    	if("PJT".equals(belongType)){//所属项目
    		instance = getProjectInstance(workflowType, belongId);
    	}else if("DEPT".equals(belongType)){//所属部门
    		instance = getDepartmentInstance(workflowType, belongId, null);
    	}
    	if(instance == null){
    		instance = getDefaultInstanceByObjectType(workflowType);
    	}
    	return instance;
    }
    
    /**
     * Project id wins over department id; if neither yields an instance, the type's default is
     * used. Without any id the default's id or "" is returned.
     */
    private String getInstanceId(String workflowType, String projectId, String departmentId){
    	InstanceDO instance = null;
    	if(StringUtils.isEmpty(projectId) && StringUtils.isEmpty(departmentId)){
    		instance = getDefaultInstanceByObjectType(workflowType);
        	if(instance != null){
        		return instance.getId();
        	}
        	return "";
    	}
    	if(StringUtils.isNotEmpty(projectId)){
			instance = getProjectInstance(workflowType, projectId);
		}else if(StringUtils.isNotEmpty(departmentId)){
			instance = getDepartmentInstance(workflowType, departmentId, null);
		}
		if(StringUtils.isEmpty(instance)){
			instance = getDefaultInstanceByObjectType(workflowType);
		}
    	return instance.getId();
    }
    
	/**
	 * Department-first resolution. An empty loginId returns the default at once when one exists.
	 * Otherwise the department id is tried, or the project and then the login user's department,
	 * falling back to the default.
	 */
	private String getInstanceId(String workflowType, String departmentId, String projectId, String loginId){
		InstanceDO instance = null;
		if(StringUtils.isEmpty(loginId)){
			instance = getDefaultInstanceByObjectType(workflowType);
	    	if(instance != null){
	    		return instance.getId();
	    	}
		}
    	
		if(StringUtils.isNotEmpty(departmentId)){
			instance = getDepartmentInstance(workflowType, departmentId, null);
		}else{
			if(StringUtils.isNotEmpty(projectId)){
				instance = getProjectInstance(workflowType, projectId);
			}
			if(StringUtils.isEmpty(instance)){
				instance = getDepartmentInstance(workflowType, null, loginId);
			}
		}
		if(StringUtils.isEmpty(instance)){
			instance = getDefaultInstanceByObjectType(workflowType);
		}
    	return instance.getId();
    }
    
    /**
     * Finds a running or updating instance of the type assigned to the workflow group of the
     * project's type. The group must itself be RN and valid, and parameters bind as type then
     * project.
     */
    private InstanceDO getProjectInstance(String workflowType, String projectId){
		StringBuffer hql = new StringBuffer();
    	hql.append("from InstanceDO w where w.objectType=? and w.status in ('RN','UP') and w.isValid='Y'");
    	hql.append(" and w.id in (select r.instanceId from WorkflowGroupRltDO r where r.groupId =");
    	hql.append(" (select d.workflowGroupId from TypeDO d where d.id = (select p.typeId from PjtDO p where p.isValid='Y' and p.id=?)");
    	hql.append(" \tand exists (select 1 from WorkflowGroupDO g where g.id=d.workflowGroupId and g.status='RN' and g.isValid='Y')");
    	hql.append(" ))");
    	InstanceDO instance = (InstanceDO)hqlDao.getObjectByHql(hql.toString(), workflowType, projectId);
    	return instance;
    }
    /**
     * Department variant of the group lookup; the group comes from the department row and must be
     * RN and valid. An empty departmentId is resolved from the user id before binding, so the
     * second parameter is the user's department.
     */
    private InstanceDO getDepartmentInstance(String workflowType, String departmentId, String userId){
		StringBuffer hql = new StringBuffer();
		hql.append("from InstanceDO w where w.objectType=?");
    	hql.append(" and w.status in ('RN','UP') and w.isValid='Y'");
    	hql.append(" and w.id in (select r.instanceId from WorkflowGroupRltDO r where r.groupId =");
    	hql.append(" (select d.workflowGroupId from DeptDO d where d.id=?");
    	if(StringUtils.isEmpty(departmentId)){
    		departmentId = ConstantUtils.getDeptIdByUserId(userId);
    	}
		hql.append(" and exists (select 1 from WorkflowGroupDO g where");
		hql.append(" \tg.id=d.workflowGroupId and g.status='RN' and g.isValid='Y') and d.isValid='Y'" + ")");
		hql.append(")");
		
		InstanceDO instance = (InstanceDO)hqlDao.getObjectByHql(hql.toString(), workflowType, departmentId);
    	return instance;
    }

    /**
     * 根据流程图发布流程
     * @param id
     * @return
     * @throws Exception 
     */
    @Override
    public String publishInstance(String id) throws Exception {
    	String errorMsg = "";
    	InstanceDO instance = get(id);
    	if (instance == null || StringUtils.isEmpty(instance.getModelId())) {
    		errorMsg = "模型不存在，不允许发布";
    		return errorMsg;
		}
		
		Model modelData = repositoryService.getModel(instance.getModelId());
		byte[] bytes = repositoryService.getModelEditorSource(modelData.getId());
		
		if (bytes == null) {
			errorMsg = "模型数据为空，请先设计流程并成功保存，再进行发布";
			return errorMsg;
		}
		
		String modelXml = new String(bytes, "utf-8");
		boolean hasCountSignEvent = modelXml.indexOf("CountSignEvent") >= 0 ? true : false;
		boolean hasDeriveEvent = modelXml.indexOf("DeriveEvent") >= 0 ? true : false;
		// Count-sign and derive are custom stencils, so they are renamed to UserTask in the whole
		// JSON text and the standard BpmnJsonConverter deploys them as user tasks. Any other text
		// containing those words is renamed too.
		if(hasCountSignEvent || hasDeriveEvent){//会签和派生发布时需要替换为UserTask
			if(hasCountSignEvent){
				modelXml = modelXml.replaceAll("CountSignEvent", "UserTask");
			}
			if(hasDeriveEvent){
				modelXml = modelXml.replaceAll("DeriveEvent", "UserTask");
			}
			bytes = modelXml.getBytes("utf-8");
		}
		
		JsonNode modelNode = new ObjectMapper().readTree(bytes);
		BpmnModel model = new BpmnJsonConverter().convertToBpmnModel(modelNode);
		// A diagram with no process, for example an empty canvas, cannot be deployed.
		if (model.getProcesses().size() == 0) {
			errorMsg = "数据模型不符要求，请至少设计一条主线流程";
			return errorMsg;
		}
		byte[] bpmnBytes = new BpmnXMLConverter().convertToXML(model);

		// 部署流程
		Deployment deployment = null;
		try {
			// Activiti parses only resources whose names end in .bpmn20.xml or .bpmn, hence the
			// suffix.
			String processName = modelData.getName() + ".bpmn20.xml";
			deployment = repositoryService.createDeployment().name(modelData.getName()).addString(processName, new String(bpmnBytes, "UTF-8")).deploy();
			// 更新部署ID
			modelData.setDeploymentId(deployment.getId());
			repositoryService.saveModel(modelData);
		} catch (Exception e) {
			LoggerUtils.error(ModelController.class, e);
			errorMsg = "模型发布失败";
			return errorMsg;
		}
		//取消掉之前的发布
		if(StringUtils.isNotEmpty(instance.getDeploymentId())){
			try {
	        	// Without cascade, Activiti refuses to delete a deployment that still has running
	        	// process instances. That error is ignored, so older deployments serving running
	        	// bills are kept.
	        	repositoryService.deleteDeployment(instance.getDeploymentId());
	        }catch(Exception e){}
		}
		
		instance.setDeploymentId(deployment.getId());
    	instance.setStatus("RN");
    	if (StringUtils.isNotEmpty(instance.getId()) && StringUtils.isNotEmpty(instance.getModelId())) {
    		StringBuffer hql = new StringBuffer();
    		hql.append("update InstanceDO w set w.modelId = ?, w.status = ?, w.deploymentId = ?");
    		String sb = "select count(1) from InstanceDO w where w.isValid = 'Y' and w.isDefault = 'Y' and w.objectType = ?";
    		// The first published instance of a type becomes its default, when no valid default
    		// exists yet.
    		if(hqlDao.getTotalCountByHql(sb, instance.getObjectType()) == 0){
    			hql.append(", w.isDefault = 'Y'");
    		}
			hql.append(" where w.id = ?");
			// The values follow the placeholders: modelId, status, deploymentId, then the id of
			// the where clause; the optional default clause adds no parameter.
			hqlDao.executeByHql(hql.toString(), instance.getModelId(), "RN", instance.getDeploymentId(), instance.getId());
		}
        
		return errorMsg;
    }

	@Override
	public List<NodeDO> getNodeListByInstanceId(String id) {
		// Returns the nodes other than start and decision, in order; these are the nodes that
		// carry exeCls settings.
		List<NodeDO> nodeList = (List<NodeDO>)hqlDao.getAllByHql("from NodeDO where workflowId = ? and type not in(?, ?) order by orderNum", new Object[]{id, "start-state", "decision"});
		return nodeList;
	}

	@Override
	public List<TransitionDO> getTranListByInstanceId(String id) {
		// Returns transitions whose source is a node other than start or decision; transitions
		// without a stored source node are excluded by the exists test.
		List<TransitionDO> tranList = (List<TransitionDO>)hqlDao.getAllByHql("from TransitionDO t where t.workflowId = ? and exists(select 1 from NodeDO n where n.id = t.nodeId and n.type not in(?, ?)) order by orderNum", new Object[]{id, "start-state", "decision"});
		return tranList;
	}

	@Override
	public void saveNodeOrTranAop(Map<String, Object> params) {
		String objectType = MapUtils.getString(params, "objectType");
		String instanceId = MapUtils.getString(params, "id");
		List<NodeDO> nodeList = getNodeListByInstanceId(instanceId);
    	if(StringUtils.isNotEmpty(nodeList)){
    		for(NodeDO node : nodeList){
    			node.setExeCls(MapUtils.getString(params, node.getId()));
    		}
    		hqlDao.saveOrUpdateObjectList(nodeList);
    	}
    	
    	List<TransitionDO> tranList = getTranListByInstanceId(instanceId);
    	if(StringUtils.isNotEmpty(tranList)){
    		for(TransitionDO tran : tranList){
    			tran.setExeCls(MapUtils.getString(params, tran.getId()));
    		}
    		hqlDao.saveOrUpdateObjectList(tranList);
    	}
	}

	/**
	 * 生成与列表元素个数相同的占位符
	 */
	private static String inParams(List<?> values){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<values.size(); i++){
			if(i > 0){
				sb.append(", ");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * 按顺序组合查询参数，列表中的元素逐个展开
	 */
	private static Object[] bindValues(Object... parts){
		List<Object> values = new ArrayList<Object>();
		for(Object part : parts){
			if(part instanceof List){
				values.addAll((List<?>)part);
			}else{
				values.add(part);
			}
		}
		return values.toArray();
	}
}
