/*
 * Declares two callbacks: item click and long-click with the row view, position and item, and a
 * load-more request.
 */
package com.dorlaria.adapter;

import android.view.View;

/**
 * 加载更多列表的事件
 */
public interface ILoadMoreEven {

    interface OnItemClickListener {
        void onItemClick(View itemView, int position, Object item);

        boolean onItemLongClick(View itemView, int position, Object item);
    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
