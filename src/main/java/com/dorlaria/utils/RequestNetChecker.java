/*
 * Turns a failed request into a toast. If the device is offline it shows the no-network message.
 * Otherwise it shows the server error text, or a generic failure string when that text is empty.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.request.RequestErrorEvent;

/**
 * 请求失败时的提示：无网络提示网络不可用，否则提示错误信息
 */
public class RequestNetChecker {

    /**
     * @return true 表示是网络不可用造成的失败
     */
    public static boolean checkIsNetError(Context context, RequestErrorEvent event) {
        // Offline takes priority, and in that case the event's error text is never shown.
        if (!NetworkUtils.checkNet(context)) {
            Toast.makeText(context, R.string.request_nonetwork, Toast.LENGTH_SHORT).show();
            return true;
        }
        // A null event and a blank errMsg are treated the same and both fall back to
        // R.string.request_fail.
        String msg = event == null || StringUtils.isNullOrEmpty(event.errMsg)
                ? context.getString(R.string.request_fail) : event.errMsg;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 同 checkIsNetError，并把失败的请求号记入日志
     */
    public static boolean checkLogNetError(Context context, RequestErrorEvent event, int requestCode) {
        // A null event logs an empty message. The request code is logged before any toast appears.
        LogUtils.e("RequestNetChecker", "request " + requestCode + " failed: " + (event == null ? "" : event.errMsg));
        return checkIsNetError(context, event);
    }
}
