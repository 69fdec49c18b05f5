/*
 * Splash screen that decides which screen comes next and opens it after a 1500 ms delay. In
 * onPostCreate it sets up the SIEVPClient instance, registers with EventBus and picks the default
 * login screen from the stored last account, then calls checkPermission. intoActivity chooses the
 * target: the main screen when a saved account, a decryptable password and a stored user id lead
 * to a user row in the local database, and otherwise the default login screen. A single runnable
 * carries out the launch; it is removed in onStop and posted again at once in onRestart.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.chinasie.vchatplus.project028.R;
import com.j256.ormlite.dao.Dao;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.activity.AbstractWelcomeActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.sie.app.SIEVPClient;
import com.dorlaria.utils.EncryptUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends AbstractWelcomeActivity {
    Class clz;
    Class defaultLoginClz;
    /**
     * Runs the delayed launch on the main thread; the same handler is cleared in onStop.
     */
    Handler handler = new Handler();
    long delayTime = 1500;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        imageView = (ImageView) findViewById(R.id.img_splash);
    }

    /**
     * Users with a stored account get LoginUserActivity and others get LoginActivity; this must
     * run before intoActivity copies defaultLoginClz into clz.
     */
    private void initDefaultLoginClass() {
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        if (StringUtils.isNullOrEmpty(account)) {
            defaultLoginClz = LoginActivity.class;
        } else {
            defaultLoginClz = LoginUserActivity.class;
        }
    }

    @Override
    protected void onStop() {
        // Drops any pending launch so that no screen is started while the splash is stopped.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        handler.post(runnable);
        super.onRestart();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While the inherited isIntoActivity flag is false, the runnable reruns intoActivity,
            // which chooses again and posts itself again; once the flag is true, it starts clz and
            // closes the splash.
            if (!isIntoActivity) {
                intoActivity();
            } else {
                startActivity(new Intent(WelcomeActivity.this, clz));
                finish();
            }
        }
    };

    @Override
    public void intoActivity() {
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        String pwd = "";
        try {
            // A failed decryption is logged and leaves pwd empty, which sends the user to the
            // default login screen.
            pwd = EncryptUtils.getInstance().decrypt(SharedPreferencesUtils.getString("userPwd", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            clz = defaultLoginClz;
            handler.postDelayed(runnable, delayTime);
            return;
        }
        // A missing id reads as 0, and only a positive id is looked up.
        Long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0l);
        if (userId > 0) {
            try {
                Dao usersDao = VPClient.getInstance().getDaoManager().getDao(MpUsers.class);
                MpUsers user = (MpUsers) usersDao.queryBuilder().where().eq("USER_ID", userId).queryForFirst();
                if (user != null) {
                    // The crash reporter's user id is the user id followed by the name in
                    // brackets, and the login manager is given this user before the main screen
                    // opens.
                    CrashReport.setUserId(user.userId + "(" + user.userName + ")");
                    VPClient.getInstance().getLoginManager().initDefaultLoginData(user);
                    clz = MainActivity.class;
                } else {
                    clz = defaultLoginClz;
                }
            } catch (SQLException e) {
                // A database error falls back to the default login screen, the same as a missing
                // row.
                clz = defaultLoginClz;
                e.printStackTrace();
            }
            handler.postDelayed(runnable, delayTime);
        } else {
            clz = defaultLoginClz;
            handler.postDelayed(runnable, delayTime);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SIEVPClient.setInstance(new SIEVPClient());
        SIEVPClient.getInstance().init(WelcomeActivity.this);

        EventBus.getDefault().register(this);
        initDefaultLoginClass();
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
