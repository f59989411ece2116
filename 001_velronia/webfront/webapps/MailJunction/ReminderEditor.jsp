<%@ page import="com.velronia.commons.util.TGlob, java.util.List, com.velronia.mailjunction.domain.ReminderHolder" %>
<%
	String ticketNo = (String) request.getAttribute("ticketNo");
	String userEmail = (String) request.getAttribute("userEmail");
	List reminders = (List) request.getAttribute("existingReminders");
%>
<html>
<head><title>MailJunction - Reminders</title></head>
<body>
<h2>Reminders<%= ticketNo == null ? "" : " for ticket " + ticketNo %></h2>
<% if (reminders != null) { %>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Ticket</th><th>Created</th><th>By</th><th>Due</th><th>Notify</th><th>Remarks</th><th>State</th><th></th></tr>
<% for (int i = 0; i < reminders.size(); i++) {
	ReminderHolder r = (ReminderHolder) reminders.get(i); %>
<tr>
<td><%= r.getTicketNo() %></td>
<td><%= r.getCreationDateStr() %></td>
<td><%= r.getCreatedBy() %></td>
<td><%= r.getNotificationDateStr() %></td>
<td><%= r.getNotifyTo() %></td>
<td><%= r.getRemarks() == null ? "" : TGlob.fixHtmlString(r.getRemarks()) %></td>
<td><%= r.getState() == ReminderHolder.ST_SENT ? "Sent" : "Waiting" %></td>
<td><a href="FrontController?operation=89&h=<%= r.getId() %>">Snooze</a></td>
</tr>
<% } %>
</table>
<% } %>
<% if (ticketNo != null) { %>
<h3>New reminder</h3>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="88">
<table>
<tr><td>Remind after (days)</td><td><input type="text" name="txtNotifyAfter" value="14"></td></tr>
<tr><td>Send the reminder to</td><td><input type="text" name="txtNotification" size="40" value="<%= userEmail == null ? "" : userEmail %>"></td></tr>
<tr><td>Remarks</td><td><textarea name="txtRemarks" rows="4" cols="40"></textarea></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=15&trackid=<%= ticketNo %>">Back to the ticket</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
