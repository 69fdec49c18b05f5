/*
 * Saves a bitmap to the system image store through MediaStore, titled "meeting_" plus the current
 * time in milliseconds; a null context or bitmap does nothing.
 */
package com.dorlaria.meeting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * 会议截图存入系统相册。
 */
public class ActivityManagerUtil {

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "meeting_" + System.currentTimeMillis(), null);
    }
}
