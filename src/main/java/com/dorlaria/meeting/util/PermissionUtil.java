/*
 * Checks the camera and record-audio permissions and, in one request, asks the system only for
 * those not yet granted.
 */
package com.dorlaria.meeting.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 入会前申请视频会议要用的权限（相机、录音）。
 */
public class PermissionUtil {
    /**
     * The activity's onRequestPermissionsResult receives this code with the outcome.
     */
    public static final int REQUEST_CODE_MEETING_PERMISSION = 0x4d45;

    private static final String[] MEETING_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * The context is used only for the checks; the activity receives the result.
     */
    public static void requestPermission(Activity activity, Context context) {
        List<String> denied = new ArrayList<>();
        for (String permission : MEETING_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When both permissions are already granted, no dialog opens and no result callback
        // arrives.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE_MEETING_PERMISSION);
        }
    }
}
