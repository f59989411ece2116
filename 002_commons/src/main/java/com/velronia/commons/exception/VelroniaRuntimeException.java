package com.velronia.commons.exception;

/**
 * The unchecked exception of the Velronia code: a misuse that the caller is not expected to handle.
 */
public class VelroniaRuntimeException extends RuntimeException {

	public VelroniaRuntimeException(String message) {
		super(message);
	}
}
