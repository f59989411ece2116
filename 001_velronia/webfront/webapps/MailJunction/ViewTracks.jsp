<%@ page import="java.util.List, com.velronia.mailjunction.domain.StatusHolder, com.velronia.mailjunction.domain.UserProfile, com.velronia.mailjunction.domain.UserProfileManager, com.velronia.mailjunction.util.ConstructStatusDrop" %>
<%@ include file="Escape.jspf" %>
<%!
	private static int num(Object o, int dflt) {
		try { return Integer.parseInt(String.valueOf(o)); } catch (NumberFormatException ex) { return dflt; }
	}
%>
<%
	List all = (List) request.getAttribute("AllMessages");
	String profile = (String) request.getAttribute("profile");
	int pageNo = num(request.getAttribute("PageNumber"), 0);
	int totalPages = num(request.getAttribute("TotalPages"), 0);
	int start = num(request.getAttribute("StartRecord"), 0);
	int end = num(request.getAttribute("EndRecord"), 0);
	// The tier filter: the request's own tier (forwarded as an attribute), else the user's tier.
	Object tier = request.getAttribute("tier");
	if (tier == null) tier = session.getAttribute("defaultTier");
%>
<html>
<head><title>MailJunction - Tickets</title></head>
<body>
<h2>Tickets of <%= h(request.getAttribute("profileName")) %></h2>
<% if (all == null) { %>
<p>Tick at least one ticket first.</p>
<p><a href="FrontController?operation=18">Back to the tickets</a></p>
<% } else { %>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="17">
Status <select name="searchStatus"><option value="32767">Any</option><%= ConstructStatusDrop.getSelectedStatusList((String) request.getAttribute("prevStatus")) %></select>
Date <select name="dateRange"><%= ConstructStatusDrop.getSelectedDateFilter((String) request.getAttribute("datefilter")) %></select>
Tier <select name="tier"><%= UserProfile.getTierDropDown(num(tier, 0), true) %></select>
Ticket no (9 digits) <input type="text" name="ticketNo" size="10" value="<%= h(request.getAttribute("ticketNo")) %>">
<input type="submit" value="Show">
</form>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="29">
Search the mails for <input type="text" name="searchWord" size="20">
in <select name="searchIn"><option>All Parts</option><option>Subject</option><option>Body</option></select>
<input type="submit" value="Search">
</form>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="41">
<table border="1" cellpadding="3" cellspacing="0">
<tr><th>&nbsp;</th>
<th><a href="FrontController?operation=43&sortBy=ticket">Ticket</a></th>
<th><a href="FrontController?operation=43&sortBy=status">Status</a></th>
<th><a href="FrontController?operation=43&sortBy=sendername">Sender</a></th>
<th><a href="FrontController?operation=43&sortBy=subject">Subject</a></th>
<th>Mails</th>
<th><a href="FrontController?operation=43&sortBy=tier">Tier</a></th>
<th>Assigned to</th>
<th><a href="FrontController?operation=43&sortBy=lastmail">Last mail</a></th></tr>
<%	for (int i = start; i < end && i < all.size(); i++) {
		StatusHolder t = (StatusHolder) all.get(i);
		if (t == null) continue;
%>
<tr><td><input type="checkbox" name="actType" value="<%= h(t.getTicketNo()) %>"></td>
<td><a href="FrontController?operation=15&trackid=<%= h(t.getTicketNo()) %>"><%= h(t.getTicketNo()) %></a></td>
<td><%= t.getStatusString() %></td>
<td><%= h(t.getSenderName()) %></td>
<td><%= h(t.getSubject()) %></td>
<td><%= t.getCountMail() %></td>
<td><%= t.getTier() %></td>
<td><%= h(t.getAssignedUserFullName()) %></td>
<td><%= h(t.getDateString()) %></td></tr>
<%	} %>
</table>
<p>Page <%= pageNo + 1 %> of <%= totalPages + 1 %>:
<%	for (int p = 0; p <= totalPages; p++) { %>
<% if (p == pageNo) { %><b><%= p + 1 %></b><% } else { %><a href="FrontController?operation=18&page=<%= p %>"><%= p + 1 %></a><% } %>
<%	} %></p>
<p>Ticked tickets:
<input type="submit" name="submitBtn" value="Close Ticket">
<input type="submit" name="submitBtn" value="Delete Ticket">
<input type="submit" name="submitBtn" value="Change Status">
<input type="submit" name="submitBtn" value="Change Tier">
<select name="lstAssigned"><%= UserProfileManager.getInstance().getAllProfileNamesAsHtmlOptions(profile) %></select>
<input type="submit" name="submitBtn" value="AssignUser"></p>
</form>
<p><a href="FrontController?operation=27">New message</a>
| <a href="FrontController?operation=11">Check this mailbox now</a>
| <a href="FrontController?operation=44">Check all mailboxes</a>
| <a href="FrontController?operation=10&profile=<%= h(profile) %>">Other profile</a></p>
<% } %>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
