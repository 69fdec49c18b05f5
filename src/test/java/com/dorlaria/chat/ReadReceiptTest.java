/*
 * Checks the single-chat read receipt. With the receipt flag on, zhangsan's sent text shows 未读 in
 * its row. lisi then marks it read through a direct server call, using the message's stamp from
 * his own sync, and the row must turn to 已读.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.AppConfigConstance;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest extends ChatTestBase {

    /** Read receipts on: zhangsan's text to 李四 shows 未读 until lisi's phone reads the chat (410 pushes a receipt), then 已读. */
    @Test
    public void readReceipt() throws Exception {
        // Static flag, set before the conversation opens.
        AppConfigConstance.isSingleChatMsgRead = true;
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        ((EditText) chat.findViewById(R.id.itb_edit)).setText("周报收到了");
        chat.findViewById(R.id.itb_btn_send).performClick();
        assertTrue("unread", waitFor(() -> find(chat, list, "周报收到了") != null && shows(find(chat, list, "周报收到了"), "未读"), 10000));

        // Stamp of the last message in lisi's singleMsg whose text holds the sent words; it stays
        // 0 if none matches.
        long stamp = 0;
        for (JsonElement m : sync(lisi).getAsJsonArray("singleMsg")) {
            if (m.toString().contains("周报收到了")) stamp = m.getAsJsonObject().get("msgStamp").getAsLong();
        }
        // contactId 1 is zhangsan, the sender whose chat lisi marks as read.
        call(lisi, "com.dorlaria.msg.svr.setReadFlag.biz.ext", "{\"msgStamp\":" + stamp + ",\"moduleType\":\"SINGLE\",\"contactId\":1}");
        assertTrue("read", waitFor(() -> shows(find(chat, list, "周报收到了"), "已读"), 15000));
    }
}
