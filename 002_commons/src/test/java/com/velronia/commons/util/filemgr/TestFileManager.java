package com.velronia.commons.util.filemgr;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

public class TestFileManager extends TestCase {

	private File dir = new File("target/filemgr");

	protected void setUp() throws Exception {
		dir.mkdirs();
		File[] old = dir.listFiles();
		for (int i = 0; i < old.length; i++) {
			old[i].delete();
		}
	}

	/** Files go into Store.dat/Store.idx, are read back, replaced, deleted and purged away. */
	public void testStoreReadDeletePurge() throws Exception {
		FileManager store = new FileManager(dir, "Store");
		store.addFile("a.txt", "first text".getBytes());
		store.addFile("b.txt", "second".getBytes());
		store.addFile("a.txt", "first text, replaced".getBytes());

		assertEquals("first text, replaced", new String(store.getFileContents("a.txt")));
		assertEquals(1, store.contains("b.txt"));
		assertEquals(0, store.contains("c.txt"));
		assertNull(store.getFileContents("c.txt"));
		assertNull(store.addFile(new File(dir, "none.txt")));

		// The index file alone tells a new manager where each file lies
		FileManager reopened = new FileManager(new File(dir, "Store.idx"));
		assertEquals(2, reopened.getTotalFileCount());
		assertEquals("second", new String(reopened.getFileContents("b.txt")));
		assertEquals("first text, replaced", new String(reopened.getFileContents("a.txt")));

		assertTrue(store.deleteFile("b.txt"));
		assertFalse(store.deleteFile("c.txt"));
		assertEquals(2, store.contains("b.txt"));
		assertEquals(1, store.getDeletedFileCount());
		assertEquals(Arrays.asList(new String[] { "a.txt" }), store.getValidFileNames());

		long before = new File(dir, "Store.dat").length();
		store.purge();
		// Only a.txt and its end marker (CRLF, 49 '^', "5,a.txt", CRLF) are left
		assertEquals(20 + 2 + 49 + 7 + 2, new File(dir, "Store.dat").length());
		assertTrue(before > new File(dir, "Store.dat").length());
		assertEquals(1, store.getTotalFileCount());

		FileManager purged = new FileManager(new File(dir, "Store.dat"));
		assertEquals(0, purged.contains("b.txt"));
		assertEquals("first text, replaced", new String(purged.getFileContents("a.txt")));
		assertFalse(new File(dir, "Store.tmp").exists());
	}
}
