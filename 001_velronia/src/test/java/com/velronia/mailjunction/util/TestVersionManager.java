/*
 * setUp starts a separate JVM that runs the server source file with the updatesrv folder as
 * argument. It reads the port from the server's first output line and sets it as the JVM's HTTP
 * proxy, so VersionManager's requests reach that server. serve writes the version list and the jar
 * it serves. The tests cover the update check and the download into patches/.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.webapp.helper.WorkerTestCase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * VersionManager against the update server stand-in (stubs/UpdateServer.java), reached as the
 * JVM's HTTP proxy, so the code's URLs stay as they are.
 */
public class TestVersionManager extends WorkerTestCase {

	private Process server;

	private File folder = new File("updatesrv");

	protected void setUp() throws Exception {
		super.setUp();
		folder.mkdirs();
		// basedir defaults to "../.." when the build does not set it. The java launcher runs a
		// single .java file directly from source.
		File stub = new File(System.getProperty("basedir", "../.."), "../stubs/UpdateServer.java");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", stub.getPath(), folder.getPath());
		// Stderr is merged into stdout so that only one stream needs to be read.
		pb.redirectErrorStream(true);
		server = pb.start();
		// Blocks until the server prints its first line.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The digits after "port " and before the comma become the proxy port, e.g. "... port
		// 41234, ..." gives "41234".
		System.setProperty("http.proxyPort", line.replaceAll(".*port (\\d+),.*", "$1"));
	}

	protected void tearDown() throws Exception {
		// Each test starts its own server on a new port.
		server.destroy();
		super.tearDown();
	}

	/** The stand-in serves MailJunction.jar at the given build; the other entities are older than ours. */
	private void serve(int build) {
		TGlob.saveToFile(new File(folder, "MJVersion.xml"), "<MailJunctionVersionManager>\n"
				+ "<resource entityType=\"1\" buildNumber=\"" + build + "\" version=\"2.5\" resourceName=\"MailJunction.jar\" destination=\"lib/\"/>\n"
				+ "<resource entityType=\"1\" buildNumber=\"228\" version=\"2.5\" resourceName=\"VelroniaCommon.jar\" destination=\"lib/\"/>\n"
				+ "<resource entityType=\"2\" buildNumber=\"228\" version=\"2.5\" resourceName=\"webfront.zip\" destination=\"\"/>\n"
				+ "<resource entityType=\"1\" buildNumber=\"228\" version=\"2.5\" resourceName=\"Patcher.jar\" destination=\"\"/>\n"
				+ "</MailJunctionVersionManager>\n");
		TGlob.saveToFile(new File(folder, "MailJunction.jar"), "new MailJunction.jar");
	}

	/** Operation 53 reports an update only when the served build is higher than ours. */
	public void testCheckForUpdates() {
		// Build 229 needs no update but 230 does, so our own build counts as 229.
		serve(229);
		assertEquals("/MessageBox.jsp", call("checkForUpdates", new String[0]));
		assertEquals("No Update Required", attr("Title"));
		serve(230);
		call("checkForUpdates", new String[0]);
		assertEquals("New Update Available", attr("Title"));
		assertEquals("FrontController?operation=54", attr("NextLink"));
	}

	public void testDownloadsListedFilesIntoPatches() throws Exception {
		serve(230);
		// Removes any earlier download, so the assert proves this run wrote the file.
		new File("patches/MailJunction.jar").delete();
		VersionManager vMan = new VersionManager();
		assertTrue(vMan.isUpdateRequired(null));
		// Files land in patches/. The status singleton must end COMPLETED with no error messages.
		vMan.downloadRequiredResourcesST(AutoUpdateStatus.getInstance(), false);
		assertEquals("new MailJunction.jar", new String(TGlob.readFileToBytes("patches/MailJunction.jar")));
		assertEquals(AutoUpdateStatus.COMPLETED, AutoUpdateStatus.getInstance().getStatus());
		assertEquals("", AutoUpdateStatus.getInstance().getErrorMessages().toString());
	}
}
