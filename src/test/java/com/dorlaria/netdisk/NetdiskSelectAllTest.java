package com.dorlaria.netdisk;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetdiskSelectAllTest extends ChatTestBase {

    /** 文档云 of the input bar: zhangsan ticks one of his three files, then 选择 selects the whole page, and the send bar counts all three. */
    @Test
    public void selectAllAfterOneTicked() throws Exception {
        synchronized (server.store) { // three files in zhangsan's own space
            for (String name : new String[] {"甲.txt", "乙.txt", "丙.txt"}) {
                server.store.table("wpFiles").add(JsonParser.parseString("{\"fileId\":" + server.store.newId() + ",\"fileName\":\"" + name
                        + "\",\"fileSuffix\":\"txt\",\"fileSize\":16,\"fileType\":\"1\",\"fileUser\":1,\"fileFolderId\":-1,\"filePath\":\"\","
                        + "\"fileStatus\":\"0\",\"createdBy\":1,\"createdDate\":\"2024-02-05 09:00:00\",\"lastUpdBy\":1,\"lastUpd\":\"2024-02-05 09:00:00\"}").getAsJsonObject());
            }
        }
        Activity chat = openConversation("李四");
        toolbarApp(chat, R.string.itb_app_doc_netdic);
        DocNetdicListActivity cloud = next(DocNetdicListActivity.class);
        View page = cloud.getSupportFragmentManager().getFragments().get(0).getView();
        NetdiskRightsTest.check(waitView(cloud, page, "甲.txt"));
        waitView(cloud, page, "丙.txt");
        tap(cloud.findViewById(R.id.netdic_choose_tv));
        assertEquals("发送(已选3个)", ((TextView) cloud.findViewById(R.id.upload_file_num_tv)).getText().toString());
    }
}
