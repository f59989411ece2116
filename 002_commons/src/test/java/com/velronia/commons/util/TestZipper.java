package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestZipper extends TestCase {

	private Zipper testZipper = null;

	/** The test's own folder; setUp fills TEMP/in/ with the fixtures */
	private static final String TEMP = "target/TEMP/";

	private static final String IN = TEMP + "in/";

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// Builds a zip of all *.sdf files in TEMP/in/ with directories not preserved. The test then
		// looks up FirstName.sdf by bare name, so that file must exist there.
		super.setUp();
		new File(IN + "sub").mkdirs();
		TGlob.saveToFile(new File(IN + "FirstName.sdf"), "first");
		TGlob.saveToFile(new File(IN + "sub/LastName.sdf"), "last");
		TGlob.saveToFile(new File(IN + "Notes.txt"), "not packed");
		testZipper = new Zipper(TEMP + "AllSdf.zip", true);
		testZipper.setPreserveDirectories(false);
		testZipper.add(IN, "*.sdf");
		testZipper.save();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		testZipper = null;
		super.tearDown();
		// Only the zip is deleted. Files extracted into TEMP/SDF/ remain.
		File zippedFile = new File(TEMP + "AllSdf.zip");
		zippedFile.delete();
	}
	
	/*
	 * Test method for 'com.velronia.commons.util.Zipper.extractZipFile(String, String, String)'
	 */
	public void testExtractZipFile() throws Exception {
		String zippedFileName = TEMP + "AllSdf.zip";	
		String targetFolderName = TEMP + "SDF/";
		String fileNameToExtract = "FirstName.sdf";
		int expectedReturn = 1;
		Zipper zipper = testZipper;
		// extractZipFile is static and reads the archive from its path. setUp matters only because
		// it wrote that file.
		int actualReturn = Zipper.extractZipFile(zippedFileName, targetFolderName, fileNameToExtract);
		Assert.assertEquals("return value", expectedReturn, actualReturn);
		Assert.assertEquals("first", TGlob.getFileContents(new File(targetFolderName + "FirstName.sdf")));
		}

	/*
	 * Packs a folder with its sub folders and extracts the whole archive.
	 */
	public void testPackAndExtractFolder() throws Exception {
		Zipper zipper = new Zipper(TEMP + "Folder.zip", true);
		zipper.add(IN, "*");
		zipper.save();
		int count = Zipper.extractZipFile(TEMP + "Folder.zip", TEMP + "ALL/");
		new File(TEMP + "Folder.zip").delete();
		Assert.assertEquals(3, count);
		Assert.assertEquals("last", TGlob.getFileContents(new File(TEMP + "ALL/sub/LastName.sdf")));
	}
	

}
