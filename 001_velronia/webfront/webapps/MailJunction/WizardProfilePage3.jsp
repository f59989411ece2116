<%@ page import="com.velronia.mailjunction.domain.Profile" %>
<%@ include file="Escape.jspf" %>
<% Profile prof = (Profile) session.getAttribute("ProfileObject"); %>
<html>
<head><title>MailJunction - Setup wizard: mailbox 3/3</title></head>
<body>
<h2>Setup wizard: add a mailbox (3 of 3)</h2>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="82">
<input type="hidden" name="myName" value="ProfilePage3">
<input type="hidden" name="cameFrom" value="ProfilePage2">
<table>
<tr><td>Admin e-mail</td><td><input type="text" name="adminEmail" value="<%= prof == null ? "" : h(prof.getAdminEmail()) %>"></td></tr>
<tr><td>Mail the admin a ticket summary</td><td><input type="checkbox" name="emailStatusCount" value="true"<%= prof != null && prof.getEmailStatusNotification() ? " checked" : "" %>></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
