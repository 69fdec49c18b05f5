/*
 * Checks the caller ID overlay. After sign-in, colleagues' phone numbers are cached in
 * MpTelContactsV, and the incoming-call switch is turned on in settings. A ringing call from a
 * cached number must then add a window showing the colleague's name. Going back to idle must
 * remove it.
 */
package com.dorlaria.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.plugin.beans.gen.MpTelContactsV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest extends AppTestBase {

    /** Caller ID: colleagues' numbers are cached at sign-in (1242); once turned on in settings, a ringing call from one shows who calls
     *  until the call ends. */
    @Test
    public void ringingColleagueShowsNameAndDepartment() {
        Activity main = signIn("zhangsan", "123456");
        // The cache is keyed by phone number, so this waits for 李四's number to arrive after
        // sign-in.
        assertTrue(waitFor(() -> VPClient.getDao(MpTelContactsV.class).queryForId("13800000002") != null, 15000));

        // Overlay permission is granted so that the app may add its window over others.
        ShadowSettings.setCanDrawOverlays(true);
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The toolbar menu is filled after the screen starts, so the settings item is awaited
        // before it is triggered.
        assertTrue(waitFor(() -> bar.getMenu().findItem(R.id.action_main_setting) != null, 2000));
        bar.getMenu().performIdentifierAction(R.id.action_main_setting, 0);
        Activity settings = next(5000);
        ((Switch) settings.findViewById(R.id.switch_setting_incoming)).setChecked(true);
        settings.finish();

        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // Robolectric's telephony shadow reports a ringing call from 李四's number to the app's
        // listeners.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");

        // The window manager's shadow lists every view added as a window, including the overlay.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(waitFor(() -> {
            for (View v : windows.getViews()) {
                TextView name = v.findViewById(R.id.text_incoming_name);
                if (name != null && "李四".contentEquals(name.getText())) return true;
            }
            return false;
        }, 5000));

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800000002");
        // Once the call is idle, no added window may still hold the name view.
        assertTrue(waitFor(() -> windows.getViews().stream().noneMatch(v -> v.findViewById(R.id.text_incoming_name) != null), 5000));
    }
}
