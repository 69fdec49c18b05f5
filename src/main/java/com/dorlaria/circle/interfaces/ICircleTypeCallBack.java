/*
 * Callbacks an item raises when the user asks to resend or delete a work-circle entry.
 */
package com.dorlaria.circle.interfaces;

import com.dorlaria.beans.IWPTBean;

/**
 * 工作圈条目的操作回调，position 为消息在列表中的位置
 */
public interface ICircleTypeCallBack {

    void onReSendClickListener(int position, IWPTBean bean);

    void onDeleteMsgHis(int position, IWPTBean bean);
}
