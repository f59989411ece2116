<%@ page import="com.velronia.commons.util.TGlob, com.velronia.mailjunction.util.MailJunctionConfig, com.velronia.mailjunction.webapp.AppStatus" %>
<%
	String message = (String) request.getAttribute("Message");
	// Linked from the menu as a page: it shows its figures only in a logged-in session.
	boolean loggedIn = session.getAttribute("UserType") != null;
%>
<html>
<head><title>MailJunction - Server Status</title></head>
<body>
<h2>Server status</h2>
<% if (message != null) { %><p><b><%= message %></b></p><% } %>
<% if (!loggedIn) { %>
<p><a href="FrontController">Log in</a></p>
<% } else {
	AppStatus status = AppStatus.getInstance(); %>
<table>
<tr><td>Server started</td><td><%= TGlob.formatDate(status.getAppStartTime()) %></td></tr>
<tr><td>Next mail check in</td><td><%= status.getNextEmailCheckSpan() %></td></tr>
<tr><td>Mails received since start</td><td><%= status.getTotalInboundEmails() %></td></tr>
<tr><td>Mails sent since start</td><td><%= status.getTotalOutboundEmails() %></td></tr>
</table>
<h3>Daily summary mail</h3>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="76">
Administrator e-mail <input type="text" name="txtEmail" value="<%= MailJunctionConfig.getInstance().getAdminEmail() %>">
<input type="checkbox" name="emailStatusCount" <%= MailJunctionConfig.getInstance().getEmailStatusNotification() ? "checked" : "" %>> Send the summary
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=77">Send the summary now</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
