/*
 * Tests for logging in and for the single-sign-on rule that a user holds one session at a time.
 * They drive the handlers through a worker's mock request and session, and they check
 * SingleSignOnEnforcer, a singleton that keeps its state across the tests.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.mailjunction.webapp.SingleSignOnEnforcer;

import org.springframework.mock.web.MockHttpSession;

/**
 * Log-in behind the licence gate with the shipped config/Profiles.xml (admin / admin).
 */
public class LoginTest extends WorkerTestCase {

	public void testAdminReachesAdminMenu() {
		login("admin", "admin");
		assertEquals("/AdminMenu.jsp", response.getForwardedUrl());
		// A successful admin log-in stores "Admin" as the session's UserType.
		assertEquals("Admin", session.getAttribute("UserType"));
		assertEquals("/AdminMenu.jsp", call("displayMainMenu", new String[0]));
	}

	public void testWrongPasswordComesBackToLogin() {
		login("admin", "wrong");
		assertEquals("/Login.jsp", response.getForwardedUrl());
		assertTrue(((String) attr("ErrorMsg")).indexOf("Invalid user id/password") >= 0);
		assertNull(session.getAttribute("UserType"));
	}

	public void testSecondLogInIsAskedThenForcedOut() throws Exception {
		login("admin", "admin");
		// Keeps the first session so it can be checked after the second log-in.
		MockHttpSession first = session;

		newWorker();
		login("admin", "admin");
		assertEquals("/YesNo.jsp", response.getForwardedUrl());
		assertEquals("Login.jsp", attr("NoLink"));
		assertNull(session.getAttribute("UserType"));
		// Until Yes is chosen, the first session is not yet pushed out.
		assertFalse(SingleSignOnEnforcer.getInstance().isKickedOut(first.getId()));

		// The Yes link: FrontController?operation=1&uid=..&pwd=..&fl=1
		String yes = (String) attr("YesLink");
		// Splitting the query on & and = gives alternating names and values, operation first,
		// which call() takes as request fields.
		String[] pairs = yes.substring(yes.indexOf('?') + 1).split("[&=]");
		assertEquals("/AdminMenu.jsp", call("authenticateUser", pairs));
		assertTrue(SingleSignOnEnforcer.getInstance().isKickedOut(first.getId()));
		assertFalse(SingleSignOnEnforcer.getInstance().isKickedOut(session.getId()));
	}

	public void testKickOutQuestionCarriesNoPassword() throws Exception {
		login("admin", "admin");
		newWorker();
		login("admin", "admin");
		assertEquals("/YesNo.jsp", response.getForwardedUrl());
		assertTrue(((String) attr("YesLink")).indexOf("pwd=") < 0);
	}

	public void testThirdLogInPushesOutTheSecondSession() {
		SingleSignOnEnforcer sso = SingleSignOnEnforcer.getInstance();
		// The ids are not in registration order ("b", then "a", then "c"), and the second session
		// registered is "a".
		MockHttpSession[] logins = {new MockHttpSession(null, "b"), new MockHttpSession(null, "a"), new MockHttpSession(null, "c")};
		for (int i = 0; i < logins.length; i++) {
			sso.registerSession(logins[i]);
			sso.setUserName(logins[i].getId(), "jane", "127.0.0.1");
		}
		// The result is read before the sessions are unregistered and asserted afterwards, so the
		// singleton is cleared even when the check fails.
		boolean secondOut = sso.isKickedOut("a");
		for (int i = 0; i < logins.length; i++) {
			sso.unregisterSession(logins[i]);
		}
		assertTrue(secondOut);
	}
}
