<%@ page import="com.velronia.mailjunction.domain.UserProfile" %>
<%@ include file="Escape.jspf" %>
<%!
/** The value posted (the page shown again on a mistake), else the one the wizard keeps in the session. */
private static String kept(HttpServletRequest request, String name, String kept) {
	return request.getParameter(name) != null ? request.getParameter(name) : kept;
} %>
<% UserProfile prof = (UserProfile) session.getAttribute("UserObject"); %>
<html>
<head><title>MailJunction - Setup wizard: user 1/4</title></head>
<body>
<h2>Setup wizard: add a user (1 of 4)</h2>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="84">
<input type="hidden" name="myName" value="UserPage1">
<input type="hidden" name="cameFrom" value="ShowOptions">
<table>
<tr><td>First name</td><td><input type="text" name="Fname" value="<%= h(kept(request, "Fname", prof == null ? null : prof.getFirstName())) %>"></td></tr>
<tr><td>Last name</td><td><input type="text" name="Lname" value="<%= h(kept(request, "Lname", prof == null ? null : prof.getLastName())) %>"></td></tr>
<tr><td>E-mail</td><td><input type="text" name="Email" value="<%= h(kept(request, "Email", prof == null ? null : prof.getEmail())) %>"></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
