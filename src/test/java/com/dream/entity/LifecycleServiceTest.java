/*
 * Builds a DOC lifecycle and a chain of three phases, each saved after the one before it, then
 * adds the first phase after the lifecycle's initial step. It checks the names shown as
 * predecessors of a step and of a phase, the ordered list of steps, and which phases are still
 * offered for adding. It also checks that a phase is refused removal while a lifecycle uses it.
 * nextRequest follows each save before anything is read back.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.entity.domain.LifecycleDO;
import com.dream.entity.domain.LifecyclePhaseDO;
import com.dream.entity.domain.PhaseDO;
import com.dream.entity.service.LifecycleService;

/**
 * A lifecycle of an object built from its phases (LifecycleService).
 */
class LifecycleServiceTest extends SignedInBeanTest {

	@Autowired
	LifecycleService lifecycleService;

	@Test
	void buildsALifecycleFromPhases() throws Exception {
		LifecycleDO lifecycle = new LifecycleDO();
		lifecycle.setName("svc1 release cycle");
		lifecycle.setObjectType("DOC");
		lifecycle.setStatus(1);
		String lifecycleId = lifecycleService.saveOrUpdate(lifecycle);
		String design = phase("svc1 design", null), build = phase("svc1 build", design), check = phase("svc1 check", build);
		nextRequest();

		// a new lifecycle starts in its initial phase; each phase knows the one before it
		List<LifecyclePhaseDO> steps = lifecycleService.getLifecyclePhaseList(lifecycleId);
		assertEquals(1, steps.size());
		// The single step of a new lifecycle has no phase id; its name, 初始化, is what the next step
		// reports as its predecessor.
		assertNull(steps.get(0).getPhaseId());
		assertEquals("svc1 build", lifecycleService.getPhase(check).getPrePhaseName());

		LifecyclePhaseDO designStep = new LifecyclePhaseDO();
		designStep.setLifecycleId(lifecycleId);
		designStep.setPhaseId(design);
		designStep.setObjectType("DOC");
		// Linking preId to the initial step's id places the design step right after it.
		designStep.setPreId(steps.get(0).getId());
		lifecycleService.saveOrUpdateLifecyclePhase(designStep);
		nextRequest();
		assertEquals("初始化", lifecycleService.getLifecyclePhase(designStep.getId(), lifecycleId).getPreName());
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("lifecycleId", lifecycleId);
		assertEquals(List.of("初始化", "svc1 design"), lifecycleService.getAllLifecyclePhaseListByTypeIdOrLifecycleId(record, "DOC")
				.stream().map(tree -> tree.getText()).collect(Collectors.toList()));
		// Phases already in the lifecycle are left out of the offer: design is missing, while
		// build and check remain.
		List<String> offered = lifecycleService.getPhaseExcludeExistsList("DOC", lifecycleId).stream().map(select -> select.getText())
				.collect(Collectors.toList());
		assertTrue(offered.containsAll(List.of("svc1 build", "svc1 check")));
		assertFalse(offered.contains("svc1 design"));

		// a phase a lifecycle uses is kept; an unused one is removed
		assertEquals("svc1 design阶段已被生命周期引用，不允许删除", lifecycleService.removePhase(design));
		assertEquals("", lifecycleService.removePhase(check));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from PhaseDO where id = ?", check));
	}

	/**
	 * Saves a DOC phase after prePhaseId, which is null for the first phase of the chain, and
	 * returns its new id.
	 */
	private String phase(String name, String prePhaseId) throws Exception {
		PhaseDO phase = new PhaseDO();
		phase.setName(name);
		phase.setPrePhaseId(prePhaseId);
		phase.setObjectType("DOC");
		phase.setStatus(1);
		String id = lifecycleService.saveOrUpdatePhase(phase);
		nextRequest();
		return id;
	}
}
