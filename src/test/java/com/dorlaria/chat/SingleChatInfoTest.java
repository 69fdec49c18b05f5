/*
 * Two tests of the single-chat info screen, each built from the intent the chat started for a
 * result. The first sends an image and then opens the info screen twice from the same chat's
 * toolbar. The first time it pins the chat and clears its history, and that result is fed back to
 * the chat; the second time it adds a contact, which starts a new group chat. The second test
 * reaches an empty chat through the contacts tab and a contact's detail. It checks that clearing
 * history there still closes the mask, shows the success toast and sets RESULT_OK.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.activity.SingleChatInfoActivity;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.sie.activity.FuHaiGroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleChatInfoTest extends ChatTestBase {

    /** In 李四's chat zhangsan sends a picked image (uploaded, then sent with its web path), then on the info screen pins the chat, clears its history and makes a group of it with 王五. */
    @Test
    public void imageThenPinClearAndGroup() throws Exception {
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // At least one message must be listed first, so the later count of zero shows the history
        // was cleared.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));

        chat.findViewById(R.id.itb_btn_more).performClick();
        GridView apps = (GridView) chat.findViewById(R.id.itb_grid_apps);
        apps.performItemClick(null, 0, 0); // 图片, the first of the SINGLE plug-ins
        pickImage(chat, "photo.png");
        // Escaped slashes in the sync text are turned back to plain ones, then IMAGE followed by a
        // /download/<digits>/photo.png path is matched.
        assertTrue("image sent with its uploaded path", waitFor(() -> sync(lisi).toString().replace("\\\\/", "/").matches(".*IMAGE.*/download/\\d+/photo\\.png.*"), 20000));

        Toolbar bar = (Toolbar) chat.findViewById(R.id.toolbar_actionbar);
        bar.getMenu().performIdentifierAction(R.id.menu_chat_single_info, 0);
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        Activity info = Robolectric.buildActivity(SingleChatInfoActivity.class, open.intent).setup().get();
        RecyclerView members = (RecyclerView) info.findViewById(R.id.recyviewchat_info_single_memeber);
        assertTrue(waitFor(() -> find(info, members, "李四") != null, 5000));

        info.findViewById(R.id.switch_chat_info_top).performClick();
        // Pinning is read from the client's message config for user 2 of type USER, that is, lisi.
        assertTrue("pinned", VPIMClient.getInstance().getMsgConfigManager().getIsTop(2, "USER"));
        info.findViewById(R.id.reallayout_chat_info_clearhis).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_left).performClick();
        // The info screen is finished by hand and its result handed back, so the chat gets that
        // result before its item count is read.
        info.finish();
        shadowOf(chat).receiveResult(open.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("history cleared", 0, list.getAdapter().getItemCount());

        bar.getMenu().performIdentifierAction(R.id.menu_chat_single_info, 0);
        // A second info screen is built from a new start request, since the first one is finished.
        Activity info2 = Robolectric.buildActivity(SingleChatInfoActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView tiles = (RecyclerView) info2.findViewById(R.id.recyviewchat_info_single_memeber);
        // Its return value is not used; it is only called before the tiles are touched.
        find(info2, tiles, "李四");
        // Tile 0 shows 李四, and tile 1 is taken as the add tile.
        tiles.getChildAt(1).performClick();
        ShadowActivity.IntentForResult select = shadowOf(info2).getNextStartedActivityForResult();
        ArrayList<SelectedModel> picked = new ArrayList<>();
        picked.add(new SelectedModel());
        picked.get(0).setContactId(3);
        picked.get(0).setType("USER");
        // Earlier starts are cleared so that next returns the group chat rather than an older
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The contact pick is faked with wangwu, user 3, as the one extra member.
        shadowOf(info2).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("contact", picked));
        Activity group = next(10000);
        assertTrue("group chat opened: " + group, group instanceof FuHaiGroupChatActivity);
        // The new group's id comes from the chat's id extra; its stored members must be exactly 1,
        // 2 and 3 in that order.
        assertEquals("[1,2,3]", server.store.find("groups", "groupId", group.getIntent().getLongExtra("id", 0)).get("members").toString());
    }

    /** zhangsan opens a chat with 小王 from his contact detail, never writes, and clears its history: the mask goes, the success toast shows, RESULT_OK is set. */
    @Test
    public void clearHistoryWithoutConversation() {
        Activity main = signIn("zhangsan", "123456");
        ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        assertTrue(waitFor(() -> shown(main, "小王") != null, 15000));
        // 小王 has never been written to, so the chat opened from his detail has no conversation.
        tap(root(main), "小王");
        Activity detail = next(5000);
        detail.findViewById(R.id.tv_send_msg).performClick();
        Activity chat = next(5000);
        ((Toolbar) chat.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_chat_single_info, 0);
        Activity info = Robolectric.buildActivity(SingleChatInfoActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();

        info.findViewById(R.id.reallayout_chat_info_clearhis).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_left).performClick();
        // The latest dialog after the confirm click must be closed even with no conversation to
        // clear.
        assertFalse("mask gone", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(info.getString(R.string.chat_info_clearhis_success_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
