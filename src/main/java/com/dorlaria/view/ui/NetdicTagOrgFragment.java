/*
 * Shows a tag-based organisation tree in which check boxes select employees, departments and orgs,
 * and rows drill down into the tree. initUI swaps in NetdicTagScanTreeAdapter, which holds this
 * fragment. Checking an employee adds a child keyed by userId, and checking a department or org
 * adds a parent keyed by deptId or orgId. Unchecking removes the item and, for departments, also
 * clears the id from the hosting NetdicSelectContactActivity's preset list. Clicking an org row
 * reloads the tree. Clicking a department row adds a tab and queries its children, unless the
 * department is already selected or is preset from outside, in which case a snackbar tip appears.
 */
package com.dorlaria.view.ui;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dorlaria.R;
import com.dorlaria.adapter.NetdicTagScanTreeAdapter;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.fragment.TagOrgFragment;
import com.dorlaria.contact.widget.ScanTreeView;

/**
 * 描述： 标签组织构架Fragment
 */

public class NetdicTagOrgFragment extends TagOrgFragment {
    @Override
    protected void initUI(View view) {
        // initUI does not call the base initUI, so it builds every view itself. The adapter is
        // given this fragment and uses it as its click listener, so its callbacks reach this
        // fragment.
        scanTreeView = (ScanTreeView) view.findViewById(R.id.view_scan_tree);
        scanTreeView.setScanTreeListener(this);
        imgNoData = (ImageView) view.findViewById(R.id.img_no_data);
        adapter = new NetdicTagScanTreeAdapter(getActivity(), data);
        scanTreeView.setAdapter(adapter);
        ((NetdicTagScanTreeAdapter)adapter).setBaseFragment(this);
        adapter.setOnClickListener(this);
    }

    /**
     * 外部调用添加员工
     */

    public void checkFromOutSie(MpEmployeeUserV emp, CheckBox cb) {
        // Lets code outside the tree toggle an employee through the same add and remove path as a
        // check box in the list, with the check box state deciding the direction. After an add,
        // the right menu shows whether all items are selected. After a removal, it always shows
        // select-all as false.
        if (cb.isChecked()) {
            addSelectChildItem(emp.userId, emp, true);
            showRightMenu(true, isSelectAll());
        } else {
            removeSelectChildItem(emp.userId, emp, true);
            showRightMenu(true, false);
        }
    }

    @Override
    protected void onCheckBoxClick(CheckBox cb) {
        // The check box tag holds the row's bean. A null tag or a tag of any other type is
        // ignored.
        Object obj = cb.getTag();
        if (obj != null) {
            if (obj instanceof MpEmployeeUserV) {
                MpEmployeeUserV emp = (MpEmployeeUserV) obj;
                if (cb.isChecked()) {
                    addSelectChildItem(emp.userId, emp, true);
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectChildItem(emp.userId, emp, true);
                    showRightMenu(true, false);
                }
            } else if (obj instanceof MpDepartments) {
                MpDepartments dept = (MpDepartments) obj;
                if (cb.isChecked()) {
                    addSelectParentItem(dept.deptId, dept, true);
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectParentItem(dept.deptId, dept, true);
                    showRightMenu(true, false);
                    // Unchecking also clears the department from the hosting activity's preset id
                    // array, so that activity's parentHasExistFromOutsideParams stops reporting
                    // it.
                    removerParentHasExistFromOutsideParams(dept.deptId);
                }
            } else if (obj instanceof MpOrgs) {
                MpOrgs org = (MpOrgs) obj;
                if (cb.isChecked()) {
                    addSelectParentItem(org.orgId, org, true);
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectParentItem(org.orgId, org, true);
                    showRightMenu(true, false);
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if(obj != null) {
            // Any row click sets clear and resets paging before a new query starts.
            clear = true;
            initPageBegin();
            if(obj instanceof MpOrgs) {
                org = (MpOrgs) obj;
                // An org that is already selected is not reopened.
                if(!isParentSelected(org.orgId)) {
                    if(isSelectMutilOrgs()) {
                        initTabAndQueryDeptAndEmployeeTree();
                    } else {
                        if(preOrgName.equals(org.orgName)) {
                            initTabAndQueryDeptAndEmployeeTree();
                        } else {
                            initTabAndQueryDeptAndEmployeeTree();
                        }
                    }
                }
            } else if(obj instanceof MpDepartments) {
                // The snackbar is created once, anchored to the first clicked department view,
                // with an action that dismisses it. Later clicks reuse it and change only its
                // text.
                if(snackbar == null) {
                    snackbar = Snackbar.make(view,"",Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(snackbar != null && snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                    });
                }
                MpDepartments dept = (MpDepartments) obj;
                // A selected department is not opened, and one preset from outside shows a tip
                // instead of drilling in.
                if(!isParentSelected(dept.deptId)) {
                    if(adapter.parentHasExistFromOutsideParams(dept.deptId)) {
                        if(snackbar != null) {
                            snackbar.setText(getString(R.string.emp_has_selected_click_tip));
                            snackbar.show();
                        }
                    } else {
                        if (adapter.isSelectParent()) {
                            if (isParentSelected(dept.deptId)) {
                                if(snackbar != null) {
                                    snackbar.setText(getString(R.string.emp_selected_click_tip));
                                    snackbar.show();
                                }
                            } else {
                                // Drilling down pushes the department as a tab, rebuilds the tab
                                // column, and queries that department's children within the org
                                // from the last org click.
                                tabs.add(dept);
                                scanTreeView.initTabColumn();
                                queryDeptAndEmployeeTree(org.orgId, dept.deptId, true);
                            }
                        } else {
                            tabs.add(dept);
                            scanTreeView.initTabColumn();
                            queryDeptAndEmployeeTree(org.orgId, dept.deptId, true);
                        }
                    }
                }
            }
        }
    }

    protected void removerParentHasExistFromOutsideParams(long deptId) {
        // This acts only when the fragment is attached to a NetdicSelectContactActivity.
        // Otherwise, including before attachment when getActivity is null, it does nothing.
        if(getActivity() != null && getActivity() instanceof NetdicSelectContactActivity) {
            NetdicSelectContactActivity contactActivity = (NetdicSelectContactActivity) getActivity();
            contactActivity.removeParentHasExistFromOutsideParams(deptId);
        }
    }
}
