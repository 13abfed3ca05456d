/*
 * Checks report charts of the task object: saving charts in order, the chart lists and the
 * overview, and the chart data that ReportUtil counts from task rows, both directly and through a
 * chart with a data field. Charts are saved through ReportChartService, while tasks and their ext
 * rows go in through hqlDao under a test project.
 */
package com.dream.platform;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.domain.Select;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.vo.SearchVo;
import com.dream.platform.domain.ReportChartDO;
import com.dream.platform.service.ReportChartService;
import com.dream.platform.util.ReportUtil;
import com.dream.task.domain.TskDO;
import com.dream.task.domain.TskExtDO;

class ReportChartTest extends SignedInBeanTest {

	@Autowired
	ReportChartService reportChartService;

	/**
	 * Saves a running pie chart of tasks, with preId naming the chart it follows in the list.
	 */
	private ReportChartDO chart(String name, String scope, String preId) throws Exception {
		ReportChartDO r = new ReportChartDO();
		r.setName(name);
		r.setObjectType("TSK");
		r.setChartType("pie");
		r.setStatus("RN");
		r.setScope(scope);
		r.setPreId(preId);
		reportChartService.saveOrUpdate(r);
		return r;
	}

	@Test
	void chartsOfAnObjectAndTheProjectOverview() throws Exception {
		ReportChartDO byOwner = chart("Tasks by owner", "L", null);
		// Scope LP, where the first chart has L, is what puts this chart in the overview below.
		ReportChartDO byStatus = chart("Tasks by status", "LP", byOwner.getId());
		// both filed under the task catalog, the second after the first
		ReportChartDO read = reportChartService.get(byStatus.getId());
		// Both charts are filed under the task catalog RC_TSK, and the read chart names the one
		// before it.
		assertEquals("RC_TSK", read.getParentId());
		assertEquals("Tasks by owner", read.getPreName());
		List<String> list = reportChartService.getReportChartList("TSK", "RN", ReportChartDO.REPORT_SCOPE_LIST, null).stream()
				.map(ReportChartDO::getName).collect(Collectors.toList());
		assertEquals(List.of("Tasks by owner", "Tasks by status"), list);
		// For byStatus, the list of charts it can follow holds only byOwner and not itself.
		List<Select> pre = reportChartService.getPreReportChartList("TSK", byOwner.getId(), null, byStatus.getId());
		assertEquals(List.of(byOwner.getId()), pre.stream().map(Select::getId).collect(Collectors.toList()));
		// the overview shows the task catalog with its chart shown on projects
		ReportChartDO catalog = reportChartService.getReportOverviewList().stream().filter(c -> c.getId().equals("RC_TSK")).findFirst().get();
		assertEquals(List.of("Tasks by status"), catalog.getChildList().stream().map(ReportChartDO::getName).collect(Collectors.toList()));
		// a chart without a data field has no data
		assertEquals("", reportChartService.getChartData(byOwner.getId(), null, "1"));
		// The ids are passed as one string, joined with a comma and a space.
		reportChartService.remove(byOwner.getId() + ", " + byStatus.getId());
		assertTrue(reportChartService.getReportChartList("TSK", "RN", null, null).isEmpty());
	}

	@Test
	void chartDataCountsTheRecords() throws Exception {
		// Two tasks are owned by user 1 and one by an owner id that no user has.
		String[][] rows = { { "t1", "1" }, { "t2", "1" }, { "t3", "svc2-nobody" } };
		for (String[] row : rows) {
			TskDO t = new TskDO();
			t.setId("svc2-" + row[0]);
			t.setName("Task " + row[0]);
			t.setOwnerId(row[1]);
			t.setProjectId("svc2-pjt");
			t.setStatusId(TskDO.status_rn_id);
			t.setIsNode("N");
			t.setIsTemplate("N");
			t.setIsValid("Y");
			t.setCreatedTime(new Date());
			hqlDao.saveObject(t);
			// Each task gets an ext row that points at it through objectId.
			TskExtDO ext = new TskExtDO();
			ext.setId("svc2-e" + row[0]);
			ext.setObjectId(t.getId());
			hqlDao.saveObject(ext);
		}
		SearchVo vo = new SearchVo();
		vo.setLoginUserId("1");
		vo.setModule("TSK");
		vo.setProjectId("svc2-pjt");
		// The vo restricts the count to the test project, so only these three tasks are counted.
		ReportUtil report = new ReportUtil("ownerId", null, "TSK", "pie", vo);
		Object[][] data = report.getChartData("1", false);
		JSONArray chart = report.formatChartDataToString(data);
		assertEquals("Administrator", chart.getJSONObject(0).get("name"));
		// Two of the three tasks fall to Administrator, who comes first, and the unknown owner's
		// task is the second slice, with 1.
		assertEquals(2.0, chart.getJSONObject(0).get("value"));
		assertEquals(1.0, chart.getJSONObject(1).get("value"));
		// the table under the chart: header, a row per owner, the total
		JSONArray detail = report.getDetailData(data);
		// There are four rows: the header, one per owner and the total.
		assertEquals(4, detail.length());
		// Administrator's share is 2 tasks of 3, shown as 66.67%.
		assertEquals("66.67%", ((JSONArray<?>) detail.get(1)).getJSONObject(2).get("value"));
		assertEquals("3", ((JSONArray<?>) detail.get(3)).getJSONObject(1).get("value"));
		// a chart with a data field: its data as ReportUtil counts and formats it
		ReportChartDO byOwner = chart("Tasks by owner", "L", null);
		byOwner.setDataFieldId(ConstantUtils.getFieldByColNameFromCache("TSK", "ownerId").getId());
		hqlDao.updateObject(byOwner);
		// Through the service the chart counts tasks of every project, matched here by a
		// ReportUtil with no project and the flag set to true.
		String owners = reportChartService.getChartData(byOwner.getId(), null, "1");
		SearchVo any = new SearchVo();
		any.setLoginUserId("1");
		ReportUtil all = new ReportUtil(byOwner.getDataFieldId(), null, "TSK", "pie", any);
		assertEquals(all.formatChartDataToString(all.getChartData("1", true)).toString(), owners);
		// The count is at least Administrator's two test tasks, since tasks of other projects may
		// add to it.
		assertTrue(new JSONArray<Object>(owners).getItem("name", "Administrator").getInt("value") >= 2);
		// a field the object does not have gives no chart
		assertNull(new ReportUtil("noSuchField", null, "TSK", "pie", vo).getChartData("1", false));
	}
}
