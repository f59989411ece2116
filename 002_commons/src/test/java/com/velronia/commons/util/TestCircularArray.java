/*
 * Checks that CircularArray keeps only its newest entries, oldest first, through overwrites and
 * resizes, and that it refuses a size of zero and an index past its size.
 */
package com.velronia.commons.util;

import com.velronia.commons.exception.InvalidInputException;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestCircularArray extends TestCase {

	private static String list(CircularArray array) {
		return Arrays.asList(array.getAll()).toString();
	}

	/** The oldest entries are overwritten once full; resizing keeps the newest ones. */
	public void testKeepsNewestEntries() throws Exception {
		CircularArray array = new CircularArray(3);
		array.push("1");
		array.push("2");
		assertEquals("[1, 2]", list(array));
		assertNull(array.get(2));

		array.push("3");
		array.push("4");
		array.push("5");
		assertEquals("[3, 4, 5]", list(array));
		assertEquals("3", array.get(0));
		array.set("x", 1);
		assertEquals("[3, x, 5]", list(array));

		// Growing to 4 keeps [3, x, 5]; pushing 6 fills the free slot and 7 then pushes out 3, the
		// oldest.
		array.setArraySize(4);
		assertEquals("[3, x, 5]", list(array));
		array.push("6");
		array.push("7");
		assertEquals("[x, 5, 6, 7]", list(array));

		array.setArraySize(2);
		assertEquals("[6, 7]", list(array));
		array.push("8");
		assertEquals("[7, 8]", list(array));
	}

	public void testSizeMustBePositive() {
		try {
			new CircularArray(0);
			fail("size 0 must be refused");
		} catch (InvalidInputException expected) {
		}
		// get declares InvalidInputException, yet an index past the end must come out as the
		// array's own exception.
		try {
			new CircularArray(1).get(1);
			fail("an index past the size must be refused");
		} catch (ArrayIndexOutOfBoundsException expected) {
		} catch (InvalidInputException unexpected) {
			fail(unexpected.getMessage());
		}
	}
}
