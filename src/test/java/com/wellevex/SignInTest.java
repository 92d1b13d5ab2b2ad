/*
 * Checks form login in a full application context without a mock user, so each request starts
 * anonymous. Correct credentials must lead to the home page, and wrong ones back to the login page
 * with an error message. An unauthenticated page request must be sent to login.
 */
package com.wellevex;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

@SpringBootTest
@AutoConfigureMockMvc
class SignInTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void rightPasswordReachesHome() throws Exception {
        MvcResult login = mvc.perform(formLogin("/login").user("admin").password("admin"))
                .andExpect(redirectedUrl("/")).andReturn();
        // The session from the login request carries the authenticated context; without it this
        // request would be anonymous.
        mvc.perform(get("/").session((MockHttpSession) login.getRequest().getSession()))
                .andExpect(status().isOk())
                .andExpect(content().string(org.hamcrest.Matchers.containsString("href=\"/cutting/bundles\"")));
    }

    @Test
    void wrongPasswordGoesBackToLogin() throws Exception {
        mvc.perform(formLogin("/login").user("admin").password("wrong")).andExpect(redirectedUrl("/login?error"));
        // The empty error parameter mirrors the /login?error redirect so the page renders its
        // failure message.
        mvc.perform(get("/login").param("error", "")).andExpect(content().string(org.hamcrest.Matchers.containsString("Wrong user name or password")));
    }

    @Test
    void withoutSignInGoesToLogin() throws Exception {
        // A pattern is used because the login redirect can be an absolute URL that includes the
        // host.
        mvc.perform(get("/job-cards")).andExpect(redirectedUrlPattern("**/login"));
    }
}
