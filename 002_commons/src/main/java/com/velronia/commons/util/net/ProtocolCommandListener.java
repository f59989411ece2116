package com.velronia.commons.util.net;

import java.util.EventListener;

/**
 * Told of each command sent to a server and each reply received from it.
 */
public interface ProtocolCommandListener extends EventListener {

	public void protocolCommandSent(ProtocolCommandEvent event);

	public void protocolReplyReceived(ProtocolCommandEvent event);
}
