<%@ page import="com.velronia.mailjunction.domain.UserProfile" %>
<%
	String tno = (String) request.getAttribute("tno");
	if (tno == null) tno = "";
	tno = tno.replaceAll("[^0-9,]", "");
%>
<html>
<head><title>MailJunction - Change Tier</title></head>
<body>
<h2>Change Tier</h2>
<% if (tno.length() == 0) { %>
<p>No ticket was chosen.</p>
<% } else { %>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="42">
<input type="hidden" name="tno" value="<%= tno %>">
<p>Tickets: <%= tno %></p>
<p>New tier <select name="tier"><%= UserProfile.getTierDropDown(1, false) %></select></p>
<input type="submit" value="Change">
</form>
<% } %>
<p><a href="FrontController?operation=18">Back to the tickets</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
