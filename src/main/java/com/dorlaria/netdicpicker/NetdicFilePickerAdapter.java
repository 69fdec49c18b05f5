/*
 * Shows the breadcrumb trail of NetdicHistoryEntry items as a row, with each item showing its
 * title and an arrow that separates it from the next one. The list is kept by reference, so the
 * activity changes it in place and then calls notifyDataSetChanged. Clicks and long clicks are
 * passed to the listener with the item's position and entry.
 */
package com.dorlaria.netdicpicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;

import java.util.List;

public class NetdicFilePickerAdapter extends RecyclerView.Adapter<NetdicFilePickerAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<NetdicHistoryEntry> mDatas;

    protected IRecycleItemClickListener mRecycleItemClickListener;

    public NetdicFilePickerAdapter(Context context, List<NetdicHistoryEntry> datas, IRecycleItemClickListener listener){
        mContext = context;
        // Stored by reference, not copied, so later changes to the caller's list show up after a
        // notify call.
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
        mRecycleItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The position is captured at bind time. Clicks report this index and the entry found
        // there when the click happens.
        final int pos = position;
        if(mRecycleItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mRecycleItemClickListener.onItemClick(arg0, pos, mDatas.get(pos));
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    mRecycleItemClickListener.onItemLongClick(arg0, pos,  mDatas.get(pos));
                    // Returning true consumes the long click, so no normal click follows it.
                    return true;
                }
            });
        }

        NetdicHistoryEntry entry = mDatas.get(pos);
        holder.tvHistory.setText(entry.getTitle());
        // The last entry hides its arrow with INVISIBLE rather than GONE, which keeps the item
        // width the same.
        if(position == mDatas.size()-1){
            holder.imgArrow.setVisibility(View.INVISIBLE);
        }else{
            holder.imgArrow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.item_file_picker_history, parent, false);
        return new MyViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 items, so no binding happens.
        return mDatas == null ? 0 : mDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvHistory;
        ImageView imgArrow;

        public MyViewHolder(View view){
            super(view);
            tvHistory = (TextView)view.findViewById(R.id.text_file_picker_item_history);
            imgArrow = (ImageView)view.findViewById(R.id.img_file_picker_item_history_arrow);
        }
    }
}
