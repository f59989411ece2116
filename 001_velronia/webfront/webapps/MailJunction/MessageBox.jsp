<%
	String title    = (String) request.getAttribute("Title");
	String message  = (String) request.getAttribute("Message");
	String nextLink = (String) request.getAttribute("NextLink");
	if (title == null) title = "";
	if (nextLink == null) nextLink = "FrontController?operation=16";
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - <%= title %></title></head>
<body>
<h2><%= title %></h2>
<p><%= message == null ? "" : message %></p>
<p><a href="<%= nextLink %>">Next</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
