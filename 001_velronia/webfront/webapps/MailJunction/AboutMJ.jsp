<%!
	private String show(Object value) {
		return value == null ? "" : value.toString();
	}
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - About</title></head>
<body>
<h2>About MailJunction</h2>
<table>
<tr><td>Licensed to</td><td><%= show(request.getAttribute("cn")) %></td></tr>
<tr><td>Serial number</td><td><%= show(request.getAttribute("sn")) %></td></tr>
<tr><td>Number of users</td><td><%= show(request.getAttribute("nu")) %></td></tr>
<tr><td>Licence expires</td><td><%= show(request.getAttribute("pe")) %></td></tr>
<tr><td>Support expires</td><td><%= show(request.getAttribute("se")) %></td></tr>
</table>
<p><a href="FrontController?operation=65">Enter a new licence</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
