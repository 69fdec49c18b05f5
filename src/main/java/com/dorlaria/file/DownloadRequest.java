/*
 * Runs one download for an MpDownloadTasks record and keeps its stored state, an optional progress
 * notification and EventBus listeners in step. download marks the task ACTIVE and saves it, then
 * builds the notification when showNotification is "Y". It then issues an OkHttp GET that writes
 * to localPath/localFile. Progress callbacks save the task and refresh listeners at throttled
 * steps, using lastProgress and lastNotify. On error or response the task is saved as ERROR or
 * FINISH, the notification is cancelled, DownloadMgr drops the task and one DownloadEvent object,
 * reused for every post, is sent with the final progress.
 */
package com.dorlaria.file;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.okhttp.OkHttpUtils;
import com.dorlaria.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Date;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DownloadRequest {

    private MpDownloadTasks task;
    private int notificationId;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews remoteViews;
    private DownloadEvent event;
    /**
     * Progress at the last database save; compared with each callback to throttle writes.
     */
    private float lastProgress = 0f;
    /**
     * Progress at the last notification and event post; throttles UI updates separately from
     * saves.
     */
    private float lastNotify = 0f;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public MpDownloadTasks getTask() {
        return task;
    }

    public void setTask(MpDownloadTasks task) {
        this.task = task;
    }

    /**
     * Resets progress and dates before starting, so a request reused for the same task begins from
     * zero.
     */
    public void download(){
        if (event == null)event = new DownloadEvent();
        event.task = task;
        event.progress = 0;
        task.downloadProgress = 0;
        task.endDate = null;
        task.taskStatus = "ACTIVE";
        task.startDate = new Date();
        DAOUtils.saveEntity(task, 8);
        // Without "Y", nm and remoteViews stay null; updateNotification returns early on null, and
        // closeNotification is only reached under the same "Y" check.
        if ("Y".equalsIgnoreCase(task.showNotification)){
            initNotification();
        }

        OkHttpUtils.get().url(task.serverUrl).build().execute(new FileCallBack(task.localPath, task.localFile) {
            @Override
            public void inProgress(float progress, long total, int id, long speed) {
                // Progress here is used as a fraction of 1, since updateNotification multiplies it
                // by 100.
                task.downloadProgress = progress;
                event.progress = progress;
                // Saves only when progress has grown by more than 0.1 since the last save. For
                // example, 0.05 → 0.16 saves, but 0.05 → 0.15 does not.
                if ((progress - lastProgress) * 100 > 10){
                    lastProgress = progress;
                    DAOUtils.saveEntity(task, 8);
                }
                // Posts and redraws when progress has grown by more than 0.01. For example, 0.20 →
                // 0.22 posts, but 0.20 → 0.205 does not.
                if ((progress - lastNotify) * 100 > 1){
                    lastNotify = progress;
                    if ("Y".equalsIgnoreCase(task.showNotification)){
                        updateNotification(progress);
                    }
                    EventBus.getDefault().post(event);
                }

            }
            @Override
            public void onError(Call call, Exception e, int id) {
                task.errorCount = task.errorCount+1;
                task.taskStatus = "ERROR";
                DAOUtils.saveEntity(task, 8);

                // A progress of -1 tells subscribers the download failed, as distinct from the 100
                // sent on success.
                event.progress = -1;
                if ("Y".equalsIgnoreCase(task.showNotification)){
                    closeNotification();
                }
                // Removing the task from the manager's queue lets the same source be requested
                // again.
                DownloadMgr.getInstance().closeTask(task);
                EventBus.getDefault().post(event);
            }
            @Override
            public void onResponse(File file, int id) {
                // On success, listeners get 100, not the fraction scale that inProgress uses.
                event.progress = 100;
                if ("Y".equalsIgnoreCase(task.showNotification)){
                    closeNotification();
                }

                task.taskStatus = "FINISH";
                task.downloadProgress = 100;
                DAOUtils.saveEntity(task, 8);
                DownloadMgr.getInstance().closeTask(task);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void updateNotification(float percent){
        if (remoteViews == null || nm == null)return;
        // The fraction is truncated to a whole percent: 0.456 shows 45 and "45%".
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 100, (int)(percent*100), false);
        remoteViews.setTextViewText(R.id.update_notification_progresstext, (int)(percent*100)+"%");
        nm.notify(notificationId, notification);
    }

    private void closeNotification(){
        nm.cancel(notificationId);
    }

    private void initNotification(){

        nm = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(VPClient.getInstance().getApplicationContext().getPackageName(), R.layout.layout_notification_progress);
        remoteViews.setTextViewText(R.id.update_notification_title, VPClient.getInstance().getApplicationContext().getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
        // The bar starts indeterminate until the first updateNotification call gives it a value.
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 0, 0, true);
        notification = new NotificationCompat.Builder(VPClient.getInstance().getApplicationContext())
                .setSmallIcon(R.drawable.stat_sys_download)
                .setContentTitle(task.fileTitle)
                .setContentText("0%")
                .setOngoing(true)
                .setContent(remoteViews)
                .build();
        // Ongoing and no-clear flags keep the notification from being swiped away; only
        // closeNotification, which cancels the same notificationId, removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    }
}
