/*
 * Reserves a strip of divider thickness on the right and bottom of each RecyclerView item, then
 * paints the theme's listDivider into both strips. getItemOffsets and onDraw share size(), so the
 * painted bars fill exactly the space that was reserved.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格/列表分割线：每项的右边和下边画系统 listDivider
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // A TypedArray must be recycled once its value has been read.
        a.recycle();
    }

    private int size() {
        // Thickness comes from the drawable's intrinsic height, never below 1. With no drawable, 1
        // pixel is still reserved, but onDraw paints nothing.
        return divider == null ? 1 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int s = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            // The bottom bar is extended by s past the right edge so it also covers the corner
            // square where the two bars meet.
            int right = child.getRight() + lp.rightMargin + s;
            int top = child.getBottom() + lp.bottomMargin;
            divider.setBounds(left, top, right, top + s);
            divider.draw(c);
            int x = child.getRight() + lp.rightMargin;
            // The vertical bar starts at the child's right margin and spans the child's height
            // including its top and bottom margins.
            divider.setBounds(x, child.getTop() - lp.topMargin, x + s, child.getBottom() + lp.bottomMargin);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size(), size());
    }
}
