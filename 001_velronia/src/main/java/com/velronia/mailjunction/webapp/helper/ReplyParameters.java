/*
 * Carries the fields of an email reply between an HTTP request and the page that shows it.
 * readFromHttpRequest fills most fields from request parameters, reset puts in defaults, and
 * writeToHttpRequest copies the fields back out as request attributes along with the template
 * options for a profile.
 */
package com.velronia.mailjunction.webapp.helper;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.msgtemplates.TemplateManager;

import javax.servlet.http.HttpServletRequest;

public class ReplyParameters {
	private String attachmentString;
	private String bcc;
	private String body;
	private String cc;
	private String fileName;
	private String from;
	private String status;

	private String subject;
	private String ticketNo;
	private String ticketStatus;
	private String to;

	public String getAttachmentString() {
		return attachmentString;
	}

	public String getBcc() {
		return bcc;
	}

	public String getBody() {
		return body;
	}

	public String getCc() {
		return cc;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFrom() {
		return from;
	}

	public String getStatus() {
		return status;
	}

	public String getSubject() {
		return subject;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public String getTicketStatus() {
		return ticketStatus;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Reads the email parameters from the HTTP Request.
	 */
	public void readFromHttpRequest(HttpServletRequest request) {
		// Each field becomes null when its parameter is absent; attachmentString is not read here
		// and keeps whatever value it had before.
		to = request.getParameter("to");
		subject = request.getParameter("subject");
		from = request.getParameter("from");
		// Parameter names do not all match field names: the body comes from "Body", the ticket
		// number from "trackId" and the ticket status from "statusTicket".
		body = request.getParameter("Body");
		status = request.getParameter("status");
		cc = request.getParameter("cc");
		bcc = request.getParameter("bcc");
		ticketNo = request.getParameter("trackId");
		ticketStatus = request
				.getParameter("statusTicket");

                fileName = request.getParameter("fileName");
	}

	/**
	 * Unlike readFromHttpRequest, this leaves no field null, so every value passed to
	 * writeToHttpRequest afterwards is a string.
	 */
	public void reset() {
		to = "";
		// Subject defaults to a single space and ticket status to "2", while the other fields
		// default to empty.
		subject = " ";
		from = "";
		body = "";
		status = "";
		cc = "";
		bcc = "";
		ticketNo = "";
		attachmentString = "";
		ticketStatus = "2";
                fileName = "";
	}

	public void setAttachmentString(String attachmentString) {
		this.attachmentString = attachmentString;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Writes this object's properties to the request as attributes.
	 */
	public void writeToHttpRequest(HttpServletRequest request,
			String profile, String searchStatus) {
		// Attribute names use their own casing, for example "To" and "Cc"; the text fields pass
		// through TGlob.fixHtmlString first.
		request.setAttribute("To", TGlob.fixHtmlString(to));
		request.setAttribute("Cc", TGlob.fixHtmlString(cc));
		request.setAttribute("Bcc", TGlob.fixHtmlString(bcc));
		request.setAttribute("From", TGlob.fixHtmlString(from));
		request.setAttribute("Subject", TGlob.fixHtmlString(subject));
		// The attachment string and the body (under "OldBody") are stored as they are, without
		// TGlob.fixHtmlString.
		request.setAttribute("AttachmentString", attachmentString);
		request.setAttribute("OldBody", body);
		request.setAttribute("trackid", TGlob.fixHtmlString(ticketNo));
		request.setAttribute("trackid", TGlob.fixHtmlString(ticketNo));
		request.setAttribute("searchStatus", searchStatus);
		request.setAttribute("ticketStatus", TGlob.fixHtmlString(this.ticketStatus));
                request.setAttribute("fileName", TGlob.fixHtmlString(this.fileName));

		request.setAttribute("templateOptions", TemplateManager.getInstance().getHtmlOptionString(profile));

	}
}
