/*
 * Checked exception that the other SDK exception types here extend, passing any message and cause
 * straight through to Exception.
 */
package com.synelix.sdk.exception;

/**
 * 自定义异常
 */
public class CCPException extends Exception {

	private static final long serialVersionUID = 5493604650929251285L;

	/**
	 * The no-argument form leaves both the message and the cause null.
	 */
	public CCPException() {
	}

	/**
	 * @param message
	 */
	public CCPException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public CCPException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public CCPException(Throwable cause) {
		super(cause);
	}

}
