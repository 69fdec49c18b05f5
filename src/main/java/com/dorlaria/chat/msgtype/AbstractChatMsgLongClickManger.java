/*
 * Adds no behaviour of its own to IChatMsgLongClick. It only holds protected fields shared by
 * subclasses: the clicked message, its position, view holder and view, the context, the user id,
 * the message type and the callback.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IChatMsgLongClick;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;

/**
 * 长按菜单的公共状态，由子类的 init 填写
 */
public abstract class AbstractChatMsgLongClickManger implements IChatMsgLongClick {

    protected Context mContext;
    protected String msgType;
    protected long userId;
    protected RecyclerView.ViewHolder holder;
    protected View clickView;
    protected int position;
    protected AbstractMsgHis msgChatBean;
    protected IMsgTypeCallBack msgTypeCallBack;
}
