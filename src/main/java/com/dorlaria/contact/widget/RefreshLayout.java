/*
 * A SwipeRefreshLayout that also drives load-more for a ListView. setChildView makes it the list's
 * scroll listener. Pull-to-refresh is enabled only when the list is at its top, and reaching the
 * last item starts one load, adds the footer and calls onLoad. The loading flag blocks further
 * loads until onLoadComplete clears it and removes the footer.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新 + 上拉加载：列表滚到底部时回调 OnLoadListener.onLoad，加载期间显示底部视图，
 * 调用 onLoadComplete 后隐藏
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private ListView listView;
    private View footView;
    private OnLoadListener onLoadListener;
    private boolean loading;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildView(ListView listView) {
        this.listView = listView;
        // This replaces any scroll listener already set on the list.
        listView.setOnScrollListener(this);
    }

    public void addFootView(View footView) {
        this.footView = footView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void onLoadComplete() {
        loading = false;
        if (listView != null && footView != null) {
            listView.removeFooterView(footView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 列表在顶部时才允许下拉刷新
        View first = view.getChildCount() > 0 ? view.getChildAt(0) : null;
        // An empty list counts as being at the top; otherwise the first visible item must be
        // position 0 with its top not above the top padding.
        setEnabled(first == null || (firstVisibleItem == 0 && first.getTop() >= view.getPaddingTop()));
        // A list whose items all fit on screen never counts as being at the bottom, so it never
        // triggers a load.
        boolean atBottom = totalItemCount > 0 && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atBottom && !loading && !isRefreshing() && onLoadListener != null) {
            loading = true;
            // The footer is added only when the list has no footer at all.
            if (listView != null && footView != null && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footView, null, false);
            }
            onLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
