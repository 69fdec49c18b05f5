package com.dorlaria.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorlaria.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图标注：extra "points"（JSON 数组，每项 latitude、longitude）逐个标在地图上，
 * 以第一个点为中心，缩放级别 "mapPrecision"，标题 "titleName"
 */
public class BaseMapMarkActivity extends BaseActivity {
    protected MapView mapView;
    protected BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_map_mark);
        createCenterTitle(getIntent().getStringExtra("titleName"));
        mapView = (MapView) findViewById(R.id.map_base_mark);
        mBaiduMap = mapView.getMap();
        int zoom = getIntent().getIntExtra("mapPrecision", 18);
        try {
            JSONArray points = new JSONArray(getIntent().getStringExtra("points"));
            LatLng first = null;
            for (int i = 0; i < points.length(); i++) {
                JSONObject p = points.getJSONObject(i);
                LatLng loc = new LatLng(p.getDouble("latitude"), p.getDouble("longitude"));
                mBaiduMap.addOverlay(new MarkerOptions().position(loc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin)));
                if (first == null) {
                    first = loc;
                }
            }
            if (first != null) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(first, zoom));
            }
        } catch (Exception e) {
            e.printStackTrace();
            toast(getString(R.string.map_mark_points_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
    }
}
