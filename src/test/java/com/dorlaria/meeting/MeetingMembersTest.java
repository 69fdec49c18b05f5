/*
 * On a booked meeting's member screen, adds wangwu (user 3) through the add tile and the contact
 * picker. It then removes lisi (user 2, the member book puts in) through the remove tile and its
 * confirm menu. Each change is checked in the server's meetingMembers rows through member.
 */
package com.dorlaria.meeting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dorlaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingMembersTest extends MeetingTestBase {

    /** On a booked meeting's 修改参会人 screen zhangsan sees lisi in the grid, adds wangwu and removes lisi (763). */
    @Test
    public void ownerAddsOneMemberAndRemovesAnother() throws Exception {
        Activity main = signInAs("zhangsan", 1);
        long meetingId = book("预算会");
        Activity detail = detailOfNotBegun(main, "预算会");
        menu(detail, R.string.meeting_detail_dialog_update_meeting_member);
        Activity members = next(5000);
        assertTrue(find(root(members), "李四") != null);
        RecyclerView grid = members.findViewById(R.id.recyviewchat_info_group_memeber);

        // The grid's second-to-last child is taken as the add tile and its last child as the
        // remove tile.
        grid.getChildAt(grid.getChildCount() - 2).performClick(); // the add tile
        pick(members, "王五");
        // The server is only read once the latest dialog has closed.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000)); // the mask of 763 goes
        synchronized (server.store) {
            assertTrue(member(meetingId, 3) != null);
        }

        root(members);
        grid.getChildAt(grid.getChildCount() - 1).performClick(); // the remove tile
        Activity remove = next(5000);
        tap(root(remove), "李四");
        shadowOf(remove).clickMenuItem(R.id.menu_group_member_confirm);
        // The remove screen's result reaches the member screen only through this hand-back.
        shadowOf(members).receiveResult(remove.getIntent(), shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                // lisi must be gone while wangwu stays, so removing the wrong member fails the
                // test.
                return member(meetingId, 2) == null && member(meetingId, 3) != null;
            }
        }, 10000));
    }
}
