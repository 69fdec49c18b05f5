/*
 * Reads the active network from ConnectivityManager to answer whether the device is online and to
 * label the connection type. checkNetAndTip can also show a toast when offline.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dorlaria.R;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * Returns null for a null context or a missing service, which every caller treats as no
     * network.
     */
    private static NetworkInfo getActiveInfo(Context con) {
        if (con == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) con.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用网络
     */
    public static boolean checkNet(Context con) {
        NetworkInfo info = getActiveInfo(con);
        return info != null && info.isConnected();
    }

    /**
     * 检查网络，无网络时提示 tip（为空时用默认提示）
     */
    public static boolean checkNetAndTip(Context con, String tip) {
        boolean ok = checkNet(con);
        if (!ok && con != null) {
            Toast.makeText(con, StringUtils.isNullOrEmpty(tip) ? con.getString(R.string.request_nonetwork) : tip,
                    Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    /**
     * 网络类型名称：WIFI、4G、3G、2G，无网络为 NONE
     */
    public static String getNetTypeName(Context con) {
        NetworkInfo info = getActiveInfo(con);
        // Also covers a network that exists but is still connecting or has dropped.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Non-mobile, non-Wi-Fi types such as ethernet report the platform's own type name.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // LTE maps to "4G" and the listed older subtypes to "2G". Every other mobile subtype,
        // including unknown ones, falls to "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            default:
                return "3G";
        }
    }
}
