/*
 * Shows one image in a zoomable PhotoView under a toolbar with an empty title, loading it through
 * ImageLoaderUtils from the "imgUrl" string extra of the launching intent.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;

import com.chinasie.vchatplus.project028.R;
import com.evvivan.photoview.PhotoView;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.utils.ImageLoaderUtils;

public class NewsImgActivity extends BaseActivity {
    protected PhotoView ivImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_img);
        setTitle("");
        headerToolbar.setBackgroundResource(R.drawable.header_faq_bg);
        ivImg= (PhotoView) findViewById(R.id.iv_img);

        // Without an intent the view stays empty; if the intent has no "imgUrl" extra,
        // getStringExtra returns null and null is passed to the loader.
        if (getIntent() != null) {
            String imgUrl = getIntent().getStringExtra("imgUrl");
            ImageLoaderUtils.loadImage(this, ivImg, imgUrl);
        }

    }
    @Override
    protected void registerRequestHandler() {

    }
}
