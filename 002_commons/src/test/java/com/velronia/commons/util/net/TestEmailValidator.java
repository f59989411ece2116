/*
 * Runs EmailValidator against a local GreenMail SMTP server and a small UDP DNS server that
 * answers MX and A questions for mx.test. Each test records the SMTP conversation through an
 * EmailValidationViewer and checks the lines sent, the result code, and that a silent server is
 * hung up on. setUp starts both servers on fresh ports and points JNDI DNS at the local one;
 * tearDown undoes both.
 */
package com.velronia.commons.util.net;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Checks addresses against a GreenMail SMTP server that the validator finds through the MX records
 * of a small DNS server on the loopback interface. The JDK's DNS provider is pointed at that
 * server through the JNDI setting java.naming.provider.url. GreenMail accepts every recipient.
 */
public class TestEmailValidator extends TestCase {

	private GreenMail greenMail;
	private LocalDnsServer dns;
	private int smtpPort;
	private List conversation = new ArrayList();

	private EmailValidationViewer viewer = new EmailValidationViewer() {
		public void receivedFromServer(String msg) {
			conversation.add("S: " + msg);
		}

		public void sentToServer(String msg) {
			// trim drops the CRLF each sent line carries, so whole commands can be compared.
			conversation.add("C: " + msg.trim());
		}
	};

	protected void setUp() throws Exception {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		greenMail = new GreenMail(new ServerSetup(0, loopback, "smtp"));
		greenMail.start();
		smtpPort = greenMail.getSmtp().getPort();

		dns = new LocalDnsServer();
		// The backup server comes first in the answer, and nothing listens on it
		dns.add("mx.test", 15, "20 backup.mx.test");
		// Preference 10 beats 20, so mail.mx.test, on the loopback where GreenMail listens, is
		// tried first.
		dns.add("mx.test", 15, "10 mail.mx.test");
		dns.add("mail.mx.test", 1, loopback);
		dns.add("backup.mx.test", 1, "127.0.0.2");
		dns.start();
		System.setProperty("java.naming.provider.url", "dns://" + loopback + ":" + dns.socket.getLocalPort());
		DNSCacheManager.getInstance().clearCache();
	}

	protected void tearDown() throws Exception {
		// Removing the property and closing the socket, which ends the DNS thread, leaves nothing
		// for the next test.
		System.getProperties().remove("java.naming.provider.url");
		dns.socket.close();
		greenMail.stop();
	}

	/** The preferred MX server is asked for a made-up mailbox and for the address itself. */
	public void testCheckEmail() {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		assertEquals("[" + loopback + ", 127.0.0.2]",
				DNSLookup.getAllIpFromMXRecord(loopback + ":" + dns.socket.getLocalPort(), "mx.test").toString());
		DNSCacheManager.getInstance().clearCache();

		EmailValidator validator = new EmailValidator(viewer, "validator.test");
		// GreenMail accepts the made-up mailbox as well as jane, hence ACCEPTS_INVALID_USERS
		// rather than SUCCESS.
		assertEquals(EmailValidator.ACCEPTS_INVALID_USERS, validator.checkEmail("jane@mx.test", smtpPort));
		assertTrue(conversation.toString(), conversation.contains("C: MAIL FROM: <someuser@validator.test>"));
		assertTrue(conversation.contains("C: RCPT TO: <invaliduser00xx00@mx.test>"));
		assertTrue(conversation.contains("C: RCPT TO: <jane@mx.test>"));
		assertEquals("C: QUIT", conversation.get(conversation.size() - 1));
	}

	/** An address without a domain, with a line break, or of a domain without MX is not sent. */
	public void testBadAddressRefused() throws Exception {
		EmailValidator validator = new EmailValidator(viewer);
		// An address with no @, or with CRLF in it, is refused before any command is sent.
		assertEquals(EmailValidator.UNKNOWN_HOST, validator.checkEmail("jane.mx.test", smtpPort));
		assertEquals(EmailValidator.UNKNOWN_HOST, validator.checkEmail("jane@mx.test\r\nDATA", smtpPort));
		// nomx.test was never added, so the local server answers NXDOMAIN.
		assertEquals(EmailValidator.UNKNOWN_HOST, validator.checkEmail("jane@nomx.test", smtpPort));
		assertEquals("[S: Invalid email address. , S: Invalid email address. , S: No MX record found for domain nomx.test]",
				conversation.toString());

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(EmailValidator.ERROR, validator.checkEmail("jane@mx.test", closed.getLocalPort()));
	}

	/** GreenMail takes mail for any outside domain, so it is an open relay. */
	public void testOpenRelayAndServerInfo() throws Exception {
		EmailValidator validator = new EmailValidator(viewer);
		assertTrue(validator.checkForOpenRelay("mx.test", smtpPort));
		assertTrue(conversation.contains("C: RCPT TO: <AnInvalidUser@xyz.net>"));

		EmailValidator.SMTPServerInfo info = validator.getSMTPServerInfo(DNSLookup.getIpFromMXRecord("", "mx.test"), smtpPort);
		assertTrue(info.greeting, info.greeting.startsWith("220 "));
		assertEquals(1, info.extensions.size());
		try {
			validator.checkForOpenRelay(" ", smtpPort);
			fail("a blank domain must be refused");
		} catch (com.velronia.commons.exception.VelroniaException expected) {
		}
	}

	/** A server that stays silent is hung up on once the read times out. */
	public void testCheckEmailSilentServer() throws Exception {
		// Bound but never accepting, so the validator's connection waits in the backlog and no
		// greeting comes.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		assertEquals(EmailValidator.ERROR, new EmailValidator(viewer).checkEmail("jane@mx.test", silent.getLocalPort()));
		assertHungUp(silent);
	}

	public void testOpenRelaySilentServer() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			new EmailValidator(viewer).checkForOpenRelay(silent.getInetAddress().getHostAddress(), silent.getLocalPort());
			fail("a silent server must be reported");
		} catch (com.velronia.commons.exception.VelroniaException expected) {
		}
		assertHungUp(silent);
	}

	public void testServerInfoSilentServer() throws Exception {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			new EmailValidator(viewer).getSMTPServerInfo(silent.getInetAddress().getHostAddress(), silent.getLocalPort());
			fail("a silent server must be reported");
		} catch (com.velronia.commons.exception.VelroniaException expected) {
		}
		assertHungUp(silent);
	}

	/** The connection the validator made has been closed on its side. */
	private void assertHungUp(ServerSocket silent) throws IOException {
		// accept takes the validator's queued connection; read returns -1 once the validator
		// closed it, and the timeout fails the test instead of hanging.
		Socket peer = silent.accept();
		peer.setSoTimeout(5000);
		assertEquals(-1, peer.getInputStream().read());
		peer.close();
		silent.close();
	}

	public void testInterpretResponse() {
		EmailValidator validator = new EmailValidator(null);
		// 250 and 251 mean success, 550 and 451 unknown user; 354, a reply without a code and null
		// give ERROR.
		assertEquals(EmailValidator.SUCCESS, validator.interpretResponse("250 OK"));
		assertEquals(EmailValidator.SUCCESS, validator.interpretResponse("251 User not local"));
		assertEquals(EmailValidator.UNKNOWN_USER, validator.interpretResponse("550 No such user"));
		assertEquals(EmailValidator.UNKNOWN_USER, validator.interpretResponse("451 Try later"));
		assertEquals(EmailValidator.ERROR, validator.interpretResponse("354 Go ahead"));
		assertEquals(EmailValidator.ERROR, validator.interpretResponse("OK"));
		assertEquals(EmailValidator.ERROR, validator.interpretResponse(null));
	}

	/**
	 * Answers DNS questions over UDP from a table of A (type 1) and MX (type 15) records; an unknown
	 * name gets NXDOMAIN.
	 */
	static class LocalDnsServer extends Thread {
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		private final Map records = new HashMap();

		LocalDnsServer() throws IOException {
			setDaemon(true);
		}

		void add(String name, int type, String value) throws IOException {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// An MX value is "preference host": preference as two bytes, high first, then each
			// label as length and bytes, then 0; "20 backup.mx.test" becomes 0, 20, 6 backup, 2
			// mx, 4 test, 0.
			if (type == 15) {
				int preference = Integer.parseInt(value.substring(0, value.indexOf(' ')));
				data.write(preference >> 8);
				data.write(preference);
				String[] labels = value.substring(value.indexOf(' ') + 1).split("\\.");
				for (int i = 0; i < labels.length; i++) {
					data.write(labels[i].length());
					data.write(labels[i].getBytes("US-ASCII"));
				}
				data.write(0);
			} else {
				data.write(InetAddress.getByName(value).getAddress());
			}
			String key = name + "/" + type;
			if (!records.containsKey(key)) {
				records.put(key, new ArrayList());
			}
			((List) records.get(key)).add(data.toByteArray());
			// The bare name marks a known domain, so answer can tell an empty answer from
			// NXDOMAIN.
			records.put(name, Boolean.TRUE);
		}

		public void run() {
			byte[] query = new byte[512];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(query, query.length);
					socket.receive(packet);
					byte[] reply = answer(query);
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				} catch (IOException closed) {
					// receive throws once tearDown closes the socket, ending the thread.
					return;
				}
			}
		}

		private byte[] answer(byte[] query) {
			StringBuffer name = new StringBuffer();
			// The name starts after the 12-byte header as length-prefixed labels ending in 0;
			// "mx.test" is read as 2 mx, 4 test, 0.
			int pos = 12;
			while (query[pos] != 0) {
				name.append(name.length() > 0 ? "." : "").append(new String(query, pos + 1, query[pos]));
				pos += query[pos] + 1;
			}
			int type = ((query[pos + 1] & 0xff) << 8) | (query[pos + 2] & 0xff);
			// Lower-cased before lookup, so names given to add must be lower case.
			String domain = name.toString().toLowerCase();
			List found = (List) records.get(domain + "/" + type);
			int count = found == null ? 0 : found.size();

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(query, 0, 2);
			reply.write(0x84 | (query[2] & 0x01));
			reply.write(records.containsKey(domain) ? 0x80 : 0x83);
			// count is written as one byte, so at most 255 records of a type fit.
			byte[] counts = { 0, 1, 0, (byte) count, 0, 0, 0, 0 };
			reply.write(counts, 0, counts.length);
			// Echoes the question: the name through its zero byte plus four bytes of type and
			// class.
			reply.write(query, 12, pos + 5 - 12);
			for (int i = 0; i < count; i++) {
				byte[] data = (byte[]) found.get(i);
				// The data length takes one byte, so each stored value must stay under 256 bytes.
				byte[] head = { (byte) 0xc0, 12, 0, (byte) type, 0, 1, 0, 0, 0, 60, 0, (byte) data.length };
				reply.write(head, 0, head.length);
				reply.write(data, 0, data.length);
			}
			return reply.toByteArray();
		}
	}
}
