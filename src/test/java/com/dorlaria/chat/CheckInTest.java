/*
 * Checks a check-in message end to end under Robolectric. The test puts an ACTIVITYSIGN message
 * straight into the stub server's messages table, opens the sender's conversation and clicks the
 * link inside that message's row. It then signs from the CheckInDialog that opens. Two results are
 * checked in order: the activitySigns table holds a sign carrying the latitude, and the latest
 * toast reads 签到成功.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.widget.CheckInDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends ChatTestBase {

    /** 公司公告号 sends zhangsan a check-in (ACTIVITYSIGN); he taps its 查看详情 link and signs: the server keeps his sign with his position (1081). */
    @Test
    public void signFromCheckInMessage() throws Exception {
        // messageContent is itself a JSON string, hence the doubled escaping; its arguments carry
        // the activity id, the place name and the sign window.
        JsonObject m = JsonParser.parseString("{\"clientId\":\"sign-1\",\"msgType\":\"ACTIVITYSIGN\",\"moduleType\":\"PUBLICNO\",\"fromId\":304,"
                + "\"fromType\":\"PUBLICNO\",\"fromName\":\"公司公告号\",\"toId\":1,\"toType\":\"USER\",\"sendState\":\"NORMAL\",\"displayText\":\"[签到]年会签到\","
                + "\"messageContent\":\"{\\\"responseContent\\\":[{\\\"title\\\":\\\"年会签到\\\",\\\"arguments\\\":{\\\"activityId\\\":88,"
                + "\\\"addressName\\\":\\\"总部大楼三层\\\",\\\"signStart\\\":\\\"2024-02-06 09:00:00\\\",\\\"signEnd\\\":\\\"2024-02-06 18:00:00\\\"}}]}\"}").getAsJsonObject();
        // msgId, msgStamp and sendDate are filled from the store so the row has the fields of a
        // server-made message. It is added before openConversation, so it is already on the server
        // when the chat loads.
        m.addProperty("msgId", server.store.newId());
        m.addProperty("msgStamp", server.store.newId());
        m.addProperty("sendDate", Store.now());
        server.store.table("messages").add(m);

        Activity chat = openConversation("公司公告号");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue(waitFor(() -> find(chat, list, "年会签到") != null, 10000));
        // The link is searched inside the row found by its title, not across the whole list.
        View link = find(find(chat, list, "年会签到"), "查看详情");
        assertNotNull("the check-in link shows its label", link);
        link.performClick();
        CheckInDialog dialog = (CheckInDialog) ShadowDialog.getLatestDialog();
        // The sign button is clicked only once the dialog's latitude field is non-empty, that is,
        // once a position has come in.
        assertTrue("located", waitFor(() -> !dialog.latitude.isEmpty(), 5000));
        dialog.findViewById(R.id.sign_btn).performClick();
        // The stored table is checked as text, so the latitude must appear in exactly this quoted
        // string form.
        assertTrue("signed with the position", waitFor(() -> server.store.table("activitySigns").toString().contains("\"latitude\":\"39.915119\""), 10000));
        assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
