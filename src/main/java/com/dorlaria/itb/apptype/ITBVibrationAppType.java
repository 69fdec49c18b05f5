/*
 * Sends a vibration message with an empty body when its entry is tapped. Unlike the sibling types,
 * it implements the interface directly and keeps only the context, chat info and message listener.
 * It ignores the action listener and activity results.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.interfaces.IITBActionClickListener;
import com.dorlaria.chat.interfaces.IITBAddMsgListener;
import com.dorlaria.chat.keyboard.bean.ITBActivityInfo;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;

import java.util.List;

public class ITBVibrationAppType implements IITBAppDetail {

    Context mContext;
    ITBActivityInfo mITBActivityInfo;
    IITBAddMsgListener mIITBAddMsgListener;

    @Override
    public void onClick(Context con, View v) {
        // Nothing is sent until both setITBActivityInfo and sendMsgListener have supplied their
        // values.
        if (mITBActivityInfo != null && mIITBAddMsgListener != null) {
            mIITBAddMsgListener.sendMsgListener(mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType()
                    , "VIBRATION", 0, 3, "", con.getResources().getString(R.string.input_display_vibration));
        }
    }

    @Override
    public void init(Context con, List<ChatConfigParams> configParams) {
        mContext = con;
    }

    @Override
    public void setIITBActionClickListener(IITBActionClickListener iitbActionClickListener) {

    }

    @Override
    public void setITBActivityInfo(ITBActivityInfo itbActivityInfo) {
        mITBActivityInfo = itbActivityInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void sendMsgListener(IITBAddMsgListener iitbAddMsgListener) {
        // Despite its name, this method only stores the listener that onClick sends through.
        mIITBAddMsgListener = iitbAddMsgListener;
    }
}
