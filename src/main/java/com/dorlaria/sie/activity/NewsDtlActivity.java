/*
 * Shows one news item passed as a serializable extra: its title and time in text views, and its
 * text and images in a vertical RecyclerView through NewsImgAdapter.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.sie.adapter.NewsImgAdapter;
import com.dorlaria.sie.bean.NewsBean;

/**
 * 新闻详情: the NewsBean passed as "news": title, time, then its text and images.
 */
public class NewsDtlActivity extends BaseActivity {
    protected NewsBean news;
    protected TextView tvTitle;
    protected TextView tvTime;
    protected RecyclerView rvContent;
    protected NewsImgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_dtl);
        tvTitle = (TextView) findViewById(R.id.tv_news_dtl_title);
        tvTime = (TextView) findViewById(R.id.tv_news_dtl_time);
        rvContent = (RecyclerView) findViewById(R.id.rv_news_dtl);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Without a news extra the views stay empty and no adapter is set.
        news = (NewsBean) getIntent().getSerializableExtra("news");
        if (news != null) {
            tvTitle.setText(news.getTitle());
            tvTime.setText(news.getTime());
            // The images go in through the constructor and the text through setContent, both
            // before the list is attached.
            adapter = new NewsImgAdapter(this, news.getImages());
            adapter.setContent(news.getContent());
            rvContent.setAdapter(adapter);
        }
    }

    /**
     * Listens for no request codes.
     */
    @Override
    protected void registerRequestHandler() {
    }
}
