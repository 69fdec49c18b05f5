/*
 * Locks the app behind the current user's gesture pattern, and offers fingerprint unlock when
 * FingerprintLockUtil reports it enabled for that user. initView loads the user and the stored
 * pattern and hands the pattern to GestureLockView, whose success flag decides the unlock.
 * initIntent then starts fingerprint authentication, and either kind of success finishes with
 * RESULT_OK. The forgot link opens a login screen; a successful login there clears the stored
 * gesture when the remembered account matches this user. Lifecycle callbacks cancel fingerprint
 * listening on stop and restart it on restart or on a new intent.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.utils.AppLockUtils;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.FingerprintLockUtil;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.GestureLockView;
import com.dorlaria.widget.XCRoundRectImageView;

public class GestureUnLockActivity extends BaseActivity{
    private GestureLockView gestureLockView;
    private TextView textview;
    private XCRoundRectImageView avatarImage;

    protected String colorTip ="#959BB4";

    private Animation animation;
    protected int REQUEST_CODE_UNLOCK = 1;
    /**
     * Stays empty unless initView finds a current user. initView must run before initIntent, which
     * looks up fingerprint state by this code.
     */
    protected String userCode = "";

    private boolean isFingerprint = false;
    /**
     * True while a fingerprint request is outstanding. It blocks duplicate starts and is reset on
     * cancel, on stop and on the code-7 error path.
     */
    protected boolean isCallFingerPrint = false;

    protected Toast mToast = null;

    protected  Handler toastHander = null;

    protected Handler authHander = null;

    /**
     * Seconds to wait after error code 7 before retrying fingerprint. initIntent raises it to 60
     * when ApkInfoUtil's device check returns true.
     */
    protected int lockSec = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture_unlock);
        initView();
        initIntent();
    }

    protected void initIntent() {
        isFingerprint = FingerprintLockUtil.getInstance().isLocked(userCode);
        // The toast and both handlers are created only when fingerprint unlock is on. toastShowMsg
        // and onStop therefore check the handlers for null.
        if(isFingerprint) {
            mToast = new Toast(this);
            mToast.setDuration(Toast.LENGTH_SHORT);
            toastHander = new Handler();
            authHander = new Handler();
            //是否魅族
            if(ApkInfoUtil.isMeizu()){
                lockSec = 60;
            }
            startFingerprintAuthentication();
        }
    }

    @Override
    protected void registerRequestHandler() {

    }

    public void  initView(){
        MpUsers user = VPClient.getInstance().getCurrentUser();
        String avatar = "";
        if(user != null){
            avatar = user.avatar;
            userCode = user.userCode;
        }
        //显示头像
        avatarImage = (XCRoundRectImageView) findViewById(R.id.img_gesture_unlock_avatar);
        ImageLoaderUtils.loadAvatar(this, avatarImage, avatar);
        //初始化控件
        gestureLockView = (GestureLockView) findViewById(R.id.lockview_gesture_unlock);
        textview = (TextView) findViewById(R.id.text_gesture_unlock_tip);
        animation = new TranslateAnimation(-20, 20, 0, 0);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);

        findViewById(R.id.text_gesture_unlock_forgetpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               toLogin();
            }
        });

        //获取已经设定的手势
        String lockPasswork = GestureLockUtil.getInstance().getLockPwd(userCode);

        showUnLockView(lockPasswork);
    }

    protected void toLoginActivity(){
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN);
        // The extra marks this login as gesture recovery. Its result returns to onActivityResult
        // under REQUEST_CODE_UNLOCK.
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    protected void toLoginUserActivity(){
        Intent intent = new Intent();
        intent.setAction(ActionConstans.ACTION_LOGIN_USER);
        intent.putExtra("isUnlockGesture", true);
        startActivityForResult(intent, REQUEST_CODE_UNLOCK);
    }

    private void showUnLockView(final String lockPasswork){
        gestureLockView.setKey(lockPasswork);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // Unlock relies only on the success flag reported by GestureLockView; the key
                // itself is not compared here.
                if(success){
                    textview.setTextColor(Color.parseColor(colorTip));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(getString(R.string.setting_gestureunlock_success));
                    GestureUnLockActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    textview.setTextColor(Color.parseColor(colorTip));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText(getString(R.string.setting_gestureunlock_fail));
                    textview.startAnimation(animation);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of revealing what lies beneath. The activity then
        // finishes with result code 123, which differs from RESULT_OK and RESULT_CANCELED.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);

        setResult(123);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_UNLOCK ){
            if(resultCode == Activity.RESULT_OK){
                // The gesture is cleared only when the last account matches userCode ignoring
                // case; for example, "ABC" and "abc" match. If either value is null or empty the
                // clear is skipped, but the screen still unlocks.
                String uc = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
                if(!StringUtils.isNullOrEmpty(uc) && !StringUtils.isNullOrEmpty(userCode) && userCode.equalsIgnoreCase(uc)){
                    GestureLockUtil.getInstance().clearLockPwd(userCode);
                }
                GestureUnLockActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the shared foreground flag 500 ms after creation completes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLockUtils.isCurrentRunningForeground = true;
            }
        }, 500);
    }

    protected void startFingerprintAuthentication(){
        // Returns early when a request is already running or fingerprint unlock is off for this
        // user.
        if(isCallFingerPrint || !isFingerprint){
            return;
        }
        isCallFingerPrint = true;

        FingerprintLockUtil.getInstance().callFingerPrint(new FingerprintLockUtil.OnCallBackListenr() {
            @Override
            public void onSupportFailed() {

            }

            @Override
            public void onInsecurity() {

            }

            @Override
            public void onEnrollFailed() {

            }

            @Override
            public void onAuthenticationStart() {

            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Error text is shown for codes up to 10 except 5 and 7. Code 7 gets the wait
                // message instead.
                if(errMsgId != 5 && errMsgId != 7 && errMsgId <= 10) {
                    toastShowMsg("" + errString.toString());
                }

                if(errMsgId == 7){
                    toastShowMsg(String.format(getString(R.string.toast_fingerprint_unloack_more_error), lockSec));
                    // Cancels listening and schedules a retry lockSec + 1 seconds later, e.g. (30
                    // + 1) * 1000 = 31000 ms. Removing pending callbacks first keeps only one
                    // retry queued.
                    FingerprintLockUtil.getInstance().cancel();
                    isCallFingerPrint = false;
                    authHander.removeCallbacks(authRunnable);
                    authHander.postDelayed(authRunnable, (lockSec + 1) * 1000);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                toastShowMsg(getString(R.string.toast_fingerprint_unloack_error));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help text uses the same filter: codes up to 10, excluding 5.
                if(helpMsgId != 5 && helpMsgId <= 10) {
                    toastShowMsg("" + helpString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                GestureUnLockActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void cancel() {
                // Clearing the flag lets the next startFingerprintAuthentication call begin a new
                // request.
                isCallFingerPrint = false;
            }
        });
    }

    protected void toLogin(){
        // Prefers the user-login action when the system can resolve it, falls back to the general
        // login action, and otherwise shows a toast.
        if(CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN_USER)){
            toLoginUserActivity();
        }else if(CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            toLoginActivity();
        }else{
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }
    //启动单例模式闭开才会走这个方法
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Restarts fingerprint if it is enabled; isCallFingerPrint prevents a second request while
        // one is running.
        initIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the sensor and any pending retry so nothing listens while the screen is
        // hidden; onRestart starts listening again.
        FingerprintLockUtil.getInstance().cancel();
        isCallFingerPrint = false;
        if(authHander != null && authRunnable != null) {
            authHander.removeCallbacks(authRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startFingerprintAuthentication();
    }

    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted by toastShowMsg to hide the current toast 1500 ms after it is shown.
            if(mToast != null) mToast.cancel();
        }
    };

    protected Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            startFingerprintAuthentication();
        }
    };

    protected void toastShowMsg(String msg) {
        if (!StringUtils.isNullOrEmpty(msg)) {
            // Any visible toast is cancelled before the new one is shown, so messages do not stack
            // up.
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToast.show();
            if(toastHander != null) {
                toastHander.postDelayed(runnable, 1500);
            }
        }
    }
}
