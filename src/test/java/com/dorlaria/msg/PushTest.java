/*
 * Checks that a message sent to zhangsan by another user arrives through the push path and is
 * stored locally. It also checks that a push queued for lisi is neither received nor logged by
 * zhangsan's client. The test first waits for the sign-in sync and the push channel binding so
 * that later arrivals can only come by push. It then sends through lisi's session, waits for the
 * local message and its conversation, and counts the client's push log lines. pushesReceived scans
 * the "tag" log for lines starting with "---getuiPush:" that contain a given part.
 */
package com.dorlaria.msg;

import com.dorlaria.AppTestBase;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.db.DAOUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /** Another user's message reaches the push service, whose 406 sync stores it; a push for that other user stays hers. */
    @Test
    public void pushedMessageIsSyncedForItsUserOnly() throws Exception {
        signIn("zhangsan", "123456");
        // the sign-in's own sync is done and the push client id is bound: only a push can bring what follows
        assertTrue(waitFor(() -> DAOUtils.getEntity(MpMsgHis.class, "seed-1") != null, 15000));
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                // A non-empty channel list for user 1 means zhangsan's client has registered for
                // pushes.
                return !server.store.pushChannels(1).isEmpty();
            }
        }, 10000));

        String session = peer("lisi");
        String forLisi = StubServer.newMessagePayload("SINGLE", 9999);
        // Queued for user 2 before the real send, so a leak to this client would show by the time
        // the real message arrives.
        server.queuePush(2, forLisi);
        JsonObject sent = call(session, "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"push-1\","
                + "\"moduleType\":\"SINGLE\",\"msgType\":\"TEXT\",\"messageContent\":\"hi\",\"displayText\":\"hi\",\"toId\":1,\"toType\":\"USER\"}}");
        long msgId = sent.getAsJsonObject("msg").get("msgId").getAsLong();

        assertTrue(waitFor(() -> DAOUtils.getEntity(MpMsgHis.class, "push-1") != null, 15000));
        List<?> conversation = DAOUtils.queryForEQ(MpConversationHis.class, "CLIENT_ID", "push-1");
        assertEquals(1, conversation.size());
        // The conversation is keyed by the other party, lisi, who is user 2.
        assertEquals(2, ((MpConversationHis) conversation.get(0)).contactId);

        // A condition that never holds makes waitFor use up its whole limit, giving the client one
        // more round.
        waitFor(() -> false, 2500); // one more poll round
        // The closing quote anchors the id, so "id=12\"" does not also count "id=123\"".
        assertEquals(1, pushesReceived("id=" + msgId + "\""));
        assertEquals(0, pushesReceived("id=9999\""));
        // lisi's queue must still hold exactly the payload queued for him.
        JsonArray forLisiPhone = JsonParser.parseString(pushes("lisi")).getAsJsonObject().getAsJsonArray("payloads");
        assertEquals(1, forLisiPhone.size());
        assertEquals(forLisi, forLisiPhone.get(0).getAsString());
    }

    private static int pushesReceived(String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            n += item.msg.startsWith("---getuiPush:") && item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }
}
