<%@ page import="com.velronia.commons.util.TGlob, java.util.Vector, com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.ruleengine.RuleData, com.velronia.mailjunction.ruleengine.RuleManager" %>
<%
	// Operation 68 brings profileId and ruleType as parameters; 70, 72 and 73 as attributes.
	String profileId = (String) request.getAttribute("profileId");
	if (profileId == null) profileId = request.getParameter("profileId");
	String ruleType = (String) request.getAttribute("ruleType");
	if (ruleType == null) ruleType = request.getParameter("ruleType");
	Vector rules = null;
	if (profileId != null && ruleType != null && ProfileManager.getInstance().fetchProfile(profileId) != null) {
		rules = RuleManager.getInstance().getRules(profileId, ruleType);
	}
%>
<html>
<head><title>MailJunction - Modify Filter</title></head>
<body>
<h2><%= RuleManager.getRuleTypeName(ruleType) %> rules</h2>
<% if (rules != null) { %>
<p>Profile <b><%= ProfileManager.getInstance().getProfilename(profileId) %></b></p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Search for</th><th>Match case</th><th>Action</th><th></th></tr>
<% for (int i = 0; i < rules.size(); i++) {
	RuleData rule = (RuleData) rules.get(i);
	String ruleLink = "FrontController?operation=71&profileId=" + profileId + "&ruleType=" + ruleType + "&ruleId=" + rule.getRuleId(); %>
<tr>
<td><%= TGlob.fixHtmlString(rule.getSearchFor()) %></td>
<td><%= rule.getFormattedMatchCase() %></td>
<td><%= rule.getActionDescription() %></td>
<td><a href="<%= ruleLink %>&do=edit">Edit</a> <a href="<%= ruleLink %>&do=delete">Delete</a></td>
</tr>
<% } %>
<% if (rules.size() == 0) { %><tr><td colspan="4">No rules</td></tr><% } %>
</table>
<p><a href="FrontController?operation=69&profileId=<%= profileId %>&ruleType=<%= ruleType %>">New rule</a></p>
<p><a href="FrontController?operation=67&profileId=<%= profileId %>">Back to filters</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
