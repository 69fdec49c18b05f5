/*
 * Exercises topics in a group conversation with the static topic switch turned on. A long press on
 * a group message's text, then its 发起讨论 menu entry, starts a topic and shows the topic bar. One
 * test opens the topic's detail screen and withdraws it. The other replaces a one-line topic with
 * a longer one and checks that the bar grows and is painted down to its bottom. Both tests check
 * what the other member receives through sync.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.AppConfigConstance;
import com.dorlaria.chat.activity.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTest extends ChatTestBase {

    /** Topics on: zhangsan makes 李四's group message a topic, opens it from the topic bar and withdraws it (54061); 王五's sync has it withdrawn. */
    @Test
    public void startAndWithdrawTopic() throws Exception {
        // The static flag is set before openConversation so it already holds when the chat screen
        // starts.
        AppConfigConstance.isTopicEnable = true;
        String wangwu = peer("wangwu");
        Activity chat = openConversation("研发中心群");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The group message must be in the list before it can be long-pressed, and find over the
        // list returns null until it is.
        assertTrue(waitFor(() -> find(chat, list, "今天下午三点开需求评审。") != null, 10000));
        // The inner find narrows the row returned by the outer find to the view that holds the
        // text itself.
        longPressMenu(find(find(chat, list, "今天下午三点开需求评审。"), "今天下午三点开需求评审。"), "发起讨论"); // the text, not the avatar
        assertTrue("topic bar", waitFor(() -> chat.findViewById(R.id.tvTopic).isShown(), 10000));
        // Checked once, without waiting: once the topic bar shows, the other member's sync is
        // expected to already hold a TOPIC message.
        assertTrue("wangwu has the topic", sync(wangwu).toString().contains("\"msgType\":\"TOPIC\""));

        chat.findViewById(R.id.tvTopic).performClick();
        // next returns the TopicDetailActivity that the bar's click starts.
        TopicDetailActivity topic = next(TopicDetailActivity.class);
        // This menu item of the detail screen is the withdraw action, and the screen finishing is
        // the sign that the withdrawal succeeded.
        shadowOf(topic).clickMenuItem(R.id.action_image_selected);
        assertTrue("withdrawn", waitFor(topic::isFinishing, 10000));
        // The withdrawal reaches the other member as the notice text checked here.
        assertTrue("withdrawn for wangwu", sync(wangwu).toString().contains("张三撤回了一个话题"));
    }

    /** A short topic, then a two-line one: the topic bar draws the new one down to its bottom edge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longerTopicDrawnWhole() throws Exception {
        // The flag is set again because each test starts its own activity and must not rely on the
        // other test having run.
        AppConfigConstance.isTopicEnable = true;
        String wangwu = peer("wangwu");
        Activity chat = openConversation("研发中心群");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        View bar = chat.findViewById(R.id.tvTopic);
        assertTrue(waitFor(() -> find(chat, list, "今天下午三点开需求评审。") != null, 10000));
        longPressMenu(find(find(chat, list, "今天下午三点开需求评审。"), "今天下午三点开需求评审。"), "发起讨论");
        assertTrue("topic bar", waitFor(() -> bar.isShown(), 10000));
        // The one-line height is recorded right after root(chat), as the later check also does
        // before it compares heights.
        root(chat);
        int oneLine = bar.getHeight();

        // Long enough, in mixed Chinese and English, that the bar needs more than one line to show
        // it.
        String text = "评审前请大家看完需求说明、原型和排期，有疑问的先在群里提出来，会上逐条过一遍，会后整理纪要发到群里，并把分工和完成时间写清楚，下周一前各自确认。Please read the requirement notes, the prototype and the schedule before the review, and post your questions here.";
        ((EditText) chat.findViewById(R.id.itb_edit)).setText(text);
        chat.findViewById(R.id.itb_btn_send).performClick();
        // The message must be sent and present in the other member's sync before it can be
        // long-pressed into a topic.
        assertTrue("sent", waitFor(() -> sync(wangwu).toString().contains(text), 10000));
        longPressMenu(find(find(chat, list, text), text), "发起讨论");
        assertTrue("two-line topic", waitFor(() -> {
            root(chat);
            // Both the new text in the bar and a height above oneLine are required, so a bar that
            // updates its text but keeps its one-line height fails.
            return shows(bar, text) && bar.getHeight() > oneLine;
        }, 10000));
        // In NATIVE graphics mode draw paints real pixels into this ARGB_8888 bitmap of the bar's
        // current size.
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // The pixel sits 2 px in from the left and 2 px above the bottom; zero is fully
        // transparent, so the assertion fails when nothing is painted at the bar's lower edge.
        assertTrue("bottom edge drawn", drawn.getPixel(2, bar.getHeight() - 2) != 0);
    }
}
