/*
 * Builds the meeting screen's header from an inflated layout: avatar, user name, title, status,
 * member text, a running chronometer, a meeting-time text and four tappable control groups. Taps
 * on the control groups reach onClick, which passes them to the registered TopMenuOnClickListener
 * together with the matching icon and label views so the listener can update them. startTimer
 * starts the chronometer and, on every tick, shows the time elapsed since the meeting's begin date
 * and recolors that text as the end date nears, using the meeting set through setMpMeetings.
 * setVisibleView and setHideView fade the hand-up group in and out over one second.
 */
package com.dorlaria.meeting.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.plugin.beans.gen.MpMeetings;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.XCRoundRectImageView;

/**
 * 会议主页面标题view
 */
public class MeetingTopMenuView extends FrameLayout implements View.OnClickListener {
    /**
     * Kept for the ImageLoaderUtils call in setHeadImgAndUserName.
     */
    private Context context;
    private   XCRoundRectImageView headImg;
    private TextView user_name_tv;
    private TextView meeting_tv_title;
    private TextView meeting_tv_status;
    private TextView in_member_tv;
    private  Chronometer timerTicket;
    private  ImageView switch_video_stream;
    private  ImageView switch_camera;
    private  ImageView switch_mic_mute;
    private  ImageView drop_call;
    private TopMenuOnClickListener topMenuOnClickListener;
    private  TextView switch_video_stream_tv;
    private  TextView switch_camera_tv;
    private  TextView switch_mic_mute_tv;
    private  TextView drop_call_tv;

    private TextView meeting_has_begin_time_tv;

    //举手
    private LinearLayout handup_ll;
    //转摄像头
    private LinearLayout switch_camera_image_ll;
    private LinearLayout switch_mic_mute_image_ll;
    private LinearLayout switch_video_stream_ll;


    public MeetingTopMenuView(Context context) {
        super(context);
        initView(context);
    }

    public MeetingTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated into this FrameLayout first, because every findViewById below depends
     * on it. Only the four LinearLayout groups get this click handler; the icons and labels are
     * handed to the listener rather than clicked.
     */
    private void initView(Context context) {
       this.context = context;
        LayoutInflater.from(context).inflate(R.layout.meeting_top_menu_layout,this);
        headImg = (XCRoundRectImageView) findViewById(R.id.img_avatar);
        user_name_tv = (TextView) findViewById(R.id.user_tv);
        meeting_tv_title = (TextView) findViewById(R.id.meeting_tv_title);
        meeting_tv_status = (TextView) findViewById(R.id.meeting_tv_status);
        in_member_tv = (TextView) findViewById(R.id.in_member_tv);
        timerTicket = (Chronometer) findViewById(R.id.timer);
        switch_video_stream = (ImageView) findViewById(R.id.switch_video_stream);
        switch_camera = (ImageView) findViewById(R.id.switch_camera);
        switch_mic_mute = (ImageView) findViewById(R.id.switch_mic_mute);
        drop_call = (ImageView) findViewById(R.id.drop_call);

         switch_video_stream_tv = (TextView) findViewById(R.id.switch_video_stream_tv);
         switch_camera_tv = (TextView) findViewById(R.id.switch_camera_tv);
         switch_mic_mute_tv = (TextView) findViewById(R.id.switch_mic_mute_tv);
         drop_call_tv = (TextView) findViewById(R.id.drop_call_tv);

        meeting_has_begin_time_tv = (TextView) findViewById(R.id.meeting_has_begin_time_tv);
        handup_ll = (LinearLayout) findViewById(R.id.handup_ll);

        switch_camera_image_ll = (LinearLayout) findViewById(R.id.switch_camera_image_ll);
        switch_mic_mute_image_ll = (LinearLayout) findViewById(R.id.switch_mic_mute_image_ll);
        switch_video_stream_ll = (LinearLayout) findViewById(R.id.switch_video_stream_ll);
        handup_ll.setOnClickListener(this);
        switch_camera_image_ll.setOnClickListener(this);
        switch_mic_mute_image_ll.setOnClickListener(this);
        switch_video_stream_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch checks the listener, so taps made before setTopMenuOnClickListener do
        // nothing.
        int id = v.getId();
        if (id == R.id.handup_ll) {
            if (topMenuOnClickListener != null) {
                topMenuOnClickListener.handDrop();
            }
        } else if (id == R.id.switch_camera_image_ll) {
            if (topMenuOnClickListener != null) {
                // The icon and its caption are passed so the listener can change both after
                // toggling.
                topMenuOnClickListener.switchCamera(switch_camera, switch_camera_tv);
            }

        } else if (id == R.id.switch_mic_mute_image_ll) {
            if (topMenuOnClickListener != null) {
                topMenuOnClickListener.switchMicMute(switch_mic_mute, switch_mic_mute_tv);
            }

        } else if (id == R.id.switch_video_stream_ll) {
            if (topMenuOnClickListener != null) {
                topMenuOnClickListener.switchVideoStream(switch_video_stream,switch_video_stream_tv);

            }
        }

    }

    public void setHeadImgAndUserName(String url, String username){
        // Nothing is set when the avatar view is missing; an empty url or name leaves the previous
        // avatar or name in place.
        if (headImg!=null){
            if (!TextUtils.isEmpty(url)){
                ImageLoaderUtils.loadAvatar(context,headImg,url);

            }
            if (user_name_tv!=null&&!TextUtils.isEmpty(username)){
                user_name_tv.setText(username);
            }

        }
    }
    public void setMeetingTitle(String title){
        if (meeting_tv_title!=null){
            meeting_tv_title.setText(title);
        }
    }
    public void setMeetingStatus(String status){
        // A null or empty status hides the row entirely (GONE, taking no space).
        if (!TextUtils.isEmpty(status)){
            meeting_tv_status.setVisibility(View.VISIBLE);
            meeting_tv_status.setText(status);
        }else {
            meeting_tv_status.setVisibility(View.GONE);

        }

    }
    public void setMeetingMember(String member){
        if (in_member_tv!=null){
            in_member_tv.setText(member);
        }
    }

    public void setTopMenuOnClickListener(TopMenuOnClickListener topMenuOnClickListener){
        this.topMenuOnClickListener = topMenuOnClickListener;

    }

    /**
     * Calling this again resets the base, restarting the count from zero and replacing the tick
     * listener.
     */
    public void startTimer() {
        if (timerTicket!=null){
            // The base is set to now, so the hour computed next is always 0 and the format becomes
            // "00:%s". That prefix is dropped by the tick listener once an hour has passed.
            timerTicket.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - timerTicket.getBase()) / 1000 / 60);
            timerTicket.setFormat("0" + String.valueOf(hour) + ":%s");
            timerTicket.start();
            timerTicket.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // The chronometer shows MM:SS under an hour and H:MM:SS after it; at one hour
                    // "00:%s" would give "00:1:00:00", so the format becomes "%s" and substring(3)
                    // drops the leading "00:", leaving "1:00:00". Once the format changes this
                    // check no longer matches.
                    if ("00:%s".equals(chronometer.getFormat())
                            && SystemClock.elapsedRealtime() - chronometer.getBase() >= 60 * 60 * 1000) {
                        chronometer.setFormat("%s");
                        chronometer.setText(chronometer.getText().toString().substring(3));
                    }
                    // Without a meeting set, ticks only handle the chronometer format.
                    if (mpMeetings!=null) {
                        // Warning color while 1 to 9 whole minutes remain; integer division
                        // truncates toward zero, so 59 s left gives 0 and takes the red branch, as
                        // does 30 s past the end. With exactly 10 minutes left neither branch runs
                        // and the previous color stays.
                        if (turnToMunite(mpMeetings) < 10 && turnToMunite(mpMeetings) > 0) {
                            meeting_has_begin_time_tv.setTextColor(Color.parseColor("#E7651A"));
                        }
                        if (turnToMunite(mpMeetings) < 0 || (turnToMunite(mpMeetings) == 0)) {
                            meeting_has_begin_time_tv.setTextColor(Color.RED);

                        }
                        // Elapsed time since the begin date as zero-padded HH:MM: begun 75 minutes
                        // ago gives hour 1 and minute 15, shown as "01:15"; 12 h 5 min gives
                        // "12:05".
                        long time = mpMeetings.beginDate;
                        long hour = turnToHour(time);
                        long munite = turnToMnuite(time)%60;
                        String time_current = (hour > 9 ? (""+hour) : ("0"+hour)) + (munite > 9 ? (":" + munite) : (":0" + munite));
                        meeting_has_begin_time_tv.setText(time_current);
                    }


                }
            });
        }

    }
    private MpMeetings mpMeetings;
    /**
     * Whole minutes until endDate, negative once it has passed.
     */
    private long turnToMunite(MpMeetings mpMeetings) {
        long temp = mpMeetings.endDate - System.currentTimeMillis();
        return temp / (1000*60);
    }
    /**
     * Whole minutes elapsed since time.
     */
    private long turnToMnuite(long time) {
        long temp = System.currentTimeMillis() - time;
        return temp / (1000*60);
    }
    /**
     * Whole hours elapsed since time.
     */
    private long turnToHour(long time) {
        long temp = System.currentTimeMillis() - time;
        return temp / (1000*60*60);
    }

    /**
     * Stops counting; the tick listener stays attached.
     */
    public void stopTimer(){
        if (timerTicket!=null) {
            timerTicket.stop();
        }
    }

    /**
     * Hides both time texts without stopping the chronometer.
     */
    public void setTimeInVisible() {
          timerTicket.setVisibility(GONE);
          meeting_has_begin_time_tv.setVisibility(GONE);
    }

    /**
     * handDrop is fired for the hand-up group; the other three receive the group's icon and
     * caption.
     */
    public interface TopMenuOnClickListener{
        void switchVideoStream(ImageView switch_video_stream, TextView switch_video_stream_tv);
        void switchCamera(ImageView switch_camera, TextView switch_camera_tv);

        void switchMicMute(ImageView switch_mic_mute, TextView switch_mic_mute_tv);

        void handDrop();


    }

    public void setVisibleView(){
        // Also runs when alpha is below 1, which covers a fade-out still in progress, since the
        // view stays VISIBLE until that fade ends. Clearing the listener matters because
        // ViewPropertyAnimator keeps its listener across animations; otherwise the hide listener
        // would set GONE when this fade-in ends.
        if (handup_ll!=null&&(handup_ll.getVisibility() ==GONE||handup_ll.getAlpha()<1.0f)){
            handup_ll.animate().alpha(1.0f).setDuration(1000).setListener(null);
            handup_ll.setVisibility(View.VISIBLE);

        }
    }
    public void setHideView(){
        // Only a VISIBLE group is faded; it stays visible while fading and becomes GONE at the
        // end, so its space is freed only after the second has passed.
        if (handup_ll!=null&&handup_ll.getVisibility() ==VISIBLE){
            handup_ll.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handup_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Read on every tick, so it can be set before or after startTimer; null stops the time text
     * from updating.
     */
    public void setMpMeetings(MpMeetings mpMeetings) {
        this.mpMeetings = mpMeetings;
    }
}
