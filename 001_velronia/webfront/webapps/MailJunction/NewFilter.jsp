<%@ page import="com.velronia.commons.util.TGlob, com.velronia.mailjunction.domain.ProfileManager, com.velronia.mailjunction.domain.UserProfileManager, com.velronia.mailjunction.ruleengine.RuleManager" %>
<%!
	// The worker sets these as attributes (edit, or a form sent back with an error); a new rule
	// (operation 69) brings profileId and ruleType as parameters.
	private String val(HttpServletRequest req, String name) {
		Object o = req.getAttribute(name);
		if (o == null) o = req.getParameter(name);
		return o == null ? "" : o.toString();
	}
%>
<%
	String profileId = val(request, "profileId");
	String ruleType = val(request, "ruleType");
	String ruleId = val(request, "ruleId");
	String statusVal = val(request, "statusVal");
	String userVal = val(request, "userVal");
	String profileVal = val(request, "profileVal");
	String error = (String) request.getAttribute("Error");
	// A saved rule keeps its type: operation 70 looks it up by type and id.
	boolean editing = ruleId.length() > 0 && !ruleId.equals("0");
%>
<html>
<head><title>MailJunction - Filter Rule</title></head>
<body>
<h2><%= editing ? "Edit" : "New" %> <%= RuleManager.getRuleTypeName(ruleType) %> rule</h2>
<% if (error != null) { %><ul><%= error %></ul><% } %>
<% if (ProfileManager.getInstance().fetchProfile(profileId) != null) { %>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="70">
<input type="hidden" name="profileId" value="<%= profileId %>">
<input type="hidden" name="ruleId" value="<%= ruleId.length() == 0 ? "0" : ruleId %>">
<table>
<tr><td>Profile</td><td><%= ProfileManager.getInstance().getProfilename(profileId) %></td></tr>
<tr><td>Rule type</td><td>
<% if (editing) { %>
<input type="hidden" name="ruleType" value="<%= ruleType %>"><%= RuleManager.getRuleTypeName(ruleType) %>
<% } else { %>
<select name="ruleType">
<% for (int type = RuleManager.ATTACHMENT_RULE; type <= RuleManager.SUBJECT_RULE; type++) { %>
<option value="<%= type %>" <%= String.valueOf(type).equals(ruleType) ? "selected" : "" %>><%= RuleManager.getRuleTypeName(String.valueOf(type)) %></option>
<% } %>
</select>
<% } %>
</td></tr>
<tr><td>Search for (regular expression)</td><td><input type="text" name="searchFor" size="40" value="<%= TGlob.fixHtmlString(val(request, "searchFor")) %>"></td></tr>
<tr><td>Match case</td><td><select name="matchCase">
<option value="No">No</option>
<option value="Yes" <%= "Yes".equals(val(request, "matchCase")) ? "selected" : "" %>>Yes</option>
</select></td></tr>
<tr><td colspan="2">When a mail matches:</td></tr>
<tr><td><input type="checkbox" name="doOption" value="status" <%= statusVal.length() > 0 ? "checked" : "" %>> Change status to</td>
<td><select name="statusDrop">
<option value="2">Close ticket</option>
<option value="delete" <%= "delete".equals(statusVal) ? "selected" : "" %>>Delete ticket</option>
</select></td></tr>
<tr><td><input type="checkbox" name="doOption" value="assignUser" <%= userVal.length() > 0 ? "checked" : "" %>> Assign to</td>
<td><select name="userDrop"><%= UserProfileManager.getInstance().getAllProfileNamesAsHtmlOptions(profileId, userVal) %></select></td></tr>
<tr><td><input type="checkbox" name="doOption" value="profile" <%= profileVal.length() > 0 ? "checked" : "" %>> Change profile to</td>
<td><select name="profileDrop"><%= ProfileManager.getInstance().getAllProfileNamesAsHtmlOptions(profileVal) %></select></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="FrontController?operation=68&profileId=<%= profileId %>&ruleType=<%= ruleType %>">Back to rules</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
