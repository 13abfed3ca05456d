/*
 * Tests the organisation services: departments, positions, roles, menus with their permissions,
 * statuses, timers and the clearing of old operate records. Each helper builds an object with only
 * the fields under test, saves it through its service, asserts a return of 0 and hands the object
 * back, whose id the later calls use. The removal checks cover the cascades: positions and menus
 * below a removed one go with it, roles lose their members, and a department with sub departments
 * is reported by name.
 */
package com.dream.system;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.utils.StringUtils;
import com.dream.system.domain.DeptDO;
import com.dream.system.domain.MenuDO;
import com.dream.system.domain.OperateRecordDO;
import com.dream.system.domain.PositionDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.StatusDO;
import com.dream.system.domain.TimerDO;
import com.dream.system.service.DeptService;
import com.dream.system.service.MenuService;
import com.dream.system.service.OperateRecordService;
import com.dream.system.service.PositionService;
import com.dream.system.service.RoleService;
import com.dream.system.service.StatusService;
import com.dream.system.service.TimerService;

class OrganisationTest extends SignedInBeanTest {

	@Autowired
	DeptService deptService;
	@Autowired
	PositionService positionService;
	@Autowired
	RoleService roleService;
	@Autowired
	MenuService menuService;
	@Autowired
	StatusService statusService;
	@Autowired
	TimerService timerService;
	@Autowired
	OperateRecordService operateRecordService;

	/**
	 * Turns a comma-separated id string into a set, so the assertions ignore order.
	 */
	private static Set<String> ids(String ids) {
		return Set.copyOf(StringUtils.getListFromString(ids, ","));
	}

	/**
	 * The id is read off this same object after saving, so the tests rely on saveOrUpdate setting
	 * it on the object passed in.
	 */
	private DeptDO dept(String name, String parentId) {
		DeptDO dept = new DeptDO();
		dept.setName(name);
		dept.setParentId(parentId);
		assertEquals(0, deptService.saveOrUpdate(dept));
		return dept;
	}

	@Test
	void depts() throws Exception {
		DeptDO top = dept("Head office", null);
		DeptDO sales = dept("Sales", top.getId());
		DeptDO north = dept("Sales north", sales.getId());
		assertEquals(sales.getId(), deptService.get(north.getId()).getParentId());
		// The sub department ids of the top department include the grandchild as well as the
		// child, but not the top itself.
		assertEquals(Set.of(sales.getId(), north.getId()), ids(deptService.getSubDeptIds(top.getId())));
		// a department with sub departments is named when it is about to be removed
		assertEquals("Sales", deptService.checkDeptHasCHildDeptOrUser(sales.getId() + "," + north.getId()));
		// null means nothing blocks removal: the leaf has neither sub departments nor users.
		assertNull(deptService.checkDeptHasCHildDeptOrUser(north.getId()));
		assertEquals(0, deptService.remove(north.getId()));
		// An empty string lists all departments.
		List<String> names = deptService.getDeptlist("").stream().map(DeptDO::getName).collect(Collectors.toList());
		assertTrue(names.containsAll(List.of("Head office", "Sales")));
		assertFalse(names.contains("Sales north"));
	}

	private PositionDO position(String name, String parentId, String preId) {
		PositionDO p = new PositionDO();
		p.setName(name);
		p.setParentId(parentId);
		p.setPreId(preId);
		assertEquals(0, positionService.saveOrUpdate(p));
		return p;
	}

	@Test
	void positions() {
		PositionDO boss = position("Boss", null, null);
		PositionDO lead = position("Lead", boss.getId(), null);
		PositionDO dev = position("Developer", boss.getId(), lead.getId());
		assertEquals(lead.getId(), positionService.get(dev.getId()).getPreId());
		assertEquals(Set.of(lead.getId(), dev.getId()), ids(positionService.getSubPositionIds(boss.getId())));
		// Removing the top position also removes both positions below it.
		assertEquals(0, positionService.remove(boss.getId()));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(id) from PositionDO where id in (?, ?, ?)", boss.getId(), lead.getId(), dev.getId()));
	}

	private RoleDO role(String name, String preId, String members, String menuIds) {
		RoleDO role = new RoleDO();
		role.setRoleName(name);
		role.setObjectType(RoleDO.OBJECT_TYPE_SYS);
		role.setPreId(preId);
		role.setRoleMembers(members);
		role.setMenuIds(menuIds);
		assertEquals(0, roleService.saveOrUpdate(role));
		return role;
	}

	@Test
	void rolesAndTheirRecords() throws Exception {
		// Auditors has user 1 as its only member; Readers follows it through preId, which reads
		// back as preName.
		RoleDO auditors = role("Auditors", null, "1", null);
		RoleDO readers = role("Readers", auditors.getId(), null, null);
		assertEquals("Auditors", roleService.get(readers.getId()).getPreName());
		assertEquals("1", roleService.getRoleMemberIds(auditors.getId()));
		// Saving a role writes an operate record with transition CR, found here by the role's
		// name; its opUserId holds the signed-in user's name.
		String recordId = hqlDao.getObjectByHql("select id from OperateRecordDO where objectName = ? and transitionId = 'CR'", "Auditors");
		OperateRecordDO record = operateRecordService.get(recordId);
		assertTrue(record.getOpUserId().contains("Administrator"), record.getOpUserId());
		// Both roles are removed in one comma-separated call; afterwards the member ids come back
		// as an empty string, not null.
		assertEquals(0, roleService.remove(auditors.getId() + "," + readers.getId()));
		assertEquals("", roleService.getRoleMemberIds(auditors.getId()));
	}

	private MenuDO menu(String name, int type, String preId) {
		MenuDO m = new MenuDO();
		m.setName(name);
		m.setType(type);
		m.setPreId(preId);
		assertEquals(0, menuService.saveOrUpdate(m));
		return m;
	}

	@Test
	void menusAndPermissions() throws Exception {
		MenuDO work = menu("Work", 0, null);
		MenuDO tasks = menu("My tasks", 1, work.getId());
		// docs names tasks as its preId, yet its parent is read back as the top menu.
		MenuDO docs = menu("Documents", 1, tasks.getId());
		MenuDO read = menuService.get(docs.getId());
		assertEquals(work.getId(), read.getParentId());
		assertEquals(tasks.getId(), read.getPreId());
		// The object type is taken from the objectType query parameter of the URL.
		assertEquals("DOC", menuService.getObjectTypeByUrl("/entity/myEntityList?objectType=DOC&x=1"));
		// Adds a menu for module PRQ under work; its child rows are the buttons that the role
		// below is granted.
		menuService.addOrEditMenuByModule("PRQ", "PRQ", "Requirements", work.getId(), "1", new Date());
		String prqMenu = hqlDao.getObjectByHql("select id from MenuDO where moduleId = 'PRQ'");
		List<String> buttons = hqlDao.getAllByHql("select id from MenuDO where parentId = ?", prqMenu);
		role("Requirement editors", null, "svc2-editor", String.join(",", buttons));
		// Granting those button rows to a role gives its member exactly these five PRQ
		// permissions, though no user with that id is saved.
		assertEquals(Set.of("PRQ:ADD", "PRQ:EDIT", "PRQ:EXP", "PRQ:CHECK", "PRQ:DEL"), menuService.listPerms("svc2-editor"));
		// Removing the top menu also removes the menus below it and the module menu.
		assertEquals(0, menuService.remove(work.getId()));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(id) from MenuDO where id in (?, ?, ?)", work.getId(), tasks.getId(), prqMenu));
	}

	private StatusDO status(String name, String preId) {
		StatusDO s = new StatusDO();
		s.setName(name);
		s.setObjectType("RSK");
		// All statuses share one object type and one workflow, which scope getPreList and
		// getStatusList.
		s.setWorkflowId("svc2-wf");
		s.setPreId(preId);
		assertEquals(0, statusService.saveOrUpdate(s));
		return s;
	}

	@Test
	void statuses() {
		StatusDO open = status("Open", null);
		StatusDO done = status("Done", open.getId());
		assertEquals("Open", statusService.get(done.getId()).getPreName());
		// For Done, the previous-status candidates list only Open.
		assertEquals(List.of("Open"), statusService.getPreList("RSK", done.getId(), open.getId(), "svc2-wf").stream().map(s -> s.getText()).collect(Collectors.toList()));
		assertEquals(0, statusService.remove(open.getId()));
		// Removing Open leaves Done, so removal does not follow preId.
		assertEquals(List.of("Done"), statusService.getStatusList("RSK", "svc2-wf").stream().map(StatusDO::getName).collect(Collectors.toList()));
	}

	@Test
	void timersAndOldRecords() {
		// Two configurable timers with the first two period constants, and one that may not be
		// configured, with a cron string.
		String[][] rows = { { "svc2-t1", TimerDO.PERIODTYPE_1, "Y" }, { "svc2-t2", TimerDO.PERIODTYPE_2, "Y" }, { "svc2-t3", "0 0 12 1 * ?", "N" } };
		for (String[] row : rows) {
			TimerDO t = new TimerDO();
			t.setId(row[0]);
			t.setPeriod(row[1]);
			t.setIsAllowConfig(row[2]);
			hqlDao.saveObject(t);
		}
		// Only configurable timers are listed, and their period types read back as 1 and 2.
		List<String> types = timerService.getTimerList("Y").stream().filter(t -> t.getId().startsWith("svc2-")).map(TimerDO::getPeriodType).collect(Collectors.toList());
		assertEquals(List.of("1", "2"), types);
		OperateRecordDO old = new OperateRecordDO();
		old.setId("svc2-old");
		// 400 days in milliseconds is 400 * 24 * 3600 * 1000 = 34,560,000,000, beyond the int
		// range, so the L makes the product long.
		old.setOpTime(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));
		hqlDao.saveObject(old);
		operateRecordService.clearOperateRecord();
		// Clearing removes the 400-day-old record.
		assertEquals(0, hqlDao.getTotalCountByHql("select count(id) from OperateRecordDO where id = 'svc2-old'"));
	}
}
