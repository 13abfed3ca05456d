package com.dream;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SignInTest {

	@Autowired
	MockMvc mvc;

	@Test
	void refusesWithoutSignInAndAnswersTheAdministrator() throws Exception {
		mvc.perform(get("/entity")).andExpect(status().isUnauthorized());
		mvc.perform(get("/entity").header(HttpHeaders.AUTHORIZATION, "Basic YWRtaW46d3Jvbmc=")).andExpect(status().isUnauthorized());
		mvc.perform(get("/entity").header(HttpHeaders.AUTHORIZATION, "Basic YWRtaW46YWRtaW4xMjM="))
				.andExpect(result -> org.junit.jupiter.api.Assertions.assertNotEquals(401, result.getResponse().getStatus()));
	}
}
