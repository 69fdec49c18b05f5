package com.dorlaria.meeting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.xiaoyu.bean.TypeBean;
import com.android.xiaoyu.util.Util;
import com.lvfq.pickerview.TimePickerView;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.request.RequestErrorEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Lets the user change the start time and duration of the meeting passed in the "meetings" extra.
 * The start time defaults to a rounded time ahead of now. The two pickers update the shown text
 * and set a changed flag. The "完成" menu item sends request 1021 with the meeting id, user id,
 * duration and start, but only if a flag is set and a meeting was given. An "s" error code from
 * the server closes the screen with a success toast.
 */
public class MeetingUpdateTimeActivity extends BaseActivity implements View.OnClickListener{
    private TextView meeting_gropu_date;
    private TextView meeting_gropu_dur_time;
    /**
     * Start time in epoch milliseconds; it is set in onCreate, replaced by the date picker, and
     * replaced by the meeting's own start at submit if the user never picked one.
     */
    private long beginTimeApportMent = 0;
    /**
     * This duration is sent when the user does not pick one and no meeting is given.
     */
    private int minute = 2 * 60; //时长
    /**
     * Step of the duration wheel: position i is sent as durMinute*(i+1) minutes.
     */
    private int durMinute = 30;
    /**
     * Minute step that the default start time is rounded to.
     */
    private int meetingMin = 5;
    private boolean hasChecked = false; //时长是否有改动
    private boolean hasCheckedMinute = false; // 会议时间是否有改动
    private MpMeetings mpMeetings;
    //会议时长
    private ArrayList<TypeBean> durDateList = new ArrayList<>();
    /**
     * Last chosen wheel position; the wheel reopens on it, starting at the first entry.
     */
    private int dateIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_meeting_time_layout);
        // If the extra is missing, mpMeetings stays null, the current values are not shown and no
        // request is ever sent.
        mpMeetings = (MpMeetings) getIntent().getSerializableExtra("meetings");
        // tureBeginTime also writes the field itself; the assignment here stores the same rounded
        // value.
        beginTimeApportMent = tureBeginTime();
        initView();
    }

    private void initView() {
        meeting_gropu_date = (TextView) findViewById(R.id.meeting_gropu_date);
        meeting_gropu_dur_time = (TextView) findViewById(R.id.meeting_gropu_dur_time);
        meeting_gropu_date.setOnClickListener(this);
        meeting_gropu_dur_time.setOnClickListener(this);
        if(mpMeetings!=null){
            // beginDate is epoch milliseconds and is shown in the device's default time zone.
            Date date = new Date(mpMeetings.beginDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            meeting_gropu_date.setText(sdf.format(date));
            meeting_gropu_dur_time.setText(TimeUtil.turnToHour(mpMeetings.duration));
        }
    }

    // 计算最小会议预定时间
    private String getMeetingBeginTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        minute += 2 * 10;
        if (minute % meetingMin == 0) {
            minute += meetingMin;
        } else {
            minute = minute - minute % meetingMin + 10;
        }
        if(minute>60 || minute==60){
            hours = hours + 1;
            minute = minute-60;
        }
        month++;
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        builder.append(month<10?("0"+month):month);
        builder.append("-");
        builder.append(day<10?("0"+day):day);
        builder.append(" ");
        builder.append(hours<10?("0"+hours):hours);
        builder.append("：");
        builder.append(minute<10?("0"+minute):minute);
        return builder.toString();
    }
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(1021, "rejectMeetingAppointmentSuccess");
        requestErrorListener.put(1021, "accessMeetingFail");
    }

    public void rejectMeetingAppointmentSuccess(HashMap<String, Object> params) {
        hideMask();
        if (params != null && params.size() > 0) {
            String errCode = (String) params.get("errCode");
            if (!TextUtils.isEmpty(errCode)) {
                // Only "s" counts as success, in any letter case; any other code just removes the
                // mask with no message.
                if ("s".equalsIgnoreCase(errCode)) {
                    finish();
                    toast(getString(R.string.meeting_update_meeting_time_sucess_str));
                }
            }
        }
    }
    public void accessMeetingFail(RequestErrorEvent errorEvent) {
        hideMask();
        // Same error handling as elsewhere: the no-network message wins, and an empty message
        // falls back to the generic one.
        if (errorEvent != null && errorEvent.exception != null
                && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (TextUtils.isEmpty(errorEvent.errMsg)) {
            errorEvent.errMsg = getString(R.string.request_error);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_gropu_date) {
            choiceDateTime();
        } else if (v.getId() == R.id.meeting_gropu_dur_time) {
            choiceMeetingDur();
        }
    }
    private void choiceDateTime() {
        // The picker opens at the current start value; a selection stores both the milliseconds
        // and the formatted text, and marks the start as changed.
        Util.alertTimerPicker(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN, "yyyy-MM-dd HH:mm", new Util.TimerPickerCallBack() {

            @Override
            public void onTimeSelect(String date, long time) {
                // 发起者选择的会议开始时间
                beginTimeApportMent = time;
                meeting_gropu_date.setText(date);
                hasCheckedMinute = true;
            }
        }, true, beginTimeApportMent);
    }

    private long tureBeginTime() {
        // Adds 20 minutes, then 20 more and a round-up to a 5-minute mark, e.g. now 10:03 gives
        // 10:23, 43 minutes, then 50, so 10:50.
        beginTimeApportMent = System.currentTimeMillis() + 1000 * 60 * 20;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTimeApportMent);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        minute += 20;
        if (minute % meetingMin == 0) {
            minute += meetingMin;
        } else {
            // A minute not on a 5-minute mark is rounded down and two steps added, e.g. 43 becomes
            // 50; an exact mark gets one step, e.g. 45 becomes 50.
            minute = minute - minute % meetingMin + 2*meetingMin;
        }
        // The minute is at most 59+20 rounded up, which is 85, so one subtraction of 60 is enough;
        // an hour of 24 is rolled into the next day by the lenient Calendar.
        if(minute>60 || minute==60){
            hours += 1;
            minute -=  60;
        }
        // This set leaves the seconds and milliseconds from the current time unchanged.
        calendar.set(year, month, day, hours, minute);
        return calendar.getTimeInMillis();
    }

    private void choiceMeetingDur() {
        String[] items = getResources().getStringArray(R.array.meeting_dete_dur_arr);
        // The list is rebuilt from the resource array on every open, with each bean's id equal to
        // its position.
        durDateList.clear();
        for (int i = 0; i < items.length; i++) {
            TypeBean vo = new TypeBean(i, items[i]);
            durDateList.add(vo);
        }

        Util.alertBottomWheelOption(this, durDateList, dateIndex, new Util.OnWheelViewClick() {
            @Override
            public void onClick(View view, int postion) {
                hasChecked = true;
                dateIndex = postion;
                meeting_gropu_dur_time.setText(durDateList.get(postion).getPickerViewText());
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        // Every item in the inflated menu is relabeled "完成" (Done).
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setTitle("完成");
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_more) {
            // With neither the start nor the duration changed, only a toast is shown and nothing
            // is sent.
            if(!hasCheckedMinute && !hasChecked){
                toast("未发现改动无需提交");
            }else{
                updateTime();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTime() {
        if (beginTimeApportMent == 0) {
            toast(getString(R.string.meeting_choice_meeting_time_str));
        } else {
            // If only the duration changed, the meeting's original start is sent; this needs
            // mpMeetings to be non-null.
            if(!hasCheckedMinute){
                beginTimeApportMent = mpMeetings.beginDate;
            }
            long dur = 0;
            if(hasChecked){
                // The sent duration comes from the wheel position, not the label, e.g. position 2
                // gives 30*3 = 90 minutes.
                dur = durMinute*(dateIndex+1);
            }else{
                dur = mpMeetings != null ? mpMeetings.duration : minute;
            }
            if (mpMeetings != null) {
                VPClient.sendRequest(1021, new Object[]{
                        "meetingId", mpMeetings.meetingId,
                        "userId", VPClient.getUserId(),
                        "duration", dur,
                        "beginDate", beginTimeApportMent
                });

            }
        }
    }
}
