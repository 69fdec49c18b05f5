/*
 * Counts unread messages and pushes that count to the home-screen launcher icon.
 * getUnReadMessageNum tallies entries across several LongSparseArray maps of AbstractMsgHis.
 * setBadgeNumberExceptXiaoMi then sends that count to the launcher. It uses a content-provider
 * call for the HUAWEI and HONOR brand constants and a generic broadcast for other brands. It skips
 * the XIAOMI brand entirely.
 */
package com.dorlaria.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import com.dorlaria.badgenumber.MobileBrand;
import com.dorlaria.beans.gen.AbstractMsgHis;

/**
 * 桌面图标角标（小米由通知带出，这里不处理）
 */
public class LauncherBadgeNumberUntil {

    /**
     * 未读消息数：各数组中 isRead 不为 Y 的消息
     */
    public static int getUnReadMessageNum(LongSparseArray<? extends AbstractMsgHis>[] arrays) {
        // Null arrays and null entries inside them add nothing. For example, arrays {null, [isRead
        // "Y", "N", null]} give 2.
        int count = 0;
        if (arrays == null) {
            return 0;
        }
        for (LongSparseArray<? extends AbstractMsgHis> array : arrays) {
            if (array == null) {
                continue;
            }
            for (int i = 0; i < array.size(); i++) {
                AbstractMsgHis his = array.valueAt(i);
                // The comparison is case-sensitive, so an isRead of "y", "N" or null each counts
                // as unread.
                if (his != null && !"Y".equals(his.isRead)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void setBadgeNumberExceptXiaoMi(Context context, int count) {
        String brand = Build.MANUFACTURER;
        // Build.MANUFACTURER is compared ignoring case, so "xiaomi" and "XIAOMI" both return
        // without touching the badge.
        if (brand == null || MobileBrand.XIAOMI.equalsIgnoreCase(brand)) {
            return;
        }
        // The launcher identifies the icon by package plus launch activity class. If the package
        // has no launch intent or component, there is nothing to badge and the method returns.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        try {
            // The badge count is passed as an int extra named "badgenumber" to the launcher
            // provider's "change_badge" method. The package and launch class go alongside it.
            if (MobileBrand.HUAWEI.equalsIgnoreCase(brand) || MobileBrand.HONOR.equalsIgnoreCase(brand)) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", component.getClassName());
                extra.putInt("badgenumber", count);
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else {
                // 三星、LG 等桌面通用的广播
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", component.getClassName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing provider or a rejected call, is only logged, so
            // callers never see an exception.
            LogUtils.e("LauncherBadge", "set badge failed: " + e.getMessage());
        }
    }
}
