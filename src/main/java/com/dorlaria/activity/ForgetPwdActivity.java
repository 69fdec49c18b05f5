/*
 * Password reset screen: the user gives an account, asks the server for a verification code, then
 * submits a new password typed twice. Sending request 326 starts a countdown that disables the
 * send button. The success handler stores the code the server returns in validateCode, and failure
 * paths cancel the countdown and re-enable the button. On confirm the typed code must equal
 * validateCode and the two passwords must match before request 328 is sent; its success handler
 * finishes the screen. When the config manager reports messaging disabled, the account and code
 * rows are hidden and only the password fields are checked.
 */
package com.dorlaria.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VAppConfigManager;
import com.dorlaria.widget.ClearEditText;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etAccount;
    protected EditText etCode;
    protected EditText etNewPwd;
    protected EditText etNewPwdAgain;
    protected TextView btnSend;
    protected TextView btnSure;
    /**
     * Code returned by the server for the last send; cleared when the countdown ends, so after
     * expiry any non-empty typed code fails to match.
     */
    protected String validateCode = "";
    /**
     * Created on the first send and reused afterwards; cancelled in onDestroy so its callbacks
     * stop touching the send button once the activity is destroyed.
     */
    protected CountDownTimer timer;
    protected RelativeLayout rlValidate;
    /**
     * Either the account passed in the intent or the text of the account field, kept current by
     * the watcher set up in initView.
     */
    protected String account;
    /**
     * True only when the intent carried a non-empty account; then the field is prefilled and send
     * and confirm do not reread it.
     */
    protected boolean isHasAccount = false;
    View bottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // Extras are read before initView because initView branches on isHasAccount.
        if (getIntent().hasExtra("account")) {
            account = getIntent().getStringExtra("account");
            if (!StringUtils.isNullOrEmpty(account)) {
                isHasAccount = true;
            }
        }
        initView();

        computeBottomView();

        initNewUi();
    }

    protected void setContentView() {
        setContentView(R.layout.activity_forgetpwd_account);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sizes the bottom spacer to 24 percent of the screen height, truncated; e.g. a 1920 px screen
     * gives (int) 460.8 = 460.
     */
    protected void computeBottomView() {
        bottomView = findViewById(R.id.view_bottom);
        if (bottomView != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            bottomView.getLayoutParams().height = (int) (screenHeight * 0.24);
        }
    }

    public void initNewUi() {
        TextView mCancelTv = (TextView) findViewById(R.id.text_cancel);
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 计时
     */
    protected void startTimer() {
        // Keeps one timer for the activity; calling start again restarts the countdown from its
        // full duration.
        if (timer == null) {
            timer = new CountDownTimer(Constant.VALIDATE_CODE_COUNT_TIME, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    btnSend.setPressed(true);
                    // Shows whole seconds left by integer division, e.g. 59400 ms shows as 59.
                    btnSend.setText(getString(R.string.get_validate_code_again, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Expiring the code here means a code typed after the countdown ends no longer
                    // matches in onClick.
                    validateCode = "";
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

        etAccount = (EditText) findViewById(R.id.edit_forgetpwd_account);
        etCode = (EditText) findViewById(R.id.edit_forgetpwd_validate_code);
        etNewPwd = (EditText) findViewById(R.id.edit_forgetpwd_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.edit_forgetpwd_new_pwd_again);
        btnSend = (TextView) findViewById(R.id.btn_forgetpwd_send);
        btnSend.setOnClickListener(this);
        btnSure = (TextView) findViewById(R.id.btn_forgetpwd_sure);
        btnSure.setOnClickListener(this);

        // Keeps account in step with every edit, including the setText below, so a prefilled
        // account still follows later changes.
        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                account = s.toString();

            }
        });

        if (isHasAccount) {
            // Relies on the layout's account field being a ClearEditText; any other view type
            // makes this cast throw.
            final ClearEditText etTemp = (ClearEditText) etAccount;
            if (!TextUtils.isEmpty(account)) {
                etAccount.setText(account);
                etAccount.setSelection(account.length());
            }
            // Posted to run later on the UI thread, after the prefill above, to remove the field's
            // compound drawables.
            etTemp.post(new Runnable() {
                @Override
                public void run() {
                    etTemp.setCompoundDrawables(null, null, null, null);
                }
            });
        } else {
            findViewById(R.id.rl_account).setVisibility(View.VISIBLE);
        }
        rlValidate = (RelativeLayout) findViewById(R.id.rl_validate);
        // Runs after the branch above, so with messaging disabled the account row ends up hidden
        // even if it was just made visible.
        if (!VAppConfigManager.getInstance().isSendMessageEnable()) {
            rlValidate.setVisibility(View.GONE);
            findViewById(R.id.rl_account).setVisibility(View.GONE);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_forgetpwd_send) {
            // 发送验证码
            if (!isHasAccount) {
                // With an intent account the field is not reread; account then holds the intent
                // value or the latest watcher text.
                account = etAccount.getText().toString().trim();
            }
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(R.string.forgetpwd_account_input_error), Toast.LENGTH_SHORT).show();
            } else {
                // The countdown starts before the request is sent; the failure paths in the
                // handlers below cancel it and restore the button.
                startTimer();
                Log.e("cxy", account);
                VPClient.sendRequest(326, // 参数中没有userId
                        new Object[]{"account", account});
            }
        } else if (v.getId() == R.id.btn_forgetpwd_sure) {
            // 提交验证码，修改密码
            if (VAppConfigManager.getInstance().isSendMessageEnable()) {
                // The account is required only when messaging is enabled; otherwise account is
                // sent as it stands.
                if (!isHasAccount) {
                    account = etAccount.getText().toString().trim();
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_account_input_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            final String pwd = etNewPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                toast(getString(R.string.input_new_pwd));
                return;
            }

            // Both entries are trimmed before comparison, so leading or trailing spaces do not
            // cause a mismatch.
            final String pwdAgain = etNewPwdAgain.getText().toString().trim();
            if (!pwd.equals(pwdAgain)) {
                toast(getString(R.string.two_input_pwd_no_same));
                return;
            }
            if (VAppConfigManager.getInstance().isSendMessageEnable()) {
                String etCodeStr = etCode.getText().toString();
                if (StringUtils.isNullOrEmpty(etCodeStr)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_input_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed code, untrimmed, is matched against the code the server sent back; an
                // expired or never-received code leaves validateCode empty, so this check fails.
                if (!etCodeStr.equals(validateCode)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_input_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            VPClient.sendRequest(328, // 参数中没有userId
                    new Object[]{"account", account, "newPwd", pwd});
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are registered by method name as strings, so renaming any of the four methods
        // below needs the matching entry changed here.
        requestCompleteListener.put(326, "sendValidateCodeToAccountSuccess");
        requestErrorListener.put(326, "sendValidateCodeToAccountFail");
        requestCompleteListener.put(328, "changePasswordByAccountSuccess");
        requestErrorListener.put(328, "changePasswordByAccountFail");
    }

    /**
     * 获取验证码的请求成功
     *
     * @param params
     */
    public void sendValidateCodeToAccountSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            // String.valueOf turns a missing errCode into the text null, which matches neither S
            // nor E, so nothing is shown and the countdown keeps running.
            String code = String.valueOf(params.get("errCode"));
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                // 返回验证码成功
                validateCode = params.containsKey("validateCode") ? (String) params.get("validateCode") : "";
                if (StringUtils.isNullOrEmpty(validateCode)) {
                    Toast.makeText(this, getString(R.string.forgetpwd_validatecode_error), Toast.LENGTH_SHORT).show();
                    // The button is reset only when a timer exists; it normally does, since
                    // startTimer runs before the request is sent.
                    if (timer != null) {
                        timer.cancel();
                        btnSend.setEnabled(true);
                        btnSend.setClickable(true);
                        btnSend.setPressed(false);
                        btnSend.setText(getString(R.string.get_validate_code));
                    }
                }
            } else if (!TextUtils.isEmpty(code) && "E".equalsIgnoreCase(code)) {
                // 获取验证码失败
                String errMsg = (String) params.get("errMsg");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                if (timer != null) {
                    timer.cancel();
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
            if (timer != null) {
                timer.cancel();
                btnSend.setEnabled(true);
                btnSend.setClickable(true);
                btnSend.setPressed(false);
                btnSend.setText(getString(R.string.get_validate_code));
            }

        }

    }

    /**
     * 获取验证码的请求失败
     *
     * @param errorEvent
     */
    public void sendValidateCodeToAccountFail(RequestErrorEvent errorEvent) {
        hideMask();

        // A NoConnectionError gets the no-network text in place of whatever message the event
        // carried.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        // An empty message falls back to the code-failure text.
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.forgetpwd_validatecode_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        if (timer != null) {
            timer.cancel();
            btnSend.setEnabled(true);
            btnSend.setClickable(true);
            btnSend.setPressed(false);
            btnSend.setText(getString(R.string.get_validate_code));
        }

    }

    /**
     * 忘记密码修改密码的请求成功
     *
     * @param params
     */
    public void changePasswordByAccountSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String code = String.valueOf(params.get("errCode"));
            // Success shows a toast and closes the screen; an E code shows the server message or a
            // generic one, and any other code shows nothing.
            if (!TextUtils.isEmpty(code) && "S".equalsIgnoreCase(code)) {
                // 密码修改成功
                Toast.makeText(this, getString(R.string.forgetpwd_changepwd_success), Toast.LENGTH_SHORT).show();
                finish();
            } else if (!TextUtils.isEmpty(code) && "E".equalsIgnoreCase(code)) {
                // 密码修改失败
                String errMsg = (String) params.get("errMsg");
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.request_error);
                }
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void changePasswordByAccountFail(RequestErrorEvent errorEvent) {
        hideMask();

        // Same handling as the code failure, but the fallback is the generic request error and
        // there is no countdown to reset.
        if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }
}
