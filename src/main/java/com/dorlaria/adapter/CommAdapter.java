/*
 * Base RecyclerView adapter that supplies a load-more footer row. The footer is the item at the
 * last position, its text and visibility follow mLoadMoreStatus, and changeMoreStatus sets that
 * status and rebinds the list.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.util.FooterViewHolder;

public class CommAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * FooterView不显示
     */
    public static final int NO_LOAD_MORE = 2;
    /**
     上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     正在加载中
     */
    public static final int LOADING_MORE = 1;
    /**
     * Holds PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE; onBindViewHolder matches no other
     * value, so any other status leaves the footer as it was last bound.
     */
    public int mLoadMoreStatus=PULLUP_LOAD_MORE;

    // FooterView使用上拉加载更新
    public final static int TYPE_FOOTER = 1;

    protected LayoutInflater mInflater;
    protected Context context;

    public CommAdapter(Context mContext){
        this.context = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_FOOTER gets a holder here; every other view type returns null from this
        // method.
        RecyclerView.ViewHolder holder = null;
        if(viewType == TYPE_FOOTER){
            View view  = this.mInflater.inflate(R.layout.load_more, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch(mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    // The footer strings come from com.dorlaria.netdisc.R, not com.dorlaria.R.
                    footerViewHolder.mTvLoadText.setText(context.getString(com.dorlaria.netdisc.R.string.on_load_more));
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText(context.getString(com.dorlaria.netdisc.R.string.on_load_more_ing));
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 5 items, position 4 gives TYPE_FOOTER (1) and
        // positions 0 to 3 give 0.
        return (position + 1 == getItemCount() ) ? TYPE_FOOTER : 0;
    }


    /**
     * 更新上拉加载更多状态
     * @param status
     */
    public void changeMoreStatus(int status){
        mLoadMoreStatus = status;
        // Rebinds every row, not only the footer, so the new status shows right away.
        notifyDataSetChanged();
    }
}
