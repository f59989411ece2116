/*
 * Checks that numbers go on from where the saved file left them, both when the singleton is
 * dropped and rebuilt in this JVM and when a separate JVM's main takes a number and exits.
 */
package com.velronia.commons.util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * SequenceGenerator hands out numbers that go on after a restart, through the file TGlob writes.
 */
public class TestSequenceGenerator extends TestCase {

	/**
	 * Clears the static singleton by reflection so the next getInstance builds a new generator
	 * from the file.
	 */
	private void forgetInstance() throws Exception {
		Field instance = SequenceGenerator.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public void testNumbersPersistAcrossInstances() throws Exception {
		// Creating and deleting a temp file gives a unique path with nothing in it, so counting
		// starts fresh.
		File file = File.createTempFile("sequence", ".dat");
		file.delete();
		SequenceGenerator gen = SequenceGenerator.getInstance(file.getPath());
		int first = gen.nextNumber("TicketNumber");
		assertEquals(first + 1, gen.nextNumber("TicketNumber"));
		assertEquals(first, gen.nextNumber("ReminderKey"));
		assertTrue(gen.save());

		Hashtable saved = (Hashtable) TGlob.deserializeObjectFromFile(false, file.getPath());
		// The file holds the last number handed out for each key, not the next one.
		assertEquals(new Integer(first + 1), saved.get("TicketNumber"));

		forgetInstance();
		assertEquals(first + 2, SequenceGenerator.getInstance(file.getPath()).nextNumber("TicketNumber"));
		file.delete();
	}

	/** A program that takes a number ends when its main returns, and the number is saved. */
	public void testProgramEndsAfterMain() throws Exception {
		File file = File.createTempFile("sequence", ".dat");
		file.delete();
		assertTrue(MainRunner.endsAfterMain(getClass(), new String[] {file.getPath()}));
		assertEquals(new Integer(1), ((Hashtable) TGlob.deserializeObjectFromFile(false, file.getPath())).get("Run"));
		file.delete();
	}

	public static void main(String[] args) {
		// save is never called here, so the test shows the number reaches the file and the JVM
		// still exits.
		SequenceGenerator.getInstance(args[0]).nextNumber("Run");
	}
}
