/*
 * Shows the user's set-up apps of one module type as a grid with an optional cover row, and lets
 * the user launch, delete or reorder them. onCreateView reads the arguments and builds a
 * SetupAppAdapter that calls back into this fragment for deletes, launches, app changes and
 * edit-state toggles. It then attaches a drag helper, starts the cover manager, and starts a
 * SetupAppMgr that fills the adapter. Pull-to-refresh replaces the app manager, replies to request
 * 26 update the covers, and leaving the edit state saves the order through the current manager.
 * Both managers are released in onDestroy.
 */
package com.dorlaria.appshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.appshop.newui.MineSetupAppAdapter;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.contact.fragment.BaseMainFragment;
import com.dorlaria.request.RequestCompleteEvent;

import java.util.HashMap;

/**
 * A main-screen tab showing the user's set-up apps of one module type in a grid, with an
 * optional cover row. Arguments: coverType, moduleType, useAppMessage. Long press toggles the
 * edit state (delete tips, drag to reorder); cancelEdit saves the new order.
 */
public class BaseSetupAppListFragment extends BaseMainFragment implements MineSetupAppAdapter.IDeleteHandler,
        MineSetupAppAdapter.IStateChangeListener, MineSetupAppAdapter.IExecutorHandler,
        MineSetupAppAdapter.IAppChangedListener {
    protected RecyclerView recycler_view;
    protected SetupAppAdapter adapter;
    protected SimpleItemTouchHelperCallback callback;
    protected ItemTouchHelper itemTouchHelper;
    protected GridLayoutManager manager;
    protected SetupAppMgr appMgr;
    protected ShopCoverMgr coverMgr;
    protected String coverType;
    protected String moduleType;
    protected boolean useAppMessage;
    /**
     * True when the module type is SHOP or the public-account type, compared without regard to
     * case.
     */
    protected boolean isAppOrPublicNo;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * refreshRunnable turns the pull-to-refresh spinner off if it is still spinning. It is posted
     * 5 s after each pull as a fallback and removed in onStop.
     */
    protected Handler refreshHandler = new Handler();
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    protected void initArguments() {
        // With no arguments the defaults apply: cover type SETUPAPPS, module type SHOP and no app
        // messages.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        coverType = args.getString("coverType", "SETUPAPPS");
        moduleType = args.getString("moduleType", "SHOP");
        useAppMessage = args.getBoolean("useAppMessage", false);
        isAppOrPublicNo = "SHOP".equalsIgnoreCase(moduleType) || AppLauncher.APP_TYPE_PUBLIC_NO.equalsIgnoreCase(moduleType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read first because initView and loadRefresh read coverType and moduleType.
        // loadRefresh comes last because the new SetupAppMgr needs the adapter built in initView.
        initArguments();
        View view = initView(inflater, container, savedInstanceState);
        loadRefresh();
        return view;
    }

    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_app_list, container, false);
        view.findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShop();
            }
        });
        // The grid is built before the cover manager, so initCoverMgr finds the adapter to attach
        // the cover manager to.
        initAppGrid(view, inflater);
        initCoverMgr();
        return view;
    }

    protected void initAppGrid(View view, LayoutInflater inflater) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        adapter = new SetupAppAdapter();
        adapter.setContext(getContext());
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);
        callback = new SimpleItemTouchHelperCallback();
        callback.setMoveAndSwipeListener(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recycler_view);
        recycler_view.setAdapter(adapter);
        // The column count comes from getGridColumnCount, 4 here, so a subclass can change it by
        // overriding that method.
        manager = new GridLayoutManager(getContext(), getGridColumnCount());
        recycler_view.setLayoutManager(manager);
        addSwipeRefresh(view);
        if (portal != null) {
            adapter.setMIPortal(portal, this);
        }
    }

    protected void initCoverMgr() {
        coverMgr = new ShopCoverMgr();
        coverMgr.setCoverType(coverType);
        coverMgr.loadCovers();
        if (adapter != null) {
            adapter.setCoverMgr(coverMgr);
        }
    }

    protected SetupAppMgr initSetupAppMgr() {
        // The manager receives the adapter and starts loading before it is returned, so
        // loadRefresh stores a manager that is already at work.
        SetupAppMgr m = new SetupAppMgr(adapter);
        m.setUseAppMessage(useAppMessage);
        m.setModuleType(moduleType);
        m.loadApps();
        return m;
    }

    /**
     * Reloads the apps with a new manager; the old one stops listening.
     */
    protected void loadRefresh() {
        if (appMgr != null) {
            appMgr.destroy();
        }
        appMgr = initSetupAppMgr();
    }

    protected void addSwipeRefresh(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_message_setup);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRefresh();
                    // Each pull posts another copy of the runnable; Handler.removeCallbacks in
                    // onStop drops all pending copies.
                    refreshHandler.postDelayed(refreshRunnable, 5000L);
                }
            });
        }
    }

    protected int getGridColumnCount() {
        return 4;
    }

    /**
     * Opens the shop of this tab's module type.
     */
    protected void toShop() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ServiceNoListActivity.class);
            intent.putExtra("moduleType", moduleType);
            startActivity(intent);
        }
    }

    protected void afterSyncCovers(HashMap<String, Object> response) {
        if (coverMgr != null) {
            coverMgr.afterSyncCovers(response);
            if (coverMgr.getRootView() != null) {
                // The cover row is hidden when the manager has no cover, and the adapter is
                // redrawn so that its cover row follows hasCover.
                coverMgr.getRootView().setVisibility(coverMgr.hasCover() ? View.VISIBLE : View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(Object object) {
        super.onEventMainThread(object);
        // Only completions of request 26 with a map reply reach afterSyncCovers; every other event
        // gets only the base-class handling.
        if (object instanceof RequestCompleteEvent && ((RequestCompleteEvent) object).what == 26) {
            Object resp = ((RequestCompleteEvent) object).response;
            if (resp instanceof HashMap) {
                afterSyncCovers((HashMap<String, Object>) resp);
            }
        }
    }

    @Override
    public void toggleEditState() {
        if (adapter == null) {
            return;
        }
        // A second long press while editing acts like cancel, so the new order is saved. The first
        // long press enters edit mode, redraws the cells and shows the activity's cancel text.
        if (adapter.isEditing()) {
            cancelEdit();
        } else {
            adapter.setEditing(true);
            adapter.stateToggleRefresh();
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setCancelTvVisible(true);
            }
        }
    }

    /**
     * Leaves the edit state and stores the order; false when it was not editing.
     */
    public boolean cancelEdit() {
        // A call when not editing, or before the adapter exists, changes nothing and returns
        // false. Otherwise the order is saved, but only if an app manager is present.
        if (adapter != null && adapter.isEditing()) {
            adapter.setEditing(false);
            adapter.stateToggleRefresh();
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setCancelTvVisible(false);
            }
            if (appMgr != null) {
                appMgr.saveIndexChanges();
            }
            return true;
        }
        return false;
    }

    @Override
    public void doDelete(long appHisId) {
        if (appMgr != null) {
            appMgr.uninstallApp(appHisId);
        }
    }

    @Override
    public void onExecuteApp(long appHisId) {
        // Ids unknown to the current manager are ignored.
        MpAppHisV h = appMgr == null ? null : appMgr.getAppByHisId(appHisId);
        if (h == null) {
            return;
        }
        // The checks run in this order. An allowExecute of "N" only shows a toast. Otherwise an
        // older version, for example appHisId 12 with lastHisId 15, is upgraded instead of
        // launched. When the two ids are equal, the app is launched.
        if ("N".equalsIgnoreCase(h.allowExecute)) {
            Toast.makeText(getContext(), R.string.shop_no_grant_tip, Toast.LENGTH_SHORT).show();
        } else if (h.appHisId < h.lastHisId) {
            appMgr.upgradeApp(h.appHisId);
        } else {
            AppLauncher.getInstance().callApp(getActivity(), h);
        }
    }

    @Override
    public void onAppChanged() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending spinner fallbacks are removed and a spinner still showing is stopped, so no
        // callback touches the view after the fragment stops.
        refreshHandler.removeCallbacks(refreshRunnable);
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both managers are destroyed here; an app manager replaced earlier by loadRefresh was
        // already destroyed at that point.
        if (appMgr != null) {
            appMgr.destroy();
        }
        if (coverMgr != null) {
            coverMgr.destroy();
        }
    }
}
