/*
 * Presenter behind a network-disk folder list shown in a ScanTreeView: it turns list gestures,
 * dialog callbacks and breadcrumb-tab clicks into ICommNetdicModel requests, then applies the
 * model's success and error callbacks to a CommDocNetdicAdapter. All listing goes through
 * getAllDocs, which picks the owner id and request flag from the folder type and records folderId,
 * folderUser and rePrentFolderType for later calls. Paging shares one Page object: refresh resets
 * begin to 0, load-more adds 20, and each list response replaces page with the server's copy.
 * attachView must run first, and the view must also implement IDocNetdicTreeView, because nearly
 * every method casts to it.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.NoConnectionError;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.CommDocNetdicAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.MpRoleUserV;
import com.dorlaria.bean.WpFileUpdateBean;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.model.ICommNetdicModel;
import com.dorlaria.model.impl.CommNetdicModel;
import com.dorlaria.netdicpicker.NetdicFilePickerActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IMutlDeptNetdicPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.NetdicDialogUtil;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.view.IDocNetdicFragmentView;
import com.dorlaria.view.IDocNetdicTreeView;
import com.dorlaria.view.ui.DocNetdicDownActivity;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.dorlaria.view.ui.DocPowerActivity;
import com.dorlaria.view.ui.NetdicOnLineActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommDocNetdicPresenter implements IMutlDeptNetdicPresenter, ScanTreeView.ScanTreeListener<Object>, AdapterView.OnItemClickListener,
        CommDocNetdicAdapter.OnSelectBoxClickLister {

    /**
     * Shared paging state. queryChatByFileTypeSuccess replaces it with the server's Page, so the
     * load-more check compares the server's current and total page counts.
     */
    protected Page page = null;
    protected Context context;
    /**
     * Folder type of the last getAllDocs call. setAdapter passes it to the adapter and
     * onActivityResult reloads with it.
     */
    protected int rePrentFolderType;
    /**
     * Owner id (user id or org id) of the last list or search request. onSureNetdicClick sends it
     * with deletes.
     */
    protected long folderUser = 0;
    /**
     * Breadcrumb of opened folders, read by the ScanTreeView through columnData. The last entry is
     * the folder that refresh and load-more reload.
     */
    protected List<Object> tablist = new ArrayList<>();
    protected List<DocNetdicBean> data = new ArrayList<>();
    /**
     * Folder id of the last listing; "-1" stands for the root in deleteBtn and toUploadActivity.
     */
    protected String folderId = "";
    /**
     * Name of the last tab whose title getColumnName produced, sent to the upload picker.
     */
    protected String fName = "";
    protected IDocNetdicFragmentView netdicFragmentView;
    protected boolean isDepartLeaveFile = false;
    protected List<MpRoleUserV> deptPower;  //部门的权限列表
    protected List<MpRoleUserV> orgPower;   // 单位的权限列表
    protected CommDocNetdicAdapter adapter;
    protected ICommNetdicModel netdicModel;
    /**
     * True only while a load-more request is pending, so the next list result is appended instead
     * of replacing the adapter.
     */
    protected boolean isLoadMore = false;

    /**
     * Order matters: the model and page must exist before the listeners are registered, because a
     * refresh gesture uses both.
     */
    @Override
    public void attachView(IDocNetdicFragmentView View, Context context) {
        netdicFragmentView = View;
        this.context = context;
        netdicModel = new CommNetdicModel();
        initPage();
        initRecyclerView();
        initListViewRefresh();
    }

    /**
     * Only creates a Page when none exists, so attaching again keeps the current paging position.
     */
    protected void initPage(){
        if (page == null) {
            page = new Page();
            page.setCount(true);
            page.setBegin(0);
        }
    }

    @Override
    public void registerRequestHandler() {

    }

    /**
     * Registers this presenter as both the tree listener and the row click listener. It starts
     * with the tab panel hidden and any refresh spinner stopped.
     */
    @Override
    public void initRecyclerView() {
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setScanTreeListener(this);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().hidePanel();
        scanTreeViewComplete();
    }


    protected void initListViewRefresh() {
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Without a network a tip is shown and the spinner is stopped at once, because no
                // request will call back to stop it.
                if (!NetworkUtils.checkNetAndTip(context, "")) {
                    ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().onRefreshComplete();
                } else {

                    if (page == null){
                        page = new Page();
                    }
                    // Pull-to-refresh always restarts at offset 0 and replaces the list.
                    isLoadMore =false;
                    page.setBegin(0);
                    setRefreshOrLoadMore(page);
                }
            }
        });

        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!NetworkUtils.checkNetAndTip(context, "")) {
                    ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().onRefreshComplete();
                    ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().onLoadComplete();
                } else {
                    if (page == null){
                        page = new Page();
                    }

                    // The Page compared here comes from the last server response. With 3 total
                    // pages and current page 3, a toast is shown and the loader is stopped without
                    // a request.
                    if (page.getCurrentPage() == page.getTotalPage()){
                        ToastUtils.showShortToastCenter(context.getString(R.string.netdic_has_not_data));
                        scanTreeViewComplete();
                    }else {
                        // Steps the offset by a fixed 20 rows: begin 0 becomes 20, then 40.
                        // isLoadMore makes the response get appended.
                        int begin = page.getBegin();
                        page.setBegin(begin + 20);
                        isLoadMore = true;
                        setRefreshOrLoadMore(page);
                    }
                }
            }
        });
    }

    /**
     * The spinner is started in a posted Runnable so it runs after the layout is attached. It is
     * skipped when there is no network.
     */
    protected void showLoading() {
        if (NetworkUtils.checkNet(context)) {
            ((IDocNetdicTreeView) netdicFragmentView).getScanTreeView().getRefreshLayout().post(new Runnable() {
                @Override
                public void run() {
                    ((IDocNetdicTreeView) netdicFragmentView).getScanTreeView().getRefreshLayout().setRefreshing(true);
                }
            });
        }

    }


    /**
     * Stops every progress indicator (spinner, refresh and load). It is called at the start of
     * each model callback and whenever a gesture ends without a request.
     */
    protected void scanTreeViewComplete() {
        if (((IDocNetdicTreeView)netdicFragmentView).getScanTreeView() != null) {
            ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().getRefreshLayout().setRefreshing(false);
            ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().onRefreshComplete();
            ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().onLoadComplete();
        }
    }

    /**
     * Reloads the folder the user is in: the last DocNetdicBean in tablist if any, else folderId.
     * The offset comes from the shared page field, which the caller has already set.
     */
    protected void setRefreshOrLoadMore(Page page) {
        if (tablist != null && tablist.size() > 0) {
            Object tab = tablist.get(tablist.size() - 1);
            if (tab != null) {
                if (tab instanceof DocNetdicBean) {
                    DocNetdicBean bean = (DocNetdicBean) tab;
                    getAllDocs(netdicFragmentView.getFolderType(), bean.fId);
                }
            }
        }else {
            // Only this root branch stops the indicators right after sending. The tab branch waits
            // for the success or error callback.
            getAllDocs(netdicFragmentView.getFolderType(),folderId);
            scanTreeViewComplete();
        }
    }

    @Override
    public void getAllDocs(String folderUser, int prentFolderType, String folderId) {

    }

    /**
     * Asks for the current user's department and unit permission lists. The answer arrives in
     * queryPowerByUserSuccess.
     */
    public void queryPowerByUser(){
        netdicModel.queryPowerByUser(""+ VPClient.getUserId());
    }

    /**
     * Personal and department folders are owned by the user id; any other type falls through to
     * the unit and uses the current org id. The request is sent with whatever offset the shared
     * page holds.
     */
    @Override
    public void getAllDocs(int prentFolderType, String folderId){
        String requestFlag = "";
        long folderUser;
        if (prentFolderType == FolderContants.FOLDER_TYPE_MYSELF){  //个人
            folderUser = VPClient.getUserId();
            requestFlag = FolderContants.REQUESTFLAG_MYSELF;
        }else if (prentFolderType == FolderContants.FOLDER_TYPE_DEP){    //部门
            folderUser = VPClient.getUserId();
            requestFlag = FolderContants.REQUESTFLAG_DEP;
        }else {         //单位
            folderUser = VPClient.getInstance().getCurrentUserOrgId();
            requestFlag = FolderContants.REQUESTFLAG_AGENCY;
        }
        // Recorded before the request so that later deletes, adapter setup and upload results all
        // refer to this folder.
        this.folderUser = folderUser;
        this.folderId = folderId;
        this.rePrentFolderType = prentFolderType;
        netdicModel.queryChatByFileType(requestFlag, ""+folderUser, page, ""+prentFolderType, folderId, VPClient.getUserId());
    }

    /**
     * Same owner choice as getAllDocs, written with the literal types 1 and 2. The mask message is
     * shown before the request is sent.
     */
    @Override
    public void queryFileListByFileName(String fileUser, String fileName, Page page) {
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_get_list_info));
        long folderUser;
        if (netdicFragmentView.getFolderType() == 1){
            folderUser = VPClient.getUserId();
        }else if (netdicFragmentView.getFolderType() == 2){
            folderUser = VPClient.getUserId();
        }else {
            folderUser = VPClient.getInstance().getCurrentUserOrgId();
        }
        // Stored so that a delete after a search uses the same owner id.
        this.folderUser = folderUser;
        netdicModel.queryFileListByFileName(""+folderUser, fileName, page);
    }

    /**
     * Builds a new adapter on every first-page result, so any edit position and check state from
     * the previous adapter are dropped. Defaults: create row shown, checkboxes and send mode
     * follow the view's send-file flag.
     */
    @Override
    public void setAdapter(List list, Context context) {

        adapter = new CommDocNetdicAdapter(context, list);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setAdapter(adapter);
        adapter.setHaveCreate(true);
        adapter.setIsCheckedVisible(((IDocNetdicTreeView)netdicFragmentView).isSendFile());
        adapter.setIsSendFile(((IDocNetdicTreeView)netdicFragmentView).isSendFile());
        adapter.setPrentFolderType(rePrentFolderType);
        adapter.setDepartLeaveFile(isDepartLeaveFile);
        ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
        adapter.setItemClickInterface(this);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
        adapter.setmBoxClickLisnter(this);
        // The host must be a DocNetdicListActivity, or the cast throws. When isAllCheckBoxHidden
        // is false the list is in multi-select mode. The defaults above are then overridden the
        // same way selectAnyThing(false) does it: create is hidden, checkboxes are shown and
        // delete selection is on.
        if (((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden == false) {
            adapter.setHaveCreate(((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
            adapter.setAllCheckedBoxVisible();
            adapter.setIsCheckedVisible(!((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
            adapter.setIsSendFile(!((IDocNetdicTreeView)netdicFragmentView).isSendFile());
            adapter.setSelectDelete(!((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden?true: false);
            ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(true);
        }

    }

    /**
     * Indicators stop before parsing, so they also stop on an empty or null response.
     */
    @Override
    public void queryChatByFileTypeSuccess(HashMap<String,Object> params) {
        scanTreeViewComplete();
        if (params != null && params.size() > 0){

            String errCode = (String)params.get("errCode");

            // The server's Page replaces the local one, which the next load-more check relies on.
            page = (Page)params.get("page");

            List<DocNetdicBean> fileList = (List<DocNetdicBean>)params.get("fileList");

            // A first page or refresh replaces the adapter; a load-more appends. An empty
            // load-more page is ignored, and so is one that arrives before any adapter exists.
            if (isLoadMore == false) {
                setAdapter(fileList, context);
            }else {
                if (fileList.size() > 0){
                    if (adapter != null){
                        adapter.loadMoreData(fileList);
                    }
                }
            }
        }
    }

    @Override
    public void queryChatByFileTypeError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }


    /**
     * The response message is always toasted. "s" (any case) counts as success and triggers a
     * reload from the first page, but only while the list is visible to the user.
     */
    @Override
    public void saveWpFolderSuccess(HashMap<String, Object> params) {
        scanTreeViewComplete();
        if (params != null && params.size() > 0){
            String errCode = (String)params.get("errCode");
            String errMsg = (String)params.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("s")){
                if ( netdicFragmentView.isVisibleToUser()) {
                    resetPaging();
                    getAllDocs(netdicFragmentView.getFolderType(), folderId);
                }
            }
        }
    }

    @Override
    public void saveWpFolderError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }

    /**
     * Same flow as saveWpFolderSuccess: toast the message, and on "S" reload page one if the list
     * is visible.
     */
    @Override
    public void updateFileNameSuccess(HashMap<String, Object> params) {
        scanTreeViewComplete();
        if (params != null && params.size() > 0){
            String errCode = (String)params.get("errCode");
            String errMsg = (String)params.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (errCode.equalsIgnoreCase("S")){

                if (netdicFragmentView.isVisibleToUser()){
                    resetPaging();
                    getAllDocs(netdicFragmentView.getFolderType(), folderId);
                }
            }
        }
    }

    @Override
    public void updateFileNameError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }


    /**
     * On success the row marked by signAdapterChangeIndex is removed locally for instant feedback.
     * The current folder is then reloaded from offset 0 whether or not the list is visible.
     */
    @Override
    public void deleteWpFileFolderSuccess(HashMap<String, Object> params) {
        scanTreeViewComplete();
        if (params != null && params.size() > 0){
            String errCode = (String)params.get("errCode");
            String errMsg = (String)params.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (errCode.equalsIgnoreCase("S")){
                if (adapter != null){
                    int positon = adapter.getEditPosition();
                    List<DocNetdicBean> beanList = adapter.getBeanList();
                    // The bounds check guards against a stale edit position, such as -1 or an
                    // index past the end after the list has shrunk.
                    if (positon != -1 && positon < beanList.size()){
                        beanList.remove(positon);
                        adapter.notifyDataSetChanged();
                    }
                    resetPaging();
                    getAllDocs(netdicFragmentView.getFolderType(), folderId);
                }
            }
        }
    }

    @Override
    public void deleteWpFileFolderError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }


    /**
     * A null bean opens the dialog in create mode. The new folder's parent is the folder currently
     * shown.
     */
    @Override
    public void addFileOnClick() {
        NetdicDialogUtil.showCreateNetdicDialog(context, null, this, folderId);
    }

    @Override
    public void onItemOnClick(int position, DocNetdicBean bean) {

    }

    /**
     * The permission lists stay null until queryPowerByUserSuccess has run, and the popup receives
     * them as they are.
     */
    @Override
    public void onShowBottomDialog(int position, DocNetdicBean bean) {
        //展示底部弹出框
        NetdicDialogUtil.showBottomPopWindow(netdicFragmentView.getParrentView(),position, context, bean, false,
                netdicFragmentView.getFolderType(),deptPower, orgPower, isDepartLeaveFile,this);
    }


    /**
     * Dialog callback for folders. With no bean, fileId stays "" and a new folder is requested;
     * with a bean, its fId is sent so the existing folder is updated. The owner is chosen the same
     * way as in getAllDocs.
     */
    @Override
    public void onNetdicInterfaceClick(String folderName, DocNetdicBean docNetdicBean, String prentFolderId) {
        long folderUser;
        int folderType = netdicFragmentView.getFolderType();
        if (folderType == FolderContants.FOLDER_TYPE_MYSELF){  //个人
            folderUser = VPClient.getUserId();
        }else if (folderType == FolderContants.FOLDER_TYPE_DEP){    //部门
            folderUser = VPClient.getUserId();
        }else {         //单位
            folderUser = VPClient.getInstance().getCurrentUserOrgId();
        }
        String fileId = "";
        if (docNetdicBean != null) fileId = docNetdicBean.fId;
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_save_file_info));
        netdicModel.createAndUpdateWpFolder(folderName, prentFolderId, ""+folderType, VPClient.getUserId(), fileId, ""+folderUser);
    }

    /**
     * Dialog callback for renaming a file; docNetdicBean must be non-null because its fId is read
     * directly.
     */
    @Override
    public void onNetdicFileInterfaceClick(String folderName, DocNetdicBean docNetdicBean, String prentFolderId) {
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_save_file_info));
        netdicModel.updateFileName(docNetdicBean.fId, folderName, ""+VPClient.getUserId());
    }

    /**
     * Applies a rename locally to the row at the adapter's edit position, with the same bounds
     * check used for deletes.
     */
    protected void updateFileNameAndNotify(WpFileUpdateBean filesData) {
        if (filesData != null) {
            if (adapter != null){
                int positon = adapter.getEditPosition();
                List<DocNetdicBean> beanList = adapter.getBeanList();
                if (positon != -1 && positon < beanList.size()){
                    DocNetdicBean bean = beanList.get(positon);
                    bean.fName = filesData.fileName;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each row action first records its position in the adapter, so the matching success callback
     * knows which row to change.
     */
    @Override
    public void onReNameNetdicFile(int position, DocNetdicBean bean) {
        signAdapterChangeIndex(position);
        //重命名方法
        NetdicDialogUtil.showCreateNetdicDialog(context, bean, this, folderId);
    }

    @Override
    public void onDownLoadNetdicFile(int position, DocNetdicBean bean) {
        signAdapterChangeIndex(position);
        //下载方法，跳转下载界面
        if(bean != null && !TextUtils.isEmpty(bean.filePath)){
            Intent intent = new Intent(context, DocNetdicDownActivity.class);
            intent.putExtra("bean", bean);
            intent.putExtra("isMessage", false);
            intent.putExtra("folderType", netdicFragmentView.getFolderType());
            context.startActivity(intent);
        }
    }

    @Override
    public void onChangePNetdicFile(int position, DocNetdicBean bean) {
        signAdapterChangeIndex(position);
        //更改权限方法
        int folderType = netdicFragmentView.getFolderType();
        Intent intent = new Intent(context, DocPowerActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("folderType", folderType);
        context.startActivity(intent);
    }

    @Override
    public void onDeleteNetdicFile(int position, DocNetdicBean bean) {
        signAdapterChangeIndex(position);
        //删除方法
        if (bean != null){
            NetdicDialogUtil.showSureNetdicDialog(context,bean,this);
        }
    }

    /**
     * Delete confirmation. The item's fType decides whether its id goes into folderIds or fileIds.
     * Any other type sends both as empty strings.
     */
    @Override
    public void onSureNetdicClick(DocNetdicBean bean) {
        if (bean != null){
            String fileIds = "", folderIds = "";
            if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
                folderIds = bean.fId;
            }else if (bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
                fileIds = bean.fId;
            }
            ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_delete_file_info));
            // The owner sent is the one from the last listing or search, not one derived from this
            // bean.
            netdicModel.deleteFileAndForlder(fileIds, folderIds, VPClient.getUserId(), ""+this.folderUser);
        }
    }

    protected void signAdapterChangeIndex(int position) {
        if (adapter != null) adapter.setEditPosition(position);
    }

    /**
     * Prepares the next request to load page one and replace the list rather than append.
     */
    protected void resetPaging() {
        isLoadMore = false;
        if (page == null) page = new Page();
        page.setBegin(0);
    }

    /**
     * Stops the indicators, then builds the toast: a Volley NoConnectionError gets the no-network
     * text, and any other error with an empty message gets the generic request error text.
     */
    protected void dealWithHttpError(RequestErrorEvent errorEvent){
        scanTreeViewComplete();
        if(errorEvent != null && errorEvent.exception !=null && errorEvent.exception instanceof NoConnectionError){
            errorEvent.errMsg = VPClient.getInstance().getApplicationContext().getString(com.dorlaria.R.string.request_nonetwork);
        }
        if(TextUtils.isEmpty(errorEvent.errMsg)){
            errorEvent.errMsg = context.getString(com.dorlaria.R.string.request_error);
        }
        ToastUtils.showShortToastCenter(errorEvent.errMsg);
    }


    /**
     * Files clicked while checkboxes show toggle selection. Otherwise multi-select mode toggles
     * any row, and normal mode opens a folder or reads a file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        if (o != null && o instanceof  DocNetdicBean){
            DocNetdicBean bean = (DocNetdicBean)o;
            if (bean != null && adapter.isCheckedVisible() && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){

                // Outside send mode, a file's selection toggles with no limit.
                if (((IDocNetdicTreeView)netdicFragmentView).isSendFile() == false) {
                    bean.isChecked = !bean.isChecked;
                    adapter.notifyDataSetChanged();
                    onBoxSelectBox(position, adapter.getBeanList() );

                }else {
                    // In send mode a new selection is refused once the host activity already holds
                    // 9 choices. With 9 chosen, a 10th click only shows a toast, while unchecking
                    // is always allowed.
                    if (bean.isChecked == false){
                        if (((DocNetdicListActivity)context).getChoiceListSize() >= 9){
                            ToastUtils.showShortToastCenter(context.getString(R.string.netdic_choice_files_is_too_much));
                        }else {
                            bean.isChecked = !bean.isChecked;
                            adapter.notifyDataSetChanged();
                            onBoxSelectBox(position, adapter.getBeanList() );
                        }
                    }else {
                        bean.isChecked = !bean.isChecked;
                        adapter.notifyDataSetChanged();
                        onBoxSelectBox(position, adapter.getBeanList() );
                    }
                }
            }else {

                // Reached for folders, or when checkboxes are hidden. isAllCheckBoxHidden false
                // means multi-select mode, so the row is toggled instead of opened.
                if (((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden == false) {
                    bean.isChecked = !bean.isChecked;
                    adapter.notifyDataSetChanged();
                    onBoxSelectBox(position, adapter.getBeanList() );
                }else {
                    // Any navigation restarts paging so the new folder loads from its first row.
                    if (page == null){
                        page = new Page();
                    }
                    page.setBegin(0);
                    isLoadMore = false;
                    // A folder is pushed onto the breadcrumb before its contents are requested,
                    // then the tab column is rebuilt from tablist. Any other type opens for
                    // reading.
                    if (bean !=null && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) {
                        tablist.add(bean);
                        getAllDocs(netdicFragmentView.getFolderType(), bean.fId);
                        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().initTabColumn();
                    } else {
                        toReadOnLineActivityBy(bean, context);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, so the tab view always sees current changes to tablist.
     */
    @Override
    public List<Object> columnData() {
        return tablist;
    }

    /**
     * String entries are returned as they are. A DocNetdicBean entry returns its name and also
     * caches it in fName, which toUploadActivity sends as the folder label. The index must be
     * within tablist.
     */
    @Override
    public String getColumnName(int index) {
        if (tablist != null && tablist.size() > 0) {
            Object object = tablist.get(index);
            if (object != null) {
                if (object instanceof String) {
                    return String.valueOf(object);
                } else if (object instanceof DocNetdicBean) {
                    DocNetdicBean bean = (DocNetdicBean) object;
                    fName = bean.fName;
                    return bean.fName;
                }
            }
        }
        return "";
    }

    /**
     * Tab click: resets paging and lists the tab's folder. A String tab only resets paging and
     * sends no request.
     */
    @Override
    public void onColumnClick(int positon, Object data) {
        if (tablist != null && tablist.size() > 0){
            Object object = tablist.get(positon);
            if (object != null) {
                if (page == null){
                    page = new Page();
                }
                page.setBegin(0);
                isLoadMore = false;
                if (object instanceof DocNetdicBean){
                    DocNetdicBean bean = (DocNetdicBean)object;
                    if (bean != null) {
                        getAllDocs(netdicFragmentView.getFolderType(), bean.fId);
                    }
                }
            }
        }
    }

    /**
     * Returns to the root ("-1"): clears the breadcrumb, hides the tab panel and reloads from
     * offset 0.
     */
    @Override
    public void deleteBtn() {
        folderId = "-1";
        tablist.clear();
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().hidePanel();
        if (page == null){
            page = new Page();
        }
        page.setBegin(0);
        isLoadMore = false;
        getAllDocs(netdicFragmentView.getFolderType(),"-1");
    }

    /**
     * The context must be a BaseActivity. Request code UPLOAD_FILE_CODE is the one onActivityResult
     * checks for.
     */
    @Override
    public void toUploadActivity() {
        Intent intent = new Intent(context, NetdicFilePickerActivity.class);
        intent.putExtra("type", netdicFragmentView.getFolderType());
        intent.putExtra("dept", netdicFragmentView.getDeptValues());
        intent.putExtra("orgId", VPClient.getInstance().getCurrentUserOrgId());
        intent.putExtra("folderId", folderId);
        intent.putExtra("isCreate", true);
        // At the root, the picker gets the root label instead of the last cached tab name.
        if (folderId.equalsIgnoreCase("-1")){
            fName = context.getString(R.string.netdic_root_path_str);
        }
        intent.putExtra("fName", fName);
        ((BaseActivity)context).startActivityForResult(intent, FolderContants.UPLOAD_FILE_CODE);
    }

    /**
     * Opens the HTML preview when the server gave an HTML path. Otherwise it builds a
     * DocNetdicBean from the file data, turning id and size into strings, and opens the download
     * screen with a toast saying online reading is unavailable.
     */
    protected void toReadOnLineActivity(WpFilesData wpFilesData,Context mContext) {
        if (!TextUtils.isEmpty(wpFilesData.fileHtmlPath)){
            Intent intent = new Intent(mContext, NetdicOnLineActivity.class);
            intent.putExtra("fileHtmlPath", wpFilesData.fileHtmlPath);
            mContext.startActivity(intent);
        }else{
            DocNetdicBean bean = new DocNetdicBean();
            bean.fId = ""+wpFilesData.fileId;
            bean.filePath = wpFilesData.filePath;
            bean.fName = wpFilesData.fileName;
            bean.fileSize = ""+wpFilesData.fileSize;
            Intent intent = new Intent(context, DocNetdicDownActivity.class);
            intent.putExtra("bean", bean);
            intent.putExtra("isMessage", false);
            intent.putExtra("folderType", netdicFragmentView.getFolderType());
            context.startActivity(intent);
            ToastUtils.showShortToastCenter(mContext.getString(R.string.netdic_net_is_not_right_to_read));
        }
    }

    /**
     * Same choice as toReadOnLineActivity, but the list row's bean is passed to the download
     * screen directly.
     */
    protected void toReadOnLineActivityBy(DocNetdicBean bean,Context mContext) {
        if (!TextUtils.isEmpty(bean.fileHtmlPath)){
            Intent intent = new Intent(mContext, NetdicOnLineActivity.class);
            intent.putExtra("fileHtmlPath", bean.fileHtmlPath);
            mContext.startActivity(intent);
        }else{
            Intent intent = new Intent(context, DocNetdicDownActivity.class);
            intent.putExtra("bean", bean);
            intent.putExtra("isMessage", false);
            intent.putExtra("folderType", netdicFragmentView.getFolderType());
            context.startActivity(intent);
            ToastUtils.showShortToastCenter(mContext.getString(R.string.netdic_net_is_not_right_to_read));
        }
    }

    /**
     * isVisible true restores normal browsing, and false switches to multi-select: create hidden,
     * checkboxes shown, delete selection on. The folder type is forced to personal, and the flag
     * is written back to the host activity, where setAdapter, onItemClick and
     * queryPowerByUserSuccess read it.
     */
    public void selectAnyThing(boolean isVisible){
        if (adapter != null) {
            adapter.setPrentFolderType(FolderContants.FOLDER_TYPE_MYSELF);
            adapter.setHaveCreate(isVisible);
            adapter.setAllCheckedBoxVisible();
            adapter.setIsCheckedVisible(!isVisible);
            adapter.setIsSendFile(!isVisible);
            adapter.setSelectDelete(isVisible ? false : true);
            ((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden = isVisible;
        }
    }

    @Override
    public void onBoxSelectBox(int postion, List<DocNetdicBean> data) {
        ((IDocNetdicTreeView)netdicFragmentView).onBoxSelectBox(postion, data);
    }

    @Override
    public void queryFileUserPowerSuccess(HashMap<String,Object> params) {
        scanTreeViewComplete();
    }

    @Override
    public void queryFileUserPowerError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }

    @Override
    public void notifyDataChanged(){

    }

    /**
     * Select-all or clear-all, applied only to file rows; folders keep their state. Position -1
     * tells the view the change covers the whole list.
     */
    @Override
    public void chooseOrCancelFile(boolean chooseOrNot) {
        if (adapter != null){
            List<DocNetdicBean> datas = adapter.getBeanList();
            for (int i = 0; i < datas.size(); i++) {
                DocNetdicBean bean = datas.get(i);
                if (bean != null && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
                    bean.isChecked = chooseOrNot;
                }
            }
            adapter.notifyDataSetChanged();
            ((IDocNetdicTreeView)netdicFragmentView).onBoxSelectBox(-1, datas);
        }
    }

    /**
     * Stores both permission lists for the bottom popup, then decides if the create row shows. It
     * shows only when not in multi-select mode, not in send mode, and the folder is personal (1)
     * or the matching list is non-empty. Type 2 with an empty department list, for example, hides
     * create and clears both the department and unit flags.
     */
    @Override
    public void queryPowerByUserSuccess(HashMap<String, Object> params) {
        if (params != null && params.size() >0){
            String errCode = (String)params.get("errCode");
            String msg = (String)params.get("errMsg");
            deptPower = (List<MpRoleUserV>)params.get("deptPower");
            orgPower = (List<MpRoleUserV>)params.get("orgPower");
            // Personal folders need no permission list; only the two mode flags decide.
            if (netdicFragmentView.getFolderType() == 1 && adapter != null){
                if (((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden == false){
                    adapter.setHaveCreate(false);
                }else
                if (((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
                    adapter.setHaveCreate(false);
                }else {
                    adapter.setHaveCreate(true);
                }
            }

            if (netdicFragmentView.getFolderType() == 2){
                if (deptPower.size() > 0){
                    if (adapter != null){
                        if (((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden == false){
                            adapter.setHaveCreate(false);
                        }else
                        if (((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
                            adapter.setHaveCreate(false);
                        }else {
                            adapter.setHaveCreate(true);
                        }
                        adapter.setDepartMan(true);
                    }
                }else {
                    if (adapter != null){
                        adapter.setHaveCreate(false);
                        adapter.setDepartMan(false);
                        adapter.setAgencyMan(false);
                    }

                }
            }

            // Unit folders check orgPower the same way department folders check deptPower, but
            // only the unit flag is set.
            if (netdicFragmentView.getFolderType() == 3){
                if (orgPower.size() > 0){
                    if (adapter != null){

                        if (((DocNetdicListActivity)((IDocNetdicTreeView)netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden == false){
                            adapter.setHaveCreate(false);
                        }else
                        if (((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
                            adapter.setHaveCreate(false);
                        }else {
                            adapter.setHaveCreate(true);
                        }

                        adapter.setAgencyMan(true);
                    }
                }else {
                    if (adapter != null){
                        adapter.setHaveCreate(false);
                        adapter.setAgencyMan(false);
                    }

                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void queryPowerByUserError(RequestErrorEvent errorEvent) {
        dealWithHttpError(errorEvent);
    }


    @Override
    public void getAllDepts() {

    }

    /**
     * Both department-list callbacks only stop the indicators.
     */
    @Override
    public void queryUserDeptListSuccess(List<MpDepartments> departmentses) {
        scanTreeViewComplete();
    }

    @Override
    public void queryUserDeptListError(RequestErrorEvent errorEvent) {
        scanTreeViewComplete();
    }


    /**
     * After an upload, the list reloads only when the picker returns the same folder type and a
     * folder id equal, ignoring case, to the one shown. The reload uses the current page offset
     * and isLoadMore as they stand.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FolderContants.UPLOAD_FILE_CODE && data != null){
            int type = data.getIntExtra("type", 0);
            String folderId = data.getStringExtra("folderId");
            if (type == netdicFragmentView.getFolderType() && !TextUtils.isEmpty(folderId)){
                if (this.folderId.equalsIgnoreCase(folderId)){
                    getAllDocs(rePrentFolderType, folderId);
                }
            }
        }
    }

}
