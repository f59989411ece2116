<%@ page import="com.velronia.mailjunction.domain.ProfileManager" %>
<html>
<head><title>MailJunction - Tickets</title></head>
<body>
<h2>Tickets</h2>
<% if (ProfileManager.getInstance().countProfiles() == 0) { %>
<p>There is no domain profile yet.</p>
<% } else { %>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="10.1">
Open tickets of <select name="profile"><%= ProfileManager.getInstance().getAllProfileNamesAsHtmlOptions(request.getParameter("profile")) %></select>
<input type="submit" value="Show">
</form>
<% } %>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
