/*
 * Unchecked exception, so methods can throw it without declaring it; its four constructors pass
 * message and cause straight to RuntimeException.
 */
package com.synelix.sdk.exception;

/**
 * 自定义异常
 */
public class ECException extends RuntimeException {

	private static final long serialVersionUID = 5257988487884642646L;

	public ECException() {
	}

	/**
	 * @param message
	 */
	public ECException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ECException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public ECException(Throwable cause) {
		super(cause);
	}

}
