package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.common.utils.ConstantUtils;
import com.dream.entity.service.EntityService;
import com.dream.entity.util.RuleUtil;

/**
 * The operations a record's phase offers, the object's menu, the user's list view memory, assigning users.
 */
class EntityMenuAssignTest extends RecordJobTest {

	@Autowired
	EntityService entityService;

	@Test
	void operationsFollowThePhase() throws Exception {
		String id = newRequirement("rec import");
		String menu = text("/entity/getMenuOperate", "objectId", id, "objectType", "PRQ");
		assertTrue(menu.contains("fa fa-pencil-alt,") && menu.contains("fa fa-trash-alt,"), menu);
		post("/entity/saveMyEntity", "id", id, "objectType", "PRQ", "_tran_id_", "13", "lcPhaseId", "LCP_PRQ_APPROVED");
		assertEquals("fa fa-cog,", text("/entity/getMenuOperate", "objectId", id, "objectType", "PRQ"));
		// a user who is not its owner, actor or creator gets none of the phase's operations
		assertTrue(entityService.getEntityOperate(null, "nobody", "PRQ", id, false, true).stream()
				.noneMatch(op -> String.valueOf(RuleUtil.updateStatus).equals(op.getId())));
		assertEquals("fa fa-external-link,fa fa-power-off isClose", text("/entity/getEntityMenuOperate", "id", "PRQ"));
	}

	@Test
	void listViewIsRemembered() throws Exception {
		String memory = jdbc.queryForObject("select memory from sys_user where id = '1'", String.class);
		try {
			text("/entity/updateUserMemoryByEntity", "objectType", "PRQ", "viewIdKey", "PAGE_PRQ_LIST", "viewTypeKey", "CARD");
			assertTrue(page("/entity/myEntityList", "objectType", "PRQ").contains("(<span>CARD</span>, <span>PAGE_PRQ_LIST</span>)"));
		} finally {
			jdbc.update("update sys_user set memory = ? where id = '1'", memory);
			ConstantUtils.getUserById("1").setMemory(memory);
		}
	}

	@Test
	void usersAreAssigned() throws Exception {
		String id = newRequirement("rec audit");
		assertTrue(page("/entity/assignUser", "objectId", id, "objectType", "PRQ").contains("value=\"1\""));
		assertEquals(0, post("/entity/saveAssignUser", "objectId", id, "objectType", "PRQ", "oldOwnerIds", "1", "ownerIds", "1",
				"actorIds", "1", "remark", "please review").getInt("code"));
		assertEquals("1", row(id).get("actorId"));
		assertTrue(page("/entity/assignUser", "objectId", id, "objectType", "PRQ").contains("Actors: <span>Administrator </span>"));
		assertEquals(500, post("/entity/saveAssignUser", "objectId", "no-such-record", "objectType", "PRQ").getInt("code"));
	}
}
