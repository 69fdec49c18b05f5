/*
 * Sends a gift from a single chat and checks every place it lands. That is both users' points on
 * the stub server, the peer's synced GIFT message, and the chat row that opens the gift picture
 * screen. ChatTestBase supplies the peer session, the server calls and the view-finding helpers.
 */
package com.dorlaria.lmgift;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.lmgift.gift.GiftChooseActivity;
import com.dorlaria.lmgift.gift.GiftShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftTest extends ChatTestBase {

    /** In 李四's chat zhangsan picks 咖啡 from the input bar's gifts: its price moves from his points to lisi's, a GIFT message arrives and plays its picture. */
    @Test
    public void sendGift() throws Exception {
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        toolbarApp(chat, R.string.itb_app_gift);
        Activity gifts = next(GiftChooseActivity.class);
        TextView balance = (TextView) gifts.findViewById(R.id.txt_point_balance);
        // zhangsan's starting balance on the choose screen must read 800 before a gift is picked.
        assertTrue("points shown", waitFor(() -> "800".equals(balance.getText().toString()), 10000));
        assertTrue(waitShown(gifts, gifts.findViewById(R.id.recycler_view), "咖啡", 10000) != null);
        // A gift is picked in the list, then the choose-person button and the confirm dialog send
        // it.
        tap(gifts.findViewById(R.id.recycler_view), "咖啡");
        gifts.findViewById(R.id.txt_choose_person).performClick();
        yes();
        // The choose screen finishes itself once the send succeeds.
        assertTrue("sent", waitFor(gifts::isFinishing, 10000));
        assertEquals("lisi got the price", 350, call(lisi, "com.dorlaria.wallet.svr.queryPointBalance.biz.ext", "{}").get("availableAmount").getAsInt());
        // User 1 is zhangsan; his point records must hold a minus-50 entry for the gift.
        assertTrue("zhangsan paid it", server.store.where("pointRecords", "userId", 1).toString().contains("\"amount\":-50"));
        // The peer's sync must carry the GIFT message; the same attribute value names the picture
        // checked at the end.
        assertTrue("lisi's GIFT", sync(lisi).toString().contains("\"attribute1\":\"4102\""));

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue("shown in the chat", waitFor(() -> find(chat, list, "[礼物]咖啡") != null, 15000));
        tap(find(chat, list, "[礼物]咖啡"), "[礼物]咖啡");
        Activity show = next(GiftShowActivity.class);
        String url = show.getIntent().getStringArrayListExtra("extra_url").get(0);
        // The show screen's first URL must point at the stub server's download path and end in the
        // gift's picture name.
        assertTrue("its picture", url.startsWith(server.baseUrl() + "/download/") && url.endsWith("4102.gif"));
    }
}
