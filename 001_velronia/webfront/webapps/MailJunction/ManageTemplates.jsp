<%@ page import="java.util.List, com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.msgtemplates.MessageTemplate, com.velronia.mailjunction.msgtemplates.TemplateManager" %>
<%@ include file="Escape.jspf" %>
<html>
<head><title>MailJunction - Templates</title></head>
<body>
<h2>Templates</h2>
<table border="1" cellpadding="3" cellspacing="0">
<tr><th>Name</th><th>Profiles</th><th>Always applied</th><th>&nbsp;</th></tr>
<%
	List templates = TemplateManager.getInstance().getAllTemplates();
	for (int i = 0; i < templates.size(); i++) {
		MessageTemplate t = (MessageTemplate) templates.get(i);
		String profiles = t.getAssociatedProfile();
		if (MessageTemplate.ALL_PROFILES.equals(profiles)) {
			profiles = "All";
		} else if (ProfileManager.getInstance().fetchProfile(profiles) != null) {
			profiles = ProfileManager.getInstance().getProfilename(profiles);
		}
%>
<tr>
  <td><%= h(t.getFriendlyName()) %></td>
  <td><%= h(profiles) %></td>
  <td><%= t.isAlwaysApply() ? "Yes" : "No" %></td>
  <td><a href="FrontController?operation=50&fname=<%= t.getFriendlyNameForWeb() %>">Edit</a>
    | <a href="FrontController?operation=51&fname=<%= t.getFriendlyNameForWeb() %>">Delete</a></td>
</tr>
<%	} %>
</table>
<p><a href="FrontController?operation=48">New template</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
