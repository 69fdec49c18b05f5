/*
 * Shows the list of common questions in a load-more RecyclerView. Each row gets a numbered label
 * and the question text from the matching FaqBean. Taps and long presses are forwarded to the
 * supplied listener together with the row's bean and a header-adjusted position. Item count and
 * binding both read the list the caller passes in, so changes to that list appear only after the
 * caller notifies the adapter.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.adapter.BaseLoadMoreAdapter;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.sie.bean.FaqBean;

import java.util.List;

/**
 * 常见问题列表adapter、查看、管理查看
 *
 */

public class FaqAdapter extends BaseLoadMoreAdapter {
    private Context mContext;
    private List<FaqBean> mFaqBeans;
    /**
     * Optional; when null, no click or long-click handlers are attached to rows.
     */
    private ILoadMoreEven.OnItemClickListener listener;
    private LayoutInflater inflater;

    public FaqAdapter(Context con, List<FaqBean> list, ILoadMoreEven.OnItemClickListener listener) {
        mContext = con;
        mFaqBeans = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.faq_item, parent, false);
        return new FaqViewHolder(layout);
    }

    @Override
    public void onViewHolderBind(RecyclerView.ViewHolder holder, int position) {
        // The bind position is used directly as the index into mFaqBeans, and a null entry skips
        // binding for that row entirely.
        final FaqBean bean = mFaqBeans.get(position);
        if (bean != null) {
            final FaqViewHolder vh = (FaqViewHolder) holder;
            if (listener != null) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it stays correct after inserts or moves. When a header view exists it
                        // is shifted down by one, so adapter position 3 is reported as 2.
                        listener.onItemClick(v, hasHeaderView() ? vh.getAdapterPosition() - 1 : vh
                                .getAdapterPosition(), bean);
                    }
                });

                vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return listener.onItemLongClick(v, hasHeaderView() ? vh.getAdapterPosition() - 1 : vh
                                .getAdapterPosition(), bean);
                    }
                });
            }
            // Numbering is one-based, so position 0 shows "问题1:" and position 4 shows "问题5:".
            String seq = "问题" + (position + 1) + ":";
            vh.tvSeq.setText(seq);
            vh.tvQuestion.setText(bean.getProblemDetail());
        }
    }

    @Override
    public int getItemCounts() {
        // A null list counts as zero rows rather than throwing.
        return mFaqBeans == null ? 0 : mFaqBeans.size();
    }

    class FaqViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSeq;
        protected TextView tvQuestion;

        public FaqViewHolder(View itemView) {
            super(itemView);
            tvSeq = (TextView) itemView.findViewById(R.id.tv_seq);
            tvQuestion = (TextView) itemView.findViewById(R.id.tv_question);
        }
    }
}
