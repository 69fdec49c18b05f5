/*
 * Follows a public account's article from the contacts tab into the news page and answers a
 * comment there. The path runs from the public accounts list through 打开 into the account's chat,
 * then to the article card and H5NewsActivity. The page is checked for the seeded comment, its
 * author and the loaded article URL. A reply sent after tapping the comment must appear in the
 * stub server's articleReplies table with parentReplyId 3501.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static com.dorlaria.appshop.H5AppTest.appView;
import static com.dorlaria.appshop.H5AppTest.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest extends AppTestBase {

    /** Public accounts → open 公司公告号 → tap its article card: the article page opens with its comments (441);
     * tapping the comment and sending answers it (446 with the comment as parent). */
    @Test
    public void articleOpensWithItsComments() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        // The public account row exists only once the contacts tab has laid out its view, so the
        // test waits before clicking it.
        waitFor(() -> main.findViewById(R.id.rl_contact_public_account) != null, 10000);
        main.findViewById(R.id.rl_contact_public_account).performClick();
        Activity list = next(5000);
        TextView open = waitForText(list, "打开");
        assertNotNull(open);
        open.performClick();
        Activity chat = next(5000);
        TextView card = waitForText(chat, "春节放假安排");
        assertNotNull("the account's article card", card);
        card.performClick();
        // The card must open H5NewsActivity; any other screen fails the cast.
        H5NewsActivity news = (H5NewsActivity) next(5000);
        assertNotNull("the article's comment", waitForText(news, "收到，谢谢通知"));
        assertNotNull("by its author", waitForText(news, "李四"));
        String url = shadowOf((WebView) appView(news).getView()).getLastLoadedUrl();
        // The loaded URL must name material 3401, item 1.
        assertTrue(url, url.contains("webmaterailview.flow?materialId=3401&itemId=1"));

        // Tapping the comment before typing makes the sent text a reply to it, not a new top-level
        // comment.
        waitForText(news, "收到，谢谢通知").performClick();
        EditText edit = (EditText) news.findViewById(R.id.edt_comment);
        edit.setText("不客气");
        news.findViewById(R.id.txt_send).performClick();
        // Sending reaches the server later, so the table is polled. The row must match both the
        // text and the parent id.
        assertTrue("a reply to the comment", waitFor(() -> server.store.table("articleReplies").stream()
                .anyMatch(r -> "不客气".equals(Store.str(r, "replyContent")) && Store.num(r, "parentReplyId") == 3501), 10000));
    }
}
