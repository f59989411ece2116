package com.velronia.commons.net.httpclient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream wrapper that triggers an action when the end of the stream is reached.
 *
 */
class AutoCloseInputStream extends FilterInputStream {

    /**
     * Flag to indicate if {@link #close() #close} has been called yet
     */
    private boolean closed = false;

    /**
     * Flag to indicate if the stream is open
     */
    private boolean open = true;

    /**
     * The {@link ResponseConsumedWatcher#responseConsumed() action} that is executed when the wrapped stream has been exhausted.
     */
    private ResponseConsumedWatcher watcher = null;

    /**
     * Creates a new AutoCloseInputStream.
     * 
     * @param in The stream to wrap.
     * @param watcher The ResponseConsumedWatcher to notify on end of stream.
     */
	public AutoCloseInputStream(InputStream in, ResponseConsumedWatcher watcher) {
		super(in);
		closed = false;
		this.watcher = watcher;
	}

    /**
     * Checks <code>readResult</code> and auto-close's the underlying stream if <code>readResult</code> is -1
     * 
     * @param readResult The result of a read method.
     * @throws IOException If an IO problem occurs
     */
	private void checkEndOfStream(int readResult) throws IOException {
		// Only -1 closes the stream; a zero-length read returning 0 does not.
		if (readResult == -1) {
			closeUnderlying();
		}
	}

    /**
     * Close this wrapper and the underlying stream, notifying the watcher.
     *
     * @throws IOException If an IO problem occurs
     */
	public void close() throws IOException {
		// A repeated close() does nothing.
		if (!closed) {
			closed = true;
			closeUnderlying();
		}
	}

    /**
     * Checks to see if the underlying stream is open, and if not throws an exception.
     *
     * @return The current open status.
     * @throws IOException An exception is thrown in the underlying stream is closed.
     */
	private boolean ensureOpen() throws IOException {

		// Throws only after close() has run. After an automatic close at end of stream, closed
		// stays false, so later reads return -1 instead of failing.
		if (!open && closed) {
			throw new IOException("Attempted read on closed stream.");
		}
		return open;
	}

    /**
     * Close the underlying stream and notify the watcher that the response has been consumed.
     *
     * @throws IOException If an IO problems occurs
     */
	private void closeUnderlying() throws IOException {

		// This guard makes the watcher fire at most once, whether end of stream or close() arrives
		// first.
		if (open) {
			// If closing the wrapped stream throws, open stays true and the watcher is not
			// notified.
			super.close();
			open = false;

			if (watcher != null) {
				watcher.responseConsumed();
			}
		}
	}

	/**
     * Determines if the end of this stream has been reached, auto-closing the underlying stream if true.
	 */

	public int read(byte[] b) throws IOException {
		// -1 is returned unchanged when the wrapped stream is already closed.
		int l = -1;
		if (ensureOpen()) {
			l = super.read(b);
			checkEndOfStream(l);
		}
		return l;
	}

    /**
     * {@inheritDoc} Determines if the end of this stream has been reached, auto-closing the underlying stream if true.
     */
	public int read(byte[] b, int off, int len) throws IOException {
		int l = -1;
		if (ensureOpen()) {
			l = super.read(b, off, len);
			checkEndOfStream(l);
		}
		return l;
	}

    /**
     * {@inheritDoc} Determines if the end of this stream has been reached, auto-closing the underlying stream if true.
     */
	public int read() throws IOException {
		int l = -1;
		if (ensureOpen()) {
			l = super.read();
			checkEndOfStream(l);
		}
		return l;
	}

}
