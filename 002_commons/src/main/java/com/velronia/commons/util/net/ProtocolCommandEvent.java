/*
 * Carries one protocol exchange to listeners such as PrintCommandListener, which prints only its
 * message. The constructor used decides whether it is a sent command or a received reply, and
 * isReply always returns the opposite of isCommand.
 */
package com.velronia.commons.util.net;

import java.util.EventObject;

public class ProtocolCommandEvent extends EventObject {

	private int replyCode;
	private boolean isCommand;
	private String message, command;	//command is declared to be string

	/**
	 * Reply form: the command stays null.
	 */
	public ProtocolCommandEvent( Object source, int replyCode, String message) { 
		super(source);
		this.replyCode = replyCode;
		this.message = message;
		isCommand = false;
		command = null;
	}
	/**
	 * Command form: the reply code is fixed at 0.
	 */
	public ProtocolCommandEvent( Object source, String command, String message) { 
		super( source);
		replyCode = 0;
		this.message = message;
		isCommand = true;
		this.command = command;
	}
	public java.lang.String getCommand() {
		return command;
	}
	public java.lang.String getMessage() {
		return message;
	}
	public int getReplyCode() {
		return replyCode;
	}
	public boolean isCommand() {
		return isCommand;
	}
	public boolean isReply() {
		return !isCommand();
	}
}
