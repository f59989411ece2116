package com.velronia.commons.util.net.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Looks a domain up through the window, as a person would, against a whois server on this
 * machine's loopback address at the whois port 43, the port the window connects to (binding it
 * needs root, as in CI). Needs a display (Xvfb).
 */
public class TestWhoisFrame extends TestCase {

	private ServerSocket server;
	private WhoisFrame frame;

	protected void setUp() throws Exception {
		server = new ServerSocket(43, 5, InetAddress.getLoopbackAddress());
		Thread answering = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket client = server.accept();
						String query = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
						OutputStream out = client.getOutputStream();
						out.write(("Domain Name: " + query + "\r\n").getBytes());
						client.close();
					}
				} catch (Exception closed) {
				}
			}
		};
		answering.setDaemon(true);
		answering.start();
		frame = new WhoisFrame();
	}

	protected void tearDown() throws Exception {
		server.close();
		frame.dispose();
	}

	/** The typed server answers in the window; when it is gone, the window says so. */
	public void testLookup() throws Exception {
		frame.txtDomain.setText("example.com");
		frame.cmbServer.setSelectedItem(server.getInetAddress().getHostAddress());
		clickGo();
		assertEquals("Domain Name: example.com\r\n", frame.txtAnswer.getText());

		server.close();
		frame.txtDomain.setText("example.org");
		clickGo();
		assertEquals("Could not connect to WHOIS server", frame.txtAnswer.getText());
	}

	private void clickGo() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.btnGo.doClick();
			}
		});
	}
}
