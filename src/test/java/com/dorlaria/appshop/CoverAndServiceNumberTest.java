package com.dorlaria.appshop;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

import static com.dorlaria.appshop.H5AppTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverAndServiceNumberTest extends AppTestBase {

    /** Home tab: the covers show once the first sync (26) answers; a cover linked to an app opens its detail by appId (181). Contacts tab → public accounts: the
     * followed account is listed; unfollowing it (223) reaches the server; after a
     * recreate (the screen turned) the list still holds the public accounts only. */
    @Test
    public void coverOpensDetailAndPublicAccountsFollow() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        tabs.getChildAt(0).performClick();
        View area = main.findViewById(R.id.rl_cover);
        assertTrue("the cover area shows", waitFor(() -> area.getVisibility() == View.VISIBLE, 10000));
        ViewPager covers = (ViewPager) main.findViewById(R.id.pager_shop);
        waitFor(() -> covers.getChildCount() > 0, 10000);
        covers.getChildAt(0).performClick();
        Activity detail = next(5000);
        assertNotNull("the detail of 会议, the first cover's app", waitForText(detail, "会议"));

        tabs.getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.rl_contact_public_account) != null, 10000);
        main.findViewById(R.id.rl_contact_public_account).performClick();
        Activity list = next(5000);
        assertNotNull(waitForText(list, "公司公告号"));
        TextView unfollow = waitForText(list, "取消关注");
        assertNotNull("a followed, removable account offers unfollow", unfollow);
        unfollow.performClick();
        assertTrue("unfollowed on the server", waitFor(() -> "N".equals(installStatus(304)), 5000));

        // the screen turns: the system recreates the list, which still holds the public accounts only
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(list), "controller");
        list.recreate();
        assertTrue("the list is recreated", waitFor(() -> screen.get() != list, 5000));
        Activity turned = screen.get();
        assertNotNull(waitForText(turned, "公司公告号"));
        assertEquals("only public accounts after the turn", 1, ((ListView) turned.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }

    private String installStatus(long appId) {
        for (JsonObject r : server.store.where("installs", "userId", 1)) {
            if (Store.num(r, "appId") == appId) return Store.str(r, "installStatus");
        }
        return "";
    }
}
