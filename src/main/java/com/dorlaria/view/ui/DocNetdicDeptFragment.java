/*
 * Shows a department folder tree in a ScanTreeView and passes server replies on to a
 * DeptCommDocNetdicPresenter, which is given this fragment as its view. Constructor values are
 * stored in the fragment arguments and read back in onCreate; initView finds the widgets and then
 * builds the presenter. The department list is requested once, by whichever of setUserVisibleHint
 * or initPresenter first finds the fragment both visible and holding a presenter. Replies arrive
 * through the handler names registered in registerRequestHandler; each hides the mask, and most
 * pass the reply on only while isVisibleToUser is true, so a hidden or paused instance drops it.
 */
package com.dorlaria.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.ICommNetdicPresenter;
import com.dorlaria.presenter.IMutlDeptNetdicPresenter;
import com.dorlaria.presenter.impl.CommDocNetdicPresenter;
import com.dorlaria.presenter.impl.DeptCommDocNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocNetdicTreeView;

import java.util.HashMap;
import java.util.List;

public class DocNetdicDeptFragment extends BaseFragment implements IDocNetdicTreeView {

    /**
     * Given to the presenter through getScanTreeView.
     */
    private ScanTreeView treeView;

    private ICommNetdicPresenter netdicPresenter;

    /**
     * Stays -1 if neither the constructor nor the arguments set it; onBoxSelectBox passes it to
     * the host activity.
     */
    private int prentFolderType = -1;

    /**
     * Set in onCreate and cleared just before the first getAllDepts call, so the department list
     * is requested only once per creation.
     */
    private boolean isFrist;

    /**
     * Gate for the reply handlers below; set from the visibility hint and in onResume, cleared in
     * onPause and onStop.
     */
    private boolean isVisibleToUser;

    /**
     * Root of the inflated layout, returned by getParrentView.
     */
    private View layout_2;
    private boolean isSendFile = false;
    /**
     * Only stored and restored here; nothing in this class reads it.
     */
    public boolean isAllSendFile = false;
    private MpDepartments dept;
    /**
     * Not put in the arguments, so a restored instance has null here and initPresenter falls back
     * to getActivity().
     */
    private Context mContext;

    private TextView uploadTv;

    /**
     * Used by the fragment manager when it restores this fragment.
     */
    public DocNetdicDeptFragment() {
    }

    /**
     * dept may be replaced later through setDepart. isSend hides the upload entry in every
     * visibility setter below. The values are also kept in the arguments, so a restored fragment
     * shows the same folder and mode.
     */
    public DocNetdicDeptFragment(int prentFolderType, MpDepartments dept, Context context, boolean isSend, boolean isAllFile) {
        this.prentFolderType = prentFolderType;
        this.dept = dept;
        this.mContext = context;
        this.isSendFile = isSend;
        this.isAllSendFile = isAllFile;
        // The keys written here must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putInt("prentFolderType", prentFolderType);
        args.putSerializable("dept", dept);
        args.putBoolean("isSendFile", isSend);
        args.putBoolean("isAllSendFile", isAllFile);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing prentFolderType key falls back to -1, and the booleans fall back to false.
        if (getArguments() != null) {
            prentFolderType = getArguments().getInt("prentFolderType", -1);
            dept = (MpDepartments) getArguments().getSerializable("dept");
            isSendFile = getArguments().getBoolean("isSendFile");
            isAllSendFile = getArguments().getBoolean("isAllSendFile");
        }
        // Reset on every creation, so a recreated fragment requests the department list again.
        isFrist = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.com_doc_netidic_layout, container, false);
        layout_2 = layout;
        initView(layout);
        return layout;
    }

    /**
     * Maps each request id to a handler name; every string matches a public method of this class,
     * so renaming a handler also needs its string changed.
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
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYFILEUSERPOWER, "queryFileUserPowerError");
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER, "queryPowerByUserSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER, "queryPowerByUserError");
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST, "queryUserDeptListSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST, "queryUserDeptListError");
    }

    @Override
    public void initView(final View layout) {
        treeView = (ScanTreeView) layout.findViewById(R.id.view_scan_tree);
        uploadTv = (TextView) layout.findViewById(R.id.tv_upload_tv);
        // false here means "not a leave folder", so the upload entry is shown unless the fragment
        // is in send-file mode.
        setUploadTvVisible(false);
        // Must run after uploadTv is found, because initPresenter sets a click listener on it.
        initPresenter();
    }

    /**
     * Send-file mode is checked first and always hides the entry; otherwise true hides it and
     * false shows it. Example: isSendFile false and argument false gives VISIBLE.
     */
    @Override
    public void setUploadTvVisible(boolean isDepartLeaveFile) {
        if (!isSendFile) {
            if (!isDepartLeaveFile) {
                uploadTv.setVisibility(View.VISIBLE);
            } else {
                uploadTv.setVisibility(View.GONE);
            }
        } else {
            uploadTv.setVisibility(View.GONE);
        }
    }

    /**
     * Same outcome as setUploadTvVisible: the entry is visible only when isDepartLeaveFile is
     * false and not in send-file mode.
     */
    @Override
    public void setUploadTvVisibleByLeave(boolean isDepartLeaveFile) {
        if (!isDepartLeaveFile) {
            if (!isSendFile) {
                uploadTv.setVisibility(View.VISIBLE);
            } else {
                uploadTv.setVisibility(View.GONE);
            }
        } else {
            uploadTv.setVisibility(View.GONE);
        }
    }

    /**
     * Can run before onCreateView, while the presenter is still null; isFrist then stays true and
     * initPresenter makes the first request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (this.isVisibleToUser && isFrist) {
            if (netdicPresenter != null) {
                // Cleared before the call so that a second visibility change cannot start the load
                // again.
                isFrist = false;
                ((IMutlDeptNetdicPresenter) netdicPresenter).getAllDepts();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // onPause and onStop cleared the flag, so it is read again from the hint; without this,
        // replies after returning would be dropped.
        isVisibleToUser = getUserVisibleHint();
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
        // Clearing the flag makes the gated reply handlers ignore replies that arrive while the
        // fragment is in the background.
        isVisibleToUser = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        isVisibleToUser = false;
    }

    /**
     * Creates the presenter only once; a later call with a new view only sets the click listener
     * again on the new uploadTv.
     */
    @Override
    public void initPresenter() {
        if (netdicPresenter == null) {
            netdicPresenter = new DeptCommDocNetdicPresenter();
            // After a restore mContext is null, so the hosting activity is used as the context.
            netdicPresenter.attachView(this, null != mContext ? mContext : getActivity());
            // Covers the case where the fragment became visible before the presenter existed.
            if (isVisibleToUser && isFrist) {
                isFrist = false;
                ((IMutlDeptNetdicPresenter) netdicPresenter).getAllDepts();
            }
        }
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netdicPresenter.toUploadActivity();
            }
        });
    }

    @Override
    public ScanTreeView getScanTreeView() {
        return treeView;
    }

    /**
     * The fragment holds only the tree view and the upload entry, so the list, refresh and
     * empty-state hooks below do nothing or return null.
     */
    @Override
    public void doRefresh() {

    }

    @Override
    public void doMore() {

    }

    @Override
    public void setDoSwipeRefresh() {

    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return null;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return null;
    }

    @Override
    public ViewSwitcher getViewSwitcher() {
        return null;
    }

    @Override
    public RelativeLayout getNotDataRelativeLayout() {
        return null;
    }

    /**
     * The constructor or argument department, or the last one given to setDepart.
     */
    @Override
    public MpDepartments getDeptValues() {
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

    public void deleteWpFileFolderSuccess(HashMap<String, Object> result) {
        // The mask is hidden before the checks, so it is cleared even when the reply is ignored.
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.deleteWpFileFolderSuccess(result);
            }
        }
    }

    public void deleteWpFileFolderError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.deleteWpFileFolderError(error);
            }
        }
    }

    public void updateFileNameSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.updateFileNameSuccess(result);
            }
        }
    }

    public void updateFileNameError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.updateFileNameError(error);
            }
        }
    }

    /**
     * Takes only replies whose requestFlag equals REQUESTFLAG_DEP, ignoring case; the user's power
     * is then requested, and that reply arrives in queryPowerByUserSuccess.
     */
    public void queryChatByFileTypeSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser && result != null) {
                String requestFlag = (String) result.get("requestFlag");
                if (!TextUtils.isEmpty(requestFlag) && requestFlag.equalsIgnoreCase(FolderContants.REQUESTFLAG_DEP)) {
                    netdicPresenter.queryChatByFileTypeSuccess(result);
                    ((CommDocNetdicPresenter) netdicPresenter).queryPowerByUser();
                }
            }
        }
    }

    public void queryChatByFileTypeError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.queryChatByFileTypeError(error);
            }
        }
    }

    public void saveWpFolderSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.saveWpFolderSuccess(result);
            }
        }
    }

    public void saveWpFolderError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.saveWpFolderError(error);
            }
        }
    }

    /**
     * Takes only replies tagged REQUESTFLAG_FILEPOWER_ACTIVITY, ignoring case.
     */
    public void queryFileUserPowerSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser && result != null) {
                String requestFlog = (String) result.get("requestFlag");
                if (!TextUtils.isEmpty(requestFlog) && requestFlog.equalsIgnoreCase(FolderContants.REQUESTFLAG_FILEPOWER_ACTIVITY)) {
                    netdicPresenter.queryFileUserPowerSuccess(result);
                }
            }
        }
    }

    public void queryFileUserPowerError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            if (isVisibleToUser) {
                netdicPresenter.queryFileUserPowerError(error);
            }
        }
    }

    /**
     * Unlike most handlers here, these two forward the reply without checking isVisibleToUser.
     */
    public void queryPowerByUserSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            netdicPresenter.queryPowerByUserSuccess(result);
        }
    }

    public void queryPowerByUserError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            netdicPresenter.queryPowerByUserError(error);
        }
    }

    /**
     * Shows or hides the upload entry directly, without checking send-file mode, then tells the
     * presenter; the null checks cover calls made before onCreateView.
     */
    public void selectAnyThing(boolean isVisible) {

        if (isVisible) {
            if (uploadTv != null) {
                uploadTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (uploadTv != null) {
                uploadTv.setVisibility(View.GONE);
            }
        }

        if (netdicPresenter != null) {
            ((CommDocNetdicPresenter) netdicPresenter).selectAnyThing(isVisible);
        }
    }

    /**
     * Passes the selection to the host with this fragment's folder type added; the cast means the
     * host must be a DocNetdicListActivity.
     */
    @Override
    public void onBoxSelectBox(int positon, List<DocNetdicBean> result) {
        if (result != null) {
            ((DocNetdicListActivity) getActivity()).onBoxSelectBox(positon, result, prentFolderType);
        }
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public boolean isSendFile() {
        return isSendFile;
    }

    /**
     * Needs initPresenter to have run, as netdicPresenter is not checked for null.
     */
    public void chooseOrCancelFile(boolean isChoose) {
        netdicPresenter.chooseOrCancelFile(isChoose);
    }

    @Override
    public TextView getUploadTv() {
        return uploadTv;
    }

    /**
     * For a non-empty reply, passes the list stored under "depts" to the presenter and hides the
     * upload entry; an empty map only hides the mask.
     */
    public void queryUserDeptListSuccess(HashMap<String, Object> result) {
        hideMask();
        if (netdicPresenter != null) {
            if (result.size() > 0) {
                List<MpDepartments> departmentses = (List<MpDepartments>) result.get("depts");
                ((IMutlDeptNetdicPresenter) netdicPresenter).queryUserDeptListSuccess(departmentses);
                uploadTv.setVisibility(View.GONE);
            }
        }
    }

    public void queryUserDeptListError(RequestErrorEvent error) {
        hideMask();
        if (netdicPresenter != null) {
            ((IMutlDeptNetdicPresenter) netdicPresenter).queryUserDeptListError(error);
        }
    }


    /**
     * The arguments are not updated, so a restored fragment shows the department given at
     * construction again.
     */
    @Override
    public void setDepart(MpDepartments department) {
        this.dept = department;
    }

    /**
     * Walks up getParentFragment until a fragment has no parent; it starts from the parent, so it
     * never returns this fragment itself.
     */
    @Override
    public Fragment getRootFragment() {
        Fragment parentFragment = getParentFragment();
        Fragment fragment = parentFragment;
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public void showMark(String message) {
        // The app name is used as the mask title.
        showMask(getActivity().getString(R.string.app_name), message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are not forwarded.
        if (netdicPresenter != null && data != null) {
            ((DeptCommDocNetdicPresenter) netdicPresenter).onActivityResult(requestCode, resultCode, data);
        }
    }
}
