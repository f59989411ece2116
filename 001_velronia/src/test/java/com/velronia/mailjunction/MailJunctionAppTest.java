package com.velronia.mailjunction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import junit.framework.TestCase;

/**
 * The server as the start command runs it, from the run folder (the test's working folder) on a
 * free port: without a licence every request of FrontController answers the licence page.
 */
public class MailJunctionAppTest extends TestCase {

	private static String base;

	protected void setUp() throws Exception {
		if (base != null) return;
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = probe.getLocalPort();
		probe.close();
		Path config = Paths.get("config/MailJunctionConfig.xml");
		Files.writeString(config, Files.readString(config).replaceAll("<webServerPort>\\d*</webServerPort>",
				"<webServerPort>" + port + "</webServerPort>"));
		MailJunctionApp.main(new String[0]);
		base = "http://127.0.0.1:" + port + "/MailJunction/FrontController";
	}

	public void testGetAnswersTheLicencePage() throws Exception {
		String page = fetch(base, null);
		assertTrue(page, page.indexOf("<title>MailJunction - Licence</title>") >= 0);
		assertTrue(page.indexOf("name=\"sn\"") >= 0);
		assertTrue(page.indexOf("Invalid serial number") < 0);
		// the gate stands in front of the log-in as well
		assertTrue(fetch(base + "?operation=1&uid=admin&pwd=admin", null).indexOf("MailJunction - Licence") >= 0);
	}

	public void testWrongSerialAnswersTheLicencePageWithTheError() throws Exception {
		String page = fetch(base, "operation=al&cn=Some+Company&sn=0123456789");
		assertTrue(page, page.indexOf("<title>MailJunction - Licence</title>") >= 0);
		assertTrue(page, page.indexOf("Invalid serial number/company name. Please try again") >= 0);
	}

	/** GET, or POST of the form body when one is given. */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(60000);
		if (form != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("ISO-8859-1"));
			out.close();
		}
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) page.write(buf, 0, n);
		in.close();
		return page.toString("ISO-8859-1");
	}
}
