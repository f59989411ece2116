<%@ page import="com.velronia.mailjunction.domain.Profile" %>
<%@ page import="com.velronia.mailjunction.domain.ProfileManager" %>
<%@ page import="com.velronia.mailjunction.domain.UserProfile" %>
<%@ page import="com.velronia.mailjunction.domain.UserProfileManager" %>
<%@ page import="java.util.Vector" %>
<%
	String uid = (String) request.getAttribute("uid");
	UserProfile user = uid == null ? null : UserProfileManager.getInstance().fetchProfile(uid);
	Vector permissions = user == null || user.getPermissions() == null ? new Vector() : user.getPermissions();
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - Main menu</title></head>
<body>
<h2>MailJunction<%= user == null ? "" : " - " + user.getFullName() %></h2>

<h3>Tickets</h3>
<ul>
<% for (int i = 0; i < permissions.size(); i++) {
	Profile mailbox = ProfileManager.getInstance().fetchProfile((String) permissions.get(i));
	if (mailbox == null) continue; %>
<li><a href="FrontController?operation=10.1&amp;profile=<%= mailbox.getProfileId() %>"><%= mailbox.getProfileDesc() %></a></li>
<% } %>
<li><a href="FrontController?operation=47">Message templates</a></li>
</ul>

<h3>Account</h3>
<ul>
<li><a href="FrontController?operation=74">Change my password</a></li>
<li><a href="FrontController?operation=64">About MailJunction</a></li>
</ul>
</body>
</html>
