/*
 * Drives a project through the project services against the database. A project type's template
 * folder and document are copied into each new project. A plan with milestones, tasks, day reports
 * and burn-down rows is built, and the plan dates, project progress and burn-down chart are
 * checked against numbers derived from those rows. Rows are saved through hqlDao with fixed svc1
 * ids, except projects and plans, which go through the services. Removing the first project must
 * take its plan and documents with it, while the second project's copy and the template stay.
 */
package com.dream.pjt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.config.Constant;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.doc.domain.DocumentDO;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.domain.FolderRltDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtDO;
import com.dream.pjt.domain.PlanBurnDownDO;
import com.dream.pjt.domain.PlanDO;
import com.dream.pjt.service.PjtService;
import com.dream.pjt.service.PlanService;
import com.dream.platform.exception.InvalidDataException;
import com.dream.resource.service.PlanBurnDownService;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskDayRptDO;

/**
 * A project from its type's templates, its plan of tasks, milestones, progress and burn-down
 * (PjtService, PlanService, PlanBurnDownService).
 */
class ProjectPlanTest extends SignedInBeanTest {

	@Autowired
	PjtService pjtService;
	@Autowired
	PlanService planService;
	@Autowired
	PlanBurnDownService planBurnDownService;

	@Test
	void plansAndFollowsAProject() throws Exception {
		// the type's template: a folder holding a document
		save(folder("svc1-type"));
		save(template("svc1-type"));
		save(new FolderRltDO("svc1-tpl-doc", "svc1-tpl-folder"));
		String pjt = project("svc1 Bridge");
		// The copied folder and document are found by name under the new project.
		String folderId = hqlDao.getObjectByHql("select id from FolderDO where objectId = ? and name = 'svc1 templates'", pjt);
		String docId = hqlDao.getObjectByHql("select id from DocumentDO where projectId = ? and name = 'svc1 checklist'", pjt);
		// The copy of the document is filed in the project's copy of the folder, not in the
		// template folder.
		assertEquals(1, hqlDao.getTotalCountByHql("select count(1) from FolderRltDO where objectId = ? and folderId = ?", docId, folderId));
		// The project also gets a plan of its own, with the name asserted here.
		assertEquals("标准计划", hqlDao.getObjectByHql("select name from PlanDO where objectId = ?", pjt));
		// the next project of the type gets its own copy of the template, no more
		String next = project("svc1 Viaduct");
		// The second project holds exactly one document, so copies are neither repeated nor shared
		// between projects.
		assertEquals(1, hqlDao.getTotalCountByHql("select count(1) from DocumentDO where projectId = ?", next));
		// The first project's copy carries its own id as ueId, not the template's.
		assertEquals(docId, hqlDao.getObjectByHql("select ueId from DocumentDO where id = ?", docId));

		PlanDO plan = new PlanDO();
		plan.setName("svc1 build plan");
		plan.setObjectId(pjt);
		plan.setObjectType("PJT");
		plan.setIsTemplate("N");
		String planId = planService.saveOrUpdate(plan);
		MstNodeDO design = milestone(pjt, 1, "2026-11-10"), delivery = milestone(pjt, 2, "2026-11-30");
		// Tasks a and b are closed and belong to the first milestone, while c is running under the
		// second, so only the first milestone can finish.
		task(pjt, planId, "svc1-t-a", "2026-11-01", "2026-11-05", TskDO.status_cl_id, 16f, design);
		task(pjt, planId, "svc1-t-b", "2026-11-06", "2026-11-09", TskDO.status_cl_id, 8f, design);
		task(pjt, planId, "svc1-t-c", "2026-11-10", "2026-11-20", TskDO.status_rn_id, 4f, delivery);
		// The reports fill 8 on task a and 4 on task c, and confirm 8 and 3.
		report("svc1-t-a", "2026-11-03", 8f, 8f);
		report("svc1-t-c", "2026-11-12", 4f, 3f);
		burnDown(pjt, planId, "2026-11-01", 40d);
		// The plan's planned work is 40 from the first day and 48 from the tenth.
		burnDown(pjt, planId, "2026-11-10", 48d);

		// The plan's dates become the earliest task start and the latest task end, here the first
		// and the twentieth day.
		planService.updatePlanDates(planId, "1");
		nextRequest();
		PlanDO dated = hqlDao.getObject(PlanDO.class, planId);
		assertEquals(day("2026-11-01"), dated.getPlanStartDate());
		assertEquals(day("2026-11-20"), dated.getPlanEndDate());

		// progress: the confirmed work, the milestone whose tasks are all done
		pjtService.updateProjectInfoByTimer(pjt, true);
		nextRequest();
		PjtDO followed = pjtService.get(pjt);
		// The workload is the confirmed work of the reports, 8 + 3 = 11, not the filled 12.
		assertEquals(11.0, followed.getWorkload());
		// The first milestone is current because both its tasks are closed, and its real end is
		// task b's ninth day, the latest real end among them.
		assertEquals(design.getId(), followed.getMileStoneId());
		assertEquals(day("2026-11-09"), hqlDao.getObject(MstNodeDO.class, design.getId()).getRealEndDate());
		assertNull(hqlDao.getObject(MstNodeDO.class, delivery.getId()).getRealEndDate());
		// An empty project id is refused with InvalidDataException.
		assertThrows(InvalidDataException.class, () -> pjtService.updateProjectInfoByTimer("", true));

		// burn-down: planned, done (all work less the work reported later) and remaining, day by day
		Object[][] chart = planBurnDownService.getBurnDownChart(planId, pjt);
		// There is one row per day from plan start to plan end, 20 rows, each holding planned,
		// done and remaining cells.
		assertEquals(20, chart.length);
		assertArrayEquals(new Object[] { 40.0, "DATE", "2026-11-01", "计划工作量" }, (Object[]) chart[0][0]);
		// Done on the first day is the 28 of real task work (16 + 8 + 4) less the 8 and 4 filled
		// in later reports, which gives 16.
		assertEquals(16.0, ((Object[]) chart[0][1])[0]);
		// Remaining on the last day is the latest planned 48 less the 28 done, which gives 20.
		assertArrayEquals(new Object[] { 20.0, "DATE", "2026-11-20", "剩余工作量" }, (Object[]) chart[19][2]);
		// The subtitle counts three tasks, two of them closed and one left.
		assertTrue(planBurnDownService.getBurnDownSubTextByObjectId(planId, "PLN").matches("任务总数：3 个\\s+已完成：2 个\\s+剩余：1 个"));

		// remove returns 0, and the project's plan and documents go with it.
		assertEquals(0, pjtService.remove(pjt));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from PlanDO where objectId = ?", pjt));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from DocumentDO where projectId = ?", pjt));
		// the other project's copy and the template stay
		assertEquals(2, hqlDao.getTotalCountByHql("select count(1) from DocumentDO where projectId = ? or id = 'svc1-tpl-doc'", next));
	}

	/** a project of the template's type, made as the program makes one */
	private String project(String name) throws Exception {
		PjtDO project = new PjtDO();
		project.setName(name);
		project.setTypeId("svc1-type");
		project.setIsValid("Y");
		// completeAddProject is called only after the save succeeds, with the id the save set on
		// the object.
		assertEquals(0, pjtService.saveOrUpdate(project));
		pjtService.completeAddProject(project.getId());
		return project.getId();
	}

	private FolderDO folder(String typeId) {
		FolderDO folder = new FolderDO();
		folder.setId("svc1-tpl-folder");
		folder.setName("svc1 templates");
		folder.setObjectType("DOC");
		folder.setType("1");
		// objectId ties the folder to the project type that is passed in.
		folder.setObjectId(typeId);
		folder.setIsValid("Y");
		return folder;
	}

	private DocumentDO template(String typeId) {
		DocumentDO doc = new DocumentDO();
		doc.setId("svc1-tpl-doc");
		doc.setName("svc1 checklist");
		// The template's ueId is its own id, as the first project's copy also shows for itself.
		doc.setUeId("svc1-tpl-doc");
		doc.setVersionType(Constant.VERSION_TYPE_INITIAL);
		doc.setObjectType("DOC");
		doc.setBelongTypeId(typeId);
		doc.setIsValid("Y");
		return doc;
	}

	private MstNodeDO milestone(String pjt, int order, String planEnd) {
		MstNodeDO node = new MstNodeDO();
		node.setId(ConstantUtils.getID());
		node.setName("svc1 milestone " + order);
		node.setProjectId(pjt);
		node.setIsTemplete("N");
		node.setOrderNum(order);
		node.setPlanEndDate(day(planEnd));
		node.setIsValid("Y");
		return save(node);
	}

	private void task(String pjt, String planId, String id, String start, String end, String status, Float work, MstNodeDO milestone) {
		TskDO task = new TskDO();
		task.setId(id);
		task.setName(id);
		task.setProjectId(pjt);
		task.setPlanId(planId);
		task.setMilestoneId(milestone.getId());
		task.setTaskType(TskDO.TSK_TYPE_PROJECT);
		task.setStatusId(status);
		task.setIsNode("N");
		task.setIsTemplate("N");
		task.setIsValid("Y");
		task.setPlanStartDate(day(start));
		task.setPlanEndDate(day(end));
		task.setRealWorkload(work);
		// Only closed tasks get real dates, equal to their plan dates, which is why the first
		// milestone ends on task b's plan end.
		if (TskDO.status_cl_id.equals(status)) {
			task.setRealStartDate(day(start));
			task.setRealEndDate(day(end));
		}
		save(task);
	}

	private void report(String taskId, String reportDay, Float filled, Float confirmed) {
		TskDayRptDO report = new TskDayRptDO();
		// Ids built from the task id and the day keep each report unique per task and day.
		report.setId(taskId + reportDay);
		report.setTaskId(taskId);
		report.setReportDay(day(reportDay));
		report.setFillWorkload(filled);
		report.setConfirmWorkload(confirmed);
		report.setCreatedTime(day(reportDay));
		report.setIsValid("Y");
		save(report);
	}

	private void burnDown(String pjt, String planId, String createdDay, Double planned) {
		PlanBurnDownDO burnDown = new PlanBurnDownDO();
		burnDown.setId(planId + createdDay);
		burnDown.setObjectId(planId);
		burnDown.setProjectId(pjt);
		burnDown.setPlanWorkload(planned);
		burnDown.setCreatedTime(day(createdDay));
		burnDown.setIsValid("Y");
		save(burnDown);
	}

	private <T> T save(T object) {
		hqlDao.saveObject(object);
		return object;
	}

	private static Date day(String value) {
		return DateUtils.getDate(value);
	}
}
