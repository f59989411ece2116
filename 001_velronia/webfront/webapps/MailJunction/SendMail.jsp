<%@ page import="com.velronia.mailjunction.util.ConstructStatusDrop" %>
<%@ include file="Escape.jspf" %>
<%!
	private static String a(HttpServletRequest req, String name) {
		Object o = req.getAttribute(name);
		return o == null ? "" : o.toString();
	}
%>
<%
	// To, Cc, Bcc, From, Subject, trackid, ticketStatus and fileName come HTML-escaped; OldBody is raw.
	String body = (String) request.getAttribute("OldBody");
	// Back from the spell check (operation 39): the checked text is in the session, not in OldBody.
	String checked = (String) session.getAttribute("originalText");
	if (checked != null && session.getAttribute("output") == null) {
		body = checked;
		session.removeAttribute("originalText");
	}
	String templates = (String) request.getAttribute("templateOptions");
	String attachments = (String) request.getAttribute("AttachmentString");
%>
<html>
<head><title>MailJunction - Send Mail</title></head>
<body>
<h2><%= a(request, "trackid").length() > 0 ? "Reply to ticket " + a(request, "trackid") : "New message" %></h2>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="14">
<input type="hidden" name="trackId" value="<%= a(request, "trackid") %>">
<input type="hidden" name="fileName" value="<%= a(request, "fileName") %>">
<table>
<tr><td>From</td><td><input type="text" name="from" size="60" value="<%= a(request, "From") %>"></td></tr>
<tr><td>To</td><td><input type="text" name="to" size="60" value="<%= a(request, "To") %>"></td></tr>
<tr><td>Cc</td><td><input type="text" name="cc" size="60" value="<%= a(request, "Cc") %>"></td></tr>
<tr><td>Bcc</td><td><input type="text" name="bcc" size="60" value="<%= a(request, "Bcc") %>"></td></tr>
<tr><td>Subject</td><td><input type="text" name="subject" size="60" value="<%= a(request, "Subject") %>"></td></tr>
<% if (attachments != null && attachments.length() > 0) { %>
<tr><td>Attachments</td><td><%= attachments %></td></tr>
<% } %>
<% if (templates != null) { %>
<tr><td>Template</td><td><select name="lstFriendlyNames"><%= templates %></select>
<input type="submit" name="btnSend" value="Apply"></td></tr>
<% } %>
<tr><td valign="top">Message</td><td><textarea name="Body" rows="20" cols="80"><%= h(body) %></textarea></td></tr>
<tr><td>Ticket status</td><td><select name="statusTicket"><%= ConstructStatusDrop.getAvailableStatusAsHtmlOptions(a(request, "ticketStatus")) %></select>
<%= ConstructStatusDrop.getNonMutualExclusiveStatus() %></td></tr>
</table>
<input type="submit" name="btnSend" value="Send Message">
<input type="submit" name="btnSend" value="Spell Check">
<input type="submit" name="btnSend" value="Attach Files">
</form>
<p><a href="FrontController?operation=18">Back to the tickets</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
