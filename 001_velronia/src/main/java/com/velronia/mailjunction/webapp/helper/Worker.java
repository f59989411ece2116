package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for request workers. Handles generic tasks such as forwarding
 * parameters and dispatching to the associated JSPs.
 */
public class Worker {
	protected String errorMsgFile;
	protected String operation;
	/**
	 * Per-request state set through setRequest and setResponse, so one instance can serve only one
	 * request at a time.
	 */
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected HttpServlet servlet;
	protected String xmlMsgDTDPath;

	public Worker(HttpServlet servlet) {
		this.servlet = servlet;
		// Null when the servlet has no DtdPath init parameter; it is later passed to
		// XMLMessage.jsp as dtdPath.
		this.xmlMsgDTDPath = servlet.getInitParameter("DtdPath");
		this.errorMsgFile = "/ErrorMsg.jsp";
	}

	public void destroy() {
	}

	/**
	 * Forwards the current request and response to the specified JSP.
	 */
	protected void dispatchToJSP(String fileName) {
		// Every failure in this method is logged rather than thrown, so callers carry on after it
		// returns.
		if (request == null || response == null) {
			LoggingFW
					.log(
							40000,
							this,
							"Inside dispatchToJSP: Either request or response is null");
			return;
		}
		if (servlet == null) {
			LoggingFW
					.log(40000, this,
							"Inside dispatchToJSP: servlet object is null");
			return;
		}
		try {
			LoggingFW.log(10000, this, "Dispatching to "
					+ fileName);
			// Paths are resolved against the context root and must begin with a slash.
			RequestDispatcher reqDisp = servlet.getServletConfig()
					.getServletContext().getRequestDispatcher(fileName);
			if (reqDisp == null) {
				LoggingFW
						.log(
								10000,
								this,
								"Inside dispatchToJSP: RequestDispatcher is null. Check if the file name begin with a slash in the calling function.");
				return;
			}
			// forward needs an uncommitted response; the IllegalStateException it throws otherwise
			// is not caught here.
			reqDisp.forward(request, response);
		} catch (IOException io) {
			LoggingFW.log(40000, this,
					"Inside dispatchToJSP. File name = " + fileName
							+ ". Message = " + io.getMessage(), io);
		} catch (ServletException se) {
			LoggingFW.log(40000, this,
					"Inside dispatchToJSP. File name = " + fileName
							+ ". Message = " + se.getMessage(), se);
		}
	}

	/**
	 * Display the specified error message
	 */
	public void displayError(String msg) {
		request.setAttribute("errorMsg", msg);
		dispatchToJSP(this.errorMsgFile);
	}

	protected void displayPlainText(String msg) {
		// The content type is set before getWriter, because charset changes made after getWriter
		// have no effect.
		response.setContentType("text/plain");
		try {
			PrintWriter out = response.getWriter();
			out.println(msg);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Display XML Message
	 */
	protected void displayXMLMessage(String msgNo, String msgString) {
		request.setAttribute("MsgNo", msgNo);
		request.setAttribute("MsgString", msgString);
		request.setAttribute("dtdPath", xmlMsgDTDPath);
		dispatchToJSP("/XMLMessage.jsp");
	}

	/**
	 * Forwards parameters to the next JSP.
	 */
	protected void forwardParams() {
		// Copies the first value of each parameter into an attribute of the same name, overwriting
		// any existing attribute with that name.
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			request.setAttribute(name, request.getParameter(name));
		}
	}

	/**
	 * Returns the query string excluding the specified name value pair.
	 */
	protected String getQueryString(String except) {
		// Example: with "a=1&op=2&b=3" and except "op", the result is "a=1&b=3". A leading or
		// trailing pair loses its neighbouring "&". Only the first occurrence is removed.
		except = except + "=";
		String queryStr = request.getQueryString();
		if (queryStr == null)
			return "";
		int startPos = queryStr.indexOf(except);
		int endPos = queryStr.indexOf("&", startPos);
		if (startPos == -1)
			return queryStr;
		if (endPos == -1)
			return startPos == 0 ? "" : queryStr.substring(0, startPos - 1);
		if (startPos == 0)
			return queryStr.substring(endPos + 1, queryStr.length());
		else
			return queryStr.substring(0, startPos - 1)
					+ queryStr.substring(endPos, queryStr.length());
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * Process a new request. Here the operation value is obtained from the
	 * incoming request; it defaults to "0" when absent.
	 */
	public void processRequest() {
		// Subclasses read the operation field after this call, so it must run before any dispatch
		// on operation.
		operation = request.getParameter("operation");
		if (operation == null) {
			operation = "0";

			LoggingFW.log(10000, this,
					"Operation was null and now set to 0");
		}
		LoggingFW.log(10000, this,
				"New request received. Operation = " + operation);
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * Returns true if the specified field name if present in the request and it
	 * is non-empty. Returns false otherwise.
	 */
	protected boolean validateField(String fieldName) {
		String fieldValue = request.getParameter(fieldName);
		// A value made only of whitespace counts as empty.
		if (fieldValue == null || fieldValue.trim().length() == 0)
			return false;
		else
			return true;
	}
}
