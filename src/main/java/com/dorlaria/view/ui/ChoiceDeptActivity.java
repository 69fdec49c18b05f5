/*
 * Shows a department list screen: onCreate looks up the views, creates a department presenter
 * attached to this activity and asks it for all departments at once, then wires pull-to-refresh.
 * Replies to the user department list request come back through the two handler methods below.
 * Each one hides the loading mask and hands the payload or error to the presenter. Pull-to-refresh
 * reloads nothing itself; it only arranges for the spinner to be stopped after a delay.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicDeptPresenter;
import com.dorlaria.presenter.impl.DocNeticDeptPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.HashMap;

public class ChoiceDeptActivity extends BaseActivity implements IDocNetdicFragmentView {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ViewSwitcher viewSwitcher;
    private RelativeLayout mRelativeLayout;
    protected IDocNetdicDeptPresenter deptPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netidic_dept_layout);
        initView();
        initPresenter();
        setDoSwipeRefresh();
    }

    /**
     * Each string is the exact name of a public handler method declared below, keyed by the
     * request id, so renaming a method means changing its string too.
     */
    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST, "queryUserDeptListSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST, "queryUserDeptListError");
    }

    @Override
    public void initView(View view) {

    }

    /**
     * This no-argument form is the one the activity uses. It runs before initPresenter, so the
     * getters already return the looked-up views rather than null when the presenter is attached.
     */
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.lyt_no_data);
    }

    @Override
    public void initPresenter() {
        deptPresenter = new DocNeticDeptPresenter();
        deptPresenter.attachView(this, this);
        deptPresenter.getAllDept();
    }

    @Override
    public void doRefresh() {
    }

    @Override
    public void doMore() {
    }

    protected Handler refreshHandler = null;
    /**
     * Milliseconds after a pull before refreshRunnable clears the spinner: a pull at time t stops
     * it at t + 5000 ms, unless it has already stopped.
     */
    protected long autoRefreshFinish = 5000L;

    @Override
    public void setDoSwipeRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                    // onStop sets the handler to null, so a pull after the activity comes back
                    // recreates it here before posting the timeout.
                    if (null == refreshHandler) {
                        refreshHandler = new Handler();
                    }
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        refreshHandler = new Handler();
    }


    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public ViewSwitcher getViewSwitcher() {
        return viewSwitcher;
    }

    @Override
    public RelativeLayout getNotDataRelativeLayout() {
        return mRelativeLayout;
    }


    /**
     * Only clears the spinner while it is still showing, so a run after the refresh has already
     * ended does nothing.
     */
    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (null != refreshLayout && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (null != refreshHandler) {
            // Drops any pending spinner timeout so it cannot fire while the activity is stopped; a
            // spinner that is still showing is then cleared directly below.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void queryUserDeptListSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != deptPresenter) {
            deptPresenter.queryUserDeptListSuccess(data);
        }
    }


    public void queryUserDeptListError(RequestErrorEvent event) {
        hideMask();
        if (null != deptPresenter) {
            deptPresenter.queryUserDeptListError(event);
        }
    }

    /**
     * The remaining interface methods return fixed null, zero or false values, because this screen
     * keeps no department, folder type, visibility flag, parent view or search text.
     */
    @Override
    public MpDepartments getDeptValues() {
        return null;
    }

    @Override
    public int getFolderType() {
        return 0;
    }

    @Override
    public boolean isVisibleToUser() {
        return false;
    }

    @Override
    public View getParrentView() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }
}
