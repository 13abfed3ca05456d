package com.dream;

import java.util.function.BooleanSupplier;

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
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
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

	/** waits (10 s at most) for a condition that the program's background threads make true */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/** in a rolled-back test: the data as the next request sees it (the services change much of it by bulk updates) */
	protected void nextRequest() {
		entityManager.flush();
		entityManager.clear();
	}
}
