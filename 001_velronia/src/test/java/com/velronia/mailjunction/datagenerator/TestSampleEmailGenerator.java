package com.velronia.mailjunction.datagenerator;

import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.TGlob;

import java.io.File;
import java.util.Hashtable;

import junit.framework.TestCase;

public class TestSampleEmailGenerator extends TestCase {

	/**
	 * A run that ends between two batches leaves the numbers it used in the sequence file, so the
	 * next run does not repeat them.
	 */
	public void testRunSavesTheNumbersItUsed() throws Exception {
		new SampleEmailGenerator().getMails("1", 2, "Subject: Test\r\n\r\nText");
		Hashtable saved = (Hashtable) TGlob.deserializeObjectFromFile(false, new File("sequence.dat").getAbsolutePath());
		assertEquals(new Integer(SequenceGenerator.getInstance().nextNumber("FileName") - 1), saved.get("FileName"));
	}
}
