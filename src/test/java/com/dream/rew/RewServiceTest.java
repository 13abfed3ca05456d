/*
 * Exercises the review service with points that may follow a previous point, categories under a
 * point, importance levels and elements, then checks the cascade when a point is removed. The
 * single test builds its data through the service's save methods. It checks the names filled in on
 * reads, the HTML escaping in the point grid and the totals of the element grid.
 */
package com.dream.rew;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.domain.Select;
import com.dream.common.utils.json.JSONObject;
import com.dream.common.vo.SearchVo;
import com.dream.rew.domain.RewCategoryDO;
import com.dream.rew.domain.RewElementDO;
import com.dream.rew.domain.RewImportanceDO;
import com.dream.rew.domain.RewPointDO;
import com.dream.rew.service.RewService;

class RewServiceTest extends SignedInBeanTest {

	@Autowired
	RewService rewService;

	/**
	 * Saves a running point created by user 1 and requires a return of 0 from the save.
	 */
	private void point(String id, String name, String preId) {
		RewPointDO p = new RewPointDO();
		p.setId(id);
		p.setName(name);
		p.setPreId(preId);
		p.setStatus("RN");
		p.setCreatorId("1");
		p.setModifyTime(new Date());
		assertEquals(0, rewService.saveOrUpdatePoint(p));
	}

	@Test
	void pointsCategoriesAndElements() throws Exception {
		point("svc2-p1", "Design review", null);
		// The angle brackets check that the grid escapes names inside its title attribute.
		point("svc2-p2", "Code <review>", null);
		point("svc2-p3", "Test review", "svc2-p1");
		// preName is filled in on read from the point that preId names.
		assertEquals("Design review", rewService.getRewPoint("svc2-p3").getPreName());
		// a point cannot be placed after itself
		List<String> pre = rewService.getPrePointList("svc2-p3", null).stream().map(Select::getId).collect(Collectors.toList());
		assertTrue(pre.containsAll(List.of("svc2-p1", "svc2-p2")) && !pre.contains("svc2-p3"), pre.toString());
		SearchVo vo = new SearchVo();
		vo.setTargetPage(1);
		vo.setPageSize(100);
		String points = rewService.getRewPointData(vo).toString();
		assertTrue(points.contains("title='Code &lt;review&gt;'") && points.contains("svc2-p3"), points);

		RewCategoryDO category = new RewCategoryDO();
		category.setId("svc2-c1");
		category.setName("Architecture");
		category.setPointId("svc2-p1");
		rewService.saveOrUpdateCategory(category);
		RewImportanceDO high = new RewImportanceDO();
		high.setId("svc2-i1");
		high.setName("High");
		rewService.saveOrUpdateImportance(high);
		for (String n : new String[] { "e1", "e2" }) {
			RewElementDO e = new RewElementDO();
			e.setId("svc2-" + n);
			e.setName("Element " + n);
			e.setPointId("svc2-p1");
			e.setCategoryId("svc2-c1");
			e.setImportanceId("svc2-i1");
			e.setCreatorId("1");
			// e2 is saved after e1; reading it back gives e1 as its previous element, along with
			// the names of its point, category and importance.
			rewService.saveOrUpdateElement(e);
		}
		RewElementDO e2 = rewService.getRewElement("svc2-e2");
		assertEquals(List.of("Design review", "Architecture", "High", "Element e1"),
				List.of(e2.getPointName(), e2.getCategoryName(), e2.getImportanceName(), e2.getPreName()));
		// objectId filters the element grid by point and queryObject filters it by category.
		vo.setObjectId("svc2-p1");
		vo.setQueryObject("svc2-c1");
		JSONObject elements = rewService.getRewElementData(vo);
		assertEquals(2, elements.getInt("totals"));
		// removing a point removes its categories and their elements
		rewService.removeRewPoint("svc2-p1");
		assertEquals(0, rewService.getRewElementData(vo).getInt("totals"));
		assertEquals(0, hqlDao.getTotalCountByHql("select count(id) from RewCategoryDO where pointId = 'svc2-p1'"));
	}
}
