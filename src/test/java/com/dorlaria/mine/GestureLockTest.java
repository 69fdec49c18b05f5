/*
 * Covers setting the gesture lock and getting past it through the forgot-password path. zhangsan
 * enables the lock in settings and draws the same four-node pattern twice. A fresh launch then
 * puts the unlock screen over the main screen, where a wrong pattern keeps it open. The forgot
 * link starts a login for a result; Robolectric does not pass results between activities, so the
 * test hands the login's result to the lock screen itself. It also delivers the login's relaunch
 * intent to the running main screen. draw turns node indexes into a touch sequence on the lock
 * view.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.utils.GestureLockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest extends AppTestBase {

    /** Settings -> gesture lock on, pattern drawn twice; the next start asks to unlock; "forgot" -> password -> the lock screen closes, back on the main screen, unlocked. */
    @Test
    public void gestureSetThenNextStartAsksAndForgotSignsIn() {
        Activity main = signIn("zhangsan", "123456");
        Activity settings = MineInfoTest.openSettings(main);
        settings.findViewById(R.id.reallayout_setting_gesture_password).performClick();
        Activity gesture = next(GestureActivity.class);
        ((Switch) gesture.findViewById(R.id.switch_gesture_lock)).setChecked(true);
        Activity edit = next(GestureLockEditActivity.class);
        // The second drawing confirms the first. Nodes 0, 1, 2, 5 are the top row, then the middle
        // of the right column.
        for (int twice = 0; twice < 2; twice++) draw(edit.findViewById(R.id.lockview_gesture), 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // A fresh start after the lock is set must put the unlock screen on top of a new main
        // screen; both are taken in that order.
        launch();
        Activity running = next(MainActivity.class);
        Activity unlock = next(GestureUnLockActivity.class);
        draw(unlock.findViewById(R.id.lockview_gesture_unlock), 0, 1, 2);   // wrong pattern: stays locked
        assertFalse(unlock.isFinishing());
        unlock.findViewById(R.id.text_gesture_unlock_forgetpwd).performClick();
        ShadowActivity.IntentForResult asked;
        while (!ActionConstans.ACTION_LOGIN_USER.equals((asked = shadowOf(unlock).getNextStartedActivityForResult()).intent.getAction())) ;
        // The login is started from a copy of the captured intent so the original stays usable as
        // the request key below.
        Activity login = start(new Intent(asked.intent));   // LoginUserActivity
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(login::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The intent passed must be the one the lock screen asked with, so the shadow can match
        // the result to that request.
        shadowOf(unlock).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());   // the login answers the lock screen
        assertTrue("the lock screen lets the user in once the login succeeds", unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        Intent back;
        while (!MainActivity.class.getName().equals((back = shadowOf(login).getNextStartedActivity()).getComponent().getClassName())) ;
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags checks that each is set, whatever other flags the intent
        // carries.
        assertEquals("the running main screen takes it, the lock screen above it closes", flags, back.getFlags() & flags);
        // Hands the intent to the running instance as onNewIntent, the way a single-top relaunch
        // reaches it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, back);
        assertFalse(GestureLockUtil.getInstance().isLocked("zhangsan"));
    }

    /** Draws through the 3x3 nodes (0..8) of the lock view. */
    private static void draw(View lock, int... nodes) {
        // One cell is a third of the width, and a node's centre sits at column n%3 and row n/3
        // plus half a cell. For example, node 5 lands at 2.5 by 1.5 cells.
        float cell = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one more time than there are nodes. The first pass is DOWN, the middle
        // passes are MOVE, and the extra pass sends UP at the last node, whose index Math.min
        // clamps. For nodes 0, 1, 2 this gives DOWN@0, MOVE@1, MOVE@2, UP@2.
        for (int i = 0; i <= nodes.length; i++) {
            int n = nodes[Math.min(i, nodes.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times grow by one per step, so the view sees the events in order.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, cell * (n % 3 + 0.5f), cell * (n / 3 + 0.5f), 0));
        }
    }
}
