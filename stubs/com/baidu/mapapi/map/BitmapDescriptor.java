/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * A marker picture, kept as the app's drawable resource id.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
