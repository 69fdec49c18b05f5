package com.dorlaria.appshop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holding the cover pager; ShopCoverMgr binds to its view.
 */
public class ShopCoverHolder extends RecyclerView.ViewHolder {

    public ShopCoverHolder(View itemView) {
        super(itemView);
    }
}
