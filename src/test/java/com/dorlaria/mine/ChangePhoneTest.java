/*
 * Changes user 1's phone number from the profile's edit screen. It checks that the server's users
 * row and the app's current user both end up with the new number.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.UpdateUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest extends AppTestBase {

    /** Profile -> edit -> 修改手机号 -> a new number -> done: the server keeps it (361) and so does the current user. */
    @Test
    public void phoneNumberChangeIsStored() {
        Activity info = MineInfoTest.openProfile();
        MineInfoTest.chooseEdit(info, 1);
        Activity edit = next(UpdateUserInfoActivity.class);
        EditText number = (EditText) edit.findViewById(com.dorlaria.R.id.user_info_ed);
        // The field starts filled with the number already stored, which shows the edit screen
        // loaded the user.
        assertEquals("13800000001", number.getText().toString());
        number.setText("13900001111");
        // item_more is the save action, and nothing is sent before it.
        shadowOf(edit).clickMenuItem(com.dorlaria.R.id.item_more);
        // Polls the server row first, then the in-memory user on the next line, each with its own
        // timeout.
        assertTrue("stored", waitFor(() -> "13900001111".equals(Store.str(server.store.find("users", "userId", 1), "telNo")), 10000));
        assertTrue("the current user's", waitFor(() -> "13900001111".equals(VPClient.getInstance().getCurrentUser().telNo), 5000));
    }
}
