/*
 * Stand-in for the camera description of the SDK's native media engine (com.CCP.phone), which no
 * registry serves. Without the engine no camera is reported, so callers get an empty array from
 * NativeInterface.getCameraInfo and never see an instance.
 */
package com.CCP.phone;

public class CameraInfo {

    public int index;
    public String name;

    public CameraInfo(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
