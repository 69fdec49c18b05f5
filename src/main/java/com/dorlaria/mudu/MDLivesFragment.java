/*
 * Lists live rooms in a pull-to-refresh RecyclerView and opens a chosen room's live page. Room
 * data is fetched by the hosting MDLivesListActivity and handed in through setLivesData, which
 * refills the one list the adapter shares. A tap stores the room name, shows a mask and sends
 * request 1042 with the room's login and live id. The answer reaches getMuduLiveUrlByIdSuccess or
 * getMuduLiveUrlByIdFail through the names registered in registerRequestHandler. Success opens
 * VBrowserActivity with the returned live URL, failure shows a toast, and both clear the stored
 * name.
 */
package com.dorlaria.mudu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.VBrowserActivity;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.plugin.beans.gen.android.MDLiveRooms;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MDLivesFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private MDLivesListAdapter adapter;

    /**
     * Set in registerLinstener; onRefresh creates one only if it is still null, and uses it to
     * post the 3-second spinner stop.
     */
    private Handler refreshHandler = null;
    private Runnable refreshRunnable;
    // 自动刷新结束时间-毫秒3秒
    private long autoRefreshFinish = 3000;
    /**
     * The same list object the adapter is built with; setLivesData only clears and refills it, so
     * the adapter sees each update.
     */
    private List<MDLiveRooms> mdlivesList = new ArrayList<>();

    /**
     * Context saved in onAttach and used for the adapter, views, toasts and intents.
     */
    private Context con;

    /**
     * Name of the tapped room, kept from the tap until the 1042 answer and reset to empty after
     * either outcome.
     */
    private String liveTitle = "";

    private boolean isCurrentRequest; // this page's tap asked 1042; the list's other pages take its answer too

    public static MDLivesFragment newInstance() {
        MDLivesFragment fragment = new MDLivesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        this.con = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_md_lives, container, false);
        bindViews(layout);
        registerLinstener();
        bindData();
        return layout;
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycle_mudu_list);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh_mudu_live);
    }

    private void registerLinstener() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_green_dark, android.R.color.holo_blue_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull posts another stop 3 seconds later, so the spinner ends after 3
                // seconds even if no data arrives; the hosting activity must be an
                // MDLivesListActivity for the cast below to succeed.
                if (refreshHandler == null) {
                    refreshHandler = new Handler();
                }
                if (refreshRunnable == null) {
                    refreshRunnable = new MDLivesFragment.RefreshRunnable();
                }
                refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                if (getActivity() != null) {
                    ((MDLivesListActivity) getActivity()).getMuduLives(VPClient.getUserId());
                }
            }
        });

        refreshHandler = new Handler();

    }

    private void bindData() {
        initLivesData();
        // The first load shows the spinner without posting the 3-second stop, so it keeps spinning
        // until setLivesData runs.
        swipeRefreshLayout.setRefreshing(true);
    }

    private void initLivesData() {
        if (mdlivesList == null) {
            mdlivesList = new ArrayList<>();
        }
        // A tap sends 1042 for that room; long clicks return true and do nothing else.
        adapter = new MDLivesListAdapter(con, mdlivesList, new ILoadMoreEven.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object obj) {
                MDLiveRooms rooms = (MDLiveRooms) obj;
                liveTitle = rooms.getName();
                getMuduLiveUrlById(rooms.getLogin(), rooms.getLiveId());
            }

            @Override
            public boolean onItemLongClick(View v, int pos, Object obj) {
                return true;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(con);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(recyclerView);
        // Load-more is off, so the list changes only through setLivesData.
        adapter.setEnableLoadMore(false);

        TextView textView = new TextView(con);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setText(getString(R.string.mudu_live_list_nodata));
        // Shown through the adapter's showEmpty when setLivesData leaves the list empty.
        adapter.setEmptyView(textView);
    }

    /**
     * Expects onCreateView to have run, since swipeRefreshLayout is read without a null check. A
     * null list counts as empty: the list is cleared and the empty view shown instead of a data
     * refresh.
     */
    public void setLivesData(List<MDLiveRooms> list) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        mdlivesList.clear();
        if (list != null) {
            mdlivesList.addAll(list);
        }
        if (mdlivesList.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.showEmpty();
            }
        }
    }

    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            // Stops the spinner only when the layout exists and is still refreshing.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    protected void getMuduLiveUrlById(String login, String liveId) {
        showMask();
        // Set before sending so that the success or failure handler acts on the answer.
        isCurrentRequest = true;
        VPClient.sendRequest(1042, new Object[]{"login", login, "liveId", liveId});
    }

    @Override
    protected void registerRequestHandler() {
        // Maps the complete and error events of request 1042 to the two handlers below by method
        // name.
        requestCompleteListener.put(1042, "getMuduLiveUrlByIdSuccess");
        requestErrorListener.put(1042, "getMuduLiveUrlByIdFail");
    }

    public void getMuduLiveUrlByIdSuccess(HashMap<String, Object> body) {
        // The mask is hidden before the flag check, so it also clears for 1042 answers this
        // fragment did not ask for.
        hideMask();
        if (!isCurrentRequest) return;
        isCurrentRequest = false;

        // Any non-empty body counts as success; the browser gets liveUrl, cast to String, as its
        // url and the tapped room name as its title.
        if (body != null && body.size() > 0) {
            String url = (String) body.get("liveUrl");
            Intent intent = new Intent(con, VBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", liveTitle);
            startActivity(intent);

        } else {
            Toast.makeText(con, getString(R.string.mudu_live_list_get_list_error), Toast.LENGTH_SHORT).show();
        }
        liveTitle = "";
    }

    public void getMuduLiveUrlByIdFail(RequestErrorEvent errorEvent) {
        hideMask();
        if (!isCurrentRequest) return;
        isCurrentRequest = false;
        // Message precedence: a NoConnectionError gives the no-network text whatever errMsg held;
        // a null event gets a new event with the generic error text; any message still blank falls
        // back to the list-error text.
        if (errorEvent != null && errorEvent.exception instanceof NoConnectionError) {
            errorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (errorEvent == null) {
            errorEvent = new RequestErrorEvent();
            errorEvent.errMsg = getString(R.string.request_error);
        }
        if (errorEvent.errMsg == null || errorEvent.errMsg.trim().length() == 0) {
            errorEvent.errMsg = getString(R.string.mudu_live_list_get_list_error);
        }
        Toast.makeText(con, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
        liveTitle = "";
    }

}
