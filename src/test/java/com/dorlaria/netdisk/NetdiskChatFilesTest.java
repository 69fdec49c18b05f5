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

    /** lisi sends the user a cloud file; the chat's info screen opens the chat's file list. */
    private Activity openChatFiles() throws Exception {
        call(peer("lisi"), "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"wp-1\",\"moduleType\":\"SINGLE\",\"msgType\":\"WP_FILE\","
                + "\"toId\":1,\"toType\":\"USER\",\"displayText\":\"[文件]\",\"messageContent\":\"{\\\"fileId\\\":\\\"1512\\\",\\\"fileName\\\":\\\"排班表.xlsx\\\",\\\"fileSize\\\":\\\"2048\\\"}\"}}");
        Activity chat = openConversation("李四");
        shadowOf(chat).clickMenuItem(R.id.menu_chat_single_info);
        Activity info = next(SingleChatInfoActivity.class);
        info.findViewById(R.id.tvChatFile).performClick();
        return next(NetDicListActivity.class);
    }
}
