package com.dream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.util.HtmlUtils;

import com.dream.common.dao.HqlDao;
import com.dream.common.utils.json.JSONObject;

/**
 * A job run as its user runs it: the whole program on the test database, requests signed in as the administrator.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class JobTest {

	private static final String ADMIN = "Basic YWRtaW46YWRtaW4xMjM=";

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected HqlDao hqlDao;
	@PersistenceContext
	private EntityManager entityManager;

	protected MockHttpServletResponse call(MockHttpServletRequestBuilder request, String... params) throws Exception {
		request.header(HttpHeaders.AUTHORIZATION, ADMIN).characterEncoding("UTF-8");
		// Params are name/value pairs; an odd trailing name is ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		// Set so getContentAsString decodes the body as UTF-8 and not the mock's ISO-8859-1
		// default.
		response.setCharacterEncoding("UTF-8");
		return response;
	}

	/** a page: its HTML, after checking it rendered */
	protected String page(String url, String... params) throws Exception {
		MockHttpServletResponse response = call(MockMvcRequestBuilders.get(url), params);
		if (response.getStatus() != 200) {
			throw new AssertionError(url + " answered " + response.getStatus() + ": " + response.getContentAsString());
		}
		return response.getContentAsString();
	}

	/** a POST call answering plain text (or a JSON list) */
	protected String text(String url, String... params) throws Exception {
		return call(MockMvcRequestBuilders.post(url), params).getContentAsString();
	}

	/** a POST call: its JSON answer */
	protected JSONObject post(String url, String... params) throws Exception {
		MockHttpServletResponse response = call(MockMvcRequestBuilders.post(url), params);
		if (response.getStatus() != 200) {
			throw new AssertionError(url + " answered " + response.getStatus() + ": " + response.getContentAsString());
		}
		return new JSONObject(response.getContentAsString());
	}

	/**
	 * the page's first form sent as a browser sends it: each named input (a check box when checked) and textarea with
	 * its value, each select with its selected options (a single one: else its first); the changes fill inputs the form has
	 */
	protected JSONObject submit(String url, String... changes) throws Exception {
		// Only the first form is read; a page with no form makes substring throw.
		String html = page(url), form = html.substring(html.indexOf("<form"), html.indexOf("</form>"));
		Map<String, String> changed = new HashMap<String, String>();
		for (int i = 0; i + 1 < changes.length; i += 2) {
			changed.put(changes[i], changes[i + 1]);
		}
		List<String> params = new ArrayList<String>();
		Matcher field = Pattern.compile("(?s)<input([^>]*)>|<textarea([^>]*)>(.*?)</textarea>|<select([^>]*)>(.*?)</select>").matcher(form);
		while (field.find()) {
			// Group 1 is an input, 2 a textarea, 4 a select.
			String tag = field.group(1) != null ? field.group(1) : field.group(2) != null ? field.group(2) : field.group(4);
			String name = attribute(tag, "name");
			// A change fills only the first field of that name, because it is removed here; later
			// same-named fields send their own values.
			if (changed.containsKey(name)) {
				params.addAll(List.of(name, changed.remove(name)));
			} else if (field.group(1) != null && !(tag.contains("type=\"checkbox\"") && !tag.contains("checked"))) {
				params.addAll(List.of(name, attribute(tag, "value")));
			} else if (field.group(2) != null) {
				params.addAll(List.of(name, field.group(3)));
			} else if (field.group(4) != null) {
				Matcher option = Pattern.compile("<option([^>]*)>").matcher(field.group(5));
				for (boolean first = true; option.find(); first = false) {
					// A single select with nothing selected sends its first option; a multiple one
					// sends nothing.
					if (option.group(1).contains("selected") || first && !tag.contains("multiple") && !field.group(5).contains("selected")) {
						params.addAll(List.of(name, attribute(option.group(1), "value")));
					}
				}
			}
		}
		// A change naming no field fails the test instead of being dropped silently.
		if (!changed.isEmpty()) {
			throw new AssertionError(url + " has no input named " + changed.keySet());
		}
		// Values come from the HTML source, so entities are unescaped, e.g. "&amp;" becomes "&".
		params.replaceAll(HtmlUtils::htmlUnescape);
		return post(attribute(form, "action"), params.toArray(new String[0]));
	}

	private static String attribute(String tag, String name) {
		// Only double-quoted attributes are read; an absent one gives "".
		Matcher value = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
		return value.find() ? value.group(1) : "";
	}

	/** waits (10 s at most) for a condition that the program's background threads make true */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 checks 100 ms apart make the 10 s limit; the last result is returned for the caller
		// to assert.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** in a rolled-back test: the data as the next request sees it (the services change much of it by bulk updates) */
	protected void nextRequest() {
		// Flush first so pending changes reach the database; clear then drops stale entities so
		// reads see the bulk-updated rows.
		entityManager.flush();
		entityManager.clear();
	}
}
