package com.dorlaria.netdisk;

import android.app.Activity;

import com.dorlaria.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.dorlaria.netdisk.NetdiskReviewTest.openTasks;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskTaskRecreateTest extends AppTestBase {

    /** The task screen turned (recreated by the system) restores its tabs and still lists the pending upload. */
    @Test
    public void taskScreenSurvivesRecreate() throws Exception {
        Activity tasks = openTasks(signIn("lisi", "123456"));
        tap(waitView(tasks, tasks.getWindow().getDecorView(), "待审核"));
        waitView(tasks, tasks.getWindow().getDecorView(), "周报模板.docx");

        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(tasks), "controller");
        tasks.recreate();
        assertTrue("the task screen is recreated", waitFor(() -> screen.get() != tasks, 5000));
        Activity turned = screen.get();
        tap(waitView(turned, turned.getWindow().getDecorView(), "待审核"));
        waitView(turned, turned.getWindow().getDecorView(), "周报模板.docx");
    }
}
