<%@ page import="com.velronia.mailjunction.domain.Profile, com.velronia.mailjunction.domain.ProfileManager" %>
<%@ include file="Escape.jspf" %>
<html>
<head><title>MailJunction - Setup wizard: user 4/4</title></head>
<body>
<h2>Setup wizard: add a user (4 of 4)</h2>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<p>The mailboxes whose tickets the user may see:</p>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="84">
<input type="hidden" name="myName" value="UserPage4">
<input type="hidden" name="cameFrom" value="UserPage3">
<%
	Profile[] profiles = ProfileManager.getInstance().fetchAllProfiles();
	for (int i = 0; i < profiles.length; i++) {
%>
<input type="checkbox" name="PermissionInfo" value="<%= h(profiles[i].getProfileDesc()) %>"><%= h(profiles[i].getProfileDesc()) %><br>
<%	} %>
<p><input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel"></p>
</form>
</body>
</html>
