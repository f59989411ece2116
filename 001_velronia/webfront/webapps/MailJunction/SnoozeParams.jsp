<%@ page import="com.velronia.commons.util.TGlob, com.velronia.mailjunction.domain.ReminderHolder" %>
<%
	ReminderHolder r = (ReminderHolder) request.getAttribute("rHolder");
%>
<html>
<head><title>MailJunction - Snooze Reminder</title></head>
<body>
<h2>Snooze reminder</h2>
<% if (r != null) { %>
<table>
<tr><td>Ticket</td><td><a href="FrontController?operation=15&trackid=<%= r.getTicketNo() %>"><%= r.getTicketNo() %></a></td></tr>
<tr><td>Created</td><td><%= r.getCreationDateStr() %> by <%= r.getCreatedBy() %></td></tr>
<tr><td>Due</td><td><%= r.getNotificationDateStr() %></td></tr>
<tr><td>Remarks</td><td><%= r.getRemarks() == null ? "" : TGlob.fixHtmlString(r.getRemarks()) %></td></tr>
</table>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="90">
<input type="hidden" name="id" value="<%= r.getId() %>">
Snooze for <input type="text" name="txtSnoozeFor" value="1" size="4">
<select name="lstUnit">
<option value="d">days</option>
<option value="h">hours</option>
</select>
<input type="submit" value="Snooze">
</form>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
