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

import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.TestCase;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.commons.modeler.Registry;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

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

	/**
	 * A page asked for by its own URL is refused; the page the code links to directly still shows.
	 */
	public void testPagesShowOnlyThroughFrontController() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base.replace("FrontController", "ProfileManager.jsp")).openConnection();
		assertEquals(403, con.getResponseCode());
		assertTrue(fetch(base.replace("FrontController", "Login.jsp"), null).indexOf("<title>MailJunction - Log in</title>") >= 0);
	}

	/**
	 * A page whose JSP joins strings shows on its first open: the running server's JSP servlet, as
	 * conf/web.xml sets it up, compiles and runs it (called here in-process, since a worker's
	 * forward to the page lies behind the licence).
	 */
	public void testFirstOpenOfAPageShowsIt() throws Exception {
		MBeanServer server = Registry.getRegistry(null, null).getMBeanServer();
		ObjectName app = (ObjectName) server.queryNames(
				new ObjectName("*:j2eeType=WebModule,name=//localhost/MailJunction,*"), null).iterator().next();
		Context context = (Context) server.invoke(app, "findMappingObject", null, null);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/MailJunction/MainMenu.jsp");
		request.setServletPath("/MainMenu.jsp");
		request.setAttribute("uid", "admin");
		MockHttpServletResponse response = new MockHttpServletResponse();
		((Wrapper) context.findChild("jsp")).allocate().service(request, response);
		assertTrue(response.getContentAsString(), response.getContentAsString().indexOf("MailJunction - Admin User") >= 0);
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
