<html>
<head><title>MailJunction - Change password</title></head>
<body>
<h2>Change your password</h2>
<% if (request.getAttribute("Message") != null) { %><p><b><%= request.getAttribute("Message") %></b></p><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="75">
<table>
<tr><td>Old password</td><td><input type="password" name="oldPwd"></td></tr>
<tr><td>New password</td><td><input type="password" name="newPwd"></td></tr>
<tr><td>Confirm new password</td><td><input type="password" name="conPwd"></td></tr>
</table>
<input type="submit" value="Change">
</form>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
