/*
 * Calls VersionUtil and CodeUtil directly, with rules placed in the shared ConstantUtils caches
 * under keys used only here. The finally block removes those keys so that no other test sees them.
 * The version checks cover the first value, a small step, the wrap from z to aa, and a big step.
 * The code checks cover a time suffix, a serial suffix, the object's own rule, and a code being
 * kept or withheld.
 */
package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import com.dream.common.utils.ConstantUtils;
import com.dream.entity.domain.EntityDO;
import com.dream.entity.domain.TypeDO;
import com.dream.entity.util.CodeUtil;
import com.dream.entity.util.VersionUtil;
import com.dream.prq.domain.PrqDO;

/**
 * The rules the record jobs rest on: the next version by the object's edition rule, the code by the type's or
 * the object's code rule. (The context of the job tests.)
 */
@SpringBootTest
@AutoConfigureMockMvc
class VersionCodeRuleTest {

	@Test
	void nextVersionAndCodeByTheRules() {
		EntityDO entity = new EntityDO();
		entity.setEditionRule("{\"bigEdition\":\"3\",\"editionConnect\":\"2\",\"smallEdition\":\"1\"}");
		TypeDO time = new TypeDO(), serial = new TypeDO();
		time.setCodeRule("{\"codeSign\":\"RQT\",\"codeSuffix\":\"TIME\"}");
		serial.setCodeRule("{\"codeSign\":\"RQ-RULE-\",\"codeSuffix\":\"SN\"}");
		ConstantUtils.entityCacheMap.put("RULE_V", entity);
		ConstantUtils.typeCacheMap.put("RULE_TIME", time);
		ConstantUtils.typeCacheMap.put("RULE_SN", serial);
		try {
			// two-digit big edition, '-', lower-case small edition
			assertEquals("01-b", VersionUtil.getVersionValue("RULE_V", null, false));
			assertEquals("01-c", VersionUtil.getVersionValue("RULE_V", "01-b", false));
			// Past z the small edition grows a letter: 01-z gives 01-aa.
			assertEquals("01-aa", VersionUtil.getVersionValue("RULE_V", "01-z", false));
			// A big step adds one to the two-digit big edition and restarts the small one: 09-z
			// gives 10-b.
			assertEquals("10-b", VersionUtil.getVersionValue("RULE_V", "09-z", true));
			// the built-in objects: A.1
			assertEquals("A.1", VersionUtil.getVersionValue("PRQ", "", false));
			assertEquals("Z.10", VersionUtil.getVersionValue("PRQ", "Z.9", false));
			// Z.9 gives Z.10 for a small step and AA.1 for a big one, the letter rolling over past
			// Z.
			assertEquals("AA.1", VersionUtil.getVersionValue("PRQ", "Z.9", true));

			assertTrue(code("RULE_TIME", null, "Y").matches("RQT\\d{14}"));
			assertEquals("RQ-RULE-000001", code("RULE_SN", null, "Y"));
			assertTrue(code("TYPE_PRQ", null, "Y").matches("PRQ\\d{6}"), "the object's rule");
			assertEquals("PRQ000042", code("RULE_SN", "PRQ000042", "Y"), "a code is kept");
			assertNull(code("RULE_SN", null, "N"), "a removed record gets none");
		} finally {
			ConstantUtils.entityCacheMap.remove("RULE_V");
			ConstantUtils.typeCacheMap.remove("RULE_TIME");
			ConstantUtils.typeCacheMap.remove("RULE_SN");
		}
	}

	/**
	 * Builds an unsaved PrqDO and returns the code that generateCode leaves on it.
	 */
	private String code(String typeId, String code, String isValid) {
		PrqDO record = new PrqDO();
		record.setTypeId(typeId);
		record.setCode(code);
		record.setIsValid(isValid);
		CodeUtil.generateCode(record, "PRQ");
		return record.getCode();
	}
}
