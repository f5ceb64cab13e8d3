/*
 * Checked CCPException subtype, built with or without a message, with no extra state.
 */
package com.synelix.sdk.exception;

public class ECRecordException extends CCPException {

	private static final long serialVersionUID = -6952784057211175759L;

	public ECRecordException() {
	}

	/**
	 * @param message
	 */
	public ECRecordException(String message) {
		super(message);
	}

}
