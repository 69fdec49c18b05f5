/*
 * Wraps a subclass's data rows with two extra row kinds: one empty-state row that replaces the
 * whole list, and a progress footer after the data while a load is pending. The scroll listener
 * from attachRecyclerView sets loading, which adds the footer, and then asks the listener for
 * more. closeLoadmoreView or showEmpty clears loading again. Positions below getItemCounts are
 * data rows and are passed unchanged to onViewHolderBind.
 */
package com.dorlaria.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 可加载更多的列表适配器：子类提供数据项（getItemCounts / onViewHolderCreate / onViewHolderBind），
 * 这里在末尾加“加载中”底栏、在列表为空时显示空视图。滑到底部时回调 OnLoadMoreListener，
 * 数据返回后调用 closeLoadmoreView。
 */
public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative so they never equal 0, the view type every data row gets.
     */
    private static final int TYPE_FOOTER = -100;
    private static final int TYPE_EMPTY = -101;

    private boolean enableLoadMore;
    private boolean loading;
    /**
     * Either this flag or showEmpty allows the empty row; both also need an empty view and zero
     * data rows.
     */
    private boolean showOtherState;
    private boolean showEmpty;
    private View emptyView;
    private ILoadMoreEven.OnLoadMoreListener onLoadMoreListener;

    public abstract int getItemCounts();

    public abstract RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType);

    public abstract void onViewHolderBind(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * 不设头部视图，数据位置即适配器位置
     */
    public boolean hasHeaderView() {
        return false;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
        notifyDataSetChanged();
    }

    /**
     * 是否在无数据时显示空视图
     */
    public void enableShowOtherState(boolean enable) {
        showOtherState = enable;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        // Supplying an empty view also turns the empty state on.
        showOtherState = true;
    }

    public void showEmpty() {
        showEmpty = true;
        loading = false;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(ILoadMoreEven.OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * 一次加载结束，隐藏“加载中”
     */
    public void closeLoadmoreView() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * 监听列表滚动，最后一项可见时触发加载更多
     */
    public void attachRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Ignores upward and zero scrolls and any scroll while a load is already pending,
                // so only one load is requested at a time.
                if (!enableLoadMore || loading || onLoadMoreListener == null || dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    notifyDataSetChanged();
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isEmptyShown() {
        return getItemCounts() == 0 && emptyView != null && (showOtherState || showEmpty);
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        // The footer is counted only while load-more is enabled and a load is pending.
        return getItemCounts() + (enableLoadMore && loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        // With 20 data rows, position 20 is the footer.
        if (position >= getItemCounts()) {
            return TYPE_FOOTER;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // One view instance is reused, so it is detached from any earlier parent before being
            // wrapped, as a view may have only one parent.
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new RecyclerView.ViewHolder(emptyView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return onViewHolderCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Empty and footer rows need no binding.
        if (type != TYPE_EMPTY && type != TYPE_FOOTER) {
            onViewHolderBind(holder, position);
        }
    }
}
