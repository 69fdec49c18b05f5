/*
 * Full-screen black image viewer built in code. The intent's "list" extra holds maps whose "image"
 * value Glide loads into a zoomable PhotoView, one page each. Paging starts at the "index" extra.
 * A label at the bottom shows the page number and total, refreshed on every page change. Tapping
 * any image closes the activity.
 */
package com.dorlaria.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览：intent 的 "list" 为图片列表（每项的 "image" 为地址），从 "index" 张开始，点图片关闭
 */
public class PhotoListActivity extends AppCompatActivity {

    private List<Map<String, Object>> list;
    private TextView tvIndex;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list. The pager then has no pages and the label stays
        // blank.
        list = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvIndex = new TextView(this);
        tvIndex.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A 24dp bottom margin keeps the page label clear of the screen edge.
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(tvIndex, lp);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // correct test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(PhotoListActivity.this);
                Object image = list.get(position).get("image");
                // The value is turned into text with toString, so any object that prints as an
                // address works. A null value loads an empty string.
                Glide.with(PhotoListActivity.this).load(image == null ? "" : image.toString()).into(photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page's view when the pager drops it, so only the pages it keeps around
                // stay in memory.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        // The label is set directly, since no page change is reported when the start index is
        // already the current page.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Example: position 0 of a 5-item list shows "1/5".
        tvIndex.setText(list.isEmpty() ? "" : (position + 1) + "/" + list.size());
    }
}
