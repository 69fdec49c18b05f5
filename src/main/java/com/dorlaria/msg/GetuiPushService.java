/*
 * Extends the push SDK's PushService so that, on devices where PushManager reports push support,
 * it asks for notification permission once a register ID exists. Each start posts a check after
 * 1500 ms. The check retries every 2000 ms until the ID is non-empty. Repeated starts can queue
 * several checks.
 */
package com.dorlaria.msg;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.mcssdk.PushManager;
import com.igexin.sdk.PushService;

public class GetuiPushService extends PushService {

    public static final String TAG = GetuiPushService.class.getName();
    /**
     * Static and shared, so the removeCallbacksAndMessages(null) in onDestroy clears every pending
     * check.
     */
    private static Handler handler = new Handler();

    private Runnable sRunnable = new RequestNotificationRunnable();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PushManager.isSupportPush(this)) {
            handler.postDelayed(sRunnable, 1500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 等待取得注册id后再申请通知权限
    protected static class RequestNotificationRunnable implements Runnable {

        @Override
        public void run() {
            String registerID = PushManager.getInstance().getRegisterID();
            if (TextUtils.isEmpty(registerID)) {
                handler.postDelayed(this, 2000);
            } else {
                PushManager.getInstance().requestNotificationPermission();
            }
        }
    }

}
