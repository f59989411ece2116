<%@ page import="java.net.URLEncoder, com.velronia.mailjunction.domain.EmailMessage, com.velronia.mailjunction.domain.StatusHolder" %>
<%@ include file="Escape.jspf" %>
<%
	EmailMessage[] mails = (EmailMessage[]) request.getAttribute("MessageArray");
	String trackId = (String) request.getAttribute("TrackId");
	String t = trackId == null ? "" : URLEncoder.encode(trackId, "UTF-8");
	StatusHolder status = new StatusHolder();
%>
<html>
<head><title>MailJunction - Ticket</title></head>
<body>
<h2>Ticket <%= h(trackId) %> <%= request.getAttribute("ProfileName") == null ? "" : "of " + h(request.getAttribute("ProfileName")) %></h2>
<% if (mails != null && trackId != null) { %>
<p><a href="FrontController?operation=21&tno=<%= t %>">Close ticket</a>
| <a href="FrontController?operation=22&tno=<%= t %>">Delete ticket</a>
| <a href="FrontController?operation=25&tno=<%= t %>">Change status</a>
| <a href="FrontController?operation=87&ticket=<%= t %>">Reminder</a>
| <a href="FrontController?operation=18">Back to the tickets</a></p>
<%	for (int i = 0; i < mails.length; i++) {
		EmailMessage m = mails[i];
		if (m == null) continue;
		status.setStatus(m.getStatus());
		String f = URLEncoder.encode(m.getMessageFileName(), "UTF-8");
%>
<hr>
<table cellpadding="2">
<tr><td><b>From</b></td><td><%= m.getMessageSenderForDisplay() %></td></tr>
<tr><td><b>Date</b></td><td><%= h(m.getMessageDate()) %></td></tr>
<tr><td><b>Subject</b></td><td><%= h(m.getMessageSubject()) %></td></tr>
<% if (m.getAttachedFileNames().size() > 0) { %>
<tr><td><b>Attachments</b></td><td><%= m.getAttachmentLinks(12) %></td></tr>
<% } %>
<tr><td><b>Ticket status</b></td><td><%= status.getStatusString() %></td></tr>
</table>
<p><a href="FrontController?operation=13&fileName=<%= f %>&trackid=<%= t %>">Reply</a>
| <a href="FrontController?operation=52&fileName=<%= f %>&ticketNo=<%= t %>">Resend</a></p>
<div><%= m.getFormattedText() == null ? "" : m.getFormattedText() %></div>
<%	} %>
<% } %>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
