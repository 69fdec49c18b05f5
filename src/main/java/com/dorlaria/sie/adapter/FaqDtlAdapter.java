/*
 * Shows the pictures for one common-question detail as a RecyclerView list, with one image row per
 * FaqPictureBean loaded from its picture path. Taps and long presses go to an optional listener.
 * There is no header here, so the reported position is the adapter position unchanged.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.sie.bean.FaqPictureBean;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 常见问题详情adapter、查看、管理查看
 *
 */

public class FaqDtlAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<FaqPictureBean> mBeans;
    private ILoadMoreEven.OnItemClickListener listener;
    private LayoutInflater inflater;

    public FaqDtlAdapter(Context con, List<FaqPictureBean> list, ILoadMoreEven.OnItemClickListener listener) {
        mContext = con;
        mBeans = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.faq_image_item, parent, false);
        return new FaqDtlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FaqPictureBean bean = mBeans.get(position);
        final FaqDtlViewHolder vh = (FaqDtlViewHolder) holder;
        // Handlers are attached only when a listener was supplied; otherwise this adapter sets
        // none on the row.
        if (listener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, so it follows any inserts or
                    // removals made after binding.
                    listener.onItemClick(v, vh.getAdapterPosition(), bean);
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(v, vh.getAdapterPosition(), bean);
                }
            });
        }
        ImageLoaderUtils.loadImage(mContext, vh.ivStep, bean.getProblemPictruePath(), R.drawable
                .shop_default_bg);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mBeans == null ? 0 : mBeans.size();
    }

    class FaqDtlViewHolder extends RecyclerView.ViewHolder {
        protected ImageView ivStep;

        public FaqDtlViewHolder(View itemView) {
            super(itemView);
            ivStep = (ImageView) itemView.findViewById(R.id.iv_step);
        }
    }
}
