/*
 * Checked CCPException that pairs a message with an HTTP status code, which is fixed at
 * construction and read back through getStatusCode.
 */
package com.synelix.sdk.exception;

/**
 * 当http请求时，返回的异常
 */
public class CCPHttpException extends CCPException {

	private static final long serialVersionUID = 1L;

	private final int mStatusCode;

	public CCPHttpException(String detailMessage, int statusCode) {
		super(detailMessage);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
