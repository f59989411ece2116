package com.velronia.commons.exception;

/**
 * The checked exception of the Velronia code: a failure that the caller is expected to handle.
 */
public class VelroniaException extends Exception {

	public VelroniaException(String message) {
		super(message);
	}

	public VelroniaException(String message, Throwable cause) {
		super(message, cause);
	}
}
