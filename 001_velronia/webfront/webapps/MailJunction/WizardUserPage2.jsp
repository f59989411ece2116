<%@ page import="com.velronia.mailjunction.domain.UserProfile" %>
<%@ include file="Escape.jspf" %>
<%!
/** The value posted (the page shown again on a mistake), else the one the wizard keeps in the session. */
private static String kept(HttpServletRequest request, String name, String kept) {
	return request.getParameter(name) != null ? request.getParameter(name) : kept;
} %>
<% UserProfile prof = (UserProfile) session.getAttribute("UserObject"); %>
<html>
<head><title>MailJunction - Setup wizard: user 2/4</title></head>
<body>
<h2>Setup wizard: add a user (2 of 4)</h2>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="84">
<input type="hidden" name="myName" value="UserPage2">
<input type="hidden" name="cameFrom" value="UserPage1">
<table>
<tr><td>User id</td><td><input type="text" name="uid" value="<%= h(kept(request, "uid", prof == null ? null : prof.getUid())) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="pwd"></td></tr>
<tr><td>Confirm password</td><td><input type="password" name="conPwd"></td></tr>
<tr><td>Access level</td><td><select name="ALevel">
  <option value="1">User</option>
  <option value="0"<%= "0".equals(kept(request, "ALevel", prof == null || prof.getUid() == null ? null : String.valueOf(prof.getAccessLevel()))) ? " selected" : "" %>>Administrator</option>
</select></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
