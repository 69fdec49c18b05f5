/*
 * Handles taps in an organization and department picker list used for meetings. Tapping an
 * organization makes it the current one and rebuilds the tabs and the department and employee
 * tree. Tapping a department either shows a warning in a single reused Snackbar, or adds the
 * department as a tab, refreshes the tab row and queries that department's children under the
 * current organization.
 */
package com.dorlaria.meeting.activity;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.fragment.TagOrgFragment;

/**
 * @desc 选择部门
 */
public class MeetingTagOrgFragment extends TagOrgFragment {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item does nothing, but any other item resets the paging state here, even one that
        // is neither an organization nor a department.
        Object object = parent.getItemAtPosition(position);
        if (object != null) {
            clear = true;
            initPageBegin();

            // 点击的是单位
            if (object instanceof MpOrgs) {
                org = (MpOrgs) object;
                if (isSelectMutilOrgs()) {
                    // 多个单位选择情况下
                    initTabAndQueryDeptAndEmployeeTree();
                } else {
                    // 单个单位选择情况下
                    initTabAndQueryDeptAndEmployeeTree();
                }
                // 点击的是部门目录树
            } else if (object instanceof MpDepartments) {
                // The Snackbar is created once with empty text and kept; each warning below sets
                // its own text before showing it.
                if (snackbar == null) {
                    snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (snackbar != null && snackbar.isShown()) {
                                snackbar.dismiss();
                            }
                        }
                    });
                }
                MpDepartments dep = (MpDepartments) object;
                // A department already chosen through the outside parameters only triggers the
                // warning and is never opened.
                if (adapter.parentHasExistFromOutsideParams(dep.deptId)) {
                    if (snackbar != null) {
                        snackbar.setText(getString(R.string.emp_has_selected_click_tip));
                        snackbar.show();
                    }
                } else {
                    if (adapter.isSelectParent()) {
                        // In parent-selection mode, a department that is already selected is not
                        // opened; only the reminder is shown.
                        if (!isParentSelected(dep.deptId)) {
                            tabs.add(dep);
                            // 刷新tab列表
                            scanTreeView.initTabColumn();
                            // This uses org.orgId, so an organization must have been set, for
                            // example by an earlier organization tap, before any department can be
                            // opened.
                            queryDeptAndEmployeeTree(org.orgId, dep.deptId, true);
                        } else {
                            // 部门已经添加
                            if (snackbar != null) {
                                snackbar.setText(getString(R.string.emp_selected_click_tip));
                                snackbar.show();
                            }
                        }
                    } else {
                        // Without parent-selection mode every department tap opens it, even if it
                        // was selected before.
                        tabs.add(dep);
                        // 刷新tab列表
                        scanTreeView.initTabColumn();
                        queryDeptAndEmployeeTree(org.orgId, dep.deptId, true);
                    }
                }
            }
        }
    }
}
