/*
 * Starts the app with no stored account and checks that the splash activity is followed by the
 * login screen, saving a screenshot of that screen.
 */
package com.dorlaria.sie;

import android.Manifest;
import android.app.Activity;

import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    /** Job 1: the launcher shows the splash, then the sign-in screen when no account is stored. */
    @Test
    public void startLandsOnSignInWithoutStoredAccount() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof WelcomeActivity);
        // The limit of 10000 leaves room for the splash to pass before the next activity is taken.
        Activity next = next(10000);
        assertTrue(next.getClass().getName(), next instanceof LoginActivity);
        // The system property start.png, when set, chooses the image path; otherwise the image
        // goes to target/start.png.
        screenshot(next, new File(System.getProperty("start.png", "target/start.png")));
    }
}
