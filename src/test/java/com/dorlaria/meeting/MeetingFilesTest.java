/*
 * Runs the meeting file screen end to end against the stub server. A meeting is first booked
 * through book, and two small text files are written to external storage. Each file is added
 * through the file picker, and the picker's result is handed back to the file screen by hand. Each
 * file is then deleted by a long press into edit mode, its row's delete mark and the confirm
 * dialog. After each step the server's meetingFiles rows are checked under the store's lock, and
 * the screen is polled until a deleted name is no longer shown.
 */
package com.dorlaria.meeting;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.meeting.activity.MeetingFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingFilesTest extends MeetingTestBase {

    /** From a booked meeting's detail screen zhangsan adds a file (upload, then 770), sees it listed, and deletes it (1061);
     *  a second file added beside it is then deleted in turn, through the same confirm dialog, and it is that file that goes. */
    @Test
    public void fileIsAddedListedAndDeleted() throws Exception {
        Activity main = signInAs("zhangsan", 1);
        long meetingId = book("季度会");
        // The four CJK characters take three bytes each in UTF-8, so the file holds 4 × 3 = 12
        // bytes, the fileSize asserted below.
        Files.write(new File(Environment.getExternalStorageDirectory(), "agenda.txt").toPath(), "一、预算".getBytes("UTF-8"));
        detailOfNotBegun(main, "季度会").findViewById(R.id.meeting_filse_tv).performClick();
        Activity files = next(MeetingFileActivity.class);
        files.findViewById(R.id.add_file_img).performClick();
        Activity picker = next(FilePickerActivity.class);
        tap(waitShown(picker, picker.getWindow().getDecorView(), "agenda.txt", 10000));
        // The picker's result code and intent are delivered to the file screen through its shadow,
        // which is how the upload starts.
        shadowOf(files).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View row = waitShown(files, files.getWindow().getDecorView(), "agenda.txt", 20000);
        assertTrue(row != null);
        // The store is read while holding its monitor, as every check in these tests does, so no
        // other writer changes it partway through.
        synchronized (server.store) {
            assertEquals(1, server.store.where("meetingFiles", "meetingId", meetingId).size());
            assertEquals(12, Store.num(server.store.where("meetingFiles", "meetingId", meetingId).get(0), "fileSize")); // its 12 bytes
        }

        Files.write(new File(Environment.getExternalStorageDirectory(), "minutes.txt").toPath(), "纪要".getBytes("UTF-8"));
        files.findViewById(R.id.add_file_img).performClick();
        Activity picker2 = next(FilePickerActivity.class);
        tap(waitShown(picker2, picker2.getWindow().getDecorView(), "minutes.txt", 10000));
        shadowOf(files).receiveResult(picker2.getIntent(), shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        assertTrue(waitShown(files, files.getWindow().getDecorView(), "minutes.txt", 20000) != null);

        // The order matters: agenda.txt goes first, so the second pass runs with one row already
        // gone.
        for (String name : new String[]{"agenda.txt", "minutes.txt"}) { // the second delete reuses the confirm dialog
            row = shown(files, name);
            while (!row.isLongClickable()) row = (View) row.getParent();
            row.performLongClick(); // edit mode: each row gets its delete mark
            // The row is looked up again after edit mode starts, because the view found before the
            // long press may have been replaced.
            root(files);
            row = shown(files, name);
            while (!row.isLongClickable()) row = (View) row.getParent();
            // img_tip is the delete mark inside that same row, so the name picked by the loop
            // decides which file goes.
            row.findViewById(R.id.img_tip).performClick();
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), files.getString(R.string.shop_delete_tip));
            assertTrue(name + " is still among the meeting's files", waitFor(() -> {
                synchronized (server.store) {
                    return server.store.where("meetingFiles", "meetingId", meetingId).stream().noneMatch(f -> name.equals(Store.str(f, "fileName")));
                }
            }, 10000));
            assertTrue(waitFor(() -> shown(files, name) == null, 10000));
        }
        // With both passes done, the meeting must have no file rows left.
        synchronized (server.store) {
            assertTrue(server.store.where("meetingFiles", "meetingId", meetingId).isEmpty());
        }
    }
}
