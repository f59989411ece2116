package com.velronia.commons.exception;

/**
 * Thrown when a value handed in (a string to parse, an argument) is not valid. It is checked, and
 * deliberately not a VelroniaException, so that callers can tell the two apart.
 */
public class InvalidInputException extends Exception {

	public InvalidInputException(String message) {
		super(message);
	}
}
