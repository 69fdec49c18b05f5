/*
 * Renders APC_PHONE_CALL messages on a left or right layout according to the sender, and serves as
 * the base of the respond view. Binding fills the shared row info and shows the content with its
 * @-names converted. In single chats a tap opens an action sheet offering audio and video chat,
 * and the state icon resends the message.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.ActionSheet;

/**
 * apc电话信息显示
 */
public class ChatPhoneCallView extends AbstractMsgChatItem implements ActionSheet.ActionSheetListener {
    /**
     * Holds the message from the latest bind. It belongs to the instance, not the row, so with
     * recycled rows it refers to whichever message was bound last.
     */
    protected AbstractMsgHis msgChatBean;

    @Override
    public boolean isSupport(int viewType) {
        return viewType == R.layout.item_chat_phone_call_left || viewType == R.layout.item_chat_phone_call_right;
    }

    @Override
    public boolean isSupport(AbstractMsgHis object) {
        if (object != null && !StringUtils.isNullOrEmpty(object.msgType)) {
            return (object.msgType.equals("APC_PHONE_CALL"));
        }
        return false;
    }

    @Override
    public int getViewType(AbstractMsgHis object) {
        // Own messages go on the right: those from a USER sender, compared ignoring case, whose id
        // matches the current user.
        return (object.fromType != null && object.fromType.equalsIgnoreCase("USER") && object.fromId == VPClient.getUserId()) ? R.layout.item_chat_phone_call_right : R.layout.item_chat_phone_call_left;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position, final AbstractMsgHis chatMsg, final IMsgTypeCallBack msgTypeCallBack) {
        mContext = con;
        this.msgChatBean = chatMsg;
        initBaseInfo(holder, chatMsg, position, msgTypeCallBack);
        String content = chatMsg.messageContent;
        // changeAtNameStr converts @-mentions in the stored content before display; if the result
        // is empty, the view's text is left untouched.
        content = VPClient.getInstance().getUserInfoManager().changeAtNameStr(content);
        final TextView textView = ((TextView) holder.itemView.findViewById(R.id.text_chat_item_content));
        if (textView != null && !TextUtils.isEmpty(content)) {
            textView.setText(content);
        }

        // Only SINGLE chats, compared ignoring case, get the action-sheet tap; for other module
        // types no listener is set here.
        if ("SINGLE".equalsIgnoreCase(chatMsg.moduleType)) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionSheet();
                }
            });
        }

        holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is notified first, then the message is resent with the current user
                // id and its own clientId.
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(chatMsg);
                }
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(chatMsg,
                        VPClient.getUserId(), chatMsg.clientId);
            }
        });
    }

    protected void showActionSheet() {
        // The sheet needs a support fragment manager, so it appears only when the context is an
        // AppCompatActivity and is skipped otherwise; this instance receives the sheet's
        // callbacks.
        if (mContext instanceof AppCompatActivity) {
            ActionSheet.createBuilder(mContext, ((AppCompatActivity) mContext).getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancle)
                    .setOtherButtonTitles(mContext.getString(R.string.audio_chat)
                            , mContext.getString(R.string.video_chat))
                    .setCancelableOnTouchOutside(true).setListener(this).show();
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean b) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

    }
}
