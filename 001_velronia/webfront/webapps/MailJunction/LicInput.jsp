<%
	String error = (String) request.getAttribute("error");
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - Licence</title></head>
<body>
<h2>MailJunction licence</h2>
<p>Enter the company name and the serial number of your licence.</p>
<% if (error != null) { %><p><font color="red"><%= error %></font></p><% } %>
<form method="post" action="FrontController">
<input type="hidden" name="operation" value="al">
<table>
<tr><td>Company name</td><td><input type="text" name="cn" size="40"></td></tr>
<tr><td>Serial number</td><td><input type="text" name="sn" size="40"></td></tr>
</table>
<p><input type="submit" value="Save licence"></p>
</form>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
