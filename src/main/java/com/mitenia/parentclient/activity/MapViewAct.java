package com.mitenia.parentclient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.mitenia.parentclient.R;
import com.mitenia.parentclient.util.StatusBarUtil;

public class MapViewAct extends FragmentActivity {
    SupportMapFragment map1;

    private TextView tv;

    private static final String TAG = "MapViewAct";
    private LatLng latLng = new LatLng(31.227, 121.481);

    private String place = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // 使用地图SDK前需先初始化
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.map_location);

        StatusBarUtil.darkMode(this, true, 0xffffffff, 0xff);

        setSimpleTitle("宝贝位置");

        if (intent.hasExtra("longitude") && intent.hasExtra("latitude")) {
            Bundle bundle = intent.getExtras();

            try {
                double latitude = bundle.getDouble("latitude");
                double longitude = bundle.getDouble("longitude");
                latLng = new LatLng(latitude, longitude);
            } catch (NumberFormatException e) {
                e.printStackTrace();

                finish();
            }
        }
        place = intent.getStringExtra("location");
        tv = (TextView) findViewById(R.id.map_location_text);
        tv.setText(place);

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, START_ZOOM_LEVEL);
        map1 = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        map1.getBaiduMap().setMapStatus(mapStatusUpdate);
        map1.getBaiduMap().setMaxAndMinZoomLevel(300000, 300000);
        map1.getBaiduMap().setBuildingsEnabled(true);
        mBaiduMap = map1.getBaiduMap();

        MarkerOptions overlayOptions = new MarkerOptions();
        overlayOptions.position(latLng);
        overlayOptions.title(place);
        overlayOptions.visible(true);
        overlayOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_center));

        map1.getBaiduMap().addOverlay(overlayOptions);

        mHandler.sendEmptyMessage(MSG_ZOOM_MAP);
    }


    static final int MSG_ZOOM_MAP = 0;
    static final float START_ZOOM_LEVEL = 9f;
    static final float MAX_ZOOM_LEVEL = 15f;
    float mCurrentZoomLevel = START_ZOOM_LEVEL;
    BaiduMap mBaiduMap;

    private void zoomView(){
        if (mCurrentZoomLevel < MAX_ZOOM_LEVEL) {
            map1.getBaiduMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
            mCurrentZoomLevel = mBaiduMap.getMapStatus().zoom;
        }else{
            Toast.makeText(this, "已经放至最大！", Toast.LENGTH_SHORT).show();
        }
    }

    // 逐步放大地图，直到达到最大缩放级别
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ZOOM_MAP:
                    if (mPaused) return;
                    mCurrentZoomLevel = mBaiduMap.getMapStatus().zoom;
                    Log.e(TAG, "zoomView  zoomLevel " + mCurrentZoomLevel);
                    zoomView();
                    if (mCurrentZoomLevel < MAX_ZOOM_LEVEL) {
                        sendEmptyMessageDelayed(MSG_ZOOM_MAP, 100);
                    }
                    break;
            }
        }
    };

    public void setSimpleTitle(String title) {
        TextView tv = (TextView) this.findViewById(R.id.simple_title_text);
        tv.setText(title);
    }


    public boolean mPaused;

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(MSG_ZOOM_MAP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        if (mCurrentZoomLevel < MAX_ZOOM_LEVEL && !mHandler.hasMessages(MSG_ZOOM_MAP)) {
            mHandler.sendEmptyMessage(MSG_ZOOM_MAP);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
