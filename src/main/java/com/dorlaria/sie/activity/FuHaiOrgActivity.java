/*
 * Customises the organisation browser so that employee entries carrying the signed-in user's id
 * are dropped: a search equal to the user's own name is refused with a toast, and both keyword
 * search and tree loading pass employees through clearMySelf before they join data. search resets
 * paging and the tab trail, then seachDeptAndEmployeeByToken fetches results whose handling
 * depends on the clear flag.
 */
package com.dorlaria.sie.activity;

import android.text.TextUtils;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.utils.ContactRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FuHaiOrgActivity extends OrgActivity {

    /**
     * 重写 默认把自己过滤出去
     * @param content
     */
    @Override
    public void search(String content) {
        // The comparison ignores case, so typing one's own name in any case is refused and nothing
        // is searched.
        if (!TextUtils.isEmpty(content) && content.equalsIgnoreCase(VPClient.getInstance().getCurrentUser().userName)) {
            toast(getString(R.string.search_your_can_not_yourself));
        } else {
            // clear makes the success callback replace data rather than add to it.
            clear = true;
            if (null != tablist && tablist.size() > 0) {
                // A String at the end of tablist is an earlier search term and is replaced, so the
                // trail holds at most one trailing term. Example: [dept, "foo"] searching "bar"
                // becomes [dept, "bar"].
                Object obj = tablist.get(tablist.size() - 1);
                if (obj instanceof String) {
                    tablist.remove(tablist.size() - 1);
                }
                tablist.add(content);
            } else {
                tablist.add(content);
            }
            scanTreeView.initTabColumn();

            if (page == null) {
                page = new Page();
            }
            if (deptPage == null) {
                deptPage = new Page();
            }
            // Both pagers restart at 0 so a new term fetches its first page.
            page.setBegin(0);
            deptPage.setBegin(0);
            seachDeptAndEmployeeByToken(content, true);
        }
    }

    @Override
    protected void seachDeptAndEmployeeByToken(String token, Boolean showProDialog) {
        if (showProDialog) {
            showMask();
        }
        ContactRequestUtil.seachDeptAndEmployeeByToken(
                FuHaiOrgActivity.this, VPClient.getUserId(), orgId, token, page, deptPage, "seachDeptAndEmployeeByToken",
                new ContactRequestUtil.OnSeachDeptAndEmpListener() {

                    @Override
                    public void onSuccess(List<MpDepartments> departments, List<MpEmployeeUserV> employees, Page empPage, Page deptPage) {
                        hideMask();
                        scanTreeViewComplete();

                        // Departments go to the front of data and employees to the end, so
                        // departments come before employees whether or not old data was kept.
                        if (clear) {
                            data.clear();
                        }

                        if (departments != null && departments.size() > 0) {
                            data.addAll(0, departments);
                        }
                        if (employees != null && employees.size() > 0) {
                            List<MpEmployeeUserV> list = clearMySelf(employees);
                            data.addAll(list);
                        }
                        // Only the employee pager is taken from the response, and only when one is
                        // returned.
                        if (empPage != null) {
                            page = empPage;
                        }
                        refreshData(data);
                        /**重写判断是否数据为空*/
                        if (data.size() <= 0) {
                            toast(getString(com.dorlaria.netdisc.R.string.no_data));
                        }

                    }

                    @Override
                    public void onFail(String errMsg) {
                        hideMask();
                        scanTreeViewComplete();
                        /**失败时清空数据*/
                        if (data != null) {
                            data.clear();
                            refreshData(data);
                        }
                    }
                });
    }

    /**
     * 过滤人员列表  增加过滤当前用户
     *
     * @param employees
     * @return
     */
    protected List<MpEmployeeUserV> clearMySelf(List<MpEmployeeUserV> employees) {
        // Walks backwards so removing an item does not shift the indices still to be visited; the
        // list is changed in place and returned. Example: ids [5, me, me] removes index 2, then 1,
        // leaving [5].
        for (int i = employees.size() - 1; i > -1; i--) {
            MpEmployeeUserV userV = employees.get(i);
            if (userV != null && userV.userId == VPClient.getUserId()) {
                employees.remove(i);
            }
        }

        return employees;
    }

    @Override
    public void queryDeptAndEmployeeTreeSuccess(HashMap<String, Object> response) {
        hideMask();
        scanTreeViewComplete();
        // Unlike the search callback, a missing data list is created here, and old entries are
        // kept when clear is false.
        if (data == null) {
            data = new ArrayList<>();
        } else if (clear) {
            data.clear();
        }
        if (response != null) {
            List<MpDepartments> departments = (List<MpDepartments>) response.get("depts");
            if (departments != null && departments.size() > 0) {
                data.addAll(departments);
            }
            List<MpEmployeeUserV> employeeUsers = (List<MpEmployeeUserV>) response.get("employees");
            if (employeeUsers != null && employeeUsers.size() > 0) {
                employeeUsers = clearMySelf(employeeUsers);
                data.addAll(employeeUsers);
            }
            // page is replaced with whatever the response holds, null included.
            page = (Page) response.get("page");
            refreshData(data);
        }
    }
}
