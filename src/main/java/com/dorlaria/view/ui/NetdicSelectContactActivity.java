/*
 * Lets the user pick contacts, employees, group members and departments, preselecting the group
 * members and departments passed in through the launching intent, and returns every chosen item as
 * a list of SelectedModel in the activity result. Selection state lives in childMap, keyed by id,
 * and is mirrored in horizontalData, the strip of chosen items. initUI reads the "list" and
 * "deptlist" extras and then calls initSelete. initSelete adds each preset item with presetting
 * set, so a limit of one does not close the screen during preselection. addSelectChildItem skips
 * ids already in childMap before appending to the strip. The base class's dept id array answers
 * parentHasExistFromOutsideParams, and removeParentHasExistFromOutsideParams zeroes matching slots
 * in it.
 */
package com.dorlaria.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.beans.SelectedModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetdicSelectContactActivity extends SelectContactActivity {
    /**
     * Preselected group members from the "list" extra. The field stays null when the extra is
     * absent, and initSelete then skips it.
     */
    protected List<MpGroupMembers> list;
    protected List<MpDepartments> deptList;
    /**
     * True only while initSelete runs. addSelectChildItem reads it so that a single-choice limit
     * does not press the sure button for preset items.
     */
    private boolean presetting;

    @Override
    protected void initUI(){
        super.initUI();

        // The extras are read after the base setup and before initSelete, which is the only method
        // here that reads list and deptList.
        Intent intent = getIntent();
        if(intent.hasExtra("list")){
            // The cast is unchecked: only the outer List type is checked at runtime, so an element
            // of another type fails later, when the loop in initSelete casts it.
            list = (List<MpGroupMembers>) intent.getSerializableExtra("list");
        }
        if(intent.hasExtra("deptlist")){
            deptList = (List<MpDepartments>) intent.getSerializableExtra("deptlist");
        }

        initSelete();
    }

    private void initSelete(){
        presetting = true;
        if(null != list){
            for (MpGroupMembers member : list) {
                // The member's sourceId is a string parsed to a long id. A non-numeric value
                // throws NumberFormatException and stops initUI. Preset items pass refresh as
                // false.
                addSelectChildItem(Long.parseLong(member.sourceId),member,false);
            }
        }
        if(null != deptList){
            for (MpDepartments mpDepartments : deptList) {
                addSelectChildItem(mpDepartments.deptId,mpDepartments,false);
            }
        }
        presetting = false;
    }

    @Override
    public boolean childHasExistFromOutsideParams(long bindId) {
        // Ids of zero or below never count as existing, and a null childMap means nothing is
        // selected.
        if(bindId > 0 && childMap != null) {
            return childMap.containsKey(bindId);
        }
        return false;
    }

    @Override
    public void addSelectChildItem(long id, final Object item, boolean refresh) {
        // Non-positive ids and null items are ignored. For example, calling addSelectChildItem(42,
        // emp, true) twice returns at the duplicate check on the second call, leaving the strip
        // unchanged. When childMap is null, the item still reaches the strip with no duplicate
        // check.
        if(id > 0 && item != null) {
            if(childMap != null) {
                if(childMap.containsKey(id)) {
                    return;
                } else {
                    childMap.put(id, item);
                }
            }
            // With a limit of one, a single add outside preselection confirms at once through the
            // sure button, which sets the result and finishes the activity.
            if(getSelectNumsLimit() == 1 && !presetting) {
                btnSure.performClick();
            } else {
                horizontalListViewAddData(item, refresh);
            }
        }
    }

    @Override
    protected void horizontalListViewAddData(Object data, boolean refresh) {
        // The item is added only when the item, the list and the adapter all exist. The whole list
        // is then handed back to the adapter, and the bottom bar is refreshed.
        if(data != null && horizontalData != null && horizontalAdapter != null) {
            horizontalData.add(data);
            horizontalAdapter.refreshData(horizontalData);
            showBottomAndRefreshUI(refresh);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Child entries become SelectedModel by type, departments as "DEPT", and other types are
        // skipped. Parent entries follow, and only departments are kept, as "DEPT" with no
        // contact id or avatar.
        if(id == R.id.btn_sure) {
            List<SelectedModel> data = new ArrayList<>();
            Set<Map.Entry<Long,Object>> set = getChildMap().entrySet();
            for (Map.Entry<Long, Object> entry :
                    set) {
                Object obj = entry.getValue();
                // MpContactsV keeps its own contactType, while MpEmployeeUserV and MpGroupMembers
                // are both typed "EMP".
                if (obj instanceof MpContactsV) {
                    MpContactsV mpContactsV = (MpContactsV) obj;
                    SelectedModel model = new SelectedModel();
                    model.setAvatar(mpContactsV.contactAvatar);
                    model.setContactId(mpContactsV.contactSourceId);
                    model.setType(mpContactsV.contactType);
                    model.setName(mpContactsV.contactName);
                    model.setModelId(mpContactsV.contactId);
                    data.add(model);

                } else if (obj instanceof MpEmployeeUserV) {
                    MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV) obj;
                    SelectedModel model = new SelectedModel();
                    model.setAvatar(mpEmployeeUserV.avatar);
                    model.setContactId(mpEmployeeUserV.userId);
                    model.setType("EMP");
                    model.setModelId(mpEmployeeUserV.employeeId);
                    model.setName(mpEmployeeUserV.userName);
                    data.add(model);

                }else if(obj instanceof MpGroupMembers){
                    MpGroupMembers mpGroupMembers = (MpGroupMembers) obj;
                    SelectedModel model = new SelectedModel();
                    model.setAvatar(mpGroupMembers.memberAvatar);
                    // For group members, the string sourceId serves as both the contact id and the
                    // model id. A non-numeric value throws here and no result is set.
                    model.setContactId(Long.parseLong(mpGroupMembers.sourceId));
                    model.setType("EMP");
                    model.setModelId(Long.parseLong(mpGroupMembers.sourceId));
                    model.setName(mpGroupMembers.memberName);
                    data.add(model);
                } else if (obj instanceof MpDepartments) {
                    MpDepartments mpDepartments = (MpDepartments) obj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setModelId(mpDepartments.deptId);
                    selectedModel.setType("DEPT");
                    selectedModel.setName(mpDepartments.deptName);
                    data.add(selectedModel);
                }
            }
            set = getParentMap().entrySet();
            for (Map.Entry<Long, Object> entry :
                    set) {
                Object obj = entry.getValue();
                if (obj instanceof MpDepartments) {
                    MpDepartments mpDepartments = (MpDepartments) obj;
                    SelectedModel selectedModel = new SelectedModel();
                    selectedModel.setModelId(mpDepartments.deptId);
                    selectedModel.setType("DEPT");
                    selectedModel.setName(mpDepartments.deptName);
                    data.add(selectedModel);
                }
            }

            // The result always carries the list under "contact" and "orgId". It carries
            // "groupType" only when that value is non-empty. The Serializable cast holds because
            // data is an ArrayList.
            Intent intent = new Intent();
            intent.putExtra("contact", (Serializable) data);
            if (!TextUtils.isEmpty(groupType)) {
                intent.putExtra("groupType", groupType);
            }
            intent.putExtra("orgId", orgId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void horizontalListViewRemoveData(Object data, boolean refresh) {
        if(data != null && horizontalData != null && horizontalAdapter != null) {
            // The loop removes only the first strip entry that matches the removed item and then
            // breaks. Matching is by id, not by identity. A contact matches another contact by
            // contactId, or matches an employee whose userId equals its contactSourceId.
            for(int i = 0; i < horizontalData.size(); i++) {
                if(data instanceof MpContactsV) {
                    Object contact = horizontalData.get(i);
                    if(contact != null) {
                        MpContactsV removeData = (MpContactsV) data;
                        if (contact instanceof MpContactsV) {
                            MpContactsV cont = (MpContactsV)contact;
                            if(cont.contactId == removeData.contactId) {
                                horizontalData.remove(i);
                                break;
                            }
                        } else if(contact instanceof MpEmployeeUserV) {
                            MpEmployeeUserV cont = (MpEmployeeUserV) contact;
                            if(cont.userId == removeData.contactSourceId) {
                                horizontalData.remove(i);
                                break;
                            }
                        }
                    }
                } else if(data instanceof MpDepartments) {
                    Object contact = horizontalData.get(i);
                    if(contact != null && contact instanceof MpDepartments) {
                        MpDepartments mp = (MpDepartments) contact;
                        MpDepartments removeData = (MpDepartments) data;
                        if(mp.deptId == removeData.deptId) {
                            horizontalData.remove(i);
                            break;
                        }
                    }
                } else if(data instanceof MpEmployeeUserV) {
                    Object contact = horizontalData.get(i);
                    if(contact != null) {
                        MpEmployeeUserV removeData = (MpEmployeeUserV) data;
                        if (contact instanceof MpEmployeeUserV) {
                            MpEmployeeUserV cont = (MpEmployeeUserV)contact;
                            if(cont.userId == removeData.userId) {
                                horizontalData.remove(i);
                                break;
                            }
                        } else if(contact instanceof MpContactsV) {
                            MpContactsV cont = (MpContactsV) contact;
                            if(cont.contactSourceId == removeData.userId) {
                                horizontalData.remove(i);
                                break;
                            }
                        }else if(contact instanceof MpGroupMembers){
                            MpGroupMembers cont = (MpGroupMembers) contact;
                            if (cont.sourceId.equalsIgnoreCase(removeData.userId+"")){
                                horizontalData.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            // The adapter is refreshed and the bottom bar updated even when no entry matched.
            horizontalAdapter.refreshData(horizontalData);
            showBottomAndRefreshUI(refresh);
        }
    }

    @Override
    protected void showBottomAndRefreshUI(boolean refesh) {
        // After the base refresh, the bottom bar is made visible whenever it exists. When the
        // strip is empty, the sure button text is formatted from btn_sure_num with a count of 0
        // and rendered as HTML.
        super.showBottomAndRefreshUI(refesh);

        if(llBottom != null) {
            if(horizontalData != null && horizontalData.size() == 0) {
                if(btnSure != null) {
                    btnSure.setText(Html.fromHtml(getString(R.string.btn_sure_num,horizontalData.size())));
                }
            }
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearSelectedData() {
        // After the base class clears the selection, the bottom bar stays visible.
        super.clearSelectedData();

        if(llBottom != null) {
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean parentHasExistFromOutsideParams(long deptId) {
        boolean exist = false;
        // A linear scan of the preset department ids. A null or empty array gives false.
        if(dept != null && dept.length > 0) {
            for(long id:dept) {
                if(id == deptId) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    public void removeParentHasExistFromOutsideParams(long deptId) {
        // Every matching slot is overwritten with 0 rather than removed, so the array keeps its
        // length and later lookups for that department id return false.
        if(dept != null && dept.length > 0) {
            for(int i = 0; i < dept.length; i++) {
                long id = dept[i];
                if(id == deptId) {
                    dept[i] = 0;
                }
            }
        }
    }
}
