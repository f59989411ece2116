<%@ page import="com.velronia.mailjunction.domain.ProfileManager" %>
<html>
<head><title>MailJunction - Search Index</title></head>
<body>
<h2>Search index</h2>
<p>The search index is kept up to date as mail arrives. Rebuild it from the stored mail of a profile:</p>
<%= ProfileManager.getInstance().getAllProfileLinks("56") %>
<p><a href="FrontController?operation=60">Rebuild the index of every profile</a></p>
<p><a href="FrontController?operation=16">Back to menu</a></p>
</body>
</html>
