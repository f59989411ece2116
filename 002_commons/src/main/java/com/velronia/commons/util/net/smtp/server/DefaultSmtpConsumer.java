/*
 * Prints errors to standard error, echoes each received message's sender, subject and raw body to
 * standard output, then saves the body to a fixed file path.
 */
package com.velronia.commons.util.net.smtp.server;

import com.velronia.commons.util.TGlob;

import java.util.List;

public class DefaultSmtpConsumer implements SmtpServerConsumer {
	public void displayError(String err) {
		System.err.println(err);
	}

	public void handleMessage(String ipAddress, String from, List toList, String subject, byte body[]) {
		System.out.println("New message from " + ipAddress + " [" + from + "] " + subject);
		// Decodes the raw bytes with the platform's default charset.
		System.out.println(new String(body));

		TGlob.saveBytesToFile("/emailFile.eml", body);
	}

	public String isEmailAcceptable(String email) {
		return null;
	}
}
