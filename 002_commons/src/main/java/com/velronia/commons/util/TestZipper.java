package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestZipper extends TestCase {

	private Zipper testZipper = null;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// Builds a zip of all *.sdf files in /TEMP/ with directories not preserved. The test then
		// looks up FirstName.sdf by bare name, so that file must exist there.
		super.setUp();
		testZipper = new Zipper("/TEMP/AllSdf.zip", true);
		testZipper.setPreserveDirectories(false);
		testZipper.add("/TEMP/", "*.sdf");
		testZipper.save();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		testZipper = null;
		super.tearDown();
		// Only the zip is deleted. Files extracted into /TEMP/SDF/ remain.
		File zippedFile = new File("/TEMP/AllSdf.zip");
		zippedFile.delete();
	}
	
	/*
	 * Test method for 'com.velronia.commons.util.Zipper.extractZipFile(String, String, String)'
	 */
	public void testExtractZipFile() throws VelroniaException {
		String zippedFileName = "/TEMP/AllSdf.zip";	
		String targetFolderName = "/TEMP/SDF/";
		String fileNameToExtract = "FirstName.sdf";
		int expectedReturn = 1;
		Zipper zipper = testZipper;
		// extractZipFile is static and reads the archive from its path. setUp matters only because
		// it wrote that file.
		int actualReturn = Zipper.extractZipFile(zippedFileName, targetFolderName, fileNameToExtract);
		Assert.assertEquals("return value", expectedReturn, actualReturn);
		}
	

}
