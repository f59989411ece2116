<html>
<head><title>MailJunction - Setup wizard: admin password</title></head>
<body>
<h2>Setup wizard: the password of admin</h2>
<% if (request.getAttribute("Message") != null) { %><p><font color="red"><%= request.getAttribute("Message") %></font></p><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="81">
<input type="hidden" name="myName" value="AdminPassword">
<table>
<tr><td>New password</td><td><input type="password" name="admPwd"></td></tr>
<tr><td>Confirm password</td><td><input type="password" name="conAdmPwd"></td></tr>
</table>
<input type="submit" name="submitBtn" value="next"> <input type="submit" name="submitBtn" value="back">
<input type="submit" name="submitBtn" value="cancel">
</form>
</body>
</html>
