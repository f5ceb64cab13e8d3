/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, false);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, 1f, true);
    }
}
