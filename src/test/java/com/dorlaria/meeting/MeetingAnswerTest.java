package com.dorlaria.meeting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.meeting.activity.MeetingRespondActivity;
import com.dorlaria.meeting.activity.MeetingVideoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingAnswerTest extends MeetingTestBase {

    /** zhangsan calls lisi into a meeting: the push rings lisi's phone once (his text meanwhile does not ring it again), she answers, joins the video meeting, looks at the members, mutes, turns the camera, hangs up; her phone's times reach the server. */
    @Test
    public void invitedMemberAnswersJoinsAndHangsUp() throws Exception {
        signInAs("lisi", 2);
        JsonObject sent = as("zhangsan", "com.dorlaria.meeting.svr.sendMeeting.biz.ext", "{\"meeting\":{\"meetingSubject\":\"周会\","
                + "\"beginDate\":-1,\"duration\":30,\"meetingRemark\":\"REALTIME\"},\"members\":[{\"memberSourceId\":2,\"memberType\":\"USER\"}]}");
        long meetingId = sent.getAsJsonObject("meeting").get("meetingId").getAsLong();

        Activity ring = next(20000);
        assertTrue(ring instanceof MeetingRespondActivity);
        // zhangsan writes to her while it rings: that sync brings his text alone, so the call does not ring a second time
        as("zhangsan", "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"ring-1\",\"moduleType\":\"SINGLE\","
                + "\"msgType\":\"TEXT\",\"messageContent\":\"在吗\",\"displayText\":\"在吗\",\"toId\":2,\"toType\":\"USER\"}}");
        assertTrue(waitFor(() -> DAOUtils.getEntity(MpMsgHis.class, "ring-1") != null, 15000));
        assertTrue(!waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
        ring.findViewById(R.id.meeting_respond_accept_btn).performClick();
        Activity video = next(10000);
        assertTrue(video instanceof MeetingVideoActivity);
        video.findViewById(R.id.member_ll).performClick(); // 成员列表 (601): the urge button is the owner's, and not on his own row
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10000));
        View members = laid(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.menu_recycler_view)).getChildCount()); // zhangsan (away) and lisi
        assertNull(find(members, v -> v.getId() == R.id.remove_item_img));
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
        Thread timer = ReflectionHelpers.getField(video, "countTimeThread");
        ended(video);
        timer.join(5000);
        assertTrue(!timer.isAlive()); // the menus' hide timer ends with the screen
    }
}
