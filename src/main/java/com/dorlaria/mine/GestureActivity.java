/*
 * Settings screen for the gesture lock. It reads from GestureLockUtil whether the current user has
 * a lock, mirrors that in the switch, and shows the change-password row only while the lock is on.
 * Toggling the switch opens GestureLockEditActivity to set or close the lock. onActivityResult
 * brings the switch in line with the outcome through checkState, which also clears the stored
 * pattern whenever the state is off.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.GestureLockUtil;

/**
 * 手势密码:打开/关闭/重置密码
 */
public class GestureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    protected Switch swLock;
    protected RelativeLayout rlPwd;
    protected View dividerPwd;
    /**
     * Last confirmed lock state, restored when setup is cancelled.
     */
    protected boolean isOpen = false;

    protected String userCode = "";


    /**
     * The two request codes let onActivityResult tell setup results from close results.
     */
    protected int REQUEST_CODE_LOCK = 1100;//设置手势锁RequestCode
    protected int REQUEST_CODE_LOCK_CLOSE = 1101;//关闭手势锁RequestCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_gesture);

        initView();

        initData();
    }

    /**
     * Hook that lets subclasses supply another layout.
     */
    protected void setCustomContentView(int id) {
        setContentView(id);
    }

    protected void initView() {
        createCenterTitle(getString(R.string.setting_gesture_password));
        rlPwd = (RelativeLayout) findViewById(R.id.reallayout_gesture_pwd_change);
        dividerPwd = findViewById(R.id.divider_switch_gesture_pwd_change);
        swLock = (Switch) findViewById(R.id.switch_gesture_lock);
        rlPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched with request code 0, so its result does not match either branch in
                // onActivityResult.
                toActivity(GestureLockEditActivity.class, 0, "isUpdatePwd", true);
            }
        });
    }

    protected void initData() {
        MpUsers users = VPClient.getInstance().getCurrentUser();
        if (users != null) {
            this.userCode = users.userCode;
        }

        // When no user is signed in, the empty userCode is passed as is.
        isOpen = GestureLockUtil.getInstance().isLocked(userCode);
        checkState(isOpen);
        swLock.setOnCheckedChangeListener(this);
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void checkState(boolean isOpen) {
        this.isOpen = isOpen;
        // The listener is detached around setChecked so a programmatic change does not reach
        // onCheckedChanged and reopen the editor.
        swLock.setOnCheckedChangeListener(null);
        swLock.setChecked(isOpen);
        swLock.setOnCheckedChangeListener(this);
        if (isOpen) {
            rlPwd.setVisibility(View.VISIBLE);
            dividerPwd.setVisibility(View.VISIBLE);
        } else {
            rlPwd.setVisibility(View.GONE);
            dividerPwd.setVisibility(View.GONE);
        }
        // Off states clear the stored pattern, including the first load when no lock exists.
        saveCloseState(isOpen);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == swLock.getId()) {
            if (isChecked) {
                // The switch already shows on here; it stays on only if the editor returns
                // RESULT_OK.
                toActivity(GestureLockEditActivity.class, REQUEST_CODE_LOCK, "isFirstSetting", true);
            } else {
                closeLock();
            }
        }
    }

    protected void closeLock() {
        toActivity(GestureLockEditActivity.class, REQUEST_CODE_LOCK_CLOSE, "isCloseLock", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCK && resultCode == RESULT_OK) {
            isOpen = true;
            // A cancelled setup reuses the prior value: if isOpen was false, the switch flips back
            // off and the pattern is cleared.
            checkState(isOpen);
        } else if (requestCode == REQUEST_CODE_LOCK && resultCode == RESULT_CANCELED) {
            //取消设置，恢复原来的开关状态
            checkState(isOpen);
        } else if (requestCode == REQUEST_CODE_LOCK_CLOSE) {
            swLock.setOnCheckedChangeListener(null);
            // Only RESULT_OK turns the lock off; any other result checks the switch again and
            // keeps the pattern.
            if (resultCode == RESULT_OK) {
                checkState(false);
            } else {
                //关闭未通过，保持开启
                checkState(true);
            }
            swLock.setOnCheckedChangeListener(this);
        }
    }

    protected void saveCloseState(boolean isOpen) {
        if (!isOpen) {
            GestureLockUtil.getInstance().clearLockPwd(userCode);
        }
    }
}
