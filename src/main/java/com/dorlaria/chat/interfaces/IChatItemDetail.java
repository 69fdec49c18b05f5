/*
 * Declares the contract for one kind of chat message item shown in a RecyclerView: lifecycle
 * hooks, set-up from config params, matching messages to the item, picking a view type and binding
 * a message with a click callback.
 */
package com.dorlaria.chat.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;

import java.util.List;
import java.util.Map;

public interface IChatItemDetail {

    public void init(List<ChatConfigParams> params);

    public void onResume();

    public void onStop();

    public void onDestroy();

    /**
     * An item can be matched by a numeric type or by a message; getViewType gives the RecyclerView
     * view type for a message the item supports.
     */
    public boolean isSupport(int type);

    public boolean isDefaultLayout();

    public boolean isSupport(AbstractMsgHis msg);

    public int getViewType(AbstractMsgHis msg);

    public void onCreate(Context context, Map<String,Object> dataItem);

    public void onBindViewHolder(Context context, RecyclerView.ViewHolder holder, int position, AbstractMsgHis msg, IMsgTypeCallBack callBack);

    public void onNotifyData(Context context,Map<String,Object> dataItem);
}
