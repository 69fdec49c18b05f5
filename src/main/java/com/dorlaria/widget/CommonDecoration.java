/*
 * Gives each RecyclerView item an equal inset of half of space on all four sides, so adjacent
 * items end up about space pixels apart.
 */
package com.dorlaria.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项四周留出 space 像素的间隔
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public CommonDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses integer division: a space of 5 gives 2 per side, so neighbours sit 4 apart.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
