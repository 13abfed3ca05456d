package com.dream.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import com.dream.SignedInBeanTest;
import com.dream.common.config.Constant;
import com.dream.common.service.CommonService;
import com.dream.common.utils.json.JSONObject;
import com.dream.doc.domain.DocumentDO;
import com.dream.doc.service.DocumentService;

/**
 * Documents uploaded, downloaded, linked to a record and removed (DocumentService).
 */
class DocumentServiceTest extends SignedInBeanTest {

	@Autowired
	DocumentService documentService;
	@Autowired
	CommonService commonService;

	@Test
	void uploadsDownloadsLinksAndRemoves() throws Exception {
		JSONObject info = new JSONObject(documentService.upload(
				new MockMultipartFile("file", "minutes.txt", "text/plain", "Kick-off minutes".getBytes()))).getJSONObject("fileInfo");
		assertEquals("minutes", info.getString("fileName"));
		assertEquals("txt", info.getString("extendName"));
		File uploaded = new File(Constant.UPLOADPATH + "/" + info.getString("address"));
		try {
			DocumentDO minutes = document("svc1-doc-minutes", "minutes", "/" + info.getString("address"));
			DocumentDO lost = document("svc1-doc-lost", "lost", "/temp/svc1-no-such-file.txt");
			assertEquals("", documentService.judgeFileIsExists(minutes.getId()));
			assertEquals("文件不存在！", documentService.judgeFileIsExists(lost.getId()));

			MockHttpServletResponse response = new MockHttpServletResponse();
			assertEquals("", documentService.download(minutes.getId(), response));
			assertEquals("Kick-off minutes", response.getContentAsString());
			assertEquals(1, documentService.get(minutes.getId()).getDownLoadCount());
			assertEquals("文件不存在", documentService.download(lost.getId(), new MockHttpServletResponse()));
			JSONObject records = new JSONObject(commonService.getOpreateRecord(minutes.getId(), "DOC", null));
			assertEquals("Download", records.getJSONArray("list").getJSONObject(0).getString("operate"));

			documentService.saveOrDelLinkDoc("svc1-task", "TSK", minutes.getId() + "," + lost.getId(), null);
			assertEquals(2, documentService.getLinkDocIds("svc1-task").split(",").length);
			documentService.saveOrDelLinkDoc("svc1-task2", "TSK", lost.getId(), null);
			documentService.saveOrDelLinkDoc("svc1-task", "TSK", null, lost.getId());
			assertEquals(minutes.getId(), documentService.getLinkDocIds("svc1-task"));
			// the other task keeps its link
			assertEquals(lost.getId(), documentService.getLinkDocIds("svc1-task2"));

			assertEquals(0, documentService.remove(lost.getId()));
			assertEquals(0, hqlDao.getTotalCountByHql("select count(1) from DocumentDO where id = ?", lost.getId()));
		} finally {
			uploaded.delete();
		}
	}

	private DocumentDO document(String id, String name, String address) {
		DocumentDO doc = new DocumentDO();
		doc.setId(id);
		doc.setUeId(id);
		doc.setName(name);
		doc.setExtendName("txt");
		doc.setAddress(address);
		doc.setObjectType("DOC");
		doc.setIsValid("Y");
		documentService.saveOrUpdate(doc);
		return doc;
	}
}
