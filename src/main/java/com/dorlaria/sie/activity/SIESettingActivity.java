/*
 * Adapts the shared settings screen by overriding its hooks: after the base view setup it shows
 * the setting_incoming row and hides the search-allow layout. Logout goes through LoginUtil and
 * closes the screen, while exit posts a LogoutEvent, finishes, and then kills the app process. The
 * version check shows a mask that is hidden on both outcomes, and a successful result is passed to
 * AppUpgradeManager for parsing.
 */
package com.dorlaria.sie.activity;

import android.view.View;

import com.dorlaria.R;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.manager.AppUpgradeManager;
import com.dorlaria.mine.PrivacyActivity;
import com.dorlaria.mine.SettingActivity;
import com.dorlaria.sie.utils.LoginUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SIESettingActivity extends SettingActivity {

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.setting_incoming).setVisibility(View.VISIBLE);
        layoutSearchAllow.setVisibility(View.GONE);
    }

    @Override
    protected void logout() {
        LoginUtil.logout(SIESettingActivity.this);
        finish();
    }

    @Override
    protected void exit() {
        LogoutEvent event = new LogoutEvent();
        // The event is posted before the process is killed, since nothing in this process runs
        // after killProcess.
        EventBus.getDefault().post(event);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCheckNewVersionClick() {
        showMask(null, getString(com.dorlaria.netdisc.R.string.dialog_upgrade_checkupdate));
        AppUpgradeManager.getInstance().checkUpdateAppForPgy(SIESettingActivity.this, "YOUR_PGY_APP_ID", new AppUpgradeManager.CheckUpdateListener() {

            @Override
            public void onCheckUpdateFail(String errorType, Exception e) {
                hideMask();
                toast(errorType);
            }

            @Override
            public void onCheckUpdateSuccess(JSONObject jsonObject) {
                hideMask();
                AppUpgradeManager.getInstance().toParseUpgradeResult(SIESettingActivity.this, jsonObject, true, false, false);
            }
        });
    }

    @Override
    protected void onSearchAllowClick() {
        toActivity(PrivacyActivity.class, 0);
    }
}
