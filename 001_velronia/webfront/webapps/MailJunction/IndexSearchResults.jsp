<%@ page import="java.util.List, com.velronia.commons.util.TGlob, com.velronia.mailjunction.domain.IndexResultBean" %>
<%
	List results = (List) request.getAttribute("AllMessages");
	String profileName = (String) request.getAttribute("profileName");
	String searchWord = (String) request.getAttribute("searchWord");
	String searchIn = (String) request.getAttribute("searchIn");
	int pageNo = 0, totalPages = 0, recordsPerPage = 1, start = 0, end = 0;
	if (results != null) {
		pageNo = Integer.parseInt((String) request.getAttribute("PageNumber"));
		totalPages = Integer.parseInt((String) request.getAttribute("TotalPages"));
		recordsPerPage = Integer.parseInt((String) request.getAttribute("RecordsPerPage"));
		start = Integer.parseInt((String) request.getAttribute("StartRecord"));
		end = Integer.parseInt((String) request.getAttribute("EndRecord"));
	}
	String[] parts = {"All Parts", "Subject", "Body"};
%>
<html>
<head><title>MailJunction - Search Results</title></head>
<body>
<h2>Search results<%= profileName == null ? "" : " in " + profileName %></h2>
<form action="FrontController" method="post">
<input type="hidden" name="operation" value="29">
Search for <input type="text" name="searchWord" value="<%= searchWord == null ? "" : TGlob.fixHtmlString(searchWord) %>">
in <select name="searchIn">
<% for (int i = 0; i < parts.length; i++) { %>
<option <%= parts[i].equals(searchIn) ? "selected" : "" %>><%= parts[i] %></option>
<% } %>
</select>
<input type="submit" value="Search">
</form>
<% if (results != null) { %>
<p><%= results.size() %> ticket(s) found.
Sort by <a href="FrontController?operation=31&sortby=rank">rank</a>
| <a href="FrontController?operation=31&sortby=date">date</a>
| <a href="FrontController?operation=31&sortby=ticket">ticket</a>
| <a href="FrontController?operation=31&sortby=subject">subject</a></p>
<table border="1" cellspacing="0" cellpadding="3">
<tr><th>Ticket</th><th>Subject</th><th>Date</th><th>Mails</th><th>Score</th><th>Text</th></tr>
<% for (int i = start; i < end; i++) {
	IndexResultBean bean = (IndexResultBean) results.get(i); %>
<tr>
<td><a href="FrontController?operation=15&trackid=<%= bean.getTicketNo() %>"><%= bean.getTicketNo() %></a></td>
<td><%= TGlob.fixHtmlString(bean.getSubject()) %></td>
<td><%= bean.getDateTOString() %></td>
<td><%= bean.getNoOfMail() %></td>
<td><%= bean.getScoreToPercentageString() %></td>
<td><%= TGlob.fixHtmlString(bean.getBody()) %></td>
</tr>
<% } %>
</table>
<p>Page
<% for (int p = 0; p <= totalPages; p++) { %>
<% if (p == pageNo) { %><b><%= p + 1 %></b><% } else { %><a href="FrontController?operation=30&page=<%= p %>"><%= p + 1 %></a><% } %>
<% } %>
</p>
<% } %>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
