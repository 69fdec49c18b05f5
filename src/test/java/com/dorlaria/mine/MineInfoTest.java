/*
 * Tests profile editing and holds three static helpers that other tests reuse. openProfile signs
 * in and waits until the profile shows the server's company. chooseEdit presses the toolbar's edit
 * item and taps an entry of the action sheet that appears. openSettings reaches the settings
 * screen through the main toolbar menu. The test itself edits the signature, saves through the
 * same toolbar item once its title reads as save, and checks the server's users row and the
 * activity's result.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.FuHaiMineInfoActivity;
import com.dorlaria.widget.ActionSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineInfoTest extends AppTestBase {

    /** Mine tab -> profile (67) -> edit -> new signature -> save: the server keeps it (361). */
    @Test
    public void profileEditIsStoredOnServer() {
        final Activity info = openProfile();
        Toolbar bar = (Toolbar) info.findViewById(R.id.toolbar_actionbar);
        // Entry 0 switches the profile fields into edit mode, so the signature field is enabled
        // afterwards.
        chooseEdit(info, 0);
        EditText signature = (EditText) info.findViewById(com.dorlaria.R.id.et_signture);
        assertTrue(signature.isEnabled());
        signature.setText("今天也要加油");
        // One menu item serves for both edit and save. The test waits until its title equals the
        // save string before pressing it again.
        assertTrue(waitFor(() -> info.getString(R.string.save).contentEquals(bar.getMenu().findItem(R.id.item_edit).getTitle()), 5000));
        bar.getMenu().performIdentifierAction(R.id.item_edit, 0);

        // The field turning disabled again marks the save as done; only then is the store read.
        assertTrue(waitFor(() -> !signature.isEnabled(), 10000));
        // Read back from the users row with userId 1, the account signed in here.
        assertEquals("今天也要加油", Store.str(server.store.find("users", "userId", 1), "signature"));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    /** Signs zhangsan in and opens his profile from the mine tab, once the server's answer (67) shows. */
    static Activity openProfile() {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        main.findViewById(R.id.ll_user_info).performClick();
        final Activity info = next(FuHaiMineInfoActivity.class);
        final EditText company = (EditText) info.findViewById(R.id.et_company);
        // The company field holding the server's value shows that the profile has loaded, so
        // callers get a filled screen.
        assertTrue(waitFor(() -> "示例科技有限公司".contentEquals(company.getText()), 10000));
        return info;
    }

    /** The toolbar's edit item, then the action sheet's choice (0 edit personal info, 1 修改手机号). */
    static void chooseEdit(Activity info, int index) {
        ((Toolbar) info.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.item_edit, 0);
        final android.support.v4.app.FragmentManager fm = ((FuHaiMineInfoActivity) info).getSupportFragmentManager();
        // The sheet is shown as a fragment, so the wait ends when the fragment manager holds one.
        assertTrue(waitFor(() -> !fm.getFragments().isEmpty(), 5000));
        // The option rows are the first child of the first child of the dialog's content view, and
        // index picks among them by position.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ((ActionSheet) fm.getFragments().get(0)).getDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(index).performClick();
    }

    /** The main screen's menu -> settings. */
    static Activity openSettings(Activity main) {
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The settings menu item may be added after the activity appears, hence the short wait
        // before performing it.
        assertTrue(waitFor(() -> bar.getMenu().findItem(R.id.action_main_setting) != null, 2000));
        bar.getMenu().performIdentifierAction(R.id.action_main_setting, 0);
        return next(com.dorlaria.sie.activity.SIESettingActivity.class);
    }
}
