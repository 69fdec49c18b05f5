/*
 * Exercises list screens reached from the home and mine tabs against the stub server. Notices and
 * news each open a detail screen whose title matches the tapped row. The FAQ list leaves out
 * 旧版客户端下载地址 and opens a question's answer. A second test pads the problems table past one page and
 * scrolls to check paging: the footer appears, the second page binds, and at the end neither the
 * footer nor any loading dialog remains. clickRow lays the window out at 1080x1920 so the list
 * binds rows, then taps the row holding the text. findAny searches a view tree depth-first for an
 * exact text match.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.FaqActivity;
import com.dorlaria.sie.activity.FaqDetailActivity;
import com.dorlaria.sie.activity.NewsDtlActivity;
import com.dorlaria.sie.activity.NoticeDetailActivity;
import com.dorlaria.sie.activity.NoticeListActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PortalListsTest extends AppTestBase {

    /** Home tab: notices and news lists -> their details; mine tab: FAQ list (valid questions only) -> its answer. */
    @Test
    public void noticesNewsAndFaqOpenTheirDetails() {
        Activity main = signIn("zhangsan", "123456");
        main.findViewById(R.id.tv_more).performClick();
        Activity notices = next(NoticeListActivity.class);
        clickRow(notices, notices.findViewById(R.id.recycler_view), "办公系统升级公告");
        Activity notice = next(NoticeDetailActivity.class);
        assertEquals("办公系统升级公告", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());

        // Back on the main screen, which stays alive behind the pushed screens; the news label
        // sits on the same home tab.
        main.findViewById(R.id.ll_news_label).performClick();
        // News uses the same list activity class as notices.
        Activity newsList = next(NoticeListActivity.class);
        clickRow(newsList, newsList.findViewById(R.id.recycler_view), "公司年会圆满举行");
        Activity news = next(NewsDtlActivity.class);
        assertEquals("公司年会圆满举行", ((TextView) news.findViewById(R.id.tv_news_dtl_title)).getText().toString());

        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_0001);
        // The last child of the mine tab's row group is the entry that opens the FAQ.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity faq = next(FaqActivity.class);
        clickRow(faq, faq.findViewById(R.id.listview), "如何创建群聊？");
        // This check runs after clickRow has waited for the list to fill, so a null here means the
        // question is not listed, not that it has yet to load.
        assertNull(findAny(faq.findViewById(R.id.listview), "旧版客户端下载地址"));
        final Activity detail = next(FaqDetailActivity.class);
        final TextView answer = (TextView) detail.findViewById(R.id.tv_answer);
        // The answer loads after the screen opens, so its text is polled.
        assertTrue(waitFor(() -> answer.getText().toString().contains("发起群聊"), 10000));
    }

    /** Mine tab → FAQ with more valid questions (27) than a page (20): scrolled to its end, the list shows its loading footer, loads the next page, shows its rows, the footer and the loading mask are gone. */
    @Test
    @Config(qualifiers = "xxhdpi") // a 1080x1920 phone's density: a page of questions is more than the screen holds
    public void faqNextPageShowsAndUncoversTheList() {
        // The store is changed while holding its monitor, as the other store accesses in these
        // tests do.
        synchronized (server.store) { // 25 more valid questions: 27 in all
            for (int i = 1; i <= 25; i++) {
                // Ids run 1101 to 1125 with status 1, named 第1个问题 to 第25个问题. With the two existing
                // valid questions that makes 27: one page of 20, then 7.
                server.store.table("problems").add(JsonParser.parseString("{\"problemId\":" + (1100 + i) + ",\"problemDetail\":\"第" + i
                        + "个问题\",\"problemAnswer\":\"答案\",\"creationDate\":\"2024-03-01 10:00:00\",\"problemStatus\":1,\"pics\":[]}").getAsJsonObject());
            }
        }
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.ll_0001);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        Activity faq = next(FaqActivity.class);
        RecyclerView list = (RecyclerView) faq.findViewById(R.id.listview);
        // Exactly 20 means the first full page and nothing more has been bound.
        assertTrue("the first page", waitFor(() -> list.getAdapter().getItemCount() == 20, 10000));
        // Each poll lays out and scrolls twice, and the footer counts as any ProgressBar found
        // inside the list.
        assertTrue("the loading footer while the next page comes", waitFor(() -> {
            root(faq);
            list.scrollBy(0, 3000);
            root(faq);
            list.scrollBy(0, 3000);
            return find(list, v -> v instanceof ProgressBar) != null;
        }, 10000));
        // The last padded question shows only once the second page has been bound into the list.
        assertTrue("the second page's last question", waitFor(() -> {
            root(faq);
            list.scrollBy(0, 3000); // the user drags the list up to its end
            return find(list, "第25个问题") != null;
        }, 10000));
        // Dragging on at the end must not start another load, which the footer check below relies
        // on.
        for (int i = 0; i < 2; i++) { // dragged on at its end, where nothing more comes
            root(faq);
            list.scrollBy(0, 3000);
        }
        assertNull("no loading footer at the end", find(list, v -> v instanceof ProgressBar));
        // Every dialog shown during the test is checked, so none may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) { // the loading mask is BaseActivity's dialog
            assertFalse("the loading mask is gone", d.isShowing());
        }
    }

    /** Waits until the list shows the text, then taps its row. */
    static void clickRow(final Activity activity, final View list, final String text) {
        assertTrue(text, waitFor(() -> {
            // Measuring and laying out on each poll at exactly 1080x1920 lets the list attach rows
            // for newly loaded data.
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return findAny(list, text) != null;
        }, 10000));
        // Every matching child is clicked. A row with its own click listener is clicked directly,
        // otherwise the matching text view is clicked.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            if (findAny(row, text) != null) (row.hasOnClickListeners() ? row : findAny(row, text)).performClick();
        }
    }

    private static View findAny(View v, String text) {
        // contentEquals requires the whole text to match, so a row reading 如何创建群聊？ plus more would
        // not be found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findAny(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
