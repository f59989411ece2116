package com.velronia.commons.util.net.smtp.server;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.List;

public class SmtpCommandLogger {

	private static SmtpCommandLogger instance = null;
	/**
	 * Viewers are notified in insertion order; a viewer added twice gets each message twice.
	 */
	private List viewers = new ArrayList(10);

	public void addViewer(SmtpLogViewer aViewer){
		this.viewers.add(aViewer);
	}
	/**
	 * Log a message received from client. This done to display SMTP Commands that are exchanged between client and server
	 * in Client/Server
	 * relation.
	 */
	public void fromClient(String msg){
		// All viewers get one timestamp-prefixed string.
		msg = TGlob.formatDate(System.currentTimeMillis()) + " - " + msg;
		try {
			// The try wraps the whole loop, so a throwing viewer stops delivery to later viewers;
			// the error is only logged.
			for(int i = 0; i < viewers.size(); i++){
				((SmtpLogViewer)viewers.get(i)).receivedFromClient(msg);
			}
		} catch (Exception e) {
			LoggingFW.log(40000, this, e.getMessage(), e);
		}
	}

	public static SmtpCommandLogger getInstance(){

		if (SmtpCommandLogger.instance == null) {
			SmtpCommandLogger.instance = new SmtpCommandLogger();
		}
		return SmtpCommandLogger.instance;
	}

	/**
	 * Log a message sent to client. This done to display SMTP Commands that are exchanged between client and server
	 * in Client/Server
	 * relation.
	 */
	public void toClient(String msg){
		msg = TGlob.formatDate(System.currentTimeMillis()) + " - " + msg;
		try {
			for(int i = 0; i < viewers.size(); i++){
				((SmtpLogViewer)viewers.get(i)).sentToClient(msg);
			}
		} catch (Exception e) {
			LoggingFW.log(40000, this, e.getMessage(), e);
		}
	}

}
