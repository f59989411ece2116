/*
 * Encodes bytes for the client's Telnet output: each byte goes through the client's send method
 * under the client's lock, with 255 sent twice, and close and flush are handed to the client.
 */
package com.velronia.commons.util.net.telnet;

import java.io.IOException;
import java.io.OutputStream;

final class TelnetOutputStream extends OutputStream {

	private TelnetClient client;
	private boolean sendLFAfterCR = true;
	private boolean lastWasCR = false;

	TelnetOutputStream(TelnetClient client) {
		this.client = client;
	}

	public void close() throws java.io.IOException {
		client._closeOutputStream();
	}

	public void flush() throws java.io.IOException {
		client._flushOutputStream();
	}

	public void write(byte[] buffer, int offset, int length) throws java.io.IOException {
		synchronized (client) {
			while (length-- > 0)
				write(buffer[offset++]);
		}
	}

	public void write(byte[] buffer) throws java.io.IOException {
		write(buffer, 0, buffer.length);
	}

	public void write(int ch) throws java.io.IOException {

		synchronized (client) {

			// Keeps only the low eight bits, so -1 becomes 255 and is doubled.
			ch &= 0xff;

			// Unless WONT BINARY was requested, bytes skip all CR handling.
			if (!client._requestedWont(TelnetOption.BINARY)) {
				if (ch == 255) { // IAC
					client._sendByte(ch);
					client._sendByte(255);
				} else {
					client._sendByte(ch);
				}

				return;
			}

			// Else we are not in binary mode.

			if (lastWasCR) {
				// A pending CR is followed by LF, and an incoming LF is then dropped so CR LF goes
				// out once; otherwise NUL follows, unless this byte is LF.
				if (sendLFAfterCR) {
					client._sendByte('\n'); // LF
					if (ch == '\n') {
						lastWasCR = false;
						return;
					}
				} else if (ch != '\n')
					client._sendByte(0); // NUL
			}

			lastWasCR = false;
			switch (ch) {
			case '\r':
				client._sendByte('\r'); // CR
				// Remembers the CR so the next byte decides what follows it.
				lastWasCR = true;
				break;
			case 255: // IAC
				client._sendByte(255);
				client._sendByte(255);
				break;
			default:
				client._sendByte(ch);
				break;
			}
		}

	}
}
