/*
 * Edits who may read or download a netdisc file or folder. A click records the permission type in
 * powerType and asks the model for the current holders. queryUserPowerByFileSuccess turns those
 * holders into group members and departments, then opens the contact picker with them preselected,
 * using request code 291 or 292 according to that type. dealActivityResult maps the code back to
 * the type, and dealWithPower splits the picked contacts into user and department ids and saves
 * them for the item the view currently shows.
 */
package com.dorlaria.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.bean.PowerPersonBean;
import com.dorlaria.bean.powersExtBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.model.IDocPowerModel;
import com.dorlaria.model.impl.DocPowerModel;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocPowerPresenter;
import com.dorlaria.util.FolderContants;
import com.dorlaria.view.IDocPowerView;
import com.dorlaria.view.ui.NetdicSelectContactActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocPowerPresenter implements IDocPowerPresenter {
    private IDocPowerView powerView;
    private Context context;
    private IDocPowerModel powerModel;
    /**
     * These request codes link the picker opened by createGroup to the branch of
     * dealActivityResult that handles its result.
     */
    public final int DOWN_LOAD_POWER_CODE = 291;
    public final int READ_POWER_CODE = 292;
    /**
     * Rebuilt on each query success and handed to the picker as its preselection.
     */
    protected List<MpGroupMembers> memberList=null;
    protected List<MpDepartments> deptList=null;
    /**
     * Written by onClick before the query, so the success callback knows which picker request code
     * to use.
     */
    protected String powerType="";

    @Override
    public void attachView(IDocPowerView powerView, Context context) {
        this.powerView = powerView;
        this.context = context;
        powerModel = new DocPowerModel();
    }

    @Override
    public void onClick(View v) {
        DocNetdicBean docNetdicBean = powerView.getDocNetdicBeanDatas();
        // Any clicked view other than the download row is treated as the read permission;
        // powerType is set even when no bean is shown, but in that case no query is sent.
        if (v.getId() == R.id.deal_down_load_power_rl) {
            powerType=FolderContants.FILE_POWER_TYPE_DOWN_LOAD;
            //下载
            if (docNetdicBean != null) {
                queryUserPowerByFile(docNetdicBean.fId, FolderContants.FILE_POWER_TYPE_DOWN_LOAD);
            }
        } else {
            //只读权限
            powerType=FolderContants.FILE_POWER_TYPE_READ;
            if (docNetdicBean != null) {
                queryUserPowerByFile(docNetdicBean.fId, FolderContants.FILE_POWER_TYPE_READ);
            }
        }
    }

    @Override
    public void queryUserPowerByFile(String fileId, String type) {
        powerModel.queryUserPowerByFile(fileId, type);
    }

    public void createGroup(Activity mActivity, int selectCode, String source, List<MpGroupMembers> memList, List<MpDepartments> deptList) {
        // Nothing opens without an activity or with a negative request code.
        if (mActivity != null && selectCode >= 0) {
            Intent mIntent = new Intent(mActivity, NetdicSelectContactActivity.class);
            mIntent.putExtra("selectParent", false);
            mIntent.putExtra("groupType", "ORG");
            mIntent.putExtra("pageTitle", new String[]{mActivity.getString(com.dorlaria.R.string.organizational_structure)});
            mIntent.putExtra("fragmentFullName", new String[]{FolderContants.TAG_NETDIC_ORG_FRAGMENT_FULL_NAME});
            mIntent.putExtra("list", (Serializable) memList);
            mIntent.putExtra("deptlist", (Serializable) deptList);
            // getSelectedItem adds preselected user ids under "EMP", and getSelectedItemDept adds
            // department ids under "DEPT", each as a long array.
            mIntent = getSelectedItem(mIntent, source, memList);
            mIntent = getSelectedItemDept(mIntent, source, deptList);
            mActivity.startActivityForResult(mIntent, selectCode);
        }
    }

    /**
     * 权限设置 requestCode  292只读 291下载
     */
    @Override
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are handled, and a result with no "contact" extra does nothing;
        // resultCode is not read.
        if (DOWN_LOAD_POWER_CODE == requestCode) {
            if (data != null && data.hasExtra("contact")) {
                List<SelectedModel> contact = (List<SelectedModel>) data.getSerializableExtra("contact");
                dealWithPower(contact, FolderContants.FILE_POWER_TYPE_DOWN_LOAD);

            }
        } else if (READ_POWER_CODE == requestCode) {
            if (data != null && data.hasExtra("contact")) {
                List<SelectedModel> contact = (List<SelectedModel>) data.getSerializableExtra("contact");
                dealWithPower(contact, FolderContants.FILE_POWER_TYPE_READ);

            }
        }
    }

    /**
     * type  类型1是只读权限，type 为“2”是下载权限
     */
    private void dealWithPower(List<SelectedModel> contact, String type) {
        //处理数据
        List<String> userIds = new ArrayList<>();
        // Contacts typed "EMP" (any case) contribute their contact id, and all others their model
        // id as a department; null entries are skipped. For example, EMP 5 and DEPT 7 give userIds
        // ["5"] and deptIds ["7"].
        List<String> deptIds = new ArrayList<>();
        if (contact != null && contact.size() > 0) {
            for (SelectedModel model : contact) {
                if (model != null) {
                    if ("EMP".equalsIgnoreCase(model.getType())) {
                        userIds.add(model.getContactId() + "");
                    } else {
                        deptIds.add(model.getModelId() + "");
                    }
                }
            }
        }

        //文件还是文件夹
        List<String> folderIds = new ArrayList<>();
        // The shown item goes into fileIds when its fType matches FILE_TYPE_NETDIC_FILE and into
        // folderIds otherwise, so one of the two lists stays empty.
        List<String> fileIds = new ArrayList<>();
        DocNetdicBean doneNetBean = powerView.getDocNetdicBeanDatas();
        if (doneNetBean != null) {
            if (doneNetBean.fType.equalsIgnoreCase(FolderContants.FILE_TYPE_NETDIC_FILE + "")) {
                fileIds.add(doneNetBean.fId);
            } else {
                folderIds.add(doneNetBean.fId);
            }
            // Nothing is saved when the view shows no item; an empty selection is still sent, with
            // empty user and department lists.
            powerModel.saveFilePowerByUser(VPClient.getUserId() + "", type, userIds,
                    fileIds, powerView.getFolderType() + "", folderIds, deptIds);
        }

    }

    @Override
    public void queryUserPowerByFileSuccess(HashMap<String, Object> map) {
        if (map != null && map.size() > 0) {
            // The "USER" and "DEPT" sourceCode tags set below are what getSelectedItem and
            // getSelectedItemDept filter on.
            List<PowerPersonBean> powers = (List<PowerPersonBean>) map.get("powers");
            List<powersExtBean> powersExt = (List<powersExtBean>) map.get("powersExt");
            memberList = new ArrayList<>();
            deptList = new ArrayList<>();
            // Null entries are skipped; null lists leave memberList and deptList empty, but the
            // picker still opens.
            if (powers != null && powers.size() > 0) {
                for (PowerPersonBean m : powers) {
                    if (m != null) {
                        MpGroupMembers member = new MpGroupMembers();
                        member.sourceCode="USER";
                        member.sourceId=m.userId;
                        member.memberName=m.userName;
                        memberList.add(member);
                    }
                }
            }
            //部门
            if ( powersExt!= null && powersExt.size() > 0) {
                for (powersExtBean m : powersExt) {
                    if (m != null) {
                        MpDepartments member = new MpDepartments();
                        member.sourceCode="DEPT";
                        // Long.parseLong throws NumberFormatException if deptId is not a plain
                        // decimal number.
                        member.deptId=Long.parseLong(m.deptId);
                        member.deptName=m.deptName;
                        deptList.add(member);
                    }
                }
            }
            // Any powerType other than FILE_POWER_TYPE_DOWN_LOAD opens the picker with the
            // read-permission code.
            if(powerType.equalsIgnoreCase(FolderContants.FILE_POWER_TYPE_DOWN_LOAD)){
                // The cast requires the context to be a BaseActivity.
                createGroup((BaseActivity) context, DOWN_LOAD_POWER_CODE, "ORG", memberList,deptList);
            }else{
                createGroup((BaseActivity) context, READ_POWER_CODE, "ORG", memberList,deptList);
            }

        }
    }
    /**
     * Keeps only members tagged "USER" with a positive id, and only when source is "ORG"; for
     * example, sourceIds 12 and 0 yield "EMP" = [12]. With no match no extra is added. The passed
     * intent is returned, or a new one when null was given.
     */
    public Intent getSelectedItem(Intent mIntent, String source, List<MpGroupMembers> members) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        if (members != null && members.size() >= 0) {
            List<Long> userIds = new ArrayList<Long>();
            List<Long> deptIds = new ArrayList<Long>();
            List<Long> empIds = new ArrayList<Long>();
            for (int i = 0; i < members.size(); i++) {
                MpGroupMembers member = members.get(i);
                if (source.equalsIgnoreCase("ORG")) {
                    if (member.sourceCode != null && member.sourceCode.equals("USER")) {
                        // Zero or negative ids are dropped here.
                        long id = Long.valueOf(member.sourceId);
                        if (id > 0) {
                            empIds.add(id);
                        }
                    }
                }
            }
            if (userIds.size() > 0) {
                long[] ids = new long[userIds.size()];
                for (int i = 0; i < userIds.size(); i++) {
                    ids[i] = Long.valueOf(userIds.get(i));
                }
                mIntent.putExtra("USER", ids);
            }
            if (deptIds.size() > 0) {
                long[] ids = new long[deptIds.size()];
                for (int i = 0; i < deptIds.size(); i++) {
                    ids[i] = deptIds.get(i);
                }
                mIntent.putExtra("DEPT", ids);
            }
            if (empIds.size() > 0) {
                long[] ids = new long[empIds.size()];
                for (int i = 0; i < empIds.size(); i++) {
                    ids[i] = empIds.get(i);
                }
                mIntent.putExtra("EMP", ids);
            }
        }

        return mIntent;
    }

    /**
     * Applies the same filtering to departments tagged "DEPT" with source "ORG": deptIds 3 and 0
     * yield "DEPT" = [3], and with no match no extra is added.
     */
    public Intent getSelectedItemDept(Intent mIntent, String source, List<MpDepartments> members) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        if (members != null && members.size() >= 0) {
            List<Long> userIds = new ArrayList<Long>();
            List<Long> deptIds = new ArrayList<Long>();
            List<Long> empIds = new ArrayList<Long>();
            for (int i = 0; i < members.size(); i++) {
                MpDepartments member = members.get(i);
                if (source.equalsIgnoreCase("ORG")) {
                    if (member.sourceCode != null && member.sourceCode.equals("DEPT")) {
                        long id = Long.valueOf(member.deptId);
                        if (id > 0) {
                            empIds.add(id);
                        }
                    }
                }
            }
            if (userIds.size() > 0) {
                long[] ids = new long[userIds.size()];
                for (int i = 0; i < userIds.size(); i++) {
                    ids[i] = Long.valueOf(userIds.get(i));
                }
                mIntent.putExtra("USER", ids);
            }
            if (deptIds.size() > 0) {
                long[] ids = new long[deptIds.size()];
                for (int i = 0; i < deptIds.size(); i++) {
                    ids[i] = deptIds.get(i);
                }
                mIntent.putExtra("DEPT", ids);
            }
            if (empIds.size() > 0) {
                long[] ids = new long[empIds.size()];
                for (int i = 0; i < empIds.size(); i++) {
                    ids[i] = empIds.get(i);
                }
                mIntent.putExtra("DEPT", ids);
            }
        }

        return mIntent;
    }
}
