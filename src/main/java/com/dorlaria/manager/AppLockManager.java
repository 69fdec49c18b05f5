/*
 * Decides whether a user is locked by a gesture or a fingerprint lock, and opens the matching
 * unlock screen. When fingerprint unlock cannot be used, it opens a login screen instead. isLocked
 * stores which lock applies in two instance fields, and toLockedActivity reads those fields, so
 * isLocked must run for the same user first; checkLock2Activity makes both calls in that order.
 * The single instance is fetched from the client's app manager, not built here.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorlaria.app.VPClient;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.mine.FingerprintUnLockActivity;
import com.dorlaria.mine.GestureUnLockActivity;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.StringUtils;

/**
 * 应用锁定管理器
 */
public class AppLockManager {

    /**
     * Filled lazily by getInstance with double-checked locking; volatile so every thread sees the
     * assigned reference.
     */
    private static volatile AppLockManager appLockManager = null;

    public static AppLockManager getInstance() {
        if (appLockManager == null) {
            synchronized (AppLockManager.class) {
                if (appLockManager == null) {
                    appLockManager = VPClient.getInstance().getVAppManager().getAppLockManager();
                }
            }
        }
        return appLockManager;
    }

    /**
     * 判断是否有某种方式锁定了
     */
    private boolean isGestureLock = false;
    /**
     * Both flags are written only by isLocked and keep their last values until it runs again;
     * toLockedActivity branches on them.
     */
    private boolean isFingerprintLock = false;
    /**
     * Both lock queries run even when the gesture lock alone decides the result, so both flags
     * stay current. A null or empty userCode returns false and leaves the flags as they were.
     */
    public boolean isLocked(String userCode) {
        boolean isLocked = false;
        if (!StringUtils.isNullOrEmpty(userCode)) {
            isGestureLock = GestureLockUtil.getInstance().isLocked(userCode);
            isFingerprintLock = FingerprintLockUtil.getInstance().isLocked(userCode);
            if (isGestureLock) {
                isLocked = true;
            } else if (isFingerprintLock) {
                isLocked = true;
            }
        }
        return isLocked;
    }

    /**
     * 跳转到锁定页面
     */
    public void toLockedActivity(Context context) {

        // The gesture lock wins when both flags are set; when neither is set nothing is started.
        if (isGestureLock) {
            Intent intent = new Intent(context, GestureUnLockActivity.class);
            context.startActivity(intent);

        } else if (isFingerprintLock) {
            // A device without fingerprint support, or with fingerprint unlock not opened, is sent
            // to login instead.
            if (FingerprintLockUtil.getInstance().isSupportFingerprint() && FingerprintLockUtil.getInstance().isOpenFingerprint()) {
                Intent intent = new Intent(context, FingerprintUnLockActivity.class);
                intent.putExtra("type", FingerprintUnLockActivity.TYPE_UNLOCK);
                context.startActivity(intent);
            } else {
                toLogin(context);
            }
        }
    }

    /**
     * 判断当前用户是否被锁定 然后跳转
     */
    public void checkLock2Activity(Activity act, String userCode) {
        // A missing activity or user code does nothing.
        if (TextUtils.isEmpty(userCode) || act == null) {
            return;
        } else if (isLocked(userCode)) {
            toLockedActivity(act);
        }
    }

    protected void toLogin(Context context) {
        // The user-login action is preferred over the plain login action; if neither resolves,
        // only a toast is shown.
        if (CtxUtils.isIntentExisting(context, ActionConstans.ACTION_LOGIN_USER)) {
            toLoginUserActivity(context);
        } else if (CtxUtils.isIntentExisting(context, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity(context);
        } else {
            Toast.makeText(context, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    protected void toLoginActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        // Both login intents carry isUnlockGesture=true, so the login screen can tell it was
        // opened from the unlock flow.
        intent.putExtra("isUnlockGesture", true);
        context.startActivity(intent);
    }

    protected void toLoginUserActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        context.startActivity(intent);
    }

    /**
     * Clears the user's gesture password and fingerprint lock; this instance's flags are not reset
     * until isLocked runs again.
     */
    public void clearLock(String userCode) {
        GestureLockUtil.getInstance().clearLockPwd(userCode);
        FingerprintLockUtil.getInstance().unlock(userCode);
    }
}
