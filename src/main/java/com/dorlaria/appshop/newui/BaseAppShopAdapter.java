/*
 * Adapter for an app-shop grid that shows an optional cover gallery first, then section title rows
 * and app cells taken from the inherited appMgr's tag list. getItemViewType maps each adapter
 * position to a gallery, title (2) or app (3) type. The bind methods shift the position back by
 * one when a cover occupies slot 0 and fill title rows or app cells. App cells are either a real
 * app or an "add more" entry that calls the registered OnAppAddClickListner. The span lookup gives
 * each app cell a quarter of an 8-span row, and every other row the full width.
 */
package com.dorlaria.appshop.newui;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppAdapter;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.appshop.ShopCoverHolder;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpTagAppHisV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;

public class BaseAppShopAdapter extends SetupAppAdapter {

    /**
     * Receives the "add more" tap; when null, tapping that cell does nothing.
     */
    OnAppAddClickListner addClickListner;
    /**
     * Tag values put on app cells and title rows so that code reading view tags can tell the two
     * kinds apart.
     */
    public static final String APPTAG = "1001";
    public static final String TITLETAG = "1002";
    /**
     * Static, so it is shared by every adapter instance; both bind methods make cells appHeight
     * square, and it stays 0 until setAppHeight is called.
     */
    public static int appHeight = 0;

    @Override
    public int getItemViewType(int position) {
        // With no tag entries, every position is reported as the gallery type.
        if (appMgr == null || appMgr.getTagAppHisVs().size() == 0) {
            return VIEW_TYPE_GALLERY;
        }
        if (coverMgr == null) {
            return noGallery(position);
        }
        if (!coverMgr.hasCover()) {
            return noGallery(position);
        }
        // With a cover, slot 0 is the gallery and list index i sits at position i + 1, e.g.
        // position 3 reads entry 2.
        if (position == 0) {
            return VIEW_TYPE_GALLERY;
        } else {
            int tagAppHisVs_position = position - 1;
            return appMgr.getTagAppHisVs().get(tagAppHisVs_position).type;
        }

    }

    /**
     * Without a cover, the position is used directly as the list index.
     */
    private int noGallery(int position) {
        return appMgr.getTagAppHisVs().get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_GALLERY) {
            vh = new ShopCoverHolder(mInflater.inflate(R.layout.holder_item_shop_cover, viewGroup, false));
        } else if (viewType == 2) {
            vh = new TitleViewHolder(mInflater.inflate(R.layout.activity_app_shop_title, viewGroup, false));
        } else if (viewType == 3) {
            vh = new SetupAppHolder(mInflater.inflate(R.layout.item_setup_app, viewGroup, false));
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_GALLERY) {
            onBindGallery((ShopCoverHolder) holder);
        } else if (viewType == 2) {
            // Converts the adapter position back to a list index using the inherited hasCover(),
            // the inverse of the offset in getItemViewType.
            position -= hasCover() ? 1 : 0;
            MpTagAppHisV mpTagAppHisV = appMgr.getAppTagByIndex(position);
            ((TitleViewHolder) holder).titleTv.setText(mpTagAppHisV.title);
            // The first title row has no divider above it; later title rows show one to separate
            // sections.
            if (position == 0) {
                ((TitleViewHolder) holder).line_view.setVisibility(View.GONE);
            } else {
                ((TitleViewHolder) holder).line_view.setVisibility(View.VISIBLE);
            }
            ((TitleViewHolder) holder).title_ll_info.setTag(TITLETAG);
        } else if (viewType == 3) {
            position -= hasCover() ? 1 : 0;
            MpTagAppHisV mpTagAppHisV = appMgr.getAppTagByIndex(position);
            // Both branches hide the tip badge first because holders are recycled and may still
            // show an earlier badge.
            if (mpTagAppHisV.isAdd) {
                ((SetupAppHolder) holder).img_tip.setVisibility(View.GONE);
                onBindAddItem((SetupAppHolder) holder, mpTagAppHisV);
            } else {
                ((SetupAppHolder) holder).img_tip.setVisibility(View.GONE);
                onBindItem((SetupAppHolder) holder, position, mpTagAppHisV.mpAppHisV);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // The grid is treated as 8 spans: an app cell takes 8 / 4 = 2 spans, so four apps
            // share a row, while titles and the gallery take all 8.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    switch (type) {
                        case 3:
                            return 8 / 4;
                    }
                    return 8;
                }
            });
        }
    }

    /**
     * Turns a recycled app holder into the "add more" tile: it clears progress, mask and tip, and
     * sets a click on the whole cell that forwards to addClickListner.
     */
    private void onBindAddItem(SetupAppHolder holder, MpTagAppHisV mpTagAppHisV) {
        ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, R.drawable.new_ui_add_more);
        holder.pgr_download.setVisibility(View.GONE);
        holder.img_app_mask.setVisibility(View.GONE);
        holder.img_tip.setVisibility(View.GONE);
        holder.txt_app_title.setText(R.string.collect_more);
        holder.lyt_app_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListner != null) {
                    addClickListner.onAdd();
                }
            }
        });
        ViewGroup.LayoutParams lp = holder.lyt_app_info.getLayoutParams();
        lp.height = appHeight;
        lp.width = appHeight;
        holder.lyt_app_info.setLayoutParams(lp);
        holder.lyt_app_info.setTag(APPTAG);
        holder.lyt_app_info.setMinimumWidth(appHeight);
        // The icon and title are hidden here, which is why onBindItem sets them visible again.
        holder.img_app_icon.setVisibility(View.GONE);
        holder.txt_app_title.setVisibility(View.GONE);


    }

    /**
     * Binds one real app; a null app leaves the holder as it was.
     */
    protected void onBindItem(final SetupAppHolder holder, final int position, MpAppHisV app) {
        if (app != null) {
            holder.img_app_icon.setVisibility(View.VISIBLE);
            holder.txt_app_title.setVisibility(View.VISIBLE);
            // Mask precedence: an app that may not run gets the plain mask; otherwise an installed
            // history id older than the latest (appHisId < lastHisId) gets the upgrade mask;
            // otherwise there is no mask.
            if ("N".equalsIgnoreCase(app.allowExecute)) {
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);
            } else if (app.appHisId < app.lastHisId) {
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
            } else {
                holder.img_app_mask.setVisibility(View.GONE);
            }

            // Non-deletable apps never get a tip. Deletable apps show a delete icon while editing,
            // with a click on this adapter and the history id as tag; otherwise they show the
            // unread-message badge when the count is above zero.
            if ("N".equalsIgnoreCase(app.allowDelete)) {
                holder.img_tip.setVisibility(View.GONE);
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            } else {
                if (isEditing) {
                    if ("N".equalsIgnoreCase(app.allowDelete)) {
                        holder.img_tip.setVisibility(View.GONE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    } else {
                        holder.img_tip.setImageResource(R.drawable.ic_delete_app);
                        holder.img_tip.setVisibility(View.VISIBLE);
                        holder.img_tip.setOnClickListener(BaseAppShopAdapter.this);
                        holder.img_tip.setTag(app.appHisId);
                    }
                } else {
                    if (appMgr != null && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
                        holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
                        holder.img_tip.setVisibility(View.VISIBLE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    } else {
                        holder.img_tip.setVisibility(View.GONE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    }
                }
            }
            if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
                if (app.todoNum > 0) {
                    holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                    holder.img_tip_redPoint.setText("" + app.todoNum);
                } else {
                    holder.img_tip_redPoint.setVisibility(View.GONE);
                }
            }
            if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
                // moduleType is dereferenced here, so it must be non-null when red points are
                // enabled.
                if (app.moduleType.equalsIgnoreCase("SHOP") || app.moduleType.equalsIgnoreCase("PUBLICNO")) {
                    holder.lyt_app_info.setBackgroundColor(Color.parseColor("#e6e6e6"));
                }
            }


            ViewGroup.LayoutParams lp = holder.lyt_app_info.getLayoutParams();
            lp.height = appHeight;
            lp.width = appHeight;
            holder.lyt_app_info.setLayoutParams(lp);
            holder.lyt_app_info.setTag(APPTAG);

            // The download progress bar shows only for a running install task with progress
            // strictly between 0 and 100, e.g. 45 shows "45%"; 0, 100 or no task hides it.
            AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
            if (task != null) {
                int progress = task.progress;
                if (progress > 0 && progress < 100) {
                    holder.pgr_download.setVisibility(View.VISIBLE);
                    holder.pgr_download.setCurrent(progress, (progress + "%"));
                } else {
                    holder.pgr_download.setVisibility(View.GONE);
                }
            } else {
                holder.pgr_download.setVisibility(View.GONE);
            }
            // A long press on the icon toggles edit mode through onLongClick.
            holder.img_app_icon.setOnLongClickListener(this);
            holder.txt_app_title.setOnClickListener(onAppClick);
            holder.txt_app_title.setText(app.appName);
            holder.txt_app_title.setTag(app.appHisId);

            holder.img_app_icon.setOnClickListener(onAppClick);
            // Clears the cell click that onBindAddItem may have set on this recycled holder, so a
            // real app cell does not trigger onAdd.
            holder.lyt_app_info.setOnClickListener(null);
            // The previous history id is read from the icon tag before it is overwritten; both
            // branches below load the logo the same way, falling back to ic_launcher for a missing
            // or blank logo.
            long oldHisId = 0L;
            if (holder.img_app_icon.getTag() != null) {
                oldHisId = (long) holder.img_app_icon.getTag();
            }
            holder.img_app_icon.setTag(app.appHisId);
            if (oldHisId != app.appHisId) {
                if (app.appLogo != null && app.appLogo.trim().length() != 0) {
                    ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.ic_launcher);
                } else {
                    // 默认logo
                    holder.img_app_icon.setImageResource(R.drawable.ic_launcher);
                }
            } else {
                if (app.appLogo != null && app.appLogo.trim().length() != 0) {
                    ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.ic_launcher);
                } else {
                    // 默认logo
                    holder.img_app_icon.setImageResource(R.drawable.ic_launcher);
                }
            }
        }


    }

    @Override
    public void onAppAdd(long appId, long appHisId, int index) {

        super.onAppAdd(appId, appHisId, index);
        // Rebinds everything after the superclass handles the addition, because positions of the
        // later cells shift.
        notifyDataSetChanged();
    }

    public void setAddClickListner(OnAppAddClickListner addAppClickListner) {
        this.addClickListner = addAppClickListner;
    }

    /**
     * Instance setter that writes the static field, so it changes the cell size for every adapter.
     */
    public void setAppHeight(int appHeight) {
        BaseAppShopAdapter.appHeight = appHeight;
    }


    @Override
    public boolean onLongClick(View v) {
        if (stateHandler != null) {
            stateHandler.toggleEditState();
        }
        return true;
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        super.onAppRemove(appId, appHisId, index);
        // 卸载应用
        appMgr.uninstallApp(appHisId);
        notifyDataSetChanged();
    }


    @Override
    public void stateToggleRefresh() {
        if (appMgr != null) {
            // Notifies each tag entry at its adapter position, shifted by one past the cover, so
            // the gallery is not rebound when edit mode toggles.
            int count = appMgr.getTagAppHisVs().size();
            for (int i = 0; i < count; i++) {
                notifyItemChanged(i + (hasCover() ? 1 : 0));
            }
        }
    }


    /**
     * Standalone span lookup using the same 2-of-8 rule, but reading view types from the adapter
     * it is given.
     */
    public static class SetupAppColSpanLookup extends GridLayoutManager.SpanSizeLookup {

        protected GridLayoutManager layoutManager = null;
        protected SetupAppAdapter adapter;

        public SetupAppColSpanLookup(SetupAppAdapter adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            int type = adapter.getItemViewType(position);
            switch (type) {
                case 3:
                    return 8 / 4;
            }
            return 8;
        }
    }

    /**
     * Callback for taps on the "add more" cell.
     */
    public interface OnAppAddClickListner {
        public void onAdd();
    }

}
