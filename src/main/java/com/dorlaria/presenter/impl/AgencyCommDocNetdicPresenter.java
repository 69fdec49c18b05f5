/*
 * Drives the file list for agency-type folders: it builds the list adapter, switches between
 * browsing and multi-select modes, opens folders or files on tap, checks read power before opening
 * a file and starts the upload picker. It uses state held by the parent presenter, such as
 * adapter, orgPower, page, tablist, folderId and fName, and needs the attached view to be an
 * IDocNetdicTreeView whose activity is a DocNetdicListActivity. setAdapter has to run before
 * onItemClick, which uses adapter without a null check.
 */
package com.dorlaria.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.CommDocNetdicAdapter;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.WpFilePower;
import com.dorlaria.bean.WpFilesData;
import com.dorlaria.beans.Page;
import com.dorlaria.netdicpicker.NetdicFilePickerActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.util.FolderContants;
import com.dorlaria.util.ToastUtils;
import com.dorlaria.view.IDocNetdicTreeView;
import com.dorlaria.view.ui.AgencyDocNetdicFragment;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.HashMap;
import java.util.List;

/**
 * @描述:公用文件云的P层的方法扩展
 */
public class AgencyCommDocNetdicPresenter extends CommDocNetdicPresenter {

    /**
     * Builds a fresh adapter on each call, so a rebuild keeps only the mode stored outside it,
     * such as the activity's isAllCheckBoxHidden.
     */
    @Override
    public void setAdapter(List mDatas, Context context) {
        this.adapter = new CommDocNetdicAdapter(context, mDatas);
        ((IDocNetdicTreeView) netdicFragmentView).getScanTreeView()
                .setAdapter(adapter);
        // Create actions are offered only when orgPower holds at least one entry; null and empty
        // both count as none.
        if (null != orgPower && orgPower.size() > 0) {  //应该是orgpower的文件下创建文件
            adapter.setHaveCreate(true);
        } else {
            adapter.setHaveCreate(false);
        }
        adapter.setAllSendFile(((AgencyDocNetdicFragment) netdicFragmentView).isAllSendFile);
        // Checkboxes start visible exactly in send-file mode.
        adapter.setIsCheckedVisible(((IDocNetdicTreeView) netdicFragmentView).isSendFile());
        adapter.setIsSendFile(((IDocNetdicTreeView) netdicFragmentView).isSendFile());
        adapter.setPrentFolderType(FolderContants.FOLDER_TYPE_AGENCY);//在部门里面属于部门的id
        adapter.setDepartLeaveFile(isDepartLeaveFile);
        ((IDocNetdicTreeView) netdicFragmentView).setUploadTvVisibleByLeave(isDepartLeaveFile);
        adapter.setItemClickInterface(this);
        ((IDocNetdicTreeView) netdicFragmentView).getScanTreeView().setOnItemClickListener(this);
        adapter.setmBoxClickLisnter(this);
        // A false isAllCheckBoxHidden means selection mode is on, so it is reapplied here; inside
        // this block setHaveCreate therefore gets false and setIsCheckedVisible gets true.
        if (!((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden) {
            //说明是发邮件或者发站内信，则状态是变了
            if (((IDocNetdicTreeView) netdicFragmentView).isSendFile()) {
                adapter.setHaveCreate(((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
                adapter.setAllCheckedBoxVisible();
                adapter.setIsCheckedVisible(!((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
                // isSendFile() is true in this branch, so the adapter's send-file flag turns
                // false.
                adapter.setIsSendFile(!((IDocNetdicTreeView) netdicFragmentView).isSendFile());
            } else if (null != orgPower && orgPower.size() > 0) {
                adapter.setHaveCreate(((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
                adapter.setAllCheckedBoxVisible();
                adapter.setIsCheckedVisible(!((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
                // isSendFile() is false in this branch, so the adapter's send-file flag turns true
                // and select-delete is switched on.
                adapter.setIsSendFile(!((IDocNetdicTreeView) netdicFragmentView).isSendFile());
                adapter.setSelectDelete(!((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden);
            }
            ((IDocNetdicTreeView) netdicFragmentView).setUploadTvVisibleByLeave(true);
        }
    }

    /**
     * Acts only once an adapter exists and orgPower is non-empty. isVisible true shows create and
     * hides checkboxes and select-delete; false does the reverse. The value is stored as the
     * activity's isAllCheckBoxHidden, which setAdapter reads to restore the mode after a rebuild.
     */
    @Override
    public void selectAnyThing(boolean isVisible) {
        if (null != adapter) {
            if (null != orgPower && orgPower.size() > 0) {
                adapter.setPrentFolderType(FolderContants.FOLDER_TYPE_AGENCY);//在部门里面属于部门的id
                adapter.setHaveCreate(isVisible);
                adapter.setAllCheckedBoxVisible();
                adapter.setIsCheckedVisible(!isVisible);
                adapter.setIsSendFile(((IDocNetdicTreeView) netdicFragmentView).isSendFile());
                adapter.setSelectDelete(!isVisible);
                ((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden = isVisible;
            }
        }
    }

    /**
     * Three paths: toggle a file's check while checkboxes show, toggle any item while org-power
     * selection is on, or otherwise browse into a folder or open a file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position); //获取点击的item对象
        if (null != obj && obj instanceof DocNetdicBean) {
            DocNetdicBean bean = (DocNetdicBean) obj;
            if (bean != null && adapter.isCheckedVisible() && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {
                bean.isChecked = !bean.isChecked;
                adapter.notifyDataSetChanged();
                // Reports the toggle with the whole list after isChecked has already flipped.
                onBoxSelectBox(position, adapter.getBeanList());
            } else if (!((DocNetdicListActivity) ((IDocNetdicTreeView) netdicFragmentView).getBaseActivity()).isAllCheckBoxHidden
                    && null != orgPower && orgPower.size() > 0) {
                bean.isChecked = bean.isChecked ? false : true;
                adapter.notifyDataSetChanged();
                onBoxSelectBox(position, adapter.getBeanList());
            } else {
                if (page == null) {
                    page = new Page();
                }
                // Paging restarts at 0 before either a folder listing or a file open.
                page.setBegin(0);
                if (bean != null && bean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FOLDER + "")) { //默认走的文件夹的路线
                    // The folder is pushed onto tablist before its contents are requested and the
                    // tab column is rebuilt.
                    tablist.add(bean);
                    getAllDocs(netdicFragmentView.getFolderType(), bean.fId);
                    ((IDocNetdicTreeView) netdicFragmentView).getScanTreeView().initTabColumn();
                } else {
                    // Files without an fId are ignored; with org power the file opens directly,
                    // otherwise the current user's power on it is requested.
                    if (!TextUtils.isEmpty(bean.fId)) {  //查询文件的权限ID
                        if (null != orgPower && orgPower.size() > 0) {
                            toReadOnLineActivityBy(bean, context);
                        } else {
                            netdicModel.queryFileUserPower(FolderContants.REQUESTFLAG_FILEPOWER_ACTIVITY_AGENCY, bean.fId, VPClient.getUserId() + "", "");
                        }
                    }
                }
            }
        }
    }


    /**
     * scanTreeViewComplete runs first, so it happens even for null or empty data. The creator
     * opens the file with no power check; anyone else needs a power whose powerType equals the
     * read type, ignoring case, or gets a no-power toast. Example: one other entry plus one read
     * entry sets flag and opens; an empty list shows the toast.
     */
    @Override
    public void queryFileUserPowerSuccess(HashMap<String, Object> data) {
        scanTreeViewComplete();
        if (null != data && data.size() > 0) {
            List<WpFilePower> powers=(List<WpFilePower>) data.get("power");
            List deptPower=(List)data.get("deptPower");
            List orgPower=(List)data.get("orgPower");
            WpFilesData wpFileses=(WpFilesData)data.get("file");
            if (null!=wpFileses){
                if (wpFileses.createdBy==VPClient.getUserId()) {
                    toReadOnLineActivity(wpFileses, context);
                }else {
                    if (powers.size()>0){
                        boolean flag=false;
                        for (WpFilePower power:powers) {
                            if (null!=power && power.powerType.equalsIgnoreCase(FolderContants.FILE_POWER_TYPE_READ)){
                                flag=true;
                            }
                        }
                        if (flag){
                            if (null != wpFileses) {
                                toReadOnLineActivity(wpFileses, context);
                            }
                        }else{
                            ToastUtils.showShortToastCenter(context.getString(R.string.netdic_have_no_power_to_read));
                        }
                    }else{
                        ToastUtils.showShortToastCenter(context.getString(R.string.netdic_have_no_power_to_read));
                    }
                }
            }
        }
    }
    /**
     * isCreate is true only when orgPower is non-empty. A folderId of "-1" is the root, so the
     * shared fName field is overwritten with the root label and stays so. The result returns to
     * the activity under UPLOAD_FILE_CODE.
     */
    @Override
    public void toUploadActivity() {
        boolean isCreate = false;
        if (orgPower.size() > 0) {
            isCreate = true;
        }
        Intent intent = new Intent(context, NetdicFilePickerActivity.class);
        intent.putExtra("type", netdicFragmentView.getFolderType());
        intent.putExtra("dept", netdicFragmentView.getDeptValues());
        intent.putExtra("orgId", VPClient.getInstance().getCurrentUserOrgId());
        intent.putExtra("folderId", folderId);
        intent.putExtra("isCreate", isCreate);
        if (folderId.equalsIgnoreCase("-1")) {
            fName = context.getString(R.string.netdic_root_path_str);
        }
        intent.putExtra("fName", fName);
        ((BaseActivity) context).startActivityForResult(intent, FolderContants.UPLOAD_FILE_CODE);
    }
}
