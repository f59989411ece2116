package com.velronia.commons.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This class can be used to generate unique sequence numbers.
 * 
 * This method does not "fill in the gaps" if there are any. For example, if
 * numbers 1,2,3,5,6,7,8,10,11,13,56,57,23,14,22,25,26 were used up and 4,9,
 * 12,15...21,24, 27 ... 58 were not (Note that 58 was not used, so the next
 * number to be assigned is 58.), this method won't return any numbers unless it
 * is cycled around
 */
public class SequenceGenerator {
	/**
	 * Maps key to the last number handed out. The table is persisted to fileName.
	 */
	private Hashtable sequences;
	private String fileName;
	private static SequenceGenerator instance = null;
	/**
	 * Ten minutes between saves. Numbers issued in between are only in memory until the next save
	 * or the shutdown hook.
	 */
	private long saveIntervalMillis = 10 * 60 * 1000;

	private SequenceGenerator(String fName) {
		fileName = fName;
		initialize();
	}

	private SequenceGenerator() {
		fileName = "sequence.dat";
		initialize();
	}

	/**
	 * Saves the sequences when the JVM shuts down.
	 */
	private void addShutdownHook() {
		Runnable task = new Runnable() {
			public void run() {
				save();
			}
		};
		java.lang.Runtime.getRuntime().addShutdownHook(new Thread(task));
	}

	/**
	 * The file name only matters on the call that creates the instance. Later calls return that
	 * instance whatever name is passed.
	 */
	public static synchronized SequenceGenerator getInstance(String sequenceFileName) {
		if (instance == null)
			instance = new SequenceGenerator(sequenceFileName);
		return instance;
	}

	public static synchronized SequenceGenerator getInstance() {
		if (instance == null)
			instance = new SequenceGenerator();
		return instance;
	}

	/**
	 * Starts the periodic save, registers the shutdown hook and loads the
	 * sequences from the data file if it exists.
	 */
	private void initialize() {

		startSaveThread();
		addShutdownHook();

		File sFile = new File(fileName);
		if (sFile.exists() == false) {
			sequences = new Hashtable(11);
			return;
		}

		// An unreadable file leaves an empty table, so every key restarts at 1.
		try {
			sequences = (Hashtable) TGlob.deserializeObjectFromFile(false,
					sFile.getAbsolutePath());
			return;
		} catch (IOException ex) {
			LoggingFW.log(30000, this,
					"Could not initialize Sequence. " + ex.getMessage());
		} catch (java.lang.ClassNotFoundException ex) {
			LoggingFW.log(30000, this,
					"Could not initialize Sequence. " + ex.getMessage());
		} catch (Exception ex) {
			LoggingFW.log(30000, this,
					"Could not initialize Sequence. " + ex.getMessage());
		}
		sequences = new Hashtable(11);
	}

	public static void main(String[] args) {
		for (int i = 0; i < 10; i++) {
			System.out.println("Next sequence number is: "
					+ getInstance().nextNumber("Test Sequence"));
		}
		// System.exit runs the shutdown hook, which saves.
		System.exit(0);
	}

	/**
	 * A new key returns 1, and each later call returns the previous value plus one. Above
	 * Integer.MAX_VALUE - 2 it wraps, so after 2147483645 the next number is 1.
	 */
	public synchronized int nextNumber(String key) {
		Integer lastNum = (Integer) sequences.get(key);

		if (lastNum == null) {
			lastNum = new Integer(1);
			sequences.put(key, lastNum);
			return 1;
		}

		int retValue = lastNum.intValue() + 1;
		if (retValue > (Integer.MAX_VALUE - 2)) {
			retValue = 1;
		}

		sequences.put(key, new Integer(retValue));
		return retValue;
	}

	/**
	 * This methods runs a separate thread to save the sequence objects on a
	 * periodic bases.
	 * 
	 */
	private void startSaveThread() {
		Runnable task = new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(saveIntervalMillis);
					} catch (java.lang.InterruptedException ex) {
						break;
					}
					save();
				}
			}
		};
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Save the content of this Map to the disk. This is synchronized to prevent
	 * multiple threads from saving at the same time since only one thread can
	 * write to the file at one time.
	 * 
	 * @return Returns true if save finished successfully, otherwise it returns
	 *         false
	 */
	public synchronized boolean save() {
		// Synchronized with nextNumber, so the table cannot change while it is being written.
		try {
			TGlob.serializeObjectToFile(false, sequences, fileName);
			return true;
		} catch (IOException ex) {
			LoggingFW.log(30000, this,
					"Unable to Sequence. " + ex.getMessage());
		} catch (Exception ex) {
			LoggingFW.log(30000, this,
					"Unable to Sequence. " + ex.getMessage());
		}
		return false;
	}
}
