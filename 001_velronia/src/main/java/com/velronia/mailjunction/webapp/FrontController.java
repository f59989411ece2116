package com.velronia.mailjunction.webapp;

import com.velronia.mailjunction.webapp.helper.AdminWorker;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet behind the URL FrontController, which every page, link and mail of the web app
 * calls. It keeps one AdminWorker per HTTP session (the worker holds the logged-in user and the
 * selected profile) and hands each GET or POST to it, one request at a time per worker.
 */
public class FrontController extends HttpServlet {

	/**
	 * Session attribute that holds the session's worker.
	 */
	private static final String WORKER = "AdminWorker";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) {
		process(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		process(request, response);
	}

	/**
	 * The worker forwards, redirects or writes the answer itself, so nothing is written here.
	 */
	private void process(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		AdminWorker worker;
		synchronized (this) {
			worker = (AdminWorker) session.getAttribute(WORKER);
			if (worker == null) {
				worker = new AdminWorker(this);
				session.setAttribute(WORKER, worker);
			}
		}
		synchronized (worker) {
			worker.setRequest(request);
			worker.setResponse(response);
			worker.processRequest();
		}
	}
}
