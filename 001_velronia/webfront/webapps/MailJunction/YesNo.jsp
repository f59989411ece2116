<%
	String title   = (String) request.getAttribute("Title");
	String message = (String) request.getAttribute("Message");
	String yesLink = (String) request.getAttribute("YesLink");
	String noLink  = (String) request.getAttribute("NoLink");
	if (title == null) title = "";
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - <%= title %></title></head>
<body>
<h2><%= title %></h2>
<p><%= message == null ? "" : message %></p>
<p>
<% if (yesLink != null) { %><a href="<%= yesLink %>">Yes</a>&nbsp;&nbsp;&nbsp;<% } %>
<% if (noLink != null) { %><a href="<%= noLink %>">No</a><% } %>
</p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
