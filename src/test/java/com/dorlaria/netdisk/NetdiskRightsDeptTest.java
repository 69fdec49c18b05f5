/*
 * Seeds a department's download right on a file in the stub server's store, then drives the app
 * from sign-in through the cloud's 部门 page and the file's rights screen into the contact picker.
 * There it ticks one colleague and hands the picker's result back by hand. The test passes once
 * the colleague's right is saved and the seeded row is still the department's only row, with its
 * type unchanged.
 */
package com.dorlaria.netdisk;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.AppTestBase;
import com.dorlaria.netdisc.R;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.dorlaria.view.ui.DocPowerActivity;
import com.dorlaria.view.ui.NetdicSelectContactActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorlaria.netdisk.NetdiskTest.menu;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskRightsDeptTest extends AppTestBase {

    /** A department holding the download right stays a holder when the manager adds a colleague in the picker. */
    @Test
    public void addingColleagueKeepsDepartmentRight() throws Exception {
        // 研发中心 already may download 值班表.xlsx
        server.store.table("wpPowers").add(JsonParser.parseString("{\"powerId\":1601,\"powerType\":\"2\",\"deptId\":12,\"fileId\":1511,"
                + "\"fileType\":\"2\",\"createdBy\":1,\"createdDate\":\"2024-02-05 09:00:00\"}").getAsJsonObject());
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(com.chinasie.vchatplus.project028.R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "网盘"));
        Activity cloud = next(DocNetdicListActivity.class);
        tap(waitView(cloud, cloud.getWindow().getDecorView(), "部门"));
        // Searches after this are scoped to the second fragment's view, the page shown after
        // tapping 部门. This keeps matching texts on other pages out of the searches.
        View page = ((FragmentActivity) cloud).getSupportFragmentManager().getFragments().get(1).getView();
        tap(waitView(cloud, page, "总经办"));
        menu(waitView(cloud, page, "值班表.xlsx"), R.id.pop_change_p_tv);
        Activity power = next(DocPowerActivity.class);

        power.findViewById(R.id.deal_down_load_power_rl).performClick();
        Activity picker = next(NetdicSelectContactActivity.class);
        tap(waitView(picker, picker.getWindow().getDecorView(), "市场部"));
        NetdiskRightsTest.check(waitView(picker, picker.getWindow().getDecorView(), "赵六"));
        picker.findViewById(com.dorlaria.R.id.btn_sure).performClick();
        // Robolectric does not pass the picker's result back to the screen that opened it. Without
        // this call the power screen never receives the choice.
        shadowOf(power).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The save is asynchronous, so this waits up to 15 s for the new row. Otherwise the
        // department checks below could run before anything is written.
        assertTrue("赵六 saved", waitFor(() -> !server.store.where("wpPowers", "userId", 4).isEmpty(), 15000));
        // Exactly one row is required, so a removed row and a duplicated row both fail.
        assertEquals("研发中心 still holds the right", 1, server.store.where("wpPowers", "deptId", 12).size());
        assertEquals("2", server.store.where("wpPowers", "deptId", 12).get(0).get("powerType").getAsString());
    }
}
