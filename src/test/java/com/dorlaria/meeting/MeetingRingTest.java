package com.dorlaria.meeting;

import android.app.Activity;

import com.dorlaria.beans.gen.MpSvrMsgHis;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.activity.MeetingRespondActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Its own class: the app's push syncing outlives a test, and this case needs the sync at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRingTest extends MeetingTestBase {

    /** A call wangwu declined on her other phone while signed out reaches this phone at sign-in and does not ring; zhangsan's next call rings alone. */
    @Test
    public void aDeclinedCallStaysSilentWhenTheNextRings() throws Exception {
        long declined = as("zhangsan", "com.dorlaria.meeting.svr.sendMeeting.biz.ext", "{\"meeting\":{\"meetingSubject\":\"早会\","
                + "\"beginDate\":-1,\"duration\":30,\"meetingRemark\":\"REALTIME\"},\"members\":[{\"memberSourceId\":3,\"memberType\":\"USER\"}]}")
                .getAsJsonObject("meeting").get("meetingId").getAsLong();
        as("wangwu", "com.dorlaria.meeting.svr.replyMeetingBusy.biz.ext", "{\"meetingId\":" + declined + ",\"isBusy\":\"N\",\"response\":\"REJECT\"}");
        String[] call = new String[1];
        synchronized (server.store) {
            for (JsonObject m : server.store.where("messages", "toId", 3)) {
                if ("MEETINGCALL".equals(Store.str(m, "msgType"))) call[0] = Store.str(m, "clientId");
            }
        }
        signInAs("wangwu", 3);
        assertTrue(waitFor(() -> DAOUtils.getEntity(MpSvrMsgHis.class, call[0]) != null, 15000)); // 早会's call came; its status is asked (621)
        as("zhangsan", "com.dorlaria.meeting.svr.sendMeeting.biz.ext", "{\"meeting\":{\"meetingSubject\":\"周会\","
                + "\"beginDate\":-1,\"duration\":30,\"meetingRemark\":\"REALTIME\"},\"members\":[{\"memberSourceId\":3,\"memberType\":\"USER\"}]}");

        Activity ring = next(20000);
        assertTrue(ring instanceof MeetingRespondActivity);
        assertTrue(((MpSvrMsgHis) ring.getIntent().getSerializableExtra("meetingbean")).messageContent.contains("周会"));
        assertTrue(!waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
    }
}
