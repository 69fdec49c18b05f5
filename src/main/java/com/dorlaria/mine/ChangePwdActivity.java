/*
 * Changes the signed-in user's password, optionally after a phone verification-code step. The
 * layout holds two panels. In the code panel, Send requests a code for an 11-character phone
 * number and starts a resend countdown, and Next compares the typed code with the one the request
 * returned before showing the password panel. When sending messages is disabled in the app config,
 * the password panel is shown at once. Sure checks that the two password entries match and sends
 * request 161. A success reply sets RESULT_OK and logs out, which clears the session and opens the
 * login action.
 */
package com.dorlaria.mine;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.igexin.sdk.PushManager;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 更改密码、验证码变更密码
 *
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etPhone, etValidateCode, etNewPwd, etNewPwdAgain;
    /**
     * validateCode holds the code returned by the code request and stays null until a request
     * succeeds, which blocks the Next step. phone comes from the "phone" extra, and when present
     * it fills and locks the phone field.
     */
    protected String validateCode, phone;
    protected TextView btnSend, btnNext, btnSure;
    protected LinearLayout llValidateCode, llChangePwd;
    protected CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    protected void startTimer() {
        if (timer == null) {
            // Built once and reused, so a later send calls start again on the same timer and
            // restarts the countdown. The tick interval is 1000 ms.
            timer = new CountDownTimer(Constant.VALIDATE_CODE_COUNT_TIME, 1000) {
                @Override
                public void onTick(long l) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setPressed(true);
                    // Integer division drops the fraction, so a remaining 59400 ms shows 59
                    // seconds.
                    btnSend.setText(getString(R.string.get_validate_code_again, l / 1000));
                }

                @Override
                public void onFinish() {
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            };
            timer.start();
        } else {
            timer.start();
        }
    }

    protected void initView() {
        llValidateCode = (LinearLayout) findViewById(R.id.ll_validate_code);
        llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            etPhone.setEnabled(false);
            etPhone.setFocusable(false);
        }
        // With message sending disabled, the code step is skipped and the user goes straight to
        // the new-password fields.
        if (!VAppConfigManager.getInstance().isSendMessageEnable()) {
            llValidateCode.setVisibility(View.GONE);
            llChangePwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.input_phone));
            } else if (phone.length() != 11) {
                toast(getString(R.string.input_correct_phone));
            } else {
                // The countdown starts before the request returns, so the button stays locked even
                // when the request fails.
                startTimer();
                ContactRequestUtil.getValidateCode(1, ChangePwdActivity.this, phone, new ContactRequestUtil.onValidateCodeListener() {
                    @Override
                    public void onSuccess(String validateCode) {
                        setValidateCode(validateCode);
                        toast(getString(R.string.get_validate_code_success));
                    }

                    @Override
                    public void onFail(String errMsg) {
                        toast(getString(R.string.get_validate_code_fail));
                    }
                });
            }
        } else if (view.getId() == R.id.btn_next) {
            String code = etValidateCode.getText().toString().trim();
            // Checks run in order: a code must have been received, the input must be non-empty,
            // and then the two must match exactly, case included.
            if (TextUtils.isEmpty(validateCode)) {
                toast(getString(R.string.get_validate_code_tip));
            } else if (TextUtils.isEmpty(code)) {
                toast(getString(R.string.input_validate_code));
            } else if (!code.equals(validateCode)) {
                toast(getString(R.string.input_validate_correct_code));
            } else {
                llValidateCode.setVisibility(View.GONE);
                llChangePwd.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.btn_sure) {
            // Both entries are trimmed, so leading and trailing spaces never become part of the
            // password. Only emptiness and equality are checked.
            String pwd = etNewPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                toast(getString(R.string.input_new_pwd));
            } else {
                String pwdAgain = etNewPwdAgain.getText().toString().trim();
                if (!pwd.equals(pwdAgain)) {
                    toast(getString(R.string.two_input_pwd_no_same));
                } else {
                    changePassword(pwd);
                }
            }
        }
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    /**
     * 请求修改密码
     *
     * @param newPwd 新密码
     */
    protected void changePassword(String newPwd) {
        showMask("", getString(R.string.change_pwd));
        // Sends the current user id with the new password. 161 must match the id registered in
        // registerRequestHandler.
        VPClient.sendRequest(161, new Object[]{"userId", VPClient.getUserId(),
                "newPwd", newPwd});
    }

    /**
     * 修改密码成功
     *
     * @param response 响应结果
     */
    public void changePasswordSuccess(HashMap<String, Object> response) {
        hideMask();
        // A reply without errCode, or with any code other than S, counts as a failure.
        if (response != null && response.containsKey("errCode")) {
            if ("S".equalsIgnoreCase(String.valueOf(response.get("errCode")))) {
                toast(getString(R.string.change_pwd_success));
                // setResult is called before logout, which may finish this activity.
                setResult(RESULT_OK);
                logout();
            } else {
                toast(getString(R.string.change_pwd_fail));
            }
        } else {
            toast(getString(R.string.change_pwd_fail));
        }
    }

    /**
     * 修改密码失败
     *
     * @param errorEvent 错误
     */
    public void changePasswordFail(RequestErrorEvent errorEvent) {
        hideMask();
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        toast(getString(R.string.change_pwd_fail));
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(161, "changePasswordSuccess");
        requestErrorListener.put(161, "changePasswordFail");
    }

    protected void logout() {
        // Posts a LogoutEvent on the default EventBus. It then clears the current user, the data
        // manager, IM client state and file paths, turns off push, cancels all notifications and
        // blanks the saved "userPwd".
        LogoutEvent logoutEvent = new LogoutEvent();
        EventBus.getDefault().post(logoutEvent);
        VPClient.getInstance().setCurrentUser(null);
        VPClient.getInstance().setDaoManager(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(VPClient.getInstance().getApplicationContext());
        VPClient.getInstance().initFilePath(null);
        NotificationManager manager = (NotificationManager) VPClient.getInstance().getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
        SharedPreferencesUtils.setString("userPwd", "");
        // 判断是否存在登录界面
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 键盘响应
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View
        View v = getCurrentFocus();
        // super runs first so the touch still reaches its target. v is the focused view before
        // dispatch and w is the focused view after it.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field parent's frame so it can be compared
            // with getLeft and getRight. For example, a field at screen x 100 with left 20 and a
            // raw x of 150 gives x = 150 + 20 - 100 = 70, which lies inside the field.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            //触摸点在EditText矩形之外时关闭键盘
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
}
