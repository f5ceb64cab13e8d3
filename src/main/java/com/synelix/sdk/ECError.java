package com.synelix.sdk;

/**
 * Result of an SDK request: errorCode "000000" (or "0") means success, anything else is a failure
 * code with an optional description.
 */
public class ECError {

    public String errorCode;
    public String errorMsg;

    public ECError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return "000000".equals(errorCode) || "0".equals(errorCode);
    }

    @Override
    public String toString() {
        return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
