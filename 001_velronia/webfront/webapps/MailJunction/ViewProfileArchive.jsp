<%@ page import="com.velronia.mailjunction.domain.Profile, com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.engine.MessageStatusManager, com.velronia.mailjunction.util.MailJunctionConfig" %>
<%
	Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
%>
<html>
<head><title>MailJunction - Archive</title></head>
<body>
<h2>Archive</h2>
<p>Archiving moves the tickets older than <%= MailJunctionConfig.getInstance().getArchiveDays() %> days
(see <a href="FrontController?operation=45">server settings</a>) into the profile's archive folder.</p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Profile</th><th>Tickets</th><th></th></tr>
<% for (int i = 0; i < profiles.length; i++) { %>
<tr>
<td><%= profiles[i].getProfileDesc() %></td>
<td><%= MessageStatusManager.getInstance().getTotalTrackForAProfile(profiles[i].getProfileId()) %></td>
<td><a href="FrontController?operation=58&profileId=<%= profiles[i].getProfileId() %>">Archive</a></td>
</tr>
<% } %>
</table>
<p><a href="FrontController?operation=59">Archive every profile</a></p>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
