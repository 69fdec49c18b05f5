/*
 * Stores each user's gesture password in SharedPreferences under a key made of a prefix and the
 * user code. It opens the setup screen once per user when none is set, and the unlock screen when
 * one is set. isLocked, and so both screen checks, depends only on whether the stored string is
 * non-empty.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlaria.mine.GestureLockEditActivity;
import com.dorlaria.mine.GestureUnLockActivity;

/**
 * 手势锁：每个用户的手势密码存在 SharedPreferences 中
 */
public class GestureLockUtil {

    /**
     * For user "u01" the stored key is "KEY_LOCK_GESTURE_u01", so each user's gesture is kept
     * apart.
     */
    private static final String KEY_LOCK_GESTURE = "KEY_LOCK_GESTURE_";
    /**
     * Per-user flag that records the first-time setup screen has already been shown.
     */
    private static final String KEY_GESTURE_ASKED = "KEY_GESTURE_ASKED_";
    private static GestureLockUtil instance;

    public static synchronized GestureLockUtil getInstance() {
        if (instance == null) {
            instance = new GestureLockUtil();
        }
        return instance;
    }

    /**
     * 是否设置了手势锁
     */
    public boolean isLocked(String userCode) {
        return !TextUtils.isEmpty(getLockPwd(userCode));
    }

    public String getLockPwd(String userCode) {
        // Without a user code there is nothing to look up, so such a user counts as not locked.
        if (TextUtils.isEmpty(userCode)) {
            return "";
        }
        return SharedPreferencesUtils.getString(KEY_LOCK_GESTURE + userCode, "");
    }

    public void updateLockPwd(String userCode, String key) {
        if (!TextUtils.isEmpty(userCode)) {
            // A null key is stored as "", which isLocked reads as unlocked.
            SharedPreferencesUtils.setString(KEY_LOCK_GESTURE + userCode, key == null ? "" : key);
        }
    }

    public void clearLockPwd(String userCode) {
        if (!TextUtils.isEmpty(userCode)) {
            SharedPreferencesUtils.remove(KEY_LOCK_GESTURE + userCode);
        }
    }

    /**
     * 用户第一次进入且未设手势时，打开手势设置页（首次设置，不显示返回），每个用户只打开一次
     */
    public void checkFirstSetGestureLock(Activity act, String userCode) {
        if (act == null || TextUtils.isEmpty(userCode) || isLocked(userCode)
                || SharedPreferencesUtils.getBoolean(KEY_GESTURE_ASKED + userCode, false)) {
            return;
        }
        // The flag is set before the screen opens, so leaving setup without finishing does not
        // bring it back.
        SharedPreferencesUtils.setBoolean(KEY_GESTURE_ASKED + userCode, true);
        Intent intent = new Intent(act, GestureLockEditActivity.class);
        // Opens the edit screen in first-setting mode with no way to cancel out.
        intent.putExtra("isFirstSetting", true);
        intent.putExtra("isCancelable", false);
        act.startActivity(intent);
    }

    /**
     * 已设手势时打开解锁页
     */
    public void checkLock2Activity(Activity act, String userCode) {
        // An empty user code counts as unlocked, so nothing opens.
        if (act != null && isLocked(userCode)) {
            act.startActivity(new Intent(act, GestureUnLockActivity.class));
        }
    }
}
