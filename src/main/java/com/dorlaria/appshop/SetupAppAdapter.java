package com.dorlaria.appshop;

import com.dorlaria.appshop.newui.MineSetupAppAdapter;

/**
 * Set-up app grid adapter: the mine tab's adapter plus an optional cover row (ShopCoverMgr).
 */
public class SetupAppAdapter extends MineSetupAppAdapter {
    protected ShopCoverMgr coverMgr;

    public void setCoverMgr(ShopCoverMgr coverMgr) {
        this.coverMgr = coverMgr;
    }

    public boolean hasCover() {
        return coverMgr != null && coverMgr.hasCover();
    }

    protected void onBindGallery(ShopCoverHolder holder) {
        if (coverMgr != null) {
            coverMgr.setRootView(holder.itemView);
        }
    }
}
