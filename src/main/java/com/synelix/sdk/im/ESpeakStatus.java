package com.synelix.sdk.im;

/**
 * Whether a group member may speak; operation is the value the server expects.
 */
public enum ESpeakStatus {
    ALLOW(0),
    FORBID(1);

    private final int operation;

    ESpeakStatus(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }
}
