package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.scheduler.ScheduledTask;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * QuickFileWriter is used for writing log messages to a file or any other text file where each line
 * of text does not need to be written immediately after calling println() method. Instead, this
 * class uses BufferedWriter where a number of lines are stored in a memory buffer and when this
 * buffer reaches a certain size, or if a signal is given to this class to do so, the content
 * of the bufer is physically written to the disk.
 * <p>
 * This class does not do the following: 
 * <li>It does not stamp each call to println() with a time stamp
 * <li>The file size is not limited. This means this class has the potential of filling up your hard 
 * disk and halting the system if not taken care of. This should be handled by another class.
 */
public class QuickFileWriter implements ScheduledTask {
	/**
	 * Maps file name to PrintWriter. Each name keeps one open writer, and names are compared as
	 * strings, so two spellings of one path get two writers.
	 */
	private Hashtable logFiles = new Hashtable();
	private static QuickFileWriter instance = null;
	
	/**
	 * This class can not be instantiated. Use getInstance()
	 */
	private QuickFileWriter() {
		// Registering here puts the single instance under the scheduler, which drives the periodic
		// flushes through runScheduledTask.
		ScheduledTaskManager.getInstance().register(this);
	}
	
	/**
	 * Opens the file in append mode and caches its writer.
	 */
	private PrintWriter openFile(String fileName) throws VelroniaException {
		try {
			// Append mode keeps earlier contents. With autoflush off, println only fills the
			// buffer until a flush.
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)), false);
			logFiles.put(fileName, printWriter);
			return printWriter;
		} catch (IOException ex)  {
			throw new VelroniaException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Flushes every writer but closes none, so later writes still work.
	 */
	public void flushAll() {
		runScheduledTask(false);
	}
	
	public static QuickFileWriter getInstance() {
		if (instance == null) instance = new QuickFileWriter();
		return instance;
	}
	
	public String getScheduledTaskName() {
		return "Quick file Writer";
	}

	/**
	 * @see com.velronia.commons.util.scheduler.ScheduledTask#runScheduledTask(boolean)
	 */
	public void runScheduledTask(boolean programTerminating) {
		Enumeration elements = logFiles.elements();
		PrintWriter logFile;
		while ( elements.hasMoreElements()) {
			logFile = (PrintWriter) elements.nextElement();
			logFile.flush();
			// Only at program termination is each writer closed, after its final flush.
			if ( programTerminating == true) logFile.close();
		}
	}
	
	public synchronized void writeLog(String logString, String fileName) throws VelroniaException {
		PrintWriter logFile = (PrintWriter) logFiles.get(fileName);
		// The file is opened lazily on its first write.
		if ( logFile == null) logFile = openFile(fileName);
		logFile.println(logString);
	}
}
