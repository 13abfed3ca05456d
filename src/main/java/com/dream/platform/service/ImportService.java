/*
 * Declares the import of records from an Excel sheet: choices for the template's columns,
 * conversion of query results into ImportVo choices, checks on the sheet's header and rows,
 * saving, and a folder lookup by object type and owner.
 */
package com.dream.platform.service;

import com.dream.platform.exception.InvalidDataException;
import com.dream.platform.vo.ImportVo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * <pre>
 * Description: import of objects from Excel: template choices, checks and saving
 * </pre>
 */
public interface ImportService {

	Map<String, List<ImportVo>> getDataSourceItem(List fieldList, String workflowType, String belongType, String belongId) throws Exception;

	List<ImportVo> itemConverter(List<Object> itemList, boolean isBaseItem);

	List<ImportVo> itemArrayConverter(List<Object[]> itemList);

	List<Object> dependentTypeConverter();

	/**
	 * The header and rows arrive as strings from the sheet; InvalidDataException is declared here
	 * though unchecked, and its message names the rule a row breaks.
	 */
	void checkImportData(List<String> headList, List<List<String>> dataList, String objectType, List<Map> contentList, Map<String, String> folderMap) throws InvalidDataException, IOException, JDOMException, Exception;

	void saveImportData(List<Map> contentList, Map<String, Object> params) throws InvalidDataException, Exception;

	Map<String, String> folderMap(String objectType, String belongType, String belongId);
}
