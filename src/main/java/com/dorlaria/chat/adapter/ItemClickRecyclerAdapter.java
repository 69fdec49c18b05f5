/*
 * Shared base for the chat list adapters. It keeps the context, the caller's list and the
 * listener, and counts rows even when the list is null. Subclasses call its helpers from
 * onBindViewHolder to forward clicks and long presses.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.chat.interfaces.IRecycleItemClickListener;

import java.util.List;

/**
 * RecyclerView 列表适配器的共同部分：列表由调用方持有（就地更新），行的点击、长按交给 IRecycleItemClickListener（object 为该行的数据）
 */
public abstract class ItemClickRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    protected Context mContext;
    protected List<T> list;
    protected IRecycleItemClickListener listener;

    protected ItemClickRecyclerAdapter(Context context, List<T> list, IRecycleItemClickListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    protected void bindItemClick(final H holder, final T bean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it follows inserts and moves;
                    // RecyclerView gives NO_POSITION (-1) for a row pending removal, while bean is
                    // the object bound earlier.
                    listener.onItemClick(v, holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    /**
     * 长按总是消费掉事件
     */
    protected void bindItemLongClick(final H holder, final T bean) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener is checked when the event happens, so a null listener just ignores
                // the press.
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition(), bean);
                }
                return true;
            }
        });
    }
}
