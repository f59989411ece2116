package com.velronia.mailjunction.util;

/**
 * Interface for listing the classes those want to keep track of the download 
 * progress.
 */
public interface DownloadViewer {
	
	/**
	 * Method to supply the actual file length.
	 * @param length, supply the size of file in bytes. If zero than size is not defined in that case use any alternate mechnism of tracking the download.
	 */
	void downloadStarted(String fileName, int length);

	/**
	 * Method to supply the incremental result as a percent complete.
	 * 
	 * @param percentCompleted Integer value representing how much download is completed, should be between 0 and 100.
	 * 
	 */	
	void downloadStatus(int completed, int total, int percentCompleted);	
	
	/**
	 * Method to supply miscellaneous messages to the viewer. used to log messages
	 *   
	 * @param message String, message to be display on the view.
	 */
	void downloadStatusMessage(String message, int key);
	
	/**
	 * Method to get the Number of messages downloaded. 
	 * 
	 * @param count of the downloaded emails.
	 */
	void downloadCount(int count);
	
	/**
	 * Method to get the download completed. 
	 *
	 */
	void downloadEnded();
	
	/**
	 * Method to display the error messages. 
	 *
	 */
	void downloadError(String message);
}
