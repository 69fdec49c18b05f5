/*
 * Fills each conversation row from an MpConversationHis: a display name, a content line, the time,
 * an unread badge and a pinned background. It then wires click and long press through the base
 * class. Each of these view properties is set on every bind, in both branches where there is a
 * choice, because RecyclerView reuses rows and a value left from an earlier row would otherwise
 * stay.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.util.TimeUtil;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 会话列表（ConversationManager 就地更新的列表）：头像、名称、最后一条消息（有草稿时显示草稿）、时间、未读数
 */
public class MessageListRecyclerAdapter extends ItemClickRecyclerAdapter<MpConversationHis, MessageListRecyclerAdapter.Holder> {

    public MessageListRecyclerAdapter(Context context, List<MpConversationHis> list, IRecycleItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MpConversationHis bean = list.get(position);
        String name = bean.contactName;
        // Only user contacts with no stored name fall back to the user info manager's name; other
        // contact types keep the empty name.
        if (TextUtils.isEmpty(name) && "USER".equalsIgnoreCase(bean.contactType)) {
            name = VPClient.getInstance().getUserInfoManager().getName(bean.contactId);
        }
        holder.tvName.setText(name);
        if (!TextUtils.isEmpty(bean.draft)) {
            // The draft label is prefixed to the raw draft text, which is not passed through the
            // emoji converter.
            holder.tvContent.setText(mContext.getString(R.string.message_list_draft) + bean.draft);
        } else {
            // Emoji codes in the last message are converted with the TextView's paint.
            holder.tvContent.setText(EmojiUtil.getEmojiText(bean.displayText, holder.tvContent.getPaint()));
        }
        holder.tvTime.setText(bean.sendDate == null ? "" : TimeUtil.getChatItemDate(bean.sendDate));
        holder.tvCount.setVisibility(bean.newmsgCount > 0 ? View.VISIBLE : View.GONE);
        // Badge examples: 0 hides it, 5 shows "5", 150 shows "99+"; the text is set even while the
        // badge is hidden.
        holder.tvCount.setText(bean.newmsgCount > 99 ? "99+" : String.valueOf(bean.newmsgCount));
        // Pinned means isTop is "Y" in any letter case; other rows are reset to transparent so a
        // reused row loses the pinned color.
        holder.itemView.setBackgroundResource("Y".equalsIgnoreCase(bean.isTop) ? R.color.message_list_top_bg : android.R.color.transparent);
        ImageLoaderUtils.loadAvatar(mContext, holder.imgAvatar, bean.contactAvatar);
        bindItemClick(holder, bean);
        bindItemLongClick(holder, bean);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView tvName, tvContent, tvTime, tvCount;

        Holder(View v) {
            super(v);
            imgAvatar = (ImageView) v.findViewById(R.id.img_message_list_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_message_list_name);
            tvContent = (TextView) v.findViewById(R.id.tv_message_list_content);
            tvTime = (TextView) v.findViewById(R.id.tv_message_list_time);
            tvCount = (TextView) v.findViewById(R.id.tv_message_list_count);
        }
    }
}
