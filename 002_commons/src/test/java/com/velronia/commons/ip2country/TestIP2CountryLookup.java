/*
 * Loads a small range table and name table from memory, then checks that addresses map to country
 * codes and names, and that an address outside every range, an unparsable one, or a code with no
 * name all give "Unknown".
 */
package com.velronia.commons.ip2country;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class TestIP2CountryLookup extends TestCase {

	/** Ranges 1.0.0.0-1.0.0.255 (AU) and 203.0.113.0-203.0.113.255 (US), a bad line, two names. */
	protected void setUp() throws Exception {
		String ranges = "3405803776,3405804031,\"US\"\n" + "not,a range\n" + "16777216,16777471,AU\n";
		String names = "\"US\",\"United States\"\n" + "\"AU\",\"Australia\"\n" + "\"XX\"\n";
		IP2CountryLookup.initialize(new ByteArrayInputStream(ranges.getBytes()), new ByteArrayInputStream(names.getBytes()));
	}

	public void testCountryOfAddress() throws Exception {
		IP2CountryLookup lookup = IP2CountryLookup.getInstance();
		assertEquals("AU", lookup.getCountryCode("1.0.0.7"));
		assertEquals("US", lookup.getCountryCode("203.0.113.255"));
		assertEquals("Unknown", lookup.getCountryCode("203.0.114.0"));
		assertEquals("Australia", lookup.getCountryNameFromIP("1.0.0.0"));
		assertEquals("Unknown", lookup.getCountryNameFromIP("2.0.0.1"));
		assertEquals("Unknown", lookup.getCountryNameFromIP("not an address"));
		assertEquals("Unknown", lookup.getCountryName("XX"));
	}

	public void testOptionListSortedByName() {
		// Options come sorted by name, and the lower-case "us" still marks US as selected.
		assertEquals("<option value=\"AU\" >Australia</option>\r\n"
				+ "<option value=\"US\" SELECTED >United States</option>\r\n",
				IP2CountryLookup.getInstance().getCountryNamesAsOptionList("us"));
	}
}
