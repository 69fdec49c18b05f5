/*
 * Decides whether the gesture lock screen must be shown when the app comes back from the
 * background. The stop-time call records in isCurrentRunningForeground whether the app was still
 * in front. The restart-time call reads that flag and, when the current user is locked and the app
 * had left the foreground, opens the locked activity and resets the flag, so the calls depend on
 * this order and share both static flags.
 */
package com.dorlaria.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;

import com.dorlaria.app.VPClient;
import com.dorlaria.manager.AppLockManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 程序锁定时，判断是否需要显示解锁界面工具类
 */

public class AppLockUtils {
    /**
     * Gates the stop-time check: while false, a stop leaves isCurrentRunningForeground unchanged,
     * and each restart call sets it back to true.
     */
    public static boolean isNeedLockApp = true;
    public static boolean isCurrentRunningForeground = true;

    public static void isRunningForegroun4OnStop(Context context){
        if (isNeedLockApp) {
            isCurrentRunningForeground = isRunningForeground(context);
        }
    }

    /**
     * Returns true only when the app had been in the background and no lock screen was opened, for
     * example with no current user or an unlocked user; when the lock screen is opened the flag is
     * reset first, so the result is false.
     */
    public static boolean isRunningForegroun4OnRestart(Context context){
        isNeedLockApp = true;
        if (VPClient.getInstance().getCurrentUser() != null && AppLockManager.getInstance().isLocked(VPClient.getInstance().getCurrentUser().userCode)) {
            if (!isCurrentRunningForeground) {
                isCurrentRunningForeground = true;
                AppLockManager.getInstance().toLockedActivity(context);

            }
        }

        if (isCurrentRunningForeground){
            return false;
        }else {
            return true;
        }
    }
    /**
     * 判断当前应用是否在前台
     *
     * @param context
     * @return true 在前台 false 不在前台
     */
    @SuppressLint("NewApi")
    public static boolean isRunningForeground(Context context) {
        // From API 21 the foreground process is found by reading the hidden processState field
        // through reflection; if that lookup fails, field stays null, getInt throws and is caught,
        // no process matches and the result is false.
        if (Build.VERSION.SDK_INT >= 21) {
            RunningAppProcessInfo currentInfo = null;
            Field field = null;
            int START_TASK_TO_FRONT = 2;
            try {
                field = RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
            }
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            if (appList != null) {
                for (RunningAppProcessInfo app : appList) {
                    if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            state = field.getInt(app);
                        } catch (Exception e) {
                        }
                        if (state != null && state == START_TASK_TO_FRONT) {
                            currentInfo = app;
                            break;
                        }
                    }
                }
            }
            boolean isForeground = false;
            if (currentInfo != null) {
                // A null or empty process name counts as foreground; otherwise it must match the
                // app package name, ignoring case.
                isForeground = StringUtils.isNullOrEmpty(currentInfo.processName) ? true : currentInfo.processName.equalsIgnoreCase(VPClient.getInstance()
                        .getApplicationContext().getPackageName());
            }

            return isForeground;

        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String pkName = "";
            // Before API 21 only the top task is requested; with no task the package name is never
            // set, so the match fails.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                pkName = runningTaskInfos.get(0).topActivity.getPackageName();
            }
            return VPClient.getInstance().getApplicationContext().getPackageName().equalsIgnoreCase(pkName);
        }
    }
}
