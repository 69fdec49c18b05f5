/*
 * Renders SMS messages as text rows, reusing ChatTextView's content setup with SMS-specific left
 * and right layouts and a separate content view. Binding fills the base and read-state info and
 * attaches the long-click menu under type SMS. The state icon resends the message.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.StringUtils;

/**
 * APC短信信息显示
 */
public class ChatSMSView extends ChatTextView {

    @Override
    public boolean isSupport(AbstractMsgHis object) {
        if (object != null && !StringUtils.isNullOrEmpty(object.msgType)) {
            // Only the exact, case-sensitive SMS type is handled.
            return (object.msgType.equals("SMS"));
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis object) {
        // Messages from a USER sender, compared ignoring case, whose id is the current user go on
        // the right; all others go on the left.
        return (object.fromType != null && object.fromType.equalsIgnoreCase("USER") && object.fromId == VPClient.getUserId()) ? R.layout.item_chat_sms_right : R.layout.item_chat_sms_left;
    }

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_sms_left || viewType == R.layout.item_chat_sms_right;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis chatMsg, final IMsgTypeCallBack msgTypeCallBack) {
        mContext = con;
        initBaseInfo(holder, chatMsg, position, msgTypeCallBack);
        initLayoutReadInfo(holder, chatMsg);
        initLongClickListener(mContext, "SMS", VPClient.getUserId(), holder,
                holder.itemView.findViewById(R.id.text_chat_item_content_sms), position, chatMsg, msgTypeCallBack);
        // The long-click menu and the content both target the same SMS content view.
        setContent(chatMsg, ((TextView) holder.itemView.findViewById(R.id.text_chat_item_content_sms)));
        holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback hears of the retry before the message is resent under the current
                // user with its original clientId.
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(chatMsg);
                }
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(chatMsg,
                        VPClient.getUserId(), chatMsg.clientId);
            }
        });
    }
}
