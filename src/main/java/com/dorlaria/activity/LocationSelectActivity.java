/*
 * Finds the device position once and returns it to the caller. onCreate disables Send, registers a
 * listener on LoctionManager and starts it. The first non-null fix is stored in mLocation, marked
 * and centred on the map and shown as text; it also enables Send and stops the location client. A
 * Send click packs mLocation into the result Intent, adds a snapshot of the drawn map unless
 * isUseForH5 is set, and finishes. The MapView follows the activity lifecycle through onResume,
 * onPause and onDestroy.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorlaria.R;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.utils.LoctionManager;

/**
 * 选择位置：定位到当前位置并在地图上标出，点发送返回。
 * 返回 latitude、longitude、address、city，以及聊天用的 locAddress、locName、locImage（地图截图路径）；
 * extra "isUseForH5" 为 true 时不生成截图。
 */
public class LocationSelectActivity extends BaseActivity implements View.OnClickListener {
    protected MapView mapView;
    protected BaiduMap mBaiduMap;
    private TextView tvAddress;
    private TextView tvSend;
    private LoctionManager mLoctionManager;
    /**
     * Last received fix; it is null until the listener runs, and onClick does nothing while it is
     * null.
     */
    private BDLocation mLocation;
    private boolean isUseForH5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        createCenterTitle(getString(R.string.baidumap_location));
        isUseForH5 = getIntent().getBooleanExtra("isUseForH5", false);
        mapView = (MapView) findViewById(R.id.map_location_select);
        mBaiduMap = mapView.getMap();
        tvAddress = (TextView) findViewById(R.id.txt_location_select_address);
        tvSend = (TextView) findViewById(R.id.txt_location_select_send);
        tvSend.setOnClickListener(this);
        // Stays disabled until a fix arrives, so Send cannot be pressed before there is a location
        // to return.
        tvSend.setEnabled(false);
        tvAddress.setText(R.string.location_select_locating);

        mLoctionManager = new LoctionManager();
        mLoctionManager.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                mLocation = location;
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                // Removes the earlier marker so only the latest position is pinned.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin)));
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 18));
                // Falls back to raw coordinates when the fix has no address string, e.g. latitude
                // 31.2 and longitude 121.5 show as "31.2,121.5".
                tvAddress.setText(TextUtils.isEmpty(location.getAddrStr())
                        ? location.getLatitude() + "," + location.getLongitude() : location.getAddrStr());
                tvSend.setEnabled(true);
                // Stops after the first fix, making this a one-shot lookup; onDestroy stops the
                // client again in case no fix ever came.
                mLoctionManager.stopLocationClient();
            }
        });
        mLoctionManager.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_location_select_send && mLocation != null) {
            Intent data = new Intent();
            String address = mLocation.getAddrStr();
            data.putExtra("latitude", mLocation.getLatitude());
            data.putExtra("longitude", mLocation.getLongitude());
            data.putExtra("address", address);
            data.putExtra("city", mLocation.getCity());
            data.putExtra("locAddress", address);
            // Uses the street as the short name, or the full address when the street is empty.
            data.putExtra("locName", TextUtils.isEmpty(mLocation.getStreet()) ? address : mLocation.getStreet());
            if (!isUseForH5) {
                data.putExtra("locImage", saveMapImage());
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 当前地图画面存为图片，返回路径
     */
    private String saveMapImage() {
        // Clamps to at least 1 pixel because Bitmap.createBitmap rejects a zero width or height,
        // which the view has before it is laid out.
        int w = Math.max(mapView.getWidth(), 1);
        int h = Math.max(mapView.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Paints white first so areas the map leaves undrawn are not transparent in the saved
        // image.
        canvas.drawColor(Color.WHITE);
        mapView.draw(canvas);
        // Saves under the app's map folder when that path is set, otherwise in the cache
        // directory.
        String dir = FilePathConstants.APP_MAP_ROOT_PATH != null ? FilePathConstants.APP_MAP_ROOT_PATH
                : getCacheDir().getAbsolutePath();
        return FileUtils.saveBitmapToFile(dir, bmp, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the map before the activity's own pause, the reverse of the order used in
        // onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mLoctionManager != null) {
            mLoctionManager.stopLocationClient();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
    }
}
