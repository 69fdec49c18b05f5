package com.dorlaria.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.PicShowViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages through images (zoomable) with the current one's title in the toolbar and its summary
 * below. Subclasses say how many images there are and give each one's url, title and summary;
 * with allowDelete the toolbar offers a delete item (onMenuItemClick). Extra "index" is the first
 * page shown.
 */
public abstract class PicShowItemActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    protected PicShowViewPager pager;
    protected TextView tvSummary;
    protected boolean allowDelete = false;
    protected int currentIndex = 0;
    protected PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_show_item);
        pager = (PicShowViewPager) findViewById(R.id.pager_pic_show);
        tvSummary = (TextView) findViewById(R.id.tv_pic_summary);
        currentIndex = getIntent().getIntExtra("index", 0);
        initContentData();
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showImageInfo(position);
            }
        });
        if (currentIndex > 0 && currentIndex < getImageCount()) {
            pager.setCurrentItem(currentIndex, false);
        }
        showImageInfo(pager.getCurrentItem());
    }

    /**
     * Reads the screen's extras; called before the pages are built.
     */
    protected void initContentData() {
    }

    protected abstract int getImageCount();

    protected abstract String getImageUrl(int index);

    protected abstract String getImageTitle(int index);

    protected abstract String getImageSummary(int index);

    /**
     * Drawable shown while or instead of loading, -1 for none.
     */
    protected abstract int getDefaultImage();

    /**
     * Identifies the image shown on a page; a page whose tag no longer exists is rebuilt.
     */
    protected String getImageTag(int position) {
        return getImageUrl(position);
    }

    protected boolean imageExists(String url) {
        return url != null;
    }

    /**
     * The toolbar items (delete when allowDelete); built with the options menu.
     */
    protected void initToolbarMenu() {
        if (allowDelete) {
            headerToolbar.inflateMenu(R.menu.menu_pic_show_delete);
            headerToolbar.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        initToolbarMenu();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    protected void showImageInfo(int position) {
        if (position < 0 || position >= getImageCount()) {
            return;
        }
        String title = getImageTitle(position);
        setTitle(title == null ? "" : title);
        String summary = getImageSummary(position);
        tvSummary.setText(summary);
        tvSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the pages after the images changed (e.g. one was deleted).
     */
    protected void refreshPager() {
        adapter.notifyDataSetChanged();
        showImageInfo(pager.getCurrentItem());
    }

    protected class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return getImageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView view = new PhotoView(container.getContext());
            String url = getImageUrl(position);
            int def = getDefaultImage();
            if (def != -1) {
                ImageLoaderUtils.loadImage(PicShowItemActivity.this, view, url, def);
            } else {
                ImageLoaderUtils.loadImage(PicShowItemActivity.this, view, url);
            }
            view.setTag(getImageTag(position));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            Object tag = ((View) object).getTag();
            return tag instanceof String && imageExists((String) tag) ? POSITION_UNCHANGED : POSITION_NONE;
        }
    }
}
