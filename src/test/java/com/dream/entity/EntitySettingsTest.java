/*
 * Opens each settings list page of the built-in TSK object and checks that it shows that object's
 * rows: types, fields, pages, statuses and its extension page. The lifecycle list is checked
 * against a lifecycle saved through the DAO inside the test's transaction.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Transactional;

import com.dream.JobTest;
import com.dream.entity.domain.LifecycleDO;

/**
 * The settings pages of a system object show its rows.
 */
class EntitySettingsTest extends JobTest {

	@Test
	@Transactional
	void settingsPagesShowTheObjectsRows() throws Exception {
		assertTrue(page("/entity/typeList", "objectType", "TSK").contains("TYPE_TSK"));
		String fields = page("/entity/fieldList", "objectType", "TSK");
		// The field list holds only TSK fields, so no field ids of the DOC object appear.
		assertTrue(fields.contains("planStartDate") && !fields.contains("FLD_DOC_"));
		String pages = page("/entity/pageList", "objectType", "TSK");
		assertTrue(pages.contains("PAGE_TSK_ADD") && pages.contains("PAGE_TSK_LIST"));
		assertTrue(page("/entity/statusList", "objectType", "TSK").contains("TSK_SU_WA"));
		assertTrue(page("/entity/customExt", "objectType", "TSK").contains("TSK"));
		LifecycleDO lifecycle = new LifecycleDO();
		lifecycle.setId("LC_FOUND_TEST");
		lifecycle.setName("Found test lifecycle");
		lifecycle.setObjectType("TSK");
		lifecycle.setIsValid("Y");
		hqlDao.saveObject(lifecycle);
		assertTrue(page("/entity/lifecycleList", "objectType", "TSK").contains("Found test lifecycle"));
	}
}
