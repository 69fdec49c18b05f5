/*
 * Walks the same path from sign-in to the download-right picker, ticks a colleague and checks, by
 * rendering pixels, that the ticked box draws unlike the empty one. It then checks the saved
 * right's type in the stub store. Finally it reopens the picker and checks that the holder arrives
 * already chosen in the intent. The static helpers locate and tick a row's check box and are also
 * used by the department test.
 */
package com.dorlaria.netdisk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorlaria.AppTestBase;
import com.dorlaria.netdisc.R;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.dorlaria.view.ui.DocPowerActivity;
import com.dorlaria.view.ui.NetdicSelectContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.dorlaria.netdisk.NetdiskTest.menu;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes View.draw paint real pixels into the bitmap that centre() samples. Without
 * real drawing, both samples could come out the same.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetdiskRightsTest extends AppTestBase {

    /** A department's file manager opens the department's files and gives a colleague the right to download one. */
    @Test
    public void departmentManagerGivesDownloadRight() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(com.chinasie.vchatplus.project028.R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "网盘"));
        Activity cloud = next(DocNetdicListActivity.class);
        tap(waitView(cloud, cloud.getWindow().getDecorView(), "部门"));
        View page = ((android.support.v4.app.FragmentActivity) cloud).getSupportFragmentManager().getFragments().get(1).getView();
        tap(waitView(cloud, page, "总经办"));
        View row = waitView(cloud, page, "值班表.xlsx");

        menu(row, R.id.pop_change_p_tv);
        Activity power = next(DocPowerActivity.class);
        power.findViewById(R.id.deal_down_load_power_rl).performClick();
        Activity picker = next(NetdicSelectContactActivity.class);
        tap(waitView(picker, picker.getWindow().getDecorView(), "市场部"));
        View zhao = waitView(picker, picker.getWindow().getDecorView(), "赵六");
        // The same view is sampled before and after the tick, so only the box's state differs
        // between the two colours.
        int empty = centre(row(zhao));
        check(zhao);
        assertNotEquals("a ticked box draws unlike an empty one", empty, centre(row(zhao)));
        picker.findViewById(com.dorlaria.R.id.btn_sure).performClick();
        shadowOf(power).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("saved", waitFor(() -> !server.store.where("wpPowers", "userId", 4).isEmpty(), 15000));
        assertEquals("2", server.store.where("wpPowers", "userId", 4).get(0).get("powerType").getAsString());

        // asked again, the picker starts with the holder already chosen
        power.findViewById(R.id.deal_down_load_power_rl).performClick();
        // The picker reads the current holders from the "EMP" long array. Only its first id is
        // checked against the user id saved above.
        long[] chosen = next(NetdicSelectContactActivity.class).getIntent().getLongArrayExtra("EMP");
        assertEquals(4L, chosen[0]);
    }

    /** Ticks the check box of the list row that shows the view. */
    public static void check(View text) {
        // Clicks the row's check box itself, not the text view that was found.
        row(text).performClick();
    }

    /** The check box of the list row that shows the view. */
    static CheckBox row(View text) {
        // Precondition: the view must lie inside an AdapterView row. The loop climbs parents until
        // it reaches the row, the AdapterView's direct child.
        View row = text;
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        return checkBox(row);
    }

    /** The colour the view draws at its centre. */
    static int centre(View v) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Integer halves pick the centre, e.g. a 48x45 view samples pixel (24, 22).
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    static CheckBox checkBox(View v) {
        // A depth-first search in child order returns the first check box found, or null if the
        // subtree has none. With null, check() would throw on its click.
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = checkBox(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }
}
