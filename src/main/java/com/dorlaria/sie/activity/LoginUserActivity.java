package com.dorlaria.sie.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * Login of the remembered user (prefs LAST_USER_ACCOUNT / NAME / AVATAR, written when a user
 * logs in): only the password is asked; "switch account" opens the full login screen.
 */
public class LoginUserActivity extends LoginActivity {
    protected ImageView imgAvatar;
    protected TextView tvUserName;
    protected String account;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login_user);
        account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        imgAvatar = (ImageView) findViewById(R.id.img_login_user_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_login_user_name);
        String name = SharedPreferencesUtils.getString("LAST_USER_NAME", "");
        tvUserName.setText(TextUtils.isEmpty(name) ? account : name);
        String avatar = SharedPreferencesUtils.getString("LAST_USER_AVATAR", "");
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoaderUtils.loadAvatar(this, imgAvatar, avatar);
        }
        findViewById(R.id.tv_login_switch_account).setOnClickListener(this);
        initCommonView();
    }

    @Override
    protected String getAccount() {
        return account;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_switch_account) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isUnlockGesture", isUnlockGesture);
            if (isUnlockGesture) {
                // The unlock result of the other login screen is handed back from here.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            startActivity(intent);
            finish();
        } else {
            super.onClick(v);
        }
    }
}
