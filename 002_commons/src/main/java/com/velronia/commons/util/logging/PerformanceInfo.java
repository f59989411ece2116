package com.velronia.commons.util.logging;

import java.net.InetAddress;
import java.util.LinkedList;

/**
 * One performance record of LoggingFW.perf: the start of a timed step (exit time -1) or its end.
 * The start and the end of one step carry the same serial number, taken from a stack per thread,
 * and the stack number is the depth of nested steps (1 for the outermost).
 * <p>
 * The record travels as the text of a log4j event (toString), so that a SocketAppender can carry
 * it to the performance monitor; the event's thread name is the thread of the record.
 */
public class PerformanceInfo {

	private static final String SEP = "|";

	private static long lastSerial = 0;

	private static String localIP;

	/** Open steps of each thread: long[] {serial, enter time} */
	private static ThreadLocal openSteps = new ThreadLocal() {
		protected Object initialValue() {
			return new LinkedList();
		}
	};

	private String sourceIP;
	private String threadName;
	private long serialNumber;
	private int stackNumber;
	private long enterTime;
	private long exitTime;
	private String name;
	private String message;

	public PerformanceInfo(String sourceIP, String threadName, long serialNumber, int stackNumber,
			long enterTime, long exitTime, String name, String message) {
		this.sourceIP = sourceIP;
		this.threadName = threadName;
		this.serialNumber = serialNumber;
		this.stackNumber = stackNumber;
		this.enterTime = enterTime;
		this.exitTime = exitTime;
		this.name = name;
		this.message = message;
	}

	/**
	 * The record of a LoggingFW.perf call on the current thread.
	 *
	 * @param type 1 = start of a step, 0 = its end
	 */
	public static PerformanceInfo record(int type, String name, String message) {
		LinkedList stack = (LinkedList) openSteps.get();
		long now = System.currentTimeMillis();
		String thread = Thread.currentThread().getName();
		if (type == 1) {
			long serial;
			synchronized (PerformanceInfo.class) {
				serial = ++lastSerial;
			}
			stack.addFirst(new long[] { serial, now });
			return new PerformanceInfo(getLocalIP(), thread, serial, stack.size(), now, -1L, name, message);
		}
		int depth = stack.size();
		// An end without a start still makes a record, of its own serial number and no start time.
		long[] step = stack.isEmpty() ? new long[] { 0L, -1L } : (long[]) stack.removeFirst();
		return new PerformanceInfo(getLocalIP(), thread, step[0], depth, step[1], now, name, message);
	}

	/**
	 * The record that toString wrote into an event's text, or null when the text is no record.
	 */
	public static PerformanceInfo parse(String threadName, String text) {
		if (text == null) {
			return null;
		}
		String[] f = text.split("\\" + SEP, 8);
		if (f.length < 8 || !(f[0].equals("ENTER") || f[0].equals("EXIT"))) {
			return null;
		}
		try {
			return new PerformanceInfo(f[5], threadName, Long.parseLong(f[1]), Integer.parseInt(f[2]),
					Long.parseLong(f[3]), Long.parseLong(f[4]), f[6], f[7]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static synchronized String getLocalIP() {
		if (localIP == null) {
			try {
				localIP = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				localIP = InetAddress.getLoopbackAddress().getHostAddress();
			}
		}
		return localIP;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public String getThreadName() {
		return threadName;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	public int getStackNumber() {
		return stackNumber;
	}

	public long getEnterTime() {
		return enterTime;
	}

	public long getExitTime() {
		return exitTime;
	}

	protected void setExitTime(long exitTime) {
		this.exitTime = exitTime;
	}

	public String getName() {
		return name;
	}

	/** ENTER or EXIT|serial|stack|enter|exit|source IP|name|message, as parse reads it */
	public String toString() {
		return (exitTime < 0L ? "ENTER" : "EXIT") + SEP + serialNumber + SEP + stackNumber + SEP + enterTime + SEP + exitTime + SEP + sourceIP + SEP + name + SEP + message;
	}
}
