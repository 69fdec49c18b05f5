/*
 * Static helpers that read the device manufacturer, the ANDROID_ID, and this app's version code
 * and name. Failed lookups give 0 or an empty string instead of throwing.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 应用与设备信息
 */
public class ApkInfoUtil {

    /**
     * 魅族手机（指纹、手势界面对其单独处理）
     */
    public static boolean isMeizu() {
        // Case-insensitive substring test on the manufacturer; a null manufacturer gives false.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("meizu");
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives a version code of 0 and a version name of "".
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 设备标识：ANDROID_ID，取不到时为空串
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic package info; any exception is logged and becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
