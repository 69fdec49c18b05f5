/*
 * Sends 李四 two pictures in order and checks that the gallery opened from the second one pages back
 * to the first. The item count taken before sending lets the test wait for exactly two new rows.
 * The last row is tapped because it holds the newest picture. The gallery page is identified
 * through the fragment whose position argument matches the pager's current item.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.ChatMultipleImageShowActivity;
import com.dorlaria.activity.ImageShowFragment;
import com.dorlaria.beans.gen.AbstractMsgHis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatGalleryTest extends ChatTestBase {

    /** zhangsan sends 李四 two pictures, taps the second and pages back in the gallery to the first. */
    @Test
    public void pageBackToTheFirstImage() throws Exception {
        Activity chat = openConversation("李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The history must load before the count is taken, or the later rows would be miscounted
        // as new ones.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        int before = list.getAdapter().getItemCount();
        chat.findViewById(R.id.itb_btn_more).performClick();
        GridView apps = (GridView) chat.findViewById(R.id.itb_grid_apps);
        for (String name : new String[]{"first.png", "second.png"}) {
            apps.performItemClick(null, 0, 0); // 图片
            pickImage(chat, name);
        }
        // Exactly two more rows means both pictures were sent, and sent once each.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == before + 2, 10000));

        // root is called before reading the list's children, as find in the base class does.
        root(chat);
        // The last child is the newest row, the one for second.png.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.img_chat_item_content).performClick();
        ChatMultipleImageShowActivity gallery = next(ChatMultipleImageShowActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager_chat_multipleimage_show);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 5000));
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        // The page index is read back from the pager rather than computed, so the fragment is
        // matched to the page actually shown.
        int shown = pager.getCurrentItem();
        assertTrue("the first image is the page before", waitFor(() -> {
            for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
                // The fragment manager can hold neighbouring pages too, so the fragment is picked
                // by its position argument.
                if (f instanceof ImageShowFragment && f.getArguments().getInt("position") == shown) {
                    AbstractMsgHis his = (AbstractMsgHis) f.getArguments().getSerializable("his");
                    // The page counts as the first image only if its message names first.png; a
                    // missing his argument fails the check.
                    return his != null && his.messageContent.contains("first.png");
                }
            }
            return false;
        }, 5000));
    }
}
