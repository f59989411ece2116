package com.velronia.commons.util.net;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.velronia.commons.util.net.app.MainFrame;

import java.lang.reflect.Field;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Checks an address through the Email Validator window, as a person would: its domain's MX record
 * on a small DNS server (TestEmailValidator's) names this machine, where GreenMail listens on the
 * SMTP port 25 that the window uses (binding it needs root, as in CI). Needs a display (Xvfb).
 */
public class TestEmailValidatorFrame extends TestCase {

	private GreenMail greenMail;
	private TestEmailValidator.LocalDnsServer dns;

	protected void setUp() throws Exception {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		greenMail = new GreenMail(new ServerSetup(25, loopback, "smtp"));
		greenMail.start();
		dns = new TestEmailValidator.LocalDnsServer();
		dns.add("mx.test", 15, "10 mail.mx.test");
		dns.add("mail.mx.test", 1, loopback);
		dns.start();
		System.setProperty("java.naming.provider.url", "dns://" + loopback + ":" + dns.socket.getLocalPort());
	}

	protected void tearDown() throws Exception {
		dns.socket.close();
		greenMail.stop();
	}

	/** The conversation shows in the log, the outcome in the result line (GreenMail takes any user). */
	public void testCheckThroughWindow() throws Exception {
		final MainFrame frame = new MainFrame();
		((JTextField) field(frame, "txtEmail")).setText("jane@mx.test");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JButton) field(frame, "btnCheck")).doClick();
			}
		});
		JLabel status = (JLabel) field(frame, "lblStatus");
		for (int i = 0; i < 100 && status.getText().startsWith("Validating"); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("Server will accept this user, which may be invalid", status.getText());
		String log = ((JTextArea) field(frame, "txtLog")).getText();
		assertTrue(log, log.indexOf("Verifying jane@mx.test") >= 0);
		assertTrue(log, log.indexOf("RCPT TO: <jane@mx.test>\r\n250 ") >= 0);
		frame.dispose();
	}

	/** The window's parts are package-private in its own package. */
	private static Object field(MainFrame frame, String name) {
		try {
			Field f = MainFrame.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(frame);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
