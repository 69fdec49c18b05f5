/*
 * Puts equal spacing around every item in the gift grid.
 */
package com.dorlaria.lmgift.gift;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 礼物宫格的间距
 */
public class GiftDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 4dp turned into pixels: density 2.0 gives 8px. Every side gets it, so neighbouring items
        // end up 8dp apart.
        int space = (int) (4 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
