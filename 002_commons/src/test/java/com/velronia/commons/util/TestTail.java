/*
 * Writes a five-line log and checks which of its last lines Tail returns, with and without a
 * filter and HTML escaping, and that the file is closed afterwards.
 */
package com.velronia.commons.util;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

public class TestTail extends TestCase {

	private File log = new File("target/tail.log");

	protected void setUp() throws Exception {
		FileWriter out = new FileWriter(log);
		out.write("INFO one\nERROR two <b>\nINFO three\nERROR four\nERROR five\n");
		out.close();
	}

	/** The last matching lines, oldest first, optionally made safe for HTML. */
	public void testLastMatchingLines() {
		Tail tail = new Tail(log.getPath());
		String sep = TGlob.LINE_SEP;
		// The arguments are how many lines, a text the lines must match or null for all, and
		// whether to escape HTML.
		assertEquals("ERROR four" + sep + "ERROR five" + sep, tail.displayLines(2, "ERROR", false));
		assertEquals("INFO three" + sep + "ERROR four" + sep + "ERROR five" + sep, tail.displayLines(3, null, false));
		// Asking for five ERROR lines yields the three that exist, with < and > escaped.
		assertEquals("ERROR two &lt;b&gt;" + sep + "ERROR four" + sep + "ERROR five" + sep, tail.displayLines(5, "ERROR", true));
		assertEquals("ERROR: target/none.log not found", new Tail("target/none.log").displayLines(2, null, false));
	}

	/** Reading the lines lets go of the file. */
	public void testFileClosedAfterReading() throws Exception {
		new Tail(log.getPath()).displayLines(2, null, false);
		// On Linux each entry of /proc/self/fd links to a file the JVM holds open; none may
		// resolve to the log.
		String[] fds = new File("/proc/self/fd").list();
		for (int i = 0; i < fds.length; i++) {
			assertFalse(new File("/proc/self/fd/" + fds[i]).getCanonicalPath().equals(log.getCanonicalPath()));
		}
	}
}
