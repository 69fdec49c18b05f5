package com.dorlaria.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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

    /** New friends: 王五 agrees to 孙七's invitation to 示例物流有限公司 (1163); when a screen next asks for his organisations (69,
     *  here the forward screen's search), the contacts tab keeps them, the new one with them. */
    @Test
    public void acceptedInvitationAddsTheOrganisation() {
        Activity main = ContactTestBase.contactTab(signIn("wangwu", "123456"), 2);
        Activity requests = ContactTestBase.open(main, R.id.rl_contact_new_friend);
        assertTrue(ContactTestBase.waitShown(requests, "欢迎加入示例物流"));
        requests.findViewById(R.id.text_status).performClick();
        AlertDialog invitation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(invitation.getWindow().getDecorView(), "邀请你加入组织：示例物流有限公司"));
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ContactTestBase.waitShown(requests, "已添加"));
        synchronized (server.store) {
            assertTrue(server.store.where("employees", "userId", 3).stream().anyMatch(e -> e.get("orgId").getAsLong() == 2));
        }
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
        assertTrue(waitFor(() -> VPClient.getDao(MpOrgs.class).queryForEq("ORG_ID", 2L).size() == 1, 10000));
    }
}
