<%@ page import="java.util.List, java.net.URLEncoder, com.velronia.mailjunction.spellcheck.SpellCheckData" %>
<%@ include file="Escape.jspf" %>
<%
	// S output: the text with each misspelt word marked up as getIncorrectList('&word=W&index=N',event,abcI);
	// S incorrectWords: {positions, words} of the same spell check, whose I-th word gets the layer abcI.
	String output = (String) session.getAttribute("output");
	List found = (List) session.getAttribute("incorrectWords");
	List sugg = (List) request.getAttribute("sugg");
	String currWord = (String) request.getAttribute("currWord");
	String index = request.getParameter("index");
%>
<html>
<head><title>MailJunction - Spell Check</title>
<script type="text/javascript">
// Shows the suggestion layer of a misspelt word where it was clicked; a layer left empty
// (no suggestion list could be made) gives way to the server's list (operation 37).
function getIncorrectList(query, e, layer) {
	e = e || window.event;
	if (e.preventDefault) e.preventDefault();
	if (layer.innerHTML == "") {
		location.href = "FrontController?operation=37" + query;
		return;
	}
	layer.style.left = (e.pageX || e.clientX) + "px";
	layer.style.top = (e.pageY || e.clientY) + "px";
	layer.style.visibility = "visible";
}
</script>
</head>
<body>
<h2>Spell Check</h2>
<% if (output != null) { %>
<p>Click a word in red for suggestions.</p>
<div style="border: 1px solid gray; padding: 5px"><%= output %></div>
<%	if (found != null && found.size() == 2) {
		List positions = (List) found.get(0);
		List words = (List) found.get(1);
		SpellCheckData checker = new SpellCheckData();
		for (int i = 0; i < words.size(); i++) {
			String layer = checker.getFormattedSuggestion(words.get(i).toString(), 5, positions.get(i).toString(), "abc" + i);
%>
<div id="abc<%= i %>" style="position: absolute; visibility: hidden"><%= layer == null ? "" : layer %></div>
<%		}
	}
   } %>
<% if (currWord != null) { %>
<h3>Suggestions for <%= h(currWord) %></h3>
<%	if (sugg == null || sugg.size() == 0) { %><p>None.</p><% } else { %>
<ul>
<%		for (int i = 0; i < sugg.size(); i++) { %>
<li><a href="FrontController?operation=38&currWord=<%= URLEncoder.encode(currWord, "UTF-8") %>&index=<%= h(index) %>&customWord=<%= URLEncoder.encode(sugg.get(i).toString(), "UTF-8") %>"><%= h(sugg.get(i)) %></a></li>
<%		} %>
</ul>
<%	} %>
<form action="FrontController">
<input type="hidden" name="operation" value="38">
<input type="hidden" name="currWord" value="<%= h(currWord) %>">
<input type="hidden" name="index" value="<%= h(index) %>">
<input type="text" name="customWord" value="<%= h(currWord) %>"> <input type="submit" value="Replace">
</form>
<form action="FrontController">
<input type="hidden" name="operation" value="40">
<input type="hidden" name="currWord" value="<%= h(currWord) %>">
<input type="submit" value="Add to the dictionary">
</form>
<% } %>
<p><a href="FrontController?operation=39">Done: back to the message</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
