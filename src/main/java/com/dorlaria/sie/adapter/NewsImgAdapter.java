/*
 * Lays out a news article as one RecyclerView list: the text body in the first row, then one image
 * row per URL in the given order. Item count, view type and binding share one rule: row 0 is text,
 * and row n shows image n-1. Tapping an image opens NewsImgActivity with that image's URL.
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
import com.dorlaria.sie.activity.NewsImgActivity;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * news图文混排
 *
 */

public class NewsImgAdapter extends RecyclerView.Adapter {

    /**
     * onCreateViewHolder tests only for the image type, so any other value gets the text layout.
     */
    protected static int VIEW_TYPE_CONTENT = 1;
    protected static int VIEW_TYPE_IMG = 2;
    private Context mContext;
    /**
     * Image URLs. A null list still yields the single text row.
     */
    public List<String> mImgs;
    public String mContent;

    public NewsImgAdapter(Context context, List<String> imgs) {
        mContext = context;
        mImgs = imgs;
    }

    /**
     * Only stores the text. The caller must notify the adapter for an already shown row 0 to
     * update.
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_TYPE_IMG) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_news_img, parent, false);
            holder = new NewsImgViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_news_content, parent, false);
            holder = new NewsContentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_CONTENT) {
            NewsContentViewHolder vh = (NewsContentViewHolder) holder;
            // Null or empty content sets an empty string, so a recycled view does not keep old
            // text.
            vh.mTextView.setText(TextUtils.isEmpty(mContent) ? "" : mContent);
        } else if (viewType == VIEW_TYPE_IMG) {
            NewsImgViewHolder vh = (NewsImgViewHolder) holder;
            // Images start at row 1, so row 2 shows mImgs.get(1).
            final String imgUrl = mImgs.get(position - 1);
            ImageLoaderUtils.loadImage(mContext, vh.mImageView, imgUrl);
            vh.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started from the context given to the constructor.
                    Intent intent = new Intent(mContext, NewsImgActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One text row plus one row per image: 3 URLs give 4 rows, and a null or empty list gives
        // 1.
        return (mImgs == null ? 0 : mImgs.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? VIEW_TYPE_CONTENT : VIEW_TYPE_IMG);
    }

    public class NewsContentViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public NewsContentViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    public class NewsImgViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;

        public NewsImgViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_news_item);
        }
    }
}
