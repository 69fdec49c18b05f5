/*
 * Shows the GIFs from the extra_url list one at a time. Each tap moves to the next one, and the
 * screen closes after the last.
 */
package com.dorlaria.lmgift.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorlaria.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 播放礼物动画：依次显示 extra_url 中的 gif，点击播放下一个，播完关闭
 */
public class GiftShowActivity extends BaseActivity {
    private ArrayList<String> urls;
    /**
     * Starts at -1 so the first showNext call shows item 0.
     */
    private int index = -1;
    private ImageView imgGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgGift = new ImageView(this);
        imgGift.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imgGift);
        urls = getIntent().getStringArrayListExtra("extra_url");
        imgGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        showNext();
    }

    private void showNext() {
        index++;
        // A missing list, or one that is used up, closes the screen. A null or empty extra closes
        // it straight away.
        if (urls == null || index >= urls.size()) {
            finish();
            return;
        }
        Glide.with(this).load(urls.get(index)).asGif().into(imgGift);
    }

    /**
     * No request handlers are registered; this screen makes no requests.
     */
    @Override
    protected void registerRequestHandler() {
    }
}
