package com.dream.workflow.util;

import java.util.List;

import com.dream.common.domain.Tree;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;

/**
 * <pre>
 * Description: form helpers: the options of a cascading (tree) select as a JSON string
 * </pre>
 */
public class FormFieldUtil {

	/**
	 * the nodes as a JSON array: [{"id", "text", "type", "children": [...]}], children nested
	 */
	public static <T> String getOptionStringFromTree(List<Tree<T>> trees) {
		return toArray(trees).toString();
	}

	private static <T> JSONArray<Object> toArray(List<Tree<T>> trees) {
		JSONArray<Object> array = new JSONArray<Object>();
		if (trees != null) {
			for (Tree<T> tree : trees) {
				JSONObject json = new JSONObject();
				json.put("id", tree.getId());
				json.put("text", tree.getText());
				json.put("type", tree.getType());
				if (tree.getChildren() != null && !tree.getChildren().isEmpty()) {
					json.put("children", toArray(tree.getChildren()));
				}
				array.put(json);
			}
		}
		return array;
	}
}
