package com.dorlaria.appshop.newui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppHolder;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.interfaces.IPortal;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.Collections;
import java.util.Comparator;

/**
 * Grid adapter for the user's installed apps. Rows come from the injected SetupAppMgr, which
 * reports changes through ISetupAppObserver. A long press toggles edit mode, and edit mode swaps
 * the unread marker for a delete button.
 */
public class MineSetupAppAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
    ISetupAppObserver, View.OnLongClickListener, SimpleItemTouchHelperCallback.onMoveAndSwipedListener {

    public interface IExecutorHandler{
        void onExecuteApp(long appHisId);
    }

    public interface IDeleteHandler{
        void doDelete(long appHistId);
    }

    public interface IAppChangedListener{
        void onAppChanged();
    }

    public interface IStateChangeListener{
        void toggleEditState();
    }
    private BaseSetupAppListFragment fragment;
    /**
     * The clicked view's tag, set during binding to the row's appHisId, is unboxed to long and
     * passed on. A missing or non-Long tag throws here.
     */
    protected View.OnClickListener onAppClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(executorHandler != null){
                executorHandler.onExecuteApp((long)view.getTag());
            }
        }
    };

    protected static int VIEW_TYPE_GALLERY = 1;
    protected static int VIEW_TYPE_ITEM = 2;
    protected SetupAppMgr appMgr;
    protected IExecutorHandler executorHandler;
    protected IDeleteHandler delHandler;
    protected IAppChangedListener appChangedListener;
    protected IStateChangeListener stateHandler;
    protected boolean isEditing;
    private IPortal mIPortal;

    private Context context;

    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public IAppChangedListener getAppChangedListener() {
        return appChangedListener;
    }
    public void setAppChangedListener(IAppChangedListener appChangedListener) {
        this.appChangedListener = appChangedListener;
    }

    public IExecutorHandler getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(IExecutorHandler executorHandler) {
        this.executorHandler = executorHandler;
    }

    public IStateChangeListener getStateHandler() {
        return stateHandler;
    }

    public void setStateHandler(IStateChangeListener stateHandler) {
        this.stateHandler = stateHandler;
    }

    protected LayoutInflater mInflater;

    public LayoutInflater getmInflater() {
        return mInflater;
    }

    public void setmInflater(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    public IDeleteHandler getDelHandler() {
        return delHandler;
    }

    public void setDelHandler(IDeleteHandler delHandler) {
        this.delHandler = delHandler;
    }

    public SetupAppMgr getAppMgr() {
        return appMgr;
    }

    public void setAppMgr(SetupAppMgr appMgr) {
        this.appMgr = appMgr;
    }

    /**
     * Returning false leaves the long press unconsumed, so other handlers on the view still
     * receive it.
     */
    @Override
    public boolean onLongClick(View view) {
        if(stateHandler != null){
            stateHandler.toggleEditState();
        }
        return false;
    }

    @Override
    public void injectAppMgr(SetupAppMgr appMgr) {
        this.appMgr = appMgr;
    }

    /**
     * Ids are positions, so they change whenever rows move or are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Only the delete badge reacts here. Its tag carries the appHisId and is set only while
     * editing.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if(resId == R.id.img_tip) {

            long appHisId = (long)view.getTag();
            if(delHandler != null)
                delHandler.doDelete(appHisId);
        }
    }

    @Override
    public int getItemCount() {

        // There are zero rows until a manager is injected.
        return appMgr == null ? 0 : appMgr.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((SetupAppHolder)holder, position);

    }

    /**
     * This relies on setContext having been called first, because the name checks read string
     * resources.
     */
    protected void onBindItem(SetupAppHolder holder, int position) {

        MpAppHisV app = appMgr.getAppByIndex(position);

        // Settings, collection and mine-code rows are skipped, and no view in their holder is set
        // here.
        if (!app.appName.equalsIgnoreCase(context.getString(R.string.setting)) && !app.appName.equalsIgnoreCase(context.getString(R.string.input_app_collection))
            && !app.appName.equalsIgnoreCase(context.getString(R.string.base_mine_code_str))) {

            // A disabled app shows the blocked mask even when an upgrade is pending.
            if ("N".equalsIgnoreCase(app.allowExecute)) {
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask);
            } else if (app.appHisId < app.lastHisId) {
                holder.img_app_mask.setVisibility(View.VISIBLE);
                holder.img_app_mask.setImageResource(R.drawable.ic_app_mask_upgrade);
            } else {
                holder.img_app_mask.setVisibility(View.GONE);
            }

            // Every branch that hides the badge also clears its listener and tag, so a recycled
            // view cannot fire a delete for an earlier row.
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
                        holder.img_tip.setOnClickListener(this);
                        holder.img_tip.setTag(app.appHisId);
                    }
                } else {
                    // Outside edit mode the same view shows the unread marker, which is not
                    // clickable.
                    if (appMgr != null && appMgr.getAppUnreadMsgCount(app.appId) > 0) {
                        holder.img_tip.setImageResource(R.drawable.contact_new_red_count);
                        holder.img_tip.setVisibility(View.VISIBLE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    }else {
                        holder.img_tip.setVisibility(View.GONE);
                        holder.img_tip.setOnClickListener(null);
                        holder.img_tip.setTag(null);
                    }
                }
            }

            // Red points are only touched when the feature is enabled.
            if (VAppConfigManager.getInstance().isAppUserRedPoint()) {
                if (app.todoNum > 0) {
                    holder.img_tip_redPoint.setVisibility(View.VISIBLE);
                    holder.img_tip_redPoint.setText("" + app.todoNum);
                } else {
                    holder.img_tip_redPoint.setVisibility(View.GONE);
                }
            }

            if (VAppConfigManager.getInstance().isAppUserRedPoint() && (app.moduleType.equalsIgnoreCase("SHOP") || app.moduleType.equalsIgnoreCase("PUBLICNO"))) {
                holder.lyt_app_info.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }

            AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(app.appId);
            if (task != null) {
                int progress = task.progress;
                // The bar shows only strictly between 0 and 100, so a progress of 0 or 100 hides
                // it.
                if (progress > 0 && progress < 100) {
                    holder.pgr_download.setVisibility(View.VISIBLE);
                    holder.pgr_download.setCurrent(progress, progress + "%");
                } else {
                    holder.pgr_download.setVisibility(View.GONE);
                }
            } else {
                holder.pgr_download.setVisibility(View.GONE);
            }

            // 回调长按事件
            holder.itemView.setOnLongClickListener(this);
            holder.img_app_icon.setOnLongClickListener(this);

            // 回调执行
            holder.txt_app_title.setOnClickListener(this.onAppClick);
            holder.txt_app_title.setText(app.appName);
            holder.txt_app_title.setTag(app.appHisId);

            // 回调执行
            holder.img_app_icon.setOnClickListener(this.onAppClick);
            // The previous tag is read before it is replaced, so the icon reloads only when the
            // holder now shows a different history id. Rebinding the same row keeps the loaded
            // image. An untagged view counts as id 0.
            long oldHisId = 0;
            if (holder.img_app_icon.getTag() != null)
                oldHisId = (long) holder.img_app_icon.getTag();
            holder.img_app_icon.setTag(app.appHisId);

            // 切换图标时有改变
            if (oldHisId != app.appHisId) {
                // A blank or whitespace-only logo falls back to the default image.
                if (app.appLogo != null && app.appLogo.trim().length() != 0) {

                    ImageLoaderUtils.loadImage(holder.img_app_icon.getContext(), holder.img_app_icon, app.appLogo, R.drawable.shop_default_bg);
                } else {
                    holder.img_app_icon.setImageResource(R.drawable.shop_default_bg);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SetupAppHolder(mInflater.inflate(R.layout.mine_item_setup_app, parent, false));
    }


    /**
     * Rebinds every row so the badges follow the current isEditing value.
     */
    public void stateToggleRefresh(){
        if(appMgr != null){
            int count = appMgr.appCount();
            for(int i = 0;i < count; i++){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The data is swapped before the move is notified, so rebinding reads the new order. Returning
     * true accepts the drag step.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {


        //数据交换
        appMgr.swapItem(fromPosition, toPosition);
        //更新UI
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * With service ordering on, the manager's list is re-sorted in place by seqNo, so positions
     * can shift. The full refresh redraws every row.
     */
    @Override
    public void onAppAdd(long appId, long appHisId, int index) {

        if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            Comparator comp = new SortComparator();
            Collections.sort(appMgr.getApps(), comp);
        }
        notifyItemInserted(index);
        notifyDataSetChanged();
        stateToggleRefresh();

    }

    @Override
    public void onAppRemove(long appId, long appHisId, int index) {
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int index) {
        notifyItemChanged(index);

    }

    /**
     * The tab badge is refreshed only when red points are enabled and setMIPortal has supplied a
     * portal.
     */
    @Override
    public void onAppLoaded() {
        notifyDataSetChanged();
        stateToggleRefresh();
        if (VAppConfigManager.getInstance().isAppUserRedPoint() && mIPortal != null) {
            showUnreadCount4Tab(mIPortal);
        }
    }

    public void showUnreadCount4Tab(IPortal portal) {

        if (appMgr == null || portal == null) {
            return;
        }

        long unReadCount = 0;
        if (appMgr.getApps() == null || appMgr.getApps().size() == 0) {
            unReadCount = 0;
        } else {
            for (MpAppHisV mpAppHisV : appMgr.getApps()) {
                unReadCount += mpAppHisV.todoNum;
            }
        }
        if (appMgr.getModuleType().equalsIgnoreCase("SHOP")) {
            portal.showUnreadMsgCount(fragment, (int) unReadCount);
        }
    }

    /**
     * Orders apps by ascending seqNo, with the long difference narrowed to int.
     */
    class SortComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            MpAppHisV aMpAppHisV = (MpAppHisV) a;
            MpAppHisV bMpAppHisV = (MpAppHisV) b;
            return (int) (aMpAppHisV.seqNo - bMpAppHisV.seqNo);

        }
    }

    /**
     * The fragment is handed to the portal to pick which tab shows the count.
     */
    public void setMIPortal(IPortal mIPortal, BaseSetupAppListFragment fragment){
        this.mIPortal = mIPortal;
        this.fragment = fragment;
    }

    /**
     * This must be set before any row is bound.
     */
    public void setContext(Context context){
        this.context = context;
    }
}
