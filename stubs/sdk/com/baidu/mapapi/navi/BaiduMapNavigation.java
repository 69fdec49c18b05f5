// Stand-in for the Baidu map SDK's navigation launcher, for local runs and tests: it hands the
// destination to whatever map app the device has, through a standard geo: link.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    private static boolean supportWebNavi;

    public static void setSupportWebNavi(boolean support) {
        supportWebNavi = support;
    }

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        if (!supportWebNavi || para.endPoint == null) {
            throw new BaiduMapAppNotSupportNaviException("navigation not available");
        }
        String to = para.endPoint.latitude + "," + para.endPoint.longitude;
        String label = para.endName == null ? "" : "(" + Uri.encode(para.endName) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + to + "?q=" + to + label));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no map app on this device");
        }
        context.startActivity(intent);
    }
}
