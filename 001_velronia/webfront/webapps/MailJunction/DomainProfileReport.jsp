<%@ page import="com.velronia.commons.util.TGlob, com.velronia.mailjunction.domain.Profile, com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.engine.MessageStatusManager, com.velronia.mailjunction.util.DomainProfileReportData" %>
<%
	Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
	int days = 7;
	try {
		days = Integer.parseInt(request.getParameter("days"));
	} catch (NumberFormatException ex) {}
	int[] choices = {1, 7, 30, 365};
%>
<html>
<head><title>MailJunction - Domain Profile Report</title></head>
<body>
<h2>Domain profile report</h2>
<form action="FrontController" method="get">
<input type="hidden" name="operation" value="28">
Tickets of the last <select name="days">
<% for (int i = 0; i < choices.length; i++) { %>
<option <%= choices[i] == days ? "selected" : "" %>><%= choices[i] %></option>
<% } %>
</select> days <input type="submit" value="Show">
</form>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Profile</th><th>Tickets</th><th>Open</th><th>Closed</th><th>Average close time</th><th>Maximum close time</th><th>Minimum close time</th></tr>
<% for (int i = 0; i < profiles.length; i++) {
	String id = profiles[i].getProfileId();
	int open = 0;
	for (int tier = 1; tier <= MessageStatusManager.TOTAL_TIER; tier++) {
		open += MessageStatusManager.getInstance().getOpenTicketCount(id, tier);
	} %>
<tr>
<td><%= DomainProfileReportData.getProfileName(id) %></td>
<td><%= MessageStatusManager.getInstance().getTotalTrackForAProfile(id) %></td>
<td><%= open %></td>
<td><%= MessageStatusManager.getInstance().getTotalCloseTrackForAProfile(id, days) %></td>
<td><%= TGlob.formatTime(DomainProfileReportData.getAverageCloseTime(id, days)) %></td>
<td><%= TGlob.formatTime(DomainProfileReportData.getMaximumCloseTime(id, days)) %></td>
<td><%= TGlob.formatTime(DomainProfileReportData.getMinimumCloseTime(id, days)) %></td>
</tr>
<% } %>
</table>
<% for (int i = 0; i < profiles.length; i++) { %>
<h3>Users of <%= profiles[i].getProfileDesc() %>, last 7 days</h3>
<%= DomainProfileReportData.getPermissableUsers(profiles[i].getProfileId()) %>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
