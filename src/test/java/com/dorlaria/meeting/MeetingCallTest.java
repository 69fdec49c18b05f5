package com.dorlaria.meeting;

import android.app.Activity;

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
public class MeetingCallTest extends MeetingTestBase {

    /** From 李四's chat zhangsan starts a meeting at once: it rings until lisi accepts, then he is in the video meeting. */
    @Test
    public void callerEntersWhenTheMemberAccepts() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the ring tone plays
        Activity main = signInAs("zhangsan", 1);
        Activity chat = chatWith(main, "李四");
        toolbarApp(chat, R.string.itb_app_meeting);
        sheet(chat.getString(R.string.meeting_ss_menu));
        Activity form = next(5000);
        pick(form, "李四"); // lisi's user row is not kept on this phone, so the picker opens
        form.findViewById(R.id.call_group_meeting_tv).performClick();
        yes();
        Activity ringing = next(10000);
        assertTrue(ringing instanceof MeetingCallActivity);

        long meetingId;
        synchronized (server.store) {
            meetingId = Store.num(lastMeeting(), "meetingId");
            assertEquals("REALTIME", Store.str(lastMeeting(), "meetingRemark"));
        }
        as("lisi", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", "{\"meetingId\":" + meetingId + ",\"isBusy\":\"N\",\"response\":\"ACCEPT\"}");
        assertTrue(next(15000) instanceof MeetingVideoActivity);
        assertTrue(ringing.isFinishing());
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                return "Y".equals(Store.str(member(meetingId, 1), "OL")); // entered (582)
            }
        }, 10000));
    }
}
