/*
 * Sends a location message from the chat's plug-in grid and follows it to the detail screen. The
 * picker that the chat starts for a result is built from its intent. It sends once its send button
 * is enabled, and its result is handed back to the chat. The test then checks that the chat shows
 * the address and that lisi's sync has a LOCATION message. Finally, tapping the message's map
 * image must open LocationInfoActivity with the full address.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.LocationInfoActivity;
import com.dorlaria.activity.LocationSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationMessageTest extends ChatTestBase {

    /** zhangsan sends his position from the input bar (LocationSelectActivity's result): it shows in the chat, reaches lisi, and opens LocationInfoActivity there. */
    @Test
    public void sendAndOpenLocation() throws Exception {
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The more button opens the plug-in grid; the 位置 item is found by reading each adapter
        // view's text, not by its position.
        chat.findViewById(R.id.itb_btn_more).performClick();
        GridView apps = (GridView) chat.findViewById(R.id.itb_grid_apps);
        for (int i = 0; i < apps.getCount(); i++) {
            if (shows(apps.getAdapter().getView(i, null, apps), "位置")) apps.performItemClick(null, i, i);
        }
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(LocationSelectActivity.class, pick.intent).setup().get();
        View send = select.findViewById(R.id.txt_location_select_send);
        // Waiting for the button to be enabled stands for waiting for a position.
        assertTrue("located", waitFor(send::isEnabled, 5000));
        send.performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertTrue("shown", waitFor(() -> find(chat, list, "东长安街") != null, 10000));
        // lisi's sync is checked only for the LOCATION type, not for the address.
        assertTrue("sent to lisi", waitFor(() -> sync(lisi).toString().contains("LOCATION"), 20000));
        // The click goes to the map image inside the row, not to the row itself.
        find(chat, list, "东长安街").findViewById(R.id.img_msg_item_chat_location).performClick();
        Activity info = next(LocationInfoActivity.class);
        assertTrue(shows(info.findViewById(R.id.txt_location_info_address), "北京市北京市东城区东长安街"));
    }
}
