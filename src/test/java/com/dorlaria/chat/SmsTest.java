/*
 * Drives the SMS entry of the chat input bar: it opens a conversation, taps the SMS app, types
 * into the SMS field and presses send. It then reads the peer's synced single messages until one
 * with type SMS and that text appears, and checks that message's send type.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmsTest extends ChatTestBase {

    /** 短信 of the input bar shows the SMS field at the first tap and sends the text as an SMS message (send type 7) to lisi. */
    @Test
    public void sms() throws Exception {
        // The peer handle is taken before the conversation opens, and sync reads the delivered
        // messages through it.
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        toolbarApp(chat, R.string.itb_app_sms);
        assertNotNull("the SMS field shows at the first tap", find(root(chat), v -> v.getId() == R.id.edit_inputtoolbar_sms));
        ((EditText) chat.findViewById(R.id.edit_inputtoolbar_sms)).setText("明早九点到公司");
        chat.findViewById(R.id.text_inputtoolbar_sms_send).performClick();
        assertTrue("an SMS to lisi", waitFor(() -> {
            for (JsonElement m : sync(lisi).getAsJsonArray("singleMsg")) {
                JsonObject msg = m.getAsJsonObject();
                if ("SMS".equals(msg.get("msgType").getAsString()) && "明早九点到公司".equals(msg.get("messageContent").getAsString())) {
                    // The first message matching both type and text decides the result, so a match
                    // with another send type makes the condition false rather than searching
                    // further.
                    return msg.get("sendType").getAsInt() == 7;
                }
            }
            // No matching message yet, so the condition is false and the wait goes on until its
            // 10000 limit.
            return false;
        }, 10000));
    }
}
