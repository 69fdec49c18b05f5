/*
 * Shows one folder of enterprise documents as a tree, acting as the view for an
 * AgencyCommDocNetdicPresenter. Constructor values are stored in the fragment arguments and read
 * back in onCreate. onCreateView inflates the layout, initView finds the tree and upload button,
 * and initPresenter attaches the presenter. Network results arrive through the callbacks named in
 * registerRequestHandler. Each hides the mask and, in most cases only while the fragment is
 * visible, passes the result to the presenter. Some paths cast the presenter to
 * CommDocNetdicPresenter or IMutlDeptNetdicPresenter, so it must implement both.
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
import com.dorlaria.presenter.impl.AgencyCommDocNetdicPresenter;
import com.dorlaria.presenter.impl.CommDocNetdicPresenter;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocNetdicTreeView;

import java.util.HashMap;
import java.util.List;

/**
 * AgencyDocNetdicFragment
 * <pre>
 *     企业文件fragment
 * </pre>
 */
public class AgencyDocNetdicFragment extends BaseFragment implements IDocNetdicTreeView {
    /**
     * Tree view of enterprise files. Documents load once per created view, the first time the
     * fragment is both visible and has a presenter.
     */
    private ScanTreeView treeView;
    private TextView uploadTv;
    /**
     * -1 means not set yet. onCreate also falls back to -1 when the argument is missing.
     */
    private int prentFolderType = -1;
    /**
     * Set in onCreate and onCreateView and cleared by whichever of setUserVisibleHint and
     * initPresenter starts the first load, so getAllDocs runs only once per view.
     */
    private boolean isFrist;
    private boolean isVisibleToUser;
    private boolean isSendFile = false;
    public boolean isAllSendFile = false;
    private ICommNetdicPresenter netdicPresenter;
    private View parentView;
    private MpDepartments dept;
    /**
     * Only the argument constructor sets this, and it is not saved in the arguments. After a
     * restore it is null, and initPresenter attaches the presenter with getActivity() instead.
     */
    private Context mContext;

    /**
     * Used by the fragment manager when it restores this fragment.
     */
    public AgencyDocNetdicFragment() {
    }

    /**
     * All state comes from these arguments. When isSendFile is true, the upload button is hidden.
     * The values are also kept in the fragment's arguments, so a restored fragment shows the same
     * folder and mode.
     */
    public AgencyDocNetdicFragment(int folderType, MpDepartments dept, Context mContext, boolean isSendFile, boolean isAllSendFil) {
        this.prentFolderType = folderType;
        this.dept = dept;
        this.mContext = mContext;
        this.isSendFile = isSendFile;
        this.isAllSendFile = isAllSendFil;
        Bundle args = new Bundle();
        args.putInt("prentFolderType", folderType);
        // putSerializable needs MpDepartments to be Serializable, and onCreate casts the value
        // back to that type.
        args.putSerializable("dept", dept);
        args.putBoolean("isSendFile", isSendFile);
        args.putBoolean("isAllSendFile", isAllSendFil);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The arguments overwrite the fields, so both construction paths end with the same
            // values. A missing boolean reads as false.
            prentFolderType = getArguments().getInt("prentFolderType", -1);
            dept = (MpDepartments) getArguments().getSerializable("dept");
            isSendFile = getArguments().getBoolean("isSendFile");
            isAllSendFile = getArguments().getBoolean("isAllSendFile");
        }
        isFrist = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.com_doc_netidic_layout, container, false);
        parentView = layout;
        // When this fragment's view is destroyed and created again, this reset makes the new view
        // load its documents again.
        isFrist = true;
        // initView ends by calling initPresenter, which may start the first load at once if the
        // fragment is already visible.
        initView(layout);
        return layout;
    }

    /**
     * Each string is the exact name of a public callback below, and the pairs link a request id to
     * its success and error handlers. Renaming a callback means changing its string here too.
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

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME, "queryFileListByFileNameSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME, "queryFileListByFileNameError");
    }

    @Override
    public void initView(View view) {
        treeView = (ScanTreeView) view.findViewById(R.id.view_scan_tree);
        uploadTv = (TextView) view.findViewById(R.id.tv_upload_tv);
        // In send-file mode the upload button starts hidden. Later calls to setUploadTvVisible,
        // setUploadTvVisibleByLeave or selectAnyThing can change this.
        if (!isSendFile) {
            uploadTv.setVisibility(View.VISIBLE);
        } else {
            uploadTv.setVisibility(View.GONE);
        }
        // Must run after uploadTv is found, because initPresenter sets its click listener.
        initPresenter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A visible hint that arrives before the presenter exists loads nothing here, and
        // initPresenter starts the load later. "-1" is the same second argument that initPresenter
        // passes.
        if (this.isVisibleToUser && isFrist && netdicPresenter != null) {
            isFrist = false;
            netdicPresenter.getAllDocs(prentFolderType, "-1");
        }
    }

    /**
     * Restores visibility from the last user-visible hint on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = getUserVisibleHint();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because of this, callbacks that check isVisibleToUser drop their results while the
        // fragment is stopped.
        isVisibleToUser = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause as well, so results that arrive while the fragment is paused are
        // dropped too.
        isVisibleToUser = false;
    }

    @Override
    public void initPresenter() {
        // Created once per fragment instance. A recreated view keeps the same presenter, which was
        // attached to this same fragment object.
        if (netdicPresenter == null) {
            netdicPresenter = new AgencyCommDocNetdicPresenter();
            // Falls back to the host activity when the constructor gave no context, for example
            // after a restore.
            netdicPresenter.attachView(this, null != mContext ? mContext : getActivity());
        }
        // Covers a visible hint that arrived before the presenter or this view was created.
        if (isVisibleToUser && isFrist) {
            isFrist = false;
            netdicPresenter.getAllDocs(prentFolderType, "-1");
        }

        // Set each time initPresenter runs, replacing the listener on the current button.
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
     * The tree screen has no refresh or load-more, so these calls do nothing.
     */
    @Override
    public void doRefresh() { }

    @Override
    public void doMore() {
    }

    @Override
    public void setDoSwipeRefresh() {

    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        // This layout has no refresh layout, recycler, view switcher or empty-state layout, so
        // these getters return null and callers must check for it.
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

    @Override
    public MpDepartments getDeptValues() {
        // Comes only from the arguments; setDepart does not change it.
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
        return parentView;
    }

    /**
     * The mask is hidden first in every case, and the result reaches the presenter only while the
     * fragment is visible. The other delete, rename and save callbacks follow the same pattern.
     */
    public void deleteWpFileFolderSuccess(HashMap<String, Object> params) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.deleteWpFileFolderSuccess(params);
        }
    }

    public void deleteWpFileFolderError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.deleteWpFileFolderError(errorEvent);
        }
    }

    /**
     * 更新名字
     *
     * @param params
     */
    public void updateFileNameSuccess(HashMap<String, Object> params) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.updateFileNameSuccess(params);
        }
    }

    /**
     * 更新名字
     *
     * @param errorEvent
     */
    public void updateFileNameError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.updateFileNameError(errorEvent);
        }
    }

    public void queryChatByFileTypeSuccess(HashMap<String, Object> params) {
        hideMask();
        // Also needs a non-null params with a requestFlag. An empty flag stops here, and only
        // REQUESTFLAG_AGENCY (compared ignoring case) goes on. For example, a matching flag in any
        // letter case is handled, and any other flag is ignored after the mask is hidden.
        if (netdicPresenter != null && isVisibleToUser && params != null) {
            String requestFlag = (String) params.get("requestFlag");
            if (TextUtils.isEmpty(requestFlag)) {
                return;
            }
            if (requestFlag.equalsIgnoreCase(FolderContants.REQUESTFLAG_AGENCY)) {
                // Once the chat-by-file-type result is handled, the presenter asks for the user's
                // powers. That result comes back through queryPowerByUserSuccess or
                // queryPowerByUserError.
                netdicPresenter.queryChatByFileTypeSuccess(params);
                ((CommDocNetdicPresenter) netdicPresenter).queryPowerByUser();
            }
        }
    }

    public void queryChatByFileTypeError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.queryChatByFileTypeError(errorEvent);
        }
    }


    public void saveWpFolderSuccess(HashMap<String, Object> params) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.saveWpFolderSuccess(params);
        }
    }

    public void saveWpFolderError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.saveWpFolderError(errorEvent);
        }
    }

    public void queryFileUserPowerSuccess(HashMap<String, Object> params) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser && params != null) {
            String requestFlag = (String) params.get("requestFlag");
            if (TextUtils.isEmpty(requestFlag)) {
                return;
            }
            // Only a REQUESTFLAG_FILEPOWER_ACTIVITY_AGENCY flag reaches the presenter, compared
            // ignoring case. Any other non-empty flag is ignored.
            if (requestFlag.equalsIgnoreCase(FolderContants.REQUESTFLAG_FILEPOWER_ACTIVITY_AGENCY)) {
                netdicPresenter.queryFileUserPowerSuccess(params);
            }
        }
    }

    public void queryFileUserPowerError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
            netdicPresenter.queryFileUserPowerError(errorEvent);
        }
    }

    public void queryPowerByUserSuccess(HashMap<String, Object> params) {
        hideMask();
        // Unlike most callbacks here, this has no visibility check, so power results are passed on
        // even while the fragment is paused or hidden.
        if (netdicPresenter != null) {
            netdicPresenter.queryPowerByUserSuccess(params);
        }
    }

    public void queryPowerByUserError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null) {
            netdicPresenter.queryPowerByUserError(errorEvent);
        }
    }

    public void queryFileListByFileNameSuccess(HashMap<String, Object> params) {
        hideMask();
        // Only the mask is hidden, and the search result is not passed on.
        if (netdicPresenter != null && isVisibleToUser) {
        }
    }

    public void queryFileListByFileNameError(RequestErrorEvent errorEvent) {
        hideMask();
        if (netdicPresenter != null && isVisibleToUser) {
        }
    }

    public void selectAnyThing(boolean isSelect) {
        // Shows the upload button whenever isSelect is true, without checking isSendFile.
        if (isSelect) {
            if (uploadTv != null) {
                uploadTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (uploadTv != null) {
                uploadTv.setVisibility(View.GONE);
            }
        }
        if (netdicPresenter != null) {
            ((CommDocNetdicPresenter) netdicPresenter).selectAnyThing(isSelect);
        }
    }


    @Override
    public void onBoxSelectBox(int clickPosition, List<DocNetdicBean> beans) {
        // The host activity must be a DocNetdicListActivity. A null list is ignored, and the
        // folder type goes with the selection so the activity knows which folder it came from.
        if (beans != null) {
            ((DocNetdicListActivity) getActivity()).onBoxSelectBox(clickPosition, beans, prentFolderType);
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

    public void chooseOrCancelFile(boolean isTofile) {
        // Call this only after initPresenter has run, because the presenter is used here without a
        // null check.
        netdicPresenter.chooseOrCancelFile(isTofile);
    }


    @Override
    public TextView getUploadTv() {
        return uploadTv;
    }

    /**
     * Ignores its argument. The department comes only from the arguments.
     */
    @Override
    public void setDepart(MpDepartments dept) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data Intent are not forwarded, and the presenter is cast to
        // IMutlDeptNetdicPresenter.
        if (netdicPresenter != null && data != null) {
            ((IMutlDeptNetdicPresenter) netdicPresenter).onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public Fragment getRootFragment() {
        // Walks up to the outermost parent fragment. For example, if this fragment sits in B and B
        // sits in A, it returns A. With no parent it returns null.
        Fragment fragment = getParentFragment();
        while (fragment != null && fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }

        return fragment;
    }

    @Override
    public Activity getBaseActivity() {
        return getActivity();
    }

    @Override
    public void showMark(String content) {
        // The title is the app name. This needs an attached activity, since getActivity() is used
        // without a null check.
        showMask(getActivity().getString(R.string.app_name), content);
    }

    @Override
    public void setUploadTvVisible(boolean isDepartLeaveFile) {
        // The button is shown only when not in send-file mode and isDepartLeaveFile is false. For
        // example, isSendFile false with isDepartLeaveFile true gives GONE.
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

    @Override
    public void setUploadTvVisibleByLeave(boolean isDepartLeaveFile) {
        // Checks the two flags in the other order, but gives the same visibility as
        // setUploadTvVisible for every pair of inputs.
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
}
