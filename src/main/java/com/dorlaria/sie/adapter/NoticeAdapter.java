/*
 * Shows either a news list or a notice list under a search box, choosing between them by
 * queryType. Row 0 is always the search box, wired to the listener set through
 * setOnPubicSearchListener. Every later row n shows entry n-1 of whichever list queryType selects,
 * and tapping it opens a news or notice detail screen. getItemCount and onBindViewHolder read
 * queryType on every call, so it must be set and the adapter notified before the chosen list
 * appears.
 */
package com.dorlaria.sie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.sie.activity.NewsDtlActivity;
import com.dorlaria.sie.activity.NoticeDetailActivity;
import com.dorlaria.sie.bean.NewsBean;
import com.dorlaria.sie.bean.NoticeBean;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 公告adapter
 *
 */

public class NoticeAdapter extends RecyclerView.Adapter {

    /**
     * Two distinct view types: the search header row and a normal list row.
     */
    protected final int ITEM_VIEW_TYPE_TOP=291;
    protected final int ITEM_VIEW_TYPE_NOR=292;
    protected Context context;
    protected List<NoticeBean> data;
    protected List<NewsBean> mNewsBeans;
    protected PublicSearch.OnPubicSearchListener onPubicSearchListener;
    /**
     * "OA_NEWS" selects mNewsBeans and "OA_NOTICE" selects data. getItemCount falls back to data
     * for any other value.
     */
    protected String queryType;

    public NoticeAdapter(Context context, List<NoticeBean> data, List<NewsBean> mNewsBeans) {
        this.context = context;
        this.data = data;
        this.mNewsBeans = mNewsBeans;
    }

    public void setOnPubicSearchListener(PublicSearch.OnPubicSearchListener onPubicSearchListener) {
        this.onPubicSearchListener = onPubicSearchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType reach here; any other value would return the
        // null default.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType==ITEM_VIEW_TYPE_TOP){
            view = LayoutInflater.from(context).inflate(R.layout.notice_news_search, parent, false);
            holder = new SearchViewHolder(view);
        }else if(viewType==ITEM_VIEW_TYPE_NOR){
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
            holder = new NoticeViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position==0?ITEM_VIEW_TYPE_TOP:ITEM_VIEW_TYPE_NOR;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position==0){
            if (holder!=null&&holder instanceof SearchViewHolder){
                SearchViewHolder searchViewHolder= (SearchViewHolder) holder;
                // The search listener is attached only when one has been set.
                if (onPubicSearchListener!=null) {
                    searchViewHolder.publicSearch.setOnPubicSearchListener(onPubicSearchListener);
                }
            }
        }else{
            if (holder!=null&&holder instanceof NoticeViewHolder){
                final NoticeViewHolder noticeViewHolder= (NoticeViewHolder) holder;
                // Shifts past the search row, so row 1 shows list entry 0.
                int pos=position-1;
                if ("OA_NEWS".equals(queryType)) {
                    final NewsBean docs = mNewsBeans.get(pos);
                    if (docs != null) {
                        // News rows show the picture and notice rows hide it, so each branch sets
                        // visibility on the reused holder.
                        noticeViewHolder.img.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.loadImage(noticeViewHolder.img.getContext(), noticeViewHolder.img, docs.getPic());
                        noticeViewHolder.tvTitle.setText(TextUtils.isEmpty(docs.getTitle()) ? "" : docs.getTitle());
                        noticeViewHolder.tvTime.setText(TextUtils.isEmpty(docs.getTime()) ? "" : docs.getTime());
                        noticeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(noticeViewHolder.itemView.getContext(), NewsDtlActivity.class);
                                // The bean travels as an intent extra, so NewsBean must be a type
                                // putExtra accepts, such as Serializable or Parcelable.
                                intent.putExtra("news", docs);
                                noticeViewHolder.itemView.getContext().startActivity(intent);
                            }
                        });
                    }
                }else if ("OA_NOTICE".equals(queryType)) {
                    final NoticeBean docs = data.get(pos);
                    if (docs != null) {
                        noticeViewHolder.img.setVisibility(View.GONE);
                        // Notice rows reserve at least two lines for the title.
                        noticeViewHolder.tvTitle.setMinLines(2);
                        noticeViewHolder.tvTitle.setText(TextUtils.isEmpty(docs.getTitle())?"":docs.getTitle());
                        noticeViewHolder.tvTime.setText(TextUtils.isEmpty(docs.getTime())?"":docs.getTime());
                        noticeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(noticeViewHolder.itemView.getContext(), NoticeDetailActivity.class);
                                // The NoticeBean is also passed as an extra, so it must be a type
                                // putExtra accepts.
                                intent.putExtra("notice",docs);
                                noticeViewHolder.itemView.getContext().startActivity(intent);
                            }
                        });
                    }

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if ("OA_NEWS".equals(queryType)) {
            // The search row is counted only when the list exists: 5 news items give 6 rows, and a
            // null list gives 0, which hides the search box too.
            return mNewsBeans==null?0:mNewsBeans.size()+1;
        }else {
            return data==null?0:data.size()+1;
        }
    }

    /**
     * Does not notify; callers must refresh the adapter after switching the type.
     */
    public void setQueryType(String queryType) {
        this.queryType=queryType;
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{
        public PublicSearch publicSearch;
        public SearchViewHolder(View itemView) {
            super(itemView);
            publicSearch=(PublicSearch)itemView.findViewById(R.id.public_search);
        }
    }

    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView tvTitle;
        public TextView tvTime;
        public NoticeViewHolder(View itemView) {
            super(itemView);
            img=(ImageView)itemView.findViewById(R.id.img);
            tvTitle=(TextView)itemView.findViewById(R.id.tv_title);
            tvTime=(TextView)itemView.findViewById(R.id.tv_time);
        }
    }
}
