package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The rules the workflow jobs rest on: a published design runs on Activiti, a transition moves a record's task from
 * node to node, a decision takes the branch whose condition the record holds (else the default), a roll back puts
 * the task back.
 */
class WorkflowRulesTest extends RskDesign {

	@Autowired
	private TaskService taskService;

	@AfterEach
	void cleanUp() throws Exception {
		removeDesign();
	}

	private String taskNode(String record) {
		Task task = taskService.createTaskQuery().processInstanceBusinessKey(record).singleResult();
		// Task keys are "sid-" plus p plus the node letter, so cutting that prefix gives the
		// letter, e.g. A.
		return task == null ? null : task.getTaskDefinitionKey().substring(("sid-" + p).length());
	}

	@Test
	void workflowRules() throws Exception {
		buildDesign(true);
		// Publishing deploys exactly one process definition, keyed by the instance id.
		assertEquals(1, repositoryService.createProcessDefinitionQuery().processDefinitionKey(instanceId).count());

		String high = move("", "S", "T1", "A", "name", "Flood high").getString("objectId");
		assertEquals("A", taskNode(high));
		move(high, "A", "T2", "D");
		assertEquals("B", taskNode(high));
		assertEquals("B", nodeOf(high));
		String low = move("", "S", "T1", "A", "name", "Flood low").getString("objectId");
		move(low, "A", "T2", "D");
		// The low record takes the default branch to E, which leaves no open task.
		assertNull(taskNode(low));
		assertEquals("E", nodeOf(low));

		// The roll back puts both the task and the stored node back on A, so T2 can run again.
		post("/workflow/skipAnyNode", "objectId", high, "objectType", "RSK", "currentNodeId", id("B"), "toNodeId", id("A"));
		assertEquals("A", taskNode(high));
		assertEquals("A", nodeOf(high));
		move(high, "A", "T2", "D");
		assertEquals("B", taskNode(high));
	}
}
