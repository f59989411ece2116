<%@ page import="com.velronia.mailjunction.domain.ProfileManager" %>
<%@ include file="Escape.jspf" %>
<%
	// Editing: the worker set the fields (lower-case names). Adding: the new profile takes the next free id.
	Object id = request.getAttribute("profileid");
	boolean edit = id != null;
	if (!edit) {
		id = String.valueOf(ProfileManager.getInstance().getLastProfile());
	}
	String type = h(request.getAttribute("servertype"));
%>
<html>
<head><title>MailJunction - Mailbox</title></head>
<body>
<h2><%= edit ? "Edit a mailbox" : "Add a mailbox" %></h2>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="8">
<input type="hidden" name="profileId" value="<%= h(id) %>">
<table>
<tr><td>Profile id</td><td><%= h(id) %></td></tr>
<tr><td>Name</td><td><input type="text" name="profileDesc" value="<%= h(request.getAttribute("profiledesc")) %>"></td></tr>
<tr><td>Mail server</td><td><input type="text" name="hostName" value="<%= h(request.getAttribute("hostname")) %>"></td></tr>
<tr><td>Server type</td><td><select name="serverType">
  <option value="POP3">POP3</option>
  <option value="IMAP"<%= type.equalsIgnoreCase("IMAP") ? " selected" : "" %>>IMAP</option>
</select></td></tr>
<tr><td>Mailbox user</td><td><input type="text" name="uid" value="<%= h(request.getAttribute("uid")) %>"></td></tr>
<tr><td>Mailbox password</td><td><input type="password" name="pwd" value="<%= h(request.getAttribute("pwd")) %>"></td></tr>
<tr><td>Sender e-mail of replies</td><td><input type="text" name="senderMail" value="<%= h(request.getAttribute("sendermail")) %>"></td></tr>
<tr><td>Admin e-mail</td><td><input type="text" name="txtEmail" value="<%= h(request.getAttribute("adminEmail")) %>"></td></tr>
<tr><td>Mail the admin a ticket summary</td><td><input type="checkbox" name="emailStatusCount" value="true"<%= "true".equals(request.getAttribute("emailStatusCount")) ? " checked" : "" %>></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=6">Back to the mailboxes</a> | <a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
