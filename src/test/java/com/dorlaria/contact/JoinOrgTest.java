/*
 * Has another user send a friend request through a direct server call, then signs in as the
 * target. The target accepts that request and an organisation invitation from the new-friend list,
 * and the test checks the server's contacts and employees tables. It then opens a group chat,
 * forwards a message and searches on the forward screen, expecting the local MpOrgs table to hold
 * organisation 2 afterwards. The status helper finds a request's action button by the remark its
 * row shows.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.contact.activity.ForwardShowAllContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JoinOrgTest extends ChatTestBase {

    /** New friends: 孙七, who invited 王五 to 示例物流有限公司, also asks to be friends: a friend request of its own, agreed to (62);
     *  王五 agrees to the invitation (1163); when a screen next asks for his organisations (69,
     *  here the forward screen's search), the contacts tab keeps them, the new one with them. */
    @Test
    public void acceptedInvitationAddsTheOrganisation() throws Exception {
        // The request is posted straight to the server endpoint as the requesting peer, before the
        // target signs in.
        call(peer("sunqi"), "com.dorlaria.contact.svr.addFriend.biz.ext", "{\"targetUserId\":3,\"requestRemark\":\"我是孙七\"}");
        Activity main = ContactTestBase.contactTab(signIn("wangwu", "123456"), 2);
        Activity requests = ContactTestBase.open(main, R.id.rl_contact_new_friend);
        assertTrue(ContactTestBase.waitShown(requests, "我是孙七"));
        status(requests, "我是孙七").performClick();
        AlertDialog friend = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog names the sender, which tells this friend request apart from the invitation
        // in the same list.
        assertNotNull("孙七 also asks to be friends", find(friend.getWindow().getDecorView(), "孙七 请求添加你为好友"));
        friend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreement is checked on the server: owner 3 must get a contact whose source is 5.
        assertTrue("62 makes them friends", waitFor(() -> {
            synchronized (server.store) {
                return server.store.where("contacts", "ownerId", 3).stream().anyMatch(r -> r.get("contactSourceId").getAsLong() == 5);
            }
        }, 10000));
        // The invitation is a row of its own in the same list, found by its remark.
        assertTrue(ContactTestBase.waitShown(requests, "欢迎加入示例物流"));
        status(requests, "欢迎加入示例物流").performClick();
        AlertDialog invitation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(invitation.getWindow().getDecorView(), "邀请你加入组织：示例物流有限公司"));
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The invitation row's status text must turn to 已添加 once it is accepted.
        assertTrue(waitFor(() -> "已添加".contentEquals(((TextView) status(requests, "欢迎加入示例物流")).getText()), 10000));
        synchronized (server.store) {
            // Acceptance is stored as an employee row of user 3 in org 2.
            assertTrue(server.store.where("employees", "userId", 3).stream().anyMatch(e -> e.get("orgId").getAsLong() == 2));
        }
        // Finishing the request list returns to main, which is passed to openConversation next.
        requests.finish();

        Activity chat = openConversation(main, "研发中心群");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue(waitFor(() -> find(chat, list, "今天下午三点开需求评审。") != null, 10000));
        View bubble = find(list, "今天下午三点开需求评审。"); // the message itself, not its sender's avatar
        while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
        longPressMenu(bubble, "转发");
        Activity forward = next(ForwardShowAllContactActivity.class);
        EditText key = (EditText) forward.findViewById(R.id.et_search);
        key.setText("孙七");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The local organisation table is read through the app's DAO, and the wait ends when
        // exactly one row with ORG_ID 2 exists.
        assertTrue(waitFor(() -> VPClient.getDao(MpOrgs.class).queryForEq("ORG_ID", 2L).size() == 1, 10000));
    }

    /** The 添加 button of the request row showing the remark. */
    private static View status(Activity requests, String remark) {
        // shown finds a view with the remark; climbing to the AdapterView's child gives its row,
        // so findViewById stays inside that row.
        View row = shown(requests, remark);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        return row.findViewById(R.id.text_status);
    }
}
