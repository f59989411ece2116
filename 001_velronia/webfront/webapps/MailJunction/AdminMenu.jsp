<%@ page import="com.velronia.mailjunction.domain.Profile" %>
<%@ page import="com.velronia.mailjunction.domain.ProfileManager" %>
<%
	Profile[] mailboxes = ProfileManager.getInstance().fetchAllProfiles();
%>
<!DOCTYPE HTML PUBLIC "-//W3C//DTD HTML 4.01 Transitional//EN">
<html>
<head><title>MailJunction - Administration</title></head>
<body>
<h2>MailJunction administration</h2>

<h3>Tickets</h3>
<ul>
<% for (int i = 0; i < mailboxes.length; i++) { %>
<li><a href="FrontController?operation=10.1&amp;profile=<%= mailboxes[i].getProfileId() %>"><%= mailboxes[i].getProfileDesc() %></a></li>
<% } %>
<% if (mailboxes.length == 0) { %><li>No mailbox yet: add one under Mailboxes or with the setup wizard.</li><% } %>
<li><a href="FrontController?operation=44">Check all mailboxes for new mail now</a></li>
<li><a href="FrontController?operation=47">Message templates</a></li>
</ul>

<h3>Filters</h3>
<% String filterLinks = ProfileManager.getInstance().getAllProfileLinks("67"); %>
<%= filterLinks.length() == 0 ? "<p>No mailbox yet.</p>" : filterLinks %>

<h3>Users and mailboxes</h3>
<ul>
<li><a href="FrontController?operation=3">Users</a></li>
<li><a href="FrontController?operation=6">Mailboxes</a></li>
<li><a href="FrontController?operation=79">Setup wizard</a></li>
<li><a href="FrontController?operation=61">Admin password</a></li>
</ul>

<h3>Search index and archive</h3>
<ul>
<li><a href="FrontController?operation=55">Search index</a></li>
<li><a href="FrontController?operation=57">Archive</a></li>
</ul>

<h3>Reports</h3>
<ul>
<li><a href="FrontController?operation=28">Mailbox report</a></li>
<li><a href="ServerStatus.jsp">Server status and report settings</a></li>
<li><a href="FrontController?operation=77">Send the admin summary now</a></li>
</ul>

<h3>Server</h3>
<ul>
<li><a href="FrontController?operation=45">Server settings</a></li>
<li><a href="FrontController?operation=53">Check for updates</a></li>
<li><a href="FrontController?operation=78">Fix broken ticket status lines</a></li>
<li><a href="FrontController?operation=91">Move stored mail into the file manager store</a></li>
<li><a href="FrontController?operation=63">Restart the server</a></li>
<li><a href="FrontController?operation=terminate" onclick="return confirm('Stop the server?')">Stop the server</a></li>
<li><a href="FrontController?operation=65">Licence</a></li>
<li><a href="FrontController?operation=64">About MailJunction</a></li>
</ul>
</body>
</html>
