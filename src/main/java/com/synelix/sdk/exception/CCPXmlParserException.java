/*
 * Checked CCPException subtype with only message constructors, adding no fields beyond those
 * CCPException already has.
 */
package com.synelix.sdk.exception;

public class CCPXmlParserException extends CCPException {

	private static final long serialVersionUID = -833621989166873535L;

	public CCPXmlParserException() {
		super();
	}

	/**
	 * @param message
	 */
	public CCPXmlParserException(String message) {
		super(message);
	}

}
