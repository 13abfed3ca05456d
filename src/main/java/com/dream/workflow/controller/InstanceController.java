/*
 * Serves the admin pages and AJAX endpoints used to define a workflow instance. The instance is
 * built in numbered steps (basic info, flow chart, page list, rules, status parameters,
 * operations), and addOrEditInstance picks the view for the current step. Step 2, or a finished
 * instance opened without run-edit, is forwarded to editorModel. editorModel creates an Activiti
 * model on first use, stores its id on the instance and redirects to the chart editor. The
 * remaining POST handlers hand node, transition, rule, mapping and operation edits to
 * InstanceService and wrap the outcome in an R result. dataMapping builds the field-to-field
 * mapping page for a derived object type.
 */
package com.dream.workflow.controller;

import com.dream.common.annotation.Log;
import com.dream.common.config.Constant;
import com.dream.common.config.DaoConstant;
import com.dream.common.config.ServiceConstant;
import com.dream.common.domain.Select;
import com.dream.common.utils.FormUtils;
import com.dream.common.utils.HttpContextUtils;
import com.dream.common.utils.I18nUtils;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.R;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.field.domain.FieldDO;
import com.dream.field.service.FieldService;
import com.dream.field.util.FieldUtil;
import com.dream.workflow.domain.InstanceDO;
import com.dream.workflow.domain.LifecycleTransitionDO;
import com.dream.workflow.domain.NodeDO;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.service.InstanceService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.RepositoryService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程实列设置插件
 */
@Controller
@RequestMapping("/instance")
public class InstanceController {
	/**
	 * Does all persistence and lookup of instances, nodes, transitions and rules; this controller
	 * only shapes requests and views around it.
	 */
	@Autowired
	private InstanceService instanceService;
	@Autowired
	private FieldService fieldService;
	/**
	 * Activiti repository used only by editorModel to create a model and attach its editor source.
	 */
	@Autowired
	private RepositoryService repositoryService;
	/**
	 * Builds the JSON metadata and editor source nodes written to the Activiti model.
	 */
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * 添加或修改流程实例
	 * 
	 * @param model
	 * @param id
	 * @return
	 */
	@GetMapping("/addOrEditInstance/{id}")
	String addOrEditInstance(Model model, @PathVariable("id") String id, String objectType, String preId, String step,
			String isRunEdit, String parentname, HttpServletResponse response) {
		// Stays empty if no step branch matches or an exception is caught, so the view becomes
		// just "workflow/".
		String pageForword = "";
		try {
			InstanceDO instance = new InstanceDO();
			if (StringUtils.isNotEmpty(id)) {
				// Editing an existing instance; a non-empty step from the request is saved as the
				// instance's current step only while its status is "IN".
				instance = instanceService.get(id);
				// 更新流程实例过程中正在编辑的步骤
				if (StringUtils.isNotEmpty(step) && "IN".equals(instance.getStatus())) {
					instance.setStep(step);
					instanceService.updateInstanceStep(instance);
				}
				// objectType from the request wins; the stored one is used only when the request
				// leaves it empty.
				if (StringUtils.isEmpty(objectType)) {
					objectType = instance.getObjectType();
				}
				model.addAttribute("isEdit", Constant.VALID_Y);
			} else {
				// A new instance starts in status "IN" with the requested object type and
				// predecessor, and is not saved here; saveOrUpdate persists it.
				instance.setObjectType(objectType);
				instance.setPreId(preId);
				instance.setStatus("IN");
				model.addAttribute("isEdit", Constant.VALID_N);
			}
			// With no explicit step, the instance's saved step decides the page, so reopening an
			// instance resumes where editing stopped.
			if (StringUtils.isEmpty(step)) {
				step = instance.getStep();
			}
			model.addAttribute("instance", instance);
			model.addAttribute("isRunEdit", isRunEdit);
			// The step pages are shown only while the instance is in "IN" status or run-edit is
			// "Y", and never for step 2. Otherwise the request is forwarded to editorModel with
			// the instance's own step, status, name and model id (a null model id turned into a
			// string by getNewStringFilterNull).
			if (("IN".equals(instance.getStatus()) || Constant.VALID_Y.equals(isRunEdit))
					&& !StringUtils.isEquals("2", step)) {
				if (StringUtils.isEquals("1", step)) {
					// 第一步添加 、修改基本信息
					instance.setStatusName(I18nUtils.getMessage("instance.status." + instance.getStatus()));
					// getPreList receives the object type, this instance's id and its current
					// predecessor id, giving the candidates for the predecessor choice.
					model.addAttribute("preList",
							instanceService.getPreList(objectType, instance.getId(), instance.getPreId()));
					pageForword = "instanceAdd";
				} else if (StringUtils.isEquals("3", step)) {
					// 第三步 设置页面列表
					model.addAttribute("pageList", instanceService.getTransitionOrNodePageList(instance.getId()));
					// 获取字段列表
					List<FieldDO> fieldList = fieldService.getFieldListByType(objectType);
					if (StringUtils.isNotEmpty(fieldList)) {
						for (FieldDO field : fieldList) {
							JSONObject json = new JSONObject();
							// 是否只读
							field.setIsOnlyRead(FieldUtil.isAllowOnlyRead("N", field));
							// Each field gets its default JSON rendered with a read-only flag of
							// "N", so the page list editor can show the field's default form
							// markup.
							field.setDefaultJson(FormUtils.putFieldAttrToJson(json, field, field.dataMap, "").toString());
						}
					}
					model.addAttribute("fieldList", fieldList);
					pageForword = "setPageList";
				} else if (StringUtils.isEquals("4", step)) {
					// 第四步 设置规则列表
					List<NodeDO> nodeList = instanceService.getNodeRuleListByInstanceId(instance.getId(), objectType);
					// Maps node id to node name, filled only from nodes that have a linked status;
					// the transition and forking rule queries below use it to resolve node names.
					Map<String, String> nodeMap = new HashMap<String, String>();
					List<NodeDO> newNodeList = new ArrayList<NodeDO>();
					if (StringUtils.isNotEmpty(nodeList)) {
						for (NodeDO node : nodeList) {
							// Nodes without a linked status are left out of both the rule list and
							// the name map.
							if (StringUtils.isEmpty(node.getLinkedStatusId())) {
								continue;
							}
							newNodeList.add(node);
							nodeMap.put(node.getId(), node.getName());
						}
					}
					// 设置节点规则列表
					model.addAttribute("nodeRuleList", newNodeList);
					// 设置状态流转规则列表
					model.addAttribute("tranRuleList",
							instanceService.getTransitionRuleListByInstanceId(instance.getId(), objectType, nodeMap));
					// 设置分叉规则列表
					model.addAttribute("forkingRuleList", instanceService
							.getTransitionForkingRuleListByInstanceId(instance.getId(), objectType, nodeMap));
					// 设置字段列表
					model.addAttribute("newFieldList", fieldService.getFieldListByType(objectType));
					pageForword = "setRuleList";
				} else if (StringUtils.isEquals("5", step)) {
					// 第五步 设置流转公共参数列表
					pageForword = "setStatusList";
				} else if (StringUtils.isEquals("6", step)) {
					// 第6步 设置操作
					List<NodeDO> nodeList = instanceService.getNodeListByInstanceId(instance.getId());
					// Step 6 lists every node and transition of the instance so operations can be
					// attached to either kind.
					List<TransitionDO> tranList = instanceService.getTranListByInstanceId(instance.getId());
					model.addAttribute("nodeList", nodeList);
					model.addAttribute("tranList", tranList);
					pageForword = "setAopList";
				}
			} else {
				// 流程编辑页面
				return "forward:/instance/editorModel?objectId=" + instance.getId() + "&objectType="
						+ instance.getObjectType() + "&step=" + instance.getStep() + "&status=" + instance.getStatus()
						+ "&name=" + instance.getName() + "&modelId=" + StringUtils.getNewStringFilterNull(instance.getModelId()) + "&isRunEdit="
						+ isRunEdit + "&parentname=" + parentname;
			}
		} catch (Exception e) {
			// Errors are only logged; the method still returns a view built from whatever
			// pageForword held when the exception occurred.
			LoggerUtils.error(InstanceController.class, e);
		}
		return "workflow/" + pageForword;
	}

	/**
	 * Opens the flow chart editor by redirecting the browser. On first use (no modelId) it creates
	 * and saves an Activiti model keyed by the instance id, stores the model id on the instance,
	 * and writes a minimal editor source: a canvas node plus the BPMN 2.0 stencil set namespace.
	 * The redirect then carries the model, instance, step, status, edit flags and the session
	 * theme.
	 */
	@GetMapping("/editorModel")
	public void editorModel(HttpServletResponse response, String objectId, String objectType, String step,
			String status, String name, String modelId, String isRunEdit, String parentname) {
		try {
			String instanceName = "";
			InstanceDO instance = null;
			if (StringUtils.isNotEmpty(objectId)) {
				instance = instanceService.get(objectId);
				// The instance name is URL-encoded because it is appended to the redirect query
				// string.
				instanceName = URLEncoder.encode(instance.getName(), "UTF-8");
			}
			if (StringUtils.isEmpty(modelId)) {

				org.activiti.engine.repository.Model model = repositoryService.newModel();

				String description = "";
				int revision = 1;

				ObjectNode modelNode = objectMapper.createObjectNode();
				modelNode.put("name", name);
				modelNode.put("description", description);
				modelNode.put("revision", revision);
				// signKey and the model key both hold the instance id, linking the Activiti model
				// back to the instance.
				modelNode.put("signKey", objectId);

				model.setName(name);
				model.setKey(objectId);
				model.setMetaInfo(modelNode.toString());

				repositoryService.saveModel(model);
				modelId = model.getId();
				// Saving the new model id on the instance means later calls pass a non-empty
				// modelId and skip model creation.
				instance.setModelId(modelId);
				instanceService.saveOrUpdate(instance);

				// 添加编辑器源
				ObjectNode editorNode = objectMapper.createObjectNode();
				editorNode.put("id", "canvas");
				editorNode.put("resourceId", "canvas");
				ObjectNode stencilSetNode = objectMapper.createObjectNode();
				stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
				editorNode.put("stencilset", stencilSetNode);
				// Stored as UTF-8 bytes; the editor loads this source when the model is opened.
				repositoryService.addModelEditorSource(modelId, editorNode.toString().getBytes("utf-8"));
			}
			// The incoming isRunEdit is replaced: "IN" status gives "N", and any other status
			// gives "Y".
			if ("IN".equals(status)) {
				isRunEdit = "N";
			} else {
				isRunEdit = "Y";
			}

			// For a comma-separated objectType only the first entry is kept. For example, "A,B"
			// becomes "A". A leading comma (index 0) leaves the value unchanged.
			if (objectType.indexOf(",") > 0) {
				objectType = StringUtils.getListFromString(objectType, ",").get(0);
			}
			if (StringUtils.isNotEmpty(parentname)) {
				if (parentname.indexOf(",") > 0) {
					parentname = StringUtils.getListFromString(parentname, ",").get(0);
				}
			}
			// The editor's edit button is enabled only when the current user's permissions include
			// "WF:EDIT".
			Set<String> permList = ServiceConstant.getMenuService().listPerms(ShiroUtils.getUserId());
			String btnEdit = Constant.VALID_N;
			if (permList.contains("WF:EDIT")) {
				btnEdit = Constant.VALID_Y;
			}
			HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
			// The theme is read from the session so the standalone chart page can match the user's
			// theme.
			String theme = (String) request.getSession().getAttribute(Constant.THEME);
			response.sendRedirect("/setFlowChart.html?modelId=" + modelId + "&objectId=" + objectId + "&objectType="
					+ objectType + "&step=" + step + "&status=" + status + "&isRunEdit=" + isRunEdit + "&btnEdit="
					+ btnEdit + "&instanceName=" + instanceName + "&theme=" + theme + "&parentname=" + parentname);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
		}
	}

	/**
	 * Read-only detail page; with an empty id it shows a blank instance, and the status name is
	 * looked up from the "instance.status." message keys.
	 */
	@GetMapping("/view/{id}")
	String view(Model model, @PathVariable("id") String id) {
		try {
			InstanceDO instance = new InstanceDO();
			if (StringUtils.isNotEmpty(id)) {
				instance = instanceService.get(id);
			}
			instance.setStatusName(I18nUtils.getMessage("instance.status." + instance.getStatus()));
			model.addAttribute("instance", instance);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
		}
		return "workflow/instance";
	}

	/**
	 * 保存
	 */
	@Log("新建")
	@ResponseBody
	@PostMapping("/saveOrUpdate")
	public R saveOrUpdate(InstanceDO instance) {
		// The service signals success with 0. The id returned is read from the instance after the
		// call, so the page can pick up the id of a newly created instance when the service sets
		// it.
		if (instanceService.saveOrUpdate(instance) == 0) {
			return R.ok().put("id", instance.getId());
		} else {
			return R.error();
		}
	}

	/**
	 * 复制流程实例
	 * 
	 * @param model
	 * @param id
	 * @return
	 */
	@GetMapping("/copy/{id}")
	String copy(Model model, @PathVariable("id") String id) {
		InstanceDO instance = instanceService.get(id);
		// The copy page starts with the source name plus the suffix "_COPY"; nothing is saved
		// until saveCopy.
		instance.setName(instance.getName() + "_COPY");
		model.addAttribute("instance", instance);
		// Here the instance id goes in the predecessor position and the current id is empty,
		// unlike step 1's call, because the copy is not yet a saved instance.
		model.addAttribute("preList", instanceService.getPreList(instance.getObjectType(), "", instance.getId()));
		return "workflow/copyInstance";
	}

	/**
	 * 保存复制的流程实例
	 * 
	 * @param instance
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveCopy")
	public R saveCopy(InstanceDO instance) {
		// Copies the instance given by the submitted id under the new name and predecessor; a
		// return of 0 means success, and the response carries the submitted id.
		if (instanceService.saveCopy(instance.getId(), instance.getName(), instance.getPreId()) == 0) {
			return R.ok().put("id", instance.getId());
		} else {
			return R.error();
		}
	}

	@PostMapping("/remove")
	@ResponseBody
	public R remove(String ids) {
		try {
			// ids is passed through unparsed. Any exception is reported with a fixed message
			// saying the model still has documents in circulation and cannot be deleted.
			instanceService.remove(ids);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error("该模型下存在流程单据正在流转，不允许删除");
		}

		return R.ok();
	}

	/**
	 * 保存节点
	 * 
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveNode")
	public R saveNode(String workflowId, String name, String type, String objectType) {
		try {
			// The third constructor argument is passed as empty; the node belongs to the instance
			// given by workflowId.
			NodeDO node = new NodeDO(name, type, "", workflowId);
			node.setObjectType(objectType);
			instanceService.saveNode(node);
			return R.ok().put("id", node.getId());
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 保存流转
	 * 
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveTransition")
	public R saveTransition(String name, String type, String from, String end, String objectType, String workflowId) {
		try {
			TransitionDO transition = new TransitionDO();
			transition.setType(type);
			transition.setName(name);
			transition.setNodeId(from);
			transition.setToNodeId(end);
			transition.setObjectType(objectType);
			transition.setWorkflowId(workflowId);
			// The new transition is saved with a single role, the workflow owner id looked up for
			// this object type.
			String owerId = instanceService.getWfOwerId(objectType);
			String[] roles = new String[] { owerId };

			instanceService.saveTransition(transition, roles, null);
			return R.ok().put("id", transition.getId());
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 更新流转的开始和结束节点
	 * 
	 * @param tranId
	 *            流转id
	 * @param nodeId
	 *            开始或结束节点id
	 * @param isBegin
	 *            是否更新开始节点
	 * @return
	 */
	@ResponseBody
	@PostMapping("/updateTransition")
	public R updateTransition(String tranId, String nodeId, String isBegin) {
		try {
			// The current user id is passed with the change, and the response returns the id
			// produced by the service.
			String tempId = instanceService.updateTransition(tranId, nodeId, isBegin, ShiroUtils.getUserId());
			return R.ok().put("id", tempId);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 更新节点或者流转
	 * 
	 * @param id
	 *            节点或者流转id
	 * @param name
	 *            节点或者流转new名称
	 * @param isNode
	 *            是否为节点
	 * @return
	 */
	@ResponseBody
	@PostMapping("/updateItemName")
	public R updateItemName(String id, String name, String isNode) {
		try {
			// isNode is "Y" for a node; any other value, including null, renames a transition.
			instanceService.updateItemName(id, name, Constant.VALID_Y.equals(isNode));
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 删除节点或者流转
	 * 
	 * @param id
	 *            节点或者流转id
	 * @param isNode
	 *            是否为节点
	 * @return
	 */
	@ResponseBody
	@PostMapping("/removeItem")
	public R removeItem(String workflowType, String id, String isNode) {
		try {
			// Same flag rule as updateItemName: only "Y" removes a node, and everything else
			// removes a transition.
			if (Constant.VALID_Y.equals(isNode)) {
				instanceService.removeNode(workflowType, id);
			} else {
				instanceService.removeTransition(workflowType, id);
			}
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 获取流程实例步骤
	 * 
	 * @param id
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getInstanceStep")
	public String getInstanceStep(String id) {
		// Returns the raw step string as the response body, for example "3" while the page list
		// step is being edited.
		InstanceDO instance = instanceService.get(id);
		return instance.getStep();
	}

	/**
	 * 保存节点规则/流转规则/分叉规则
	 * 
	 * @param operateRule
	 * @param statusRule
	 * @param forkingRule
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveTransitionOrNodeRule")
	public R saveTransitionOrNodeRule(String id, String objectType, String operateRule, String statusRule,
			String forkingRule) {
		try {

			instanceService.saveTransitionOrNodeRule(id, objectType, operateRule, statusRule, forkingRule);

			return R.ok();
		} catch (Exception e) {

			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 根据id获取节点或者流转数据
	 * 
	 * @param id
	 * @param nodeOrTranType
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getNodeOrTranById")
	public Object getNodeOrTranById(String id, String objectType, String workflowId, String nodeOrTranType,
			String name) {
		// The result is returned as whatever the service produced (node, transition or other
		// object) and serialized by the JSON message converter.
		Object object = instanceService.getNodeOrTranById(id, objectType, workflowId, nodeOrTranType, name);
		return object;
	}

	/**
	 * 保存节点或者流转规则参数
	 * 
	 * @param id
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveNodeOrTranParams")
	public R saveNodeOrTranParams(String id, String nodeOrTranType, String objectType, String nodeOrTranParam) {
		try {
			// The service returns a display name for the saved parameters, which the page shows in
			// place of the old one.
			String returnName = instanceService.saveNodeOrTranParams(id, nodeOrTranType, objectType, nodeOrTranParam);
			return R.ok().put("returnName", returnName);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 获取实体的流程对象
	 * 
	 * @param id
	 * @param objectType
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getEntityOrWorkflowObject")
	public String getEntityOrWorkflowObject(String id, String objectType) {
		try {
			return instanceService.getEntityAndWorkflowObject(id, objectType);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			// On failure the body is null rather than an R error, so callers must treat an empty
			// response as failure.
			return null;
		}
	}

	/**
	 * 获取数据映射页面
	 * 
	 * @param model
	 * @param id
	 *            流转/事件ID
	 * @param deriveType
	 *            衍生类型
	 * @return
	 */
	@GetMapping("/dataMapping")
	String dataMapping(Model model, String id, String objectType, String deriveType) {
		try {
			// For derived type "TSK" these system and status columns are excluded from mapping;
			// other types exclude nothing.
			List<String> exculdeFieldNameList = new ArrayList<String>();
			if ("TSK".equals(deriveType)) {
				exculdeFieldNameList = Arrays.asList("planId", "nodeId", "typeId", "statusId", "keyEvent", "selfEvalId",
						"lastEvalId", "createdTime", "modifyTime", "lampSign", "dueSign");
			}
			Map<String, List<String>> fieldMap = new HashMap<String, List<String>>();
			if (StringUtils.isNotEmpty(id)) {
				String mapField = "";
				TransitionDO tran = null;
				LifecycleTransitionDO lifeTran = null;
				// Entity object types keep their mapping on a lifecycle transition (event); others
				// keep it on a workflow transition.
				if (StringUtils.isEntity(objectType)) {
					// 事件
					lifeTran = (LifecycleTransitionDO) DaoConstant.getDao().getObject(LifecycleTransitionDO.class, id);
					mapField = lifeTran.getMapField();
				} else {
					// 流转
					tran = (TransitionDO) DaoConstant.getDao().getObject(TransitionDO.class, id);
					mapField = tran.getMapField();
				}
				if (StringUtils.isNotEmpty(mapField)) {
					JSONObject mapJson = new JSONObject(mapField);
					// A saved mapping is reused only when it was made for the same derived type;
					// otherwise every checkbox starts unchecked.
					if (StringUtils.isEquals(deriveType, mapJson.getString("deriveType"))) {
						String mappingField = mapJson.getString("mappingField");
						if (StringUtils.isNotEmpty(mappingField)) {
							// mappingField is "target:source,source;…". For example, "a:x,y;b:z"
							// becomes fieldMap {a=[x,y], b=[z]}.
							List<String> fieldMappingList = StringUtils.getListFromString(mappingField, ";");
							String[] fieldArr = null;
							for (String mapping : fieldMappingList) {
								fieldArr = mapping.split(":");
								fieldMap.put(fieldArr[0], StringUtils.getListFromString(fieldArr[1], ","));
							}
						}
					}
				}
			}
			// 衍生类型的字段列表
			List<FieldDO> fieldList = fieldService.getFieldListByType(deriveType);
			List<FieldDO> textFieldList = new ArrayList<FieldDO>();
			List<FieldDO> userFieldList = new ArrayList<FieldDO>();
			List<FieldDO> selectFieldList = new ArrayList<FieldDO>();
			List<FieldDO> radioFieldList = new ArrayList<FieldDO>();
			List<FieldDO> checkboxFieldList = new ArrayList<FieldDO>();
			List<FieldDO> dateFieldList = new ArrayList<FieldDO>();
			List<FieldDO> numberFieldList = new ArrayList<FieldDO>();
			List<FieldDO> otherFieldList = new ArrayList<FieldDO>();
			List<FieldDO> curfieldList = fieldService.getFieldListByType(objectType);
			List<Select> mappingFieldList = new ArrayList<Select>();
			Select select = null;
			// Builds the candidate source fields from the current object type. Non-sign fields are
			// all kept, while sign-type fields are kept only when their column is the file field.
			for (FieldDO field : curfieldList) {
				// 签名类字段只保留附件字段
				if (!StringUtils.isNotEquals(FieldDO.FIELD_TYPE_SIGN, field.getHtmlType())) {
					if (!StringUtils.isEquals(FieldDO.FIELD_TYPE_SIGN, field.getHtmlType())
							|| !FieldUtil.FIELD_NAME_FILE.equalsIgnoreCase(field.getColName())) {
						continue;
					}
				}
				select = new Select(field.getColName(), field.getShowName(), field.getHtmlType());
				mappingFieldList.add(select);
			}
			List<Select> fieldMappingList = null;
			List<String> existsfieldNameList = null;
			FieldDO field = null;
			for (FieldDO curField : fieldList) {
				// The field is cloned before the per-request mapping list is set on it, so the
				// list is set on the copy rather than on the object returned by fieldService.
				field = curField.clone();
				if (exculdeFieldNameList.contains(field.getColName())) {
					continue;
				}
				fieldMappingList = new ArrayList<Select>();
				Select tempSelect = null;
				// Only source fields with the same HTML type are offered. Each is cloned, so
				// setting its checked flag affects only this target field's list.
				for (Select mapSelect : mappingFieldList) {
					tempSelect = mapSelect.clone();
					if (StringUtils.isEquals(field.getHtmlType(), tempSelect.getType())) {
						existsfieldNameList = fieldMap.get(field.getColName());
						if (StringUtils.isNotEmpty(existsfieldNameList)
								&& existsfieldNameList.contains(tempSelect.getId())) {
							tempSelect.setChecked(true);
						}
						fieldMappingList.add(tempSelect);
					}
				}
				field.setMappingList(fieldMappingList);
				// Target fields are grouped by HTML type for the page; types outside these groups
				// are dropped from the view.
				if (StringUtils.isEquals(FieldDO.FIELD_TYPE_TEXT, field.getHtmlType())) {
					textFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_USER, field.getHtmlType())) {
					userFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_SELECT, field.getHtmlType())) {
					selectFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_RADIO, field.getHtmlType())) {
					radioFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_CHECKBOX, field.getHtmlType())) {
					checkboxFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_DATE, field.getHtmlType())) {
					dateFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_NUMBER, field.getHtmlType())) {
					numberFieldList.add(field);
				} else if (StringUtils.isEqualsOne(field.getHtmlType(), FieldDO.FIELD_TYPE_PJT, FieldDO.FIELD_TYPE_PRD,
						FieldDO.FIELD_TYPE_DEPT)) {
					// Project, product and department fields share the "other" group with the
					// file-type sign field.
					otherFieldList.add(field);
				} else if (StringUtils.isEquals(FieldDO.FIELD_TYPE_SIGN, field.getHtmlType())
						&& FieldUtil.FIELD_NAME_FILE.equalsIgnoreCase(field.getColName())) {
					otherFieldList.add(field);
				}
			}

			model.addAttribute("id", id);
			model.addAttribute("objectType", objectType);
			model.addAttribute("deriveType", deriveType);
			model.addAttribute("textFieldList", textFieldList);
			model.addAttribute("userFieldList", userFieldList);
			model.addAttribute("selectFieldList", selectFieldList);
			model.addAttribute("radioFieldList", radioFieldList);
			model.addAttribute("checkboxFieldList", checkboxFieldList);
			model.addAttribute("dateFieldList", dateFieldList);
			model.addAttribute("numberFieldList", numberFieldList);
			model.addAttribute("otherFieldList", otherFieldList);
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
		}
		return "workflow/dataMapping";
	}

	/**
	 * 保存数据映射
	 * 
	 * @param id
	 * @param fieldMapping
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveDataMapping")
	public R saveDataMapping(String id, String fieldMapping) {
		try {
			// fieldMapping is handed to the service as given; its format is defined by the page
			// and the service.
			instanceService.saveDataMapping(id, fieldMapping);
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(InstanceController.class, e);
			return R.error();
		}
	}

	/**
	 * 保存并更新节点操作或者流转操作
	 * 
	 * @param params
	 * @return
	 */
	@ResponseBody
	@PostMapping("/saveNodeOrTranAop")
	public R saveNodeOrTranAop(@RequestParam Map<String, Object> params) {
		try {
			// All request parameters are passed as one map, so the service decides which keys it
			// reads.
			instanceService.saveNodeOrTranAop(params);
			return R.ok();
		} catch (Exception e) {
			LoggerUtils.error(getClass(), e);
			return R.error();
		}
	}

	/**
	 * 通过所属ID获取默认流程实例
	 * 
	 * @param objectType
	 * @param belongId
	 * @param belongType
	 * @return
	 */
	@ResponseBody
	@PostMapping("/getDefaultInstanceByBelongId")
	public R getDefaultInstanceByBelongId(String objectType, String belongId, String belongType) {
		try {
			InstanceDO instance = instanceService.getDefaultInstanceByBelongId(objectType, belongId, belongType);
			String instanceId = "";
			// When no default instance exists, instanceId is returned as an empty string rather
			// than omitted.
			if (StringUtils.isNotEmpty(instance)) {
				instanceId = instance.getId();
			}
			return R.ok().put("instanceId", instanceId);
		} catch (Exception e) {
			LoggerUtils.error(getClass(), e);
			return R.error();
		}
	}
}
