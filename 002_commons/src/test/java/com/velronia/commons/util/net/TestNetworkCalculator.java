/*
 * Checks NetworkCalculator's IPv4 subnet arithmetic, its conversions between dotted, numeric and
 * binary address forms, and what it returns for bad input, mostly using the address 203.0.113.45.
 */
package com.velronia.commons.util.net;

import com.velronia.commons.exception.InvalidInputException;

import junit.framework.TestCase;

public class TestNetworkCalculator extends TestCase {

	private NetworkCalculator calc = new NetworkCalculator();

	/** Mask, network, broadcast and host range of an address in a /24 and a /27. */
	public void testSubnet() {
		assertEquals("255.255.255.0", calc.getNetMask(24));
		assertEquals("255.255.255.224", calc.getNetMask(27));
		assertEquals("0.0.0.255", calc.getWildcard(24));

		assertEquals("203.0.113.0", calc.getNetworkAddress("203.0.113.45", 24));
		assertEquals("203.0.113.255", calc.getBroadCastAddress("203.0.113.45", 24));
		assertEquals("203.0.113.1", calc.getFirstHost("203.0.113.45", 24));
		assertEquals("203.0.113.254", calc.getLastHost("203.0.113.45", 24));
		assertEquals(254, calc.getTotalHostCount("203.0.113.45", 24));

		// In binary, 45 is 00101101, and a /27 mask keeps its top three bits, giving 32. The
		// broadcast address is 32 + 31 = 63, and the host count is 32 − 2 = 30.
		assertEquals("203.0.113.32", calc.getNetworkAddress("203.0.113.45", 27));
		assertEquals("203.0.113.63", calc.getBroadCastAddress("203.0.113.45", 27));
		assertEquals(30, calc.getTotalHostCount("203.0.113.45", 27));

		// A /32 is the one host itself
		assertEquals("203.0.113.45", calc.getFirstHost("203.0.113.45", 32));
		assertEquals(1, calc.getTotalHostCount("203.0.113.45", 32));
	}

	public void testConversions() throws Exception {
		// 203·2^24 + 0·2^16 + 113·256 + 45 = 3405774848 + 28928 + 45 = 3405803821, and 16909060 is
		// 0x01020304.
		assertEquals(3405803821L, calc.ip2long("203.0.113.45"));
		assertEquals("1.2.3.4", NetworkCalculator.long2ip(16909060L));
		assertEquals("11001011.00000000.01110001.00101101", calc.ip2BinaryString("203.0.113.45", "."));
		assertEquals("203.0.113.45", calc.binaryToIP("11001011000000000111000100101101"));
	}

	public void testInvalidInput() {
		assertEquals(0, calc.getNetMaskAsLong(33));
		assertEquals("33 is an invalid Netmask", calc.getWildcard(33));
		assertEquals("0.0.0.0", calc.getNetworkAddress("203.0.113", 24));
		assertEquals("0.0.0.0", calc.binaryToIP("1100"));
		try {
			calc.ip2BinaryString("203.0.x.45", ".");
			fail("a non-numeric octet must be refused");
		} catch (InvalidInputException expected) {
		}
	}

	/** An address with a non-numeric octet gives the fallback address. */
	public void testNonNumericOctet() {
		assertEquals("0.0.0.0", calc.getFirstHost("203.0.x.45", 24));
		assertEquals("0.0.0.0", calc.getLastHost("203.0.x.45", 24));
		assertEquals("0.0.0.0", calc.getNetworkAddress("203.0.x.45", 24));
	}
}
