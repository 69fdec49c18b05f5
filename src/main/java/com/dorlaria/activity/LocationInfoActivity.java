/*
 * Shows a destination on a Baidu map and offers driving navigation to it from the device's current
 * position. The destination comes from intent extras. When both coordinates are above zero it is
 * pinned directly; when only an address is given, it is geocoded first and pinned in
 * onGetGeoCodeResult. A LoctionManager delivers fixes to LocationListener, which redraws the pins
 * and then stops the client; the locate button restarts it and lets later fixes recenter the map.
 * The navigate button opens an action sheet that passes the current and destination points to an
 * external map app or web route page, converting coordinates for the non-Baidu targets.
 */
package com.dorlaria.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorlaria.R;
import com.dorlaria.utils.LoctionManager;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.ActionSheet;
import com.dorlaria.widget.PublicDialog;


/**
 * 位置信息Activity
 */
public class LocationInfoActivity extends BaseActivity implements OnGetGeoCoderResultListener, View.OnClickListener {

    protected MapView mapView;
    protected BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    protected Marker marker;
    protected Marker markerInfo;

    protected LoctionManager mLoctionManager;

    private TextView tvAddress;
    private TextView tvPoi;
    private ImageView imgLoc;
    private ImageView imgNavi;
    private RelativeLayout layoutInfo;

    /**
     * These hold the destination taken from intent extras. longitude and latitude can be filled in
     * later by geocoding the address.
     */
    private String address;
    private String poiName;
    private double longitude;
    private double latitude;
    /**
     * Zoom level used when centering the map; it defaults to 18 when the extra is absent.
     */
    private float mapPrecision;

    /**
     * These hold the latest device fix from LocationListener. A value of 0 means there is no fix
     * yet, which blocks navigation and suppresses the current-position pin in markAddress.
     */
    private double longitudeCurrent;
    private double latitudeCurrent;
    private String poiNameCurrent;

    private PublicDialog dialog;

    private double currentLongtitude;
    private double currentLatitude;

    /**
     * Stays true until the first fix arrives or the locate button is pressed. While it is true, a
     * fix does not move the camera, so the view stays on the destination.
     */
    protected boolean isFirstLoc = true;

    /**
     * Created only when geocoding by address; otherwise it stays null.
     */
    private GeoCoder mSearch = null;

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info);
        createCenterTitle(getString(R.string.baidumap_location));
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        address = getIntent().getStringExtra("address");
        poiName = getIntent().getStringExtra("poi");
        mapPrecision = getIntent().getFloatExtra("mapPrecision", 18);
        // bindView has to run before initData, because initData uses the views and mBaiduMap that
        // bindView assigns.
        bindView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView gets the activity's resume, pause and destroy calls forwarded so it can
        // manage its own rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped here as well, because LocationListener only stops it
        // after a fix arrives.
        if (mLoctionManager != null) {
            mLoctionManager.stopLocationClient();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    protected void bindView() {
        layoutInfo = (RelativeLayout) findViewById(R.id.reallayout_location_info);
        tvAddress = (TextView) findViewById(R.id.txt_location_info_address);
        tvPoi = (TextView) findViewById(R.id.txt_location_info_poi);
        imgLoc = (ImageView) findViewById(R.id.img_location_info_loc);
        imgNavi = (ImageView) findViewById(R.id.img_location_info_navi);
        mapView = (MapView) findViewById(R.id.map_location_info);
        mBaiduMap = mapView.getMap();

        imgLoc.setOnClickListener(this);
        imgNavi.setOnClickListener(this);
    }

    protected void initData() {
        // The info panel is shown only when a non-blank address is present.
        if (address != null && address.trim().length() > 0) {
            layoutInfo.setVisibility(View.VISIBLE);
            tvAddress.setText(address);
        } else if (longitude > 0 && latitude > 0) {
        }
        if (!StringUtils.isNullOrEmpty(poiName)) {
            tvPoi.setText(poiName);
        } else {
            tvPoi.setText(getString(R.string.location_info_poi_defalut));
        }

        // Coordinates take precedence over the address, but both values must be above zero to be
        // used. Otherwise a non-blank address is geocoded instead.
        if (longitude > 0 && latitude > 0) {
            markAddress();
        } else if (address != null && address.trim().length() > 0) {
            locationByName(address.trim());
        }
        // The scale bar is shown once the map has loaded, and the zoom buttons stay hidden.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapView.showScaleControl(true);
                mapView.showZoomControls(false);
            }
        });
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        // This runs during setup, before the map-loaded callback, and checks only the MapView's
        // direct children.
        hideZoomControl();

        // Location updates start right away. The first fix draws the current-position pin without
        // moving the camera.
        mLoctionManager = new LoctionManager();
        mLoctionManager.registerLocationListener(new LocationListener());
        mLoctionManager.start();
    }

    /**
     * 隐藏缩放控制按钮
     */
    private void hideZoomControl() {
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Geocodes the address with an empty city. The result arrives asynchronously in
     * onGetGeoCodeResult, which pins it.
     */
    private void locationByName(String token) {
        // 创建地理编码检索实例
        mSearch = GeoCoder.newInstance();
        // 设置检索结果监听
        mSearch.setOnGetGeoCodeResultListener(this);
        // 发起地理编码请求(地址->经纬度)
        mSearch.geocode(new GeoCodeOption().city("").address(token));
    }

    /**
     * 根据经纬度添加覆盖物
     */
    private void markAddress() {
        // Clears every overlay, including a current-position pin drawn by LocationListener. It
        // then draws the destination pin, plus the current pin when a fix is known.
        mBaiduMap.clear();
        LatLng loc = new LatLng(latitude, longitude);
        OverlayOptions ooA = new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
        markerInfo = (Marker) (mBaiduMap.addOverlay(ooA));
        if (longitudeCurrent != 0 && latitudeCurrent != 0) {
            mBaiduMap.addOverlay(new MarkerOptions()
                    .position(new LatLng(latitudeCurrent, longitudeCurrent))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_yourself_lication)));
        }

        // The map is centered without animation, and then the zoom to mapPrecision is animated.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(loc));
        MapStatusUpdate u = MapStatusUpdateFactory
                .zoomTo(mapPrecision);
        mBaiduMap.animateMapStatus(u);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // Failed or empty results are ignored, which leaves the map without a destination pin.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        // When searching by address, the result's coordinates become the destination and are
        // pinned. Otherwise only the returned address is used to fill the panel.
        if (address != null && address.trim().length() > 0) {
            longitude = result.getLocation().longitude;
            latitude = result.getLocation().latitude;
            markAddress();
        } else if (result.getAddress() != null) {
            address = result.getAddress();
            tvAddress.setText(address);
            layoutInfo.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }

    /**
     * Converts both points with bdToGaoDe, then opens the installed app's route scheme. Without
     * the app, it opens a web route page through a VIEW intent.
     */
    private void openGaoDeMap(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String fromPoi, String toPoi) {
        double[] fromLatlng = bdToGaoDe(fromLatitude, fromLongitude);
        double[] toLatlng = bdToGaoDe(toLatitude, toLongitude);
        if (isInstallPackage("com.autonavi.minimap")) {
            String appName = getString(R.string.app_name);
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("androidamap://route?sourceApplication=" + appName + "&slat=" + fromLatlng[0] + "&slon=" + fromLatlng[1] + "&sname=" + fromPoi + "&dlat=" + toLatlng[0]
                            + "&dlon=" + toLatlng[1] + "&dname=" + toPoi + "&dev=0&t=2"));
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("http://m.amap.com/?from=" + fromLatlng[0] + "," + fromLatlng[1] + "(from)&to=" + toLatlng[0] + "," + toLatlng[1] + "(to)&type=0&opt=0"));
            startActivity(intent);
        }
    }

    /**
     * Coordinates are passed on unconverted. With the app installed, a bdapp intent URI is parsed
     * by Intent.getIntent and started; without it, the SDK's web navigation is opened. Errors on
     * either path are only printed, so the user sees nothing.
     */
    private void openBaiduMap(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String fromPoi, String toPoi) {
        if (isInstallPackage("com.baidu.BaiduMap")) {
            try {
                Intent intent = Intent.getIntent("intent://map/direction?" +
                        "origin=latlng:" + fromLatitude + "," + fromLongitude + "|name:" + encodeParam(fromPoi) +   //起点，若不指定从我的位置到终点的路线
                        "&destination=latlng:" + toLatitude + "," + toLongitude + "|name:" + encodeParam(toPoi) +        //终点，必选
                        "&mode=driving" +          //导航路线方式
                        "&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent); //启动调用
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 构建 导航参数
            NaviParaOption para = new NaviParaOption();
            // 起终点构建为LatLng类型
            LatLng pt1 = new LatLng(fromLatitude, fromLongitude);
            LatLng pt2 = new LatLng(toLatitude, toLongitude);
            para.startPoint(pt1).startName(fromPoi).endPoint(pt2).endName(toPoi);
            try {
                BaiduMapNavigation.setSupportWebNavi(true);
                BaiduMapNavigation.openWebBaiduMapNavi(para, LocationInfoActivity.this);
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts both points with map_bd2tx and opens the route-plan web URL through a VIEW intent.
     * The place names and the app name are URL-encoded. Any exception, including having no
     * activity to handle the intent, is printed and swallowed.
     */
    private void openTencentMap(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String fromPoi, String toPoi) {
        try {
            double[] fromLatlng = map_bd2tx(fromLatitude, fromLongitude);
            double[] toLatlng = map_bd2tx(toLatitude, toLongitude);
            String appName = getString(R.string.app_name);
            Intent intent = new Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("http://apis.map.qq.com/uri/v1/routeplan?"
                            + "type=drive&from=" + encodeParam(fromPoi) + "&fromcoord=" + fromLatlng[0] + "," + fromLatlng[1] + ""
                            + "&to=" + encodeParam(toPoi) + "&tocoord=" + toLatlng[0] + "," + toLatlng[1] + "&policy=0"
                            + "&referer=" + encodeParam(appName)));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns null into an empty string, so a missing name gives an empty parameter instead of the
     * text "null" that string concatenation would produce.
     */
    private static String encodeParam(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * Installation is detected through the package manager.
     */
    private boolean isInstallPackage(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not present, and that
        // exception is the only not-installed signal here.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Removes Baidu's offset by shifting 0.0065 in longitude and 0.006 in latitude, then
     * correcting radius and angle with small sine and cosine terms. Here x_pi holds pi·3000/180.
     */
    private double[] bdToGaoDe(double bd_lat, double bd_lon) {
        double[] gd_lat_lon = new double[2];
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        gd_lat_lon[0] = z * Math.cos(theta);
        gd_lat_lon[1] = z * Math.sin(theta);
        return gd_lat_lon;
    }

    /**
     * Uses the same shift-and-rotate as bdToGaoDe, with pi·3000/180 in the correction terms, and
     * returns {latitude, longitude}.
     */
    public double[] map_bd2tx(double lat, double lon) {
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tx_lon = z * Math.cos(theta);
        double tx_lat = z * Math.sin(theta);
        double[] d = {
                tx_lat,
                tx_lon
        };
        return d;
    }

    @Override
    public void onClick(View view) {
        // The locate button clears isFirstLoc so the next fix recenters the camera. It also
        // restarts the client, which LocationListener stopped after the previous fix.
        if (view.getId() == imgLoc.getId()) {
            isFirstLoc = false;
            if (mLoctionManager != null) {
                mLoctionManager.start();
            }
        } else if (view.getId() == imgNavi.getId()) {
            showNaviActionSheet();
        }
    }

    /**
     * Offers two targets, and the index follows the order passed to setOtherButtonTitles: 0 opens
     * Tencent and 1 opens Baidu.
     */
    protected void showNaviActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancle))
                .setOtherButtonTitles(getString(R.string.location_info_navi_tencent), getString(R.string.location_info_navi_baidu))
                .setTag("")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        // A current coordinate of exactly 0 means no location yet. Navigation
                        // needs both values and a destination; otherwise a toast asks the user to wait.
                        if (!(longitudeCurrent == 0 || latitudeCurrent == 0 || longitude == 0 || latitude == 0)) {
                            // The destination name prefers the POI name and falls back to the
                            // address, which can still be null.
                            String toPoi = "";
                            if (StringUtils.isNullOrEmpty(poiName)) {
                                toPoi = address;
                            } else {
                                toPoi = poiName;
                            }
                            if (index == 0) {
                                openTencentMap(latitudeCurrent, longitudeCurrent, latitude, longitude, poiNameCurrent, toPoi);
                            } else if (index == 1) {
                                openBaiduMap(latitudeCurrent, longitudeCurrent, latitude, longitude, poiNameCurrent, toPoi);
                            } else if (index == 2) {
                                openGaoDeMap(latitudeCurrent, longitudeCurrent, latitude, longitude, poiNameCurrent, toPoi);
                            }
                        } else {
                            Toast.makeText(LocationInfoActivity.this, getString(R.string.toast_baidumap_get_location), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                })
                .show();
    }


    /**
     * Receives fixes from LoctionManager after each start. A null location is ignored, and in that
     * case the client keeps running.
     */
    class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // These values feed the navigation checks and markAddress's current-position pin.
                longitudeCurrent = location.getLongitude();
                latitudeCurrent = location.getLatitude();
                poiNameCurrent = location.getAddrStr();

                // Each location redraws the map from scratch: the destination pin first when known,
                // then the current-position pin, so only one of each is shown.
                mBaiduMap.clear();
                if (longitude != 0 && latitude != 0) {
                    LatLng loc = new LatLng(latitude, longitude);
                    OverlayOptions ooA = new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
                    marker = (Marker) (mBaiduMap.addOverlay(ooA));
                    markerInfo = (Marker) (mBaiduMap.addOverlay(ooA));
                }

                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions oop = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_yourself_lication));
                //在地图上添加Marker，并显示
                marker = (Marker) (mBaiduMap.addOverlay(oop));
                markerInfo = (Marker) (mBaiduMap.addOverlay(oop));

                // The first fix after launch leaves the camera on the destination. Later fixes,
                // which follow a press of the locate button, animate to the current point at
                // mapPrecision.
                if (!isFirstLoc) {
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLngZoom(point,
                                    mapPrecision);
                    mBaiduMap.animateMapStatus(u);
                } else {
                    isFirstLoc = false;
                }

                // Stopping after one fix turns each start into a one-shot request, and the locate
                // button starts it again.
                mLoctionManager.stopLocationClient();
            }
        }
    }
}
