/*
 * Runs HttpAgent against a real HTTP server on the loopback address and against a port with no
 * listener, checking that a body comes back and that a missing page or a refused connection both
 * surface as VelroniaException.
 */
package com.velronia.commons.net.httpclient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velronia.commons.exception.VelroniaException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import junit.framework.TestCase;

public class TestHttpAgent extends TestCase {

	/**
	 * A document is fetched from a local server; a missing one fails with VelroniaException.
	 */
	public void testFetchFromLocalServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only this path is served, so MJVersion.xml under the same folder gets the server's 404.
		server.createContext("/mjUpdates/ReminderTemplate.htm", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "##TicketNumber".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/mjUpdates/";
		try {
			assertEquals("##TicketNumber", new String(HttpAgent.fetchUrlWithVerification(base + "ReminderTemplate.htm")));
			try {
				new HttpAgent(5000).getInputStream(base + "MJVersion.xml");
				fail("404 accepted");
			} catch (VelroniaException expected) {
			}
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * A refused connection fails with VelroniaException, which VersionManager and ReminderManager catch.
	 */
	public void testRefusedConnection() throws Exception {
		// Binding and then closing a socket leaves a port known to have no listener, so connecting
		// to it is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/MJVersion.xml";
		socket.close();
		try {
			new HttpAgent(5000).getInputStream(url);
			fail("no exception");
		} catch (VelroniaException expected) {
		}
		try {
			HttpAgent.fetchUrl(url);
			fail("no exception");
		} catch (VelroniaException expected) {
		}
	}
}
