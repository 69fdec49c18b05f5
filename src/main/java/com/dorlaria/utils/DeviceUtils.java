/*
 * Reads this app's version code and name from the package manager.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dorlaria.app.VPClient;

/**
 * 当前应用的版本信息
 */
public class DeviceUtils {

    /**
     * Any lookup failure gives null, which the getters below turn into safe defaults.
     */
    private static PackageInfo getPackageInfo() {
        try {
            Context con = VPClient.getInstance().getApplicationContext();
            return con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 means the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An unreadable package or a missing versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
