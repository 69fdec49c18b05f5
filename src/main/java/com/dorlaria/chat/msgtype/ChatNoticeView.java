/*
 * Renders system notice rows for MEETINGRESPOND, NOTICE, MEETINGNOTICE and MEETINGCMD messages in
 * one shared layout. The three meeting types show parsed info text that opens the meeting detail
 * when tapped. NOTICE shows its raw message content with no click.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.xiaoyu.bean.MessageContent;
import com.dorlaria.R;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.dorlaria.meeting.util.MessageHandlerUtil;
import com.dorlaria.utils.StringUtils;

/**
 * 系统公共通知信息显示
 */
public class ChatNoticeView extends AbstractMsgChatItem {

    @Override
    public boolean isSupport(AbstractMsgHis object) {
        // Type names are matched exactly and case-sensitively; a null message or an empty type is
        // unsupported.
        if (object != null && !StringUtils.isNullOrEmpty(object.msgType)) {
            return (object.msgType.equals("MEETINGRESPOND") || (object.msgType.equals("NOTICE")) || (object.msgType.equals("MEETINGNOTICE")) || (object.msgType.equals("MEETINGCMD")));
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis object) {
        // All four types share this layout, so the message is not inspected.
        return R.layout.item_chat_notice;
    }

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_notice;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis chatMsg, IMsgTypeCallBack iMsgTypeCallBack) {
        mContext = con;
        // The time header is filled for every type before the body.
        showDate(chatMsg, (TextView) holder.itemView.findViewById(R.id.text_chat_item_time));
        TextView  tv = (TextView) holder.itemView.findViewById(R.id.text_chat_item_notice);
        // Clearing the text and the listener first keeps a recycled row from showing, or reacting
        // to, an earlier message's data.
        tv.setText("");
        tv.setOnClickListener(null);
        String text = chatMsg.messageContent;
        // The three meeting types carry structured content. Its info text is shown, and a tap
        // opens the meeting detail with the ids passed as strings. If parsing yields null, the row
        // is left with empty text and no listener.
        if ((chatMsg.msgType.equals("MEETINGRESPOND"))
                || (chatMsg.msgType.equals("MEETINGNOTICE"))
                || (chatMsg.msgType.equals("MEETINGCMD"))) {
            if (!TextUtils.isEmpty(text)) {
                final MessageContent content = MessageHandlerUtil.turnToMessageContent(text);
                if(content != null){
                    tv.setText(content.info);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MeetingDetailActivity.class);
                            intent.putExtra("meetingId", "" + content.meetingId);
                            intent.putExtra("ownerName", "" + content.ownerName);
                            mContext.startActivity(intent);
                        }
                    });
                }

            }


        } else {
            // NOTICE messages reach this branch and show their stored content as plain text with
            // no click.
            tv.setText(text);
        }
    }
}
