package com.velronia.commons.net.httpclient;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.MethodRetryHandler;

/**
 * <p>
 * The default {@link MethodRetryHandler retry handler} used by {@link HttpMethod method}s if not explicitly overridden.
 * </p>
 * <p>
 * This retry handler will retry a method up to a specified number of times. Additionally if the method was dropped after the request was transmitted (but
 * before the response was recieved) then, it will only be retried if explicitly {@link #setRequestSentRetryEnabled(boolean) enabled}. Generally enabling
 * retry after request transmission is only advisable for idempotent methods.
 * </p>
 *
 */
public class DefaultMethodRetryHandler implements MethodRetryHandler {

	/**
	 * Flag indicating if the request should be retried if the request has been sent
	 */
	private boolean requestSentRetryEnabled;

	/**
	 * The number of times a method should be retried
	 */
	private int retryCount;

	/**
	 * Default constructor.
	 */
	public DefaultMethodRetryHandler() {
		super();
		// By default a method gets up to three attempts and is not resent once the request went
		// out.
		this.retryCount = 3;
		this.requestSentRetryEnabled = false;
	}

	/**
	 * Returns the retryCount setting.
	 *
	 * @return Returns the retryCount.
	 */
	public int getRetryCount() {
		return retryCount;
	}

    /**
     * Returns the requestSentRetryEnabled setting.
	 *
	 * @return Returns the requestSentRetryEnabled.
	 */
	public boolean isRequestSentRetryEnabled() {
		return requestSentRetryEnabled;
	}

	/* (non-Javadoc)
	 * @see MethodRetryHandler
	 */
	public boolean retryMethod(HttpMethod method, HttpConnection connection, HttpRecoverableException recoverableException, int executionCount, boolean requestSent) {

		boolean retry = false;
		// Once the request has been sent, resending may repeat its effect on the server, so that
		// case retries only when explicitly enabled.
		if (!requestSent || requestSentRetryEnabled) {
			// The comparison is inclusive: with retryCount 3, a count of 3 still retries and 4
			// does not.
			if (executionCount <= retryCount) {
				retry = true;
			}
		}
		return retry;
	}

	/**
	 * Sets the enabled value of the requestSentRetryEnabled property. If <code>true</code> the method will be retried even if it has already been sent.
	 * Otherwise, false.
	 *
	 * @param requestSentRetryEnabled <code>true</code>
	 */
	public void setRequestSentRetryEnabled(boolean requestSentRetryEnabled) {
		this.requestSentRetryEnabled = requestSentRetryEnabled;
	}

	/**
	 * Sets the retryCount property.
	 *
	 * @param retryCount The retryCount to set.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

}
