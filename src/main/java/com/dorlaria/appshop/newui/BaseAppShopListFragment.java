package com.dorlaria.appshop.newui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.appshop.BaseSetupAppListFragment;
import com.dorlaria.appshop.SetupAppMgr;
import com.dorlaria.appshop.SimpleItemTouchHelperCallback;
import com.dorlaria.beans.H5ErrorBean;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.widget.h5.WrapContentGridLayoutManager;

import java.util.HashMap;

public class BaseAppShopListFragment extends BaseSetupAppListFragment implements BaseAppShopAdapter.OnAppAddClickListner {

    /**
     * Error description that triggers a reinstall of the app.
     */
    private static final String ERROR_CODE = "net::ERR_FILE_NOT_FOUND";

    @Override
    protected void initAppGrid(View view, LayoutInflater inflater) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A quarter of the screen width gives each app a square cell, four to a row.
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        view.findViewById(R.id.txt_more).setVisibility(View.GONE);

        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);

        recycler_view.setHasFixedSize(true);


        adapter = new BaseAppShopAdapter();
        ((BaseAppShopAdapter) adapter).setAppHeight(width / 4);
        adapter.setDelHandler(this);
        adapter.setExecutorHandler(this);
        adapter.setAppChangedListener(this);
        adapter.setStateHandler(this);
        adapter.setmInflater(inflater);

        callback = new SimpleItemTouchHelperCallback();

        callback.setMoveAndSwipeListener(adapter);
        // 初始化拖拽进行应用排序
        itemTouchHelper = new ItemTouchHelper(callback);
        // The touch helper is attached, but long-press drag is switched off below so long presses
        // reach the adapter's edit toggle instead.
        itemTouchHelper.attachToRecyclerView(recycler_view);
        // The adapter is attached before any layout manager is set, so its own attach hook finds
        // no GridLayoutManager. The span lookup below is the one that takes effect.
        recycler_view.setAdapter(adapter);

        int space = getResources().getDimensionPixelOffset(R.dimen.divider_dp);
        recycler_view.addItemDecoration(new GridDecoration(space));
        // 8 spans must match the span sizes used by BaseAppShopAdapter.
        manager = new WrapContentGridLayoutManager(getContext(), 8, GridLayoutManager.VERTICAL, false);
        // The lookup is installed before setLayoutManager so the first layout already uses the
        // spans.
        manager.setSpanSizeLookup(new BaseAppShopAdapter.SetupAppColSpanLookup(adapter, manager));

        recycler_view.setLayoutManager(manager);
        ((BaseAppShopAdapter) adapter).setAddClickListner(this);
        // 下拉刷新组件
        addSwipeRefresh(view);
        if (callback != null) {
            callback.setLongPressDragEnabled(false);
        }


        // 用基础的appmgr来初始化
        initSetupAppMgr();
    }

    @Override
    protected SetupAppMgr initSetupAppMgr() {
        SetupAppMgr m = new BaseAppMgr(adapter);
        m.setUseAppMessage(useAppMessage);
        m.setModuleType(moduleType);
        m.loadApps();
        return m;
    }

    @Override
    public void onAdd() {
        toShop();
    }

    @Override
    public void toggleEditState() {
        // Full refresh so every bound cell shows its delete tip.
        adapter.setEditing(true);
        adapter.notifyDataSetChanged();
        ((BaseActivity) getActivity()).setCancelTvVisible(true);
    }


    @Override
    public boolean cancelEdit() {
        // Returns true only when edit mode was active and has now ended.
        if (adapter != null && adapter.isEditing()) {
            ((BaseActivity) getActivity()).setCancelTvVisible(false);
            adapter.setEditing(false);
            adapter.notifyDataSetChanged();
            // Order changes are saved only when the user leaves edit mode here.
            appMgr.saveIndexChanges();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Edit mode is dropped on resume without calling saveIndexChanges.
        if (adapter != null && adapter.isEditing()) {
            adapter.setEditing(false);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onEventMainThread(Object object) {
        if (object != null && object instanceof H5ErrorBean) {
            H5ErrorBean bean = (H5ErrorBean) object;
            long appHisId = bean.appHisId;
            // A file-not-found load error reinstalls the app if its history record is still known.
            if (bean.description.equalsIgnoreCase(ERROR_CODE)) {
                Toast.makeText(getContext(), R.string.app_file_not_exits, Toast.LENGTH_SHORT).show();
                MpAppHisV h = appMgr.getAppByHisId(appHisId);
                if (h != null) {
                    appMgr.installApp(h);
                }
            }
        } else if (object != null && object instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) object;
            // Only events with what 26 are treated as a map response and passed to
            // afterSyncCovers.
            if (event.what == 26) {
                HashMap<String, Object> response = (HashMap<String, Object>) event.response;
                afterSyncCovers(response);
            }
        }
    }

}
