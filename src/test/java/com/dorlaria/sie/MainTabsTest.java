/*
 * Signs in as zhangsan under Robolectric and checks each of the main screen's four tab pages
 * against that account's data, then checks that the fourth page comes back after two quick
 * recreations of the activity. Each tab is clicked by its index in the tab bar, and page finds
 * that tab's page by fragment class. waitFor then polls shows until every expected text is found.
 * shows first lays the whole window out at a fixed 1080x1920, so contains also walks list rows
 * built during layout. The recreation test reaches each new activity instance through the
 * ActivityController held by the activity's shadow.
 */
package com.dorlaria.sie;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.fragment.FuHaiContactFragment;
import com.dorlaria.sie.fragment.FuHaiMessageFragment;
import com.dorlaria.sie.fragment.FuHaiMineFragment;
import com.dorlaria.sie.fragment.GDAppsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Robolectric render with the real Android graphics code instead of
 * only recording draw calls, which matters for the screenshots taken below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest extends AppTestBase {

    /** Job 4: each tab shows zhangsan's seeded apps, conversations, contacts and profile. */
    @Test
    public void tabsShowTheUsersServerData() throws Exception {
        final MainActivity main = (MainActivity) signIn("zhangsan", "123456");
        // Index i ties pages[i], seeded[i] and the i-th child of the tab bar together, so all
        // three must stay in the same order.
        Class<?>[] pages = {GDAppsFragment.class, FuHaiMessageFragment.class, FuHaiContactFragment.class, FuHaiMineFragment.class};
        // A row passes only when each of its texts equals the whole text of some visible TextView
        // on that page; the numbers in the trailing comments play no part in the check.
        final String[][] seeded = {
                {"会议", "网盘"},                                       // default apps of the shop (101)
                {"李四", "张总，周报已发您邮箱。", "研发中心群", "今天下午三点开需求评审。", "公司公告号"}, // synced messages (406)
                {"李四", "小王"},                                       // contacts, 小王 by remark name (1)
                {"张三", "示例科技有限公司"}};                            // profile and org (67)
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i).performClick();
            // Looked up right after the click; page throws an AssertionError at once if no
            // fragment of exactly that class is in the fragment manager.
            final View page = page(main, pages[i]);
            final String[] texts = seeded[i];
            // The condition lays out and searches again on each poll; page and texts are final
            // because the lambda captures them.
            boolean shown = waitFor(() -> shows(main, page, texts), 15000);
            // Taken before the assertion, so an image (target/tab-0.png to target/tab-3.png)
            // exists even when the tab fails.
            screenshot(main, new File("target/tab-" + i + ".png"));
            assertTrue("tab " + i + " shows " + Arrays.toString(texts), shown);
        }
    }

    /** The mine tab shows zhangsan's 收藏; the screen turns, and turns back within two seconds: the page turned away from refreshes nothing later, and the app goes on. */
    @Test
    public void mineTabTurnedAwayWithinTwoSecondsDoesNotCrash() {
        final MainActivity main = (MainActivity) signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        // Tab child 3 is the mine page; this collect_view belongs to the first activity's
        // fragment, so it only serves the wait before the recreations.
        final View collect = page(main, FuHaiMineFragment.class).findViewById(R.id.collect_view);
        assertTrue("收藏 shown", waitFor(() -> collect.getVisibility() == View.VISIBLE, 15000));
        // Robolectric's activity shadow keeps the ActivityController behind the activity in a
        // private field named controller; after each recreate, its get() gives the instance that
        // replaced the old one.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        main.recreate();
        // recreate swaps in a new instance, as on a rotation, so the test polls until the
        // controller holds a different one.
        assertTrue("turned", waitFor(() -> screen.get() != main, 5000));
        final Activity turned = screen.get();
        turned.recreate();
        assertTrue("turned back", waitFor(() -> screen.get() != turned, 5000));
        // Runs the main-looper tasks due within three seconds of simulated time, so delayed work
        // posted by the destroyed pages runs now; a crash in that work fails the test.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The page is looked up again in the current activity, because the views of the destroyed
        // fragments are no longer on screen.
        assertTrue(waitFor(() -> page((MainActivity) screen.get(), FuHaiMineFragment.class).findViewById(R.id.collect_view).getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * Compares classes with ==, so a subclass does not match, and returns the first hit; getView
     * is null for a fragment whose view has not been created.
     */
    private static View page(MainActivity main, Class<?> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) return f.getView();
        }
        throw new AssertionError(cls + " not added");
    }

    /** Lays the screen out as drawn, then looks for each text among the page's visible views. */
    private static boolean shows(Activity activity, View page, String... texts) {
        View root = activity.getWindow().getDecorView();
        // Lists such as RecyclerView create their item views during layout, so without this pass
        // freshly bound rows would not yet exist as TextViews to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // An empty texts array passes at once.
        for (String text : texts) {
            if (!contains(page, text)) return false;
        }
        return true;
    }

    /**
     * Depth-first search that skips any subtree whose root is not VISIBLE, so a visible child of a
     * hidden parent never counts. contentEquals compares the whole text, styled text included, so
     * 李四 does not match 收到李四.
     */
    private static boolean contains(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
