/*
 * Collects the progress of an update download as a DownloadViewer, so a downloader can report into
 * it while other threads poll the getters. One shared instance comes from getInstance, and each
 * callback and getter except downloadStatusMessage synchronizes on it. Status starts at WAITING,
 * becomes DOWNLOADING when a resource starts and COMPLETED when downloadEnded is called. Nothing
 * here sets it back to WAITING.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;

public class AutoUpdateStatus implements DownloadViewer {

	/**
	 * Values returned by getStatus; only these three are ever assigned to status.
	 */
	public static final  int DOWNLOADING	= 1;
	public static final  int WAITING		= 2;
	public static final  int COMPLETED		= 3;

	private int bytesDownloaded;
	private int currentPercentDone;
	private String currentResourceName;
	private int currentSize;
	private StringBuffer errorMessages;
	private static AutoUpdateStatus singleton = null;
	private int status;
	private int totalDownloadCount;
	private int totalPercentDone;

	private AutoUpdateStatus() {
		initialize();
	}

	public synchronized void downloadCount(int totalCount) {
		this.totalDownloadCount = totalCount;
	}

	public synchronized void downloadEnded() {
		status = COMPLETED;
	}

	/**
	 * Errors accumulate one per line for the life of the instance; nothing here clears them.
	 */
	public synchronized void downloadError(String errorMessage) {
		errorMessages.append(errorMessage).append(TGlob.LINE_SEP);
	}

	public synchronized void downloadStarted(String resourceName, int sizeInBytes) {
		status = DOWNLOADING;
		this.currentResourceName = resourceName;
		this.currentSize = sizeInBytes;
	}

	public synchronized void downloadStatus(
			int bytesDownloaded,
			int totalPercentDone,
			int currentPercentDone) {

		this.bytesDownloaded = bytesDownloaded;
		this.totalPercentDone = totalPercentDone;
		this.currentPercentDone = currentPercentDone;
	}

	/* (non-Javadoc)
	 * @see com.velronia.mailjunction.util.DownloadViewer#downloadStatusMessage(java.lang.String, int)
	 */
	public void downloadStatusMessage(String msg, int type) {
		// Status messages are ignored
	}

	public synchronized int getBytesDownloaded() {
		return bytesDownloaded;
	}

	public synchronized int getCurrentPercentDone() {
		return currentPercentDone;
	}

	public synchronized String getCurrentResourceName() {
		return currentResourceName;
	}

	public synchronized int getCurrentSize() {
		return currentSize;
	}

	/**
	 * Returns the buffer field itself, so the caller sees errors appended later, and any change it
	 * makes shows up here too.
	 */
	public synchronized StringBuffer getErrorMessages() {
		return errorMessages;
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static AutoUpdateStatus getInstance() {
		if ( singleton == null ) {
			singleton = new AutoUpdateStatus();
		}
		return singleton;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized int getTotalDownloadCount() {
		return totalDownloadCount;
	}

	public synchronized int getTotalPercentDone() {
		return totalPercentDone;
	}

	private void initialize() {
		errorMessages = new StringBuffer(512);
		totalDownloadCount = 0;
		currentResourceName = "";
		bytesDownloaded = 0;
		totalPercentDone = 0;
		currentPercentDone = 0;
		currentSize = 0;
		status = WAITING;
	}

}
