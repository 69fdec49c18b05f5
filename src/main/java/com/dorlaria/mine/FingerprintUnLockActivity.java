/*
 * Gates the app behind fingerprint authentication. On creation it shows the current user's avatar,
 * reads the "type" extra and starts one authentication request through FingerprintLockUtil.
 * Success returns RESULT_OK and finishes. A lockout error shows a wait message and schedules a
 * retry through authHander. The isCallFingerPrint flag keeps a second request from starting while
 * one is active; onStop cancels the request and any pending retry, and onRestart starts a new one.
 * The forgot-password link opens a login screen by implicit intent, and all messages go through
 * toastShowMsg, which replaces the previous toast.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.StringUtils;

public class FingerprintUnLockActivity extends BaseActivity {
    /**
     * Request code shared by both login launches.
     */
    protected int REQUEST_CODE_UNLOCK = 1;//去登录界面RequestCode

    private ImageView imgAvatar;
    protected String userCode = "";
    protected boolean isCallFingerPrint = false;//是否调用指纹方法，避免多次唤起指纹识别方法


    /**
     * Set from the "type" extra in initIntent; TYPE_CLEARCLOCK hides the forgot-password link and
     * makes Back only finish.
     */
    protected int unlockType = TYPE_UNLOCK;
    public static final int TYPE_UNLOCK = 1;
    public static final int TYPE_CLEARCLOCK = 2;

    protected Toast mToast = null;
    protected Handler toastHander = null;
    protected Handler authHander = null;

    /**
     * Seconds named in the lockout message and used to delay the retry; raised to 60 in onCreate
     * when ApkInfoUtil.isMeizu() is true.
     */
    protected int lockSec = 30;

    //Toast显示结束的Runnable
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mToast != null) {
                mToast.cancel();
            }
        }
    };

    /**
     * Posted after a lockout to start authentication again; it gets past the guard only because
     * the error handler clears isCallFingerPrint first.
     */
    protected Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            startFingerprintAuthentication();
        }
    };


    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fingerprint_unlock);
        bindView();
        initIntent();
        // Gives runnable and toastShowMsg a toast to cancel before any message is shown; the first
        // message replaces it.
        mToast = new Toast(this);
        mToast.setDuration(Toast.LENGTH_SHORT);

        toastHander = new Handler();
        authHander = new Handler();

        if (ApkInfoUtil.isMeizu()) {
            lockSec = 60;
        }

        // First attempt; later attempts come from onRestart or the lockout retry.
        startFingerprintAuthentication();
    }

    protected void bindView() {
        imgAvatar = (ImageView) findViewById(R.id.img_fingerprint_unlock_head);
        // With no current user, userCode stays empty and no avatar is loaded.
        if (VPClient.getInstance().getCurrentUser() != null) {
            userCode = VPClient.getInstance().getCurrentUser().userCode;
            ImageLoaderUtils.loadAvatar(FingerprintUnLockActivity.this,
                    imgAvatar, VPClient.getInstance().getCurrentUser().avatar);
        }

        //右下角忘记密码
        findViewById(R.id.text_gesture_unlock_forgetpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLogin();
            }
        });
    }

    protected void initIntent() {
        // A missing extra falls back to TYPE_UNLOCK.
        this.unlockType = getIntent().getIntExtra("type", TYPE_UNLOCK);
        if (unlockType == TYPE_CLEARCLOCK) {
            findViewById(R.id.text_gesture_unlock_forgetpwd).setVisibility(View.INVISIBLE);
        }
    }

    protected void startFingerprintAuthentication() {
        // The flag is cleared again by the cancel callback, by lockout handling and by onStop.
        if (!isCallFingerPrint) {
            isCallFingerPrint = true;
            FingerprintLockUtil fingerprintLockUtil = FingerprintLockUtil.getInstance();
            fingerprintLockUtil.callFingerPrint(new FingerprintLockUtil.OnCallBackListenr() {
                @Override
                public void onSupportFailed() {
                    //系统不支持指纹识别
                }

                @Override
                public void onInsecurity() {
                    //手机未开启指纹识别
                }

                @Override
                public void onEnrollFailed() {
                    //手机未录入指纹
                }

                @Override
                public void onAuthenticationStart() {
                    //调用指纹识别
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    //多次尝试失败后进入锁定状态，无法进行下一次操作
                    //5：已取消，7：已锁定
                    if (errMsgId != 5
                            && errMsgId != 7 && errMsgId <= 10) {
                        // Codes above 10 are dropped without a message.
                        toastShowMsg("" + errString.toString() + "");
                    }

                    if (errMsgId == 7) {
                        toastShowMsg(String.format(getString(R.string.toast_fingerprint_unloack_more_error), lockSec));
                        // The request is cancelled and the flag cleared so the delayed
                        // authRunnable can pass the guard in startFingerprintAuthentication.
                        FingerprintLockUtil.getInstance().cancel();
                        isCallFingerPrint = false;
                        //删除前面倒计时
                        authHander.removeCallbacks(authRunnable);
                        // One extra second of margin: with lockSec 30 the retry runs after (30 +
                        // 1) * 1000 = 31000 ms. Removing earlier callbacks first keeps repeated
                        // lockouts from queuing several retries.
                        authHander.postDelayed(authRunnable, ((lockSec + 1) * 1000));
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    //指纹识别失败
                    toastShowMsg(getString(R.string.toast_fingerprint_unloack_error));
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    //帮助
                    if (helpMsgId != 5 && helpMsgId <= 10) {
                        // Help code 5 and codes above 10 are not shown.
                        toastShowMsg("" + helpString.toString() + "");
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {

                    // The caller reads RESULT_OK as a successful unlock.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void cancel() {
                    //指纹识别关闭
                    isCallFingerPrint = false;
                }
            });
        }

    }

    // 跳转到登陆界面
    protected void toLogin() {
        // Prefers the user-login action, falls back to the generic login action, and shows a toast
        // if neither intent resolves.
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN_USER)) {
            toLoginUserActivity();
        } else if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the sensor request and drops any pending lockout retry while the screen is
        // hidden; onRestart starts authentication again.
        FingerprintLockUtil.getInstance().cancel();
        if (authHander != null && authRunnable != null) {
            authHander.removeCallbacks(authRunnable);
        }
        isCallFingerPrint = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startFingerprintAuthentication();
    }

    @Override
    public void onBackPressed() {
        // In normal unlock mode, Back sends the user to the home screen with RESULT_CANCELED
        // instead of the locked screen. In clear-lock mode it only closes.
        if (unlockType != TYPE_CLEARCLOCK) {
            //退回到桌面
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    protected void toLoginActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        // Both login launches mark the request as coming from the unlock screen with this same
        // extra.
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    protected void toLoginUserActivity() {
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    /**
     * Toast注意事项：
     * 底部有一定的排队机制，此方法替换现在显示的toast，并重置消息结束时间
     */
    protected void toastShowMsg(String msg) {
        // Null or empty messages are ignored.
        if (!StringUtils.isNullOrEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();

            if (toastHander != null) {
                toastHander.removeCallbacks(runnable);
                // Closes the toast after 1500 ms, sooner than LENGTH_SHORT would. The timer
                // restarts with each new message, so a later message gets its own full 1500 ms.
                toastHander.postDelayed(runnable, 1500);
            }
        }
    }
}
