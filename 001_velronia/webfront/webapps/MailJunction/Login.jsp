<%
	String errorMsg = (String) request.getAttribute("ErrorMsg");
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - Log in</title></head>
<body>
<h2>Log in to MailJunction</h2>
<% if (errorMsg != null) { %><font color="red"><%= errorMsg %></font><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="1">
<table>
<tr><td>User id</td><td><input type="text" name="uid" size="20"></td></tr>
<tr><td>Password</td><td><input type="password" name="pwd" size="20"></td></tr>
</table>
<p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
