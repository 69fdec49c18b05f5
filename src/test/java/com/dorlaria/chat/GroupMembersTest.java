/*
 * Exercises a group owner's edits on the group info screen in a fixed order: add a member, remove
 * one, turn on the join confirmation switch, then save a notice. Screens that the info activity
 * starts for a result are handled in one of two ways. Either they are answered with a made-up
 * result, as for the contact pick, or they are built from the started intent and their result is
 * fed back with receiveResult. Each edit is checked on screen and also in the stub store or in
 * another member's view through a direct server call. The notice is first saved with the network
 * shadowed as disconnected, so the failed save and the switch's state are checked before the real
 * save.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.activity.GroupChatInfoActivity;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.chat.activity.GroupNoticeActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends ChatTestBase {

    /** In the info screen of his group with 李四 and 王五, zhangsan adds 赵六 (244), removes 王五 (289), turns 入群需群主确认 on and writes the notice (324,
     *  first with no network): the server keeps each and tells the members, and the notice leaves the switch as the server has it. */
    @Test
    public void addRemoveAndNotice() throws Exception {
        String lisi = peer("lisi");
        String wangwu = peer("wangwu");
        // zhangsan is made a peer too, so the group is created by a server call as him, with lisi
        // (2) and wangwu (3) as members.
        long groupId = call(peer("zhangsan"), "com.dorlaria.chat.group.createGroupWithUsers.biz.ext",
                "{\"users\":[{\"userId\":2},{\"userId\":3}],\"groupName\":\"周末聚餐\",\"groupType\":\"PERSONAL\"}").getAsJsonObject("group").get("groupId").getAsLong();
        Activity chat = openConversation("周末聚餐");
        ((Toolbar) chat.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_chat_group_info, 0);
        Activity info = next(GroupChatInfoActivity.class);
        RecyclerView members = (RecyclerView) info.findViewById(R.id.recyviewchat_info_group_memeber);
        assertTrue(waitFor(() -> find(info, members, "王五") != null, 10000));

        // Index 3 holds only while there are exactly three members. After 赵六 joins, the tiles
        // shift by one: four members take 0 to 3 and the add tile takes 4, which puts the remove
        // tile at 5.
        members.getChildAt(3).performClick(); // the add tile after the three members
        ShadowActivity.IntentForResult select = shadowOf(info).getNextStartedActivityForResult();
        ArrayList<SelectedModel> picked = new ArrayList<>();
        picked.add(new SelectedModel());
        picked.get(0).setContactId(4);
        picked.get(0).setType("USER");
        // The contact picker is never built; its answer is faked as RESULT_OK with one
        // SelectedModel, user 4 of type USER, under the contact extra.
        shadowOf(info).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("contact", picked));
        assertTrue("赵六 shown", waitFor(() -> find(info, members, "赵六") != null, 10000));
        // Checked without waiting, so it relies on the invite line being in lisi's sync by the
        // time 赵六's tile is shown.
        assertTrue("lisi told", sync(lisi).toString().contains("张三邀请赵六加入了群聊"));

        members.getChildAt(5).performClick(); // the remove tile after the add tile
        ShadowActivity.IntentForResult remove = shadowOf(info).getNextStartedActivityForResult();
        GroupMemberListActivity pick = Robolectric.buildActivity(GroupMemberListActivity.class, remove.intent).setup().get();
        ListView rows = (ListView) pick.findViewById(R.id.list_group_member);
        // The list is waited on until it has three rows before any row is clicked.
        assertTrue(waitFor(() -> rows.getCount() == 3, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row's view is built from the adapter only to read its text; only the row
            // showing 王五 is clicked.
            if (shows(rows.getAdapter().getView(i, null, rows), "王五")) rows.performItemClick(null, i, i);
        }
        shadowOf(pick).clickMenuItem(R.id.menu_group_member_confirm);
        // The info screen gets the pick list's result only through this call.
        shadowOf(info).receiveResult(remove.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue("王五 gone", waitFor(() -> find(info, members, "赵六") != null && find(info, members, "王五") == null, 10000));
        // User 3 is wangwu, so the stored members must no longer hold 3.
        assertTrue(!server.store.find("groups", "groupId", groupId).getAsJsonArray("members").contains(new JsonPrimitive(3)));
        // A full group sync from lastSyncTime 0 must list the group under removeGroups for the
        // removed user.
        assertTrue("wangwu's group sync drops it", call(wangwu, "com.dorlaria.chat.group.updateGroupList.biz.ext", "{\"lastSyncTime\":0}")
                .getAsJsonArray("removeGroups").toString().contains("周末聚餐"));

        Switch confirm = (Switch) info.findViewById(R.id.switch_chat_info_group_confirm);
        confirm.performClick();
        // The wait's result is not asserted; it only holds the test until the dialog closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000); // its answer is in: the mask is gone
        info.findViewById(R.id.reallayout_chat_info_group_notice).performClick();
        ShadowActivity.IntentForResult write = shadowOf(info).getNextStartedActivityForResult();
        Activity notice = Robolectric.buildActivity(GroupNoticeActivity.class, write.intent).setup().get();
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText("周六晚六点，老地方");
        // The current active network is kept so it can be put back after the offline save.
        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        notice.findViewById(R.id.btn_group_notice_save).performClick();
        // Not asserted either: the wait ends at the toast or at the timeout.
        waitFor(() -> ShadowToast.showedToast("no network!"), 10000);
        shadowOf(cm).setActiveNetworkInfo(net);
        // The failed save must leave the switch checked, and the store must keep needConfirm as Y.
        assertTrue("入群需群主确认 as the server has it", confirm.isChecked()
                && "Y".equals(Store.str(server.store.find("groups", "groupId", groupId), "needConfirm")));
        // The second save, with the network back, is expected to finish the notice screen.
        notice.findViewById(R.id.btn_group_notice_save).performClick();
        assertTrue("saved", waitFor(notice::isFinishing, 10000));
        shadowOf(info).receiveResult(write.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertTrue(shows(info.findViewById(R.id.text_chat_info_group_notice_content), "周六晚六点，老地方"));
        // The notice is read from the group's attribute15 field in lisi's full group sync.
        assertTrue("lisi's group has the notice", call(lisi, "com.dorlaria.chat.group.updateGroupList.biz.ext", "{\"lastSyncTime\":0}")
                .toString().contains("\"attribute15\":\"周六晚六点，老地方\""));
    }
}
