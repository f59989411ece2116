package com.velronia.mailjunction;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.IOException;
import java.net.URL;

import org.apache.catalina.Connector;
import org.apache.catalina.Context;
import org.apache.catalina.Deployer;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.logger.SystemOutLogger;
import org.apache.catalina.startup.Embedded;

/**
 * This module facilitates the management of an embedded version of Apache Tomcat.
 * 
 * Flow, you must do the following.
 * Step 1: Establish an instance if one does not exist (instance manager or your own code)
 * Step 2: Invoke setPath to set the path to the tomcat home directory. This is not
 *         optional even if for that matter the var is already defined as a system property.
 * Step 3: Start Tomcat by calling startTomcat.
 * Step 4: Use registerWAR to register Web Applications(WARs)
 * Step 5: Use unregisterWAR to shut down WARs. Not mandatory since WARs will be terminated
 *         anyway when TOMCAT dies.
 * Step 6: Terminate Tomcat instance by issuing stopTomcat
 */

public class EmbeddedTomcat {

	// Instance variables
	private Embedded embedded;
	/**
	 * Null until startTomcat runs; registerWAR casts it to Deployer and unregisterWAR maps through
	 * it, so both require startTomcat first.
	 */
	private Host host;
	private String path = null;
	
	/**
	 * Constructor
	 */
	public EmbeddedTomcat() {
		embedded = null;
		host = null;
	}

	/**
	 * Called to obtain the path to the directory where the Tomcat resides
	 *
	 * @return the Tomcat home directory
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Main Method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		try {
			EmbeddedTomcat tomcat = new EmbeddedTomcat();

		// Establish path
			tomcat.setPath("c:/EmbeddedTomcat");

		// Start the thing first
			tomcat.startTomcat(7860);

		// Register a new War
			URL url = new URL("file:c:/EmbeddedTomcat/webapps/onjava");
			tomcat.registerWAR("/onjava", url);
			System.out.println("Registered successfully");

		// Let it run for a while
			Thread.sleep(60000);

		// Shut down Tomcat
			tomcat.stopTomcat();
			// Ends the JVM once the server has stopped.
			System.exit(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the aspecified Web application Archive (WAR)for use
	 * 
	 * @param contextPath the named path on which this WAR must be registered. For example to be
	 *                    available via http://server.example:8282/onjava, "/onjava" must be passed in.
	 *                    "/" registers the WAR at the root context.
	 * @param warFile the WAR file to be registered. It is assumed that this file is accessible
	 *                to the server.
	 * @throws InvalidInputException
	 * @throws VelroniaException
	 */
	public void registerWAR(String contextPath, URL warFile) throws InvalidInputException, VelroniaException {

	// Preliminary stuff
		if (contextPath == null)
			throw new InvalidInputException("Invalid Path : "+contextPath);
		// "/" becomes the empty path, the same key startTomcat uses for the root context.
		if (contextPath.equals("/")) contextPath = "";
		if (warFile == null)
			throw new InvalidInputException("Invalid WAR : "+warFile);
		
	// See if this path has already been mapped
		Deployer deployer = (Deployer)host;
		// An already deployed path throws instead of being installed a second time.
		org.apache.catalina.Context context = deployer.findDeployedApp(contextPath);
		if (context != null)
			throw new VelroniaException("Context "+contextPath+ " Already Exists!");

	// Now establish the context
		try{
			deployer.install(contextPath, warFile);
		}catch(IOException ex){
			// The IOException is logged with its cause and replaced, so callers only handle
			// VelroniaException.
			LoggingFW.log(40000,this,"Unable to install the war file. Message is: "+ex.getMessage(),ex);
			throw new VelroniaException("Unable to install the warFile. Check the log file for more detail");	
		}
		
	}


	/**
	 * This method sets the path to the directory where the Tomat files reside.
	 * 
	 * @param path the path to the dir. where tomcat is installed. For example, c:/EmbeddedTomcat
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Starts the Tomcat
	 * 
	 * @param port the port number for Tomcat on which it is to listen to requests
	 * @throws VelroniaException
	 */
	public void startTomcat(int port) throws VelroniaException {

	// Preliminary stuff
		Engine engine = null;
		// Requires setPath first: with path still null, System.setProperty throws
		// NullPointerException before any Tomcat object exists.
		System.setProperty("catalina.home", this.getPath());
		System.out.println(this.getPath());
	// Essential code to get Embedded Tomcat rolling
		embedded = new Embedded();
		embedded.setDebug(0);
		embedded.setLogger(new SystemOutLogger());
		
	// Create engine
		engine = embedded.createEngine();
		engine.setDefaultHost("localhost");
		
		// Applications live under path + "/webapps", e.g. "c:/EmbeddedTomcat/webapps".
		host = embedded.createHost("localhost", 
								   getPath()+"/webapps");
		engine.addChild(host);

	// Add the servlet context to it.
	// Create the default context
		Context context = embedded.createContext("", getPath()+"/webapps/ROOT");
		// The root context "" serves from webapps/ROOT. It is added before the engine is
		// registered and started.
		host.addChild(context);
		embedded.addEngine(engine);

	// Create a connector with desired port number
		Connector connector = embedded.createConnector((String) null, port, false);
		if (connector == null)
			System.out.println("Connector is null");
		embedded.addConnector(connector);

	// Now start up the baby
		try {
			// A LifecycleException is wrapped; MailJunctionApp treats this as one failed attempt
			// and retries.
			embedded.start();
		}
		catch (LifecycleException lce) {
			throw new VelroniaException("Could not start embedded servlet container. ", lce);
		}
	}


	/**
	 * This method beings down the embedded Tomcat web server.
	 * 
	 * @throws VelroniaException
	 */
	public void stopTomcat() throws VelroniaException {
		try {
			// Needs a prior startTomcat call, since embedded is null until then.
			embedded.stop();
			LoggingFW.log(20000,this,"Web server terminated");
		}
		catch (org.apache.catalina.LifecycleException ex) {
			LoggingFW.log(40000,this,ex.getMessage(),ex);
			throw new VelroniaException("Could not stop embedded servlet container.", ex);
		}
	}

	/**
	 * Unregisters (and terminates) the acpecified WAR
	 * 
	 * @param contextPath the same name path as passed in when the WAR was registed
	 * @throws VelroniaException
	 */
	public void unregisterWAR(String contextPath) throws VelroniaException {
		// No context matched by host.map for the path throws; otherwise it is removed through the
		// embedded server.
		Context context = host.map(contextPath);
		if (context != null)
			embedded.removeContext(context);
		else
			throw new VelroniaException("Context does not exist for named path: "+contextPath);
	}
}
