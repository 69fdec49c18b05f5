package com.dorlaria.meeting;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.meeting.activity.MeetingCallActivity;
import com.dorlaria.meeting.activity.MeetingVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeetingGroupCallTest extends MeetingTestBase {

    /** zhangsan calls 李四 and 王五 at once; 李四's decline reaches him twice (her two phones) in one sync: the ringing goes on while 王五 waits (the grid's names and states read on the dark screen), then 王五 accepts. */
    @Test
    public void oneDeclineLeavesTheOthersRinging() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the ring tone plays
        Activity main = signInAs("zhangsan", 1);
        Activity form = newMeeting(main, R.string.meeting_ss_menu);
        pick(form, "李四", "王五");
        form.findViewById(R.id.call_group_meeting_tv).performClick();
        yes();
        Activity ringing = next(10000);
        assertTrue(ringing instanceof MeetingCallActivity);
        long meetingId;
        synchronized (server.store) {
            meetingId = Store.num(lastMeeting(), "meetingId");
        }
        String decline = "{\"meetingId\":" + meetingId + ",\"isBusy\":\"N\",\"response\":\"REJECT\"}";
        as("lisi", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", decline);
        as("lisi", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", decline);
        assertTrue(waitFor(() -> find(root(ringing), ringing.getString(R.string.meeting_member_reject_str)) != null, 15000));
        assertTrue(!ringing.isFinishing() && find(root(ringing), ringing.getString(R.string.meeting_member_waiting_str)) != null);
        int readable = ((TextView) ringing.findViewById(R.id.meeting_agree_tv)).getCurrentTextColor();
        View state = find(root(ringing), ringing.getString(R.string.meeting_member_reject_str));
        assertEquals("the grid's states read as the screen's other texts", readable, ((TextView) state).getCurrentTextColor());
        assertEquals("and its names", readable, ((TextView) ((View) state.getParent()).findViewById(R.id.meeting_member_name)).getCurrentTextColor());

        as("wangwu", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", "{\"meetingId\":" + meetingId + ",\"isBusy\":\"N\",\"response\":\"ACCEPT\"}");
        Activity video = next(15000);
        assertTrue(video instanceof MeetingVideoActivity);

        // He hangs up and calls the same two again. 王五's other phone declines the first call late, then 李四 declines
        // the second: the second call's screen counts her decline alone, once; 王五 still waits there.
        video.findViewById(R.id.handup_ll).performClick();
        ended(form, ringing, video);
        Activity again = newMeeting(main, R.string.meeting_ss_menu);
        pick(again, "李四", "王五");
        again.findViewById(R.id.call_group_meeting_tv).performClick();
        yes();
        MeetingCallActivity second = next(MeetingCallActivity.class);
        long secondId;
        synchronized (server.store) {
            secondId = Store.num(lastMeeting(), "meetingId");
        }
        as("wangwu", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", decline);
        as("lisi", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", "{\"meetingId\":" + secondId + ",\"isBusy\":\"N\",\"response\":\"REJECT\"}");
        assertTrue(waitFor(() -> find((View) find(root(second), "李四").getParent(), second.getString(R.string.meeting_member_reject_str)) != null, 15000));
        assertTrue(!second.isFinishing() && find(root(second), second.getString(R.string.meeting_member_waiting_str)) != null);
    }
}
