/*
 * Checked exception carrying only a message; it extends Exception directly, not CCPException.
 */
package com.synelix.sdk.exception;

/**
 * 客户端异常
 */
public class ECClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param detailMessage
	 */
	public ECClientException(String detailMessage) {
		super(detailMessage);
	}
}
