<%@ page import="com.velronia.mailjunction.domain.Profile" %>
<%@ include file="Escape.jspf" %>
<%!
/** The value posted (the page shown again on a mistake), else the one the wizard keeps in the session. */
private static String kept(HttpServletRequest request, String name, String kept) {
	return request.getParameter(name) != null ? request.getParameter(name) : kept;
} %>
<% Profile prof = (Profile) session.getAttribute("ProfileObject"); %>
<html>
<head><title>MailJunction - Setup wizard: mailbox 2/3</title></head>
<body>
<h2>Setup wizard: add a mailbox (2 of 3)</h2>
<p>Next tries to connect to the mailbox with these values.</p>
<% if (request.getAttribute("Message") != null) { %><ul><font color="red"><%= request.getAttribute("Message") %></font></ul><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="82">
<input type="hidden" name="myName" value="ProfilePage2">
<input type="hidden" name="cameFrom" value="ProfilePage1">
<table>
<tr><td>Mail server</td><td><input type="text" name="hostName" value="<%= h(kept(request, "hostName", prof == null ? null : prof.getHostName())) %>"></td></tr>
<tr><td>Server type</td><td><select name="serverType">
  <option value="POP3">POP3</option>
  <option value="IMAP"<%= "IMAP".equalsIgnoreCase(kept(request, "serverType", prof == null ? null : prof.getServerType())) ? " selected" : "" %>>IMAP</option>
</select></td></tr>
<tr><td>Mailbox user</td><td><input type="text" name="uid" value="<%= h(kept(request, "uid", prof == null ? null : prof.getUid())) %>"></td></tr>
<tr><td>Mailbox password</td><td><input type="password" name="pwd"></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
