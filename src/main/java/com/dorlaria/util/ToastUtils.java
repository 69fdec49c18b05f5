/*
 * Shows a short toast centred on screen. The work is posted to the main looper, so it may be
 * called from any thread.
 */
package com.dorlaria.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dorlaria.app.VPClient;

/**
 * 网盘提示：屏幕中间的短提示，可在任意线程调用
 */
public class ToastUtils {

    public static void showShortToastCenter(final String msg) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context from VPClient, so the queued toast holds no
                // Activity that may already be gone.
                Toast toast = Toast.makeText(VPClient.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
