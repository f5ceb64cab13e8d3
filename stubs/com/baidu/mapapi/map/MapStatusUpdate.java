/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * A change of the map status, made by MapStatusUpdateFactory and applied by BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    /** New centre, or null to keep it. */
    private final LatLng mTarget;
    /** New zoom level when mZoomBy is false, else the step added to the zoom level. */
    private final float mZoom;
    private final boolean mZoomBy;

    MapStatusUpdate(LatLng target, float zoom, boolean zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target, mZoomBy ? status.zoom + mZoom : mZoom);
    }
}
