/*
 * Tracks four updatable resources, each keyed by file name with its type, build number, version
 * and destination, and downloads newer copies into the patches directory. isUpdateRequired fetches
 * the server's version XML into a second VersionManager held in remoteVersion. determineCandidates
 * then compares that copy against the local table, so downloadRequiredResources and
 * downloadRequiredResourcesST need isUpdateRequired to have run first. Each file is streamed into
 * a "_temp" file, checked against the content length and renamed into place, while a
 * DownloadViewer receives counts, progress and errors.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.httpclient.HttpAgent;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps the build numbers of the installed resources and downloads newer
 * ones from the update server into the patches directory.
 */
public class VersionManager {


	/**
	 * Entity type codes stored in each entry; jars use 1 and the web front zip uses 2.
	 */
	public final int ET_JARFILE = 1;

	public final int ET_WEBFRONT = 2;

	/**
	 * Resource names, which also serve as keys into entities and as file names under DOWNLOAD_URL
	 * and the patches directory.
	 */
	public final String EN_SYNAMETRICSCOMMONS_JAR = "VelroniaCommon.jar";

	public final String EN_WEBFRONT_ZIP = "webfront.zip";

	public final String EN_MAILJUNCTION_JAR = "MailJunction.jar";

	public final String EN_PATCHER_JAR = "Patcher.jar";

	/**
	 * Local build numbers used to seed the table. The remote side must report a higher number for
	 * isUpdateRequired to return true.
	 */
	public final int BN_SYNAMETRICSCOMMONS_JAR = 229;

	public final int BN_WEBFRONT_ZIP = 229;

	public final int BN_MAILJUNCTION_JAR = 229;

	public final int BN_PATCHER_JAR = 229;

	private final String UPDATE_URL = "http://www.mailvendor.example/mjUpdates/MJVersion.xml";

	private final String DOWNLOAD_URL = "http://www.mailvendor.example/mjUpdates/";

	private final int DOWNLOAD_VERSION = 229;

	long cTime;

	/**
	 * Maps resource name to its MJEntity; filled by initialize and then overwritten by setEntity.
	 */
	private Hashtable entities;

	private String latestFeatureList;
	
	public static final String PATCHES_DIR = "patches";
	
	/**
	 * Proxy settings are copied only into the remote VersionManager that isUpdateRequired creates.
	 */
	private String proxyHost = null;
	
	private String proxyUser = null;
	
	private String proxyPwd = null;
	
	private int proxyPort = 0;

	private static final String LOG_STR = "com.velronia.mailjunction.util.VersionManager";

	public VersionManager() {
		super();
		initialize();
	}

	/**
	 * Runs initialize after storing the proxy fields, so the new instance starts with the same
	 * four default entries as one built with no arguments.
	 */
	public VersionManager(String proxyHost, int proxyPort, String proxyUser, String proxyPwd) {
		super();
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyPwd = proxyPwd;
		this.proxyUser = proxyUser;
		initialize();
	}	
	
	/**
	 * Percent of one file read so far. For example, 500 of 2000 bytes gives 500*100/2000 = 25. The
	 * product is int arithmetic, so it stays in range only while soFar is at most 21,474,836.
	 */
	private int calculateCurrentPercentage(int fileSize, int soFar) {
		// Avoid dividing by zero when the size is unknown
		if (fileSize == 0){
			return 100;
		}		
		return (soFar * 100) / fileSize;
	}

	/**
	 * Builds the version check address from this host's IP and the web server port in
	 * MailJunctionConfig; it returns an empty string if the local host cannot be resolved.
	 */
	private String calculateLocalUpdateUrl() {
		try {
			// http://192.168.1.3:9090/MailJunction/CheckVersion.jsp
			return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + MailJunctionConfig.getInstance().getWebServerPort() + "/MailJunction/CheckVersion.jsp";
		} catch (UnknownHostException ex) {
			return "";
		}
	}

	/**
	 * Overall percent across a batch. Each finished file contributes 100/totalCount, and the
	 * current file adds its share scaled the same way. With 4 files on file 2 at 50%: (1*100)/4 =
	 * 25 plus 50/4 = 12 gives 37.
	 */
	private int calculateTotalPercentage(int totalCount, int currentNum, int fileSize, int soFar) {
		// Avoid dividing by zero when there is nothing to download
		if (totalCount == 0){
			return 100;
		}
		
		int currentPercentage = calculateCurrentPercentage(fileSize, soFar);
		// Get the starting percent from the previous one
		int batchPercent = ((currentNum - 1) * 100) / totalCount;
		// Get the percentage weighted within the batch
		batchPercent = batchPercent + (currentPercentage / totalCount);
		return batchPercent;
	}

	/**
	 * Uses the same "patches" name as PATCHES_DIR, creates only that single level, and does not
	 * check the mkdir result.
	 */
	private void createPatchesDir(){
		File pDir = new File("patches");
		if (! pDir.exists()){
			pDir.mkdir();
		}
	}
	
	/**
	 * Uses >= rather than the strict > in isUpdateRequired, so an entry whose remote build equals
	 * the local one is still picked. If the fetch failed, the remote copy keeps its defaults (229
	 * >= 229), and all four resources become candidates.
	 */
	private void determineCandidates(ArrayList candidates) {

		if (remoteVersion.getBuildNumber(EN_WEBFRONT_ZIP) >= getBuildNumber(EN_WEBFRONT_ZIP)) {
			candidates.add(EN_WEBFRONT_ZIP);
		}

		if (remoteVersion.getBuildNumber(EN_SYNAMETRICSCOMMONS_JAR) >= getBuildNumber(EN_SYNAMETRICSCOMMONS_JAR)) {
			candidates.add(EN_SYNAMETRICSCOMMONS_JAR);
		}
		
		if (remoteVersion.getBuildNumber(EN_MAILJUNCTION_JAR) >= getBuildNumber(EN_MAILJUNCTION_JAR)) {
			candidates.add(EN_MAILJUNCTION_JAR);
		}

		if (remoteVersion.getBuildNumber(EN_PATCHER_JAR) >= getBuildNumber(EN_PATCHER_JAR)) {
			candidates.add(EN_PATCHER_JAR);
		}			
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Get a list of the items that needs to be updated. We will compare what's
	// in our
	// XML file with what is on the server
	// ////////////////////////////////////////////////////////////////////////////////////
	public void downloadRequiredResources(final DownloadViewer view) {

		// Runs the download on a new thread, so this method returns at once and progress arrives
		// only through the viewer.
		Runnable task = new Runnable() {
			public void run() {
				downloadRequiredResourcesST(view, false);
			}
		};


		LoggingFW.log(20000, this, "Downloading new updates from Mail Junction server");
		new Thread(task).start();
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Get a list of the items that needs to be updated. We will compare what's
	// in our
	// XML file with what is on the server
	// ////////////////////////////////////////////////////////////////////////////////////
	public void downloadRequiredResourcesST(DownloadViewer view, boolean isBeta) {

		ArrayList candidates = new ArrayList(10);
		determineCandidates(candidates);
		String downloadDirectory = DOWNLOAD_URL;

		// Report the number of items that needs to be updated
		if (view != null) {
			view.downloadCount(candidates.size());
		}
		LoggingFW.log(20000, this, candidates.size() + " files needs to be updated. Download in progress ...");

		// Scan through the list and try downloading one by one. Notify the
		// viewer when started and stopped
		String resourceName;
		// Files download one after another in candidate order. A failure in one is reported by
		// downloadResource and does not stop the remaining ones.
		for (int i = 0; i < candidates.size(); i++) {
			// Determine the file name from the list
			resourceName = (String) candidates.get(i);

			// Download the file
			downloadResource(resourceName, downloadDirectory + resourceName, view, candidates.size(), i + 1);

		}
		
		// downloadEnded is sent only when at least one file was attempted, so an empty list
		// produces just downloadCount(0).
		if (candidates.size() > 0 && view != null){
			view.downloadEnded();
		}
	}

	/**
	 * currentDownload is 1-based and, together with totalDownloads, feeds the overall percentage.
	 * Errors are reported to the viewer rather than thrown, so callers carry on after a failed
	 * file.
	 */
	public void downloadResource(String resourceName, String resourceUrl, DownloadViewer view, int totalDownloads, int currentDownload) {
		HttpAgent agent;
		File tempFile, finalFile;
		FileOutputStream fos;
		InputStream is;
		int fileSize = 0;
		int totalBytesReadSoFar = 0;
		try {
			agent = new HttpAgent(60000);
			agent.openConnection(resourceUrl);
			// Any status outside 200–299 is reported and nothing is written to disk.
			if (agent.getResponseCode() < 200 || agent.getResponseCode() >= 300) {
				if (view != null) {
					view.downloadError("Server responded with an error code " + agent.getResponseCode());
				}
				return;
			}
			fileSize = agent.getContentLength();

			if (view != null) {
				view.downloadStarted(resourceName, fileSize);
			}

			// Start the download
			is = agent.getInputStream();
			BufferedInputStream bfInput = new BufferedInputStream(is);

			// Get ready for saving. Write to a temp file first and fall over to
			// the correct one
			String finalFileName = PATCHES_DIR + TGlob.FILE_SEP + resourceName;
			finalFile = new File(finalFileName);
			
			// Data goes to a "_temp" sibling first, so an interrupted transfer never replaces the
			// previous copy in the patches directory.
			tempFile = new File(finalFileName + "_temp");
			fos = new FileOutputStream(tempFile);
			BufferedOutputStream bfOutput = new BufferedOutputStream(fos);

			// Read the whole response body
			byte[] data = new byte[1024];
			totalBytesReadSoFar = 0;
			int bytesRead = 0;

			while ((bytesRead = bfInput.read(data)) != -1) {
				totalBytesReadSoFar += bytesRead;

				if (view != null) {
					view.downloadStatus(totalBytesReadSoFar, calculateTotalPercentage(totalDownloads, currentDownload, fileSize, totalBytesReadSoFar), calculateCurrentPercentage(
							fileSize, totalBytesReadSoFar));
				}

				bfOutput.write(data, 0, bytesRead);
			}
			LoggingFW.log(10000, this, "Total bytes download: " + totalBytesReadSoFar);
			bfOutput.flush();
			bfOutput.close();
			agent.disconnect();
									
			// A body shorter than the advertised length is treated as a failed download, and the
			// temp file is left in place. When the length is 0 or less, this check never triggers.
			if (totalBytesReadSoFar < fileSize){			
				if (view != null) {
					view.downloadError("Download ended prematurely. Please try again");
				}				
				return;				
			}			
			
			// Replace any previous copy with the downloaded file
			if (finalFile.exists()){
					// If the delete fails, only a log entry is made and the rename below is still
					// attempted.
					if (! finalFile.delete()){
						LoggingFW.log(30000, this, "Failed to delete " + finalFileName + " file in the patches directory");
					}
			}
			tempFile.renameTo(finalFile);

		} catch (VelroniaException ex) {
			LoggingFW.log(30000, this, "Could not download resource: " + resourceName + ". Error detail: " + ex.getMessage());
			if (view != null) {
				view.downloadError(ex.getMessage());
			}
		} catch (IOException ex) {
			LoggingFW.log(30000, this, "Could not download resource: " + resourceName + ". Error detail: " + ex.getMessage());
			if (view != null) {
				view.downloadError(ex.getMessage());
			}
		}
	}

	/**
	 * Reads the version information from the update server (or the local
	 * web server) into the given manager.
	 */
	private void fetchVersionMgr(VersionManager remoteVersionMgr, boolean isLocal) {
		// Any VelroniaException is logged, and the target manager keeps the default entries from
		// its own initialize. The boolean from readVersionManagerString is not examined.
		HttpAgent agent = new HttpAgent(60*1000);
		String urlString = null;
		try {
			if (isLocal) {
				urlString = calculateLocalUpdateUrl();
			} else {
				urlString = UPDATE_URL;
			}
			
			InputStream is = agent.getInputStream(urlString);
			VersionManagerAdapter remoteAdapter = new VersionManagerAdapter();
			remoteAdapter.readVersionManagerString(is, remoteVersionMgr);
		} catch (VelroniaException ex1) {
			LoggingFW.log(30000, this, ex1.getMessage());
		}
	}
	
	/**
	 * Force download all the updates.
	 */
	public void forceDownloadResourcesST(DownloadViewer view) {

		// Downloads all four resources in a fixed order regardless of build numbers, so it does
		// not depend on remoteVersion. Passing 4 as the total makes the overall percentage advance
		// in steps of 25.
		String downloadDirectory = DOWNLOAD_URL;

		// Report the number of items that needs to be updated
		if (view != null) {
			view.downloadCount(2);
		}

		String resourceName;
		
		resourceName = EN_WEBFRONT_ZIP;
		LoggingFW.log(20000, this, "Downloading " + resourceName);			
		downloadResource(resourceName, downloadDirectory + resourceName, view, 4, 1);		
		
		resourceName = EN_SYNAMETRICSCOMMONS_JAR;
		LoggingFW.log(20000, this, "Downloading " + resourceName);			
		downloadResource(resourceName, downloadDirectory + resourceName, view, 4, 2);

		resourceName = EN_MAILJUNCTION_JAR;
		LoggingFW.log(20000, this, "Downloading " + resourceName);			
		downloadResource(resourceName, downloadDirectory + resourceName, view, 4, 3);		

		resourceName = EN_PATCHER_JAR;
		LoggingFW.log(20000, this, "Downloading " + resourceName);			
		downloadResource(resourceName, downloadDirectory + resourceName, view, 4, 4);		
					
					
		if (view != null){
			view.downloadEnded();
		}			

	}	

	/**
	 * An unknown name returns -1, so any remote entry with a non-negative build compares as newer.
	 */
	public int getBuildNumber(String entityName) {
		MJEntity entity = (MJEntity) entities.get(entityName);
		if (entity == null) {
			return -1;
		}
		return entity.buildNumber;
	}

	/**
	 * For unknown names, the string getters return the text "-1" instead of null.
	 */
	public String getDestination(String entityName) {
		MJEntity entity = (MJEntity) entities.get(entityName);
		if (entity == null) {
			return "-1";
		}
		return entity.destination;
	}

	public int getEntityType(String entityName) {
		MJEntity entity = (MJEntity) entities.get(entityName);
		if (entity == null) {
			return -1;
		}
		return entity.entityType;
	}

	/**
	 * @return Returns the latestFeatureList.
	 */
	public String getLatestFeatureList() {
		if (latestFeatureList == null) {
			return "";
		}
		return latestFeatureList;
	}

	public String getResourceName(String entityName) {
		MJEntity entity = (MJEntity) entities.get(entityName);
		if (entity == null) {
			return "-1";
		}
		return entity.resourceName;
	}

	public String getVersion(String entityName) {
		MJEntity entity = (MJEntity) entities.get(entityName);
		if (entity == null) {
			return "-1";
		}
		return entity.version;
	}

	/**
	 * Every instance, including the remote copy made by isUpdateRequired, starts with the same
	 * four entries at build 229 and version "2.5". Only the two jars named first get the "lib/"
	 * destination.
	 */
	private void initialize() {
		cTime = System.currentTimeMillis();
		entities = new Hashtable(11);
		entities.put(EN_SYNAMETRICSCOMMONS_JAR, new MJEntity(ET_JARFILE, BN_SYNAMETRICSCOMMONS_JAR, "2.5", EN_SYNAMETRICSCOMMONS_JAR, "lib/"));
		entities.put(EN_WEBFRONT_ZIP, new MJEntity(ET_WEBFRONT, BN_WEBFRONT_ZIP, "2.5", EN_WEBFRONT_ZIP, ""));
		entities.put(EN_MAILJUNCTION_JAR, new MJEntity(ET_JARFILE, BN_MAILJUNCTION_JAR, "2.5", EN_MAILJUNCTION_JAR, "lib/"));
		entities.put(EN_PATCHER_JAR, new MJEntity(ET_JARFILE, BN_PATCHER_JAR, "2.5", EN_PATCHER_JAR, ""));
		createPatchesDir();
	}


	/**
	 * Set only by isUpdateRequired and read by determineCandidates; it stays null until
	 * isUpdateRequired has run.
	 */
	private VersionManager remoteVersion;
	
	/**
	 * Each call contacts the server again and replaces remoteVersion. It returns true as soon as
	 * any one resource has a strictly higher remote build.
	 */
	public boolean isUpdateRequired(DownloadViewer view) {
		 remoteVersion = new VersionManager(proxyHost, proxyPort, proxyUser, proxyPwd);		
		 
        // Retrieve from server
        fetchVersionMgr(remoteVersion, false);				
			
		// Check if "our" resource is behind "their" resource
		if (remoteVersion.getBuildNumber(EN_WEBFRONT_ZIP) > getBuildNumber(EN_WEBFRONT_ZIP)) {
			return true;
		}

		if (remoteVersion.getBuildNumber(EN_SYNAMETRICSCOMMONS_JAR) > getBuildNumber(EN_SYNAMETRICSCOMMONS_JAR)) {
			return true;
		}
		
		if (remoteVersion.getBuildNumber(EN_MAILJUNCTION_JAR) > getBuildNumber(EN_MAILJUNCTION_JAR)) {
			return true;
		}

		if (remoteVersion.getBuildNumber(EN_PATCHER_JAR) > getBuildNumber(EN_PATCHER_JAR)) {
			return true;
		}	

		return false;

	}

	public static void main(String[] arg) {
		VersionManager mgr = new VersionManager();
		System.out.println(mgr.print());
	}


	/**
	 * Serialises this manager to XML through VersionManagerAdapter.
	 */
	public String print() {
		VersionManagerAdapter adapter = new VersionManagerAdapter();
		return adapter.createVersionManagerString(this);
	}


	public void readLatestFeatures() {
		try {
			// On failure, the error is logged and the list is set to empty, so
			// getLatestFeatureList never sees a stale value.
			latestFeatureList = HttpAgent.fetchUrl("http://www.filterproduct.example/updates/LatestFeatureList.htm");
		} catch (VelroniaException ex) {
			LoggingFW.log(40000, this, ex.getMessage());
			latestFeatureList = "";
		}
	}

	/**
	 * Keyed by resourceName, so an entry with an existing name replaces it and any other name adds
	 * a new key.
	 */
	public void setEntity(int entityType, int buildNumber, String version, String resourceName, String destination) {
		entities.put(resourceName, new MJEntity(entityType, buildNumber, version, resourceName, destination));
	}

	/**
	 * @param newValue
	 *            The latestFeatureList to set.
	 */
	public void setLatestFeatureList(String newValue) {
		latestFeatureList = newValue;
	}

}
