/*
 * Binds each group member to an avatar-and-name cell and draws the group owner's name in its own
 * color, while two pseudo-members stand for the add and remove buttons. Clicks and long presses on
 * every cell, the buttons included, reach the listener with the MpGroupMembers bean, so the
 * listener can tell the buttons apart by memberId.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 群信息页成员格子：头像和名字，群主名字标色；memberId 为 -1 / -2 的是“加人”/“减人”按钮
 */
public class GroupInfoMemberAdapter extends ItemClickRecyclerAdapter<MpGroupMembers, GroupInfoMemberAdapter.Holder> {

    /**
     * Compared with each memberId to pick the owner's name color; it is set once, in the
     * constructor.
     */
    protected long groupMaster;

    public GroupInfoMemberAdapter(Context context, List<MpGroupMembers> list, IRecycleItemClickListener listener, long groupMaster) {
        super(context, list, listener);
        this.groupMaster = groupMaster;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_info_member, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MpGroupMembers bean = list.get(position);
        if (bean.memberId == -1 || bean.memberId == -2) {
            holder.imgAvatar.setImageResource(bean.memberId == -1 ? R.drawable.f3_member_add : R.drawable.f3_member_remove);
            // Button cells get a fixed icon and an empty name, so a reused cell does not keep a
            // member's name.
            holder.tvName.setText("");
        } else {
            ImageLoaderUtils.loadAvatar(mContext, holder.imgAvatar, bean.memberAvatar);
            holder.tvName.setText(bean.memberName);
            // Example: with groupMaster 42, the member whose memberId is 42 gets f3_group_master
            // and every other member gets f3_member_name.
            holder.tvName.setTextColor(mContext.getResources().getColor(bean.memberId == groupMaster ? R.color.f3_group_master : R.color.f3_member_name));
        }
        bindItemClick(holder, bean);
        bindItemLongClick(holder, bean);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView tvName;

        Holder(View v) {
            super(v);
            imgAvatar = (ImageView) v.findViewById(R.id.img_chat_info_member_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_chat_info_member_name);
        }
    }
}
