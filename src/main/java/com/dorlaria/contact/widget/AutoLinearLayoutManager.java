/*
 * A vertical linear layout manager that auto-measures to its full content height and refuses
 * vertical scrolling, so an enclosing scrolling list does all the scrolling.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在外层 RecyclerView 中的纵向列表：高度随内容撑开，自身不滚动，由外层列表滚动
 */
public class AutoLinearLayoutManager extends LinearLayoutManager {

    public AutoLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
