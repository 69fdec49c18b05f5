/*
 * Renders plain "TEXT" messages in a left or right bubble, and also serves as the base that
 * ChatServForwardView extends. Binding sets the base info, the read state, a long-click handler
 * and the content. setContent first swaps @-mention user ids for names, then converts emoji, then
 * hands the text to setText. setText adds clickable, underlined spans for URL-like text and phone
 * numbers and installs the click movement method. Tapping the state icon resends the message, and
 * tapping a phone number opens a call-or-save dialog.
 */
package com.dorlaria.chat.msgtype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.chat.util.LinkMovementClickMethod;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextView extends AbstractMsgChatItem {

    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        boolean isSupport = false;
        if (bean != null && !StringUtils.isNullOrEmpty(bean.msgType)) {
            isSupport = bean.msgType.equals("TEXT");
        }
        return isSupport;
    }

    protected void setContent(AbstractMsgHis bean, TextView tv) {
        // bean must not be null; the name swap runs before the empty check, so a message that
        // becomes empty after it clears the view instead of keeping recycled text.
        String content = bean.messageContent;
        //根据userId的列表拼接成userName的列表
        content = VPClient.getInstance().getUserInfoManager().changeAtNameStr(content);
        if (!StringUtils.isNullOrEmpty(content) && tv != null) {
            // The TextView's paint is passed in so the emoji conversion has the text's paint to
            // work with.
            CharSequence c = EmojiUtil.getEmojiText(content.toString(), tv.getPaint());
            setText(tv, c);
        } else if (tv != null) {
            tv.setText("");
        }
    }

    @Override
    public int getViewType(AbstractMsgHis msgChatBean) {
        // The right layout is used only for messages whose fromType is "USER" (any case) and whose
        // fromId equals the signed-in user; all others, including system messages, use the left
        // layout.
        return (msgChatBean.fromType != null && msgChatBean.fromType.equalsIgnoreCase("USER") && msgChatBean.fromId == VPClient.getUserId())
                ? R.layout.item_chat_text_right : R.layout.item_chat_text_left;
    }

    @Override
    public boolean isSupport(int layoutId) {
        // Both layouts are accepted, so a holder created for either side can be bound by this item
        // type.
        return layoutId == R.layout.item_chat_text_left
                || layoutId == R.layout.item_chat_text_right;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder holder, int position,
                                 AbstractMsgHis msgChatBean, IMsgTypeCallBack msgTypeCallBack) {
        mContext = con;
        initBaseInfo(holder, msgChatBean, position, msgTypeCallBack);
        initLayoutReadInfo(holder, msgChatBean);
        initLongClickListener(mContext, "TEXT", VPClient.getUserId(), holder, holder.itemView.findViewById(R.id.text_chat_item_content), position, msgChatBean, msgTypeCallBack);
        setContent(msgChatBean, (TextView) holder.itemView.findViewById(R.id.text_chat_item_content));

        // The resend first tells the callback, then sends the same message again with its existing
        // clientId, so the callback sees the message before the new send starts.
        holder.itemView.findViewById(R.id.img_chat_item_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onReSendClickListener(msgChatBean);
                }
                VPIMClient.getInstance().getMsgRequestManager().sendMessage(msgChatBean, VPClient.getUserId(), msgChatBean.clientId);
            }
        });
    }

    //设置消息体内文本相关的操作（将URL匹配后做超链接）
    protected void setText(TextView tv, CharSequence content) {
        if (!StringUtils.isNullOrEmpty(content)) {
            Pattern pattern =
                    Pattern.compile(
                            "((?:[a-z][\\w-]+:(?:/{1,3}|[a-z0-9%])|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?«»“”‘’\\r\\n\\u4E00-\\u9FA5]))",
                            Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(content);
            int startPoint = 0;
            SpannableString sps = new SpannableString(content);
            // find(startPoint) resets the matcher and searches from the previous match's end, so
            // hits never overlap; endPoint minus the hit length is the match's start.
            while (m.find(startPoint)) {
                int endPoint = m.end();
                String hit = m.group();
                ClickableSpan clickSpan = new WebClickSpan(hit);
                sps.setSpan(clickSpan, endPoint - hit.length(), endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                sps.setSpan(underlineSpan, endPoint - hit.length(), endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startPoint = endPoint;
            }
            // Matches an optional leading 0, then 13, 14, 15 or 18, then nine more digits; for
            // example, "13800000000" is matched whole, and "013800000000" is matched with its
            // leading 0.
            int phonepoint = 0;
            Pattern phonepattern =
                    Pattern.compile(
                            "0?(13|14|15|18)[0-9]{9}",
                            Pattern.CASE_INSENSITIVE);
            Matcher phonematcher = phonepattern.matcher(content);
            while (phonematcher.find(phonepoint)) {
                int endPoint = phonematcher.end();
                String hit = phonematcher.group();
                ClickableSpan clickSpan = new PhoneClickSpan(hit);
                sps.setSpan(clickSpan, endPoint - hit.length(), endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                sps.setSpan(underlineSpan, endPoint - hit.length(), endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phonepoint = endPoint;
            }
            // Without a movement method, ClickableSpans in a TextView do not respond to taps, so
            // this must be set for the links to work.
            tv.setMovementMethod(LinkMovementClickMethod.getInstance());
            if (sps != null) {
                tv.setText(sps);
            }
        }
    }

    /**
     * updateDrawState is overridden without calling super, which drops ClickableSpan's default
     * underline; that is why setText also adds a separate UnderlineSpan over each hit.
     */
    class WebClickSpan extends ClickableSpan {
        String text;

        public WebClickSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.msg_notice_special));
        }

        @Override
        public void onClick(View widget) {
            AppLauncher.getInstance().openUrl(mContext, text);
        }

    }

    protected class PhoneClickSpan extends ClickableSpan {
        String text;

        public PhoneClickSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.msg_notice_special));
        }

        @Override
        public void onClick(View widget) {
            showPhoneInfoDailog(text);
        }

    }

    /**
     * The list order matters: position 0 places the call and position 1 saves the number as a new
     * contact with an empty name; the dialog can be dismissed with back or a tap outside.
     */
    public void showPhoneInfoDailog(final String phoneNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("");
        String[] items = new String[]{mContext.getString(R.string.dialog_phone_call), mContext.getString(R.string.dialog_phone_save)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 0) {
                    CommUtil.call(mContext, phoneNum);
                } else if (pos == 1) {
                    CommUtil.addContact(mContext, "", phoneNum);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
