/*
 * Shows a fixed placeholder text in the ordinary text bubble, on the right for the current user's
 * own messages. Neither isSupport overload ever matches; only isDefaultLayout returns true.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;

public class ChatDefaultView extends AbstractMsgChatItem {

    @Override
    public int getViewType(AbstractMsgHis bean) {
        // Same side rule as the other items: USER sender type in any case and fromId equal to the
        // logged-in user id.
        if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == VPClient.getUserId()) {
            return R.layout.item_chat_text_right;
        } else {
            return R.layout.item_chat_text_left;
        }
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder viewHolder, int position,
            AbstractMsgHis bean, IMsgTypeCallBack msgTypeCallBack) {
        this.mContext = con;
        initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
        initLayoutReadInfo(viewHolder, bean);
        final String[] items = new String[] {
            mContext.getString(R.string.msg_item_copy),
            mContext.getString(R.string.msg_item_delete)};
        // The message content is ignored; the bubble text always comes from the
        // msg_chat_item_default_text resource.
        initLongClickListener(mContext, "DEFAULT", VPClient.getUserId(), viewHolder, viewHolder.itemView.findViewById(R.id.text_chat_item_content), position, bean, msgTypeCallBack);
    	((TextView) viewHolder.itemView.findViewById(R.id.text_chat_item_content)).setText(con.getResources().getString(R.string.msg_chat_item_default_text));
    }

    /**
     * 提供一个默认的聊天界面字体样式，当头部聊天item为null时适用
     */
    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        return false;
    }

    @Override
    public boolean isDefaultLayout() {
        return true;
    }

    @Override
    public boolean isSupport(int viewType) {
        return false;
    }
}
