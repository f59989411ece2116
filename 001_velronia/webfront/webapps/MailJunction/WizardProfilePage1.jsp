<%@ page import="com.velronia.mailjunction.domain.Profile" %>
<%@ include file="Escape.jspf" %>
<%!
/** The value posted (the page shown again on a mistake), else the one the wizard keeps in the session. */
private static String kept(HttpServletRequest request, String name, String kept) {
	return request.getParameter(name) != null ? request.getParameter(name) : kept;
} %>
<% Profile prof = (Profile) session.getAttribute("ProfileObject"); %>
<html>
<head><title>MailJunction - Setup wizard: mailbox 1/3</title></head>
<body>
<h2>Setup wizard: add a mailbox (1 of 3)</h2>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="82">
<input type="hidden" name="myName" value="ProfilePage1">
<input type="hidden" name="cameFrom" value="AdminPassword">
<table>
<tr><td>Name of the mailbox</td><td><input type="text" name="profileDesc" value="<%= h(kept(request, "profileDesc", prof == null ? null : prof.getProfileDesc())) %>"></td></tr>
<tr><td>Sender e-mail of replies</td><td><input type="text" name="senderMail" value="<%= h(kept(request, "senderMail", prof == null ? null : prof.getSenderMail())) %>"></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
