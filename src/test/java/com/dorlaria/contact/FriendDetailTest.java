/*
 * Signs in, opens a contact's detail screen from the contacts tab, sets a remark name through the
 * input dialog and then deletes the contact through a confirmation dialog. It checks both the main
 * screen's list and the stored contact row on the stub server.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest extends ContactTestBase {

    /** A contact's detail from the list: a remark name (422) renames him in the list; deleting him (381) drops him. */
    @Test
    public void remarkThenDeleteFriend() {
        // 2 is the contact total the tab must show before the test goes on.
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        tapRow(main, "李四");
        Activity detail = next(5000);
        assertTrue(waitShown(detail, "删除好友"));
        detail.findViewById(R.id.ll_add_remark).performClick();
        // The latest dialog is the remark input that the tap just opened.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_input)).setText("小李");
        remark.findViewById(R.id.tv_right_btn).performClick();
        assertTrue(waitShown(main, "小李"));

        detail.findViewById(R.id.tv_friend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the tab's total falls from 2 to 1, and the detail screen's button turns
        // into the add action.
        assertTrue(waitShown(main, "1位联系人"));
        assertTrue(waitShown(detail, "添加好友"));
        // The server store is read under its own lock; contact 501 must keep the remark and carry
        // status D.
        synchronized (server.store) {
            JsonObject row = server.store.find("contacts", "contactId", 501);
            assertEquals("小李", row.get("remarkName").getAsString());
            assertEquals("D", row.get("contatStatus").getAsString());
        }
    }
}
