package com.velronia.commons.util.net.smtp.server;

import java.util.List;

/**
 * This is an interface that must be implemented by classes that wish
 * to handle incoming mail messages.
 *
 */
public interface SmtpServerConsumer {
	
	/**
	 * This method is invoked when error processing email is encountered. 
	 */
	public void displayError(String error);
	
	/**
	 * Invoked when message is received.
	 * @param ipAddress Address from which message was received, can be null.
	 * @param from Originator of email 
	 * @param toList List of <code>String</code>s containing users.
	 * @param subject Subject of message if present else null
	 * @param message Email message in raw bytes
	 */
	public void handleMessage(String ipAddress, String from, List toList, String subject, byte[] message);
	
	/**
	 * Return okay if email address is valid otherwise return error message
	 */
	public String isEmailAcceptable(String email);
}
