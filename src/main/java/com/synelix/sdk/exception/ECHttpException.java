/*
 * Checked exception holding an HTTP status code, a message and optional response headers, separate
 * from the CCPException family. Both constructors end in the three-argument one, and toString
 * reports the code and the message.
 */
package com.synelix.sdk.exception;

import java.util.Map;

/**
 * HttpException
 */
public class ECHttpException extends Exception {
	private static final long serialVersionUID = -5437178776936946406L;

	private final int statusCode;
	/**
	 * May be null: the two-argument constructor passes null, and the three-argument one stores
	 * whatever map it is given.
	 */
	private final Map<String, String> responseHeaders;

	/**
	 * Creates a new HTTPException with specified status code and message
	 * 
	 * @param statusCode
	 *            The HTTP status code of this Exception
	 * @param message
	 *            The HTTP status message of this Exception
	 * @param responseHeaders
	 *            The headers of the HTTP response
	 */
	public ECHttpException(int statusCode, String message,
			Map<String, String> responseHeaders) {
		super(message);
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
	}

	/**
	 * Creates a new HTTPException with specified status code and message
	 * 
	 * @param statusCode
	 *            The HTTP status code of this Exception
	 * @param message
	 *            The HTTP status message of this Exception
	 */
	public ECHttpException(int statusCode, String message) {
		// Delegates with null headers, so getResponseHeaders returns null for exceptions built
		// this way.
		this(statusCode, message, null);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Map<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public String toString() {
		// For example, status 404 with message "Not Found" yields "HTTPException [404 Not Found]";
		// a null message prints as "null".
		return "HTTPException [" + statusCode + " " + getMessage() + "]";
	}
}
