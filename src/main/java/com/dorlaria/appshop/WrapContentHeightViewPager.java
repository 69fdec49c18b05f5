/*
 * Sizes the pager to the height of one chosen view per page. setObjectForPosition fills a map from
 * page position to view. On each measure pass, onMeasure looks up the view for the current page,
 * measures it with no height limit, and passes its height to ViewPager as an exact size. Pages
 * with no view in the map get the normal ViewPager measurement.
 */
package com.dorlaria.appshop;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager as tall as the view registered for its current page.
 */
public class WrapContentHeightViewPager extends ViewPager {
    /**
     * Keyed by page position; a second call for the same position replaces the earlier view.
     */
    private final HashMap<Integer, View> objs = new HashMap<Integer, View>();

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** the view whose height counts for the page at position */
    public void setObjectForPosition(View view, int position) {
        objs.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = objs.get(getCurrentItem());
        if (child != null) {
            // UNSPECIFIED lets the view report its full content height, e.g. 480 px, which becomes
            // an EXACTLY spec of 480 px for the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
