/*
 * Holds a cell for a gesture-enabled RecyclerView that shows a NoticeView and a tv_more text view,
 * and keeps that cell out of drag and swipe gestures.
 */
package com.dorlaria.sie.adapter;

import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;
import com.dorlaria.sie.widget.NoticeView;

public class NoticeAppHolder extends GestureViewHolder {
    /**
     * Protected, so binding code in this package or in subclasses can fill these views directly.
     */
    protected NoticeView noticeView;
    protected TextView tvMore;

    public NoticeAppHolder(View itemView) {
        super(itemView);

        noticeView = (NoticeView) itemView.findViewById(R.id.notict_view);
        tvMore = (TextView)itemView.findViewById(R.id.tv_more);
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canSwipe() {
        return false;
    }
}
