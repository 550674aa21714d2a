package com.jalnodor.app.api.impl;

/**
 * Thrown when the jalnodor web service answers with an error code instead of data.
 */
public class JalnodorApiException extends RuntimeException {

	private final int errorCode;

	public JalnodorApiException(int errorCode) {
		super("jalnodor web service error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
