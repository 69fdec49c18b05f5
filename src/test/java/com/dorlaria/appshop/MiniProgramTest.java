/*
 * Checks the mini program screen with WeChat absent, as it is under Robolectric. The test reaches
 * 小程序 from the home tab, enters an id and taps open, then reads the latest alert dialog. Its
 * message must equal the app's no_install_weixin_tip string.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.activity.MiniProgramActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest extends AppTestBase {

    /** Home tab → 小程序: opening a mini program on a phone without WeChat says that WeChat is missing. */
    @Test
    public void miniProgramWithoutWeChatSaysSo() {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "小程序"));
        Activity mini = next(MiniProgramActivity.class);
        ((EditText) mini.findViewById(R.id.et_id)).setText("gh_3f2a91c07d15");
        mini.findViewById(R.id.tv_open).performClick();
        // The open tap is expected to show the dialog at once, so no wait comes before reading it.
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing against the string resource keeps the check valid in any locale the resources
        // hold.
        assertEquals(mini.getString(R.string.no_install_weixin_tip), shadowOf(said).getMessage().toString());
    }
}
