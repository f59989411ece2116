package com.velronia.commons.util;

import java.io.File;

import junit.framework.TestCase;

public class TestQuickFileWriter extends TestCase {

	/** Lines are buffered per file, appended to what is there, and written out by the flush. */
	public void testBufferedAppend() throws Exception {
		File file = new File("target/quick.log");
		TGlob.saveToFile(file, "earlier" + TGlob.LINE_SEP);
		QuickFileWriter writer = QuickFileWriter.getInstance();
		writer.writeLog("first", file.getPath());
		writer.writeLog("second", file.getPath());
		assertEquals("earlier" + TGlob.LINE_SEP, new String(TGlob.readFileToBytes(file)));

		writer.flushAll();
		String sep = System.getProperty("line.separator");
		assertEquals("earlier" + TGlob.LINE_SEP + "first" + sep + "second" + sep, new String(TGlob.readFileToBytes(file)));
	}
}
