<html>
<head><title>MailJunction - Setup wizard</title></head>
<body>
<h2>Setup wizard</h2>
<p>The wizard sets the password of admin, adds a mailbox (a domain profile, whose mail becomes tickets)
and adds the users who answer them.</p>
<p><a href="FrontController?operation=80">Start</a></p>
<p>Or go straight to: <a href="FrontController?operation=83">add a mailbox</a>
 | <a href="FrontController?operation=85">add a user</a></p>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
