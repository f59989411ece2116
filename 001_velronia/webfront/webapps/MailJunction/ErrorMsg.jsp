<%
	String errorMsg = (String) request.getAttribute("errorMsg");
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - Error</title></head>
<body>
<h2>Error</h2>
<p><font color="red"><%= errorMsg == null ? "" : errorMsg %></font></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
