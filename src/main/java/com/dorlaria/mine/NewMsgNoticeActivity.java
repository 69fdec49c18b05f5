package com.dorlaria.mine;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.manager.MsgNoticeUtil;

/**
 * 新消息通知: whether new messages notify, with sound and with vibration (kept per user by
 * MsgNoticeUtil).
 */
public class NewMsgNoticeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    protected Switch switchNotice;
    protected Switch switchVoice;
    protected Switch switchVibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_msg_notice);
        switchNotice = (Switch) findViewById(R.id.switch_new_msg_notice);
        switchVoice = (Switch) findViewById(R.id.switch_new_msg_voice);
        switchVibration = (Switch) findViewById(R.id.switch_new_msg_vibration);
        MsgNoticeUtil util = MsgNoticeUtil.getInstance();
        switchNotice.setChecked(util.isNewMsgNotice());
        switchVoice.setChecked(util.isVoice());
        switchVibration.setChecked(util.isVibration());
        switchNotice.setOnCheckedChangeListener(this);
        switchVoice.setOnCheckedChangeListener(this);
        switchVibration.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MsgNoticeUtil.getInstance().changeMsgNoticeState(switchNotice.isChecked(), switchVoice.isChecked(), switchVibration.isChecked());
    }

    @Override
    protected void registerRequestHandler() {
    }
}
