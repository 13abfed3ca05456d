package com.dream.activiti.controller;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Model;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.dream.common.utils.R;
import com.dream.common.utils.StringUtils;
import com.dream.workflow.domain.TransitionDO;
import com.dream.workflow.service.InstanceService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * Description: the flow chart editor's calls on the Activiti model of a workflow design (InstanceDO): save the
 * drawing (the design's nodes and transitions follow it), and publish the design to the engine
 * </pre>
 */
@Controller
public class ModelController {
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private InstanceService instanceService;
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * saves the drawing; the design's nodes, statuses, transitions and their conditions are made from it
	 * (isChangeStatus Y: a published design becomes updating until it is published again)
	 */
	@ResponseBody
	@RequestMapping(value = "/model/{modelId}/save", method = { RequestMethod.PUT, RequestMethod.POST })
	public R saveModel(@PathVariable("modelId") String modelId, String name, String description, String json_xml,
			String svg_xml, String isChangeStatus) throws Exception {
		Model model = repositoryService.getModel(modelId);
		ObjectNode modelJson = (ObjectNode) objectMapper.readTree(model.getMetaInfo());
		modelJson.put("name", name);
		modelJson.put("description", description);
		model.setMetaInfo(modelJson.toString());
		model.setName(name);
		repositoryService.saveModel(model);
		List<TransitionDO> deriveTranList = new ArrayList<TransitionDO>();
		String json = instanceService.saveOrUpdateNodeAndTransitionByModelXml(modelId, json_xml, svg_xml,
				isChangeStatus, deriveTranList);
		repositoryService.addModelEditorSource(modelId, json.getBytes("utf-8"));
		for (TransitionDO tran : deriveTranList) {
			instanceService.createDeriveTranAndNodeForDeriveWorklow(tran, false);
		}
		return R.ok();
	}

	/**
	 * deploys the design's drawing to the engine; the design is published (RN)
	 */
	@ResponseBody
	@PostMapping("/model/deploy/{id}")
	public R deploy(@PathVariable("id") String id) throws Exception {
		String errorMsg = instanceService.publishInstance(id);
		return StringUtils.isEmpty(errorMsg) ? R.ok() : R.error(errorMsg);
	}
}
