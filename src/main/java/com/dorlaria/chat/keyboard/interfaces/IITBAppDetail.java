/*
 * ITBLayout creates each plugin by reflection, then calls init, setITBActivityInfo,
 * sendMsgListener and setIITBActionClickListener, in that order. onClick runs when the plugin's
 * grid cell is tapped, and onActivityResult receives every result the layout is given.
 */
package com.dorlaria.chat.keyboard.interfaces;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;

import java.util.List;

/**
 * 输入栏“更多”面板中的一个插件（图片、文件、位置……）
 */
public interface IITBAppDetail {

    void init(Context con, List<ChatConfigParams> configParams);

    void onClick(Context con, View v);

    /**
     * May be called again later, when the layout's message listener changes.
     */
    void sendMsgListener(IITBAddMsgListener listener);

    void setIITBActionClickListener(IITBActionClickListener listener);

    void setITBActivityInfo(ITBActivityInfo info);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
