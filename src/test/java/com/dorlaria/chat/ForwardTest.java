/*
 * Forwards one received message twice from the chat's long-press menu. Each time, the chat starts
 * a picker for a result, and the test builds that picker by hand from the started intent. A target
 * is chosen, and the picker's result code and intent are fed back to the chat with receiveResult.
 * Delivery is checked through wangwu's sync, first in groupMsg and then in singleMsg.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.activity.ForwardShowAllContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest extends ChatTestBase {

    /** zhangsan forwards 李四's message to 研发中心群 (a recent conversation) and to 王五 (found by search): both get it from him (409). */
    @Test
    public void forwardToGroupAndContact() throws Exception {
        String wangwu = peer("wangwu");
        Activity chat = openConversation("李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue(waitFor(() -> find(chat, list, "张总，周报已发您邮箱。") != null, 10000));

        longPressMenu(find(chat, list, "张总，周报已发您邮箱。"), "转发");
        // Robolectric does not launch activities started for a result, so the intent is taken from
        // the chat's shadow and the picker is built from it.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        Activity forward = Robolectric.buildActivity(ForwardShowAllContactActivity.class, pick.intent).setup().get();
        RecyclerView recent = (RecyclerView) forward.findViewById(R.id.conversation_recycler_view);
        assertTrue(waitFor(() -> find(forward, recent, "研发中心群") != null, 5000));
        find(forward, recent, "研发中心群").performClick();
        // The chat only gets the picker's choice once its result is delivered back here.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());
        assertTrue("in 研发中心群", waitFor(() -> sync(wangwu).get("groupMsg").toString().contains("张总，周报已发您邮箱。"), 10000));

        // The second forward opens a fresh picker; pick2 is a new start request, separate from the
        // first.
        longPressMenu(find(chat, list, "张总，周报已发您邮箱。"), "转发");
        ShadowActivity.IntentForResult pick2 = shadowOf(chat).getNextStartedActivityForResult();
        Activity forward2 = Robolectric.buildActivity(ForwardShowAllContactActivity.class, pick2.intent).setup().get();
        EditText search = (EditText) forward2.findViewById(R.id.et_search);
        search.setText("王五");
        // Typing alone is not relied on; the search action is fired as the keyboard would fire it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) forward2.findViewById(R.id.search_recycler_view);
        assertTrue("王五 found", waitFor(() -> find(forward2, found, "王五") != null, 10000));
        // The click goes to the row's ll_item view, found by id inside the matched row, rather
        // than to the matched text view.
        find(find(forward2, found, "王五"), v -> v.getId() == R.id.ll_item).performClick();
        shadowOf(chat).receiveResult(pick2.intent, shadowOf(forward2).getResultCode(), shadowOf(forward2).getResultIntent());
        // The regex needs the text and then fromId 1 later in the same sync text, so the message
        // must reach wangwu as sent by zhangsan, not by 李四.
        assertTrue("to 王五 from 张三", waitFor(() -> sync(wangwu).get("singleMsg").toString().matches(".*张总，周报已发您邮箱。.*\"fromId\":1,.*"), 10000));
    }
}
