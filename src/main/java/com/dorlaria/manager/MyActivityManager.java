/*
 * Eagerly created singleton holding a weak reference to one activity. getCurrentActivity returns
 * null if nothing was set or if the activity has since been garbage collected. Because the
 * reference is weak, the manager does not keep a destroyed activity in memory.
 */
package com.dorlaria.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录最前台的Activity（由VPClient的生命周期回调设置）
 */
public class MyActivityManager {

    private static final MyActivityManager instance = new MyActivityManager();

    private WeakReference<Activity> currentActivity;

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }
}
