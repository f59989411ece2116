<%@ page import="com.velronia.mailjunction.domain.Profile, com.velronia.mailjunction.domain.ProfileManager,
	com.velronia.mailjunction.domain.UserProfile, com.velronia.mailjunction.domain.UserProfileManager, java.util.Arrays" %>
<%@ include file="Escape.jspf" %>
<%!
/** The value the worker set, else the value the form posted (a field left out of the attributes on a mistake). */
private static String val(HttpServletRequest request, String attr, String param) {
	Object o = request.getAttribute(attr);
	return h(o != null ? o : request.getParameter(param));
} %>
<%
	// edit: the worker filled the fields of a user and forwards here with ?uid=..&action=edit;
	// the user id then stays as it is
	boolean edit = "edit".equals(request.getParameter("action")) && request.getAttribute("uid") != null;
	String tier = val(request, "tier", "tier");
	String level = val(request, "alevel", "ALevel");
	String emailHost = val(request, "emailHost", "emailHost");
	if (emailHost.length() == 0) {
		emailHost = h(request.getServerName());
	}
	String[] permission = (String[]) request.getAttribute("permission");
	if (permission == null) {
		permission = request.getParameterValues("PermissionInfo");
	}
	java.util.List granted = permission == null ? new java.util.ArrayList() : Arrays.asList(permission);
%>
<html>
<head><title>MailJunction - User</title></head>
<body>
<h2><%= edit ? "Edit a user" : "Add a user" %></h2>
<% if (request.getAttribute("Error") != null) { %>
<p><font color="red">Please correct the following:</font></p><ul><%= request.getAttribute("Error") %></ul>
<% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="4.1">
<table>
<tr><td>First name</td><td><input type="text" name="Fname" value="<%= val(request, "firstname", "Fname") %>"></td></tr>
<tr><td>Last name</td><td><input type="text" name="Lname" value="<%= val(request, "lastname", "Lname") %>"></td></tr>
<tr><td>E-mail</td><td><input type="text" name="Email" value="<%= val(request, "email", "Email") %>"></td></tr>
<tr><td>User id</td><td>
<% if (edit) { %>
  <%= val(request, "uid", "uid") %><input type="hidden" name="uid" value="<%= val(request, "uid", "uid") %>">
<% } else { %>
  <input type="text" name="uid" value="<%= val(request, "uid", "uid") %>">
<% } %>
</td></tr>
<tr><td>Password</td><td><input type="password" name="pwd" value="<%= h(request.getAttribute("pwd")) %>"></td></tr>
<tr><td>Confirm password</td><td><input type="password" name="Conpwd" value="<%= h(request.getAttribute("pwd")) %>"></td></tr>
<tr><td>Access level</td><td><select name="ALevel">
  <option value="1">User</option>
  <option value="0"<%= "0".equals(level) ? " selected" : "" %>>Administrator</option>
</select></td></tr>
<tr><td>Tier</td><td><select name="tier"><%= UserProfile.getTierDropDown(tier.length() == 0 ? 1 : Integer.parseInt(tier), false) %></select></td></tr>
<tr><td>Host name of this server in mailed links</td><td><input type="text" name="emailHost" value="<%= emailHost %>"></td></tr>
<tr><td valign="top">Mailboxes the user may see</td><td>
<%
	Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
	for (int i = 0; i < profiles.length; i++) {
		String desc = profiles[i].getProfileDesc();
%>
  <input type="checkbox" name="PermissionInfo" value="<%= h(desc) %>"<%= granted.contains(desc) ? " checked" : "" %>><%= h(desc) %><br>
<%	} %>
</td></tr>
</table>
<input type="submit" value="Save">
</form>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="4.3">
<input type="hidden" name="action" value="edit">
Load another user into the form: <select name="uid"><option value="">(a new user)</option>
<%
	UserProfile[] users = UserProfileManager.getInstance().fetchAllProfiles();
	for (int i = 0; i < users.length; i++) {
%>
  <option value="<%= h(users[i].getUid()) %>"><%= h(users[i].getUid()) %></option>
<%	} %>
</select> <input type="submit" value="Load">
</form>
<p><a href="FrontController?operation=4.2">Write all users to disk again</a></p>
<p><a href="FrontController?operation=3">Back to the users</a> | <a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
