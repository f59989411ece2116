<%@ page import="com.velronia.mailjunction.domain.UserProfile, com.velronia.mailjunction.domain.UserProfileManager" %>
<%@ include file="Escape.jspf" %>
<html>
<head><title>MailJunction - Users</title></head>
<body>
<h2>Users</h2>
<table border="1" cellpadding="3" cellspacing="0">
<tr><th>User id</th><th>Name</th><th>E-mail</th><th>Access</th><th>Tier</th><th>&nbsp;</th></tr>
<%
	UserProfile[] users = UserProfileManager.getInstance().fetchAllProfiles();
	for (int i = 0; i < users.length; i++) {
		String uid = java.net.URLEncoder.encode(users[i].getUid(), "UTF-8");
%>
<tr>
  <td><%= h(users[i].getUid()) %></td>
  <td><%= h(users[i].getFullName()) %></td>
  <td><%= h(users[i].getEmail()) %></td>
  <td><%= users[i].isAdmin() ? "Administrator" : "User" %></td>
  <td><%= users[i].getTier() %></td>
  <td><a href="FrontController?operation=5&action=edit&uid=<%= uid %>">Edit</a>
    | <a href="FrontController?operation=5&action=delete&uid=<%= uid %>">Delete</a></td>
</tr>
<%	} %>
</table>
<p><a href="FrontController?operation=4">Add a user</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
