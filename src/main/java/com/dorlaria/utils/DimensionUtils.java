/*
 * Converts between dp, px and sp using the current display metrics, and reads the screen size.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DimensionUtils {

    public static int dip2Pixel(Context context, float dip) {
        // Adding 0.5 before truncation rounds half up for positive sizes: 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the display metrics of the current orientation, so width and height swap on
        // rotation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the same px gives fewer sp when large
        // text is set.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
