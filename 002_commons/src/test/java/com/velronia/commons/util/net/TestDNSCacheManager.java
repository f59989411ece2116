/*
 * Fills the DNSCacheManager singleton with A, MX and TXT data for two names, checks lookups and
 * printed summaries, then checks that trimming every cache through CacheManager empties it.
 */
package com.velronia.commons.util.net;

import com.velronia.commons.util.CacheManager;

import junit.framework.TestCase;

public class TestDNSCacheManager extends TestCase {

	/** One record per domain holds its A, TXT and MX data until the CacheManager trims all caches. */
	public void testCacheTrimmedThroughCacheManager() {
		DNSCacheManager cache = DNSCacheManager.getInstance();
		cache.clearCache();
		assertSame(cache, DNSCacheManager.getInstance());
		// The singleton is registered with CacheManager exactly once; count compares by identity,
		// not equals.
		assertEquals(1, count(CacheManager.getInstance().getCachedObjects(), cache));

		cache.addARecord("mx1.example.test", "203.0.113.5");
		cache.addMXRecord("example.test", "mx1.example.test");
		cache.addMXRecord("example.test", "mx2.example.test");
		cache.addTXTRecord("example.test", "v=spf1 -all");
		// A second A record for the same host replaces the first, as getARecord below shows.
		cache.addARecord("mx1.example.test", "203.0.113.6");

		// The size counts domains, not records: mx1.example.test and example.test.
		assertEquals(2, cache.getCacheSize());
		assertEquals("203.0.113.6", cache.getARecord("mx1.example.test"));
		assertEquals("v=spf1 -all", cache.getTXTRecord("example.test"));
		assertEquals("[mx1.example.test, mx2.example.test]", cache.getMXRecords("example.test").toString());
		// A name holds only the kinds of record added for it, so mx1.example.test has no MX list.
		assertNull(cache.getMXRecords("mx1.example.test"));
		assertNull(cache.getARecord("other.test"));
		assertEquals("Total A records are 2 and MX are 2", cache.printCachedSize());
		String listing = cache.printCachedData();
		assertTrue(listing.indexOf("mx1.example.test - A   ==>203.0.113.6") >= 0);
		assertTrue(listing.endsWith("Total A records are 2 and MX are 2"));

		CacheManager.getInstance().trimAll();
		assertEquals(0, cache.getCacheSize());
		assertNull(cache.getMXRecords("example.test"));
	}

	private static int count(java.util.List list, Object item) {
		int found = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == item) {
				found++;
			}
		}
		return found;
	}
}
