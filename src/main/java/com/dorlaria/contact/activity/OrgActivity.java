/*
 * Browses an organization as a drill-down tree of departments and employees, and can search both
 * by keyword. tablist is the breadcrumb: the organization first, then any departments opened,
 * optionally ending in a search term. queryCurrentTab reads its last entry to choose between
 * request 70 for a department or the top level and the keyword search through ContactRequestUtil.
 * Replies fill data, which the ScanTreeAdapter shows, and the clear flag decides whether a reply
 * replaces the list or is appended to it for paging. Each path that starts a fresh query sets
 * clear and resets the page offsets first, and each reply calls scanTreeViewComplete to stop the
 * indicators.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.adapter.ScanTreeAdapter;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.contact.widget.ScanTreeView;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组织架构：逐级浏览组织的部门和员工（70），可按关键字搜索（seachDeptAndEmployeeByToken），
 * 点员工进入用户详情。extra "orgId"（默认当前用户的组织）、"dep"（直接打开的部门）
 */
public class OrgActivity extends BaseActivity implements ScanTreeView.ScanTreeListener<Object>, AdapterView.OnItemClickListener {
    /** 搜索请求的 tag，用于取消 */
    protected static final String TAG_SEARCH = "seachDeptAndEmployeeByToken";

    protected PublicSearch publicSearch;
    protected ScanTreeView scanTreeView;
    protected ImageView imgNoData;
    protected ScanTreeAdapter adapter;
    /** 表头：组织、部门、搜索词 */
    protected List<Object> tablist = new ArrayList<>();
    protected List<Object> data = new ArrayList<>();
    /** 员工分页 */
    protected Page page = new Page();
    /** 部门分页（搜索用） */
    protected Page deptPage = new Page();
    protected long orgId;
    /** 结果是替换列表（true）还是追加（false，加载更多） */
    protected boolean clear = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_org);
        orgId = getIntent().getLongExtra("orgId", 0);
        // A missing or non-positive orgId falls back to the current user's organization.
        if (orgId <= 0) {
            orgId = VPClient.getInstance().getCurrentUserOrgId();
        }
        initPage();
        initUI();
        MpOrgs org = (MpOrgs) DAOUtils.getEntity(MpOrgs.class, orgId);
        // When the organization is not stored locally, a placeholder with the generic title heads
        // the breadcrumb, so tablist always starts with an MpOrgs.
        if (org == null) {
            org = new MpOrgs();
            org.orgId = orgId;
            org.orgName = getString(R.string.organizational_structure);
        }
        tablist.add(org);
        MpDepartments dep = (MpDepartments) getIntent().getSerializableExtra("dep");
        // Opening on a department adds it as a second crumb, so the first query targets that
        // department.
        if (dep != null && dep.deptId > 0) {
            tablist.add(dep);
        }
        // The breadcrumb view reads tablist through columnData, so it is rebuilt after each change
        // to tablist.
        scanTreeView.initTabColumn();
        // Only the first load shows the mask; refresh and load-more pass false and rely on their
        // own indicators.
        queryCurrentTab(true);
    }

    protected void initPage() {
        // Employees come 20 at a time; departments come in one page of up to 1000 entries.
        page.setBegin(0);
        page.setLength(20);
        page.setCount(false);
        deptPage.setBegin(0);
        deptPage.setLength(1000);
        deptPage.setCount(false);
    }

    protected void initUI() {
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        publicSearch = (PublicSearch) findViewById(R.id.public_search);
        publicSearch.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String key) {
                if (!TextUtils.isEmpty(key)) {
                    CommUtil.hideSoftInputFromWindow(OrgActivity.this);
                    search(key);
                }
            }

            @Override
            public void onClear() {
                deleteBtn();
            }
        });
        scanTreeView = (ScanTreeView) findViewById(R.id.view_scan_tree);
        scanTreeView.setScanTreeListener(this);
        adapter = new ScanTreeAdapter(this, data);
        scanTreeView.setAdapter(adapter);
        scanTreeView.setOnItemClickListener(this);
        scanTreeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts both pages at offset 0 and replaces the list.
                clear = true;
                page.setBegin(0);
                deptPage.setBegin(0);
                queryCurrentTab(false);
            }
        });
        scanTreeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more appends: the employee offset grows by 20, from 0 to 20 to 40, while
                // deptPage keeps its offset.
                clear = false;
                if (page == null) {
                    // Recreated when missing so the offset arithmetic below has a page object,
                    // with length 20.
                    page = new Page();
                    page.setLength(20);
                }
                page.setBegin(page.getBegin() + 20);
                queryCurrentTab(false);
            }
        });
    }

    /**
     * 按最后一个表头查询：组织顶层、部门、或搜索词
     */
    protected void queryCurrentTab(boolean showMask) {
        if (page == null) {
            initPage();
        }
        // With no crumbs there is nothing to query, so only the indicators are stopped.
        if (tablist.isEmpty()) {
            scanTreeViewComplete();
            return;
        }
        Object last = tablist.get(tablist.size() - 1);
        // The type of the last crumb picks the query: [org, deptA] loads deptA, [org, "li"]
        // searches "li", and [org] loads the top level with deptId 0.
        if (last instanceof MpDepartments) {
            queryDeptAndEmployeeTree(((MpDepartments) last).deptId, showMask);
        } else if (last instanceof String) {
            seachDeptAndEmployeeByToken((String) last, showMask);
        } else {
            queryDeptAndEmployeeTree(0, showMask);
        }
    }

    protected void queryDeptAndEmployeeTree(long deptId, boolean showMask) {
        if (showMask) {
            showMask();
        }
        // Only a positive id sends parentDept; without it the request covers the organization's
        // top level.
        if (deptId > 0) {
            MpDepartments dept = new MpDepartments();
            dept.deptId = deptId;
            VPClient.sendRequest(70, new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "parentDept", dept, "page", page});
        } else {
            VPClient.sendRequest(70, new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "page", page});
        }
    }

    /**
     * Handler for request 70; departments are added before employees, so they are listed first.
     */
    public void queryDeptAndEmployeeTreeSuccess(HashMap<String, Object> response) {
        hideMask();
        scanTreeViewComplete();
        if (clear) {
            data.clear();
        }
        if (response != null) {
            List<MpDepartments> depts = (List<MpDepartments>) response.get("depts");
            if (depts != null) {
                data.addAll(depts);
            }
            List<MpEmployeeUserV> employees = (List<MpEmployeeUserV>) response.get("employees");
            if (employees != null) {
                data.addAll(employees);
            }
            if (response.get("page") != null) {
                // The page from the reply replaces the local one, so the next load-more counts on
                // from the reply's offset.
                page = (Page) response.get("page");
            }
        }
        refreshData(data);
    }

    public void queryDeptAndEmployeeTreeFail(RequestErrorEvent event) {
        hideMask();
        scanTreeViewComplete();
        // On failure the rows already shown stay, and a toast shows the error or a generic
        // message.
        toast(event != null && !TextUtils.isEmpty(event.errMsg) ? event.errMsg : getString(R.string.get_org_fail));
    }

    /**
     * 搜索部门和员工；表头末尾的搜索词被新的替换
     */
    public void search(String content) {
        clear = true;
        // Only a trailing search term is replaced, so searching "a" then "b" gives [org, dept,
        // "b"] rather than [org, dept, "a", "b"].
        if (!tablist.isEmpty() && tablist.get(tablist.size() - 1) instanceof String) {
            tablist.remove(tablist.size() - 1);
        }
        tablist.add(content);
        scanTreeView.initTabColumn();
        page.setBegin(0);
        deptPage.setBegin(0);
        seachDeptAndEmployeeByToken(content, true);
    }

    protected void seachDeptAndEmployeeByToken(String token, Boolean showProDialog) {
        if (showProDialog) {
            showMask();
        }
        ContactRequestUtil.seachDeptAndEmployeeByToken(this, VPClient.getUserId(), orgId, token, page, deptPage, TAG_SEARCH,
                new ContactRequestUtil.OnSeachDeptAndEmpListener() {
                    @Override
                    public void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> emps, Page empPage, Page dPage) {
                        hideMask();
                        scanTreeViewComplete();
                        if (clear) {
                            data.clear();
                        }
                        // Departments are added only when replacing, and at the front; load-more
                        // replies add only employees.
                        if (depts != null && clear) {
                            data.addAll(0, depts);
                        }
                        if (emps != null) {
                            data.addAll(emps);
                        }
                        // Only the employee page is taken from the reply; deptPage keeps its own
                        // offset.
                        if (empPage != null) {
                            page = empPage;
                        }
                        refreshData(data);
                    }

                    @Override
                    public void onFail(String errMsg) {
                        hideMask();
                        scanTreeViewComplete();
                        // The list is emptied only when replacing, so a failed load-more keeps the
                        // rows already shown.
                        if (clear) {
                            data.clear();
                            refreshData(data);
                        }
                        toast(!TextUtils.isEmpty(errMsg) ? errMsg : getString(R.string.get_org_fail));
                    }
                });
    }

    protected void scanTreeViewComplete() {
        if (scanTreeView != null) {
            scanTreeView.onRefreshComplete();
            // Both indicators are stopped because the caller may have been a refresh or a
            // load-more.
            scanTreeView.onLoadComplete();
        }
    }

    protected void refreshData(List<Object> list) {
        if (adapter != null) {
            adapter.refreshData(list);
        }
        if (imgNoData != null) {
            // The no-data image shows when the list is null or empty.
            imgNoData.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        // A department tap drills down by appending a crumb and replacing the list from offset 0;
        // an employee with a positive id opens the user detail screen with the employee's org id.
        if (obj instanceof MpDepartments) {
            MpDepartments dept = (MpDepartments) obj;
            if (dept.deptId > 0) {
                clear = true;
                page.setBegin(0);
                tablist.add(dept);
                scanTreeView.initTabColumn();
                queryDeptAndEmployeeTree(dept.deptId, true);
            }
        } else if (obj instanceof MpEmployeeUserV) {
            MpEmployeeUserV emp = (MpEmployeeUserV) obj;
            if (emp.userId > 0) {
                VPClient.getInstance().toUserDetailActivity(this, "targetUserId", emp.userId, "name", emp.userName,
                        "avatar", emp.avatar, "orgId", emp.orgId);
            }
        }
    }

    @Override
    public List<Object> columnData() {
        return tablist;
    }

    /**
     * Crumb labels use the org or department name, and the search term itself for a string crumb.
     */
    @Override
    public String getColumnName(int index) {
        Object obj = tablist.get(index);
        if (obj instanceof MpOrgs) {
            return ((MpOrgs) obj).orgName;
        } else if (obj instanceof MpDepartments) {
            return ((MpDepartments) obj).deptName;
        }
        return String.valueOf(obj);
    }

    @Override
    public void onColumnClick(int position, Object v) {
        // ScanTreeView 已删去点击项之后的表头
        ContactRequestUtil.cancleRequestByTag(TAG_SEARCH);
        // A pending search is cancelled before the column now last in the breadcrumb is queried
        // from offset 0.
        clear = true;
        page.setBegin(0);
        deptPage.setBegin(0);
        queryCurrentTab(true);
    }

    @Override
    public void deleteBtn() {
        ContactRequestUtil.cancleRequestByTag(TAG_SEARCH);
        if (publicSearch != null) {
            publicSearch.clearEditSearch();
        }
        // Trims back to the organization crumb, so [org, deptA, "x"] becomes [org].
        while (tablist.size() > 1) {
            tablist.remove(tablist.size() - 1);
        }
        scanTreeView.initTabColumn();
        clear = true;
        page.setBegin(0);
        deptPage.setBegin(0);
        queryCurrentTab(true);
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.organizational_structure));
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are given by method name, so renaming the two methods means changing these
        // strings too.
        requestCompleteListener.put(70, "queryDeptAndEmployeeTreeSuccess");
        requestErrorListener.put(70, "queryDeptAndEmployeeTreeFail");
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
