/*
 * Checks that picking a live room opens its page in exactly one in-app browser. The test drains
 * every activity start the tap causes and keeps the VBrowserActivity intents. It then starts the
 * first of them itself and reads the URL the WebView loaded. The page is fetched from the stub
 * server and must contain 直播中.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.activity.VBrowserActivity;
import com.dorlaria.mudu.MDLivesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest extends AppTestBase {

    /** Home tab → 直播 (1041 lists the rooms live now) → a room (1042) opens its page in one browser, titled with the room. */
    @Test
    public void liveRoomOpensItsPage() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "直播"));
        // next with a class waits for that activity to be started by the 直播 tap.
        Activity lives = next(MDLivesListActivity.class);
        tap(waitView(lives, lives.getWindow().getDecorView(), "新品发布会"));
        List<Intent> browsers = new ArrayList<>();
        waitFor(() -> { // the browsers the tap starts, once its answer is in and a while after
            // getNextStartedActivity takes each recorded intent off the queue, so every start is
            // seen once.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (new ComponentName(lives, VBrowserActivity.class).equals(i.getComponent())) browsers.add(i);
            }
            // Returning false keeps the loop polling for the full five seconds, so a second
            // browser launched late is still caught.
            return false;
        }, 5000);
        // Comparing the whole title list requires exactly one browser, titled with the room; a
        // duplicate launch would give two entries.
        assertEquals("[新品发布会]", browsers.stream().map(i -> i.getStringExtra("title")).collect(Collectors.toList()).toString());
        // The intent was only recorded, not run, so the test starts the browser from it.
        Activity browser = start(browsers.get(0));
        String url = shadowOf((WebView) browser.findViewById(R.id.webview_vbrowser)).getLastLoadedUrl();
        // The page must come from the stub server's download path; reading it back checks its
        // content.
        assertTrue(url, url.startsWith(server.baseUrl() + "/download/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("直播中"));
        }
    }
}
