/*
 * Signs in with a seeded account through signIn and passes when the activity it returns is a
 * MainActivity; a null result fails too, since instanceof is false for null.
 */
package com.dorlaria.sie;

import android.app.Activity;

import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /** Job 2: a seeded account signs in to the main screen. */
    @Test
    public void rightPasswordOpensMainScreen() {
        Activity main = signIn("zhangsan", "123456");
        assertTrue(main instanceof MainActivity);
    }
}
