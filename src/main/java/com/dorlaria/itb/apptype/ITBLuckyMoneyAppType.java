/*
 * Handles a tap on the lucky-money entry by passing the chat info and configuration to the contact
 * manager's sendLuckyMoney flow, with a membership check for group chats.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.util.DbOperationUtils;

public class ITBLuckyMoneyAppType extends ITBBaseAppType implements IITBAppDetail {

    public final static String TAG = "ITBLuckyMoneyAppType";

    @Override
    public void onClick(Context con, View v) {

        if (mITBActivityInfo != null) {
            if ("GROUP".equals(mITBActivityInfo.getModuleType())) {
                // In a group chat, sending is allowed only when the group's status is "A"; any
                // other status shows a not-a-member toast instead. Other module types skip the
                // check.
                if ("A".equals(DbOperationUtils.getGroupsByGroupId(mITBActivityInfo.getId()).groupStatus)) {
                    VPClient.getInstance().getSelectContactManager().sendLuckyMoney(con, configParams, mITBActivityInfo);
                } else {
                    Toast.makeText(con, R.string.toast_group_chat_isnot_member, Toast.LENGTH_SHORT).show();
                }
            } else {
                VPClient.getInstance().getSelectContactManager().sendLuckyMoney(con, configParams, mITBActivityInfo);
            }
        }
    }

    @Override
    public void setITBActivityInfo(ITBActivityInfo itbActivityInfo) {
        super.setITBActivityInfo(itbActivityInfo);
    }
}
