package com.velronia.commons.util.net.smtp;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.EmailBodyBytes;
import com.velronia.commons.net.mail.JavaMailWrapperSendException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.net.DNSLookup;
import com.velronia.commons.util.net.io.DotTerminatedMessageWriter;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;

/**
 * Client side of an SMTP conversation built on the command methods of SMTP; each wrapper turns a
 * reply code into true or false, and sendRawEmail drives a whole delivery from connect to QUIT.
 */
public class SMTPClient	extends SMTP
{


	/**
	* <p> Sets the recepient. This must be an email address.</p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean addRecipient(String address) throws IOException
	{
		// The address is wrapped in angle brackets here, so it must be passed bare; an already
		// bracketed address would be sent with doubled brackets.
		return SMTPReply.isPositiveCompletion(rcpt("<" + address + ">"));
	}


	/**
	* <p> Sets the recepient. This must be an email address.</p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean addRecipient(RelayPath path) throws IOException
	{
		return SMTPReply.isPositiveCompletion(rcpt(path.toString()));
	}


	/**
	* <p> Normalizes line endings: every line of the message is terminated with CRLF.</p>
	*/
	private String normalizeLines(String rawEmail)
	{
		// readLine accepts LF, CR or CRLF, so afterwards every line ends with exactly CRLF,
		// including a last line that had no terminator. Empty input gives an empty string.
		StringBuffer buffer = new StringBuffer(rawEmail.length() + 10);
		LineNumberReader reader = new LineNumberReader(new StringReader(rawEmail));
		while (true)
		{
			String oneLine;
			try
			{
				oneLine = reader.readLine();
			}
			catch (IOException ex)
			{
				// A StringReader is not expected to throw; on an error the lines read so far are
				// returned.
				break;
			}
			if (oneLine == null)
				break;

			buffer.append(oneLine).append("\r\n");
		}
		return buffer.toString();
	}

	/**
	* <p> Reads the server reply of a pending command. Returns true if the reply
	* is a positive completion. </p>
	*/
	public boolean completePendingCommand() throws IOException
	{
		return SMTPReply.isPositiveCompletion(getReply());
	}


	/**
	* <p> Extracts the domain portion of the email address. If the address is empty
	* or does not contain domain information, an empty string is returned</p>
	*/
	public String extractDomain(String email)
	{
		if (email == null || email.trim().length() == 0)
			return "";

		// Splits at the first "@", so "a@b@c" yields "b@c"; surrounding whitespace is kept.
		int pos = email.indexOf("@");
		if (pos < 0)
			return "";
		else
			return email.substring(pos + 1, email.length());
	}


	/**
	* <p> Extracts the requested header from an email message. The method looks for the
	* first line starting with the requested header name (case insensitive) and returns
	* that whole line. If no header matches the crieria then an empty string is returned.
	*
	* If you want to extract the subject: utilhlp.extractHeader("subject", "Subject: my imprtant msg\r\n")
	*
	* Note, this method is NOT for forward/reply email messages!
	* </p>
	*/
	public static String extractHeader(String headerName, String completeHeader)
	{
		String oneLine;
		LineNumberReader reader = new LineNumberReader(new StringReader(completeHeader));
		if (headerName == null)
			return "";

		// The colon is appended so that "subject" matches "Subject:" but not "Subject-Line:";
		// matching ignores case.
		if (headerName.endsWith(":"))
			headerName = headerName.toLowerCase();
		else
			headerName = headerName.toLowerCase() + ":";

		// The scan does not stop at the blank line ending the header, so if a body is passed, a
		// body line can match. Only the first physical line of a folded header is returned.
		for (int i = 0 ; i < 1000; i++)
			// Only the first 1000 lines are scanned
		{
			try
			{
				oneLine = reader.readLine();
				if (oneLine == null)
					return "";

				if (oneLine.toLowerCase().startsWith(headerName))
					return oneLine;
			}
			catch (IOException ex)
			{
				return "";
			}
		}
		return "";
	}


	/**
	* <p> Lists the help information from the server. Returns null if the server
	* does not reply with a positive completion. </p>
	*/
	public String listHelp(String command) throws IOException
	{
		if (SMTPReply.isPositiveCompletion(help(command)))
			return getReplyString();
		else
			return null;
	}


	/**
	* <p> Lists the help information from the server. Returns null if the server
	* does not reply with a positive completion. </p>
	*/
	public String listHelp() throws IOException
	{
		if (SMTPReply.isPositiveCompletion(help()))
			return getReplyString();
		else
			return null;
	}


	/**
	* <p> Used in troubleshooting to log emails that could not be sent to the server.
 	* This method is called from sendRawEmail </p>
	*/
	protected void logFailedAuditTrail(String smtpServer, EmailBodyBytes rawEmailBytes, String to, String from, String reason)
	{
		if (LoggingFW.isDebugEnabled("SMTP_SUCCESS_AUDIT_TRAIL") == false)
			return;
		String subject = "";
		String header = rawEmailBytes.getMessageHeader();
		if (header != null)
			subject = extractHeader("subject", header);
		LoggingFW.log(
			10000,
			"SMTP_FAILURE_AUDIT_TRAIL",
			"[" + TGlob.padStringR("" + lcid, 10, ' ') + "]" + " " + smtpServer + "," + to + "," + from + "," + rawEmailBytes.getRawEmail().length + ",[Failure reason: " + reason + "]," + subject);
	}


	/**
	* << Used in troubleshooting to log messages to the logfile. This method is called when
	* a message has been successfully sent. If logging for the context "SMTP_SUCCESS_AUDIT_TRAIL"
	* is switched off, this tidbits of information is not traopped.
	*/
	protected void logSuccessfulAuditTrail(String smtpServer, EmailBodyBytes rawEmailBytes, String to, String from)
	{
		if (LoggingFW.isDebugEnabled("SMTP_SUCCESS_AUDIT_TRAIL") == false)
			return;
		String subject = "";
		String header = rawEmailBytes.getMessageHeader();
		if (header != null)
			subject = extractHeader("subject", header);
		LoggingFW.log(
			10000,
			"SMTP_SUCCESS_AUDIT_TRAIL",
			"[" + TGlob.padStringR("" + lcid, 10, ' ') + "]" + " " + smtpServer + "," + to + "," + from + "," + rawEmailBytes.getRawEmail().length + "," + subject);
	}


	/**
	* <p> Issues the <u>HELO</u> or <u>EHLO</u> command. It uses the system property
	* "mail.smtp.localhost" or, if that is empty, the local host name as the
	* parameter. The method is designed to be called immediately after a successful connectio
	* </p>
	*/
	public boolean login() throws IOException
	{
		// Sent in HELO or EHLO as the client name; when empty, the host name of the local address
		// is used.
		String name = System.getProperty("mail.smtp.localhost", "");
		if (name == null || name.trim().length() == 0)
		{
			name = getLocalAddress().getHostName();
		}

		if (name == null)
			return false;

		return SMTPReply.isPositiveCompletion(helo(name));
	}


	/**
	* <p> Issues the <u>HELO</u> or <u>EHLO</u> with the given host name</p>
	* <p> If the server does not reply with a positive completion, false is returned </p>
	*/
	public boolean login(String hostname) throws IOException
	{
		return SMTPReply.isPositiveCompletion(helo(hostname));
	}


	/**
	* <p> Issues the end of the conversation with the server. For graceful shutdown,
	* logout and disconnect should be called. </p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean logout() throws IOException
	{
		return SMTPReply.isPositiveCompletion(quit());
	}


	public static void main(String arg[])
	{
		String data = "Subject: Hello\r\n" +
						  "X-SMarshall: 106\r\n" +
						  "\r\n" +
						  "Line 1\r\n" +
						  "Line2\r\n" +
						  ".\r\n";

		SMTPClient client = new SMTPClient();
		try
		{
			client.sendRawEmail("192.168.1.79", new EmailBodyBytes(TGlob.readFileToBytes("c:\\sample.txt")), "recipient@mail.example", "sender@mail.example");
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
	}


	/**
	* <p> Resets the SMTP, aborting any recipient and sender
 	* data. </p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean reset() throws IOException
	{
		return SMTPReply.isPositiveCompletion(rset());
	}


	/**
	* <p> Requests the server to transmit email data. Returns a writer
	* wrapping the connection so that when message body is
	* being written, the data is automatically escaped as per
	* the SMTP specification. Returns null if the server does not
	* accept the DATA command.</p>
	*/
	public Writer sendMessageData() throws IOException
	{
		// DATA is answered with 354, a positive intermediate reply, not a completion; the final
		// reply comes only after the end of the message.
		if (SMTPReply.isPositiveIntermediate(data()) == false)
			return null;
		else
			return new DotTerminatedMessageWriter(_writer);
	}


	/**
	* <p> No-operation. No changes occur anywhere on the server. </p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean sendNoOp() throws IOException
	{
		return SMTPReply.isPositiveCompletion(noop());
	}


	/**
	* <p>Performs a DNS lookup to get the IP address of the SMTP server. Once done,
	* it calls the overloaded sendRawEmail with the resolved IP address</p>
	*/
	public void sendRawEmail(EmailBodyBytes rawEmailBytes, String to, String from) throws VelroniaException
	{
		String domain = extractDomain(to);
		List mxRecords = DNSLookup.getAllIpFromMXRecord("", domain);

		if (mxRecords.size() == 0)
		{
			// An empty MX list gives severity 1 only when "smtp.mxfailure.fatal" is exactly
			// "true"; any other value gives severity 2.
			if (System.getProperty("smtp.mxfailure.fatal", "false").equals("true"))
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, "No MX record found for " + domain);
			else
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_TEMPORARY_ERROR, "No MX record found for " + domain);
		}
		else
		{
			for (int i = 0; i < mxRecords.size(); i++)
			{
				String smtpServer = (mxRecords.get(i)).toString();
				// Skip the loopback address unless "smtp.allowloopback" is set to something other than "false"
				if (smtpServer.equals("127.0.0.1") && System.getProperty("smtp.allowloopback", "false").equals("false"))
					continue;

				try
				{
					sendRawEmail(smtpServer, rawEmailBytes, to, from);
					return;
				}
				catch (JavaMailWrapperSendException mjwse)
				{
					// Severity 2 means this server could not be reached or refused the greeting,
					// so the next MX record is tried; any other severity ends delivery at once.
					if (mjwse.getSeverityLevel() != JavaMailWrapperSendException.SL_TEMPORARY_ERROR)
						throw mjwse;
				}
			}
			// Reached when every MX record was skipped or failed with severity 2.
			throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_TEMPORARY_ERROR, 0, "SMTP Server " + domain + " refused connection");
		}
	}


	/**
	* <p> <code> sendRawEmail</code> sends the raw email to the given SMTP server.
	* The server may be given as "host" or "host:port"; the default port is 25.</p>
	* <p>
	*
	# rawEmailBytes consists of the email message, with header followed by an empty
	#        line, followed by the body.
	# to consists of the recipient address.
	# from consists of the sender address.
	* </p>
	*/
	public void sendRawEmail(String smtpServer, EmailBodyBytes rawEmailBytes, String to, String from) throws VelroniaException
	{
		// Parse out the smtpServer into host and port
		String domain = extractDomain(to);
		int smtpPort = 25;
		// Example: "mx.example:587" connects to mx.example on port 587, and a port that is not a
		// number falls back to 25. If the value does not split into exactly two parts, the whole
		// string stays the host and port 25 is used.
		if (smtpServer.indexOf(":") > 0)
		{
			TokenHolder tk = new TokenHolder(smtpServer, ":");
			if (tk.getTokenCount() == 2)
			{
				smtpServer = tk.getTokenAt(0);
				try
				{
					smtpPort = Integer.parseInt(tk.getTokenAt(1, "25"));
				}
				catch (NumberFormatException ex)
				{
					smtpPort = 25;
				}
			}
		}



		try
		{
			try
			{
				// 300000 ms is a five-minute timeout, set before the connection is opened.
				setSoTimeout(300000);
				connect(smtpServer, smtpPort);
			}
			catch (IOException ioe)
			{
				logFailedAuditTrail(smtpServer, rawEmailBytes, to, from, "No server listening on port " + smtpPort);
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_TEMPORARY_ERROR, 0, "SMTP Server " + domain + " refused connection");
			}
			// After connect, the reply code holds the server greeting, which must be 2xx before
			// HELO is sent.
			if (SMTPReply.isPositiveCompletion(getReplyCode()) == false)
			{
				disconnect();
				logFailedAuditTrail(smtpServer, rawEmailBytes, to, from, "Server refused connection");
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_TEMPORARY_ERROR, getReplyCode(), "SMTP Server " + domain + " refused connection");
			}

			if (login() == false)
			{
				disconnect();
				logFailedAuditTrail(smtpServer, rawEmailBytes, to, from, "HELO or EHLO is not supported");
				// Severity 1 here, so the MX loop stops rather than trying another server.
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, "EHLO or HELO command not supported by the server");
			}
			if (sendSimpleMessage(from, to, rawEmailBytes) == false)
			{
				// Read before logout, because QUIT replaces the last reply string.
				String reply = getReplyString();
				logout();
				disconnect();
				logFailedAuditTrail(smtpServer, rawEmailBytes, to, from, "Unable to send email to the server. " + reply);
				throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, getReplyCode(), "Unable to send email to the server. " + reply);
			}
			logout();
			disconnect();
			logSuccessfulAuditTrail(smtpServer, rawEmailBytes, to, from);
		}
		catch (IOException ex)
		{
			// An I/O error mid-conversation surfaces as a plain VelroniaException, which the MX
			// loop does not catch, so no other server is tried. The connection is closed first.
			try
			{
				if (isConnected())
					disconnect();
			}
			catch (IOException closeFailed)
			{
			}
			throw new VelroniaException(ex.getMessage(), ex);
		}
	}



	/**
	* <p> Sends the message body after the DATA command. The message is written
	* in chunks of 4096 bytes through a dot-terminated writer.
	Important note: The message is expected to be "end line" normalized.
	*/
	public boolean sendShortMessageData(EmailBodyBytes message) throws IOException
	{
		Writer writer = sendMessageData();
		if (writer == null)
			return false;

		int chunkSize = 4096;
		int messageLength = message.getRawEmail().length;

		for (int i = 0; i < messageLength; i += chunkSize)
		{
			// Example: a 10000-byte message is written as 4096, 4096 and 1808 bytes.
			int lastByteLength = ((i + chunkSize) < messageLength) ? chunkSize : (messageLength - i);
			// One char a byte, the charset the SMTP writer encodes with, so every byte goes out as
			// it is even where a chunk ends inside a character.
			writer.write(new String(message.getRawEmail(), i, lastByteLength, "ISO-8859-1"));
		}
		// Closing the writer ends the data, and only then does the server send the final reply
		// read below.
		writer.close();

		return completePendingCommand();
	}



	/**
	* <p> Sends the message to the SMTP server. The message is sent if at least
	* one recipient was accepted.
 	*/
	public boolean sendSimpleMessage(String sender, String recipients[], EmailBodyBytes message) throws IOException
	{
		boolean oneSuccess = false;
		// set the sender
		if (setSender(sender) == false)
			return false;
		for (int i = 0 ; i < recipients.length; i++)
		{
			// A rejected recipient is not fatal; the message goes to whichever recipients were
			// accepted.
			if (addRecipient(recipients[i]))
				oneSuccess = true;
		}

		// With no recipient accepted, DATA is never sent.
		if (oneSuccess == false)
			return false;

		return sendShortMessageData(message);
	}


	/**
	* <p> Sends the message to the SMTP server. </p>
	*/
	public boolean sendSimpleMessage(String sender, String recipient, EmailBodyBytes message) throws IOException
	{
		// set the sender
		if (setSender(sender) == false)
			return false;

		if (addRecipient(recipient) == false)
			return false;

		return sendShortMessageData(message);
	}


	/**
	* <p> Sets the SMTP sender. This must be an email address.
	* The address is enclosed in angular brackets.</p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean setSender(String address) throws IOException
	{
		return SMTPReply.isPositiveCompletion(mail("<" + address + ">"));
	}


	/**
	* <p> Sets the SMTP sender using MAILFROM command with the given relay path. </p>
	* <p> Returns true if the server replies with a positive completion (2xx).
	* Otherwise false is returned</p>
	*/
	public boolean setSender(RelayPath path) throws IOException
	{
		return SMTPReply.isPositiveCompletion(mail(path.toString()));
	}


	/**
	* <p> The verify command is used to verify that the server has the email account. </p>
	* <p> We are looking for the return code
	* of 250 or 251. Otherwise we consider as fail.</p>
	*/
	public boolean verify(String username) throws IOException
	{
		int result = vrfy(username);
		// 250 and 251 count as success; 252 and every other code count as failure.
		return (result == 250 || result == 251);
	}

}
