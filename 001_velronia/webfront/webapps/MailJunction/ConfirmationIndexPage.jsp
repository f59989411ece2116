<%
	String message = (String) request.getAttribute("message");
%>
<html>
<head><title>MailJunction - Index</title></head>
<body>
<h2>Search index</h2>
<p><%= message == null ? "" : message %></p>
<p><a href="FrontController?operation=55">Back to search index</a></p>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
