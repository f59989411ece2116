/*
 * Checks the hex MD5 and SHA digests of "abc", the hex form of single bytes, and that a file
 * holding "abc" gives the same MD5 while a missing file raises VelroniaException.
 */
package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;

import junit.framework.TestCase;

public class TestDigestUtils extends TestCase {

	/** MD5 and SHA digests as hex, of text and of a file's contents. */
	public void testDigests() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.bytesToHexString(DigestUtils.md5("abc")));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.bytesToHexString(DigestUtils.sha("abc")));
		// 10 becomes "0a" with its leading zero and -1 becomes "ff", so every byte takes two
		// digits.
		assertEquals("0aff", DigestUtils.bytesToHexString(new byte[] { 10, -1 }));

		File file = new File("target/digest.txt");
		TGlob.saveToFile(file, "abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.getMD5ForAFile(file.getPath()));
		try {
			DigestUtils.getMD5ForAFile("target/none.txt");
			fail("a missing file must be refused");
		} catch (VelroniaException expected) {
		}
	}
}
