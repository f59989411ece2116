package com.velronia.commons.util.net;

import java.io.PrintWriter;

/**
 * Messages are printed as they are, with no line ending added.
 */
public class PrintCommandListener implements ProtocolCommandListener {
	private PrintWriter writer;

	/**
	 * Creates an instance which will write command
	 * information to the specified PrintWriter.
	 *
	 * @param writer where to write command information
	 */
	public PrintCommandListener( PrintWriter writer) {
		this.writer = writer;
	}

	/**
	 * Prints commands sent to the server.
	 *
	 * @param evt ProtocolCommandEvent fired when a command has been sent
	 * to the server
	 */
	@Override public void protocolCommandSent(ProtocolCommandEvent evt ) {
		writer.print(evt.getMessage());
		// Flushing after each message keeps commands and replies in the order they occurred.
		writer.flush();
	}

	/**
	 * Prints command replies received from the server.
	 *
	 * @param evt ProtocolCommandEvent fired when a reply has been
	 * received from a server.
	 */
	@Override public void protocolReplyReceived(ProtocolCommandEvent evt) {
		writer.print(evt.getMessage());
		writer.flush(); 
	}
}
