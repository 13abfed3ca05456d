/*
 * Tests UserAgentService on rows saved straight through hqlDao: three users, an RSK owner role,
 * and two risks with user a as owner. Adding an agent setting for a and calling updateAgent makes
 * b the assignee and an owner next to a. validate answers "-1" for an unrelated user and "0" for
 * the owner. updateObjectAgent then replaces a by c on one risk, both in its relations and its
 * owners, and writes an escaped remark.
 */
package com.dream.workflow;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.rsk.domain.RskDO;
import com.dream.system.domain.UserAgentDO;
import com.dream.system.domain.UserDO;
import com.dream.wfs.domain.base.WfRelateObject;
import com.dream.wfs.domain.base.WfRoleDO;
import com.dream.workflow.service.UserAgentService;

class UserAgentServiceTest extends SignedInBeanTest {

	@Autowired
	UserAgentService userAgentService;

	/**
	 * Splits the comma-separated ownerIds into a set, so their order does not matter.
	 */
	private Set<String> owners(String rskId) {
		String ids = hqlDao.getObjectByHql("select ownerIds from RskDO where id = ?", rskId);
		return Set.of(ids.split(","));
	}

	@Test
	void agentsTakeOverAndRecordsAreForwarded() {
		for (String n : new String[] { "a", "b", "c" }) {
			UserDO u = new UserDO();
			u.setId("svc2-" + n);
			u.setUsername("svc2-" + n);
			u.setName("User " + n);
			hqlDao.saveObject(u);
		}
		WfRoleDO owner = new WfRoleDO();
		owner.setId("svc2-owner");
		owner.setName("Owner");
		owner.setVal("OR");
		owner.setWorkflowType("RSK");
		owner.setIsValid("Y");
		hqlDao.saveObject(owner);
		// two risks owned by user a
		for (String id : new String[] { "svc2-r1", "svc2-r2" }) {
			RskDO rsk = new RskDO();
			rsk.setId(id);
			rsk.setName("Risk " + id);
			rsk.setObjectType("RSK");
			rsk.setIsValid("Y");
			hqlDao.saveObject(rsk);
			WfRelateObject r = new WfRelateObject();
			r.setId(id + "-a");
			r.setObjectId(id);
			r.setUserId("svc2-a");
			r.setRoleId("svc2-owner");
			// The relation makes user a the risk's owner through the owner role.
			r.setFieldName("ownerId");
			r.setIsGlobalRole("N");
			r.setIsValid("Y");
			r.setCreatedTime(new Date());
			hqlDao.saveObject(r);
		}
		// a is away: b takes his risks
		UserAgentDO agent = new UserAgentDO();
		agent.setId("svc2-agent");
		agent.setUserId("svc2-a");
		// Maps the RSK type to b as a's agent.
		agent.setConfigView("RSK=svc2-b");
		agent.setType("0");
		hqlDao.saveObject(agent);
		// Applies a's agent settings to the risks a is related to.
		userAgentService.updateAgent("svc2-a");
		assertEquals("svc2-b", userAgentService.getAssignee("RSK", "svc2-r1", "svc2-a"));
		assertEquals(Set.of("svc2-a", "svc2-b"), owners("svc2-r2"));

		// a forwards the first risk to c; c, related to nothing, cannot forward it
		assertEquals("-1", userAgentService.validate("RSK", "svc2-r1", "svc2-c", "svc2-b", ""));
		// a, the risk's owner, may forward it to c.
		assertEquals("0", userAgentService.validate("RSK", "svc2-r1", "svc2-a", "svc2-c", ""));
		// a's relation moves to c while b's stays, and the reason appears in the record remark
		// with its HTML tags escaped.
		userAgentService.updateObjectAgent("RSK", "svc2-r1", "svc2-a", "svc2-c", "<b>on leave</b>");
		List<String> users = hqlDao.getAllByHql("select userId from WfRelateObject where objectId = 'svc2-r1' order by userId");
		assertEquals(List.of("svc2-b", "svc2-c"), users);
		assertEquals(Set.of("svc2-b", "svc2-c"), owners("svc2-r1"));
		String remark = hqlDao.getObjectByHql("select remark from WfOperateRecord where objectId = 'svc2-r1'");
		assertTrue(remark.contains("User c") && remark.contains("&lt;b&gt;on leave&lt;/b&gt;"), remark);
	}
}
