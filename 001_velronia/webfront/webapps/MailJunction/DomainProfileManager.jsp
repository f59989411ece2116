<%@ page import="com.velronia.mailjunction.domain.Profile, com.velronia.mailjunction.domain.ProfileManager" %>
<%@ include file="Escape.jspf" %>
<html>
<head><title>MailJunction - Mailboxes</title></head>
<body>
<h2>Domain profiles (mailboxes)</h2>
<table border="1" cellpadding="3" cellspacing="0">
<tr><th>Id</th><th>Name</th><th>Server</th><th>Type</th><th>Mailbox user</th><th>Sender e-mail</th><th>&nbsp;</th></tr>
<%
	Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
	for (int i = 0; i < profiles.length; i++) {
		String id = java.net.URLEncoder.encode(profiles[i].getProfileId(), "UTF-8");
%>
<tr>
  <td><%= h(profiles[i].getProfileId()) %></td>
  <td><%= h(profiles[i].getProfileDesc()) %></td>
  <td><%= h(profiles[i].getHostName()) %></td>
  <td><%= h(profiles[i].getServerType()) %></td>
  <td><%= h(profiles[i].getUid()) %></td>
  <td><%= h(profiles[i].getSenderMail()) %></td>
  <td><a href="FrontController?operation=9&action=edit&profileId=<%= id %>">Edit</a>
    | <a href="FrontController?operation=9&action=delete&profileId=<%= id %>">Delete</a></td>
</tr>
<%	} %>
</table>
<p><a href="FrontController?operation=7">Add a mailbox</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
