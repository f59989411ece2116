package com.velronia.mailjunction.webapp.helper;

import com.velronia.mailjunction.webapp.FrontController;
import com.velronia.mailjunction.webapp.SessionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;

import junit.framework.TestCase;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Base of the tests that work behind the licence gate: an AdminWorker of the real servlet on test
 * doubles, whose own job methods are called directly, as processRequest calls them after the gate.
 * Forwards are recorded, not performed: call() returns the page the job dispatched to.
 */
public abstract class WorkerTestCase extends TestCase {

	protected AdminWorker worker;
	/** Request and response of the last call. */
	protected MockHttpServletRequest request;
	protected MockHttpServletResponse response;
	/** The worker's session, kept across calls. */
	protected MockHttpSession session;
	private List sessions = new ArrayList();

	protected void setUp() throws Exception {
		super.setUp();
		newWorker();
	}

	/**
	 * Ends the sessions of the test, as the container does when they expire.
	 */
	protected void tearDown() throws Exception {
		for (int i = 0; i < sessions.size(); i++) {
			new SessionManager().sessionDestroyed(new HttpSessionEvent((MockHttpSession) sessions.get(i)));
		}
		super.tearDown();
	}

	/**
	 * Starts a new worker in a new session, as a new browser does; the session is announced to the
	 * web app's SessionManager listener, as the servlet container does.
	 */
	protected void newWorker() throws Exception {
		MockServletContext context = new MockServletContext();
		FrontController servlet = new FrontController();
		servlet.init(new MockServletConfig(context));
		worker = new AdminWorker(servlet);
		session = new MockHttpSession(context);
		new SessionManager().sessionCreated(new HttpSessionEvent(session));
		sessions.add(session);
		newRequest(new String[0]);
	}

	/**
	 * Logs the user in through the worker's authenticateUser().
	 */
	protected void login(String uid, String pwd) {
		call("authenticateUser", new String[] {"uid", uid, "pwd", pwd});
	}

	/**
	 * Calls the worker's method of that name (no arguments) on a new request of the same session.
	 * @param params name, value, name, value, ... (a name repeated gives a multi-valued parameter)
	 * @return the URL the job forwarded or redirected to
	 */
	protected String call(String method, String[] params) {
		newRequest(params);
		invoke(method, new Class[0], new Object[0]);
		return response.getForwardedUrl() != null ? response.getForwardedUrl() : response.getRedirectedUrl();
	}

	/**
	 * Calls a method of the worker, private ones too, on the current request. Whatever the method
	 * throws is thrown on.
	 */
	protected Object invoke(String method, Class[] types, Object[] args) {
		try {
			Method m = findMethod(worker.getClass(), method, types);
			m.setAccessible(true);
			return m.invoke(worker, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A request attribute of the last call.
	 */
	protected Object attr(String name) {
		return request.getAttribute(name);
	}

	private void newRequest(String[] params) {
		request = new MockHttpServletRequest("POST", "/MailJunction/FrontController");
		request.setSession(session);
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		response = new MockHttpServletResponse();
		worker.setRequest(request);
		worker.setResponse(response);
	}

	private static Method findMethod(Class c, String name, Class[] types) throws NoSuchMethodException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}
}
