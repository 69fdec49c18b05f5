/*
 * Renders "SERVFORWARD" messages with the text-bubble behaviour inherited from ChatTextView,
 * including its left/right layout choice. Binding sets the base item info, a long-click handler
 * and the formatted text. Messages whose sourceCode is GROUPJOINAPPLY or GROUPJOINREJECT, compared
 * ignoring case, also make the content view open GroupInvitationActivity when tapped.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.activity.GroupInvitationActivity;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.utils.StringUtils;

public class ChatServForwardView extends ChatTextView {

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position,
                                 AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
        // mContext has to be stored before the calls below, because the long-click setup uses it.
        // The click listener reads the field when tapped, so it gets whatever context the latest
        // bind stored.
        mContext = con;
        initBaseInfo(holder, msgChatBean, position, msgTypeCallBack);
        initLongClickListener(mContext, "SERVFORWARD", VPClient.getUserId(), holder, holder.itemView.findViewById(R.id.text_chat_item_content), position, msgChatBean, msgTypeCallBack);
        setContent(msgChatBean, (TextView) holder.itemView.findViewById(R.id.text_chat_item_content));

        if ("GROUPJOINAPPLY".equalsIgnoreCase(msgChatBean.sourceCode)
                || "GROUPJOINREJECT".equalsIgnoreCase(msgChatBean.sourceCode)) {
            holder.itemView.findViewById(R.id.text_chat_item_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GroupInvitationActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // RecyclerView reuses item views, so this reset stops a view last bound to a
            // join-apply message from still opening the invitation screen for an unrelated
            // message.
            holder.itemView.findViewById(R.id.text_chat_item_content).setOnClickListener(null);
        }
    }

    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        boolean isSupport = false;
        if (bean != null && !StringUtils.isNullOrEmpty(bean.msgType)) {
            // The match is exact and case-sensitive here, unlike the sourceCode checks above, so
            // "servforward" is not accepted.
            isSupport = bean.msgType.equals("SERVFORWARD");
        }
        return isSupport;
    }
}
