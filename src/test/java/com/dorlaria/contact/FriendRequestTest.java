/*
 * Follows friend requests across two accounts against the stub server. The first user refuses one
 * seeded request, reopens the list to check its order, then finds another user by account and
 * sends a request with a remark; the test waits until the server stores it as pending. It then
 * logs out, relaunches and signs in as the receiver, whose contacts tab shows the new-request
 * mark. Accepting adds the friend and clears the mark, and the server holds exactly one contact
 * for the receiver.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.activity.AddNewFriendActivity;
import com.dorlaria.contact.activity.FriendValidationActivity;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends ContactTestBase {

    /** New friends: 张三 refuses 孙七's request (65), which keeps its place by date when he comes back; → add → find by account
     *  → detail → validation → send (501); the other user's tab marks it (NEWFRIEND push), he sees it (66) and agrees (62),
     *  and his tab lists the new friend. */
    @Test
    public void requestIsSeenAndAcceptedByTheOtherUser() {
        synchronized (server.store) { // two older requests to 张三 than 赵六's (2024-02-03): 孙七's, and 王五's before it
            // Both seeded rows are pending (P) and aimed at user 1, the account signed in below.
            server.store.table("friendRequests").add(JsonParser.parseString("{\"requestId\":1211,\"targetUserId\":1,\"requestUserId\":5,\"requestUserName\":\"孙七\","
                    + "\"requestDate\":\"2024-02-02 09:00:00\",\"requestStatus\":\"P\",\"requestRemark\":\"我是孙七\"}").getAsJsonObject());
            server.store.table("friendRequests").add(JsonParser.parseString("{\"requestId\":1212,\"targetUserId\":1,\"requestUserId\":3,\"requestUserName\":\"王五\","
                    + "\"requestDate\":\"2024-02-01 09:00:00\",\"requestStatus\":\"P\",\"requestRemark\":\"我是王五\"}").getAsJsonObject());
        }
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        Activity requests = open(main, R.id.rl_contact_new_friend);
        assertTrue(requests instanceof NewFriendActivity);
        assertTrue(waitShown(requests, "我是孙七"));
        View row = shown(requests, "我是孙七");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        // Climbing to the ListView row keeps findViewById inside that request's row, so the status
        // button tapped belongs to this request.
        row.findViewById(R.id.text_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button refuses, and the row then shows 已拒绝.
        assertTrue(waitShown(requests, "已拒绝"));
        // Finishing and reopening rebuilds the list, so the order checked next comes from a fresh
        // load.
        requests.finish();
        requests = open(main, R.id.rl_contact_new_friend);
        // Waiting for another request's remark ensures the reloaded list has been filled.
        assertTrue(waitShown(requests, "我是市场部赵六"));
        ListView list = (ListView) requests.findViewById(R.id.list_new_friend);
        // A smaller position is higher in the list, so the refused request must keep its place by
        // date and not move below the older one.
        assertTrue("孙七's request still above 王五's older one", list.getPositionForView(shown(requests, "我是孙七")) < list.getPositionForView(shown(requests, "我是王五")));
        shadowOf(requests).clickMenuItem(R.id.add_friend);
        Activity add = next(5000);
        assertTrue(add instanceof AddNewFriendActivity);
        // The account name is typed and the keyboard's search action fired.
        search(add, "zhaoliu");
        assertTrue(waitShown(add, "赵六"));
        tapRow(add, "赵六");
        Activity detail = next(5000);
        assertTrue(waitShown(detail, "添加好友"));
        // On a non-friend's detail screen tv_friend is the add button, and it opens the validation
        // screen.
        Activity validation = open(detail, R.id.tv_friend);
        assertTrue(validation instanceof FriendValidationActivity);
        ((EditText) validation.findViewById(R.id.et_remark)).setText("我是张三");
        shadowOf(validation).clickMenuItem(R.id.item_send);
        // The send completes in the background, so the test polls the store for a pending request
        // from user 1 to user 4 that carries the typed remark.
        assertTrue(waitFor(() -> {
            synchronized (server.store) { // 张三's pending request to 赵六
                return server.store.where("friendRequests", "requestUserId", 1).stream().anyMatch(r -> r.get("targetUserId").getAsLong() == 4
                        && "P".equals(r.get("requestStatus").getAsString()) && "我是张三".equals(r.get("requestRemark").getAsString()));
            }
        }, 10000));

        // After logout, a fresh launch leads through the switch-account entry to the account form.
        VPClient.getInstance().getLoginManager().logout();
        launch();
        Activity signIn = open(next(10000), R.id.tv_login_switch_account);
        ((EditText) signIn.findViewById(R.id.et_login_account)).setText("zhaoliu");
        ((EditText) signIn.findViewById(R.id.et_login_password)).setText("654321");
        // The receiver has no contacts yet, so the tab must read 0.
        main = contactTab(open(signIn, R.id.btn_login), 0);
        View mark = main.findViewById(R.id.img_contact_have_new_friend);
        assertTrue(waitFor(() -> mark.getVisibility() == View.VISIBLE, 10000));
        requests = open(main, R.id.rl_contact_new_friend);
        assertTrue(waitShown(requests, "我是张三"));
        // findViewById returns the first text_status on the screen, which the test relies on being
        // the button of the first user's request.
        requests.findViewById(R.id.text_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitShown(requests, "已添加"));
        assertTrue(waitShown(main, "1位联系人"));
        // Checked without waiting, because 1位联系人 has already shown by this point.
        assertEquals(View.GONE, mark.getVisibility());
        assertTrue(shown(main, "张三") != null);
        synchronized (server.store) {
            // The server stores exactly one contact for owner 4, pointing to user 1.
            assertEquals(1, server.store.where("contacts", "ownerId", 4).size());
            assertEquals(1, server.store.where("contacts", "ownerId", 4).get(0).get("contactSourceId").getAsLong());
        }
    }
}
