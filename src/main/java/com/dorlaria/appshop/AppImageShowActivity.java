/*
 * Shows an app's screenshots in a swipeable pager, one image fitted to the screen per page, and
 * closes on a tap on any image. The list is parsed once in onCreate from the JSON extra, and the
 * adapter reads it for the page count and for each image path. Pages are plain ImageViews created
 * on demand and removed when the pager drops them.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpAppImages;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots of an app (extra "images": JSON list of MpAppImages), one a page; a tap closes.
 */
public class AppImageShowActivity extends BaseActivity {
    private List<MpAppImages> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_image_show);
        String token = getIntent().getStringExtra("images");
        if (token != null) {
            // The date format lets Gson read the date fields of MpAppImages when they are written
            // as yyyy-MM-dd HH:mm:ss.
            images = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                    .fromJson(token, new TypeToken<List<MpAppImages>>() {}.getType());
        }
        // A missing extra or a null parse result leaves an empty list, so the pager shows zero
        // pages instead of failing in getCount.
        if (images == null) {
            images = new ArrayList<MpAppImages>();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vp_app_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(AppImageShowActivity.this);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderUtils.loadImage(AppImageShowActivity.this, img, images.get(position).filePath);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(img);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * This screen sends no requests, so it registers no handlers.
     */
    @Override
    protected void registerRequestHandler() {
    }
}
