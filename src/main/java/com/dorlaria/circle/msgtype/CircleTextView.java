/*
 * Renders text messages with the same left/right layout split. Emoji-coded text is shown as
 * rendered emoji, the long-press menu offers copy, forward and delete, and tapping the error icon
 * resends the message through a request manager created on first use.
 */
package com.dorlaria.circle.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.adapter.ViewHolder;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.util.MsgRequestManager;
import com.dorlaria.circle.interfaces.ICircleTypeCallBack;
import com.dorlaria.contact.utils.CommUtil;

import java.util.List;

/**
 * @category 文本消息内容
 */
public class CircleTextView extends AbstractCircleItem {
    private List<ChatConfigParams> configParams;
    /**
     * Created on the first resend tap and reused afterwards by this instance.
     */
    private MsgRequestManager msgRequestManager;

    @Override
    public int getLayouId(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        return msgChatBean.fromId != VPClient.getUserId() ? R.layout.item_chat_text_left : R.layout.item_chat_text_right;
    }

    @Override
    public View createView(Context con, final int position, View convertView, ViewGroup parent, final IWPTBean bean, final ICircleTypeCallBack msgTypeCallBack) {
        mContext = con;
        final AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        final ViewHolder viewHolder = ViewHolder.get(con, convertView, parent, getLayouId(bean), position);
        super.initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
        // Index 0 is copy, 1 is forward and 2 is delete, matching the indices read by onClick.
        String[] items = new String[]{mContext.getString(R.string.msg_item_copy), mContext.getString(R.string.msg_item_forwardmsg), mContext.getString(R.string.msg_item_delete)};
        initLongClick(items, con, viewHolder.getView(R.id.text_chat_item_content), position, msgChatBean, msgTypeCallBack);
        setContent(msgChatBean, (TextView) viewHolder.getView(R.id.text_chat_item_content));

        // Replaces the listener set in initBaseInfo. After notifying the callback, it sends the
        // message again under the message's own clientId.
        viewHolder.getView(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(position, bean);
                }

                if (msgRequestManager == null) {
                    msgRequestManager = new MsgRequestManager();
                }
                msgRequestManager.sendMessage(msgChatBean, VPClient.getUserId(), msgChatBean.clientId);
            }
        });

        return viewHolder.getConvertView();
    }

    @Override
    public void init(List<ChatConfigParams> configParams) {
        this.configParams = configParams;
    }

    @Override
    public int getViewCount() {
        return 2;
    }

    @Override
    public boolean isSupport(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        // Matches only the exact string "TEXT"; a null msgType throws NullPointerException.
        return msgChatBean.msgType.equals("TEXT");
    }

    @Override
    public void onBindViewHolder(Context context, RecyclerView.ViewHolder holder, int position, AbstractMsgHis his, ICircleTypeCallBack typeCallBack) {

    }

    private void setContent(AbstractMsgHis bean, TextView tv) {
        // Only a specialFlag of 2 converts the content through EmojiUtil, which is given the
        // view's paint. Any other value shows the raw text.
        boolean isEmoji = bean.specialFlag == 2L;

        if (isEmoji) {
            tv.setText(EmojiUtil.getEmojiText(bean.messageContent, tv.getPaint()));
        } else {
            tv.setText(bean.messageContent);
        }
    }


    @Override
    public int getPosition(IWPTBean bean) {
        AbstractMsgHis msgChatBean = (AbstractMsgHis) bean;
        // Uses the same convention as the image item: index 0 for rows from others, index 1 for
        // own rows, and both must be present.
        return msgChatBean.fromId != VPClient.getUserId() ? listPostition.get(0) : listPostition.get(1);
    }

    @Override
    public int getViewType(AbstractMsgHis his) {
        return 0;
    }

    @Override
    public void onClick(int posInClickList, int posInHisList, IWPTBean bean, ICircleTypeCallBack callback) {

        AbstractMsgHis his = (AbstractMsgHis) bean;
        // Copy puts the raw messageContent on the clipboard, not the emoji-rendered text, and
        // confirms with a short toast. It relies on mContext still being set.
        if (posInClickList == 0) {//复制
            CommUtil.copy(mContext, his.messageContent);
            Toast.makeText(mContext, mContext.getString(R.string.msg_copy_finish), Toast.LENGTH_SHORT).show();
        } else if (posInClickList == 2) {//删除

            if (callback != null) {
                callback.onDeleteMsgHis(posInHisList, bean);
            }
        }
    }
}
