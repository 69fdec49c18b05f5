/*
 * Fills the single-chat info grid with MemberBean cells, reusing GroupInfoMemberAdapter's holder
 * and cell layout. A bean with id -1 gets the add icon instead of a loaded avatar, but its name
 * still comes from the bean like any other cell.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.bean.MemberBean;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 单聊信息页格子：对方头像和名字；id 为 -1 的是“创建群聊”按钮
 */
public class SingleMemberListAdapter extends ItemClickRecyclerAdapter<MemberBean, GroupInfoMemberAdapter.Holder> {

    public SingleMemberListAdapter(Context context, List<MemberBean> list, IRecycleItemClickListener listener) {
        super(context, list, listener);
    }

    @Override
    public GroupInfoMemberAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupInfoMemberAdapter.Holder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_info_member, parent, false));
    }

    @Override
    public void onBindViewHolder(final GroupInfoMemberAdapter.Holder holder, int position) {
        final MemberBean bean = list.get(position);
        if (bean.getId() == -1) {
            holder.imgAvatar.setImageResource(R.drawable.f3_member_add);
        } else {
            ImageLoaderUtils.loadAvatar(mContext, holder.imgAvatar, bean.getAvatar());
        }
        holder.tvName.setText(bean.getName());
        // Only the click listener is bound here, so long presses on these cells are not forwarded.
        bindItemClick(holder, bean);
    }
}
