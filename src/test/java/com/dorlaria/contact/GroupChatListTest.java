/*
 * Checks that the group-chat screen under the contacts tab syncs with the server when it opens.
 * After sign-in the test adds a group and closes another directly in the stub store. It then
 * expects the new group listed, the closed one gone and the others kept. Tapping a group starts a
 * chat whose intent carries the group's id and name.
 */
package com.dorlaria.contact;

import android.app.Activity;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.activity.ContactGroupChatActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GroupChatListTest extends ContactTestBase {

    /** Contacts → group chats: the screen's sync (225) brings a new group and drops a closed one; a group opens its chat. */
    @Test
    public void groupsSyncedListedAndOpened() {
        Activity main = contactTab(signIn("lisi", "123456"), 2);
        synchronized (server.store) { // since the sign-in: a new group with lisi, and 研发中心群 closed
            server.store.table("groups").add(JsonParser.parseString("{\"groupId\":299,\"groupName\":\"市场群\",\"groupType\":\"ORG\","
                    + "\"groupStatus\":\"A\",\"orgId\":1,\"groupMaster\":4,\"members\":[2,4],\"creationDate\":\"" + Store.now() + "\"}").getAsJsonObject());
            // Closing means status C plus a newer lastUpdateDate, so a sync after sign-in can pick
            // up the change.
            JsonObject closed = server.store.find("groups", "groupId", 201);
            closed.addProperty("groupStatus", "C");
            closed.addProperty("lastUpdateDate", Store.now());
        }
        Activity groups = open(main, R.id.rl_contact_group_chat);
        assertTrue(groups instanceof ContactGroupChatActivity);
        assertTrue(waitShown(groups, "市场群"));
        assertTrue(waitFor(() -> shown(groups, "研发中心群") == null, 5000));
        // Groups the change did not touch stay listed.
        assertTrue(shown(groups, "项目讨论组") != null && shown(groups, "企业群 (1)") != null);
        tapRow(groups, "市场群");
        Activity chat = next(5000);
        // The chat gets the group id as the long extra id, which reads 0 if absent, and the group
        // name as name.
        assertEquals(299L, chat.getIntent().getLongExtra("id", 0));
        assertEquals("市场群", chat.getIntent().getStringExtra("name"));
    }
}
