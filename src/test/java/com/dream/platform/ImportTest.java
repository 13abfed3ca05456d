/*
 * Checks document import: the downloaded DOC template, the row checks that refuse bad rows with
 * one message naming each fault, and the saving of checked rows as documents. Each sheet is
 * written and read back with EasyExcel, so the checks see the cells as an uploaded file gives
 * them.
 */
package com.dream.platform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

import com.alibaba.excel.EasyExcel;
import com.dream.SignedInBeanTest;
import com.dream.platform.exception.InvalidDataException;
import com.dream.platform.imports.ImportUtil;
import com.dream.platform.service.ImportService;

class ImportTest extends SignedInBeanTest {

	@Autowired
	ImportService importService;

	/** the rows of the first sheet, header included */
	private static List<List<String>> read(byte[] xlsx) {
		// headRowNumber(0) makes EasyExcel treat no row as a header, so the first row comes back
		// as data too, and each row's cell values are taken in the map's order.
		List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().headRowNumber(0).doReadSync();
		return rows.stream().map(row -> new ArrayList<>(row.values())).collect(Collectors.toList());
	}

	/** the rows written to a sheet, read back and checked as an import of documents */
	@SafeVarargs
	private List<Map> check(List<String>... rows) throws Exception {
		ByteArrayOutputStream sheet = new ByteArrayOutputStream();
		// The header is written as an ordinary first row.
		EasyExcel.write(sheet).sheet("Sheet1").doWrite(List.of(rows));
		List<List<String>> read = read(sheet.toByteArray());
		List<Map> content = new ArrayList<>();
		// The first row read is the header and the rest are data; checkImportData fills content
		// with the accepted rows and throws InvalidDataException when any row fails.
		importService.checkImportData(read.get(0), read.subList(1, read.size()), "DOC", content, new HashMap<>());
		return content;
	}

	@Test
	void templateAndImportOfDocuments() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ImportUtil().downloadTemplate("DOC", null, null, false, null, "1", response);
		List<String> head = List.of("序号", "Code", "Name", "Type", "Owner");
		// The template holds only the header row: a number column and the four document fields.
		assertEquals(List.of(head), read(response.getContentAsByteArray()));

		List<String> spec = List.of("1", "SVC2-D1", "Import spec", "Default", "Administrator");
		List<String> plan = List.of("2", "SVC2-D2", "Import plan", "Default", "Administrator");
		InvalidDataException refused = assertThrows(InvalidDataException.class,
				() -> check(head, spec, plan, List.of("3", "SVC2-D3", "", "Default", "Nobody")));
		// The message counts sheet rows with the header as row 1, so the third data row is row 4,
		// and it lists both the blank required Name and the unknown Owner.
		assertEquals("1、第 4 行 ：\"Name\"列，为必填项；\"Owner\"列，数据与系统数据源不匹配；", refused.getMessage());

		List<Map> content = check(head, spec, plan);
		Map<String, Object> params = new HashMap<>();
		params.put("objectType", "DOC");
		params.put("loginUserId", "1");
		importService.saveImportData(content, params);
		List<Object[]> saved = hqlDao.getAllByHql("select code, name, ownerId, typeId from DocumentDO where code like 'SVC2-%' order by code");
		// Owner "Administrator" is stored as user id 1 and type "Default" as TYPE_DOC.
		assertEquals(List.of(List.of("SVC2-D1", "Import spec", "1", "TYPE_DOC"), List.of("SVC2-D2", "Import plan", "1", "TYPE_DOC")),
				saved.stream().map(List::of).collect(Collectors.toList()));
		// the codes are taken now
		assertThrows(InvalidDataException.class, () -> check(head, spec));
	}
}
