/*
 * Shows the document list for one folder type. onCreateView inflates the layout, and initView
 * looks up the views, creates the shared-document presenter, loads the documents for the folder
 * type and wires pull-to-refresh and the upload button. The folder type, department and context
 * come in through the constructor and are handed both to the presenter and to the file picker that
 * the upload button starts. Network replies for listing, folder saving, renaming and deletion
 * return through paired success and error methods. These hide the loading mask and forward to the
 * presenter, which reads the views and values it needs back through the getters.
 */
package com.dorlaria.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.netdicpicker.NetdicFilePickerActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.ICommNetdicPresenter;
import com.dorlaria.presenter.impl.CommNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class CommDocNetdicFragment extends BaseFragment implements IDocNetdicFragmentView {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private ViewSwitcher viewSwitcher;
    private RelativeLayout mRelativeLayout;
    /**
     * Stays -1 until the constructor sets it, so the no-argument constructor leaves it at -1. It
     * is passed unchanged to the presenter and to the picker.
     */
    private int prentFolderType = -1;
    private MpDepartments dept;
    private Context mContext;
    protected ICommNetdicPresenter netdicPresenter;
    private TextView uploadTv;
    protected EditText findET;
    private View layout_2;
    /**
     * Last value given to setUserVisibleHint, read back through isVisibleToUser(); it is false
     * until the first call.
     */
    private boolean isVisibleToUser;

    /**
     * Four request ids each map to a success and an error handler below by exact method name, so
     * each string must match its method.
     */
    @Override
    protected void registerRequestHandler() {

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderError");

    }

    /**
     * Like every handler here, this hides the mask before the null check, so the mask is dismissed
     * even when no presenter has been created yet.
     */
    public void deleteWpFileFolderSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.deleteWpFileFolderSuccess(data);
        }
    }

    public void deleteWpFileFolderError(RequestErrorEvent event) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.deleteWpFileFolderError(event);
        }

    }

    public void updateFileNameSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.updateFileNameSuccess(data);
        }
    }

    public void updateFileNameError(RequestErrorEvent event) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.updateFileNameError(event);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    public void queryChatByFileTypeSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.queryChatByFileTypeSuccess(data);
        }
    }

    public void queryChatByFileTypeError(RequestErrorEvent event) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.queryChatByFileTypeError(event);
        }
    }

    public void saveWpFolderSuccess(HashMap<String, Object> data) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.saveWpFolderSuccess(data);
        }
    }

    public void saveWpFolderError(RequestErrorEvent event) {
        hideMask();
        if (null != netdicPresenter) {
            netdicPresenter.saveWpFolderError(event);
        }
    }


    /**
     * Used by the fragment manager when it restores this fragment.
     */
    public CommDocNetdicFragment() {
    }

    /**
     * Values arrive here, not from arguments. mContext is the context the presenter is attached
     * with, or getActivity() when the fragment was restored without one.
     */
    public CommDocNetdicFragment(int prentFolderType, MpDepartments dept, Context mContext) {
        this.prentFolderType = prentFolderType;
        this.dept = dept;
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in layout_2 so that getParrentView can return it.
        layout_2 = inflater.inflate(R.layout.com_task_netidic_layout, container, false);
        initView(layout_2);
        return layout_2;
    }

    @Override
    public void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.lyt_no_data);
        uploadTv = (TextView) view.findViewById(R.id.tv_upload_tv);
        findET = (EditText) view.findViewById(R.id.search_edit_content);
        // Called only after all lookups, so the presenter sees the inflated views through the
        // getters. Because this runs on each onCreateView, a recreated view gets a new presenter
        // and a new document load.
        initPresenter();
        setDoSwipeRefresh();
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NetdicFilePickerActivity.class);
                // The picker receives this list's folder type and department, plus an isCreate
                // flag set to true.
                intent.putExtra("type", prentFolderType);
                intent.putExtra("dept", dept);
                intent.putExtra("isCreate", true);
                // Started from the host activity, so the result for request code UPLOAD_FILE_CODE is
                // delivered to the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, FolderContants.UPLOAD_FILE_CODE);
            }
        });
    }

    @Override
    public void initPresenter() {
        netdicPresenter = new CommNetdicPresenter();
        // Falls back to the host activity when the fragment was built with the no-argument
        // constructor, where mContext stays null.
        netdicPresenter.attachView(this, null != mContext ? mContext : getActivity());
        netdicPresenter.getAllDocs(prentFolderType, "-1");
    }

    @Override
    public void doRefresh() {
    }

    @Override
    public void doMore() {
    }

    @Override
    public void setDoSwipeRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    doRefresh();
                    // onStop sets the handler to null, so a pull after the fragment restarts
                    // recreates it here before posting the timeout.
                    if (null == refreshHandler) {
                        refreshHandler = new Handler();
                    }
                    // doRefresh does nothing, so this delayed runnable is what ends the spinner: a
                    // pull at time t stops it at t + autoRefreshFinish, which is 5000 ms by
                    // default.
                    refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
                }
            });
        }
        refreshHandler = new Handler();
    }

    protected Handler refreshHandler = null;
    /**
     * Spinner timeout in milliseconds; being protected, it can be changed by a subclass.
     */
    protected long autoRefreshFinish = 5000L;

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
     * Checks isRefreshing, so a timeout that fires after the spinner has already stopped has no
     * effect.
     */
    protected Runnable refreshRunnable = new Runnable() {
        public void run() {
            if (null != refreshLayout && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        if (null != refreshHandler) {
            // Removes any pending timeout so it cannot run while the fragment is stopped, then
            // directly stops a spinner that is still showing.
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler = null;
        }
        if (null != refreshLayout && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public MpDepartments getDeptValues() {
        // Returns the value given to the constructor, or null after the no-argument constructor.
        return dept;
    }

    @Override
    public int getFolderType() {
        return prentFolderType;
    }

    @Override
    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public View getParrentView() {
        return layout_2;
    }

    @Override
    public String getFileName() {
        // Returns the current search box text. findET is assigned in initView, so this can only be
        // used once the view has been created.
        return findET.getText().toString();
    }
}
