/*
 * Reads the display width in pixels from the context's resource display metrics.
 */
package com.dorlaria.contact.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    /**
     * 窗口宽度（像素）
     */
    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
