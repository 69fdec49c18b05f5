/*
 * Signs in, opens settings from the main toolbar's menu, and logs out through two dialogs. It then
 * checks that the login activity follows, that both earlier activities are finishing, and that the
 * client holds no current user.
 */
package com.dorlaria.sie;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.SIESettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends AppTestBase {

    /** Job 6: settings from the main screen's menu, log out, confirm: the sign-in screen opens and the open screens close. */
    @Test
    public void logoutFromSettingsClosesScreensAndOpensSignIn() {
        Activity main = signIn("zhangsan", "123456");
        assertTrue(main instanceof MainActivity);
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The menu item may not exist yet when signIn returns, and findItem gives null until it
        // does, so the test polls for it before acting.
        assertTrue(waitFor(() -> bar.getMenu().findItem(R.id.action_main_setting) != null, 2000));
        // performIdentifierAction runs the item as if it were tapped, with no flags.
        bar.getMenu().performIdentifierAction(R.id.action_main_setting, 0);
        Activity settings = next(5000);
        assertTrue(settings instanceof SIESettingActivity);

        settings.findViewById(R.id.text_setting_exit).performClick();
        // The exit row opens an AlertDialog with a list, and item 0 is taken as the log-out
        // choice.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The latest dialog is now the confirmation shown after that choice; its left button
        // confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.public_dialog_left).performClick();

        Activity signIn = next(5000);
        assertTrue(signIn.getClass().getName(), signIn instanceof LoginUserActivity);
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertNull(VPClient.getInstance().getCurrentUser());
    }
}
