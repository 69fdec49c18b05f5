/*
 * Lets the signed-in user set, change or remove the gesture pattern that GestureLockUtil stores
 * under their userCode. onCreate reads the mode flags from the saved state or from the launching
 * Intent. initView then picks one mode by testing isFirstSetting, then isUpdatePwd, then
 * isCloseLock, and installs a matching finish listener on GestureLockView. Each listener is a
 * small state machine driven by lockTemp, the first drawing awaiting confirmation, and
 * originalMatched, whether the stored pattern was redrawn. isCancelable decides whether the Up
 * arrow shows and what Back does.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.GestureLockUtil;
import com.dorlaria.widget.GestureLockView;

public class GestureLockEditActivity extends BaseActivity{
    protected GestureLockView gestureLockView;
    protected TextView tvTip;
    protected int fromType = 1;
    protected String colorTip ="#959BB4";
    protected Animation animation;
    /**
     * First pattern drawn in a setting pass. It stays null until a drawing whose key has at least
     * limitPwdLength characters is accepted; after that, the next drawing must equal it.
     */
    protected String lockTemp;

    /**
     * Set once the stored pattern is redrawn in update mode, after which drawings go to the
     * new-pattern steps. showCloseLockView only ever sees it false.
     */
    protected boolean originalMatched = false;

    /**
     * These keys serve both the launching Intent extras and the saved-state Bundle, so both
     * sources fill the same flags.
     */
    final String INTENT_IS_FIRST_SETTING = "isFirstSetting";
    final String INTENT_IS_UNLOCK = "isUnLock";
    final String INTENT_IS_UPDATE_PWD = "isUpdatePwd";
    final String INTENT_IS_CLOSE_LOCK = "isCloseLock";
    final String INTENT_IS_CANCELABLE = "isCancelable";

    boolean isFirstSetting = false;
    boolean isUnLock = false;
    boolean isUpdatePwd = false;
    boolean isCloseLock = false;
    /**
     * Defaults to true, so only an explicit false extra makes the screen non-dismissable.
     */
    boolean isCancelable = true;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the mode flags are saved, so a recreated activity keeps its mode. lockTemp and
        // originalMatched are not saved, so the drawing sequence starts over.
        outState.putBoolean(INTENT_IS_FIRST_SETTING, isFirstSetting);
        outState.putBoolean(INTENT_IS_UNLOCK, isUnLock);
        outState.putBoolean(INTENT_IS_UPDATE_PWD, isUpdatePwd);
        outState.putBoolean(INTENT_IS_CLOSE_LOCK, isCloseLock);
        outState.putBoolean(INTENT_IS_CANCELABLE, isCancelable);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which has already read these keys and installed a listener, so
        // restoring the flags here does not change the active mode.
        if(savedInstanceState != null){
            isFirstSetting = savedInstanceState.getBoolean(INTENT_IS_FIRST_SETTING);
            isUnLock = savedInstanceState.getBoolean(INTENT_IS_UNLOCK);
            isUpdatePwd = savedInstanceState.getBoolean(INTENT_IS_UPDATE_PWD);
            isCloseLock = savedInstanceState.getBoolean(INTENT_IS_CLOSE_LOCK);
            isCancelable = savedInstanceState.getBoolean(INTENT_IS_CANCELABLE);
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        // Saved state takes priority. On a fresh launch the extras are read, with isCancelable
        // defaulting to true and the other flags to false.
        if(savedInstanceState != null) {
            isFirstSetting = savedInstanceState.getBoolean(INTENT_IS_FIRST_SETTING);
            isUnLock = savedInstanceState.getBoolean(INTENT_IS_UNLOCK);
            isUpdatePwd = savedInstanceState.getBoolean(INTENT_IS_UPDATE_PWD);
            isCloseLock = savedInstanceState.getBoolean(INTENT_IS_CLOSE_LOCK);
            isCancelable = savedInstanceState.getBoolean(INTENT_IS_CANCELABLE);
        }else {
            isFirstSetting = getIntent().getBooleanExtra(INTENT_IS_FIRST_SETTING, false);
            isUnLock = getIntent().getBooleanExtra(INTENT_IS_UNLOCK, false);
            isUpdatePwd = getIntent().getBooleanExtra(INTENT_IS_UPDATE_PWD, false);
            isCloseLock = getIntent().getBooleanExtra(INTENT_IS_CLOSE_LOCK, false);
            isCancelable = getIntent().getBooleanExtra(INTENT_IS_CANCELABLE, true);
        }
        // The layout must be set before initView, which looks up its views by id.
        setContentView(R.layout.activity_gesture_lock);
        initView();
        if(isCancelable){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }else{
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
    @Override
    protected void registerRequestHandler() {

    }

    @Override
    protected void closeCurrentPage() {
        // Leaving through this path reports RESULT_CANCELED, so the caller sees that nothing was
        // confirmed.
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Minimum length of the key string from GestureLockView. For example, a 3-character first
     * drawing is rejected and the tip shows the number 4.
     */
    protected int limitPwdLength = 4;


    public void initView(){
        createCenterTitle();
        gestureLockView = (GestureLockView) findViewById(R.id.lockview_gesture);
        tvTip = (TextView) findViewById(R.id.txt_gesture_lock);
        // Shake for error tips: the view moves from -20 to +20 px horizontally at 50 ms per leg.
        // With two reverse repeats it plays three legs in all.
        animation = new TranslateAnimation(-20, 20, 0, 0);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);

        //登录的用户ID
        String loginUserId = VPClient.getInstance().getCurrentUser().userCode;
        //获取已经设定的手势
        String lockPasswork = GestureLockUtil.getInstance().getLockPwd(loginUserId);

        // Only the first true flag decides the mode. If none of these three is set (for example,
        // only isUnLock), this class installs no finish listener.
        if(isFirstSetting){
            showFirstSettingView();
        }else if(isUpdatePwd){
            showUpdatePwdView(lockPasswork);
        }else if(isCloseLock){
            showCloseLockView(lockPasswork);
        }
    }

    private void showFirstSettingView(){
        // First-setting mode stays on until a first drawing is accepted; that drawing is then
        // passed to the view through setKey.
        gestureLockView.setFirstSetting(true);
        createCenterTitle(getString(R.string.setting_gesturelock_title_first_setting));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(getString(R.string.setting_gesturelock_first_setting));
        // Any existing pattern is cleared before the new one is drawn, so leaving midway leaves
        // the user with none stored.
        GestureLockUtil.getInstance().clearLockPwd(VPClient.getInstance().getCurrentUser().userCode);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // First drawing. The tip asks the user to draw again, but it is overwritten with
                // the too-short text when the key is empty or shorter than limitPwdLength. In that
                // case lockTemp stays null, so the next drawing again counts as the first.
                if(lockTemp == null){
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_again));
                    if(!TextUtils.isEmpty(key) && key.length() >= limitPwdLength){
                        lockTemp = key;
                        gestureLockView.setKey(key);
                        gestureLockView.setFirstSetting(false);
                    }else{
                        tvTip.setText(String.format(getString(R.string.setting_gesturelock_draw_fail_less), limitPwdLength));
                        tvTip.startAnimation(animation);
                    }
                }else if(lockTemp.equals(key)){
                    GestureLockUtil.getInstance().updateLockPwd(VPClient.getInstance().getCurrentUser().userCode, key);
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_success));
                    tvTip.startAnimation(animation);
                    GestureLockEditActivity.this.setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    tvTip.setTextColor(Color.parseColor(colorTip));
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(getString(R.string.setting_gesturelock_draw_again_fail));
                    tvTip.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Runs in two phases: the stored pattern must first be redrawn (plain string equality with
     * lockPasswork), then the same draw-and-confirm flow as first setting runs.
     */
    private void showUpdatePwdView(final String lockPasswork){
        createCenterTitle(getString(R.string.setting_gesturelock_title_update_pwd));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setTextColor(Color.parseColor(colorTip));
        tvTip.setText(getString(R.string.setting_gesturelock_update_draw_orginal));
        // The view holds the stored key during verification; it is replaced by the new key once a
        // first drawing is accepted.
        gestureLockView.setKey(lockPasswork);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                if(originalMatched){
                    if(lockTemp == null){
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_again));
                        if(!TextUtils.isEmpty(key) && key.length() >= limitPwdLength){
                            lockTemp = key;
                            gestureLockView.setKey(key);
                            gestureLockView.setFirstSetting(false);
                        }else{
                            tvTip.setText(String.format(getString(R.string.setting_gesturelock_draw_fail_less), limitPwdLength));
                            tvTip.startAnimation(animation);
                        }
                    }else if(lockTemp.equals(key)){
                        GestureLockUtil.getInstance().updateLockPwd(VPClient.getInstance().getCurrentUser().userCode, key);
                        gestureLockView.setKey(key);
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_success));
                        // Unlike first setting, this path finishes without calling setResult.
                        finish();
                    }else{
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_again_fail));
                        tvTip.startAnimation(animation);
                    }
                }else{
                    // A null stored pattern can never match, so in that case the user stays in
                    // this phase and sees the mismatch tip.
                    if(lockPasswork != null && lockPasswork.equals(key)){
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setText(getString(R.string.setting_gesturelock_first_setting));
                        originalMatched = true;
                        // Switches the view into first-setting mode so the next drawing starts the
                        // new pattern.
                        gestureLockView.setFirstSetting(true);
                    } else {
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_orginal_fail));
                        tvTip.startAnimation(animation);
                    }
                }
            }
        });
    }

    /**
     * Close mode needs one correct redraw of the stored pattern. originalMatched is never set
     * here, so every drawing is checked against lockPasswork.
     */
    private void showCloseLockView(final String lockPasswork){
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setTextColor(Color.parseColor(colorTip));
        tvTip.setText(getString(R.string.setting_gesturelock_update_draw_orginal));
        gestureLockView.setKey(lockPasswork);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                if(!originalMatched){
                    if(lockPasswork != null && lockPasswork.equals(key)){
                        // Clearing removes the lock for this userCode, and RESULT_OK tells the
                        // caller it was removed.
                        GestureLockUtil.getInstance().clearLockPwd(VPClient.getInstance().getCurrentUser().userCode);
                        GestureLockEditActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        tvTip.setTextColor(Color.parseColor(colorTip));
                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setText(getString(R.string.setting_gesturelock_draw_orginal_fail));
                        tvTip.startAnimation(animation);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A non-cancelable screen sends the user to the home screen instead of finishing this
        // activity.
        if(!isCancelable){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }else{
            // RESULT_CANCELED is set before finish(); super.onBackPressed() then runs on an
            // activity that is already finishing.
            setResult(RESULT_CANCELED);
            finish();
            super.onBackPressed();
        }
    }
}
