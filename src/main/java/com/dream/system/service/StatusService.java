/*
 * Declares the operations on the statuses of an object type and workflow: get, save, remove, the
 * status list, a map built from a names string, and the select options for a preceding status.
 */
package com.dream.system.service;

import java.util.List;
import java.util.Map;

import com.dream.common.domain.Select;
import com.dream.system.domain.StatusDO;

/**
 * <pre>
 * Description: statuses of the objects and workflows
 * </pre>
 */
public interface StatusService {

	StatusDO get(String id);

	int saveOrUpdate(StatusDO status);

	int remove(String ids);

	List<StatusDO> getStatusList(String objectType, String workflowId);

	Map<String, String> getStatusMapByNames(String objectType, String names);

	List<Select> getPreList(String objectType, String curId, String selectedId, String workflowId);
}
