/*
 * Checks that server-side group changes reach a chat already open on another member's device.
 * zhaoliu signs in and opens the group, while every change is made by direct server calls as
 * zhangsan or wangwu. The toolbar's group-info item is looked up once. Its visibility then shows
 * whether the open chat still treats zhaoliu as a member.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.util.DbOperationUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest extends ChatTestBase {

    /**
     * Prefix of the group service paths used by every call in this test.
     */
    private static final String GROUP = "com.dorlaria.chat.group.";

    /** 赵六 has 张三's group open. 王五, not the master, can't remove him; 张三 renames the group, then removes 赵六 and 李四: 赵六's chat turns to a non-member's, 王五 keeps the group and gets the line. */
    @Test
    public void renameAndRemovalReachTheOpenChat() throws Exception {
        String zhangsan = peer("zhangsan"), wangwu = peer("wangwu");
        long groupId = call(zhangsan, GROUP + "createGroupWithUsers.biz.ext", "{\"users\":[{\"userId\":2},{\"userId\":3},{\"userId\":4}],"
                + "\"groupName\":\"项目群\",\"groupType\":\"PERSONAL\"}").getAsJsonObject("group").get("groupId").getAsLong();
        // The conversation is opened from zhaoliu's sign-in, so the chat on screen is user 4's,
        // not zhangsan's.
        Activity chat = openConversation(signIn("zhaoliu", "654321"), "项目群");
        MenuItem info = ((Toolbar) chat.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_chat_group_info);

        String remove = GROUP + "removeFromGroupBatch.biz.ext";
        // errCode E marks the refused call: wangwu is a member but not the master.
        assertEquals("E", call(wangwu, remove, "{\"groupId\":" + groupId + ",\"userIds\":[4]}").get("errCode").getAsString());
        call(zhangsan, GROUP + "renameGroup.biz.ext", "{\"groupId\":" + groupId + ",\"newName\":\"项目二组\"}");
        assertTrue("the new title", waitFor(() -> shown(chat, "项目二组") != null, 10000));
        assertTrue("still a member", info.isVisible());

        // Removing users 4 and 2 in one call is expected to give a single system line naming both,
        // checked in wangwu's sync below.
        call(zhangsan, remove, "{\"groupId\":" + groupId + ",\"userIds\":[4,2]}");
        assertTrue("no longer a member's chat", waitFor(() -> !info.isVisible(), 10000));
        assertEquals("I", DbOperationUtils.getGroupsByGroupId(groupId).groupStatus);
        JsonElement line = null;
        // Keeps the last groupMsg entry whose displayText matches the removal line exactly.
        for (JsonElement m : sync(wangwu).getAsJsonArray("groupMsg")) {
            if ("张三将赵六、李四移出了群聊".equals(m.getAsJsonObject().get("displayText").getAsString())) line = m;
        }
        assertEquals("王五's line is a change of members", "NEWMEMBER", line.getAsJsonObject().get("sourceCode").getAsString());
    }
}
