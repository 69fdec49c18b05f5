/*
 * Lets the user choose the current organization. On creation the activity shows a mask and
 * requests the user's organizations under request code 69. The success callback refills the shared
 * orgs list with entries whose orgType is ORG, then notifies the adapter. Tapping a row stores
 * that org id as current in VPClient and redraws the list so the check mark moves. A
 * pull-to-refresh repeats the query, and the spinner stops on either callback or, failing that,
 * after autoRefreshFinish milliseconds through refreshRunnable. The activity reports RESULT_OK
 * when it is destroyed, whatever was chosen.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrgsPickerActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    /**
     * The adapter is given this same instance, so the query callback refills it in place for new
     * rows to appear.
     */
    protected List<MpOrgs> orgs = new ArrayList<>();
    protected OrgsPickerAdapter recycleAdapter;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Used as the postDelayed delay for refreshRunnable, so without a callback a refresh spinner
     * stays up for at most this long.
     */
    protected long autoRefreshFinish = 5000;// 默认自动刷新时间5s
    protected Handler refreshHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_picker);
        createCenterTitle(getString(R.string.orgs_picker_title));
        bindView();
        initRecycleView();
        queryUserOrgs();

        showMask(null, getString(R.string.orgs_picker_querying));
        isRequesting = true;
    }

    /**
     * Set true when a query starts and false again in both the success and the failure callback.
     */
    protected boolean isRequesting = false;

    protected void bindView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_orgs_picker);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_orgs_picker);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull queries the organizations again and hands a null message to the push
                // dispatcher. The spinner ends through refreshRunnable or a query
                // callback.
                isRequesting = true;
                queryUserOrgs();
                VPIMClient.getInstance().getPushMessageDispatcher().onReceiveMessage(null);
                if (refreshHandler == null) {
                    refreshHandler = new Handler();
                }
                // Each pull posts another runnable; if the callback already stopped the spinner, a
                // later run finds it not refreshing and does nothing.
                refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);

            }
        });
        refreshHandler = new Handler();

    }


    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    };


    protected void initRecycleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // The listener below receives row clicks, and the adapter reads the orgs list by
        // reference.
        recycleAdapter = new OrgsPickerAdapter(this, orgs, listener);
        recyclerView.setAdapter(recycleAdapter);
    }


    IRecycleItemClickListener listener = new IRecycleItemClickListener() {
        @Override
        public void onItemLongClick(View v, int pos, Object obj) {

        }

        @Override
        public void onItemClick(View v, int pos, Object obj) {
            // The adapter passes the bound MpOrgs as obj, so the cast holds; redrawing every row
            // moves the check mark, because each row compares its orgId with the current org id.
            MpOrgs mpOrgs = (MpOrgs) obj;
            VPClient.getInstance().setCurrentUserOrgId(mpOrgs.orgId);
            recycleAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void registerRequestHandler() {
        // Pairs request code 69 with the names of the success and failure callbacks below, so the
        // strings and the method names have to stay in step.
        requestCompleteListener.put(69, "queryUserOrgsSuccess");
        requestErrorListener.put(69, "queryUserOrgsFail");
    }

    protected void queryUserOrgs() {
        // Arguments go as alternating name and value entries, here just the user id.
        VPClient.sendRequest(69, new Object[]{"userId", VPClient.getUserId()});
    }


    public void queryUserOrgsSuccess(HashMap<String, Object> responseObject) {
        hideMask();
        isRequesting = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Earlier rows are cleared in place so the adapter's reference stays valid; a new list is
        // made only if the field is null.
        if (orgs == null) {
            orgs = new ArrayList<>();
        } else {
            orgs.clear();
        }

        if (responseObject != null && responseObject.containsKey("orgs")) {
            orgs.clear();
            List<MpOrgs> list = (List<MpOrgs>) responseObject.get("orgs");
            if (list != null && list.size() > 0) {
                for (MpOrgs mpOrgs : list) {
                    // The comparison ignores case, so "org" and "Org" are kept while any other
                    // orgType is left out.
                    if ("ORG".equalsIgnoreCase(mpOrgs.orgType)) {
                        orgs.add(mpOrgs);
                    }
                }

            } else {
                // An empty or null list leaves the cleared orgs list empty and shows a no-data
                // toast before the redraw.
                toast(this.getString(R.string.get_org_no_data));
            }

            recycleAdapter.notifyDataSetChanged();
        }


    }

    public void queryUserOrgsFail(RequestErrorEvent errorEvent) {
        hideMask();
        isRequesting = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A missing connection replaces the server message with the no-network text; with no
        // message at all the generic query-failure toast is used.
        if (errorEvent != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (errorEvent != null && !TextUtils.isEmpty(errorEvent.errMsg)) {
            toast(errorEvent.errMsg);
        } else {
            toast(this.getString(R.string.toast_orgs_picker_querying_fail));
        }
    }

    @Override
    protected void onDestroy() {
        // The result is set on every close, so the caller gets RESULT_OK even when no row was
        // tapped.
        setResult(RESULT_OK);
        super.onDestroy();
    }
}
