<html>
<head><title>MailJunction - Attach Files</title></head>
<body>
<h2>Attach Files</h2>
<p>The files chosen here are attached to the message, and replace those attached before.</p>
<form action="FrontController?operation=19" method="post" enctype="multipart/form-data">
<p><input type="file" name="file1" size="50"></p>
<p><input type="file" name="file2" size="50"></p>
<p><input type="file" name="file3" size="50"></p>
<input type="submit" value="Attach and go back to the message">
</form>
<p><a href="FrontController?operation=16">Back to the menu</a></p>
</body>
</html>
