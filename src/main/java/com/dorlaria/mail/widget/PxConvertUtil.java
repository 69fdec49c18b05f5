/*
 * Converts dp to px by multiplying by the display density and adding 0.5 before truncating. For
 * example, 3dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
 */
package com.dorlaria.mail.widget;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class PxConvertUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
