package com.velronia.mailjunction.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;

/**
 * Class to define global configuration for Mail Junction settings
 */

public class MailJunctionConfig {

	private static MailJunctionConfig singleton = null;

	private boolean autoUpdate = false;
	private boolean emailStatusNotification = false;
	private boolean logConsoleStatements;
	private boolean fileManagerEnabled;
	private int webServerPort;
	private int localSmtpServerPort;
	private String indexFileLocation;
	private String emailLocation = "cachedMessages";
	private String assignEmail;
	private String adminEmail = "";
	private String smtpServer;
	private String smtpServerUser;
	private String smtpServerPassword;
	private String servicePath;
	private String vmPath;
	private String vmParams;
	private String archiveDays;
	private int recordsPerPage;
	private String dailySummaryReportPath = "reports";
	private String htmlAssignEmailReportPath = "config/UserAssignment.html";

	/**
	 * Hide the constructor and read the file
	 */
	private MailJunctionConfig (boolean readFile ) {
		if ( readFile ) {
			MailJunctionConfigAdapter adapter = new MailJunctionConfigAdapter();
			if ( !  adapter.readMailJunctionConfig( this )  ) {
				// Cannot read the file. This is a fatal error
				LoggingFW.log ( 50000, this,
						"Could not read Mail Junctions's configuration file. Server will now exit" 
				);
				System.exit ( 0 );
			}
		}
	}

	/**
	 * Returns Admin email address for this installatione
	 */
	public String getAdminEmail() {
		return adminEmail;
	}

	public String getArchiveDays() {
		return archiveDays;
	}

	public String getAssignEmail() {
		return this.assignEmail;
	}
	
	/**
	 * Returns Auto Update flag for this installatione
	 */
	public boolean getAutoUpdate() {
		return this.autoUpdate;
	}
	
	public String getDailySummaryReportPath() {
		File directory = new File( dailySummaryReportPath);
		if ( ! directory.exists() ) {
			directory.mkdir();
		}
		return dailySummaryReportPath;
	}

	/**
	 * Getter function. Creates the folder if it does not exist.
	 * @return String representing the email location. Defaults to "cachedMessages".
	 */
	public String getEmailLocation() {
		File locationFolder = new File( emailLocation);
		if ( ! locationFolder.exists() ) {
			locationFolder.mkdir();
		}
		return emailLocation;
	}	
	
	/**
	 * Returns true or false indicating whether the administrator should be notified of a long job
	 */
	public boolean getEmailStatusNotification() {
		return this.emailStatusNotification;
	}

	/**
	 * Returns the html file used to display an email when a file is assigned to a user.
	 */
	public String getHtmlAssignEmailReportPath() {
		return this.htmlAssignEmailReportPath;
	}

	/**
	 * Getter function
	 *  Returns the index file location
	 */
	public String getIndexFileLocation() {
		return indexFileLocation;
	}

	/**
	 *   Returns the instance of the class
	 */
	public synchronized static MailJunctionConfig getInstance () {
		if ( singleton == null ) {
			singleton = new MailJunctionConfig( true );
		}
		return singleton;
	}

	public int getLocalSmtpServerPort() {
		return localSmtpServerPort;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	/**
	 * Get the service path
	 */
	public String getServicePath() {
		return servicePath;
	}

	public String getSmtpServer() {
		return smtpServer;
	}
	
	public String getSmtpServerPassword() {
		return smtpServerPassword;
	}
	
	public String getSmtpServerUser() {
		return smtpServerUser;
	}

	/**
	 * Getter function. Returns the virtial machine parameters. If nothing is specified, 
	 *    will return what is default in this program.
	 */ 
	public String getVmParams() {
		if ( vmParams == null || vmParams.trim().length() == 0 ) {
			vmParams = "-Xmx256m -DLoggingConfigFile=logconfig.xml";
		}
		return vmParams;
	}

	/**
	 * Returns path of virtual machine
	 */
	public String getVmPath() {
		return vmPath;
	}

	/**
	 * Getter function
	 */
	public int getWebServerPort() {
		return webServerPort;
	}
	
	public boolean isFileManagerEnabled() {
		return fileManagerEnabled;
	}

	/**
	 * Returns verbose flag
	 */
	public boolean isLogConsoleStatements() {
		return logConsoleStatements;
	}
	
	/**
	 * Reads the configuration again and updates all known 
	 *   indicators
	 * @return True if operation was successful, otherwise false
	 */
	public boolean refresh() {
		MailJunctionConfigAdapter adapter = new MailJunctionConfigAdapter();
		if ( !  adapter.readMailJunctionConfig( this )  ) {
			return false;
		}
		return true;
	}

	public boolean saveConfig() {
		MailJunctionConfigAdapter adapter = new MailJunctionConfigAdapter();
		return adapter.saveMailJunctionConfig( this );
	}

	/**
	 * Setter function
	 *  Admin Email
	 */
	public void setAdminEmail( String email ) {
		adminEmail = email;
	}
	
	/**
	 * Setter function.
	 */
	public void setArchiveDays ( String newValue ) {
		this.archiveDays = newValue;
	}

	public void setAssignEmail(String assignEmail) {
		this.assignEmail = assignEmail;
	}

	/**
	 * Setter function
	 *    Set Auto Update flag for this installation
	 */
	public void setAutoUpdate( boolean newValue) {
		this.autoUpdate = newValue;
	}	
	
	public void setDailySummaryReportPath( String newValue ) {
		if ( newValue.equals( "") ) {
			newValue = "reports";
		}
		this.dailySummaryReportPath = newValue; 
	}
	
	/**
	 * Setter function. Creates the folder if it does not exist.
	 * @param newValue String representing the email location
	 */
	public void setEmailLocation(String newValue) {
		if ( newValue == null || newValue.trim().length() == 0 ) {
			newValue = "cachedMessages/";
		}
		File locationFolder = new File( newValue);
		if ( ! locationFolder.exists() ) {
			locationFolder.mkdir();
		}
		this.emailLocation  = newValue ;
	}
	
	/**
	 * Setting function
	 * @param newValue True indicating that the Administrator should be notified of job status
	 */
	public void setEmailStatusNotification(boolean newValue) {
		this.emailStatusNotification = newValue;
	}

	public void setFileManagerEnabled(boolean newValue) {
		this.fileManagerEnabled = newValue;
	}

	/**
	 * Set the HTML TEMPLATE file that is used to send information about a user assignment
	 * 
	 * @param newValue The full path and name of the html file that is used in the template
	 */
	public void setHtmlAssignEmailReportPath(String newValue ) {
		this.htmlAssignEmailReportPath = newValue;
	}

	/**
	 * Setter function
	 * @param newValue
	 */
	public void setIndexFileLocation(String newValue) {
		if ( newValue == null || newValue.trim().length() == 0 ) {
			newValue = "index/";
		}
		indexFileLocation = newValue;
	}

	public void setLocalSmtpServerPort ( int portNumber) {
		this.localSmtpServerPort = portNumber;
	}


	/**
	 * Set as verbose
	 */
	public void setLogConsoleStatements(boolean newValue) {
		logConsoleStatements = newValue;
	}

	public void setRecordsPerPage( int value ) {
		this.recordsPerPage = value;
	}

	/**
	 * Setter function for service path
	 * @param newValue
	 */
	public void setServicePath ( String newValue ) {
		this.servicePath = newValue;
	}

	/**
	 * Set the name of the SMTP server
	 * @param newValue
	 */
	public void setSmtpServer ( String newValue ) {
		this.smtpServer = newValue;
	}

	public void setSmtpServerPassword ( String newValue ) {
		this.smtpServerPassword = newValue;
	}

	public void setSmtpServerUser ( String newValue ) {
		this.smtpServerUser = newValue;
	}

	/**
	 * Setter Function
	 * @param vmParams
	 */
	public void setVmParams ( String vmParams ) {
		this.vmParams = vmParams;
	}

	/**
	 * Setter function for vm Path
	 */
	public void setVmPath ( String vmPath ) {
		this.vmPath = vmPath;
	}

	/**
	 * Setter function for web server port
	 */
	public void setWebServerPort(int newValue) {
		webServerPort = newValue;
	}
}
