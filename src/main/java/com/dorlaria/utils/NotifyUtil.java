/*
 * Posts and updates one system notification per instance, always under the same notifyId and
 * channel. Each public notify method rebuilds the shared builder through setCompatBuilder, adds
 * its own extras, then calls sent. Because the id never changes, a new call replaces the previous
 * notification. setBuilderProgress reuses the last builder to update a progress bar in place, and
 * clear removes the notification.
 */
package com.dorlaria.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏工具：一个实例对应一个通知 id
 */
public class NotifyUtil {

    /**
     * On API 26 and later, every notification from this class goes to this single channel.
     */
    private static final String CHANNEL_ID = "vplus_notify";

    private final Context context;
    private final int notifyId;
    private final NotificationManager nm;
    /**
     * This is replaced on each notify call. setBuilderProgress depends on it still holding the
     * last progress builder.
     */
    private NotificationCompat.Builder builder;

    public NotifyUtil(Context context, int notifyId) {
        this.context = context.getApplicationContext();
        this.notifyId = notifyId;
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once per device. It is named after the app label and uses
        // default importance.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Auto-cancel is on, so tapping the notification removes it. The when time is set to the
     * moment of this call.
     */
    private void setCompatBuilder(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String text,
                                  boolean sound, boolean vibrate, boolean lights) {
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The flags combine bitwise. For example, sound and vibrate without lights give
        // DEFAULT_SOUND|DEFAULT_VIBRATE = 1|2 = 3.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
    }

    /**
     * Requires a prior setCompatBuilder call, because builder is null until one of the notify
     * methods runs.
     */
    private void sent() {
        nm.notify(notifyId, builder.build());
    }

    /**
     * 消息通知；vibrates/soundUri 不为空时替代默认的震动/声音
     */
    public void notifyMsg(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String text,
                          boolean sound, boolean vibrate, boolean lights, long[] vibrates, Uri soundUri) {
        // When a custom vibration pattern or sound URI is supplied, the matching default flag is
        // dropped. The custom value is then set below instead.
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, text, sound && soundUri == null,
                vibrate && vibrates == null, lights);
        if (vibrate && vibrates != null) {
            builder.setVibrate(vibrates);
        }
        if (sound && soundUri != null) {
            builder.setSound(soundUri);
        }
        sent();
    }

    /**
     * 消息通知，并带上角标数（小米等桌面按通知计角标）
     */
    public void notifyMsgAndSetBadgeNumber(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String text,
                                           boolean sound, boolean vibrate, boolean lights, long[] vibrates, Uri soundUri) {
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, text, sound && soundUri == null,
                vibrate && vibrates == null, lights);
        // A number of 1 is attached so launchers that derive badges from notifications can count
        // this message.
        builder.setNumber(1);
        if (vibrate && vibrates != null) {
            builder.setVibrate(vibrates);
        }
        if (sound && soundUri != null) {
            builder.setSound(soundUri);
        }
        sent();
    }

    /**
     * 单行文本通知
     */
    public void notify_normal_singline(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String text,
                                       boolean sound, boolean vibrate, boolean lights) {
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, text, sound, vibrate, lights);
        sent();
    }

    /**
     * 带两个按钮的通知
     */
    public void notify_button(int smallIcon, int leftIcon, String leftText, PendingIntent leftIntent,
                              int rightIcon, String rightText, PendingIntent rightIntent,
                              String ticker, String title, String text, boolean sound, boolean vibrate, boolean lights) {
        // Tapping the notification body fires rightIntent, the same intent as the right-hand
        // action button.
        setCompatBuilder(rightIntent, smallIcon, ticker, title, text, sound, vibrate, lights);
        builder.addAction(leftIcon, leftText, leftIntent);
        builder.addAction(rightIcon, rightText, rightIntent);
        sent();
    }

    /**
     * 进度通知，进度用 setBuilderProgress 更新
     */
    public void notify_progress(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String text,
                                boolean sound, boolean vibrate, boolean lights) {
        setCompatBuilder(pendingIntent, smallIcon, ticker, title, text, sound, vibrate, lights);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away. OnlyAlertOnce keeps
        // later progress updates from sounding or vibrating again.
        builder.setOngoing(true).setAutoCancel(false).setOnlyAlertOnce(true).setProgress(100, 0, false);
        sent();
    }

    /**
     * Does nothing before any notify call. Otherwise it re-posts under the same id, for example
     * max 100 and progress 40 to show 40%.
     */
    public void setBuilderProgress(int max, int progress, boolean indeterminate) {
        if (builder == null) {
            return;
        }
        builder.setProgress(max, progress, indeterminate);
        sent();
    }

    /**
     * Removes whichever notification is currently posted under this instance's id.
     */
    public void clear() {
        nm.cancel(notifyId);
    }
}
