package com.velronia.commons.util.net;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

 /**
 * A simple program to connect to a mail server and gather info
 */
public class EmailValidator {

	// The server accepted the recipient
	public static final int SUCCESS = 1;

	// Error condition...
	public static final int ERROR = 0;

	// Error condition... cannot find MX record
	public static final int UNKNOWN_HOST = 3;

	// This is not an error condition - the user is invalid is is known to the server
	public static final int UNKNOWN_USER = 2;

	// This is a big problem. The server accepts all users.
	public static final int ACCEPTS_INVALID_USERS = 4;

	/**
	 * This is static, so the two-argument constructor sets the domain for every instance. The
	 * one-argument constructor reads the system property only while the value is still null.
	 */
	private static String testingDomain = null;

	public final static String LOG_STR = "com.velronia.commons.util.net.EmailValidator";

	private EmailValidationViewer viewer = null;

	// ---------------------------------------------------------------------------
	public EmailValidator(EmailValidationViewer view, String testingDomain) {
		this.testingDomain = testingDomain;
		this.viewer = view;
	}

	// ---------------------------------------------------------------------------
	public EmailValidator(EmailValidationViewer view) {
		if (testingDomain == null) {
			testingDomain = System.getProperty("EmailValidator.TestingDomain", "mailtest.example");
		}
		this.viewer = view;
	}

	// ---------------------------------------------------------------------------
	/**
	 * @param emailAddress
	 * @param port
	 * @return One of 0 (error), 1 (success), 2 (unknown user), 3 (unable to find MX record),
	 *         4 (server accepts invalid users)
	 */
	public int checkEmail(String emailAddress, int port) {

		// Extract domain name from the given email address
		String domainName = extractDomain(emailAddress);
		String userName = extractUsername(emailAddress);

		// A CR or LF in the address would end the RCPT line early and start another SMTP command,
		// so such addresses are rejected. Malformed addresses report UNKNOWN_HOST, the same code
		// as a missing MX record.
		if (domainName == null || domainName.trim().length() == 0 || userName == null || userName.trim().length() == 0
				|| emailAddress.indexOf('\r') >= 0 || emailAddress.indexOf('\n') >= 0) {
			reportReceived("Invalid email address. ");
			return UNKNOWN_HOST;
		}

		// Get the IP address of the MX record for the given domain name
		String smtpHost = DNSLookup.getIpFromMXRecord("", domainName);

		if (smtpHost == null || smtpHost.trim().length() == 0) {
			reportReceived("No MX record found for domain " + domainName);
			return UNKNOWN_HOST;
		}

		String myhostName = null;
		try {
			// Build the local host name used in EHLO/HELO
			myhostName = InetAddress.getLocalHost().getHostName();
			// A bare local host name gets the testing domain appended for EHLO, e.g. "build1"
			// becomes "build1." followed by testingDomain.
			if (myhostName.indexOf(".") == -1) {
				myhostName = myhostName + "." + EmailValidator.testingDomain;
			}
		} catch (UnknownHostException ex1) {
			myhostName = "localhost";
		}
		Socket socket = null;
		try {
			// Open the socket with 10 seconds timeout
			socket = new Socket(smtpHost, port);
			// The timeout applies to each read, so a silent server causes an IOException after 10
			// seconds and ERROR is returned. The connect in the constructor above is not covered
			// by it.
			socket.setSoTimeout(10000);

			// Prepare reader and writer for communication
			LineNumberReader input = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter output = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));

			// Read from the server
			// Normally, first response is 220
			String lineRead = null;
			String lineOut = null;
			// The greeting is reported but not checked, so a greeting other than 220 still leads
			// to EHLO.
			lineRead = input.readLine();
			reportReceived(lineRead);

			// Send EHLO command. If this fails, try HELO
			lineOut = "EHLO " + myhostName + "\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Reads EHLO reply lines until the final one, which has a space after the code. "250-"
			// continuation lines and extra 220 lines are skipped. A 500 reply sends HELO, and the
			// loop then waits for its reply.
			do {
				lineRead = input.readLine();
				reportReceived(lineRead);
				if (lineRead == null || lineRead.length() < 3) {
					break;
				}

				// Sending HELO
				if (lineRead.startsWith("500")) {
					lineOut = "HELO " + myhostName + "\r\n";
					reportSent(lineOut);
					output.print(lineOut);
					output.flush();
				} else if (lineRead.startsWith("220")) {
					continue;
				} else if (lineRead.charAt(3) == ' ') {
					break;
				}

			} while (true);

			// Send MAIL command - does not matter what the domain is really
			lineOut = "MAIL FROM: <someuser@" + testingDomain + ">\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Receive response
			lineRead = input.readLine();
			// The MAIL reply is reported but not checked.
			reportReceived(lineRead);

			// Test the server for valid users
			lineOut = "RCPT TO: <invaliduser00xx00@" + domainName + ">\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Receive response...
			lineRead = input.readLine();
			reportReceived(lineRead);

			// A made-up mailbox is probed first. If the server accepts it, an accept for the real
			// address proves nothing.
			int acceptsJunk = interpretResponse(lineRead);

			// Send RCPT command
			lineOut = "RCPT TO: <" + emailAddress + ">\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Receive response
			lineRead = input.readLine();
			reportReceived(lineRead);
			int result = interpretResponse(lineRead);
			// This overrides even an ERROR or UNKNOWN_USER result for the real address.
			if (acceptsJunk == SUCCESS) {
				result = ACCEPTS_INVALID_USERS;
			}

			// Send QUIT command
			lineOut = "QUIT\r\n";
			// QUIT is sent, and its reply is not read before closing.
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Close resources
			input.close();
			output.close();
			socket.close();

			return result;

		} catch (IOException ex) {
			// Any I/O failure, such as a refused connection or a read timeout, gives ERROR.
			LoggingFW.log(10000, this, ex.getMessage());
			reportReceived("ERROR: " + ex.getMessage());
			close(socket);
			return ERROR;
		}
	}

	// ---------------------------------------------------------------------------
	public int checkEmail(String emailAddress) {
		// Port 25 is the standard SMTP port.
		return checkEmail(emailAddress, 25);
	}

	// ---------------------------------------------------------------------------
	public boolean checkForOpenRelay(String domainName, int port) throws VelroniaException {
		if (domainName == null || domainName.trim().length() == 0) {
			throw new VelroniaException("Invalid domain name / IP Address");
		}

		String smtpHost = null;
		// An IP literal is used directly. Anything else is resolved through its MX record.
		if (TGlob.isValidIP(domainName)) {
			smtpHost = domainName;
		} else {
			// Get the IP address of the MX record for the given domain name
			smtpHost = DNSLookup.getIpFromMXRecord("", domainName);
		}

		if (smtpHost == null || smtpHost.trim().length() == 0) {
			throw new VelroniaException("No MX record found for domain " + domainName);
		}

		String myhostName = null;
		try {
			// Build the local host name used in EHLO/HELO
			myhostName = InetAddress.getLocalHost().getHostName();
			if (myhostName.indexOf(".") == -1) {
				myhostName = myhostName + "." + EmailValidator.testingDomain;
			}
		} catch (UnknownHostException ex1) {
			myhostName = "localhost";
		}
		Socket socket = null;
		try {
			// Open the socket with 30 seconds timeout
			socket = new Socket(smtpHost, port);
			socket.setSoTimeout(30000);

			// Prepare reader and writer for communication
			LineNumberReader input = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter output = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));

			// Read from the server
			// Normally, first response is 220
			String lineRead = null;
			String lineOut = null;
			lineRead = input.readLine();
			reportReceived(lineRead);

			// Send EHLO command. If this fails, try HELO
			lineOut = "EHLO " + myhostName + "\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			do {
				lineRead = input.readLine();
				reportReceived(lineRead);
				if (lineRead == null || lineRead.length() < 3) {
					break;
				}

				// Sending HELO
				if (lineRead.startsWith("5")) {
					lineOut = "HELO " + myhostName + "\r\n";
					reportSent(lineOut);
					output.print(lineOut);
					output.flush();
				} else if (lineRead.startsWith("220")) {
					continue;
				} else if (lineRead.charAt(3) == ' ') {
					break;
				}

			} while (true);

			// Send MAIL command - does not matter what the domain is really
			lineOut = "MAIL FROM: <someuser@" + testingDomain + ">\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Response...
			lineRead = input.readLine();
			reportReceived(lineRead);

			// Test the server for valid users
			lineOut = "RCPT TO: <AnInvalidUser@xyz.net>\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			// Receive response...
			lineRead = input.readLine();
			reportReceived(lineRead);

			int acceptsRelay = interpretResponse(lineRead);
			boolean result = (acceptsRelay == SUCCESS);

			// All set, lets quit
			lineOut = "QUIT\r\n";
			reportSent(lineOut);
			output.print(lineOut);
			output.flush();

			input.close();
			output.close();
			socket.close();

			// ERROR covers no reply, a non-numeric code, or a code outside the lists in
			// interpretResponse. It is raised after the connection is closed, so no true or false
			// is returned for it.
			if (acceptsRelay == ERROR) {
				throw new VelroniaException("Unknown error occurred while checking for open relay");
			}

			return result;

		} catch (IOException ex) {
			close(socket);
			throw new VelroniaException("ERROR: " + ex.getMessage(), ex);
		}
	}

	// ---------------------------------------------------------------------------
	public static String extractDomain(String email) {
		if (email == null || email.trim().length() == 0) {
			return "";
		}
		int pos = email.indexOf("@");
		if (pos < 0) {
			return "";
		}
		// Everything after the first @, so "a@b@c" gives "b@c".
		return email.substring(pos + 1, email.length());
	}

	// ---------------------------------------------------------------------------
	public static String extractUsername(String email) {
		if (email == null || email.trim().length() == 0) {
			return "";
		}
		int pos = email.indexOf("@");
		if (pos < 0) {
			return "";
		}
		// Everything before the first @. This is empty for an address that starts with @.
		return email.substring(0, pos);
	}

	// ---------------------------------------------------------------------------
	public class SMTPServerInfo {
		public String greeting;
		public ArrayList extensions;
		public String domainName;
		public String ipAddress;

		public SMTPServerInfo() {
			extensions = new ArrayList(10);
		}
	}

	public SMTPServerInfo getSMTPServerInfo(String smtpHost, int port) throws VelroniaException {

		SMTPServerInfo result = new SMTPServerInfo();
		result.ipAddress = smtpHost;

		String myhostName = null;
		try {
			// Build the local host name used in EHLO
			myhostName = InetAddress.getLocalHost().getHostName();
			if (myhostName.indexOf(".") == -1) {
				// This method qualifies the name with a fixed domain, not testingDomain.
				myhostName = myhostName + ".xyz.com";
			}
		} catch (UnknownHostException ex1) {
			myhostName = "localhost";
		}
		Socket socket = null;
		try {
			// Open the socket with 10 seconds timeout
			socket = new Socket(smtpHost, port);
			socket.setSoTimeout(10000);

			// Prepare reader and writer for communication
			LineNumberReader input = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter output = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));

			// Read from the server
			// Normally, first response is 220
			String lineRead = null;
			String lineOut = null;
			lineRead = input.readLine();
			result.greeting = lineRead;

			// Send EHLO command. Get all supported extensions
			lineOut = "EHLO " + myhostName + "\r\n";
			output.print(lineOut);
			output.flush();

			// Each non-final EHLO line is stored whole with its code, e.g. "250-SIZE 1000". The
			// final line, with a space after the code, ends the loop without being added.
			do {
				lineRead = input.readLine();
				if (lineRead == null || lineRead.length() < 3) {
					break;
				}

				if (lineRead.startsWith("220")) {
					// This should not happen
					System.out.println(lineRead);
					continue;
				} else if (lineRead.charAt(3) == ' ') {
					break;
				} else {
					result.extensions.add(lineRead);
				}

			} while (true);

			// All set, lets quit
			lineOut = "QUIT\r\n";
			output.print(lineOut);
			output.flush();

			// Close resources
			input.close();
			output.close();
			socket.close();

			return result;

		} catch (IOException ex) {
			LoggingFW.log(10000, this, ex.getMessage());
			close(socket);
			throw new VelroniaException("ERROR: " + ex.getMessage(), ex);
		}
	}

	// ---------------------------------------------------------------------------
	public ArrayList getSMTPServerInfo(String dnsServer, String emailAddress) throws VelroniaException {

		ArrayList result = new ArrayList();

		if (emailAddress == null || emailAddress.trim().length() == 0) {
			throw new VelroniaException("Invalid email address");
		}
		String domainName;

		// Accepts either a full address or a bare domain.
		if (emailAddress.indexOf("@") >= 0) {
			domainName = extractDomain(emailAddress);
		} else {
			domainName = emailAddress;
		}
		if (domainName == null || domainName.trim().length() == 0) {
			throw new VelroniaException("Invalid email address");
		}

		DNSLookup.getInstance();
		ArrayList servers = DNSLookup.getAllIpFromMXRecord(dnsServer, domainName);
		if (servers.size() == 0) {
			throw new VelroniaException("No MX record found for " + domainName);
		}

		for (int i = 0; i < servers.size(); i++) {
			String smtpHostIP = (String) servers.get(i);
			// Blank entries are skipped. A server that fails is left out rather than aborting the
			// loop, so the result may be shorter than the MX list or empty.
			if (smtpHostIP == null || smtpHostIP.trim().length() <= 0) {
				continue;
			}

			try {
				result.add(getSMTPServerInfo(smtpHostIP, 25));
			} catch (Exception e) {
				// Only printing this for debugging purpose...
				System.out.println("ERROR (" + domainName + ") - " + e.getMessage());
			}
		}

		return result;
	}

	// ---------------------------------------------------------------------------
	public int interpretResponse(String line) {
		// A line shorter than a reply code is no reply either.
		if (line == null || line.length() < 3) {
			return ERROR;
		}

		// The following responses make sense
		// 250 Requested mail action okay, completed
		// 251 User not local; will forward

		// These response codes mean that the recipient was rejected
		// 550 Requested action not taken: mailbox unavailable
		// [E.g., mailbox not found, no access]
		// 551 User not local; please try <forward-path>
		// 552 Requested mail action aborted: exceeded storage allocation
		// 553 Requested action not taken: mailbox name not allowed
		// [E.g., mailbox syntax incorrect]
		// 554 Transaction failed

		// The following response codes fail for other reasons...
		// 450 Requested mail action not taken: mailbox unavailable
		// [E.g., mailbox busy]
		// 451 Requested action aborted: local error in processing
		// 452 Requested action not taken: insufficient system storage
		// 530 Authentication required

		int code;

		try {
			// Only the first three characters are parsed, so "250-" and "250 " both give 250.
			code = Integer.parseInt(line.substring(0, 3));
		} catch (NumberFormatException ex) {
			return ERROR;
		}

		switch (code) {
		case 250:
		case 251:
			return SUCCESS;

		case 450:
		case 451:
		case 452:
		case 530:
		case 550:
		case 551:
		case 552:
		case 553:
		case 554:
			// Temporary 45x failures and 530 also count as a rejected user, so UNKNOWN_USER does
			// not prove that the mailbox is missing.
			return UNKNOWN_USER;

		default:
			return ERROR;
		}
	}

	// ---------------------------------------------------------------------------
	public static void main(String[] args) {
		EmailValidator ev = new EmailValidator(null);
		int result = ev.checkEmail("jane.doe@mail.example");
		System.out.println("Result = " + result);

		try {
			boolean openRelay = ev.checkForOpenRelay("relay-test.example", 25);
			if (openRelay) {
				System.out.println("Relaying is OPEN");
			} else {
				System.out.println("Relaying is CLOSED");
			}
		} catch (VelroniaException ex) {
			System.out.println(ex.getMessage());
		}
	}

	// ---------------------------------------------------------------------------
	private static void close(Socket socket) {
		// A failed check hangs up too; closing the socket closes its streams.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
	}

	// ---------------------------------------------------------------------------
	private void reportReceived(String msg) {
		// The viewer is optional. With null, the conversation is not reported anywhere.
		if (viewer != null) {
			viewer.receivedFromServer(msg);
		}
	}

	// ---------------------------------------------------------------------------
	private void reportSent(String msg) {
		if (viewer != null) {
			viewer.sentToServer(msg);
		}
	}
}
