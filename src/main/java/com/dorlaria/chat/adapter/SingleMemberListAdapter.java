package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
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
public class SingleMemberListAdapter extends RecyclerView.Adapter<GroupInfoMemberAdapter.Holder> {

    protected Context mContext;
    protected List<MemberBean> list;
    protected IRecycleItemClickListener listener;

    public SingleMemberListAdapter(Context context, List<MemberBean> list, IRecycleItemClickListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
