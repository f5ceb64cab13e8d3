/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * A marker on the map, as added with MarkerOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng mPosition;
    private final String mTitle;
    private final boolean mVisible;
    private final BitmapDescriptor mIcon;

    Marker(LatLng position, String title, boolean visible, BitmapDescriptor icon) {
        mPosition = position;
        mTitle = title;
        mVisible = visible;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
