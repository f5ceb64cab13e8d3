/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves and which draws
 * through native libraries with map data from Baidu's servers.
 * The fragment shows an empty view in place of the map; getBaiduMap holds the map's state.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

public class SupportMapFragment extends Fragment {

    private final BaiduMap mBaiduMap = new BaiduMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SDKInitializer.getContext() == null) {
            throw new IllegalStateException("call SDKInitializer.initialize(Context) before showing a map");
        }
        return new FrameLayout(inflater.getContext());
    }

    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }
}
