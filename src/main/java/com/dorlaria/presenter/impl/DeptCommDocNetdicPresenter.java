/*
 * Drives the department tab of the network-disk browser. It asks the server for the user's
 * departments, shows them in the scan tree view, and on clicks drills into a department and then
 * into folders, pushing each step onto tablist so that column clicks can jump back. List loads in
 * this presenter go through getAllDocs, which records the owner, folder type and folder id in
 * departFolderUser, departPrentFolderType and folderId. Refresh, paging, upload results and the
 * create, rename and delete callbacks replay those stored values. Each server callback first calls
 * scanTreeViewComplete, and the flags isDepartLeaveFile and isLeavePersonId switch the query owner
 * and whether upload is offered.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.CommDocNetdicAdapter;
import com.dorlaria.adapter.DocDeptAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.WpFilePower;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdicpicker.NetdicFilePickerActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.request.DswRequestEntryPoint;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicTreeView;
import com.dorlaria.view.ui.DocNetdicDeptFragment;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.HashMap;
import java.util.List;

public class DeptCommDocNetdicPresenter extends CommDocNetdicPresenter{
    /**
     * Adapter for the top-level department list; it is rebuilt on every successful department
     * query.
     */
    protected DocDeptAdapter docDeptAdapter;
    //部门
    protected MpDepartments depart;
    //点击的是离职员工文件夹
    protected String leavePersonId = "";
    /**
     * Set by isStartWithFileId for a folder id starting with E. It makes getAllDocs query with
     * leaveFolderUser, and is cleared only by deleteBtn or column clicks.
     */
    protected boolean isLeavePersonId = false;
    /**
     * Owner id passed to the last getAllDocs call, already replaced by the user id for personal
     * folders, and reused by every reload.
     */
    protected String departFolderUser;
    /**
     * Folder type from the last getAllDocs call, replayed together with departFolderUser.
     */
    protected int departPrentFolderType;

    /**
     * folderUser of the last folder opened from the list. It is sent as the owner while
     * isLeavePersonId is set.
     */
    protected String leaveFolderUser = "";


    /**
     * Shows a loading mark and requests the current user's departments; the reply arrives in
     * queryUserDeptListSuccess or queryUserDeptListError.
     */
    @Override
    public void getAllDepts() {
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_query_user_dept_list));
        VPClient.sendRequest(DswRequestEntryPoint.REQ_DSWPFILEUPLOAD_QUERYUSERDEPTLIST,
                new Object[]{"userId", VPClient.getUserId()});
    }

    @Override
    public void deleteWpFileFolderSuccess(HashMap<String, Object> stringObjectHashMap) {
        scanTreeViewComplete();
        // An empty or null reply shows nothing. Otherwise errMsg is always toasted, and only an
        // errCode of S (any case) reloads the current folder of depart from page 0.
        if (stringObjectHashMap != null && stringObjectHashMap.size() > 0){
            String errCode = (String) stringObjectHashMap.get("errCode");
            String errMsg = (String) stringObjectHashMap.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (errCode.equalsIgnoreCase("S")){
                //刷新
                resetPaging();
                getAllDocs(depart.deptId + "", ((IDocNetdicTreeView)netdicFragmentView).getFolderType(), folderId);
            }
        }
    }

    /**
     * QUERY_USER_DEPT_LIST_SUCCESS
     * @param dept
     */
    @Override
    public void queryUserDeptListSuccess(List<MpDepartments> dept) {
        // A null list leaves the tree as it was; only the loading mark is cleared.
        scanTreeViewComplete();
        if (dept != null){
            initDeptAdapter(dept);
        }
    }

    /**
     * Registers this presenter as item-click listener so that a tap on a department row reaches
     * onItemClick's MpDepartments branch.
     */
    private void initDeptAdapter(List<MpDepartments> deptList) {
        docDeptAdapter = new DocDeptAdapter(context, deptList);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setAdapter(docDeptAdapter);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
        scanTreeViewComplete();
    }

    /**
     * QUERY_USER_DEPT_LIST_ERROR
     * @param obj
     */
    @Override
    public void queryUserDeptListError(RequestErrorEvent obj) {
        scanTreeViewComplete();
    }

    /**
     * 子列表点击回调
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tree holds two kinds of rows: DocNetdicBean for files and folders, and MpDepartments
        // for the root department list. Anything else is ignored.
        Object item = adapterView.getItemAtPosition(position);
        if (item != null){
            if (item instanceof DocNetdicBean){
                DocNetdicBean docNetdicBean = (DocNetdicBean) item;
                // Once the departed-staff folder is entered, isDepartLeaveFile stays true for all
                // deeper clicks until a department is chosen, a department column is clicked or
                // deleteBtn runs.
                if (docNetdicBean.fId.equalsIgnoreCase(FolderContants.DEPART_LEAVE_FILE_ID)){
                    isDepartLeaveFile = true;
                    ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
                }
                //离职文件上传消失
                if (isDepartLeaveFile){
                    ((IDocNetdicTreeView)netdicFragmentView).getUploadTv().setVisibility(View.GONE);
                }else {
                    setUploadVisible();
                }
                //fType = 1 是文件夹 2 是文件
                if (docNetdicBean != null && adapter.isCheckedVisible() && docNetdicBean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")){
                    // Outside send mode any number of files can be toggled, and each change is
                    // reported through onBoxSelectBox.
                    if (!((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
                        docNetdicBean.isChecked = !docNetdicBean.isChecked;
                        adapter.notifyDataSetChanged();
                        onBoxSelectBox(position, adapter.getBeanList());
                    }else {
                        //发送文件
                        if (!docNetdicBean.isChecked){
                            // In send mode at most 9 files may be chosen. With 9 chosen, tapping
                            // an unchecked file only toasts, while tapping a checked one (the
                            // branch below) unchecks it and leaves 8.
                            if (((DocNetdicListActivity)context).getChoiceListSize() >= 9){
                                ToastUtils.showShortToastCenter(context.getString(R.string.netdic_choice_files_is_too_much));
                            }else {
                                docNetdicBean.isChecked = !docNetdicBean.isChecked;
                                adapter.notifyDataSetChanged();
                                onBoxSelectBox(position, adapter.getBeanList());
                            }
                        }else {
                            docNetdicBean.isChecked = !docNetdicBean.isChecked;
                            adapter.notifyDataSetChanged();
                            onBoxSelectBox(position, adapter.getBeanList());
                        }
                    }
                }else {
                    // Opening a folder starts its listing at page 0 rather than appending, so
                    // isLoadMore is cleared too.
                    if (page == null){
                        page = new Page();
                    }
                    page.setBegin(0);
                    isLoadMore = false;
                    if (docNetdicBean != null && docNetdicBean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")){
                        // The folder becomes the newest breadcrumb entry, and its folderUser is
                        // kept in case its id marks a departed person's folder.
                        tablist.add(docNetdicBean);
                        leaveFolderUser = docNetdicBean.folderUser;
                        // Called only for its effect: an id starting with E sets isLeavePersonId,
                        // so the getAllDocs call below queries by leaveFolderUser with folder type
                        // 1.
                        isStartWithFileId(docNetdicBean.fId);
                        getAllDocs(depart.deptId + "", ((IDocNetdicTreeView)netdicFragmentView).getFolderType(),
                                docNetdicBean.fId);
                        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().initTabColumn();
                    } else {
                        //点击文件----跳转阅读界面
                        if (!TextUtils.isEmpty(docNetdicBean.fId)){
                            // Without department-level rights the server is asked for this user's
                            // rights on the file, and queryFileUserPowerSuccess decides whether to
                            // open the reader; with deptPower present the reader opens at once.
                            if (deptPower == null || deptPower.size() <= 0){
                                netdicModel.queryFileUserPower(FolderContants.REQUESTFLAG_FILEPOWER_ACTIVITY,
                                        docNetdicBean.fId, VPClient.getUserId() + "", "");
                            }else {
                                //找到了deptPower的所有权限
                               toReadOnLineActivityBy(docNetdicBean, context);
                            }
                        }
                    }
                }
            }else if (item instanceof MpDepartments){
                // Choosing a department leaves departed-staff mode, restores the upload button and
                // loads the department root, whose folder id is -1.
                isDepartLeaveFile = false;
                isDepartLeaveFile = false;
                setUploadVisible();
                MpDepartments dept = (MpDepartments) item;
                depart = dept;
                ((IDocNetdicTreeView)netdicFragmentView).setDepart(depart);
                // After deleteBtn cleared tablist, the department becomes the first breadcrumb
                // entry, which setRefreshOrLoadMore and onColumnClick rely on.
                tablist.add(dept);
                getAllDocs(dept.deptId + "", ((IDocNetdicTreeView)netdicFragmentView).getFolderType(), "-1");
                ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().initTabColumn();
            }
        }
    }

    /**
     * 以E为开头的folderUser
     * @param fId
     */
    private boolean isStartWithFileId(String fId) {
        // For example, E123 sets leavePersonId to E123 and isLeavePersonId to true and returns
        // true. A null, empty or non-E id returns false and leaves an earlier true flag as it was.
        boolean isStartWithE = false;
        if (!TextUtils.isEmpty(fId)) {
            if (fId.startsWith("E")){
                isStartWithE = true;
                leavePersonId = fId;
                isLeavePersonId = true;
            }
        }
        return isStartWithE;
    }

    @Override
    public void deleteBtn() {
        // Returns to the department list: it clears the breadcrumb, both flags and depart, hides
        // the panel and queries the departments again.
        tablist.clear();
        isLeavePersonId = false;
        isDepartLeaveFile = false;
        depart = null;
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().hidePanel();
        getAllDepts();
        //去除上传按钮的影响
        ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
    }

    /**
     * titleBar点击
     * @param i
     * @param data
     */
    @Override
    public void onColumnClick(int i, Object data) {
        // Index i is the position of the clicked column in tablist. Page and load-more state are
        // reset only for folder columns, because department columns reload via getAllDocs
        // directly.
        if (tablist != null && tablist.size() > 0){
            Object obj = tablist.get(i);
            if (obj != null){
                if (obj instanceof DocNetdicBean){
                    if (page == null){
                        page = new Page();
                    }
                    page.setBegin(0);
                    isLoadMore = false;
                    //刷新数据
                    DocNetdicBean docNetdicBean = (DocNetdicBean) obj;
                    if (docNetdicBean != null){
                        // Jumping back to the departed-staff folder itself clears isLeavePersonId,
                        // so the listing uses the department as owner again and not a departed
                        // person.
                        if (docNetdicBean.fId.equalsIgnoreCase(FolderContants.DEPART_LEAVE_FILE_ID)){
                            isDepartLeaveFile = true;
                            isLeavePersonId = false;
                            ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
                        }
                        if (isDepartLeaveFile){
                            ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
                        }else {
                            setUploadVisible();
                        }
                        // The listing owner is always the current department, whichever folder
                        // column was clicked.
                        getAllDocs(depart.deptId + "",  ((IDocNetdicTreeView)netdicFragmentView).getFolderType(),
                                docNetdicBean.fId);
                    }
                }else if (obj instanceof MpDepartments){
                    // A department column returns to that department's root (-1) and clears both
                    // departed-staff flags.
                    MpDepartments dept = (MpDepartments) obj;
                    depart = dept;
                    isDepartLeaveFile = false;
                    isLeavePersonId = false;
                    ((IDocNetdicTreeView)netdicFragmentView).setDepart(depart);
                    getAllDocs(dept.deptId + "", ((IDocNetdicTreeView)netdicFragmentView).getFolderType(), "-1");
                }
            }
        }
    }

    @Override
    public void getAllDocs(String refid, int prentFolderType, String folderId) {
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_get_list_info));
        // For personal folders the owner is always the current user, whatever refid was given.
        if (prentFolderType == FolderContants.FOLDER_TYPE_MYSELF){
            refid = VPClient.getUserId() + "";
        }
        // Stored before the request so that refresh, paging, upload results and the save, rename
        // and delete callbacks can repeat exactly this query.
        departFolderUser = refid;
        departPrentFolderType = prentFolderType;
        this.folderId = folderId;
        ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
        String requestFlag = FolderContants.REQUESTFLAG_DEP;
        // In a departed person's folder the owner becomes leaveFolderUser and the type string 1 is
        // sent in place of prentFolderType.
        if (isLeavePersonId){
            String substring = leavePersonId.substring(1, leavePersonId.length());
            netdicModel.queryChatByFileType(requestFlag, leaveFolderUser + "", page, "1", folderId, VPClient.getUserId());
        }else {
            netdicModel.queryChatByFileType(requestFlag, refid + "", page, prentFolderType + "", folderId, VPClient.getUserId());
        }
        // Upload visibility is recomputed after every load, because isDepartLeaveFile or send mode
        // may have changed.
        setUploadVisible();
    }

    @Override
    public String getColumnName(int i) {
        // Also stores the returned folder or department name in fName, which toUploadActivity
        // sends as the target name. An empty breadcrumb or an unknown entry type yields an empty
        // string.
        if (tablist != null && tablist.size() > 0){
            Object obj = tablist.get(i);
            if (obj != null){
                if (obj instanceof String){
                    String str = (String) obj;
                    return str;
                }else if (obj instanceof DocNetdicBean){
                    DocNetdicBean docNetdicBean = (DocNetdicBean) obj;
                    fName = docNetdicBean.fName;
                    return docNetdicBean.fName;
                }else if (obj instanceof MpDepartments){
                    MpDepartments dept = (MpDepartments) obj;
                    fName = dept.deptName;
                    return dept.deptName;
                }else {
                    return "";
                }
            }
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UPLOAD_FILE_CODE is the request code used by toUploadActivity. The list reloads only when
        // the picker returns the same folder type and the folder on screen, so a result for another
        // folder does not replace the view. A result without data is ignored.
        if (requestCode == FolderContants.UPLOAD_FILE_CODE && data != null){
            // A missing type extra reads as 0.
            int folderType = data.getIntExtra("type", 0);
            String folderId = data.getStringExtra("folderId");
            if (folderType == ((IDocNetdicTreeView)netdicFragmentView).getFolderType() && !TextUtils.isEmpty(folderId) &&
                    this.folderId.equalsIgnoreCase(folderId)){
                getAllDocs(departFolderUser, departPrentFolderType, folderId);
            }
        }
    }

    /**
     * The reply map carries power, deptPower, orgPower and file. The reader opens when the file's
     * creator is the current user, or when any power entry has the read type; otherwise a
     * no-permission toast is shown.
     */
    @Override
    public void queryFileUserPowerSuccess(HashMap<String, Object> stringObjectHashMap) {
        scanTreeViewComplete();
        if (stringObjectHashMap != null && stringObjectHashMap.size() > 0){
            List<WpFilePower> power = (List<WpFilePower>) stringObjectHashMap.get("power");
            List<WpFilePower> deptPower = (List<WpFilePower>) stringObjectHashMap.get("deptPower");
            List<WpFilePower> orgPower = (List<WpFilePower>) stringObjectHashMap.get("orgPower");
            WpFilesData file = (WpFilesData) stringObjectHashMap.get("file");
            boolean isHavePower = false;
            // Without a file in the reply nothing opens and no toast is shown.
            if (file != null){
                long personId = file.createdBy;
                //判断是否是文件所有者判断权限
                if (personId == VPClient.getUserId()){
                    toReadOnLineActivity(file, context);
                }else {
                    if (power.size() > 0){
                        // The loop does not stop at a match; a single read entry anywhere in the
                        // list is enough.
                        for ( WpFilePower wpFilePower : power)  {
                            if (wpFilePower != null && wpFilePower.powerType.equalsIgnoreCase(FolderContants.FILE_POWER_TYPE_READ)){
                                isHavePower = true;
                            }
                        }

                        if (isHavePower){
                            if (file != null){
                                toReadOnLineActivity(file, context);
                            }
                        }else {
                            ToastUtils.showShortToastCenter(context.getString(R.string.netdic_have_no_power_to_read));
                        }
                    } else {
                        ToastUtils.showShortToastCenter(context.getString(R.string.netdic_have_no_power_to_read));
                    }
                }
            }
        }
    }

    /**
     * Reloads what the last breadcrumb entry shows. A folder reloads that folder's id; a
     * department, or an empty breadcrumb while a department is set, reloads the stored folderId.
     * With no department set, the department list is fetched again.
     */
    @Override
    protected void setRefreshOrLoadMore(Page page) {
        if (tablist != null && tablist.size() > 0){
            Object obj = tablist.get(tablist.size() -1);
            if (obj != null){
                if (obj instanceof DocNetdicBean){
                    DocNetdicBean docres = (DocNetdicBean) obj;
                    getAllDocs(departFolderUser, departPrentFolderType, docres.fId);
                    scanTreeViewComplete();
                }else {
                    getAllDocs(departFolderUser, departPrentFolderType, folderId);
                }
            }
        }else {
            if (depart != null){
                getAllDocs(departFolderUser, departPrentFolderType, folderId);
                scanTreeViewComplete();
            }else {
                getAllDepts();
            }
        }
        scanTreeViewComplete();
    }

    @Override
    public void setAdapter(List beans, Context context) {
        // A new adapter is built for every listing and fixed to the department folder type; the
        // upload button and click listeners are rebound to it each time.
        adapter = new CommDocNetdicAdapter(context, beans);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setAdapter(adapter);
        adapter.setHaveCreate(true);
        adapter.setAllSendFile(((DocNetdicDeptFragment) netdicFragmentView).isAllSendFile);
        adapter.setIsCheckedVisible(((IDocNetdicTreeView)netdicFragmentView).isSendFile());
        adapter.setIsSendFile(((IDocNetdicTreeView)netdicFragmentView).isSendFile());
        adapter.setPrentFolderType(FolderContants.FOLDER_TYPE_DEP);
        adapter.setDepartLeaveFile(isDepartLeaveFile);
        ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
        adapter.setItemClickInterface(this);
        ((IDocNetdicTreeView)netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
        adapter.setmBoxClickLisnter(this);

        // When the activity's isAllCheckBoxHidden is false, checkboxes are shown: in send mode
        // always, and otherwise only with department rights. setHaveCreate then receives false,
        // and the isSendFile ternary gives false in the send branch and true in the other.
        if (!((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden){
            if (((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
                adapter.setHaveCreate(((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden);
                adapter.setAllCheckedBoxVisible();
                adapter.setIsCheckedVisible(!((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden);
                adapter.setIsSendFile(((IDocNetdicTreeView)netdicFragmentView).isSendFile() ? false : true);
            }else {
                if (deptPower != null && deptPower.size() > 0){
                    adapter.setHaveCreate(((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden);
                    adapter.setAllCheckedBoxVisible();
                    adapter.setIsCheckedVisible(!((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden);
                    adapter.setIsSendFile(((IDocNetdicTreeView)netdicFragmentView).isSendFile() ? false : true);
                    adapter.setSelectDelete(!((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden);
                }
            }
            ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisibleByLeave(true);
        }
        scanTreeViewComplete();
    }

    /**
     * Outside send mode the upload button follows the activity's isAllCheckBoxHidden. In send
     * mode visibility is delegated using isDepartLeaveFile.
     */
    private void setUploadVisible() {
        if (!((IDocNetdicTreeView)netdicFragmentView).isSendFile()){
            if (!((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden){
                ((IDocNetdicTreeView)netdicFragmentView).getUploadTv().setVisibility(View.GONE);
            }else {
                ((IDocNetdicTreeView)netdicFragmentView).getUploadTv().setVisibility(View.VISIBLE);
            }
        }else {
            ((IDocNetdicTreeView)netdicFragmentView).setUploadTvVisible(isDepartLeaveFile);
        }
    }

    /**
     * isVisible true hides checkboxes and allows create; false shows checkboxes and turns on
     * select-delete. The choice is stored in the activity for setAdapter and setUploadVisible, and
     * nothing changes without department rights.
     */
    @Override
    public void selectAnyThing(boolean isVisible) {
        if (adapter == null) return;
        if (deptPower != null && deptPower.size() > 0){
            adapter.setPrentFolderType(FolderContants.FOLDER_TYPE_DEP);
            adapter.setHaveCreate(isVisible);
            adapter.setAllCheckedBoxVisible();
            adapter.setIsCheckedVisible(!isVisible);
            adapter.setIsSendFile(((IDocNetdicTreeView)netdicFragmentView).isSendFile());
            adapter.setSelectDelete(isVisible ? false : true);
            ((DocNetdicListActivity)(((IDocNetdicTreeView)netdicFragmentView).getBaseActivity())).isAllCheckBoxHidden = isVisible;
        }
    }

    /**
     * Opens the file picker for the folder on screen; the result returns to onActivityResult under
     * UPLOAD_FILE_CODE. isCreate is true only when deptPower has entries.
     */
    @Override
    public void toUploadActivity() {
        boolean hasCreate = false;
        if (deptPower.size() > 0) {
            hasCreate = true;
        }
        Intent intent = new Intent(context, NetdicFilePickerActivity.class);
        intent.putExtra("type", ((IDocNetdicTreeView)netdicFragmentView).getFolderType());
        intent.putExtra("dept",  ((IDocNetdicTreeView)netdicFragmentView).getDeptValues());
        intent.putExtra("isCreate", hasCreate);
        intent.putExtra("orgId", VPClient.getInstance().getCurrentUserOrgId());
        intent.putExtra("folderId", folderId);
        // At a root (-1) the name sent is the department's name, or the root-path string when no
        // department is set. Elsewhere it is the fName left by the latest getColumnName call.
        if (folderId.equalsIgnoreCase("-1")){
             if (depart != null){
                 fName =depart.deptName;
             }else{
                 fName =context.getString(R.string.netdic_root_path_str);
             }
        }
        intent.putExtra("fName", fName);
        ((BaseActivity)context).startActivityForResult(intent, FolderContants.UPLOAD_FILE_CODE);
    }

    /**
     * The folder owner follows the folder type: personal uses the user id, department uses
     * depart.deptId, and any other type uses the current organisation id. An empty folder id is
     * sent when no bean is given, and the bean's id otherwise.
     */
    @Override
    public void onNetdicInterfaceClick(String name, DocNetdicBean docNetdicBean, String prentFolderId) {
        long folderUser = 0;
        int folderType = ((IDocNetdicTreeView)netdicFragmentView).getFolderType();
        if (folderType == FolderContants.FOLDER_TYPE_MYSELF){
            folderUser = VPClient.getUserId();
        }else if (folderType == FolderContants.FOLDER_TYPE_DEP){
            folderUser = depart.deptId;
        }else {
            folderUser = VPClient.getInstance().getCurrentUserOrgId();
        }
        String folderId = "";
        if (docNetdicBean != null)  folderId = docNetdicBean.fId;
        ((IDocNetdicTreeView)netdicFragmentView).showMark(context.getString(R.string.netdic_save_file_info));
        netdicModel.createAndUpdateWpFolder(name, prentFolderId, "2",
                VPClient.getUserId(), folderId, folderUser + "");
    }

    /**
     * SAVE_WP_FOLDER_SUCCESS
     * @param stringObjectHashMap
     */
    @Override
    public void saveWpFolderSuccess(HashMap<String, Object> stringObjectHashMap) {
        // errCode is compared case-insensitively with s. The list reloads only while the fragment
        // is visible to the user; otherwise only the toast is shown.
        scanTreeViewComplete();
        if (null != stringObjectHashMap && stringObjectHashMap.size() > 0) {
            String errCode = (String) stringObjectHashMap.get("errCode");
            String errMsg = (String) stringObjectHashMap.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (!TextUtils.isEmpty(errCode) && errCode.equalsIgnoreCase("s")) {
                if(netdicFragmentView.isVisibleToUser()){
                    resetPaging();
                    getAllDocs(departFolderUser, departPrentFolderType, folderId);
                }
            }
        }
    }

    /**
     * Same handling as saveWpFolderSuccess: errMsg is toasted, and the current folder is reloaded
     * from page 0 on S, but only while the fragment is visible.
     */
    @Override
    public void updateFileNameSuccess(HashMap<String, Object> stringObjectHashMap) {
        scanTreeViewComplete();
        if (stringObjectHashMap != null && stringObjectHashMap.size() > 0){
            String errCode = (String) stringObjectHashMap.get("errCode");
            String errMsg = (String) stringObjectHashMap.get("errMsg");
            ToastUtils.showShortToastCenter(errMsg);
            if (errCode.equalsIgnoreCase("S")){
                if (netdicFragmentView.isVisibleToUser()){
                    resetPaging();
                    getAllDocs(departFolderUser, departPrentFolderType, folderId);
                }
            }
        }
    }
}
