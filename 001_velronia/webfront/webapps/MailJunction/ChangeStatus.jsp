<%@ page import="com.velronia.mailjunction.util.ConstructStatusDrop" %>
<%
	// Ticked tickets come as the attribute tno (operation 41), one ticket as the parameter tno (operation 25).
	String tno = (String) request.getAttribute("tno");
	if (tno == null) tno = request.getParameter("tno");
	if (tno == null) tno = "";
	tno = tno.replaceAll("[^0-9,]", "");
%>
<html>
<head><title>MailJunction - Change Status</title></head>
<body>
<h2>Change Status</h2>
<% if (tno.length() == 0) { %>
<p>No ticket was chosen.</p>
<% } else { %>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="26">
<input type="hidden" name="ticketno" value="<%= tno %>">
<p>Tickets: <%= tno %></p>
<p>New status <select name="status"><%= ConstructStatusDrop.getMutualExclusiveStatusOpenSelected() %></select></p>
<p><%= ConstructStatusDrop.getNonMutualExclusiveStatus() %></p>
<input type="submit" value="Change">
</form>
<% } %>
<p><a href="FrontController?operation=18">Back to the tickets</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
