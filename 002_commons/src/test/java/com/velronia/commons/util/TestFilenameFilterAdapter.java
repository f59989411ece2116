/*
 * Fills a folder with files and one subfolder whose name ends in .txt, then lists it through
 * filters by suffix and by regular expression.
 */
package com.velronia.commons.util;

import java.io.File;
import java.util.Arrays;

import junit.framework.TestCase;

public class TestFilenameFilterAdapter extends TestCase {

	private File dir = new File("target/filter");

	protected void setUp() throws Exception {
		// mkdirs makes target/filter and, inside it, a folder named sub.txt, the one entry the
		// file type setting tells apart.
		new File(dir, "sub.txt").mkdirs();
		String[] names = { "a.txt", "b.log", "C.TXT", "skip.txt" };
		for (int i = 0; i < names.length; i++) {
			TGlob.saveToFile(new File(dir, names[i]), "x");
		}
	}

	private String list(FilenameFilterAdapter filter) {
		String[] names = dir.list(filter);
		Arrays.sort(names);
		return Arrays.asList(names).toString();
	}

	/** Accepted suffixes pass unless rejected; the file type decides between files and folders. */
	public void testSuffixes() {
		FilenameFilterAdapter filter = new FilenameFilterAdapter();
		// With no accepted suffix nothing passes, and the default type lists files only, which
		// keeps sub.txt out below.
		assertEquals("[]", list(filter));
		filter.acceptExtension(".txt");
		filter.rejectExtension("skip.txt");
		assertEquals("[a.txt]", list(filter));
		filter.setFileType(FilenameFilterAdapter.DIRECTORIES);
		assertEquals("[sub.txt]", list(filter));
		filter.setFileType(FilenameFilterAdapter.FILES_AND_DIRECTORIES);
		assertEquals("[a.txt, sub.txt]", list(filter));
	}

	public void testRegex() {
		FilenameFilterAdapter filter = new FilenameFilterAdapter(true);
		filter.acceptExtension("(?i)\\.txt$");
		filter.rejectExtension("^s");
		// (?i) lets C.TXT through, ^s rejects skip.txt and sub.txt, and the sort puts the
		// upper-case name first.
		assertEquals("[C.TXT, a.txt]", list(filter));
	}
}
