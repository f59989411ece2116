<%@ page import="com.velronia.mailjunction.domain.UserProfile" %>
<%@ include file="Escape.jspf" %>
<%
	UserProfile prof = (UserProfile) session.getAttribute("UserObject");
	String emailHost = prof == null || prof.getEmailHost() == null ? request.getServerName() : prof.getEmailHost();
	int tier = prof == null || prof.getTier() == 0 ? 1 : prof.getTier();
%>
<html>
<head><title>MailJunction - Setup wizard: user 3/4</title></head>
<body>
<h2>Setup wizard: add a user (3 of 4)</h2>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="84">
<input type="hidden" name="myName" value="UserPage3">
<input type="hidden" name="cameFrom" value="UserPage2">
<table>
<tr><td>Host name of this server in mailed links</td><td><input type="text" name="emailHost" value="<%= h(emailHost) %>"></td></tr>
<tr><td>Tier</td><td><select name="tier"><%= UserProfile.getTierDropDown(tier, false) %></select></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
