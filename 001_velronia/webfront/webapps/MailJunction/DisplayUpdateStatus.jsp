<%@ page import="com.velronia.mailjunction.util.AutoUpdateStatus" %>
<% AutoUpdateStatus st = AutoUpdateStatus.getInstance();
   int status = st.getStatus(); %>
<html>
<head><title>MailJunction - Update status</title>
<% if (status != AutoUpdateStatus.COMPLETED) { %><meta http-equiv="refresh" content="5;URL=DisplayUpdateStatus.jsp"><% } %>
</head>
<body>
<h2>Downloading the update</h2>
<% if (status == AutoUpdateStatus.COMPLETED) { %>
<p><b>All files are downloaded. The server is restarting with the update; log in again in a minute.</b></p>
<p><a href="FrontController?operation=0">Log in</a></p>
<% } else if (status == AutoUpdateStatus.DOWNLOADING) { %>
<table>
<tr><td>Files to download</td><td><%= st.getTotalDownloadCount() %></td></tr>
<tr><td>Current file</td><td><%= st.getCurrentResourceName() %> (<%= st.getCurrentSize() %> bytes)</td></tr>
<tr><td>Downloaded</td><td><%= st.getBytesDownloaded() %> bytes, <%= st.getCurrentPercentDone() %>%</td></tr>
<tr><td>Total</td><td><%= st.getTotalPercentDone() %>%</td></tr>
</table>
<% } else { %>
<p>Waiting for the download to start. This page refreshes itself.</p>
<% } %>
<% if (st.getErrorMessages().length() > 0) { %><p>Errors:</p><pre><%= st.getErrorMessages() %></pre><% } %>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
