/*
 * Tests the main screen's global search. One test seeds three more contacts that share a friend's
 * name, searches for it, follows the more-contacts link and expects a heading plus four entries; a
 * drag to load a second page must then add nothing. Another test seeds a group whose name contains
 * a single quote and checks that search finds it. The third seeds messages in both directions
 * between the user and four colleagues and checks the per-chat match count. openSearch opens the
 * search screen from the toolbar menu.
 */
package com.dorlaria.contact;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.SearchContactActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest extends ContactTestBase {

    /** Main menu → 搜索: a friend's exact name finds the stored contacts; 查看更多联系人 lists them all (SearchContactActivity, page 1). */
    @Test
    public void searchFindsContactsByName() {
        synchronized (server.store) { // three more friends of 张三 also called 李四
            for (int i = 1; i <= 3; i++) {
                // Users 621 to 623 and contacts 721 to 723 are added, all owned by user 1 and all
                // named the same as the existing friend.
                server.store.table("users").add(JsonParser.parseString("{\"userId\":" + (620 + i) + ",\"userCode\":\"lisi" + i
                        + "\",\"userName\":\"李四\",\"avatar\":\"\"}").getAsJsonObject());
                server.store.table("contacts").add(JsonParser.parseString("{\"contactId\":" + (720 + i) + ",\"ownerId\":1,\"contactSourceId\":"
                        + (620 + i) + ",\"contactType\":\"USER\",\"contatStatus\":\"A\",\"remarkName\":\"\",\"lastUpdateDate\":\"2024-02-01 09:00:00\"}").getAsJsonObject());
            }
        }
        // Two contacts from the fixture plus the three seeded ones give a tab total of 5.
        Activity main = contactTab(signIn("zhangsan", "123456"), 5);
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // The search item may not be in the toolbar menu yet, so it is waited for before it is
        // triggered.
        assertTrue(waitFor(() -> bar.getMenu().findItem(R.id.action_main_search) != null, 2000));
        bar.getMenu().performIdentifierAction(R.id.action_main_search, 0);
        Activity search = next(5000);
        ((EditText) search.findViewById(R.id.edit_content)).setText("李四");
        assertTrue(waitShown(search, "查看更多联系人"));
        ((View) shown(search, "查看更多联系人").getParent()).performClick();
        Activity more = next(5000);
        assertTrue(more instanceof SearchContactActivity);
        RecyclerView found = (RecyclerView) more.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> found.getAdapter().getItemCount() == 1 + 4, 5000)); // the heading and the four
        assertNotNull(shown(more, "李四"));

        long t = SystemClock.uptimeMillis(); // the user drags the list's end up: page 2 adds nobody
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            // All events are at x 500, with y taken from step[1]: down at 800, then move and up at
            // 500, a 300 px upward drag. Arguments evaluate left to right, so each event's down
            // time is the previous event's time and its event time is 50 ms later.
            found.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, step[0], 500, step[1], 0));
        }
        // The condition is never true, so waitFor simply lets 500 ms pass, giving the page-2 load
        // time to finish before the count is read.
        waitFor(() -> false, 500);
        // Still the heading and the same four entries.
        assertEquals(1 + 4, found.getAdapter().getItemCount());
    }

    /** Main menu → 搜索: a term holding a single quote, "O'Neil", finds 张三's group "O'Neil组" among the group chats. */
    @Test
    public void searchFindsGroupWhoseNameHoldsAQuote() {
        synchronized (server.store) { // a new group of 张三 and 李四 named with a single quote
            // Group 298 has members 1 and 2, so it belongs to the signed-in user's groups.
            server.store.table("groups").add(JsonParser.parseString("{\"groupId\":298,\"groupName\":\"O'Neil组\",\"groupType\":\"PERSONAL\","
                    + "\"groupStatus\":\"A\",\"orgId\":1,\"groupMaster\":1,\"members\":[1,2],\"creationDate\":\"" + Store.now() + "\"}").getAsJsonObject());
        }
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // The group is first confirmed among the group chats, so a failed search below cannot be
        // blamed on a missing group.
        assertTrue("among his group chats", waitShown(open(main, R.id.rl_contact_group_chat), "O'Neil组"));
        Activity search = openSearch(main);
        ((EditText) search.findViewById(R.id.edit_content)).setText("O'Neil");
        // The quote passes through the search unchanged and still matches the group.
        assertTrue("found among the group chats", waitShown(search, "O'Neil组"));
    }

    /** Main menu → 搜索 "季度预算": 张三 and his four colleagues each wrote it to the other; the newest chat, 李四's, counts both its messages, though his own to 李四 is the oldest. */
    @Test
    public void searchCountsBothDirectionsOfAChat() {
        // The index equals the user id, so names[from] is the sender's name; index 0 is unused.
        String[] names = {"", "张三", "李四", "王五", "赵六", "孙七"};
        long[][] sent = {{1, 2}, {3, 1}, {1, 3}, {4, 1}, {1, 4}, {5, 1}, {1, 5}, {2, 1}}; // from, to; oldest first
        synchronized (server.store) {
            for (long[] fromTo : sent) {
                // One new store id per message serves as msgId, msgStamp and the clientId suffix,
                // so later rows get larger stamps.
                long id = server.store.newId();
                // Only messages from user 2 carry the changed text and all others the plain one;
                // both contain the search term.
                String text = fromTo[0] == 2 ? "季度预算已改好，请过目" : "季度预算请查收";
                server.store.table("messages").add(JsonParser.parseString("{\"clientId\":\"budget-" + id + "\",\"msgId\":" + id + ",\"msgStamp\":" + id
                        + ",\"msgType\":\"TEXT\",\"messageContent\":\"" + text + "\",\"displayText\":\"" + text + "\",\"fromId\":" + fromTo[0]
                        + ",\"fromType\":\"USER\",\"fromName\":\"" + names[(int) fromTo[0]] + "\",\"fromAvatar\":\"\",\"toId\":" + fromTo[1]
                        + ",\"toType\":\"USER\",\"moduleType\":\"SINGLE\",\"sendDate\":\"" + Store.now() + "\",\"sendState\":\"NORMAL\"}").getAsJsonObject());
            }
        }
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        // The changed text is the last seeded message, so seeing it in the chats tab shows that
        // the seeded messages reached the phone.
        assertTrue("the chats reached the phone", waitFor(() -> find(root(main), v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains("季度预算已改好")) != null, 15000));
        Activity search = openSearch(main);
        ((EditText) search.findViewById(R.id.edit_content)).setText("季度预算");
        assertTrue("four chats, three shown", waitShown(search, "查看更多聊天记录"));
        Predicate<View> count = v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("条相关聊天记录");
        // Climbs from the name to the smallest ancestor that also holds a count line, which is
        // that chat's row.
        View row = shown(search, "李四");
        while (find(row, count) == null) row = (View) row.getParent();
        // In the chat with user 2, the user's own message is the oldest seeded and the reply the
        // newest; both match, so the count is 2.
        assertEquals("李四's chat counts both its messages", "2条相关聊天记录", ((TextView) find(row, count)).getText().toString());
    }

    /** Opens 搜索 from the main screen's menu. */
    private static Activity openSearch(Activity main) {
        Toolbar bar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        assertTrue(waitFor(() -> bar.getMenu().findItem(R.id.action_main_search) != null, 2000));
        bar.getMenu().performIdentifierAction(R.id.action_main_search, 0);
        return next(5000);
    }
}
