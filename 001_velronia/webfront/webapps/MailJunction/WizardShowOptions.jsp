<html>
<head><title>MailJunction - Setup wizard: saved</title></head>
<body>
<h2>Setup wizard: saved</h2>
<p>What next?</p>
<p><a href="FrontController?operation=83">Add a mailbox</a></p>
<p><a href="FrontController?operation=85">Add a user</a></p>
<p><a href="FrontController?operation=16">Finish: back to the menu</a></p>
</body>
</html>
