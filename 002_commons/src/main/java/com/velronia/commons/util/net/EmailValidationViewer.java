package com.velronia.commons.util.net;

/**
 * Shows the SMTP conversation of an EmailValidator: each line read from the server and each line
 * sent to it, as they happen. A sent line carries its own CRLF; a received line does not.
 */
public interface EmailValidationViewer {

	public void receivedFromServer(String msg);

	public void sentToServer(String msg);
}
