/*
 * Writes download-module warnings to the Android log under one fixed tag.
 */
package com.dorlaria.mutildownload.util;

import android.util.Log;

/**
 * 下载模块日志
 */
public class MutiDowL {

    private static final String TAG = "MutiDownload";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
