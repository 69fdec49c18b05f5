/*
 * Shows "WITHDRAWAL" notices (recalled messages) in the notice layout it shares with
 * ChatNoticeView. When attribute1 is non-empty and the message was sent less than MSG_EDIT_TIME
 * ago, a tab and a clickable re-edit label are added to the text. Tapping the label checks the age
 * again: past the window it shows a dialog stating the limit in minutes, otherwise it passes the
 * bean to onRevokeMessage4EditClickListener.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.Date;

public class ChatWithDrawalLView extends ChatNoticeView {

    /**
     * 1000 * 60 * 3 = 180000 ms, a three-minute window.
     */
    public static final int MSG_EDIT_TIME = 1000 * 60 * 3 ;//消息修改

    public ChatWithDrawalLView(){
        super();
    }

    @Override
    public boolean isSupport(AbstractMsgHis msgChatBean) {
        if(msgChatBean == null || StringUtils.isNullOrEmpty(msgChatBean.msgType)){
            return false;
        }
        return msgChatBean.msgType.equals("WITHDRAWAL");
    }

    @Override
    public boolean isSupport(int viewType) {
        // Matches the item_chat_notice layout that this class shares with its parent.
        return viewType == R.layout.item_chat_notice;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, AbstractMsgHis msgChatBean, IMsgTypeCallBack iMsgTypeCallBack) {
        mContext = con;
        showDate(msgChatBean, (TextView)holder.itemView.findViewById(R.id.text_chat_item_time));
        TextView tvNoice = (TextView)holder.itemView.findViewById(R.id.text_chat_item_notice);

        tvNoice.setText(msgChatBean.messageContent);
        if(!StringUtils.isNullOrEmpty(msgChatBean.attribute1)) {
            //给自己撤销内容增加重新编辑模块
            Date now = new Date();
            // For example, a message sent 2 minutes ago gives 120000 < 180000, so the edit label
            // is shown; at 180000 or more only the plain text is shown.
            long distance = now.getTime() - msgChatBean.sendDate.getTime(); //判断是否超过3分钟
            if (distance >= MSG_EDIT_TIME) {
                tvNoice.setText(msgChatBean.messageContent);
            } else {
                String msgContent = msgChatBean.messageContent + "\t" + mContext.getString(R.string.msg_edit_withdrawal);
                SpannableString sps = new SpannableString(msgContent);
                // The span starts after the first tab in the text, so it covers only the appended
                // label, unless messageContent itself contains a tab.
                sps.setSpan(new EditClickSpan(msgContent, msgChatBean, iMsgTypeCallBack), msgContent.indexOf("\t") + 1, msgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvNoice.setText(sps);
                // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                tvNoice.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }else {
            tvNoice.setText(msgChatBean.messageContent);
        }



    }


    class EditClickSpan extends ClickableSpan{

        String text;

        AbstractMsgHis bean;

        IMsgTypeCallBack msgTypeCallBack;

        public EditClickSpan( String text , AbstractMsgHis bean , IMsgTypeCallBack msgTypeCallBack) {
            this.text = text;
            this.bean = bean;
            this.msgTypeCallBack = msgTypeCallBack;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the label is drawn without the
            // default link underline.
            ds.setColor(mContext.getResources().getColor(R.color.msg_edit_witdrawal));
        }

        @Override
        public void onClick(View view) {
            if(msgTypeCallBack != null && bean != null){
                Date now = new Date();
                // The window is checked again at tap time, because the label can stay on screen
                // after the three minutes have passed.
                long distance = now.getTime() - bean.sendDate.getTime(); //判断是否超过3分钟
                if (distance >= MSG_EDIT_TIME) {
                    // MSG_EDIT_TIME / 60000 = 3 fills the minutes placeholder in the error text.
                    String content = String.format(mContext.getString(R.string.msg_edit_withdrawal_error),MSG_EDIT_TIME/(60*1000));
                    PublicDialog dialog = new PublicDialog(mContext);
                    dialog.setContent(content);
                    dialog.setLeftButton(R.string.sure);
                    dialog.showDialog();
                } else {
                    msgTypeCallBack.onRevokeMessage4EditClickListener(bean);
                }

            }
        }
    }
}
