/*
 * Draws the installed-app grid from the app manager inherited from SetupAppAdapter, with one cell
 * per app and no header or footer rows. Each cell combines several states read at bind time: an
 * execute or upgrade mask, a delete badge in edit mode or an unread badge otherwise, install
 * progress from AppLauncher, and an optional to-do count. Manager callbacks for change, add and
 * remove become RecyclerView notifications. The nested span lookup gives every cell a single grid
 * column.
 */
package com.dorlaria.sie.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.SetupAppAdapter;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.Collections;

public class GDAppsAdapter extends SetupAppAdapter {


    @Override
    public int getItemViewType(int position) {
        // Every row uses one item type, so onCreateViewHolder does not look at viewType.
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Without an app manager the grid is empty.
        int count = 0;
        if (appMgr != null) {
            count = appMgr.getCount();
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetupAppHolder(mInflater.inflate(R.layout.item_home_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((SetupAppHolder) holder, position);
    }

    /**
     * 绑定应用项，编辑状态显示删除图标，正常状态显示消息提醒
     *
     * @param holder
     * @param position
     */
    @Override
    protected void onBindItem(SetupAppHolder holder, int position) {
        // A position at or beyond the manager's current count leaves the cell as it was.
        if (position < appMgr.getCount()) {
            MpAppHisV app = appMgr.getAppByIndex(position);

            // Mask priority: a blocked app shows the plain mask even if an upgrade exists.
            // Otherwise a local history id older than the latest (for example 5 against 7) shows
            // the upgrade mask.
            if ("N".equalsIgnoreCase(app.allowExecute)) {
                // 不允许执行
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);

            } else if (app.appHisId < app.lastHisId) {
                // 下载的应用版本低于远程版本
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
            } else {
                holder.img_app_mask.setVisibility(View.GONE);
            }

            // img_tip serves both as the delete button and as the unread badge. Each branch
            // therefore sets its visibility, click handler and tag together, which clears whatever
            // a recycled cell held before.
            if ("N".equalsIgnoreCase(app.allowDelete)) {
                holder.img_tip.setVisibility(View.GONE);
                // 不允许删除
                holder.img_tip.setOnClickListener(null);
                holder.img_tip.setTag(null);
            } else {
                if (isEditing) {
                    // 允许删除  而且是编辑模式
                    if ("N".equalsIgnoreCase(app.allowDelete)) {
                        holder.img_tip.setVisibility(View.GONE);
                        // 不允许删除
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    } else {
                        holder.img_tip.setImageResource(R.drawable.ic_delete_app);
                        holder.img_tip.setVisibility(View.VISIBLE);
                        // The adapter's own click handler receives delete taps, and the tag
                        // carries the app's appHisId.
                        holder.img_tip.setOnClickListener(this);
                        holder.img_tip.setTag(app.appHisId);
                    }
                } else {
                    // 正常模式时显示消息提醒数量
                    if (appMgr != null && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
                        holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
                        holder.img_tip.setVisibility(View.VISIBLE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    } else { // 没有消息提醒时，不显示提醒图标
                        holder.img_tip.setVisibility(View.GONE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    }
                }
            }

            AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
            if (task != null) {
                int progress = task.progress;
                // The bar shows only strictly between 0 and 100: 45 displays "45%", while 0 and
                // 100 hide it.
                if (progress > 0 && progress < 100) {
                    holder.pgr_download.setVisibility(View.VISIBLE);
                    holder.pgr_download.setCurrent(progress, progress + "%");
                } else {
                    holder.pgr_download.setVisibility(View.GONE);
                }
            } else {
                holder.pgr_download.setVisibility(View.GONE);
            }

            // Long presses on both the whole cell and the icon go to the adapter's own handler.
            holder.itemView.setOnLongClickListener(this);
            holder.img_app_icon.setOnLongClickListener(this);

            // 为APP名称的点击事件与APP图标的点击事件设置了同一个点击处理
            holder.txt_app_title.setOnClickListener(onAppClick);
            holder.txt_app_title.setText(app.appName);
            holder.txt_app_title.setTag(app.appHisId);
            holder.img_app_icon.setOnClickListener(onAppClick);
            holder.img_app_icon.setTag(app.appHisId);

            // A null, empty or whitespace-only logo URL uses the launcher icon without calling the
            // image loader.
            if (null != app.appLogo && app.appLogo.trim().length() != 0) {
                ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.ic_launcher);
            } else {
                holder.img_app_icon.setImageResource(R.drawable.ic_launcher);
            }

            // When this setting is off, the visibility of the to-do badge is not changed here.
            if (VAppConfigManager.getInstance().isAppUserRedPoint()){
                // 显示待办数量红点
                if (app.todoNum > 0) {
                    // 有待办数量
                    holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                    holder.img_tip_redPoint.setText(app.todoNum+"");
                } else { // 没有待办时，不显示红点
                    holder.img_tip_redPoint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 刷新正常模式的角标
     */
    @Override
    public void stateToggleRefresh() {
        if (appMgr != null) {
            // Marks every cell changed one at a time, so badges redraw for the current edit or
            // normal mode.
            int count = appMgr.appCount();
            for (int i = 0; i < count; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void showUnreadCount4Tab(IPortal portal) {
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        notifyItemChanged(index);
    }

    @Override
    public void onAppAdd(long appId, long appHisId, int index) {
        // The manager's own list is sorted in place, so every later getAppByIndex call sees the
        // service order.
        if(VAppConfigManager.getInstance().isAppUseServiceOrder()){
            SortComparator sortComparator = new SortComparator();
            Collections.sort(appMgr.getApps(), sortComparator);// 根据serviceOrder排序
        }
        notifyItemInserted(index);
        // A full data-set change follows the insert notice, so every cell rebinds.
        // stateToggleRefresh then marks each cell changed again.
        notifyDataSetChanged();
        stateToggleRefresh();
    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        notifyItemRemoved(index);
        // The remove notice is followed by a full data-set change, so all remaining cells rebind.
        notifyDataSetChanged();
    }

    /**
     * 独立APP的SpanSizeLookup，每项占一列
     */
    public static class GDSetupAppColSpanLookup extends GridLayoutManager.SpanSizeLookup {
        protected GridLayoutManager layoutManager = null;
        protected GDAppsAdapter adapter;

        /**
         * The adapter must be a GDAppsAdapter; any other SetupAppAdapter makes this cast throw
         * ClassCastException.
         */
        public GDSetupAppColSpanLookup(SetupAppAdapter adapter, GridLayoutManager layoutManager) {
            super();

            this.adapter = (GDAppsAdapter) adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public int getSpanSize(int position) {
            // Every position takes exactly one span.
            return 1;
        }
    }
}
