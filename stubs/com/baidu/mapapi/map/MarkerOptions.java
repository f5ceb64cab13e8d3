/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private String mTitle;
    private boolean mVisible = true;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPosition == null) {
            throw new IllegalArgumentException("when you add marker, you must set the position");
        }
        if (mIcon == null) {
            throw new IllegalArgumentException("when you add marker, you must set the icon");
        }
        return new Marker(mPosition, mTitle, mVisible, mIcon);
    }
}
