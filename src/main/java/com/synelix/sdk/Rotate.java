package com.synelix.sdk;

/**
 * Rotation of the captured camera picture, passed to the native layer as degrees.
 */
public enum Rotate {
    ROTATE_0(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    private final int value;

    Rotate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
