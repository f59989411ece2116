<%@ page import="com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.ruleengine.RuleManager" %>
<%
	String profileId = (String) request.getAttribute("profileId");
%>
<html>
<head><title>MailJunction - Filters</title></head>
<body>
<h2>Filters</h2>
<% if (profileId == null || ProfileManager.getInstance().fetchProfile(profileId) == null) { %>
<p>Choose a domain profile:</p>
<%= ProfileManager.getInstance().getAllProfileLinks("67") %>
<% } else { %>
<p>Rules of profile <b><%= ProfileManager.getInstance().getProfilename(profileId) %></b>, applied to each mail as it is fetched.</p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Rule type</th><th>Rules</th><th></th></tr>
<% for (int type = RuleManager.ATTACHMENT_RULE; type <= RuleManager.SUBJECT_RULE; type++) { %>
<tr>
<td><%= RuleManager.getRuleTypeName(String.valueOf(type)) %></td>
<td><%= RuleManager.getInstance().getRuleTypeCount(type, profileId) %></td>
<td><a href="FrontController?operation=68&profileId=<%= profileId %>&ruleType=<%= type %>">Modify</a></td>
</tr>
<% } %>
</table>
<p><a href="FrontController?operation=67">Other profile</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
