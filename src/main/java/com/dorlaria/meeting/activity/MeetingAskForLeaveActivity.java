/*
 * Reads meetingId, or 0 if it is missing. The send button checks the trimmed reason and toasts
 * when it is blank; otherwise it masks the screen and sends 764 with the meeting id, user id and
 * reason. Success toasts a confirmation and finishes. Failure unmasks and toasts the server
 * message or a generic one.
 */
package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 会议请假：填写事由后发送 764（meetingId、userId、reason）。extra "meetingId"（long）。
 */
public class MeetingAskForLeaveActivity extends BaseActivity {
    private long meetingId;
    private EditText reasonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_ask_for_leave);
        createCenterTitle(getString(R.string.meeting_ask_for_leave_title));
        meetingId = getIntent().getLongExtra("meetingId", 0);
        reasonEdit = (EditText) findViewById(R.id.meeting_leave_reason_edit);
        findViewById(R.id.meeting_leave_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonEdit.getText().toString().trim();
                // A reason made only of spaces trims to empty and is rejected before any request
                // is sent.
                if (TextUtils.isEmpty(reason)) {
                    toast(getString(R.string.meeting_leave_reason_empty_str));
                    return;
                }
                showMask(null, getString(R.string.meeting_leave_sending_str));
                VPClient.sendRequest(764, new Object[]{"meetingId", meetingId, "userId", VPClient.getUserId(), "reason", reason});
            }
        });
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(764, "askForLeaveSuccess");
        requestErrorListener.put(764, "askForLeaveFail");
    }

    public void askForLeaveSuccess(HashMap<String, Object> params) {
        hideMask();
        toast(getString(R.string.meeting_leave_success_str));
        // No setResult is called, so the caller receives the default RESULT_CANCELED even on
        // success.
        finish();
    }

    public void askForLeaveFail(RequestErrorEvent errorEvent) {
        hideMask();
        toast(errorEvent == null || TextUtils.isEmpty(errorEvent.errMsg) ? getString(R.string.request_error) : errorEvent.errMsg);
    }
}
