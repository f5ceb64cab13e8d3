/*
 * Stand-in for the video snapshot of the SDK's native media engine (com.CCP.phone), which no
 * registry serves. Without the engine no snapshot is ever taken (NativeInterface returns null).
 */
package com.CCP.phone;

public class VideoSnapshot {

    public byte[] data;
    public int width;
    public int height;

    public VideoSnapshot(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
