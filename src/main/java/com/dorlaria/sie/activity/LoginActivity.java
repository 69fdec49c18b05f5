package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.activity.ForgetPwdActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;

/**
 * 登录页面: account and password go to the server (request 2). On success the user's data is
 * set up (LoginManager: user, orgs, employees, current org) and the password is kept encrypted (pref userPwd) for the next start; then the main
 * screen opens; when opened to unlock the app (isUnlockGesture), RESULT_OK goes back and the running
 * main screen comes to the top with isUnlockGesture, past the lock screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etAccount;
    protected EditText etPassword;
    protected Button btnLogin;
    protected TextView tvForgetPwd;
    protected boolean isUnlockGesture;
    /** the password of the running login, stored once the server accepts it */
    protected String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
        initView();
    }

    protected void initView() {
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        initCommonView();
    }

    protected void initCommonView() {
        etPassword = (EditText) findViewById(R.id.et_login_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        btnLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    protected String getAccount() {
        return etAccount.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            login();
        } else if (v.getId() == R.id.tv_login_forget_pwd) {
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            if (!TextUtils.isEmpty(getAccount())) {
                intent.putExtra("account", getAccount());
            }
            startActivity(intent);
        }
    }

    protected void login() {
        String account = getAccount();
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.login_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.login_input_password));
            return;
        }
        showMask(null, getString(R.string.login_logining));
        LoginUtil.login(account, password);
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(2, "loginSuccess");
        requestErrorListener.put(2, "loginFail");
    }

    public void loginSuccess(HashMap<String, Object> response) {
        hideMask();
        if (VPClient.getInstance().getLoginManager().loginSuccess(response)) {
            LoginUtil.saveUserInfoPlugin(response);
            try {
                SharedPreferencesUtils.setString("userPwd", EncryptUtils.getInstance().encrypt(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, MainActivity.class);
            if (isUnlockGesture) {
                setResult(RESULT_OK);
                // back to the running main screen (onNewIntent clears the lock), closing the lock screen above it
                intent.putExtra("isUnlockGesture", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                intent.putExtra("isLoginEnter", true);
            }
            startActivity(intent);
            finish();
        } else {
            String errMsg = response == null ? null : (String) response.get("errMsg");
            toast(TextUtils.isEmpty(errMsg) ? getString(R.string.login_fail) : errMsg);
        }
    }

    public void loginFail(RequestErrorEvent event) {
        hideMask();
        toast(event == null || TextUtils.isEmpty(event.errMsg) ? getString(R.string.login_fail) : event.errMsg);
    }
}
