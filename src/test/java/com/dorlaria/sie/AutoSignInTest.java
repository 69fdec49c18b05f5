package com.dorlaria.sie;

import android.app.Activity;

import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest extends AppTestBase {

    /** Job 3: the next start signs in by itself; once signed out, only the password is asked. */
    @Test
    public void nextStartUsesStoredAccount() {
        signIn("zhangsan", "123456");
        launch();
        Activity main = next(10000);
        assertTrue(main.getClass().getName(), main instanceof MainActivity);

        VPClient.getInstance().getLoginManager().logout();
        launch();
        Activity again = next(10000);
        assertTrue(again instanceof LoginUserActivity);
        assertFalse(again.getClass() == LoginActivity.class);
    }
}
