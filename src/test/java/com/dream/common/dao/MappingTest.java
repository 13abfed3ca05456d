package com.dream.common.dao;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate maps every module's objects on MariaDB: one query per module, as the first commit runs it.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class MappingTest {

	@Autowired
	HqlDao hqlDao;

	@Test
	void runsOneFirstCommitQueryPerModule() {
		String[] queries = {
				// common, entity (EntityServiceImpl), system (MenuServiceImpl)
				"select r.docId from AttachmentDO r where r.objectId = ?",
				"from LifecyclePhaseDO where lifecycleId = ? order by orderNum",
				"from RoleDO r where isValid = 'Y' and objectType = ? and exists(select 1 from UserRoleDO ur where ur.roleId = r.id and ur.userId = ?)",
				// field, doc, folder (FieldServiceImpl, PjtServiceImpl)
				"from DataSourceDO where objectType = ? and id != ? and linkFieldId like ?",
				"from DocumentExtDO te where exists(select 1 from DocumentDO t where t.id = te.objectId and t.isValid = 'Y' and t.belongTypeId = ?)",
				"from FolderRltDO fr where exists(select 1 from FolderDO f where f.id = fr.folderId) and fr.objectId = ?",
				// message, platform (MessageUtils, ReportChartServiceImpl)
				"from MessageDO where userId = ? and isSend = ?",
				"from ReportChartDO where objectType = ? and isUsePjt = 'Y'",
				// workflow (CommonServiceImpl, InstanceServiceImpl)
				"select t.id, t.name from TransitionDO t where (workflowId = ? or exists(select 1 from NodeDO n where n.id = t.toDeriveNodeId and n.workflowId = ?))",
				"from AuthorizationRoleDO rr where exists(select 1 from TransitionDO t where t.id = rr.transitionId and t.workflowId = ? and t.isValid = 'Y')",
				// task, pjt (TaskServiceImpl, TypeServiceImpl)
				"from TskRltDO t where t.isValid = ? and t.userId = ? and t.taskId = ?",
				"from MstDO where isValid = 'Y' and projectId = ? and versionType >= 3 and versionType <= 5 order by modifyTime desc",
				// rew, tsc (RewServiceImpl, TspController)
				"from RewElementDO where isValid = 'Y' and pointId = ? and categoryId = ? order by orderNum",
				"from TscStepDO where objectId = ? order by orderNum" };
		for (String hql : queries) {
			int count = hql.length() - hql.replace("?", "").length();
			Object[] params = new Object[count];
			java.util.Arrays.fill(params, "x");
			assertNotNull(hqlDao.getAllByHql(hql, params), hql);
		}
	}
}
