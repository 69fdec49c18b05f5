/*
 * Shows one network-disk folder tree as a page inside DocNetdicListActivity and hands loading and
 * file actions to a CommDocNetdicPresenter. The folder type, department and send-file mode are
 * stored in the fragment arguments and read back in onCreate. The first time the page is visible
 * and a presenter exists, it requests all documents with parent id "-1". Request results reach the
 * handler methods named in registerRequestHandler; every handler hides the mask and then forwards
 * to the presenter, most of them only while the page is shown. Checkbox changes go up to the
 * hosting activity, which keeps the chosen files.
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
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocNetdicTreeView;

import java.util.HashMap;
import java.util.List;

public class DocNetdicFragment extends BaseFragment implements IDocNetdicTreeView {
    private ScanTreeView treeView;
    /**
     * True from onCreate until the first getAllDocs call is made, so that load happens once per
     * instance even though both setUserVisibleHint and initPresenter can trigger it.
     */
    private boolean isFrist;
    /**
     * Set by setUserVisibleHint and onResume and cleared by onPause and onStop. Most result
     * handlers forward only while it is true, so a page the pager holds off screen does not act on
     * results.
     */
    private boolean isVisibleToUser;
    /**
     * Stays -1 unless the constructor sets it; onCreate also falls back to -1 when the argument is
     * missing.
     */
    private int prentFolderType = -1;
    private TextView uploadTv;
    private ICommNetdicPresenter netdicPresenter;
    private MpDepartments dept;
    /**
     * Only the constructor sets this, and it is not stored in the arguments, so a restored
     * fragment has null here and initPresenter uses getActivity() instead.
     */
    private Context mContext;
    private boolean isSendFile = false;
    private View layout_2;

    /**
     * Used by the fragment manager when it restores this fragment.
     */
    public DocNetdicFragment() {
    }

    /**
     * The values are also kept in the arguments, so a restored fragment shows the same folder and mode.
     */
    public DocNetdicFragment(int prentFolderType, MpDepartments dept, Context context, boolean
            isSendFile){
        this.prentFolderType = prentFolderType;
        this.dept = dept;
        this.mContext = context;
        this.isSendFile = isSendFile;
        Bundle args = new Bundle();
        args.putInt("prentFolderType", prentFolderType);
        args.putSerializable("dept", dept);
        args.putBoolean("isSendFile", isSendFile);
        setArguments(args);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the no-argument constructor ran without setArguments; the
        // fields then keep their defaults of -1, null and false.
        if (getArguments() != null) {
            prentFolderType = getArguments().getInt("prentFolderType", -1);
            dept = (MpDepartments) getArguments().getSerializable("dept");
            isSendFile = getArguments().getBoolean("isSendFile");
        }
        isFrist = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because getParrentView returns it to the presenter.
        layout_2 = inflater.inflate(R.layout.com_doc_netidic_layout,container,false);
        initView(layout_2);
        return layout_2;
    }

    @Override
    protected void registerRequestHandler() {
        // Each request id is paired with the name of a handler method below, so renaming a handler
        // means changing its string here too.
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYCHATBYFILETYPE, "queryChatByFileTypeError");
        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_SAVEWPFOLDER, "saveWpFolderError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_UPDATEFILENAME, "updateFileNameError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_DELETEFILEANDFORLDER, "deleteWpFileFolderError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER,"queryPowerByUserSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYPOWERBYUSER,"queryPowerByUserError");

        requestCompleteListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME,"queryFileListByFileNameSuccess");
        requestErrorListener.put(DswRequestEntryPoint.REQ_DSWPFILEUPLOADREQUEST_QUERYFILELISTBYFILENAME,"queryFileListByFileNameError");
    }

    @Override
    public void initView(View view) {
        // initView runs from onCreateView, so uploadTv exists before initPresenter attaches its
        // click listener.
        treeView = (ScanTreeView) view.findViewById(R.id.view_scan_tree);
        uploadTv = (TextView) view.findViewById(R.id.tv_upload_tv);
        if(!this.isSendFile){
            uploadTv.setVisibility(View.VISIBLE);
        }else{
            uploadTv.setVisibility(View.GONE);
        }
        initPresenter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // All three conditions are needed. This callback can run before onCreateView while
        // netdicPresenter is still null, and in that case initPresenter makes the load instead.
        if(this.isVisibleToUser && isFrist && netdicPresenter != null){
            isFrist = false;
            //获取所有文件或者文件夹
            netdicPresenter.getAllDocs(prentFolderType,"-1");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // While resumed as the shown page, the fragment counts as visible, so the callbacks below
        // forward results. After onPause or onStop they only hide the mask.
        isVisibleToUser = getUserVisibleHint();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.isVisibleToUser = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isVisibleToUser = false;
    }

    @Override
    public void initPresenter() {
        // The presenter is built and attached once per instance. A later onCreateView reuses it
        // without calling attachView again and only rebinds the listener.
        if(netdicPresenter == null) {
            netdicPresenter = new CommDocNetdicPresenter();
            // The constructor's context is used when present, otherwise the hosting activity.
            netdicPresenter.attachView(this, null != mContext ? mContext : getActivity());
            //setUserVisibleHint 可能在presenter创建之前调用,这里补加载
            if (isVisibleToUser() && isFrist) {
                isFrist = false;
                //获取所有文件或者文件夹
                netdicPresenter.getAllDocs(prentFolderType,"-1");
            }
        }

        // The listener is set on every call because each onCreateView inflates a new uploadTv.
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传多个文件
                netdicPresenter.toUploadActivity();
            }
        });
    }

    @Override
    public ScanTreeView getScanTreeView() {
        return treeView;
    }

    @Override
    public void doRefresh() {

    }

    @Override
    public void doMore() {
    }

    @Override
    public void setDoSwipeRefresh() {

    }
    /**
     * This view has no swipe layout, list, view switcher or empty-state layout, so these getters
     * return null to the presenter.
     */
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
        return this.isVisibleToUser;
    }

    @Override
    public View getParrentView() {
        return layout_2;
    }

    /**
     * The mask is hidden in every case, but the result is forwarded only while the page is
     * visible; a reply that arrives after the user left the page is dropped here.
     */
    public void deleteWpFileFolderSuccess(HashMap<String,Object> data){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.deleteWpFileFolderSuccess(data);
        }

    }
    public void deleteWpFileFolderError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.deleteWpFileFolderError(error);
        }

    }
    public void updateFileNameSuccess(HashMap<String,Object> data){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.updateFileNameSuccess(data);
        }

    }
    public void updateFileNameError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.updateFileNameError(error);
        }

    }
    /**
     * Only replies whose requestFlag equals REQUESTFLAG_MYSELF, ignoring case, are forwarded; a
     * reply with no flag or with another flag is ignored. After forwarding, a power query starts,
     * and its answer comes back through queryPowerByUserSuccess.
     */
    public void queryChatByFileTypeSuccess(HashMap<String,Object> data){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser() && data != null){
            String requestFlag = (String)data.get("requestFlag");
            if (!TextUtils.isEmpty(requestFlag) && requestFlag.equalsIgnoreCase(FolderContants.REQUESTFLAG_MYSELF)) {
                netdicPresenter.queryChatByFileTypeSuccess(data);
                ((CommDocNetdicPresenter)netdicPresenter).queryPowerByUser();
            }
        }

    }
    public void queryChatByFileTypeError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.queryChatByFileTypeError(error);
        }

    }

    /**
     * Unlike the error path, success is forwarded even when the page is not visible.
     */
    public void saveWpFolderSuccess(HashMap<String,Object> data) {
        hideMask();
        if(netdicPresenter != null ){
            netdicPresenter.saveWpFolderSuccess(data);
        }
    }

    public void saveWpFolderError(RequestErrorEvent error) {
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.saveWpFolderError(error);
        }
    }

    public void queryFileUserPowerSuccess(HashMap<String, Object> data){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.queryFileUserPowerSuccess(data);
        }
    }
    public void queryFileUserPowerError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
            netdicPresenter.queryFileUserPowerError(error);
        }
    }
    /**
     * Forwarded regardless of visibility, so the power query started from
     * queryChatByFileTypeSuccess still completes if the user moved to another page meanwhile.
     */
    public void queryPowerByUserSuccess(HashMap<String, Object> data){
        hideMask();
        if(netdicPresenter != null ){
            netdicPresenter.queryPowerByUserSuccess(data);
        }
    }
    public void queryPowerByUserError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null ){
            netdicPresenter.queryPowerByUserError(error);
        }
    }

    public void queryFileListByFileNameSuccess(HashMap<String, Object> data){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
        }
    }
    public void queryFileListByFileNameError(RequestErrorEvent error){
        hideMask();
        if(netdicPresenter != null && isVisibleToUser()){
        }
    }

    /**
     * Shows the upload button when isSelecet is true and hides it otherwise, without checking
     * isSendFile. Then it passes the flag to the presenter. uploadTv is null before onCreateView,
     * hence the checks.
     */
    public void selectAnyThing(boolean isSelecet){
        if(isSelecet){
            if(uploadTv != null) {
                uploadTv.setVisibility(View.VISIBLE);
            }
        }else{
            if(uploadTv != null){
                uploadTv.setVisibility(View.GONE);
            }
        }
        if(netdicPresenter != null){
            ((CommDocNetdicPresenter)netdicPresenter).selectAnyThing(isSelecet);
        }
    }

    @Override
    public void onBoxSelectBox(int positon, List<DocNetdicBean> data) {
        // The hosting activity is cast to DocNetdicListActivity, so this call works only inside
        // that activity. It adds this page's folder type so the activity knows where the selection
        // came from.
        if(data != null){
            ((DocNetdicListActivity)getActivity()).onBoxSelectBox(positon,data,prentFolderType);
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

    public void chooseOrCancelFile(boolean chooseOrNot){
        // Must be called after initPresenter, because netdicPresenter is used here without a null
        // check.
        netdicPresenter.chooseOrCancelFile(chooseOrNot);
    }
    @Override
    public TextView getUploadTv() {
        return uploadTv;
    }

    @Override
    public void setDepart(MpDepartments mpDepartments) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results without an Intent are not forwarded. The presenter is cast to
        // IMutlDeptNetdicPresenter for this call.
        if(netdicPresenter != null && data != null) {
            ((IMutlDeptNetdicPresenter)netdicPresenter).onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public Fragment getRootFragment() {
        // Walks up to the outermost parent fragment. For example, for this fragment inside A
        // inside B it returns B, and it returns null when the fragment sits directly in the
        // activity.
        Fragment fragment = getParentFragment();
        while(fragment != null && fragment.getParentFragment() != null){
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
        showMask(getActivity().getString(R.string.app_name),message);
    }

    @Override
    public void setUploadTvVisible(boolean isDepartLeaveFile) {
        // This method and setUploadTvVisibleByLeave give the same result: the button is visible
        // only when isSendFile and isDepartLeaveFile are both false, and hidden in the other three
        // cases.
        if(!this.isSendFile ) {
          if(!isDepartLeaveFile) {
              uploadTv.setVisibility(View.VISIBLE);
          }else{
              uploadTv.setVisibility(View.GONE);
          }
        }else{
            uploadTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUploadTvVisibleByLeave(boolean isDepartLeaveFile) {
        if(!isDepartLeaveFile ) {
            if (!this.isSendFile) {
                uploadTv.setVisibility(View.VISIBLE);
            } else {
                uploadTv.setVisibility(View.GONE);
            }
        }else{
            uploadTv.setVisibility(View.GONE);
        }
    }
}
