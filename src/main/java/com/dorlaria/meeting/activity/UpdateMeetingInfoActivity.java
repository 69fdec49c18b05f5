/*
 * Lets the user edit a meeting's subject and memo. The intent supplies a meetingId string and an
 * optional serialized MpMeetings that prefills both fields; tapping the update view sends request
 * 762 through VPClient with a mask shown. registerRequestHandler ties 762's success and error to
 * the two public handlers, which both hide the mask first. Only errCode "s", in any case, produces
 * the success toast and closes the screen; any other reply returns silently.
 */
package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 编辑会议信息,会议主题和备注信息
 */
public class UpdateMeetingInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText meeting_group_title;
    private EditText tv_remark_info;
    private TextView update_meeting_tv;
    private  String meetingId;
    private MpMeetings mpMeetings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_update_info_layout);
         meetingId  = getIntent().getStringExtra("meetingId");
        mpMeetings = (MpMeetings)getIntent().getSerializableExtra("meeting");
        createCenterTitle("会议信息修改");
        initView();
    }
    private void initView(){
        meeting_group_title = (EditText) findViewById(R.id.meeting_group_title);
        tv_remark_info = (EditText) findViewById(R.id.tv_remark_info);
        if(mpMeetings!=null){
            //设置默认值
            meeting_group_title.setText(mpMeetings.meetingSubject);
            tv_remark_info.setText(mpMeetings.memo);
        }
        update_meeting_tv = (TextView)findViewById(R.id.update_meeting_tv);
        update_meeting_tv.setOnClickListener(this);
    }

    @Override
    protected void registerRequestHandler() {
        // The strings are the exact names of the two public handler methods below.
        requestCompleteListener.put(762, "queryMeetingListCompleteSuccess");
        requestErrorListener.put(762, "queryMeetingCompleteFail");
    }
    public void queryMeetingCompleteFail(RequestErrorEvent error) {
        hideMask();
        // A NoConnectionError is reported as no network; any other error with an empty message
        // gets the generic request error, and a null error also shows the generic text.
        if (null != error && null != error.exception) {
            if (error.exception instanceof NoConnectionError) {
                error.errMsg = getString(R.string.request_nonetwork);
            }
        }
        if(null != error && TextUtils.isEmpty(error.errMsg)){
            error.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(UpdateMeetingInfoActivity.this,null != error ? error.errMsg : getString(R.string.request_error),Toast.LENGTH_SHORT).show();
    }
    public void queryMeetingListCompleteSuccess(HashMap<String, Object> message) {
        hideMask();
        if (null != message && message.size()>0) {
            MpMeetings meeting = (MpMeetings) message.get("meeting");
            String errCode = (String)message.get("errCode");
            // An empty errCode or anything other than "s" returns without a toast; the mask is
            // already hidden.
            if(TextUtils.isEmpty(errCode)||!"s".equalsIgnoreCase(errCode)){
                return;
            }
            Toast.makeText(UpdateMeetingInfoActivity.this,"更新会议信息成功！",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no meetingId came with the intent.
        if(!TextUtils.isEmpty(meetingId)){
            toUpdateInfo();
        }
    }

    /**
     * 修改会议信息请求
     */
    private void  toUpdateInfo() {
        String meetingTitle = meeting_group_title.getText().toString();
        // A subject of only spaces is rejected, yet the subject is sent untrimmed while the memo
        // is trimmed.
        if( TextUtils.isEmpty(meetingTitle.trim())){
            Toast.makeText(UpdateMeetingInfoActivity.this,"会议主题不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        String remarkInfo = tv_remark_info.getText().toString();
        // Replaces the prefilled object with a fresh one holding only memo, subject and id.
        mpMeetings= new MpMeetings();
        mpMeetings.memo = remarkInfo.trim();
        mpMeetings.meetingSubject = meetingTitle;
        // meetingId must be a decimal number; otherwise parseLong throws NumberFormatException
        // here, before the mask and request.
        mpMeetings.meetingId =Long.parseLong(meetingId);
        showMask("视频会议","正在修改会议信息...");
        VPClient.sendRequest(762, "meeting",
                mpMeetings,/*会议信息*/ "userId", VPClient.getUserId());
    }
}
