package com.velronia.mailjunction;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.SequenceGenerator;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.scheduler.ScheduledTaskManager;
import com.velronia.lucene.CreateIndex;
import com.velronia.mailjunction.domain.ReminderManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.util.AdminSummaryEmail;
import com.velronia.mailjunction.util.AutoUpdater;
import com.velronia.mailjunction.util.EngineStarter;
import com.velronia.mailjunction.util.MailJunctionConfig;
import com.velronia.mailjunction.webapp.AppStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Entry point for the entire MailJunctionApp application.
 *
 */
public class MailJunctionApp {
	
	/**
	 * Logger name for static main, where there is no instance to pass.
	 */
	private static String LOG_STR = "com.velronia.mailjunction";	
	private EmbeddedTomcat tomcat;

	public MailJunctionApp() {
		init();
	}

	private void addExitHook() {
		// The order matters: stop the web server, run scheduled tasks, then close logging last,
		// because the earlier steps still log.
		Runnable task = new Runnable() {
							public void run() {
								try {
									// Here "this" is the Runnable, not the application.
									LoggingFW.log(20000,this,"Received message to terminate Mail Junction");									
									// An exception from a server that never started, or that
									// fails to stop, is logged; the remaining steps still run.
									try {
										tomcat.stopTomcat();
									} catch (Exception ex) {
										LoggingFW.log(40000,this,"Error while stopping the web server "+ ex.getMessage());
									}
									ScheduledTaskManager.getInstance().runAllNow(true);
									LoggingFW.log(20000,this,"Mail Junction terminating...");									
									LoggingFW.terminate();									
								} catch (Exception ex) {
									LoggingFW.log(40000,this,"Error while terminating "+ ex.getMessage());									
								}
								try { // Give a grace period
									// A 5 s pause comes before a starter is spawned, and only when
									// EngineStarter.restarting is set.
									Thread.sleep(5000);
								} catch(InterruptedException ex) { }							
								if (EngineStarter.restarting) {
									EngineStarter.spawnEngineStarter();
								}
							}
						};
		Thread exitHook = new Thread(task);
		Runtime.getRuntime().addShutdownHook(exitHook);
	}
	
	private void init() {
		// Set before any AWT class loads, so no display is needed.
		System.setProperty("java.awt.headless","true");		
	// Turn on Performance logging if requested
		if (System.getProperty("perf.logging.on", "false").equals("true")) {
			LoggingFW.enablePerformanceLogging(true);	
		}		
		LoggingFW.log(20000,this,"----------------------------------------------------------------------");
		// Console output after this point goes to logs/ when configured; the separator line above
		// is logged first.
		redirectStandardOutputs();
	// Have this called up early. We want the app to be inactive if something goes wrong
		AppStatus.getInstance();
	// Initialize sequence genarator
		SequenceGenerator.getInstance("config/sequence.dat");
	// Start the embedded Tomcat
		startTomcat(); 
	// Schedule Periodic Task
		ScheduledTaskManager.setWakeupTime(10); // Check every 10 secs for scheduled tasks
		// setWakeupTime must come before getInstance, which starts the manager.
		ScheduledTaskManager.getInstance();		// This will start the task manager going
		// Registered after the server and task manager exist, because the hook uses both.
		addExitHook();
	// Obtain instance, so that the reminders continue even when no pages are being served.
		ReminderManager.getInstance();
	// Fire up the engine
		MessagingEngine.getInstance(); // No assignment, we just need this initialized.
	// Instantiate Indexing task
		new CreateIndex(); // It will register itself on construction
	// Fire up the Auto updater
		new AutoUpdater();
	// Register Admin Email task		
		new AdminSummaryEmail().registerAdminEmailTask();
	}

	/**
	 * Entry point for the entire application. The class starts the Tomcat server and
	 * instantiates the reminder manager and the engine.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		new MailJunctionApp();
		LoggingFW.log(20000, LOG_STR, "Mail Junction Server started");		
	}
	
	private void redirectStandardOutputs() {
		// Console streams stay unchanged unless console logging is configured.
		if (!MailJunctionConfig.getInstance().isLogConsoleStatements())
			return;
		File logDir = new File("logs");
		if (!logDir.exists()) {
			logDir.mkdir();
		}
		try {
			// mkdir can fail, so existence is checked again; on failure the console streams are
			// kept.
			if (logDir.exists()) {
				// FileOutputStream truncates, so each start replaces the previous logs.
				PrintStream stdout = new PrintStream(new BufferedOutputStream(new FileOutputStream("logs/stdout.log")), true);
				PrintStream stderr = new PrintStream(new BufferedOutputStream(new FileOutputStream("logs/stderr.log")), true);
				System.setErr(stderr);
				System.setOut(stdout);
			}
		} catch (IOException ex) {
			LoggingFW.log(40000,this,ex.getMessage(),ex);		
		}
				
	}
	
	private boolean startTomcat() {
		// Up to 5 attempts, each failure followed by a 5 s sleep, so at most 25 s of waiting.
		for (int i=0; i<5; i++) {
			if (startTomcatOnce()) {
				return true;
			}
			LoggingFW.log(30000,this,"Could not start the web server. Will try again...");
			try { // Give a grace period
				Thread.sleep(5000);
			} catch(InterruptedException ex) {}
		}
		LoggingFW.log(40000,this,"Could not start the web server. Tried 5 times. Make sure nothing is running on port" + MailJunctionConfig.getInstance().getWebServerPort());		
		// Failure is only logged; init continues starting the other services.
		return false;
	}
	
	private boolean startTomcatOnce() {		
		// Each attempt builds a fresh EmbeddedTomcat.
		tomcat = new EmbeddedTomcat();
		// The webrootDir property overrides the default user.dir + "/webfront".
		String webRootDirectory = System.getProperty("webrootDir", System.getProperty("user.dir") + "/webfront");		
		LoggingFW.log(10000, this, "Web root directory is: " + webRootDirectory);
		tomcat.setPath(webRootDirectory);
			try {
				tomcat.startTomcat(MailJunctionConfig.getInstance().getWebServerPort());
		// Register a new War
				URL url = new URL("file:"+ webRootDirectory +"/webapps/MailJunction"); 
				tomcat.registerWAR("/MailJunction", url);				
				return true;
			}
			catch (VelroniaException ex) {
				// Every failure becomes false, and startTomcat decides whether to retry. A server
				// this attempt started is stopped first, so that it frees the port for the next.
				try { tomcat.stopTomcat(); } catch (VelroniaException stopEx) {}
				return false;
			}
			catch (InvalidInputException iie) {
				return false;				
			}
			catch (MalformedURLException mue) {
				return false;				
			}
	}
}
