package com.velronia.mailjunction.webapp;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.jasper.JspC;

/**
 * Translates and compiles every JSP of the web app with Jasper's JspC, as Tomcat does when a page
 * is first opened, so that no page fails to open.
 */
public class JspCompileTest extends TestCase {

	public void testEveryPageCompiles() throws Exception {
		File app = new File("webfront/webapps/MailJunction").getAbsoluteFile();
		File[] pages = app.listFiles();
		Arrays.sort(pages);
		// a fresh output folder, so that every page is compiled against today's classes
		File out = new File("jspc").getAbsoluteFile();
		delete(out);
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		// Jasper 5.0 casts the context class loader to URLClassLoader, as Tomcat's web app loader is.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], previous));
		StringBuffer failures = new StringBuffer();
		int compiled = 0;
		try {
			for (int i = 0; i < pages.length; i++) {
				if (!pages[i].getName().endsWith(".jsp")) continue;
				JspC jspc = new JspC();
				jspc.setUriroot(app.getPath());
				jspc.setOutputDir(out.getPath());
				jspc.setCompile(true);
				jspc.setJspFiles(pages[i].getPath());
				try {
					jspc.execute();
					compiled++;
				} catch (Exception e) {
					failures.append(pages[i].getName()).append(": ").append(e.getMessage()).append('\n');
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		assertEquals("", failures.toString());
		assertTrue(new File(out, "org/apache/jsp/LicInput_jsp.class").exists());
		assertTrue(compiled >= 8);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
		file.delete();
	}
}
