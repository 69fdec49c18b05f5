/*
 * Shows a paged list of apps for one module type, tag and search term, and tracks subscribe and
 * unsubscribe results on the shown entries. onCreateView reads the filters, builds the adapter and
 * a BaseAppMgr around it, then refreshApp sends the first page query tagged with this instance's
 * stamp. afterQueryApp drops responses carrying another stamp, then replaces or extends the apps
 * list, optionally sorts it by seqNo and hands it to the adapter. The adapter's AppChangeListener
 * records appId, which the subscribe and unsubscribe callbacks use to find the entry whose
 * isSubscribed flag they change.
 */
package com.dorlaria.appshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.appshop.newui.AppShopListAdapter;
import com.dorlaria.appshop.newui.BaseAppMgr;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.VAppConfigManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The lint check for fragment constructors is suppressed because of the two-argument constructor;
 * if the system re-creates the fragment through the empty one, viewPager stays null and the pager
 * registration in onCreateView is skipped.
 */
@SuppressLint("ValidFragment")
public class AppShopListFragment extends BaseFragment {

    /**
     * Null until the first matching query response; item clicks index it directly by list
     * position, so it must stay in the adapter's order.
     */
    private List<MpAppHisV> apps;

    private ListView lv_listview;
    private AppShopListAdapter adapter;
    private String stamp;
    /**
     * Paging window for queries; created and reset by resetPage, advanced by nextPageApp.
     */
    private Page page;
    private SwipeRefreshLayout refresh_layout;
    private SetupAppMgr setupMgr;
    private String moduleType;
    private String tagName;
    private String searchToken;
    private HashMap<Long, Integer> downloadTasks;
    /**
     * Last app id reported through the adapter's listener; a value of zero or below makes the
     * subscribe callbacks skip the lookup.
     */
    private long appId;


    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }


    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getSearchToken() {
        return searchToken;
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg){
        return false;

    }
    /**
     * Hides the mask, marks the first entry with the recorded appId as not subscribed, and
     * refreshes the adapter even when no entry matched.
     */
    public void afterUnSubsribeApp(HashMap<String, Object> response){
        BaseActivity act = (BaseActivity)getActivity();
        if(act != null){
            act.hideMask();
        }
        if(appId > 0 && apps != null && apps.size() > 0){
            MpAppHisV app = null;
            for (MpAppHisV appHisV:apps){
                if(appHisV != null && appHisV.appId == appId){
                    app = appHisV;
                    break;
                }
            }
            if(app != null){
                app.isSubscribed = "N";
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Leaves the list untouched; only the mask and a failure toast are handled.
     */
    public void onUnSubsribeAppError(RequestErrorEvent event){
        BaseActivity act = (BaseActivity)getActivity();
        if(act != null){
            act.hideMask();
        }
        if(act != null){
            String info = act.getString(R.string.toast_service_info_unfollow_fail);
            act.toast(info);
        }
    }

    WrapContentHeightViewPager viewPager;
    int index;

    public AppShopListFragment() {
    }

    public AppShopListFragment(WrapContentHeightViewPager viewPager, int index) {
        this.viewPager = viewPager;
        this.index = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read first; saved state then overrides each value, with the argument value
        // as its default so a missing key keeps it.
        Bundle bd = getArguments();
        if (null != bd) {
            this.moduleType = bd.getString("moduleType");
            this.tagName = bd.getString("tagName");
            this.searchToken = bd.getString("searchToken");
        }
        if(savedInstanceState != null){
            this.moduleType = savedInstanceState.getString("moduleType", this.moduleType);
            this.tagName = savedInstanceState.getString("tagName", this.tagName);
            this.searchToken = savedInstanceState.getString("searchToken", this.searchToken);
        }
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        lv_listview = (ListView) view.findViewById(R.id.lv_listview);
        adapter = new AppShopListAdapter();
        adapter.setAppChangeListener(new AppChangeListener() {
            @Override
            public void onChange(long appId) {
                setAppId(appId);
            }
        });
        adapter.setContext((BaseActivity) getActivity());
        // The manager wraps the adapter, so the adapter must exist first.
        setupMgr = new BaseAppMgr(adapter);

        setupMgr.setUseAppMessage(false);
        setupMgr.setModuleType(moduleType);
        setupMgr.loadApps();

        if (adapter != null) {
            // apps may still be null here; the real list arrives later through afterQueryApp.
            adapter.setApps(apps);
        }
        lv_listview.setAdapter(adapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View v = view.findViewById(R.id.img_app_icon);
                // The icon view is passed as the shared element for the detail transition.
                showAppDetail(apps.get(position), view.getX(), view.getY(),v);

            }
        });
        // tags this fragment's queries so responses meant for other instances are ignored
        stamp = "AppShopListFragment"+ (int)(Math.random()*100)+  System.currentTimeMillis();
        // The stamp must be set before this call, since queryApp sends it and afterQueryApp
        // compares against it.
        refreshApp();


        if(viewPager != null){
            viewPager.setObjectForPosition(lv_listview, index);
        }
        return view;
    }


    /**
     * Starts a fresh window of 50 items at offset 0 and clears the end-of-data flag.
     */
    private void resetPage() {
        if (null == page) page = new Page();
        page.setEof(false);
        page.setBegin(0);
        page.setLength(50);
        page.setCount(false);
    }

    @Override
    protected void registerRequestHandler() {
        // Maps each request code to the name of the method that handles its success or its error.
        requestCompleteListener.put(25, "afterQueryApp");
        requestErrorListener.put(25, "onQueryAppError");
        requestCompleteListener.put(27, "afterSubscribeApp");
        requestErrorListener.put(27, "onSubscribeError");
        requestCompleteListener.put(76, "afterUnSubsribeApp");
        requestErrorListener.put(76, "onUnSubsribeAppError");
    }

    /**
     * Sends the current page window together with all filters and the stamp.
     */
    private void queryApp() {
        VPClient.sendRequest(25,
                new Object[]{"userId", VPClient.getUserId(),
                        "tagName", tagName,
                        "osName", "ANDROID",
                        "page", page,
                        "moduleType", moduleType,
                        "appName", searchToken,
                        "includeSetup", "Y", "stamp", stamp});

    }

    /**
     * Moves the offset by one page length, for example 0 to 50, so the next response is appended
     * rather than replacing the list.
     */
    private void nextPageApp() {
        page.setBegin(page.getBegin() + page.getLength());
        queryApp();
    }

    private void refreshApp() {
        resetPage();
        queryApp();
    }

    public void afterQueryApp(HashMap<String, Object> response) {
        if (null != refresh_layout) {
            refresh_layout.setRefreshing(false);
        }
        // The refresh spinner is already stopped above, so an empty or malformed response still
        // ends the refresh.
        if (response == null || !response.containsKey("apps"))
            return;
        String s = (String) response.get("stamp");
        if (!stamp.equalsIgnoreCase(s)) {
            return;
        }
        List<MpAppHisV> his = (List<MpAppHisV>) response.get("apps");
        // Offset 0 means a refresh and replaces the list; any later page, for example offset 50,
        // is appended to the existing one.
        if (apps == null || page.getBegin() == 0) {
            apps = his;
        } else {
            apps.addAll(his);
        }
        // Sorting covers the whole merged list, so appended pages can interleave with earlier ones
        // by seqNo.
        if (VAppConfigManager.getInstance().isAppUseServiceOrder()) {
            SortComparator sortComparator = new SortComparator();
            Collections.sort(apps, sortComparator);
        }
        if (null != adapter) {
            adapter.setApps(apps);
        }

        // The Handler is bound to the calling thread's looper, and the adapter notification runs
        // 50 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 50);


        // A short page ends paging: with length 50, a response of 30 apps, or none, sets eof.
        if (his == null || his.size() < page.getLength()) {
            page.setEof(true);
        }
    }

    public void onQueryAppError(RequestErrorEvent event) {
        if (null != refresh_layout) {
            refresh_layout.setRefreshing(false);
        }
    }

    public void afterSubscribeApp(HashMap<String, Object> response) {
        BaseActivity act = (BaseActivity)getActivity();
        if(act != null){
            act.hideMask();
        }
        // A "contact" key is what counts as a successful subscribe here; without it an error toast
        // is shown.
        if (response != null && response.containsKey("contact")) {
            if (act != null) {
                if(appId > 0 && apps != null && apps.size() > 0){
                    MpAppHisV app = null;
                    for (MpAppHisV appHisV:apps){
                        if(appHisV != null && appHisV.appId == appId){
                            app = appHisV;
                            break;
                        }
                    }
                    if(app != null){
                        app.isSubscribed = "Y";
                    }
                }
                // The adapter is refreshed only while an activity is attached.
                adapter.notifyDataSetChanged();
            }
        } else {
            if (act != null) {
                act.toast(act.getString(R.string.request_error));
            }
        }
    }


    public void onSubscribeError(RequestErrorEvent event) {
        BaseActivity act = (BaseActivity)getActivity();
        if(act != null){
            act.hideMask();
            act.toast(act.getString(R.string.request_error));
        }
    }


    /**
     * Passes the app's ids, the tapped row's position and the module type to whatever handles the
     * detail action, with request code 1000 for the result.
     */
    private void showAppDetail(MpAppHisV app, float x, float y,View view) {
        Intent it = new Intent();
        it = it.putExtra("appHisId", app.appHisId);
        it = it.putExtra("appId", app.appId);
        it.putExtra("px", x);
        it.putExtra("py", y);
        it.putExtra("moduleType",moduleType);
        it.setAction(BaseAppDetailActivity.APP_DETAIL_ACTION);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "app_icon_translate");
        ActivityCompat.startActivityForResult(getActivity(), it, 1000, options.toBundle());
    }
    @Override
    public boolean handlePushMsg(String mouduleType, List mAppUserHis) {
        return false;
    }

    public void setTitle(String tag) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // setupMgr is only created in onCreateView, so it can be null if no view was ever built.
        if(setupMgr != null){
            setupMgr.destroy();
        }
    }
    /**
     * Lets the adapter report which app the next subscribe or unsubscribe response refers to.
     */
    public interface  AppChangeListener{
        public void onChange(long appId);
    }
    public void setAppId(long appId) {
        this.appId = appId;
    }
    /**
     * Orders apps by ascending seqNo: seqNo 3 against 7 gives -4, so the first sorts before the
     * second.
     */
    class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            MpAppHisV lhsApp = (MpAppHisV) lhs;
            MpAppHisV rhsApp = (MpAppHisV) rhs;
            return (int) (lhsApp.seqNo - rhsApp.seqNo);
        }
    }

}
