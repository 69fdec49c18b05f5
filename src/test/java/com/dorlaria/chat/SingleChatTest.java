/*
 * Runs a one-to-one chat both ways. zhangsan's screen sends a text, lisi replies by calling the
 * server's sendMessage as himself, and zhangsan revokes his own text from the long-press menu.
 * Each step is checked on lisi's side first, through his sync or push list, and then on zhangsan's
 * list.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.sie.activity.FuHaiSingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleChatTest extends ChatTestBase {

    /** zhangsan opens 李四's conversation: sends a text (stored, pushed, in lisi's sync), gets lisi's answer, revokes his text. */
    @Test
    public void sendReceiveRevoke() throws Exception {
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        assertTrue(chat instanceof FuHaiSingleChatActivity);
        assertTrue("titled", shows(chat.findViewById(R.id.toolbar_actionbar), "李四"));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The earlier message from 李四 shows the history has loaded before sending.
        assertTrue(waitFor(() -> find(chat, list, "张总，周报已发您邮箱。") != null, 10000));

        ((EditText) chat.findViewById(R.id.itb_edit)).setText("收到，谢谢");
        chat.findViewById(R.id.itb_btn_send).performClick();
        assertTrue("stored and in lisi's sync", waitFor(() -> sync(lisi).toString().contains("收到，谢谢"), 10000));
        // Checked once, after the sync wait: by then the pushes to lisi must include new_message.
        assertTrue("pushed to lisi", pushes("lisi").contains("new_message"));

        // lisi's reply goes as a SINGLE text to user 1, zhangsan.
        call(lisi, "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"lisi-1\",\"moduleType\":\"SINGLE\",\"msgType\":\"TEXT\","
                + "\"messageContent\":\"好的\",\"displayText\":\"好的\",\"toId\":1,\"toType\":\"USER\"}}");
        assertTrue("lisi's answer shown", waitFor(() -> find(chat, list, "好的") != null, 15000));

        longPressMenu(find(chat, list, "收到，谢谢"), "撤回");
        assertTrue("revoked for lisi", waitFor(() -> sync(lisi).toString().contains("张三撤回了一条消息"), 10000));
        // The revoked text must leave zhangsan's list entirely, not just change its label.
        assertTrue("revoked on screen", waitFor(() -> find(chat, list, "收到，谢谢") == null, 10000));
    }
}
