/*
 * Checks that the mine tab's organisation label belongs to the signed-in user. It must still show
 * his company after he views the detail of a user from another company. That detail is reached
 * through the add-friend search.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.activity.AddNewFriendActivity;
import com.dorlaria.contact.activity.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StrangerDetailTest extends ContactTestBase {

    /** 孙七 (示例物流有限公司) opens 王五's detail from 添加好友 (67 for 王五); his mine tab still shows his own organisation. */
    @Test
    public void mineTabKeepsTheUsersOrganisation() {
        Activity main = signIn("sunqi", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        TextView org = (TextView) main.findViewById(R.id.tv_org);
        // getText returns a CharSequence, hence contentEquals; the label fills in later, so the
        // test waits up to 15 seconds.
        assertTrue(waitFor(() -> "示例物流有限公司".contentEquals(org.getText()), 15000));

        Activity requests = open(contactTab(main, 0), R.id.rl_contact_new_friend);
        shadowOf(requests).clickMenuItem(R.id.add_friend);
        Activity add = next(AddNewFriendActivity.class);
        search(add, "wangwu");
        assertTrue(waitShown(add, "王五"));
        tapRow(add, "王五");
        Activity detail = next(UserDetailActivity.class);
        assertTrue(waitShown(detail, "示例科技有限公司"));
        // The three screens close from the newest back so that the main activity is on top again
        // before the mine tab is tapped.
        detail.finish();
        add.finish();
        requests.finish();

        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        // The same TextView is read again, without waiting, so the label must already hold the
        // user's own company and not the 示例科技有限公司 just shown.
        assertEquals("示例物流有限公司", org.getText().toString());
    }
}
