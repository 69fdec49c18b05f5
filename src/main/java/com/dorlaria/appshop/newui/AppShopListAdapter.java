/*
 * Binds one list row per app record: icon, name, download count, rating, description, action
 * buttons and install progress. The buttons and progress depend on the record's install state,
 * read from the injected SetupAppMgr. setApps, setContext and setSetupMgr (or injectAppMgr) must
 * all be called before the list renders, because getView reads from all three. Each action button
 * stores an id or a row position in its view tag, and the matching shared click listener reads
 * that tag back. The listener uses it to install, upgrade, launch, subscribe or unsubscribe. The
 * observer callbacks from the manager only redraw the list.
 */
package com.dorlaria.appshop.newui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.appshop.AppShopListFragment;
import com.dorlaria.appshop.ISetupAppObserver;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.WaveProgressView;

import java.util.List;

/**
 * 应用中心的服务号列表适配器
 */
public class AppShopListAdapter extends BaseAdapter implements ISetupAppObserver {

    /**
     * Catalogue rows shown by the list. The install click edits this same list object in place, so
     * the caller's list changes as well.
     */
    private List<MpAppHisV> apps;
    /**
     * Used to inflate rows, read strings, show the progress mask and launch apps, so it must be
     * set before the first getView.
     */
    private BaseActivity context;
    /**
     * Receives the app id before a subscribe or unsubscribe request is sent.
     */
    private AppShopListFragment.AppChangeListener appChangeListener;
    public AppShopListAdapter(){
    }

    public void setAppChangeListener(AppShopListFragment.AppChangeListener appChangeListener) {
        this.appChangeListener = appChangeListener;
    }

    public SetupAppMgr getSetupMgr() {
        return setupMgr;
    }

    public void setSetupMgr(SetupAppMgr setupMgr) {
        this.setupMgr = setupMgr;
    }

    /**
     * Supplies the installed record for each app, the module type that chooses the PUBLICNO
     * layout, and the install, uninstall and launch actions.
     */
    private SetupAppMgr setupMgr;

    public List<MpAppHisV> getApps() {
        return apps;
    }

    public void setApps(List<MpAppHisV> apps) {
        this.apps = apps;
    }

    public BaseActivity getContext() {
        return context;
    }

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     * Null apps gives an empty list rather than a crash. getItem and getView have no such guard.
     */
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    public Object getItem(int i) {
        return apps.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * The tag is an app history id. installApp is called even when no row matches and h is null.
     * For modules other than PUBLICNO, the matching row's download count is raised locally, so a
     * count of 12 shows 13 without a reload.
     */
    private View.OnClickListener onDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getTag() != null){
                long appHisId = (Long)view.getTag();
                MpAppHisV h = getAppHisByHisId(appHisId);
                setupMgr.installApp(h);
                //服务号的安装方式是订阅服务号下，其他的都是安装应用下。故服务号无需再次按值
                if(!"PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())){
                    int index = getAppHisIndexByHisId(appHisId);
                    if(h != null){
                        h.downloadCount +=1;
                        apps.remove(index);
                        apps.add(index, h);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };

    private MpAppHisV getAppHisByHisId(long appHisId){
        if(apps != null){
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                MpAppHisV v = apps.get(i);
                if(v.appHisId == appHisId){
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 both for a match at the first row and when there is no match or apps is null.
     */
    private int getAppHisIndexByHisId(long appHisId){
        if(apps != null){
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                MpAppHisV h = apps.get(i);
                if(h.appHisId == appHisId){
                    return i;
                }
            }
        }
        return 0;
    }

    private MpAppHisV getAppHisByAppId(long appId){
        if(apps != null){
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                MpAppHisV v = apps.get(i);
                if(v.appId == appId){
                    return v;
                }
            }
        }
        return null;
    }


    /**
     * The tag is the catalogue history id. getView attaches this listener only when the installed
     * record's lastHisId is larger than its appHisId.
     */
    private View.OnClickListener onUpgradClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(view.getTag() != null){
                long appHisId = (Long)view.getTag();
                MpAppHisV h = getAppHisByHisId(appHisId);
                AppLauncher.getInstance().upgradeApp(h);
            }
        }
    };

    /**
     * Reads the tag as a Long app id. It shows the subscribe mask, then tells the listener and
     * sends the subscribe request with the user id, app id and OS name.
     */
    private View.OnClickListener onSubscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(context!=null){
                context.showMask( context.getString(R.string.app_name),
                        context.getString(R.string.subscribe_app_tip));
            }
            long appId = (Long)view.getTag();
            if(appChangeListener!=null){
                appChangeListener.onChange(appId);
            }
            VPClient.sendRequest(27, new Object[]{"userId", VPClient.getUserId(), "appId", appId, "osName", "ANDROID"});
        }
    };

    /**
     * getView tags this view with the app id, not the history id. For PUBLICNO the history id is
     * looked up in the adapter's list and uninstalled locally. Otherwise a mask is shown and an
     * unsubscribe request is sent to the server.
     */
    private View.OnClickListener onUnsubscribeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if("PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())){
                long appId = (Long)view.getTag();
                MpAppHisV app = getAppHisByAppId(appId);
                setupMgr.uninstallApp(app.appHisId);

            }else{
                if(context!=null){
                    context.showMask( context.getString(R.string.app_name),
                            context.getString(R.string.unsubscribe_app_tip));
                }
                long appId = (Long)view.getTag();
                if(appChangeListener!=null){
                    appChangeListener.onChange(appId);
                }
                VPClient.sendRequest(76,
                        new Object[] { "userId", VPClient.getUserId(), "appId", appId });
            }
        }
    };

    /**
     * Unlike the other listeners, the tag here is the Integer row position, so it indexes apps
     * directly. The app is opened first and then installed.
     */
    private View.OnClickListener onStartupClickForNotInstall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer)view.getTag();
            MpAppHisV app = apps.get(position);
            if(app!=null){
                AppLauncher.getInstance().callApp(context, app);
                setupMgr.installApp(app);
            }
        }
    };


    /**
     * The history id is resolved against the manager's installed records, not the adapter's list.
     * A record that is no longer installed is ignored.
     */
    private View.OnClickListener onStartupClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long appHisId = (Long)view.getTag();
            MpAppHisV h = setupMgr.getAppByHisId(appHisId);
            if(h != null){
                setupMgr.launchAppByHisId(context, h.appHisId);
            }
        }
    };

    /**
     * Uses the view-holder pattern. The holder is stored as the row's own tag, and the action
     * buttons carry their own tags, so the two do not collide. Every visibility and listener is
     * set on each call because recycled rows keep the state of the previous app.
     */
    public View getView(int position, View view, ViewGroup viewGroup) {
        AppItemHolder holder;
        if(view == null){
            view = View.inflate(context, R.layout.shop_item_app_list, null);
            holder = new AppItemHolder();
            view.setTag(holder);
            holder.btn_operator2 = (TextView)view.findViewById(R.id.btn_operator2);
            holder.img_app_icon = (ImageView)view.findViewById(R.id.img_app_icon);
            holder.img_app_tip = (ImageView)view.findViewById(R.id.img_app_tip);
            holder.txt_app_desc = (TextView)view.findViewById(R.id.txt_app_desc);
            holder.txt_app_name = (TextView)view.findViewById(R.id.txt_app_name);
            holder.five_star = (RatingBar)view.findViewById(R.id.five_star);
            holder.txt_app_size = (TextView)view.findViewById(R.id.txt_app_size);
            holder.prg_download = (WaveProgressView)view.findViewById(R.id.prg_download);
            holder.subscribe_public_no_tv = (TextView)view.findViewById(R.id.subscribe_public_no_tv);
            holder.un_subscribe_public_no_tv = (TextView)view.findViewById(R.id.un_subscribe_public_no_tv);
        }else{
            holder = (AppItemHolder)view.getTag();
        }

        MpAppHisV h = apps.get(position);

        // An empty or whitespace-only logo URL falls back to the launcher icon, the same as a
        // missing one.
        if(h.appLogo!=null && h.appLogo.trim().length()!=0){
            ImageLoaderUtils.loadImage(context, holder.img_app_icon, h.appLogo, R.drawable.ic_launcher);
        }else{
            holder.img_app_icon.setImageResource(R.drawable.ic_launcher);
        }

        holder.txt_app_name.setText(h.appName);
        // A count of 0 hides the line. 25 shows "25" followed by the localized suffix string.
        if(h.downloadCount>0){
            holder.txt_app_size.setVisibility(View.VISIBLE);
            holder.txt_app_size.setText(h.downloadCount+ VPClient.getInstance().getApplicationContext().getString(R.string.app_list_download_count_str));
        }else{
            holder.txt_app_size.setVisibility(View.GONE);
        }
        holder.five_star.setRating(h.appScore);

        // The description line appears only when appDesc exists, but the slogan is preferred as
        // its text. INVISIBLE keeps the row height stable.
        if(null != h.appDesc){
            holder.txt_app_desc.setVisibility(View.VISIBLE);
            if(h.appSlogan != null) {
                holder.txt_app_desc.setText(h.appSlogan);
            }
            else {
                holder.txt_app_desc.setText(h.appDesc);
            }
        }else {
            holder.txt_app_desc.setVisibility(View.INVISIBLE);
        }

        /********************
         * 公众编号相关相关
         **************************/
        MpAppHisV sh = setupMgr.getAppByAppId(h.appId);
        // PUBLICNO rows always have a Run button. They also show either a Subscribe or an
        // Unsubscribe label, and the other branch hides both labels.
        if("PUBLICNO".equalsIgnoreCase(setupMgr.getModuleType())){
            holder.un_subscribe_public_no_tv.setVisibility(View.GONE);
            holder.subscribe_public_no_tv.setVisibility(View.GONE);
            if (sh == null) {  //未安装
                holder.btn_operator2.setTag(h.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                // This replaces the history id set just above. onStartupClickForNotInstall casts
                // the tag to Integer, so it must be the position.
                holder.btn_operator2.setTag(position);
                //对于没有安装的服务号采用打开应用
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                holder.btn_operator2.setOnClickListener(onStartupClickForNotInstall);

                //增加服务号订阅
                holder.subscribe_public_no_tv.setTag(h.appHisId);
                // Tagged with the history id because onDownloadClick reads a Long history id.
                holder.subscribe_public_no_tv.setText(context.getString(R.string.shop_list_operation_subscribe));
                holder.subscribe_public_no_tv.setVisibility(View.VISIBLE);
                holder.subscribe_public_no_tv.setOnClickListener(onDownloadClick);
            }
            else{
                holder.btn_operator2.setTag(h.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                holder.btn_operator2.setOnClickListener(onStartupClick);

                // Unsubscribe is offered only when the installed record allows deletion, compared
                // without regard to case.
                if("Y".equalsIgnoreCase(sh.allowDelete)){
                    holder.un_subscribe_public_no_tv.setTag(h.appId);
                    holder.un_subscribe_public_no_tv.setVisibility(View.VISIBLE);
                    holder.un_subscribe_public_no_tv.setText(context.getString(R.string.shop_list_operation_unsubscribe));
                    holder.un_subscribe_public_no_tv.setOnClickListener(onUnsubscribeClick);
                }else{
                    holder.un_subscribe_public_no_tv.setVisibility(View.GONE);
                }
            }
        }
        else{
            // An uninstalled app gets an Install button. An installed app gets Upgrade when a
            // newer history id exists, for example installed 5 with lastHisId 7, and Run
            // otherwise.
            if (sh == null) {  //未安装
                holder.btn_operator2.setTag(h.appHisId);
                holder.btn_operator2.setVisibility(View.VISIBLE);
                holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_setup));
                holder.btn_operator2.setOnClickListener(onDownloadClick);
            }else{
                holder.btn_operator2.setTag(h.appHisId);
                if(sh.lastHisId > sh.appHisId){
                    holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_upgrade));
                    holder.btn_operator2.setOnClickListener(onUpgradClick);
                }else{
                    holder.btn_operator2.setText(context.getString(R.string.shop_list_operation_run));
                    holder.btn_operator2.setOnClickListener(onStartupClick);
                }
            }
        }

        // Looks up the running install task by app id. A task at 40 shows the wave at 40 with the
        // label "40%". With no task the progress view is hidden.
        AppLauncher.AppInstallTask task = AppLauncher.getInstance().findInstallTask(h.appId);
        if(task!=null){
            int progress = task.progress;
            holder.prg_download.setVisibility(View.VISIBLE);
            holder.prg_download.setCurrent(progress, progress+"%");
        }else{
            holder.prg_download.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Lets the manager attach itself as this adapter's data source, the same as setSetupMgr.
     */
    @Override
    public void injectAppMgr(SetupAppMgr appMgr) {
        this.setupMgr = appMgr;

    }

    /**
     * All install-state callbacks ignore their arguments and simply redraw every visible row.
     */
    @Override
    public void onAppAdd(long appId, long appHisId, int pos) {
        notifyDataSetChanged();

    }

    @Override
    public void onAppRemove(long appId, long appHisId, int pos) {
        notifyDataSetChanged();
    }

    @Override
    public void onAppChanged(long appId, long appHisId, int pos) {
        notifyDataSetChanged();

    }

    @Override
    public void onAppLoaded() {
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class AppItemHolder{

        RatingBar five_star;
        TextView txt_app_size;
        ImageView img_app_icon;
        TextView txt_app_name;
        ImageView img_app_tip;
        TextView txt_app_desc;
        TextView btn_operator2;
        WaveProgressView prg_download;
        TextView subscribe_public_no_tv;
        TextView un_subscribe_public_no_tv;
    }

}
