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
						out.write(("Record for " + query + "\r\nStatus: active\r\n").getBytes());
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
}
