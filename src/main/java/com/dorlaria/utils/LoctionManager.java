/*
 * Wraps a Baidu LocationClient configured once in the constructor for high-accuracy GPS-enabled
 * fixes in bd09ll coordinates, with address and POI list. Callers register a listener and then
 * call start, or start again to ask for a fresh fix, and stop when done.
 */
package com.dorlaria.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlaria.app.VPClient;

/**
 * 百度定位封装
 */
public class LoctionManager {

    /**
     * Built on the application context from VPClient, so it does not hold an Activity.
     */
    private LocationClient mLocationClient;

    public LoctionManager() {
        mLocationClient = new LocationClient(VPClient.getInstance().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks the SDK for a single fix per start rather than periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mLocationClient.registerLocationListener(listener);
    }

    /**
     * If the client is already running, restart is used so a repeated call still triggers a new
     * location request.
     */
    public void start() {
        if (mLocationClient.isStarted()) {
            mLocationClient.restart();
        } else {
            mLocationClient.start();
        }
    }

    public void stopLocationClient() {
        mLocationClient.stop();
    }
}
