package com.dorlaria.netdisk;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.chat.ChatTestBase;
import com.dorlaria.view.ui.DocNetdicDownActivity;
import com.dorlaria.view.ui.DocNetdicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskSendToChatTest extends ChatTestBase {

    /** 文档云 of the input bar: zhangsan picks his department's 值班表.xlsx; it goes to lisi as a WP_FILE message and opens from the chat. */
    @Test
    public void departmentFileToChat() throws Exception {
        String lisi = peer("lisi");
        Activity chat = openConversation("李四");
        toolbarApp(chat, R.string.itb_app_doc_netdic);
        DocNetdicListActivity cloud = next(DocNetdicListActivity.class);
        tap(waitView(cloud, cloud.getWindow().getDecorView(), "部门"));
        View page = cloud.getSupportFragmentManager().getFragments().get(1).getView();
        tap(waitView(cloud, page, "总经办"));
        NetdiskRightsTest.check(waitView(cloud, page, "值班表.xlsx"));
        cloud.findViewById(R.id.send_to_chat_rl).findViewById(R.id.tv_upload_tv).performClick();
        assertTrue(cloud.isFinishing());
        shadowOf(chat).receiveResult(cloud.getIntent(), shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        assertTrue("lisi's WP_FILE", waitFor(() -> sync(lisi).toString().contains("值班表.xlsx"), 10000));
        assertTrue(sync(lisi).toString().contains("\"msgType\":\"WP_FILE\""));

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        assertTrue(waitFor(() -> find(chat, list, "值班表.xlsx") != null, 10000));
        tap(find(chat, list, "值班表.xlsx"), "值班表.xlsx");
        Activity down = next(DocNetdicDownActivity.class);
        waitView(down, down.findViewById(com.dorlaria.netdisc.R.id.doc_netdic_file_name), "值班表.xlsx");
    }

    /** 文档云 turned (recreated by the system) keeps its three tabs in send mode: each lists its folder and 选择 counts the department's file. */
    @Test
    public void cloudSurvivesRecreate() throws Exception {
        toolbarApp(openConversation("李四"), R.string.itb_app_doc_netdic);
        DocNetdicListActivity cloud = next(DocNetdicListActivity.class);
        waitView(cloud, cloud.getWindow().getDecorView(), "工作资料");

        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(cloud), "controller");
        cloud.recreate();
        assertTrue("the cloud is recreated", waitFor(() -> screen.get() != cloud, 5000));
        DocNetdicListActivity turned = (DocNetdicListActivity) screen.get();
        List<Fragment> tabs = turned.getSupportFragmentManager().getFragments();
        waitView(turned, tabs.get(0).getView(), "工作资料");
        assertEquals(View.GONE, tabs.get(0).getView().findViewById(R.id.tv_upload_tv).getVisibility());
        tap(waitView(turned, turned.getWindow().getDecorView(), "公司"));
        waitView(turned, tabs.get(2).getView(), "公司制度");
        tap(waitView(turned, turned.getWindow().getDecorView(), "部门"));
        tap(waitView(turned, tabs.get(1).getView(), "总经办"));
        waitView(turned, tabs.get(1).getView(), "值班表.xlsx");
        tap(turned.findViewById(R.id.netdic_choose_tv));
        assertEquals("发送(已选1个)", ((TextView) turned.findViewById(R.id.upload_file_num_tv)).getText().toString());
    }
}
