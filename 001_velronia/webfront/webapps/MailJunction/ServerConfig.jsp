<%!
	private String val(HttpServletRequest req, String name) {
		Object o = req.getAttribute(name);
		return o == null ? "" : o.toString();
	}
%>
<html>
<head><title>MailJunction - Server Settings</title></head>
<body>
<h2>Server settings</h2>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="46">
<table>
<tr><td>Web server port (after a restart)</td><td><input type="text" name="txtWebServer" value="<%= val(request, "webPort") %>"></td></tr>
<tr><td>SMTP server</td><td><input type="text" name="txtSmtpServer" value="<%= val(request, "smtpServer") %>"></td></tr>
<tr><td>SMTP user (empty: no authentication)</td><td><input type="text" name="txtSmtpUser" value="<%= val(request, "smtpUser") %>"></td></tr>
<tr><td>SMTP password</td><td><input type="password" name="txtSmtpPwd" value="<%= val(request, "smtpPassword") %>"></td></tr>
<tr><td>Tickets per page</td><td><input type="text" name="txtRecPerPage" value="<%= val(request, "recPerPage") %>"></td></tr>
<tr><td>Mail a user when a ticket is assigned</td><td><select name="txtUserAssignEmail">
<option value="true">Yes</option>
<option value="false" <%= "true".equals(val(request, "assignEmail")) ? "" : "selected" %>>No</option>
</select></td></tr>
<tr><td>Archive tickets older than (days)</td><td><input type="text" name="txtArchiveDays" value="<%= val(request, "archiveDays") %>"></td></tr>
<tr><td>Administrator e-mail</td><td><input type="text" name="txtAdminEmail" value="<%= val(request, "adminEmail") %>"></td></tr>
<tr><td>Send the daily summary to the administrator</td><td><input type="checkbox" name="chkSendStatus" <%= val(request, "sendStatusReport") %>></td></tr>
<tr><td>Automatic updates</td><td><input type="checkbox" name="chkAutoUpdate" <%= val(request, "autoUpdate") %>></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
