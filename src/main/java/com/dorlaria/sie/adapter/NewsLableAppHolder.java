/*
 * Holds a cell for a gesture-enabled RecyclerView that exposes the news_no_data_tv text view and
 * refuses both drag and swipe.
 */
package com.dorlaria.sie.adapter;

import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.appshop.gesturerecycler.GestureViewHolder;

public class NewsLableAppHolder extends GestureViewHolder {
    public TextView news_no_data_tv;

    public NewsLableAppHolder(View itemView) {
        super(itemView);

        initView(itemView);
    }
    private void initView(View itemView) {
        news_no_data_tv = (TextView) itemView.findViewById(R.id.news_no_data_tv);
    }

    /**
     * Returning false keeps this cell out of drag reordering; canSwipe does the same for swiping.
     */
    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canSwipe() {
        return false;
    }
}
