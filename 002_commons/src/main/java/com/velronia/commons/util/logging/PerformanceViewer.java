package com.velronia.commons.util.logging;

/**
 * A window that shows performance records. LoggingFW.setPerformanceViewer registers one; each
 * LoggingFW.perf record that reaches this JVM's logging, locally or from a server's
 * SocketAppender, is handed to addRecord.
 */
public interface PerformanceViewer {

	public void addRecord(PerformanceInfo aRecord);
}
