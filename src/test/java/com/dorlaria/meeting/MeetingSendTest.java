/*
 * Drives the meeting booking form, detail screen and edit screens against the stub server, then
 * reads the stored meeting and lisi's messages. The first test books a meeting and checks the
 * stored row and the detail labels. It then renames the meeting, moves its start, shortens it to
 * one hour and cancels it, polling each edit screen until it finishes before the next menu item is
 * used. The second test only opens a booked meeting's detail screen and checks for a database file
 * under external storage.
 */
package com.dorlaria.meeting;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.meeting.activity.AddressActivity;
import com.dorlaria.meeting.activity.MeetingAddressActivity;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingSendTest extends MeetingTestBase {

    /** zhangsan books a 90-minute meeting with lisi in room 301 in the meeting app, finds it under 未开始 with its duration, opens it, renames it, moves its start (its duration kept), changes its duration and cancels it; lisi is told. */
    @Test
    public void appointmentIsSentListedShownChangedAndCancelled() throws Exception {
        Activity main = signInAs("zhangsan", 1);
        Activity form = newMeeting(main, R.string.meeting_deal_menu);
        pick(form, "李四"); // the picker opens by itself
        String subject = ((EditText) form.findViewById(R.id.meeting_group_title)).getText().toString();
        form.findViewById(R.id.meeting_gropu_dur_time).performClick();
        ((NumberPicker) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(2); // 1.5小时
        // Confirms the duration dialog with the value just set.
        yes();
        form.findViewById(R.id.meeting_group_address).performClick();
        Activity rooms = next(AddressActivity.class);
        tap(waitShown(rooms, rooms.getWindow().getDecorView(), "301会议室", 10000));
        // The chosen room comes back to the form only through this hand-back of the room screen's
        // result.
        shadowOf(form).receiveResult(rooms.getIntent(), shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        form.findViewById(R.id.call_group_meeting_tv).performClick();
        yes();
        // The form finishing is the sign that the booking was sent.
        assertTrue(waitFor(form::isFinishing, 10000));
        long meetingId;
        synchronized (server.store) {
            JsonObject m = lastMeeting();
            assertEquals(subject, Store.str(m, "meetingSubject"));
            assertEquals(1911, Store.num(m, "roomId"));
            meetingId = Store.num(m, "meetingId");
            List<JsonObject> toLisi = server.store.where("messages", "toId", 2);
            // Only the newest message to user 2 is checked.
            assertEquals("MEETINGCALL", Store.str(toLisi.get(toLisi.size() - 1), "msgType")); // lisi is told
        }

        MeetingDetailActivity detail = detailOfNotBegun(main, subject);
        // The 90 minutes chosen on the form is shown split into hours and minutes.
        assertEquals("1小时30分钟", ((TextView) detail.findViewById(R.id.meeting_detail_dur_time)).getText().toString());
        assertEquals("301会议室", ((TextView) detail.findViewById(R.id.meeting_detail_address)).getText().toString());
        detail.findViewById(R.id.meeting_detail_address_img).performClick();
        Activity room = next(MeetingAddressActivity.class);
        assertTrue(shown(room, "总部大楼3楼东侧") != null);
        // menu clicks the detail screen's menu item, then taps the item in the pop-up list.
        menu(detail, R.string.meeting_detail_dialog_update_meeting_info);
        Activity edit = next(5000);
        ((EditText) edit.findViewById(R.id.meeting_group_title)).setText("需求评审");
        edit.findViewById(R.id.update_meeting_tv).performClick();
        assertTrue(waitFor(edit::isFinishing, 10000));
        menu(detail, R.string.meeting_detail_dialog_update_meeting_time_info);
        Activity start = next(5000);
        start.findViewById(R.id.meeting_gropu_date).performClick();
        yes(); // the picker's start, the duration left as it is
        // The save is only clicked once the date dialog is gone.
        assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        shadowOf(start).clickMenuItem(R.id.item_more);
        assertTrue(waitFor(start::isFinishing, 10000));
        synchronized (server.store) {
            // Moving the start leaves the stored duration at the 90 booked.
            assertEquals("moving keeps the duration", 90, Store.num(server.store.find("meetings", "meetingId", meetingId), "duration"));
        }
        menu(detail, R.string.meeting_detail_dialog_update_meeting_time_info);
        Activity retime = next(5000);
        retime.findViewById(R.id.meeting_gropu_dur_time).performClick();
        ((NumberPicker) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(1); // 1小时
        yes();
        // Waits for the label to show the new choice, so the save below reads 60 minutes and not
        // 90.
        assertTrue(waitFor(() -> "1小时".contentEquals(((TextView) retime.findViewById(R.id.meeting_gropu_dur_time)).getText()), 5000));
        shadowOf(retime).clickMenuItem(R.id.item_more);
        assertTrue(waitFor(retime::isFinishing, 10000));
        menu(detail, R.string.meeting_detail_dialog_cacel_meeting);
        // Confirms the cancel dialog.
        yes();
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                JsonObject m = server.store.find("meetings", "meetingId", meetingId);
                return "CANCEL".equals(Store.str(m, "meetingStatus")) && "需求评审".equals(Store.str(m, "meetingSubject"))
                        && Store.num(m, "duration") == 60;
            }
        }, 10000));
        synchronized (server.store) { // lisi is told of the new time, then of the cancelling
            List<JsonObject> toLisi = server.store.where("messages", "toId", 2);
            // The notice about the last time change comes second-to-last and carries the new
            // subject, which shows the rename reached the server first.
            JsonObject moved = toLisi.get(toLisi.size() - 2), cancelled = toLisi.get(toLisi.size() - 1);
            assertEquals("MEETINGNOTICE", Store.str(moved, "msgType"));
            assertTrue(Store.str(moved, "displayText").startsWith("张三修改了会议时间：需求评审"));
            assertEquals("MEETINGNOTICE", Store.str(cancelled, "msgType"));
            assertEquals("张三取消了会议：需求评审", Store.str(cancelled, "displayText"));
        }
    }

    /** Opening a booked meeting's detail screen leaves zhangsan's database off the shared storage other apps can read. */
    @Test
    public void detailKeepsTheDatabaseOffSharedStorage() throws Exception {
        Activity main = signInAs("zhangsan", 1);
        book("预算会");
        // Opening the detail screen is the only step taken before the file check.
        detailOfNotBegun(main, "预算会");
        // Only this one path is checked, so a database written anywhere else would not fail the
        // test.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "vplus/vp_1.db").exists());
    }
}
