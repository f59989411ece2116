package com.velronia.commons.net.httpclient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream that enforces Content-Length HTTP header value
 *
 */
public class ContentLengthInputStream extends FilterInputStream {
	/**
	 * The content length
	 */
	private int contentLength;

	/**
	 * The current position
	 */
	private int pos = 0;

	/**
	 * True if the stream is closed.
	 */
	private boolean closed = false;

	/**
	 * Default constructor
	 *
	 * @param in content stream
	 * @param contentLength maximum length of the stream
	 */
	public ContentLengthInputStream(InputStream in, int contentLength) {
		super(in);
		this.contentLength = contentLength;
	}

	public void close() throws IOException {
		if (!closed) {
			try {
				// The remaining body is drained through this stream's own limit, and the wrapped
				// stream itself is not closed here.
				byte[] buffer = new byte[1024];
				while (read(buffer) >= 0) {
				}
			} finally {
				// Set in finally so the stream counts as closed even if draining throws.
				closed = true;
			}
		}
	}
	/**
	 * If the underlying stream has a shorter length than the specified Content-Length, <tt>-1</tt> will be returned from the stream.
	 *
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Attempted read from closed stream.");
		}

		// Once contentLength bytes are consumed, -1 is returned even if the wrapped stream holds
		// more data.
		if (pos >= contentLength) {
			return -1;
		}
		// For example, contentLength 100, pos 90 and len 50 read at most 10 bytes.
		if (pos + len > contentLength) {
			len = contentLength - pos;
		}
		int count = super.read(b, off, len);
		pos += count;
		return count;
	}

	public int read(byte[] b) throws IOException {
		// Delegating here means the length limit also applies to this overload.
		return read(b, 0, b.length);
	}

	public int read() throws IOException {
		if (closed) {
			throw new IOException("Attempted read from closed stream.");
		}

		if (pos >= contentLength) {
			return -1;
		}
		pos++;
		return super.read();
	}
}
