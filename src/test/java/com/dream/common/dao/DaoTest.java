package com.dream.common.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

import com.dream.system.domain.UserDO;

@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class DaoTest {

	@Autowired
	HqlDao hqlDao;
	@Autowired
	SqlDao sqlDao;

	@Test
	void bindsPlaceholdersInOrderAndPages() {
		for (String name : new String[] { "d1", "d2", "d3", "d4", "d5" }) {
			UserDO user = new UserDO();
			user.setId("dao-" + name);
			user.setUsername("dao-" + name);
			user.setName(name.equals("d2") ? "two" : "other");
			hqlDao.saveObject(user);
		}
		List<String> ids = hqlDao.getAllByHql("select id from UserDO where name != '?' and username like ? and name = ?", "dao-%", "two");
		assertEquals(List.of("dao-d2"), ids);
		List<String> page = sqlDao.getAllBySql("select username from sys_user where username like ? order by username", 2, 2, "dao-%");
		assertEquals(List.of("dao-d3", "dao-d4"), page);
		assertEquals(5, sqlDao.getTotalCountBySql("select count(1) from sys_user where username like ?", "dao-%"));
	}
}
