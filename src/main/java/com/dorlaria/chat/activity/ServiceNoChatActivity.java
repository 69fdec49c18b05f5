package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.view.Menu;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.DbOperationUtils;

/**
 * 服务号会话（模块 PUBLICNO，消息 MpSvrMsgHis）。打开时从服务器更新服务号菜单。
 */
public class ServiceNoChatActivity extends SingleChatActivity {

    {
        moduleType = "PUBLICNO";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (title == null) {
            MpAppHisV app = DbOperationUtils.getMpAppHisV(chatActivityId);
            if (app != null) {
                createCenterTitle(app.appName);
            }
        }
        VPIMClient.getInstance().getServiceNoManager().queryServiceMenus(chatActivityId, null);
    }

    @Override
    protected String getContactType() {
        return "PUBLICNO";
    }

    /**
     * 服务号消息一端是服务号 id
     */
    @Override
    protected boolean isThisChat(AbstractMsgHis his) {
        return his.fromId == chatActivityId || his.toId == chatActivityId;
    }

    /**
     * 服务号没有会话信息页
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
