/*
 * Shows the chain of visited directories as a row of titles, each followed by an arrow except the
 * last. The adapter keeps the caller's list by reference, so the caller must notify it after
 * changing the list. Clicks and long presses pass the row's HistoryEntry to the listener.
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
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.filepicker.HistoryEntry;

import java.util.List;

/**
 * 文件选择器顶部的目录路径（横向），列表由 Activity 持有
 */
public class FilePickerRecyclerAdapter extends RecyclerView.Adapter<FilePickerRecyclerAdapter.HistoryHolder> {
    private LayoutInflater inflater;
    /**
     * Shared with the caller, not copied; a null list gives a row count of zero.
     */
    private List<HistoryEntry> mDatas;
    private IRecycleItemClickListener mListener;

    public FilePickerRecyclerAdapter(Context context, List<HistoryEntry> datas, IRecycleItemClickListener listener) {
        inflater = LayoutInflater.from(context);
        mDatas = datas;
        mListener = listener;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(inflater.inflate(R.layout.item_file_picker_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, final int position) {
        // Handlers are attached only when a listener was given at construction; they use the
        // position captured when the row was bound.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position, mDatas.get(position));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.onItemLongClick(v, position, mDatas.get(position));
                    // Returning true consumes the long press, so the plain click does not also
                    // fire.
                    return true;
                }
            });
        }
        holder.tvHistory.setText(mDatas.get(position).getTitle());
        // INVISIBLE rather than GONE keeps the arrow's space, so every row has the same width;
        // with entries A, B, C the arrow shows after A and B only.
        holder.imgArrow.setVisibility(position == mDatas.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView tvHistory;
        ImageView imgArrow;

        HistoryHolder(View view) {
            super(view);
            tvHistory = (TextView) view.findViewById(R.id.text_file_picker_item_history);
            imgArrow = (ImageView) view.findViewById(R.id.img_file_picker_item_history_arrow);
        }
    }
}
