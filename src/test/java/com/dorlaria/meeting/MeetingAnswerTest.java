package com.dorlaria.meeting;

import android.app.Activity;

import com.dorlaria.R;
import com.dorlaria.meeting.activity.MeetingRespondActivity;
import com.dorlaria.meeting.activity.MeetingVideoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeetingAnswerTest extends MeetingTestBase {

    /** zhangsan calls lisi into a meeting: the push rings lisi's phone, she answers, joins the video meeting, mutes, turns the camera, hangs up; her phone's times reach the server. */
    @Test
    public void invitedMemberAnswersJoinsAndHangsUp() throws Exception {
        signInAs("lisi", 2);
        JsonObject sent = as("zhangsan", "com.dorlaria.meeting.svr.sendMeeting.biz.ext", "{\"meeting\":{\"meetingSubject\":\"周会\","
                + "\"beginDate\":-1,\"duration\":30,\"meetingRemark\":\"REALTIME\"},\"members\":[{\"memberSourceId\":2,\"memberType\":\"USER\"}]}");
        long meetingId = sent.getAsJsonObject("meeting").get("meetingId").getAsLong();

        Activity ring = next(20000);
        assertTrue(ring instanceof MeetingRespondActivity);
        ring.findViewById(R.id.meeting_respond_accept_btn).performClick();
        Activity video = next(10000);
        assertTrue(video instanceof MeetingVideoActivity);
        video.findViewById(R.id.switch_mic_mute_image_ll).performClick();
        video.findViewById(R.id.switch_camera_image_ll).performClick();
        video.findViewById(R.id.handup_ll).performClick();
        assertTrue(video.isFinishing());
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                List<JsonObject> kept = server.store.where("meetingPresent", "meetingId", meetingId); // 661: the phone's times
                return !Store.str(member(meetingId, 2), "exitDate").isEmpty() // 681
                        && kept.size() == 1 && Store.num(kept.get(0), "userId") == 2 && !Store.str(kept.get(0), "exitDate").isEmpty();
            }
        }, 10000));
        synchronized (server.store) {
            assertEquals("ACCEPT", Store.str(member(meetingId, 2), "acceptStatus"));
            List<JsonObject> toZhangsan = server.store.where("messages", "toId", 1);
            JsonObject answer = toZhangsan.get(toZhangsan.size() - 1);
            assertEquals("MEETINGRESPOND", Store.str(answer, "msgType"));
            assertTrue(Store.str(answer, "messageContent").contains("\"response\":\"ACCEPT\""));
        }
    }
}
