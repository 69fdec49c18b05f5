/*
 * Gets the system WifiManager through the application context. queryAllWifiInfo never returns
 * null: it gives an empty list when wifi is off or the service is missing. Otherwise it starts a
 * scan and returns getScanResults straight away, which reflects the last completed scan rather
 * than the one just requested.
 */
package com.dorlaria.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dorlaria.app.VPClient;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi信息查询
 */
public class WifiAutoConnectManager {

    private final WifiManager wifiManager;

    public WifiAutoConnectManager() {
        wifiManager = (WifiManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取所有的wifi信息：wifi开启时发起扫描并返回当前扫描结果
     */
    public List<ScanResult> queryAllWifiInfo() {
        List<ScanResult> results = null;
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
            results = wifiManager.getScanResults();
        }
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
