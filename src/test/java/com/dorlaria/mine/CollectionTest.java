/*
 * Drives a chat-to-favorites flow end to end against the stub server. A long text goes from lisi's
 * session to zhangsan before he signs in. He then collects three chat rows through their
 * long-press menus: an earlier text, the long text and a picture he sends himself. The mine tab's
 * collection list must hold those three, the long text must expand to all seven lines, and the
 * picture must open the photo viewer with one image whose local file appears. Each step runs on
 * the screen the previous one opened, so the order is fixed.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.widget.PhotoListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends ChatTestBase {

    /** In 李四's chat zhangsan collects 李四's texts, one of seven lines, and a picture he sends; the mine tab's 我的收藏 lists them, the long text
     *  expands at its arrow, the picture opens in the viewer. */
    @Test
    @SuppressWarnings("unchecked")
    public void collectTextAndImageThenOpenThem() throws Exception {
        // Seven lines split by \n. The last line is what the test searches for in both lists, and
        // the expanded view must show all seven.
        String week = "本周要点\n一、回访客户三家\n二、两份合同已签\n三、报价单已发出\n四、样品下周到货\n五、周五安排培训\n六、下周出差上海";
        // Newlines become the two characters \n so the JSON string literal stays valid. The
        // message goes to user 1 before sign-in, so it is already waiting when the chat opens.
        call(peer("lisi"), "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"lisi-week\",\"moduleType\":\"SINGLE\",\"msgType\":\"TEXT\","
                + "\"messageContent\":\"" + week.replace("\n", "\\n") + "\",\"displayText\":\"本周要点\",\"toId\":1,\"toType\":\"USER\"}}");
        Activity main = signIn("zhangsan", "123456");
        Activity chat = openConversation(main, "李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // Both rows must be bound before either is long-pressed, since the menu is opened on the
        // found view itself.
        assertTrue(waitFor(() -> find(chat, list, "张总，周报已发您邮箱。") != null && find(chat, list, "六、下周出差上海") != null, 10000));
        longPressMenu(find(chat, list, "张总，周报已发您邮箱。"), "收藏");
        longPressMenu(find(chat, list, "六、下周出差上海"), "收藏");

        chat.findViewById(R.id.itb_btn_more).performClick();
        ((GridView) chat.findViewById(R.id.itb_grid_apps)).performItemClick(null, 0, 0); // 图片, the first of the SINGLE plug-ins
        pickImage(chat, "photo.png");
        // The send is confirmed on the server side: some stored message from user 1 must have
        // msgType IMAGE.
        assertTrue("the picture is sent", waitFor(() -> server.store.where("messages", "fromId", 1).stream()
                .anyMatch((JsonObject m) -> "IMAGE".equals(Store.str(m, "msgType"))), 20000));
        // A one-element array lets the lambda hand the found row back out, because lambdas can
        // only capture effectively final locals.
        View[] last = new View[1];
        // Each poll calls root(chat) first, then takes the list's last child and accepts it only
        // if it holds the image content view.
        assertTrue("the picture is the chat's last row", waitFor(() -> { root(chat);
            return (last[0] = list.getChildAt(list.getChildCount() - 1)).findViewById(R.id.img_chat_item_content) != null; }, 10000));
        longPressMenu(last[0], "收藏");
        // Finishing the chat leaves the main screen as the one the following steps drive.
        chat.finish();

        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        View card = main.findViewById(R.id.collect_view);
        assertTrue("the 收藏 app of the mine tab shows its card", waitFor(() -> card.getVisibility() == View.VISIBLE, 10000));
        card.performClick();
        Activity collections = next(CollectionActivity.class);
        RecyclerView rows = (RecyclerView) collections.findViewById(R.id.listview);
        // Three items: the short text, the long text and the picture.
        assertEquals("each collection kept", 3, rows.getAdapter().getItemCount());
        assertNotNull("the text", find(collections, rows, "张总，周报已发您邮箱。"));
        View[] longRow = new View[1];
        // The same array trick as above. The row only counts once its arrow is VISIBLE, so the
        // click that follows never hits a hidden view.
        assertTrue("the long text shows its arrow", waitFor(() -> (longRow[0] = find(collections, rows, "六、下周出差上海")) != null
                && longRow[0].findViewById(R.id.expand_view).getVisibility() == View.VISIBLE, 10000));
        longRow[0].findViewById(R.id.expand_view).performClick();
        TextView full = (TextView) shown(collections, longRow[0], week);
        // A missing text view counts as zero lines, so the assertion fails with a count instead of
        // a NullPointerException.
        assertEquals("the whole text shows", 7, full == null ? 0 : full.getLineCount());
        View picture = null;
        // The picture row is the child whose contentImg is visible. If several were, the last one
        // scanned would win.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.contentImg).getVisibility() == View.VISIBLE) picture = rows.getChildAt(i);
        }
        assertNotNull("the picture", picture);
        picture.performClick();
        PhotoListActivity viewer = next(PhotoListActivity.class);
        // The viewer's list arrives as a serializable extra; this unchecked cast is why the method
        // suppresses warnings.
        List<Map<String, Object>> images = (List<Map<String, Object>>) viewer.getIntent().getSerializableExtra("list");
        assertEquals(1, images.size());
        File saved = new File(images.get(0).get("image").toString().substring("file://".length()));
        // The file can appear after the viewer opens, so its existence is polled rather than
        // checked once.
        assertTrue("the picture is kept on the phone", waitFor(saved::exists, 10000));
    }
}
