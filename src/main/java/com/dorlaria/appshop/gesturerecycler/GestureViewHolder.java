package com.dorlaria.appshop.gesturerecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a list with drag and swipe gestures; each row says whether it may be dragged or
 * swiped.
 */
public abstract class GestureViewHolder extends RecyclerView.ViewHolder {

    public GestureViewHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean canDrag();

    public abstract boolean canSwipe();
}
