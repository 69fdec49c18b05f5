/*
 * Wraps the support-library fingerprint manager for a lock screen and keeps the set of user codes
 * that have fingerprint lock enabled. The set is stored as a JSON string list in SharedPreferences
 * under KEY_LCOK_FP and mirrored in userCodeList. lock and unlock re-read the stored list before
 * changing it, while isLocked parses it only while the cached list is null. callFingerPrint checks
 * permission, hardware, a secure keyguard and enrolled fingerprints in that order, reports the
 * first failure to the listener, then starts authentication and forwards each result.
 */
package com.dorlaria.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.VPClient;

import java.util.ArrayList;
import java.util.List;

public class FingerprintLockUtil {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FingerprintLockUtil instance;
    public static final String  KEY_LCOK_FP = "KEY_LCOK_FINGERPRINT";
    /**
     * In-memory copy of the stored list, shared by isLocked, lock and unlock.
     */
    private List<String> userCodeList;//使用指纹登录的用户

    private FingerprintManagerCompat managerCompat;
    private KeyguardManager keyguardManager;

    /**
     * Receives the outcome of callFingerPrint: one of the three pre-check failures, or
     * onAuthenticationStart followed by the forwarded authentication callbacks, plus cancel when
     * the signal is cancelled.
     */
    public interface OnCallBackListenr {
        void onAuthenticationStart();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(
                FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticationFailed();

        void cancel();

        void onSupportFailed();

        void onInsecurity();

        void onEnrollFailed();
    }


    public static FingerprintLockUtil getInstance() {
        if (null == instance) {
            instance = new FingerprintLockUtil();
        }

        return instance;
    }

    public FingerprintLockUtil() {
        // Uses VPClient's application context, so the client must be initialised before the first
        // getInstance call.
        init();
    }

    public void init() {
        // The permission result is discarded here; the two managers are created once and then
        // kept.
        checkFingerprintPermission(VPClient.getInstance().getApplicationContext());
        if (null == managerCompat) {
            managerCompat = FingerprintManagerCompat.from(VPClient.getInstance().getApplicationContext());
        }
        if (null == keyguardManager) {
            keyguardManager = (KeyguardManager) VPClient.getInstance().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
    }

    /**
     * 是否锁住
     */
    public boolean isLocked(String userCode) {
        boolean isLock = false;
        // An empty or null code always reports unlocked.
        if (TextUtils.isEmpty(userCode))
            return isLock;

        String str = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        if (str != null && !str.equals("")) {

            // The stored JSON is parsed only while the cache is null; afterwards this method
            // trusts userCodeList, which lock and unlock keep in step with the stored string.
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
                final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                userCodeList = gson.fromJson(str, new TypeToken<List<String>>() {
                }.getType());
            }

            if (userCodeList != null && userCodeList.size() != 0) {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String uCode = userCodeList.get(i);
                    if (uCode != null && uCode.equals(userCode)) {
                        isLock = true;
                        break;
                    }
                }
            }
        } else {
            isLock = false;
        }

        return isLock;
    }

    /**
     * 锁定功能
     */
    public boolean lock(String userCode) {
        boolean isLock = false;
        if (TextUtils.isEmpty(userCode))
            return isLock;

        boolean hasLock = false;
        String str = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        if (str != null && str.length() > 0) {
            //判断这个userCode是否已经被锁过
            userCodeList = gson.fromJson(str, new TypeToken<List<String>>() {
            }.getType());
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }

            if (userCodeList != null && userCodeList.size() != 0) {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String uCode = userCodeList.get(i);
                    if (uCode != null && uCode.equals(userCode)) {
                        hasLock = true;
                        isLock = true;
                        break;
                    }
                }

            }
        }

        //没有lock
        if (!hasLock) {
            // The code is appended and saved only when it is absent, so locking twice keeps one
            // entry; the method returns true either way for a non-empty code.
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }

            userCodeList.add(userCode);
            SharedPreferencesUtils.setString(KEY_LCOK_FP, gson.toJson(userCodeList));
            isLock = true;
        }

        return isLock;
    }

    /**
     * 解锁功能
     * 返回值恒为false
     */
    public boolean unlock(String userCode) {
        boolean isLock = false;
        if (TextUtils.isEmpty(userCode))
            return isLock;

        boolean hasLock = false;
        String str = SharedPreferencesUtils.getString(KEY_LCOK_FP, "");
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        if (str != null && str.length() > 0) {
            //判断这个userCode是否已经被锁过
            userCodeList = gson.fromJson(str, new TypeToken<List<String>>() {
            }.getType());
            if (userCodeList == null) {
                userCodeList = new ArrayList<>();
            }

            if (userCodeList != null && userCodeList.size() != 0) {
                for (int i = 0; i < userCodeList.size(); i++) {
                    String uCode = userCodeList.get(i);
                    if (uCode != null && uCode.equals(userCode)) {
                        hasLock = true;
                        break;
                    }
                }
            }
        }

        // Only a code found in the stored list is removed and the shortened list written back; an
        // unknown code leaves storage as it is.
        if (hasLock) {
            //移除userCode，保存缓存
            if (userCodeList != null) {
                userCodeList.remove(userCode);
                SharedPreferencesUtils.setString(KEY_LCOK_FP, gson.toJson(userCodeList));
            }
        }

        return isLock;
    }

    /**
     * 检测 是否授权 指纹权限
     */
    public boolean checkFingerprintPermission(Context context) {
        // Runtime permissions exist from API 23; on older versions true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 是否支持指纹
     *
     * @return true 支持
     */
    public boolean isSupportFingerprint() {
        init();

        // Permission is checked first, so isHardwareDetected is reached only when USE_FINGERPRINT
        // is granted.
        return checkFingerprintPermission(VPClient.getInstance().getApplicationContext()) && managerCompat.isHardwareDetected();
    }

    /**
     * 判断 设备上是否存在指纹
     *
     * @return true 存在
     */
    @SuppressLint("NewApi")
    public boolean isOpenFingerprint() {
        init();

        // Below API 16 the method returns true without checking the keyguard or enrolled
        // fingerprints.
        if (Build.VERSION.SDK_INT >= 16) {
            return keyguardManager.isKeyguardSecure() && managerCompat.hasEnrolledFingerprints();
        }
        return true;

    }

    @SuppressLint("NewApi")
    public void callFingerPrint(final OnCallBackListenr listener) {
        // Without the permission it returns silently, and no listener method is called.
        if (!checkFingerprintPermission(VPClient.getInstance().getApplicationContext()))
            return;

        init();

        // 判断 硬件是否支持指纹识别
        if (!managerCompat.isHardwareDetected()) {
            if (listener != null) {
                listener.onSupportFailed();
            }
            return;
        }

        // The keyguard check is skipped below API 16, so older devices go straight to the
        // enrolment check.
        if (Build.VERSION.SDK_INT >= 16) {
            // 判断 用户是否已开启锁屏功能并添加了安全锁定
            if (!keyguardManager.isKeyguardSecure()) {
                if (listener != null) {
                    listener.onInsecurity();
                }
                return;
            }
        }

        if (!managerCompat.hasEnrolledFingerprints()) {
            // 判断 用户是否已添加指纹
            if (listener != null) {
                listener.onEnrollFailed();
            }
            return;
        }

        if (listener != null) {
            listener.onAuthenticationStart();
        }
        // Each call replaces the shared static signal, so cancel reaches only the most recent
        // authentication.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // Passes no crypto object, flags 0 and a null handler; each callback is relayed unchanged
        // to the listener when one is given.
        managerCompat.authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (listener != null) {
                            listener.onAuthenticationError(errMsgId, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        if (listener != null) {
                            listener.onAuthenticationHelp(helpMsgId, helpString);
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            FingerprintManagerCompat.AuthenticationResult result) {
                        if (listener != null) {
                            listener.onAuthenticationSucceeded(result);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (listener != null) {
                            listener.onAuthenticationFailed();
                        }
                    }
                }, null);
    }

    public static CancellationSignal cancellationSignal;

    /**
     * Cancelling fires the OnCancelListener set in callFingerPrint, which calls listener.cancel.
     */
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
