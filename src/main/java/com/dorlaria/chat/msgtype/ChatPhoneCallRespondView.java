/*
 * Renders APC_PHONE_RESPOND messages by reusing the phone call row from ChatPhoneCallView, with
 * its own left and right layouts. Binding asks AgoraUtils for display text based on the message's
 * sourceId and falls back to the message content. In single chats a tap offers the inherited
 * action sheet, and the state icon resends the message.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.agora.AgoraUtils;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.StringUtils;

/**
 * apc电话回复信息显示
 */
public class ChatPhoneCallRespondView extends ChatPhoneCallView {

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_phone_call_respond_left || viewType == R.layout.item_chat_phone_call_respond_right;
    }

    @Override
    public boolean isSupport(AbstractMsgHis object) {
        if (object != null && !StringUtils.isNullOrEmpty(object.msgType)) {
            return (object.msgType.equals("APC_PHONE_RESPOND"));
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis object) {
        // The right-hand layout is used only when the sender type is USER, ignoring case, and the
        // sender id is the current user; every other message is drawn on the left.
        return (object.fromType != null && object.fromType.equalsIgnoreCase("USER") && object.fromId == VPClient.getUserId()) ? R.layout.item_chat_phone_call_respond_right : R.layout.item_chat_phone_call_respond_left;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis chatMsg, final IMsgTypeCallBack msgTypeCallBack) {
        mContext = con;
        msgChatBean = chatMsg;
        initBaseInfo(holder, chatMsg, position, msgTypeCallBack);
        // Unlike getViewType, this self check compares only the sender id, not the sender type.
        boolean isMSelf = VPClient.getUserId() == chatMsg.fromId;
        String content = AgoraUtils.getDisplayPhoneRespondContent(mContext, chatMsg.sourceId, isMSelf);
        // When AgoraUtils gives no text, the raw content is shown with its @-names converted by
        // the user info manager.
        if(TextUtils.isEmpty(content)){
            content= VPClient.getInstance().getUserInfoManager().changeAtNameStr(chatMsg.messageContent);
        }


        final TextView textView = ((TextView) holder.itemView.findViewById(R.id.text_chat_item_content));
        if (textView != null && !TextUtils.isEmpty(content)) {
            textView.setText(content);
            // A tap opens the sheet only in SINGLE chats, except for the user's own reply whose
            // sourceId is "1". In every other case the listener is cleared so that a recycled row
            // keeps no stale action.
            if ("SINGLE".equalsIgnoreCase(chatMsg.moduleType) && !(isMSelf && "1".equals(chatMsg.sourceId)) ) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showActionSheet();
                    }
                });
            } else {
                textView.setOnClickListener(null);
            }
        }

        holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is told first, then the message is resent under the current user
                // with its original clientId.
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(chatMsg);
                }
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(chatMsg,
                        VPClient.getUserId(), chatMsg.clientId);
            }
        });
    }
}
