package com.dorlaria.widget.imgselector.utils;

import android.content.Context;

import com.dorlaria.utils.DimensionUtils;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dip) {
        return DimensionUtils.dip2Pixel(context, dip);
    }
}
