/*
 * Covers a personal group's life from zhangsan's side against the stub server. wangwu creates the
 * group through a direct server call. zhangsan's screen then sends and revokes a text, opens the
 * group info screen from the toolbar, renames the group through a dialog and exits it. Each change
 * is checked where another user sees it, in wangwu's sync, and the exit is checked in the stored
 * groups table. The steps share the chat and info activities, so they run in this order.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.activity.GroupChatInfoActivity;
import com.dorlaria.sie.activity.FuHaiGroupChatActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestBase {

    /** wangwu makes a group with zhangsan and lisi; zhangsan sends to it (wangwu's sync has it) and revokes it, then on the info screen sees the members, renames the group and leaves it. */
    @Test
    public void sendRevokeThenRenameAndExit() throws Exception {
        String wangwu = peer("wangwu");
        // The call returns the new group; its groupId is kept to look the group up in the store at
        // the end.
        long groupId = call(wangwu, "com.dorlaria.chat.group.createGroupWithUsers.biz.ext",
                "{\"users\":[{\"userId\":1},{\"userId\":2}],\"groupName\":\"羽毛球群\",\"groupType\":\"PERSONAL\"}").getAsJsonObject("group").get("groupId").getAsLong();
        Activity chat = openConversation("羽毛球群");
        // A group conversation must open in FuHaiGroupChatActivity.
        assertTrue(chat instanceof FuHaiGroupChatActivity);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The system line 王五创建了群聊 shows the group has loaded before any text is typed.
        assertTrue(waitFor(() -> find(chat, list, "王五创建了群聊") != null, 10000));
        ((EditText) chat.findViewById(R.id.itb_edit)).setText("我准时参加");
        chat.findViewById(R.id.itb_btn_send).performClick();
        assertTrue("in wangwu's sync", waitFor(() -> sync(wangwu).toString().contains("我准时参加"), 10000));
        longPressMenu(find(chat, list, "我准时参加"), "撤回");
        assertTrue("revoked for wangwu", waitFor(() -> sync(wangwu).toString().contains("张三撤回了一条消息"), 10000));

        Toolbar bar = (Toolbar) chat.findViewById(R.id.toolbar_actionbar);
        // The action is performed on the toolbar's menu directly; next then returns the activity
        // it starts.
        bar.getMenu().performIdentifierAction(R.id.menu_chat_group_info, 0);
        Activity info = next(5000);
        assertTrue(info instanceof GroupChatInfoActivity);
        RecyclerView members = (RecyclerView) info.findViewById(R.id.recyviewchat_info_group_memeber);
        assertTrue("members shown", waitFor(() -> find(info, members, "王五") != null && shows(members, "李四") && shows(members, "张三"), 10000));

        info.findViewById(R.id.reallayout_chat_info_group_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog's input is taken as the first child of its content layout, since the
        // test reaches it by position rather than by id.
        EditText name = (EditText) ((ViewGroup) rename.findViewById(R.id.public_dialog_content_layout)).getChildAt(0);
        name.setText("周六羽毛球");
        // public_dialog_left is the confirming button, here and in the exit dialog below.
        rename.findViewById(R.id.public_dialog_left).performClick();
        assertTrue("renamed for wangwu", waitFor(() -> sync(wangwu).toString().contains("修改群名为“周六羽毛球”"), 10000));
        assertTrue("renamed on screen", waitFor(() -> shows(info.findViewById(R.id.text_chat_info_group_name), "周六羽毛球"), 5000));

        assertTrue(info.findViewById(R.id.text_chat_info_group_exit).isShown());
        info.findViewById(R.id.text_chat_info_group_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_left).performClick();
        assertTrue("left the group", waitFor(() -> info.isFinishing(), 10000));
        // User id 1 is zhangsan, so leaving must drop 1 from the group's stored members array.
        assertTrue("not a member any more", !server.store.find("groups", "groupId", groupId).getAsJsonArray("members").contains(new JsonPrimitive(1)));
    }
}
