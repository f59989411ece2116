<%@ page import="com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.msgtemplates.MessageTemplate" %>
<%@ include file="Escape.jspf" %>
<%
	// Editing (operation 50) brings TheTemplate; a new template (operation 48) brings nothing.
	MessageTemplate t = (MessageTemplate) request.getAttribute("TheTemplate");
	boolean editing = t != null;
	if (t == null) t = new MessageTemplate();
	String profiles = t.getAssociatedProfile();
%>
<html>
<head><title>MailJunction - Template</title></head>
<body>
<h2><%= editing ? "Edit template" : "New template" %></h2>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="49">
<table>
<tr><td>Name</td><td><input type="text" name="txtFriendlyName" size="40" value="<%= h(t.getFriendlyName()) %>" <%= editing ? "readonly" : "" %>></td></tr>
<tr><td>Profiles</td><td><select name="lstProfiles">
<option value="<%= MessageTemplate.ALL_PROFILES %>">All profiles</option>
<%= ProfileManager.getInstance().getAllProfileNamesAsHtmlOptions(profiles) %>
</select></td></tr>
<tr><td>Always applied</td><td><input type="checkbox" name="chkAlwaysOn" <%= t.isAlwaysApply() ? "checked" : "" %>> put at the top of every reply and new message</td></tr>
<tr><td valign="top">Text</td><td><textarea name="txtTemplate" rows="12" cols="70"><%= h(t.getText()) %></textarea></td></tr>
</table>
<p>The text may hold <%= MessageTemplate.FIRST_NAME %>, <%= MessageTemplate.LAST_NAME %>, <%= MessageTemplate.FULL_NAME %>,
<%= MessageTemplate.EMAIL_ADDRESS %>, <%= MessageTemplate.TODAYS_DATE %> and <%= MessageTemplate.TICKET_NO %>.</p>
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=47">Back to the templates</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
