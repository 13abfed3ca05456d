/*
 * Declares the project operations: reading, saving and removing projects, managing the phases of a
 * project or project type, and the timer's refresh of a project's rates, workload and last reached
 * milestone.
 */
package com.dream.pjt.service;

import java.util.List;

import com.dream.common.domain.Select;
import com.dream.pjt.domain.PjtDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.platform.exception.AopException;
import com.dream.platform.exception.InvalidDataException;

/**
 * <pre>
 * Description: projects and their phases
 * </pre>
 */
public interface PjtService {

	PjtDO get(String id);

	int saveOrUpdate(PjtDO enPjt);

	int remove(String objectId) throws AopException, Exception;

	PjtPhaseDO getPjtPhase(String id);

	List<Select> getPrePjtPhaseList(String curPhaseId, String prePhaseId, String objectId, String objectType);

	List<PjtPhaseDO> getPjtPhaseList(String objectId, String objectType);

	String saveOrUpdatePjtPhase(PjtPhaseDO pjtPhase);

	int removePjtPhase(String ids);

	List<String> getObjectIdsByUserRole(String userIds, String objectType);

	void completeAddProject(String id) throws Exception;

	List<PjtDO> getProjectList(String ids);

	/**
	 * Stores values already computed; copRate and devRate are percentages as in PjtDO, and
	 * mileStoneId is the last reached milestone node.
	 */
	void updateProjectInfoByTimer(int copRate, int devRate, Double workload, String projectId, String mileStoneId);

	/**
	 * Works from the project id alone and may fail with InvalidDataException.
	 */
	void updateProjectInfoByTimer(String projectId, boolean notClosed) throws InvalidDataException;

	@SuppressWarnings("rawtypes")
	List getProjectIds();
}
