package com.dorlaria.netdisk;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.chat.activity.SingleChatInfoActivity;
import com.dorlaria.view.ui.DocNetdicDownActivity;
import com.dorlaria.view.ui.NetDicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskChatFilesTest extends ChatTestBase {

    /** The cloud files sent in a chat are listed from the chat's info screen, and one sent to the user opens for download. */
    @Test
    public void chatFilesFromChatInfo() throws Exception {
        Activity files = openChatFiles();
        tap(waitView(files, files.getWindow().getDecorView(), "排班表.xlsx"));
        Activity down = next(DocNetdicDownActivity.class);
        waitView(down, down.findViewById(com.dorlaria.netdisc.R.id.doc_netdic_file_name), "排班表.xlsx");
    }

    /** Pulled down to refresh, the chat's file list shows its files once, not the first page again under them. */
    @Test
    public void chatFilesRefreshShowsThemOnce() throws Exception {
        Activity files = openChatFiles();
        waitView(files, files.getWindow().getDecorView(), "排班表.xlsx");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) files.findViewById(R.id.refreshLayout);
        pull.setRefreshing(true); // the user pulls the list down
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        assertTrue("refreshed", waitFor(() -> !pull.isRefreshing(), 10000));
        assertEquals(1, ((RecyclerView) files.findViewById(R.id.rvData)).getAdapter().getItemCount());
    }

    /** With more files (21) than two pages of ten, the chat's file list scrolled to its end loads the third page too, each file once. */
    @Test
    @Config(qualifiers = "xxxhdpi") // a page of ten files is more than the 1080x1920 screen holds
    public void chatFilesLoadEveryPage() throws Exception {
        for (int i = 1; i <= 20; i++) sendFile(i, "文件" + i + ".txt");
        Activity files = openChatFiles();
        RecyclerView list = (RecyclerView) files.findViewById(R.id.rvData);
        assertTrue("the first file sent, on the third page", waitFor(() -> {
            root(files);
            list.scrollBy(0, 3000); // the user drags the list up to its end
            return find(list, "文件1.txt") != null;
        }, 15000));
        assertEquals("each file once", 21, list.getAdapter().getItemCount());
    }

    /** lisi sends the user a cloud file; the chat's info screen opens the chat's file list. */
    private Activity openChatFiles() throws Exception {
        sendFile(1512, "排班表.xlsx");
        Activity chat = openConversation("李四");
        shadowOf(chat).clickMenuItem(R.id.menu_chat_single_info);
        Activity info = next(SingleChatInfoActivity.class);
        info.findViewById(R.id.tvChatFile).performClick();
        return next(NetDicListActivity.class);
    }

    private void sendFile(int id, String name) throws Exception {
        call(peer("lisi"), "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"wp-" + id + "\",\"moduleType\":\"SINGLE\",\"msgType\":\"WP_FILE\","
                + "\"toId\":1,\"toType\":\"USER\",\"displayText\":\"[文件]\",\"messageContent\":\"{\\\"fileId\\\":\\\"" + id
                + "\\\",\\\"fileName\\\":\\\"" + name + "\\\",\\\"fileSize\\\":\\\"2048\\\"}\"}}");
    }
}
