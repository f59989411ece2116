<%@ page import="java.util.List, java.net.URLEncoder" %>
<%@ include file="Escape.jspf" %>
<%
	// The plain page of the spell check: the misspelt words of S incorrectWords as links
	// (operation 37), for browsers without JavaScript; operation 14.1 opens the JavaScript page.
	String output = (String) session.getAttribute("output");
	List found = (List) session.getAttribute("incorrectWords");
%>
<html>
<head><title>MailJunction - Spell Check</title></head>
<body>
<h2>Spell Check</h2>
<% if (output != null) { %>
<div style="border: 1px solid gray; padding: 5px"><%= output %></div>
<%	if (found != null && found.size() == 2 && ((List) found.get(1)).size() > 0) {
		List positions = (List) found.get(0);
		List words = (List) found.get(1); %>
<p>Misspelt words:
<%		for (int i = 0; i < words.size(); i++) { %>
<a href="FrontController?operation=37&word=<%= URLEncoder.encode(words.get(i).toString(), "UTF-8") %>&index=<%= positions.get(i) %>"><%= h(words.get(i)) %></a>
<%		} %></p>
<%	} else { %>
<p>No misspelt word was found.</p>
<%	} %>
<p><a href="FrontController?operation=14.1">Check with suggestions at each word</a></p>
<% } %>
<p><a href="FrontController?operation=39">Done: back to the message</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
