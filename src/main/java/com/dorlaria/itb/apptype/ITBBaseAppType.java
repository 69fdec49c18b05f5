/*
 * Shared base for chat-input action types. It stores the context, config params, activity info,
 * and the message and action listeners that come in through the IITBAppDetail setters, and its
 * result handling does nothing. Subclasses override onClick and onActivityResult and read these
 * package-visible fields to post messages. sendMsg is the common sending path: it adds the
 * activity's id and module type, the current user id and the fixed values 0L and 3L to the
 * caller's type, content and display text.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;

import java.util.List;

public class ITBBaseAppType implements IITBAppDetail {

    ITBActivityInfo mITBActivityInfo;
    IITBAddMsgListener mIITBAddMsgListener;
    IITBActionClickListener mIITBActionClickListener;
    protected Context mContext;
    List<ChatConfigParams> configParams;

    @Override
    public void onClick(Context con, View v) {
        // Only records the context. Subclasses that call super rely on this to set mContext.
        mContext = con;
    }

    @Override
    public void init(Context con, List<ChatConfigParams> mChatConfigParams) {
        mContext = con;
        this.configParams = mChatConfigParams;
    }

    @Override
    public void sendMsgListener(IITBAddMsgListener mIITBAddMsgListener) {
        this.mIITBAddMsgListener = mIITBAddMsgListener;
    }

    @Override
    public void setIITBActionClickListener(IITBActionClickListener mIITBActionClickListener) {
        this.mIITBActionClickListener = mIITBActionClickListener;
    }

    @Override
    public void setITBActivityInfo(ITBActivityInfo mITBActivityInfo) {
        this.mITBActivityInfo = mITBActivityInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Quietly drops the message unless setITBActivityInfo and sendMsgListener were called first.
     */
    public void sendMsg(String msgType, String msgContent, String displayText) {
        if (mITBActivityInfo != null && mIITBAddMsgListener != null) {
            mIITBAddMsgListener.sendMsgListener(mITBActivityInfo.getId(),VPClient.getUserId(), mITBActivityInfo.getModuleType(), msgType, 0L, 3L, msgContent, displayText);
        }
    }
}
