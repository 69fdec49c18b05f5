/*
 * Contract for a message long-press handler, created from configuration and given the row's
 * holder, the clicked view, the position, the message and a callback.
 */
package com.dorlaria.chat.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.beans.gen.AbstractMsgHis;

/**
 * 消息长按菜单，由 msg_type 的 config_item ChatMsgLongClickManager 指定实现类
 */
public interface IChatMsgLongClick {

    void init(Context con, String msgType, long userId, RecyclerView.ViewHolder viewHolder, View clickView, int position, AbstractMsgHis msgBean, IMsgTypeCallBack callBack);
}
