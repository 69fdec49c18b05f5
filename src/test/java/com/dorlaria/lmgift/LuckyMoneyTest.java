/*
 * Covers a random group lucky money from sending to the wallet records. zhangsan sends 90 points
 * in two shares with a note. lisi claims one share straight on the server. zhangsan then opens the
 * other share from the chat row, and the detail screen must show both claims. Last, the wallet
 * grid opens the sent and received record lists.
 */
package com.dorlaria.lmgift;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyDetailActivity;
import com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyGetActivity;
import com.dorlaria.lmgift.luckymoney.activity.LuckyMoneyRecordActivity;
import com.dorlaria.lmgift.luckymoney.activity.LuckyMoneySendActivity;
import com.dorlaria.wallet.activitys.PointBalanceActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyTest extends ChatTestBase {

    /** zhangsan puts 90 points in two random lucky money in 研发中心群; lisi takes one, zhangsan opens the other and sees both; his wallet lists what he sent and got. */
    @Test
    public void sendGetAndDetail() throws Exception {
        String lisi = peer("lisi");
        Activity main = signIn("zhangsan", "123456");
        Activity chat = openConversation(main, "研发中心群");
        toolbarApp(chat, R.string.itb_app_lucky_money);
        Activity send = next(LuckyMoneySendActivity.class);
        ((EditText) send.findViewById(R.id.edit_lm_amount)).setText("90");
        ((EditText) send.findViewById(R.id.edit_lm_count)).setText("2");
        ((CheckBox) send.findViewById(R.id.check_lm_random)).setChecked(true);
        ((EditText) send.findViewById(R.id.edit_lm_leave_msg)).setText("周末加班辛苦");
        send.findViewById(R.id.txt_lm_send).performClick();
        // The send screen finishes only after the server accepts the lucky money.
        assertTrue("sent", waitFor(send::isFinishing, 10000));

        // moneyId takes the sourceId of the last LUCKYMONEY message in lisi's group sync and stays
        // 0 if none arrives.
        long moneyId = 0;
        for (JsonElement m : sync(lisi).getAsJsonArray("groupMsg")) {
            if ("LUCKYMONEY".equals(m.getAsJsonObject().get("msgType").getAsString())) moneyId = m.getAsJsonObject().get("sourceId").getAsLong();
        }
        // lisi's random share is read from the claim reply; it decides what zhangsan's share must
        // show.
        int lisiGot = call(lisi, "com.dorlaria.luckymoney.svr.receiveLuckyMoney.biz.ext", "{\"moneyId\":" + moneyId + "}").get("receiveAmount").getAsInt();

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue("shown in the chat", waitFor(() -> find(chat, list, "周末加班辛苦") != null, 15000));
        tap(find(chat, list, "周末加班辛苦"), "周末加班辛苦");
        Activity get = next(LuckyMoneyGetActivity.class);
        assertNotNull(waitShown(get, get.getWindow().getDecorView(), "開", 10000));
        tap(get.getWindow().getDecorView(), "開");
        Activity detail = next(LuckyMoneyDetailActivity.class);
        // zhangsan gets the rest: if lisi took 37, this waits for "53.00积分".
        assertNotNull("his share", waitShown(detail, detail.findViewById(R.id.txt_lm_received), (90 - lisiGot) + ".00积分", 10000));
        // Both shares are claimed, so the count and the amount are full.
        assertNotNull(shown(detail, "已领取2/2个，共90.00/90.00元"));
        assertNotNull("lisi's share listed", shown(detail, detail.findViewById(R.id.list_lm_receives), "李四"));

        // Closing the chat returns to the main screen, where tab 3 holds the wallet entry.
        chat.finish();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        main.findViewById(R.id.wallet_view).performClick();
        Activity wallet = next(PointBalanceActivity.class);
        RecyclerView grid = (RecyclerView) wallet.findViewById(R.id.recycler_view);
        assertNotNull(waitShown(wallet, grid, "发出的红包", 10000));
        tap(grid, "发出的红包");
        Activity sent = next(LuckyMoneyRecordActivity.class);
        assertNotNull("532", waitShown(sent, sent.findViewById(R.id.list_lm_record), "拼手气红包", 10000));
        // The tap goes to the wallet's grid while the sent-record screen is open, so the wallet
        // activity must still hold its views.
        tap(grid, "收到的红包");
        Activity got = next(LuckyMoneyRecordActivity.class);
        // The received record must list the sender, 张三.
        assertNotNull("531", waitShown(got, got.findViewById(R.id.list_lm_record), "张三", 10000));
    }
}
