/*
 * Holds the title, time and image views of one news row, looked up once when the holder is
 * created.
 */
package com.dorlaria.sie.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;

/**
 * Row of the home page's news lists: title, time and cover image.
 */
public class NewsItemAppHolder extends RecyclerView.ViewHolder {
    public TextView tvTitle;
    public TextView tvTime;
    public ImageView img;

    public NewsItemAppHolder(View itemView) {
        super(itemView);
        // The lookups run once per inflated row, so binding a recycled row only reads these fields
        // instead of searching the view tree again.
        tvTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
        tvTime = (TextView) itemView.findViewById(R.id.tv_news_time);
        img = (ImageView) itemView.findViewById(R.id.img_news);
    }
}
