package com.dorlaria.netdisk;

import android.app.Activity;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.chat.activity.SingleChatInfoActivity;
import com.dorlaria.view.ui.DocNetdicDownActivity;
import com.dorlaria.view.ui.NetDicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskChatFilesTest extends ChatTestBase {

    /** The cloud files sent in a chat are listed from the chat's info screen, and one sent to the user opens for download. */
    @Test
    public void chatFilesFromChatInfo() throws Exception {
        call(peer("lisi"), "com.dorlaria.msg.svr.sendMessage.biz.ext", "{\"msg\":{\"clientId\":\"wp-1\",\"moduleType\":\"SINGLE\",\"msgType\":\"WP_FILE\","
                + "\"toId\":1,\"toType\":\"USER\",\"displayText\":\"[文件]\",\"messageContent\":\"{\\\"fileId\\\":\\\"1512\\\",\\\"fileName\\\":\\\"排班表.xlsx\\\",\\\"fileSize\\\":\\\"2048\\\"}\"}}");
        Activity chat = openConversation("李四");
        shadowOf(chat).clickMenuItem(R.id.menu_chat_single_info);
        Activity info = next(SingleChatInfoActivity.class);
        info.findViewById(R.id.tvChatFile).performClick();
        Activity files = next(NetDicListActivity.class);
        tap(waitView(files, files.getWindow().getDecorView(), "排班表.xlsx"));
        Activity down = next(DocNetdicDownActivity.class);
        waitView(down, down.findViewById(com.dorlaria.netdisc.R.id.doc_netdic_file_name), "排班表.xlsx");
    }
}
