package com.velronia.commons.util;

import junit.framework.TestCase;

public class TestHostInfo extends TestCase {

	/** With an address saved, choosing All Unassigned still submits an empty bind address. */
	public void testAllUnassignedSubmitsEmpty() {
		String options = HostInfo.printOptionList("203.0.113.7");
		assertTrue(options, options.startsWith("<option value=\"\">All Unassigned</option>\r\n"));
		assertTrue(options, options.indexOf("<option value=\"203.0.113.7\" selected>203.0.113.7</option>") >= 0);
	}
}
