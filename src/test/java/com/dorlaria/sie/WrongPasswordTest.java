/*
 * Enters zhangsan with a wrong password on the screen reached after launch. It checks the exact
 * toast text and that this screen neither finishes nor starts another activity.
 */
package com.dorlaria.sie;

import android.app.Activity;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest extends AppTestBase {

    /** Job 2: a wrong password shows the server's message and stays on the sign-in screen. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        launch();
        Activity login = next(10000);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for any toast, then compares the exact text, so a different toast shown first
        // fails the equality check rather than the wait.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // getNextStartedActivity gives null only when the login activity started nothing.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

}
