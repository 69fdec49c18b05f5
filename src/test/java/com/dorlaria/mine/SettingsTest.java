/*
 * Walks the settings screen's rows in one test, each block using one row and checking its lasting
 * effect. The blocks cover notice preferences read by a new MsgNoticeUtil, the image cache file
 * deleted, the up-to-date toast, the about screen's QR bitmap, and the feedback stored on the
 * server. The settings activity stays open throughout, so each block starts from it.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.appshop.AppFeedbackActivity;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.manager.MsgNoticeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /** The settings rows from the main screen's menu: notices, do-not-disturb, cache, update check, about (363), feedback (362, 24). */
    @Test
    public void settingsRows() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        Activity settings = MineInfoTest.openSettings(main);

        // new-message notice off, do-not-disturb on: kept for the user's next start
        settings.findViewById(R.id.reallayout_setting_msg_notice).performClick();
        ((Switch) next(NewMsgNoticeActivity.class).findViewById(R.id.switch_new_msg_notice)).setChecked(false);
        settings.findViewById(R.id.reallayout_setting_msg_bannotice).performClick();
        next(BanNoticeActivity.class).findViewById(R.id.reallayout_bannotice_title).performClick();
        // The do-not-disturb choices come up as the list of the latest AlertDialog; item 0 is the
        // one expected to set status "Y".
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // A new instance stands for the next start. The checks pass only if both choices were
        // stored where a fresh instance reads them.
        MsgNoticeUtil nextStart = new MsgNoticeUtil();
        assertFalse(nextStart.isNewMsgNotice());
        assertEquals("Y", nextStart.getStatusBanNotice());

        // clear cache: the image cache goes
        File cached = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, "a.jpg");
        // The parent directories must exist for createNewFile to work, and the assertion makes
        // sure the file is really there before clearing.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.reallayout_setting_clear_cache).performClick();
        // The left button of the shared dialog is pressed as the confirming choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_left).performClick();
        assertFalse(cached.exists());

        // check for a new version: the release service has no newer build than this one
        settings.findViewById(R.id.reallayout_setting_check_new_version).performClick();
        // The latest toast must equal the already-up-to-date string resource, polled because the
        // version check answers later.
        assertTrue(waitFor(() -> settings.getString(R.string.toast_upgrade_lastest_current).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // about: the client's download address as a QR code (363)
        settings.findViewById(R.id.reallayout_setting_about).performClick();
        ImageView qr = (ImageView) next(AboutActivity.class).findViewById(R.id.img_about_qrcode);
        // The QR code is set after the screen opens; a BitmapDrawable in the image view marks it
        // done.
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 10000));

        // feedback on the client (362 -> its version, 24 keeps the text)
        settings.findViewById(R.id.reallayout_setting_feedback).performClick();
        Activity feedback = next(AppFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("消息偶尔延迟");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertTrue(waitFor(feedback::isFinishing, 10000));
        // Both fields are joined into one string so a single assertion checks them. The first
        // feedback row must carry appHisId 3001 and the typed text.
        assertEquals("3001 消息偶尔延迟", Store.num(server.store.table("feedbacks").get(0), "appHisId") + " "
                + Store.str(server.store.table("feedbacks").get(0), "content"));
    }
}
