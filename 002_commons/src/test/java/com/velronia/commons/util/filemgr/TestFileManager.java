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

	/** A name whose letters take more than one byte each is read back from the index file. */
	public void testNonAsciiNameReadBack() throws Exception {
		String name = "Gr\u00fc\u00dfe.txt";
		if (!new String(name.getBytes()).equals(name)) {
			return; // the default charset cannot hold the name
		}
		new FileManager(dir, "Store").addFile(name, "Hallo".getBytes());
		assertEquals("Hallo", new String(new FileManager(dir, "Store").getFileContents(name)));
	}

	/** Opening a store lets go of its index file once it is read. */
	public void testIndexFileClosedAfterLoading() throws Exception {
		new FileManager(dir, "Store").addFile("a.txt", "a".getBytes());
		new FileManager(dir, "Store");
		String[] fds = new File("/proc/self/fd").list();
		for (int i = 0; i < fds.length; i++) {
			assertFalse(new File("/proc/self/fd/" + fds[i]).getCanonicalPath().endsWith("Store.idx"));
		}
	}

	/** An index file named without a folder opens the store in the working folder. */
	public void testIndexFileInWorkingFolder() throws Exception {
		new FileManager(new File("."), "TestStoreHere").addFile("a.txt", "here".getBytes());
		try {
			assertEquals("here", new String(new FileManager(new File("TestStoreHere.idx")).getFileContents("a.txt")));
		} finally {
			new File("TestStoreHere.idx").delete();
			new File("TestStoreHere.dat").delete();
		}
	}
}
