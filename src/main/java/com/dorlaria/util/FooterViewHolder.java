/*
 * Holds the progress bar, container and text of a RecyclerView footer row, looked up once so an
 * adapter can toggle them without searching the view tree again.
 */
package com.dorlaria.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * 加载页面
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar mPbLoad;
    public LinearLayout mLoadLayout;
    public TextView mTvLoadText;

    public FooterViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    private void initView(View itemView) {
    	// The inflated row must contain these three ids; a missing one leaves its field null.
    	mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
        mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
    }
}
