/*
 * Checked CCPException subtype, built with or without a message, that adds no state of its own.
 */
package com.synelix.sdk.exception;

public class CCPRecordException extends CCPException {

	private static final long serialVersionUID = -6952784057211175759L;

	public CCPRecordException() {
	}

	/**
	 * @param message
	 */
	public CCPRecordException(String message) {
		super(message);
	}

}
