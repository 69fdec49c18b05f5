package com.dorlaria.appshop.newui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * Caches a row's title text, divider view and title container so an adapter can set them directly
 * through the public fields.
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTv;
    public View line_view;
    public LinearLayout title_ll_info;

    public TitleViewHolder(View itemView) {
        super(itemView);

        initView(itemView);
    }

    /**
     * The lookups run once per holder, so rebinding a recycled row does not repeat findViewById.
     */
    private void initView(View itemView) {
        titleTv = (TextView) itemView.findViewById(R.id.title_tab);
        line_view = itemView.findViewById(R.id.line_view);
        title_ll_info = (LinearLayout) itemView.findViewById(R.id.title_ll_info);

    }


}
