/*
 * Drives the app shop under Robolectric against the stub server, from the home grid through the
 * shop list and the app's detail to rating, installing, opening and deleting one hybrid app. Each
 * screen is reached from the one before it through next(), so the steps must run in this order.
 * Every step is checked on both sides: on screen, and in the stub server's appComments and
 * installs tables. The install state read after Setup and after deleting depends on those taps
 * having reached the server.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.file.FilePathConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

import static com.dorlaria.appshop.H5AppTest.appView;
import static com.dorlaria.appshop.H5AppTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShopTest extends AppTestBase {

    /** Home → shop list (25) → detail (23) with comments, a new rating (22) → Setup (201, 77): the hybrid app is
     * downloaded and unzipped, joins the home grid and opens from it; deleting it (78) takes it off again. */
    @Test
    public void shopDetailInstallOpenAndRemove() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // app files in this test's own folder
        final Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        // Waiting for 报销 first makes sure the grid has loaded, so the absence check below cannot
        // pass on an empty grid.
        assertNotNull(waitForText(main, "报销"));
        assertTrue(find(main.getWindow().getDecorView(), "考勤") == null);
        main.findViewById(R.id.ll_more_app).performClick();
        Activity shop = next(5000);
        assertNotNull("the shop lists the app", waitForText(shop, "考勤"));
        ListView list = (ListView) shop.findViewById(R.id.lv_listview);
        // There is no upper bound on the scan, so the list must hold an app named 考勤; the
        // waitForText above shows it does.
        int pos = 0;
        while (!"考勤".equals(((com.dorlaria.beans.gen.MpAppHisV) list.getAdapter().getItem(pos)).appName)) pos++;
        // ListView children cover only the visible rows, so the position is shifted by the first
        // visible one: pos 3 with row 0 on top is child 3.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);

        final Activity detail = next(5000);
        assertNotNull("the detail shows the seeded comment", waitForText(detail, "打卡很方便"));
        detail.findViewById(R.id.tv_to_adjustment).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rating_score)).setRating(4);
        ((EditText) rate.findViewById(R.id.ajustment_ed)).setText("界面清楚");
        rate.findViewById(R.id.sure_tv).performClick();
        assertNotNull("the new comment is shown after the reload", waitForText(detail, "界面清楚"));
        // Two rows for app 306 means one seeded comment plus the one just sent.
        assertEquals(2, server.store.where("appComments", "appId", 306).size());

        TextView setup = (TextView) detail.findViewById(R.id.btn_download);
        // The setup label shows the app is not yet installed for this user.
        assertEquals(detail.getString(R.string.shop_list_operation_setup), setup.getText().toString());
        setup.performClick();
        // Waits on the main screen, not the detail, because the install shows up as a new tile on
        // the home grid.
        final TextView tile = waitForText(main, "考勤");
        assertNotNull("the installed app joins the home grid", tile);
        File index = new File(FilePathConstants.HYBRIDROOTPATH + "3061/index.html");
        // The unzipped files must not land under /data/, which the mounted external storage set
        // above allows.
        assertTrue(index.getPath(), !index.getPath().startsWith("/data/"));
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("今日打卡"));
        assertEquals("Y", installStatus(306));

        tile.performClick();
        Activity h5 = next(5000);
        assertEquals("file://" + index.getPath(), shadowOf((WebView) appView((H5Activity) h5).getView()).getLastLoadedUrl());

        ((View) tile.getParent()).findViewById(R.id.img_app_icon).performLongClick(); // edit state: delete tips
        final View[] tip = new View[1];
        // The one-element array lets the lambda hand out the view it found. The tile is looked up
        // again on each poll because the grid can redraw in edit state.
        waitFor(() -> (tip[0] = ((View) waitForText(main, "考勤").getParent()).findViewById(R.id.img_tip)).getVisibility() == View.VISIBLE, 5000);
        tip[0].performClick();
        // 报销 must still show, so the missing 考勤 tile means a deletion and not an empty grid.
        assertTrue("deleted from the grid", waitFor(() -> waitForText(main, "报销") != null && find(main.getWindow().getDecorView(), "考勤") == null, 5000));
        assertTrue(waitFor(() -> "N".equals(installStatus(306)), 5000));
    }

    /**
     * Scans user 1's install rows for the app. It returns an empty string when there is none, so a
     * Y or N comparison fails instead of throwing.
     */
    private String installStatus(long appId) {
        for (com.google.gson.JsonObject r : server.store.where("installs", "userId", 1)) {
            if (Store.num(r, "appId") == appId) return Store.str(r, "installStatus");
        }
        return "";
    }
}
