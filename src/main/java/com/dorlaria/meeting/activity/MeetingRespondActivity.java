/*
 * Reads the MpSvrMsgHis extra stored under MessageHandlerUtil.MESSAGEINTENT and finishes if it is
 * missing. Otherwise it parses the extra's messageContent and shows the owner name, subject and
 * avatar. Accept sends 622 with ACCEPT, hands the call to MessageHandlerUtil.HandlerCallRespond
 * and opens MeetingVideoActivity with the meeting id, owner and subject. Reject sends REJECT. Both
 * paths mark the conversation read and finish, and no reply handlers are registered, so 622
 * replies are not processed here.
 */
package com.dorlaria.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xiaoyu.bean.MessageContent;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.utils.ImageLoaderUtils;

/**
 * 来电（会议邀请 MEETINGCALL）：bundle "meetingbean"（MpSvrMsgHis）。接听则入会并打开会议画面，
 * 接听与拒绝都以 622 回复发起人（response ACCEPT / REJECT）。
 */
public class MeetingRespondActivity extends BaseActivity implements View.OnClickListener {
    private MpSvrMsgHis his;
    private MessageContent content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_respond);
        his = (MpSvrMsgHis) getIntent().getSerializableExtra(MessageHandlerUtil.MESSAGEINTENT);
        if (his == null) {
            finish();
            return;
        }
        // content is read by the click handler and by respond, so both depend on this parse having
        // run.
        content = MessageHandlerUtil.turnToMessageContent(his.messageContent);
        ((TextView) findViewById(R.id.meeting_respond_owner_tv)).setText(content.ownerName);
        ((TextView) findViewById(R.id.meeting_respond_subject_tv)).setText(content.meetingSubject);
        ImageLoaderUtils.loadAvatar(this, (ImageView) findViewById(R.id.meeting_respond_avatar), content.ownerAvatar);
        findViewById(R.id.meeting_respond_accept_btn).setOnClickListener(this);
        findViewById(R.id.meeting_respond_reject_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the accept and reject buttons use this listener, so the else branch is the reject
        // button.
        if (v.getId() == R.id.meeting_respond_accept_btn) {
            respond("ACCEPT");
            MessageHandlerUtil.HandlerCallRespond(this, his);
            Intent intent = new Intent(this, MeetingVideoActivity.class);
            intent.putExtra("meetingId", content.meetingId);
            intent.putExtra("createdMeetingId", content.meetingOwner);
            intent.putExtra("title", content.meetingSubject);
            startActivity(intent);
        } else {
            respond("REJECT");
        }
        // Marked read for both answers, before the activity closes.
        MessageHandlerUtil.setConversationIsRead(his);
        finish();
    }

    private void respond(String response) {
        // isBusy is always sent as "N" from this screen.
        VPClient.sendRequest(622, new Object[]{"meetingId", content.meetingId, "userId", VPClient.getUserId(),
                "isBusy", "N", "response", response});
    }

    @Override
    protected void registerRequestHandler() {
    }
}
