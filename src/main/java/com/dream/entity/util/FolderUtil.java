package com.dream.entity.util;

import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 * Description: the folder categories: each category is the folder tree of one object type (lcType) whose records
 * are filed in folders; its number is the position of the type in FOLDER_TYPES. The categories are the same for
 * every owner kind (objectType) of the folders.
 * </pre>
 */
public class FolderUtil {

	/** object types filed in folders, by category */
	public static final List<String> FOLDER_TYPES = Arrays.asList("DOC", "PRQ", "TSC", "MDL");

	/**
	 * the category of the folders of an object type, -1 for a type not filed in folders
	 */
	public static short getCate(String lcType, short objectType) {
		return (short) FOLDER_TYPES.indexOf(lcType);
	}

	/**
	 * the object type of a folder category, null for no category
	 */
	public static String getLcType(short cate, short objectType) {
		return cate >= 0 && cate < FOLDER_TYPES.size() ? FOLDER_TYPES.get(cate) : null;
	}
}
