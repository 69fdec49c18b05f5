/*
 * Shows how many meeting minutes the user has left, split into free and bought time. onCreate
 * binds the views, then sends request 769 with the user id while a mask is shown.
 * registerRequestHandler links that request to the two public handlers by method name. Both
 * handlers hide the mask. On success the four returned fields are stored and drawn on the circle
 * views; on failure a toast explains the error.
 */
package com.dorlaria.meeting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.meeting.view.MeetingRoomVerticalBookView;
import com.dorlaria.meeting.view.MeetingTimeCircleView;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * 会议时长消费记录界面
 */
public class MeetingTimeActivity extends BaseActivity {
    private MeetingTimeCircleView circleView;
    private MeetingTimeCircleView circleProgressView;
    private MeetingRoomVerticalBookView verticalBookView;
    private TextView freeTv;
    private TextView buyTv;
    private int freeTime = 100;
    private int payTime = 0;
    private int extraLeaveMins;
    private int freeLeaveMins;
    private int totalLeaveMins;
    private String isOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_time_count_layout);
        createCenterTitle(getString(R.string.meeting_time_activity_title));
        initView();
        getTime();
    }

    private void initView() {
        circleView= (MeetingTimeCircleView) findViewById(R.id.meeting_time_view);
        circleProgressView= (MeetingTimeCircleView) findViewById(R.id.meeting_time_progress);
        freeTv= (TextView) findViewById(R.id.free_tv);
        buyTv= (TextView) findViewById(R.id.buy_tv);
        verticalBookView= (MeetingRoomVerticalBookView) findViewById(R.id.progressbar);
        // The bar is switched to vertical drawing before any data arrives.
        verticalBookView.setVertical(true);
    }

    private void getTime() {
        // The mask stays up until one of the two handlers hides it.
        showMask(getString(R.string.meeting_notice_title_str),getString(R.string.meeting_time_query_leave_time));
        VPClient.sendRequest(769, new Object[]{
                "userId", VPClient.getUserId()
        });
    }

    @Override
    protected void registerRequestHandler() {
        // The strings name the public handler methods below, so renaming either method means
        // changing its string here too.
        requestCompleteListener.put(769, "queryMeetingTimeSuccess");
        requestErrorListener.put(769, "queryMeetingTimeFail");
    }

    public void queryMeetingTimeSuccess(HashMap<String, Object> params){
        hideMask();
        if (params != null && params.size() > 0) {
            // Each of these keys must come back as an Integer; if one is missing, unboxing the
            // null value throws before anything is drawn.
            extraLeaveMins = (Integer) params.get("extraLeaveMins");
            isOver = (String) params.get("isOver");
            totalLeaveMins = (Integer) params.get("totalLeaveMins");
            freeLeaveMins = (Integer) params.get("freeLeaveMins");
            setMeetingLeaveTime();
        }
    }

    /**
     * 设置外圈和内圈的剩余时长
     */
    private void setMeetingLeaveTime(){
        freeTv.setText(freeLeaveMins+getString(R.string.meeting_time_minute));
        buyTv.setText(extraLeaveMins+getString(R.string.meeting_time_minute));
        // The visible circle uses free plus bought minutes as its full scale and fills the free
        // part in green, e.g. 60 free and 40 bought gives max 100 and progress 60.
        circleView.setMax(extraLeaveMins+freeLeaveMins);
        circleView.setProgress(freeLeaveMins);
        circleView.setRoundProgressColor(Color.parseColor("#5bbe53"));

        // The second circle gets the bought share with its text turned off, but it is then hidden
        // with GONE.
        circleProgressView.setMax(extraLeaveMins+freeLeaveMins);
        circleProgressView.setProgress(extraLeaveMins);
        circleProgressView.setWriteText(false);
        circleProgressView.setVisibility(View.GONE);
    }
 public void queryMeetingTimeFail(RequestErrorEvent errorEvent){
     hideMask();
     // The no-network check runs first so it overrides any server message; the empty-text fallback
     // after it only fills in a message when none was set.
     if (errorEvent != null && errorEvent.exception != null
             && errorEvent.exception instanceof NoConnectionError) {
         errorEvent.errMsg = getString(R.string.request_nonetwork);
     }
     if (TextUtils.isEmpty(errorEvent.errMsg)) {
         errorEvent.errMsg = getString(R.string.request_error);
     }
     Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
 }

}
