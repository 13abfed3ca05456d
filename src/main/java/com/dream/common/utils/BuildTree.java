package com.dream.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dream.common.domain.Tree;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.task.domain.TskDO;

/**
 * <pre>
 * Description: builds trees from flat lists of nodes (linked by parentId)
 * </pre>
 */
public class BuildTree {

	/**
	 * nests the nodes under their parents and returns the top ones: those whose parent is empty or rootId
	 * (a node whose parent is not in the list is left out)
	 */
	public static <T> List<Tree<T>> buildList(List<Tree<T>> nodes, String rootId) {
		Map<String, Tree<T>> byId = new HashMap<String, Tree<T>>();
		for (Tree<T> node : nodes) {
			byId.put(node.getId(), node);
		}
		List<Tree<T>> topNodes = new ArrayList<Tree<T>>();
		for (Tree<T> node : nodes) {
			boolean top = StringUtils.isEmpty(node.getParentId()) || node.getParentId().equals(rootId);
			Tree<T> parent = top ? null : byId.get(node.getParentId());
			if (top) {
				topNodes.add(node);
			} else if (parent != null) {
				parent.getChildren().add(node);
				parent.setChildren(true);
				node.setHasParent(true);
			}
		}
		return topNodes;
	}

	/**
	 * the tree of the nodes: the only top node, or a root "-1" holding the top nodes
	 */
	public static <T> Tree<T> build(List<Tree<T>> nodes) {
		if (nodes == null) {
			return null;
		}
		List<Tree<T>> topNodes = buildList(nodes, "");
		if (topNodes.size() == 1) {
			return topNodes.get(0);
		}
		Tree<T> root = new Tree<T>("-1", "顶级节点", true);
		root.setParentId("");
		root.setChildren(topNodes);
		root.setChildren(true);
		Map<String, Object> state = new HashMap<String, Object>();
		state.put("opened", true);
		root.setState(state);
		return root;
	}

	/** the top nodes of the tree of a select-tree */
	public static <T> List<Tree<T>> buildSelectTreeList(List<Tree<T>> nodes) {
		return buildList(nodes, "");
	}

	/** the top nodes of the menu tree of a role */
	public static <T> List<Tree<T>> roleMenuList(List<Tree<T>> nodes) {
		return buildList(nodes, "");
	}

	/** the top nodes of the tree of a drop-down, each node indented (pad) by its depth */
	public static <T> List<Tree<T>> buildSelect(List<Tree<T>> nodes) {
		List<Tree<T>> topNodes = buildList(nodes, "");
		setPad(topNodes, 0);
		return topNodes;
	}

	private static <T> void setPad(List<Tree<T>> nodes, int pad) {
		for (Tree<T> node : nodes) {
			node.setPad(pad);
			setPad(node.getChildren(), pad + 18);
		}
	}

	/** the ids of all the descendants of the node id (none without an id) */
	public static <T> List<String> getChildrenIdList(List<Tree<T>> nodes, String id) {
		List<String> ids = new ArrayList<String>();
		Set<String> parents = new HashSet<String>();
		parents.add(id);
		boolean found = StringUtils.isNotEmpty(id);
		while (found) {
			found = false;
			for (Tree<T> node : nodes) {
				if (parents.contains(node.getParentId()) && !parents.contains(node.getId())) {
					parents.add(node.getId());
					ids.add(node.getId());
					found = true;
				}
			}
		}
		return ids;
	}

	/**
	 * the rows of the Gantt chart of a plan: its tasks nested under their parent tasks
	 */
	public static JSONArray<Object> getPlanTaskList(List<TskDO> taskList) {
		Map<String, JSONObject> rows = new HashMap<String, JSONObject>();
		for (TskDO task : taskList) {
			JSONObject row = new JSONObject();
			row.put("id", task.getId());
			row.put("name", task.getName());
			row.put("parentId", task.getParentId());
			row.put("startDate", DateUtils.getDateStr(task.getPlanStartDate()));
			row.put("endDate", DateUtils.getDateStr(task.getPlanEndDate()));
			row.put("duration", task.getPlanDuration());
			row.put("percentDone", task.getCopRate());
			row.put("devRate", task.getDevRate());
			row.put("statusId", task.getStatusId());
			row.put("typeId", task.getTypeId());
			row.put("ownerId", task.getOwnerId());
			row.put("isNode", task.getIsNode());
			row.put("expanded", true);
			row.put("leaf", true);
			rows.put(task.getId(), row);
		}
		JSONArray<Object> topRows = new JSONArray<Object>();
		Map<String, JSONArray<Object>> children = new HashMap<String, JSONArray<Object>>();
		for (TskDO task : taskList) {
			JSONObject parent = task.getParentId() == null ? null : rows.get(task.getParentId());
			if (parent == null) {
				topRows.addItem(rows.get(task.getId()));
			} else {
				if (!children.containsKey(task.getParentId())) {
					children.put(task.getParentId(), new JSONArray<Object>());
				}
				children.get(task.getParentId()).addItem(rows.get(task.getId()));
			}
		}
		for (Map.Entry<String, JSONArray<Object>> child : children.entrySet()) {
			rows.get(child.getKey()).put("leaf", false).put("children", child.getValue());
		}
		return topRows;
	}
}
