package com.velronia.commons.util.logging.perfmon;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.logging.PerformanceInfo;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * The monitor window shows the steps that a server with performance logging on sends to the
 * monitor's port. The server is a second JVM (main below), as in a real run. Needs a display (Xvfb).
 */
public class TestPerformanceMonitor extends TestCase {

	private static final String PORT = freePort();

	private MainFrame frame;

	/** The server: a slow step around a quick one, then a step left open. */
	public static void main(String[] args) throws Exception {
		LoggingFW.enablePerformanceLogging(true);
		LoggingFW.perf(1, "Search", "Search Started");
		LoggingFW.perf(1, "Deleting Ticket", "Started");
		LoggingFW.perf(0, "Deleting Ticket", "End");
		Thread.sleep(300);
		LoggingFW.perf(0, "Search", "Search Complete");
		LoggingFW.perf(1, "Reading statusholder.txt", "Started");
		LoggingFW.terminate();
	}

	protected void setUp() throws Exception {
		System.setProperty("com.velronia.pvport", PORT);
		frame = new MainFrame();
	}

	protected void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.btnStop.doClick();
				frame.dispose();
			}
		});
	}

	/** Start and end of a step meet in one row; a step under the threshold is folded to height 1. */
	public void testServerSteps() throws Exception {
		frame.maxElapsedTime = 200;
		connect().close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Dcom.velronia.pvport=" + PORT, getClass().getName()).inheritIO().start();
		assertTrue(server.waitFor(60, TimeUnit.SECONDS));
		LogTable grid = frame.grdMain;
		for (int i = 0; i < 100 && grid.getRowCount() < 3; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(3, grid.getRowCount());
		assertEquals("1", frame.lblPendingRecords.getText());
		assertEquals("Search", grid.getValueAt(0, 0));
		assertTrue(Long.parseLong((String) grid.getValueAt(0, 1)) >= 300);
		assertTrue(grid.getRowHeight(0) > 1);
		assertEquals("Deleting Ticket", grid.getValueAt(1, 0));
		assertEquals("2", grid.getValueAt(1, 4));
		assertEquals(1, grid.getRowHeight(1));
		assertEquals("Reading statusholder.txt", grid.getValueAt(2, 0));
		assertEquals("", grid.getValueAt(2, 1));
	}

	/** A stream that carries anything but log4j events is closed by the monitor. */
	public void testForeignObjectRefused() throws Exception {
		Socket socket = connect();
		socket.setSoTimeout(10000);
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(new ArrayList());
			out.flush();
			assertEquals(-1, socket.getInputStream().read());
		} catch (SocketException closedByMonitor) {
		}
		socket.close();
	}

	/** A step that ends after the grid was cleared shows as a new row, and nothing is left pending. */
	public void testEndAfterClear() throws Exception {
		frame.addRecord(new PerformanceInfo("127.0.0.1", "main", 1L, 1, 1000L, -1L, "Search", "Started"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.btnClear.doClick();
			}
		});
		frame.addRecord(new PerformanceInfo("127.0.0.1", "main", 1L, 1, 1000L, 1500L, "Search", "Complete"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(1, frame.grdMain.getRowCount());
		assertEquals("500", frame.grdMain.getValueAt(0, 1));
		assertEquals("0", frame.lblPendingRecords.getText());
	}

	private static String freePort() {
		try {
			ServerSocket free = new ServerSocket(0);
			free.close();
			return "" + free.getLocalPort();
		} catch (Exception e) {
			return "17500";
		}
	}

	/** The monitor listens from a thread of its own; waits until it does. */
	private Socket connect() throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", Integer.parseInt(PORT));
			} catch (ConnectException notYet) {
				if (i == 50) {
					throw notYet;
				}
				Thread.sleep(100);
			}
		}
	}
}
