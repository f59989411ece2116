package com.velronia.commons.util.net.smtp.server;

/**
 * This is an interface implemented by the UI that wants to display SMTP interchanges between Client and Server
 *
 */

public interface SmtpLogViewer {

	/**
	 * Log a message received from client, so that it can be displayed on the UI
	 */
	public void receivedFromClient(String msg);

	/**
	 * Gets each message sent to the client, prefixed by SmtpCommandLogger with the time.
	 */
	public void sentToClient(String msg);
}
