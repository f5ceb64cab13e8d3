/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * This map draws nothing; it keeps what the app sets: the status (centre and zoom level, held
 * within the zoom limits), the zoom limits, the buildings switch and the overlays added.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    /** The zoom levels the map can show. */
    static final float MIN_ZOOM_LEVEL = 4f;
    static final float MAX_ZOOM_LEVEL = 21f;

    private MapStatus mStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private float mMinZoom = MIN_ZOOM_LEVEL;
    private float mMaxZoom = MAX_ZOOM_LEVEL;
    private boolean mBuildingsEnabled;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus status = update.applyTo(mStatus);
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, status.zoom));
        mStatus = new MapStatus(status.target, zoom);
    }

    /** Limits outside the levels the map can show, or a max below the min, are ignored. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        if (max > MAX_ZOOM_LEVEL || min < MIN_ZOOM_LEVEL || max < min) {
            return;
        }
        mMaxZoom = max;
        mMinZoom = min;
        setMapStatus(new MapStatusUpdate(null, mStatus.zoom, false));
    }

    public void setBuildingsEnabled(boolean enabled) {
        mBuildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return mBuildingsEnabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        mOverlays.add(overlay);
        return overlay;
    }
}
