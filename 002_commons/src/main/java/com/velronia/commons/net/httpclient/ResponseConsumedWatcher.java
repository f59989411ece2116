package com.velronia.commons.net.httpclient;

/**
 * Told by an AutoCloseInputStream when the response body it wraps has been read to its end or
 * closed.
 */
interface ResponseConsumedWatcher {

	void responseConsumed();
}
