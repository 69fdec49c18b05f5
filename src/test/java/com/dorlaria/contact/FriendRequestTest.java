package com.dorlaria.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.activity.AddNewFriendActivity;
import com.dorlaria.contact.activity.FriendValidationActivity;
import com.dorlaria.contact.activity.NewFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends ContactTestBase {

    /** New friends → add → find by account → detail → validation → send (501); the other user's tab marks it (NEWFRIEND push),
     *  he sees it (66) and agrees (62), and his tab lists the new friend. */
    @Test
    public void requestIsSeenAndAcceptedByTheOtherUser() {
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        Activity requests = open(main, R.id.rl_contact_new_friend);
        assertTrue(requests instanceof NewFriendActivity);
        assertTrue(waitShown(requests, "我是市场部赵六"));
        shadowOf(requests).clickMenuItem(R.id.add_friend);
        Activity add = next(5000);
        assertTrue(add instanceof AddNewFriendActivity);
        search(add, "zhaoliu");
        assertTrue(waitShown(add, "赵六"));
        tapRow(add, "赵六");
        Activity detail = next(5000);
        assertTrue(waitShown(detail, "添加好友"));
        Activity validation = open(detail, R.id.tv_friend);
        assertTrue(validation instanceof FriendValidationActivity);
        ((EditText) validation.findViewById(R.id.et_remark)).setText("我是张三");
        shadowOf(validation).clickMenuItem(R.id.item_send);
        assertTrue(waitFor(() -> {
            synchronized (server.store) { // 张三's pending request to 赵六
                return server.store.where("friendRequests", "requestUserId", 1).stream().anyMatch(r -> r.get("targetUserId").getAsLong() == 4
                        && "P".equals(r.get("requestStatus").getAsString()) && "我是张三".equals(r.get("requestRemark").getAsString()));
            }
        }, 10000));

        VPClient.getInstance().getLoginManager().logout();
        launch();
        Activity signIn = open(next(10000), R.id.tv_login_switch_account);
        ((EditText) signIn.findViewById(R.id.et_login_account)).setText("zhaoliu");
        ((EditText) signIn.findViewById(R.id.et_login_password)).setText("654321");
        main = contactTab(open(signIn, R.id.btn_login), 0);
        View mark = main.findViewById(R.id.img_contact_have_new_friend);
        assertTrue(waitFor(() -> mark.getVisibility() == View.VISIBLE, 10000));
        requests = open(main, R.id.rl_contact_new_friend);
        assertTrue(waitShown(requests, "我是张三"));
        requests.findViewById(R.id.text_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitShown(requests, "已添加"));
        assertTrue(waitShown(main, "1位联系人"));
        assertEquals(View.GONE, mark.getVisibility());
        assertTrue(shown(main, "张三") != null);
        synchronized (server.store) {
            assertEquals(1, server.store.where("contacts", "ownerId", 4).size());
            assertEquals(1, server.store.where("contacts", "ownerId", 4).get(0).get("contactSourceId").getAsLong());
        }
    }
}
