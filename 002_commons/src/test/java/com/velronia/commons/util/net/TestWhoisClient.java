package com.velronia.commons.util.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Runs the finger and whois clients against a small server on the loopback interface that answers
 * each connection's query line with a record naming that query, then closes the connection.
 */
public class TestWhoisClient extends TestCase {

	private ServerSocket server;
	private List queries = new ArrayList();
	private String referral = "";
	private Thread answering;

	protected void setUp() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		answering = new Thread() {
			public void run() {
				while (true) {
					try {
						Socket client = server.accept();
						String query = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
						queries.add(query);
						OutputStream out = client.getOutputStream();
						out.write(("Record for " + query + "\r\n" + referral + "Status: active\r\n").getBytes());
						referral = "";
						client.close();
					} catch (IOException closed) {
						return;
					}
				}
			}
		};
		answering.setDaemon(true);
		answering.start();
	}

	protected void tearDown() throws Exception {
		server.close();
	}

	/** A finger query sends the long-output flag and the user, and reads to the end of the reply. */
	public void testFinger() throws Exception {
		FingerClient finger = new FingerClient();
		finger.connect(server.getInetAddress(), server.getLocalPort());
		assertEquals("Record for /W jdoe\r\nStatus: active\r\n", finger.query(true, "jdoe"));
		assertEquals("[/W jdoe]", queries.toString());
	}

	/** A whois query goes, lower-cased, to the server named; a server that is not there gives a message. */
	public void testWhois() throws Exception {
		String host = server.getInetAddress().getHostAddress();
		WhoisClient whois = new WhoisClient();
		whois.setDefaultPort(server.getLocalPort());
		assertEquals("Record for example.com\r\nStatus: active\r\n", whois.whoisQuery("Example.COM", host));
		assertEquals("[example.com]", queries.toString());

		server.close();
		answering.join(5000);
		assertEquals("Could not connect to WHOIS server", whois.whoisQuery("example.com", host));
	}

	/** A referral names the next server after "whois://"; its answer follows a note of the redirect. */
	public void testReferral() throws Exception {
		referral = "ReferralServer: whois://127.1\r\n";
		WhoisClient whois = new WhoisClient();
		whois.setDefaultPort(server.getLocalPort());
		assertEquals("Redirected from 127.0.0.1 to 127.1\r\n\r\nRecord for example.com\r\nStatus: active\r\n",
				whois.whoisQuery("example.com", "127.0.0.1"));
		assertEquals("[example.com, example.com]", queries.toString());
	}

	/** A referred server that is not there leaves the first server's answer. */
	public void testReferredServerDown() throws Exception {
		referral = "ReferralServer: whois://127.0.0.2\r\n";
		WhoisClient whois = new WhoisClient();
		whois.setDefaultPort(server.getLocalPort());
		assertEquals("Record for example.com\r\nReferralServer: whois://127.0.0.2\r\nStatus: active\r\n",
				whois.whoisQuery("example.com", "127.0.0.1"));
	}
}
