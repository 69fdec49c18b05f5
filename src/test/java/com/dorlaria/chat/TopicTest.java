package com.dorlaria.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.chat.activity.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTest extends ChatTestBase {

    /** Topics on: zhangsan makes 李四's group message a topic, opens it from the topic bar and withdraws it (54061); 王五's sync has it withdrawn. */
    @Test
    public void startAndWithdrawTopic() throws Exception {
        AppConfigConstance.isTopicEnable = true;
        String wangwu = peer("wangwu");
        Activity chat = openConversation("研发中心群");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue(waitFor(() -> find(chat, list, "今天下午三点开需求评审。") != null, 10000));
        longPressMenu(find(find(chat, list, "今天下午三点开需求评审。"), "今天下午三点开需求评审。"), "发起讨论"); // the text, not the avatar
        assertTrue("topic bar", waitFor(() -> chat.findViewById(R.id.tvTopic).isShown(), 10000));
        assertTrue("wangwu has the topic", sync(wangwu).toString().contains("\"msgType\":\"TOPIC\""));

        chat.findViewById(R.id.tvTopic).performClick();
        TopicDetailActivity topic = next(TopicDetailActivity.class);
        shadowOf(topic).clickMenuItem(R.id.action_image_selected);
        assertTrue("withdrawn", waitFor(topic::isFinishing, 10000));
        assertTrue("withdrawn for wangwu", sync(wangwu).toString().contains("张三撤回了一个话题"));
    }
}
