package com.synelix.sdk.im;

/**
 * Answer to a join request or an invitation; confirm is the value the server expects.
 */
public enum ECAckType {
    REJECT(1),
    AGREE(2);

    private final int confirm;

    ECAckType(int confirm) {
        this.confirm = confirm;
    }

    public int getConfirm() {
        return confirm;
    }
}
