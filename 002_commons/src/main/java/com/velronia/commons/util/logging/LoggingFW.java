package com.velronia.commons.util.logging;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * The logging framework of all Velronia code, over log4j 1.2. Levels are log4j's numbers:
 * 10000 debug, 20000 info, 30000 warn, 40000 error, 50000 fatal. The source is the object that
 * logs (its class names the logger) or a String naming the logger.
 *
 * log4j is configured from the XML file named by the system property LoggingConfigFile when it
 * exists, else to the console.
 */
public class LoggingFW {
	/** The logger of the performance records. */
	public static final String PERF_LOGGER = "com.velronia.performance";

	private static boolean performanceLogging = false;
	private static boolean configured = false;
	private static volatile PerformanceViewer performanceViewer = null;

	private LoggingFW() {
	}

	private static synchronized Logger getLogger(Object src) {
		if (!configured) {
			configured = true;
			String configFile = System.getProperty("LoggingConfigFile");
			if (configFile != null && new File(configFile).exists()) {
				DOMConfigurator.configure(configFile);
			} else {
				BasicConfigurator.configure();
				Logger.getRootLogger().setLevel(Level.INFO);
			}
		}
		String name = src == null ? "velronia" : (src instanceof String ? (String) src : src.getClass().getName());
		return Logger.getLogger(name);
	}

	public static void log(int level, Object src, String message) {
		getLogger(src).log(Level.toLevel(level), message);
	}

	public static void log(int level, Object src, String message, Throwable t) {
		getLogger(src).log(Level.toLevel(level), message, t);
	}

	public static boolean isDebugEnabled(String src) {
		return getLogger(src).isDebugEnabled();
	}

	/**
	 * Records the start (1) or end (0) of a timed piece of work, when performance logging is on.
	 */
	public static void perf(int startOrEnd, String name, String info) {
		if (!performanceLogging) return;
		getLogger(PERF_LOGGER).info(PerformanceInfo.record(startOrEnd, name, info));
	}

	/**
	 * Turning it on also sends the records to the performance monitor (perfmon.MainFrame) through a
	 * log4j SocketAppender, at -Dcom.velronia.pvhost (default localhost) and -Dcom.velronia.pvport
	 * (default 7500); while no monitor listens, the appender drops them and retries every 30 s.
	 */
	public static void enablePerformanceLogging(boolean enable) {
		performanceLogging = enable;
		Logger perfLogger = getLogger(PERF_LOGGER);
		if (enable && perfLogger.getAppender("perfmon") == null) {
			SocketAppender monitor = new SocketAppender(System.getProperty("com.velronia.pvhost", "localhost"),
					Integer.getInteger("com.velronia.pvport", 7500).intValue());
			monitor.setName("perfmon");
			perfLogger.addAppender(monitor);
		}
	}

	/**
	 * Hands each performance record that reaches this JVM's performance logger, from perf() or from
	 * a server's SocketAppender, to the viewer.
	 */
	public static synchronized void setPerformanceViewer(PerformanceViewer viewer) {
		if (performanceViewer == null) {
			getLogger(PERF_LOGGER).addAppender(new AppenderSkeleton() {
				protected void append(LoggingEvent event) {
					PerformanceInfo record = PerformanceInfo.parse(event.getThreadName(), event.getRenderedMessage());
					PerformanceViewer viewer = performanceViewer;
					if (record != null && viewer != null) {
						viewer.addRecord(record);
					}
				}

				public boolean requiresLayout() {
					return false;
				}

				public void close() {
				}
			});
		}
		performanceViewer = viewer;
	}

	/**
	 * Flushes and closes every appender; called when the program ends.
	 */
	public static void terminate() {
		LogManager.shutdown();
	}
}
