/*
 * Walks through local groups of contacts. It opens the screen from the contacts tab, checks the
 * fixed groups and adds a group through the name dialog. It opens that group, adds a friend picked
 * on a multi-choice list, and checks the member list and the group's count. It then adds a second
 * group, deletes the first through its row's swipe menu and adds a third, expecting the second to
 * stay. addGroup holds the shared add-and-wait steps.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.activity.LocalGroupListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalGroupTest extends ContactTestBase {

    /** Contacts → local groups: the fixed groups, a new group, a friend put into it, the group's count; after a delete a new group is added. */
    @Test
    public void newGroupGetsAMember() {
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        Activity groups = open(main, R.id.rl_contact_local_group);
        assertTrue(groups instanceof LocalGroupActivity);
        assertTrue(waitShown(groups, "常用联系人"));
        assertNotNull(shown(groups, "客户"));
        addGroup(groups, "项目组");

        tapRow(groups, "项目组");
        Activity members = next(5000);
        assertTrue(members instanceof LocalGroupListActivity);
        shadowOf(members).clickMenuItem(R.id.item_add);
        Activity pick = next(5000);
        assertTrue(waitShown(pick, "小王"));
        ListView friends = (ListView) pick.findViewById(R.id.list_contact);
        friends.setItemChecked(friends.getPositionForView(shown(pick, "小王")), true); // 王五, by his remark name
        // The picker's confirm item sets its activity result, which is read from the shadow below.
        shadowOf(pick).clickMenuItem(R.id.action_image_selected);
        ShadowActivity picked = shadowOf(pick);
        // The picker's result code and intent are passed to the members screen through
        // receiveResult, as a return from startActivityForResult would be.
        shadowOf(members).receiveResult(pick.getIntent(), picked.getResultCode(), picked.getResultIntent());
        assertTrue(waitShown(members, "小王"));
        // Only the picked friend joins, and an unpicked friend stays out.
        assertTrue(shown(members, "李四") == null);
        // The count is read from the group's row in the groups screen, which is still alive
        // beneath the members screen.
        View row = (View) shown(groups, "项目组").getParent();
        assertEquals("(1)", ((TextView) row.findViewById(R.id.tv_group_num)).getText().toString());

        addGroup(groups, "研发伙伴");
        View item = shown(groups, "项目组"); // swiped open: its menu's second item deletes
        while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
        ((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(1).performClick();
        // The deleted group must leave the list before another is added.
        assertTrue(waitFor(() -> shown(groups, "项目组") == null, 5000));
        addGroup(groups, "供应商");
        // After the delete, adding a new group must leave 研发伙伴 listed.
        assertNotNull(shown(groups, "研发伙伴"));
    }

    /**
     * Opens the add item, types the name into the input dialog, confirms with its right button and
     * waits until the name is listed.
     */
    private static void addGroup(Activity groups, String tagName) {
        shadowOf(groups).clickMenuItem(R.id.item_add);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_input)).setText(tagName);
        name.findViewById(R.id.tv_right_btn).performClick();
        assertTrue(waitShown(groups, tagName));
    }
}
