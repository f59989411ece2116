package com.velronia.commons.net.httpclient;

import com.velronia.commons.exception.VelroniaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches documents over HTTP with the JDK's HttpURLConnection. The JVM's standard proxy
 * settings (http.proxyHost, http.proxyPort) apply to every request.
 */
public class HttpAgent {

	private int timeout;

	private HttpURLConnection connection;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpAgent(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends a GET request for the given URL. The response is then read with getResponseCode(),
	 * getContentLength() and getInputStream().
	 */
	public void openConnection(String urlString) throws VelroniaException {
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.connect();
		} catch (IOException ex) {
			throw new VelroniaException("Could not connect to " + urlString + ". " + ex.getMessage(), ex);
		}
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	/**
	 * @return the Content-Length of the response, -1 if the server sent none
	 */
	public int getContentLength() {
		return connection.getContentLength();
	}

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Opens the URL and returns the body of a successful (2xx) response.
	 */
	public InputStream getInputStream(String urlString) throws VelroniaException {
		openConnection(urlString);
		try {
			int code = getResponseCode();
			if (code < 200 || code >= 300) {
				throw new VelroniaException("Server responded with an error code " + code + " for " + urlString);
			}
			return getInputStream();
		} catch (IOException ex) {
			throw new VelroniaException("Could not read " + urlString + ". " + ex.getMessage(), ex);
		}
	}

	/**
	 * @return the body of the document at the URL as text
	 */
	public static String fetchUrl(String urlString) throws VelroniaException {
		return new String(fetchUrlWithVerification(urlString));
	}

	/**
	 * Fetches the document at the URL and verifies that the server answered 2xx and that the whole
	 * body (as many bytes as its Content-Length says) arrived.
	 */
	public static byte[] fetchUrlWithVerification(String urlString) throws VelroniaException {
		HttpAgent agent = new HttpAgent(60 * 1000);
		try {
			InputStream is = agent.getInputStream(urlString);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			byte[] data = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(data)) != -1) {
				bos.write(data, 0, bytesRead);
			}
			is.close();
			int length = agent.getContentLength();
			if (length >= 0 && bos.size() != length) {
				throw new VelroniaException("Incomplete download of " + urlString + ": " + bos.size() + " of " + length + " bytes");
			}
			return bos.toByteArray();
		} catch (IOException ex) {
			throw new VelroniaException("Could not read " + urlString + ". " + ex.getMessage(), ex);
		} finally {
			agent.disconnect();
		}
	}
}
