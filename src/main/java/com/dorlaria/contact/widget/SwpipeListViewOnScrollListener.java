/*
 * Turns pull-to-refresh on only while the list sits at its very top. Each scroll callback checks
 * whether the first item is position 0 and whether its top edge is not above the list's top
 * padding. The result then switches the SwipeRefreshLayout on or off.
 */
package com.dorlaria.contact.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚到顶部时才允许下拉刷新，避免上滑列表时误触发刷新
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Without a refresh layout there is nothing to toggle, so the listener does nothing.
        if (swipeRefreshLayout == null) {
            return;
        }
        View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        // An empty list counts as at top. If item 0 is scrolled up by 10px, its top is paddingTop
        // - 10, so refresh is turned off.
        boolean atTop = first == null || (firstVisibleItem == 0 && first.getTop() >= view.getPaddingTop());
        swipeRefreshLayout.setEnabled(atTop);
    }
}
