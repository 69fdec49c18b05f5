package com.dorlaria.netdisk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.AppTestBase;
import com.dorlaria.netdisc.R;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.dorlaria.view.ui.DocNetdicTaskListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetdiskReviewTest extends AppTestBase {

    /** A department's file manager opens the tasks from the cloud's title and passes a colleague's pending upload. */
    @Test
    public void managerPassesPendingUpload() throws Exception {
        Activity tasks = openTasks(signIn("lisi", "123456"));
        tap(waitView(tasks, tasks.getWindow().getDecorView(), "待审核"));
        View name = waitView(tasks, tasks.getWindow().getDecorView(), "周报模板.docx");
        View row = name;
        while (row.findViewById(R.id.netdic_pass_bt) == null) row = (View) row.getParent();
        row.findViewById(R.id.netdic_pass_bt).performClick();
        assertTrue("passed", waitFor(() -> "0".equals(server.store.find("wpFiles", "fileId", 1513).get("fileStatus").getAsString()), 15000));
    }

    /** From the home tab's 网盘 app, the tasks opened from the cloud's title. */
    static Activity openTasks(Activity main) {
        ((ViewGroup) main.findViewById(com.chinasie.vchatplus.project028.R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "网盘"));
        DocNetdicListActivity cloud = next(DocNetdicListActivity.class);
        waitView(cloud, cloud.getSupportFragmentManager().getFragments().get(0).getView(), "新建文件夹");
        waitFor(() -> false, 2000); // the rights query that follows the list
        cloud.findViewById(com.dorlaria.R.id.img_meeting_group).performClick();
        return next(DocNetdicTaskListActivity.class);
    }
}
