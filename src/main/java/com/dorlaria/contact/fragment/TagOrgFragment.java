/*
 * Drives a contact picker that walks an organization's department tree, listing departments and
 * employees under a header breadcrumb (tabs) that records the path taken. The last tab decides
 * what refresh and load-more query. An MpOrgs tab loads the organization root. An MpDepartments
 * tab with a positive deptId loads that department through request 70. An MpDepartments tab
 * without an id carries search text that is sent through ContactRequestUtil. Replies fill data
 * either after clearing it or by appending, depending on the clear flag that the triggering action
 * set. Two Page objects are shared across calls: page steps by 20 and deptPage by 1000, and both
 * go back to 0 whenever a fresh query starts. Every change to the list ends by recomputing whether
 * the right menu shows and whether all rows count as selected.
 */
package com.dorlaria.contact.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 按部门选择·Fragment
 */
public class TagOrgFragment extends TagAbstractFragment implements AdapterView.OnItemClickListener {
    /**分页参数*/
    protected Page page = new Page();
    /**分页参数用户按部门搜索*/
    protected Page deptPage = new Page();
    /**组织Id*/
    protected long orgId;
    /**组织·用于按部门选择组织数据时展示*/
    protected MpOrgs org;
    /**是否清空已有数据后再添加查询结果*/
    protected boolean clear;
    /**组织列表*/
    protected List<MpOrgs> orgs = new ArrayList<MpOrgs>();
    /**提示框*/
    protected Snackbar snackbar;
    /**前一个组织名称·用户多选组织时的提示*/
    protected String preOrgName = "";
    /**对话框*/
    protected AlertDialog dialog;
    /**待确认切换的组织*/
    private MpOrgs pendingOrg;

    /**下拉刷新：重新查询当前表头对应的数据*/
    protected SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Refresh restarts both cursors at 0 and sets clear, so the new first page replaces the
        // list instead of being appended to it.
        @Override
        public void onRefresh() {
            // Cancels pending requests carrying the same tag that seachDeptAndEmployeeByToken
            // sends with, so an older search reply is not mixed into the refreshed list.
            cancleRequestByTag("seachDeptAndEmployeeByToken");
            clear = true;
            initPageBegin();
            // Only the last tab matters here; a String tab matches neither branch, so refresh then
            // starts no query.
            if(tabs != null && tabs.size() > 0){
                Object obj = tabs.get(tabs.size() - 1);
                if(obj instanceof MpDepartments){
                    MpDepartments d = (MpDepartments) obj;
                    if(d != null){
                        // Real departments have a positive id and reload through the tree request
                        // under the current org; a tab with id 0 or less is a search placeholder
                        // whose deptName holds the search text.
                        if(d.deptId > 0){
                            queryDeptAndEmployeeTree(org.orgId, d.deptId, false);
                        }else{
                            seachDeptAndEmployeeByToken(d.deptName, false);
                        }
                    }
                }else if(obj instanceof MpOrgs){
                    MpOrgs o = (MpOrgs) obj;
                    // An org tab reloads from its own orgId with deptId 0, which asks for the
                    // organization root.
                    queryDeptAndEmployeeTree(o.orgId, 0, false);
                }
            }else{
                // With no tabs the list is at the top level, so the initial data is rebuilt
                // instead.
                showTopData();
            }
        }
    };

    /**上拉加载：翻页后继续查询当前表头对应的数据*/
    protected RefreshLayout.OnLoadListener loadListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            cancleRequestByTag("seachDeptAndEmployeeByToken");
            // Load-more keeps the existing rows: with clear false, replies are appended.
            clear = false;
            if(tabs != null && tabs.size() > 0){
                Object obj = tabs.get(tabs.size() - 1);
                if(obj != null){
                    // Both cursors advance by their page size before the query, for example 0 to
                    // 20 for page and 0 to 1000 for deptPage on the first load, then 40 and 2000
                    // on the second; they advance even when the last tab is a String, which starts
                    // no query.
                    int begin = page.getBegin();
                    page.setBegin(begin + 20);
                    int deptBegin = deptPage.getBegin();
                    deptPage.setBegin(deptBegin + 1000);
                    if(obj instanceof MpOrgs){
                        // Unlike refresh, an org tab here loads the current org field rather than
                        // the tab's own id.
                        queryDeptAndEmployeeTree(org.orgId, 0, false);
                    }else if(obj instanceof MpDepartments){
                        MpDepartments d = (MpDepartments) obj;
                        if(d != null){
                            if(d.deptId > 0){
                                queryDeptAndEmployeeTree(org.orgId, d.deptId, false);
                            }else{
                                seachDeptAndEmployeeByToken(d.deptName, false);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The framework re-creates fragments through a public no-argument constructor; orgId then
     * comes back from the arguments bundle in onCreate.
     */
    public TagOrgFragment(){}

    /**
     * Keeping orgId in the arguments bundle rather than only in a field lets it survive fragment
     * re-creation.
     */
    public TagOrgFragment(long orgId){
        Bundle bundle = new Bundle();
        bundle.putLong("orgId", orgId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Defaults to 0 when absent, which showTopData treats as no preset organization.
            orgId = bundle.getLong("orgId", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init uses scanTreeView and adapter, which this class never assigns, so it runs only
        // after the parent's onCreateView has produced the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init();
        return view;
    }

    /**
     * 初始化操作
     */
    protected void init(){
        //初始化分页参数
        initPageBegin();
        // Employee rows come 20 at a time, matching the step of 20 that loadListener adds to
        // begin.
        page.setLength(20);
        page.setCount(false);
        //部门使用人的分页参数用
        deptPage.setBegin(0);
        //部门使用人的分页参数用
        deptPage.setLength(1000);
        // Search departments come 1000 at a time, matching the step of 1000 in loadListener.
        deptPage.setCount(false);

        // The header panel starts hidden; search, org selection and the choose-org dialog show it
        // once there is a tab to display.
        scanTreeView.hidePanel();
        scanTreeView.setOnItemClickListener(this);
        scanTreeView.setOnRefreshListener(refreshListener);
        scanTreeView.setOnLoadListener(loadListener);
        showTopData();
    }

    /**
     * 显示初始的顶级数据
     * 如果用户属于多个组织，则显示多个组织列表
     * 如果用户仅属于一个组织，则直接显示改组织下的部门和员工数据
     */
    protected void showTopData(){
        try {
            // With Constant.isShowAllOrgs the organizations are listed for the user to pick, or a
            // preset orgId is opened directly; otherwise the given org, or else the user's own
            // org, is opened at once.
            if(Constant.isShowAllOrgs){
                if(orgId > 0){
                    showMporgsById(orgId);
                }else{
                    Dao<MpOrgs, Integer> orgDAO = VPClient.getDao(MpOrgs.class);
                    if (orgDAO != null) {
                        // This local list shadows the orgs field, so the list that search uses for
                        // its dialog is not filled here; only queryUserOrgsSuccess fills it.
                        List<MpOrgs> orgs = orgDAO.queryForAll();
                        if (orgs != null && orgs.size() > 0) {
                            data.clear();
                            for(MpOrgs o : orgs){
                                // Only rows whose orgType equals ORG, ignoring case, are listed;
                                // other org types are dropped.
                                if ("ORG".equalsIgnoreCase(o.orgType)) {
                                    data.add(o);
                                }
                            }
                            // A single organization becomes the current one, yet no query starts
                            // here; its tree loads only when the user clicks it and onItemClick
                            // runs.
                            if(data.size() == 1){
                                org = (MpOrgs) data.get(0);
                                orgId = org.orgId;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }else {
                if(orgId <= 0){
                    // Falls back to the signed-in user's organization when no positive orgId was
                    // passed.
                    orgId = VPClient.getInstance().getCurrentUserOrgId();
                }
                setOrgId(orgId);
                //查询orgId对应的组织信息
                Dao<MpOrgs, Integer> orgDAO = VPClient.getDao(MpOrgs.class);
                if (orgDAO != null) {
                    // Looks up rows by ORG_ID and keeps the first of type ORG; if none matches,
                    // org keeps whatever value it had.
                    List<MpOrgs> orgs = orgDAO.queryForEq("ORG_ID", orgId);
                    if (orgs != null && orgs.size() > 0) {
                        for(MpOrgs o : orgs){
                            if ("ORG".equalsIgnoreCase(o.orgType)) {
                                org = o;
                                break;
                            }
                        }
                    }
                }
                // The tree is queried only when checkNetAndTip returns true, so nothing is
                // requested while offline.
                if (NetworkUtils.checkNetAndTip(getActivity(), "")) {
                    // The spinner is started by posting to the refresh layout's queue rather than
                    // directly; the query itself goes out right away without the mask.
                    scanTreeView.getRefreshLayout().post(new Runnable() {
                        @Override
                        public void run() {
                            scanTreeView.getRefreshLayout().setRefreshing(true);
                        }
                    });
                    queryDeptAndEmployeeTree(orgId, 0, false);
                }
            }
        } catch (Exception e) {
            // Any exception from the DAO lookups is printed and swallowed, leaving the list as it
            // was.
            e.printStackTrace();
        }
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        // Push messages are not consumed by this fragment.
        return false;
    }

    @Override
    protected void cancleSelectAll() {
        // Deselects only rows on the current page that are in this session's maps; selections
        // brought in from outside stay, and notifyRefreshUI runs once per non-null row rather than
        // once at the end.
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null) {
                    if (obj instanceof MpDepartments) {
                        MpDepartments d = (MpDepartments) obj;
                        if (getParentMap() != null && getParentMap().containsKey(d.deptId)) {
                            removeSelectParentItem(d.deptId, d, false);
                        }
                    } else if (obj instanceof MpEmployeeUserV) {
                        MpEmployeeUserV emp = (MpEmployeeUserV) obj;
                        if (getChildMap() != null && getChildMap().containsKey(emp.userId)) {
                            removeSelectChildItem(emp.userId, emp, false);
                        }
                    }
                    notifyRefreshUI();
                }
            }
        }
    }

    @Override
    protected void selectAll() {
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null) {
                    if (obj instanceof MpDepartments) {//如果是部门，仅在可选部门时添加
                        // Departments are added only when parent selection is allowed, whereas
                        // employees always are.
                        if (isSelectParent()) {
                            MpDepartments d = (MpDepartments) obj;
                            if (getParentMap() != null && !getParentMap().containsKey(d.deptId)) {
                                //如果还没有选中，且没有从之前选择的map中取得改id的数据，则放置到当前选中的map中
                                if (!parentIdExist(d.deptId, getSelectedDept(), getParentMap())) {
                                    addSelectParentItem(d.deptId, d, false);
                                }
                            }
                        }
                    } else if (obj instanceof MpEmployeeUserV) {//如果是人，则添加到选中列表
                        MpEmployeeUserV emp = (MpEmployeeUserV) obj;
                        if (getChildMap() != null && !getChildMap().containsKey(emp.userId)) {
                            // Employees are also checked against the preselected employees and
                            // contacts before being added.
                            if (!childIdExist(emp.userId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                                addSelectChildItem(emp.userId, emp, false);
                            }
                        }
                    }
                }
            }
            // The UI is refreshed once, after the whole page has been added.
            notifyRefreshUI();
        }
    }

    @Override
    public List<Object> columnData() {
        return tabs;
    }

    @Override
    public String getColumnName(int postion) {
        // Maps a tab to its label: department name, organization name or raw search text; any
        // other type, or an empty header, yields an empty string.
        if (tabs != null && tabs.size() > 0) {
            Object obj = tabs.get(postion);
            if (obj instanceof MpDepartments) {
                MpDepartments d = (MpDepartments) obj;
                return d.deptName;
            } else if (obj instanceof MpOrgs) {
                MpOrgs o = (MpOrgs) obj;
                return o.orgName;
            } else if (obj instanceof String) {
                return String.valueOf(obj);
            }
        }
        return "";
    }

    @Override
    public void onColumnClick(int positon, Object data) {
        // Jumping back to a header restarts paging and replaces the list; a String tab, which only
        // the choose-org dialog creates, reloads the user's organizations through request 69
        // instead.
        clear = true;
        if (tabs != null && tabs.size() > 0) {
            Object obj = tabs.get(positon);
            initPageBegin();
            if (obj instanceof MpOrgs) {
                // An org tab loads the root of the current org field, with the mask shown.
                queryDeptAndEmployeeTree(org.orgId, 0, true);
            } else if (obj instanceof MpDepartments) {
                MpDepartments d = (MpDepartments) obj;
                if (d.deptId > 0) {
                    queryDeptAndEmployeeTree(org.orgId, d.deptId, true);
                }else{
                    seachDeptAndEmployeeByToken(d.deptName, true);
                }
            }else if(obj instanceof String){
                queryUserOrgs();
            }
        }
    }

    /**
     * 初始化分页参数
     */
    protected void initPageBegin(){
        // Resets only the start positions; the lengths set in init stay as they are.
        page.setBegin(0);
        deptPage.setBegin(0);
    }

    /**
     * 删除搜索框内容按钮的点击事件
     */
    @Override
    public void deleteBtn() {
        // Clearing the search returns to the top level: tabs are emptied, the search box cleared,
        // the right menu hidden and the first list rebuilt.
        cancleRequestByTag("seachDeptAndEmployeeByToken");
        if(tabs != null){
            tabs.clear();
        }
        clearEditSearch();
        showRightMenu(false, false);
        showTopData();
    }

    /**
     * 搜索按钮点击事件
     * @param text
     */
    @Override
    public void search(String text) {
        cancleRequestByTag("seachDeptAndEmployeeByToken");
        clear = true;
        //如果现在选择的组织列表级表头列表都为空&&组织列表大于1，则不操作，弹出选择组织的对话框
        if(tabs != null){
            // With no header yet and more than one organization known, the user must pick an org
            // first; names go into the dialog in the same order as orgs, so the clicked index maps
            // straight back through orgs.get(pos).
            if (tabs.size() == 0 && (orgs != null && orgs.size() > 1)) {
                String[] orgsStr = new String[orgs.size()];
                for(int i=0;i<orgsStr.length;i++){
                    orgsStr[i] = orgs.get(i).orgName;
                }
                showChooseOrgDialog(orgsStr, text);
            } else {
                if (tabs != null && tabs.size() > 0) {
                    //若表头最后一个不是部门，则将搜索内容添加表头
                    Object obj = tabs.get(tabs.size() - 1);
                    // Repeated searches share one placeholder tab: below a real department a new
                    // placeholder is appended, while an existing placeholder only has its text
                    // replaced; for example tabs [Org, Sales] and a search for abc gives [Org,
                    // Sales, abc], and a next search for xyz gives [Org, Sales, xyz].
                    if(obj instanceof MpDepartments){
                        MpDepartments d = (MpDepartments) obj;
                        if(d != null && d.deptId > 0){
                            d = new MpDepartments();
                            d.deptName = text;
                            tabs.add(d);
                        }else{
                            d.deptName = text;
                        }
                    }else{
                        // Below an org or String tab a new placeholder department is appended.
                        MpDepartments d = new MpDepartments();
                        d.deptName = text;
                        tabs.add(d);
                    }
                } else {
                    MpDepartments d = new MpDepartments();
                    d.deptName = text;
                    tabs.add(d);
                }
                if (scanTreeView != null) {
                    scanTreeView.showPanel();
                    scanTreeView.initTabColumn();
                }
                // Cursors reset just before the search, so results start from the first page.
                page.setBegin(0);
                deptPage.setBegin(0);
                seachDeptAndEmployeeByToken(text, true);
            }
        }
    }

    /**
     * 显示选择组织对话框
     * @param orgsStr
     * @param token
     */
    protected void showChooseOrgDialog(String[] orgsStr, final String token){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.choose_org));
        builder.setItems(orgsStr, new DialogInterface.OnClickListener() { //指定下拉列表的显示数据
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The picked org becomes current and the header becomes just the search text as a
                // String tab, which onColumnClick answers by reloading the organizations.
                MpOrgs o = orgs.get(pos);
                if(o != null){
                    org = o;
                    tabs.clear();
                    tabs.add(token);
                    scanTreeView.initTabColumn();
                    scanTreeView.showPanel();
                    seachDeptAndEmployeeByToken(token, true);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 复选框选中选择事件
     * @param cb
     */
    @Override
    protected void onCheckBoxClick(CheckBox cb) {
        // Each checkbox carries its bean as its tag, and the bean's type decides whether it is
        // handled as an employee or a department.
        Object obj = cb.getTag();
        if (obj != null) {
            if (obj instanceof MpEmployeeUserV) {
                MpEmployeeUserV e = (MpEmployeeUserV) obj;
                if (cb.isChecked()) {
                    addSelectChildItem(e.userId, e, true);
                    // After a check the select-all state is recomputed over the page; after an
                    // uncheck it is false outright, because at least this row is now unselected.
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectChildItem(e.userId, e, true);
                    showRightMenu(true, false);
                }
            } else if (obj instanceof MpDepartments) {
                MpDepartments d = (MpDepartments) obj;
                if (cb.isChecked()) {
                    addSelectParentItem(d.deptId, d, true);
                    showRightMenu(true, isSelectAll());
                } else {
                    removeSelectParentItem(d.deptId, d, true);
                    showRightMenu(true, false);
                }
            }
        }
    }

    @Override
    protected boolean isSelectAll() {
        // A row counts as selected when it is in the current map or already among the preselected
        // ones; an empty list returns false, while a list holding only MpOrgs rows returns true,
        // since only departments and employees are checked.
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj != null) {
                    if (obj instanceof MpDepartments) {
                        MpDepartments d = (MpDepartments) obj;
                        if (getParentMap() != null && !getParentMap().containsKey(d.deptId)
                                && !parentIdExist(d.deptId, getSelectedDept(), getParentMap())) {//如果这两个map里包含这个组织，也算选中了
                            return false;
                        }
                    } else if (obj instanceof MpEmployeeUserV) {
                        MpEmployeeUserV emp = (MpEmployeeUserV) obj;
                        if (getChildMap() != null && !getChildMap().containsKey(emp.userId)
                                && !childIdExist(emp.userId, getSelectedEmp(), getSelectedContact(), getChildMap())) {
                            return false;
                        }
                    }
                }
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    protected boolean needShowRightMenu() {
        // The menu is needed as soon as one row could still be newly picked: a selectable
        // department with a positive id that is not preselected, or an employee with a positive id
        // not among the preselected employees or contacts; here null is passed where other callers
        // pass the current map.
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj instanceof MpDepartments) {
                    if (isSelectParent()) {
                        MpDepartments d = (MpDepartments) obj;
                        if (d != null) {
                            if (d.deptId > 0) {
                                if (!parentIdExist(d.deptId, getSelectedDept(), null)) {//如果这两个map里包含这个组织，也算选中了
                                    return true;
                                }
                            }
                        }
                    }
                } else if (obj instanceof MpEmployeeUserV) {
                    MpEmployeeUserV emp = (MpEmployeeUserV) obj;
                    if (emp != null) {
                        if (emp.userId > 0) {
                            if (!childIdExist(emp.userId, getSelectedEmp(), getSelectedContact(), null)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 显示组织
     * @param orgId
     */
    protected void showMporgsById(long orgId){
        // If no local row exists for the id, nothing is set or queried and the list stays as it
        // was.
        MpOrgs o = (MpOrgs) DAOUtils.getEntity(MpOrgs.class, orgId);
        if (o != null) {
            this.orgId = orgId;
            org = o;
            if (NetworkUtils.checkNetAndTip(getActivity(), "")) {
                scanTreeView.getRefreshLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        scanTreeView.getRefreshLayout().setRefreshing(true);
                    }
                });
                queryDeptAndEmployeeTree(orgId, 0, false);
            }
        }
    }

    /**
     * 查询用户所属的组织
     */
    protected void queryUserOrgs(){
        // Parameters go as alternating key/value pairs; only the user id is sent, under request
        // 69, and the reply arrives in queryUserOrgsSuccess or queryUserOrgsFail.
        Object[] objs = new Object[2];
        objs[0] = "userId";
        objs[1] = VPClient.getUserId();
        VPClient.sendRequest(69, objs);
    }

    public void queryUserOrgsSuccess(HashMap<String, Object> map){
        hideMask();
        onRefreshOrLoadCompelte();
        // The list is cleared first, so a reply without an orgs key leaves it empty without any
        // toast.
        data.clear();
        if(map != null && map.containsKey("orgs")){
            // orgs is rebuilt from the reply, keeping only type ORG, and becomes the source for
            // the choose-org dialog in search.
            orgs.clear();
            List<MpOrgs> orgs0 = (List<MpOrgs>) map.get("orgs");
            if(orgs0 != null && orgs0.size() > 0){
                //筛选出所有组织数据
                for(MpOrgs o : orgs0){
                    if("ORG".equalsIgnoreCase(o.orgType)){
                        orgs.add(o);
                    }
                }
            }
            if(orgs != null && orgs.size() > 0){
                data.addAll(orgs);
                adapter.notifyDataSetChanged();
                // A single organization becomes current, though its tree is not loaded until it is
                // clicked.
                if(orgs.size() == 1){//如果组织仅有1个，则将当前组织属性赋值
                    org = orgs.get(0);
                }
            }else{
                toast(getString(R.string.get_org_no_data));
            }
        }
    }

    public void queryUserOrgsFail(RequestErrorEvent event){
        hideMask();
        onRefreshOrLoadCompelte();
        // The server's message is preferred; a null event or an empty message falls back to the
        // generic failure text.
        if(event != null && !TextUtils.isEmpty(event.errMsg)){
            toast(event.errMsg);
        }else{
            toast(getString(R.string.get_org_fail));
        }
    }

    protected void toast(String tips){
        // Toasts, like the mask, go through SelectContactActivity; when the fragment is hosted
        // anywhere else they are dropped.
        if(getActivity() != null && getActivity() instanceof SelectContactActivity){
            SelectContactActivity sca = (SelectContactActivity) getActivity();
            sca.toast(tips);
        }
    }

    /**
     * 查询某部门下员工和部门列表
     * @param orgId
     */
    protected void queryDeptAndEmployeeTree(long orgId, long deptId, boolean needDialog){
        if(needDialog){
            showMask();
        }
        Object[] objs = null;
        // A positive deptId is wrapped in a bare MpDepartments carrying only the id as parentDept;
        // 0 or less leaves it out, which asks for the org root. The shared page object goes with
        // the request, so the begin that loadListener set decides which slice comes back.
        if(deptId > 0){
            MpDepartments dept = new MpDepartments();
            dept.deptId = deptId;
            objs = new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "parentDept", dept, "page", page};
        }else{
            objs = new Object[]{"userId", VPClient.getUserId(), "orgId", orgId, "page", page};
        }
        // Request 70 is answered in queryDeptAndEmployeeTreeSuccess or
        // queryDeptAndEmployeeTreeFail, as mapped in registerRequestHandler.
        VPClient.sendRequest(70, objs);
    }

    @Override
    public void showMask() {
        if(getActivity() != null && getActivity() instanceof SelectContactActivity){
            SelectContactActivity sca = (SelectContactActivity) getActivity();
            sca.showMask();
        }
    }

    @Override
    public void hideMask() {
        if(getActivity() != null && getActivity() instanceof SelectContactActivity){
            SelectContactActivity sca = (SelectContactActivity) getActivity();
            sca.hideMask();
        }
    }

    public void queryDeptAndEmployeeTreeSuccess(HashMap<String, Object> map){
        hideMask();
        onRefreshOrLoadCompelte();
        // clear decides between replacing the list (refresh, header click, drill-down) and
        // appending to it (load-more).
        if(data == null){
            data = new ArrayList<Object>();
        }else{
            if(clear){
                data.clear();
            }
        }
        if(map != null){
            List<MpDepartments> depts = (List<MpDepartments>) map.get("depts");
            if(depts != null && depts.size() > 0){
                // Departments are added before employees, so each page lists its departments
                // first.
                data.addAll(depts);
            }
            List<MpEmployeeUserV> employees = (List<MpEmployeeUserV>) map.get("employees");
            if(employees != null && employees.size() > 0){
                //去除自己
                Iterator<MpEmployeeUserV> iterator = employees.iterator();
                // The signed-in user is removed from the employees; the loop stops at the first
                // match, so only one row with that id is dropped.
                long userId = VPClient.getUserId();
                while(iterator.hasNext()){
                    MpEmployeeUserV emp = iterator.next();
                    if(emp != null && emp.userId == userId){
                        iterator.remove();
                        break;
                    }

                }
                data.addAll(employees);
            }
            // The page object from the reply replaces the local one, so its begin is the base that
            // the next load-more adds 20 to.
            page = (Page) map.get("page");
            refreshData();
        }
    }

    protected void refreshData(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // New rows change both whether anything is left to pick and whether all rows are picked,
        // so both are recomputed after the adapter refresh.
        showRightMenu(needShowRightMenu(), isSelectAll());
    }

    public void queryDeptAndEmployeeTreeFail(RequestErrorEvent event){
        hideMask();
        onRefreshOrLoadCompelte();
        // Rows already shown are kept; only the menu state is recomputed.
        showRightMenu(needShowRightMenu(), isSelectAll());
    }

    @Override
    protected void registerRequestHandler() {
        //查询某部门下员工和部门
        requestCompleteListener.put(70, "queryDeptAndEmployeeTreeSuccess");
        // The strings equal the names of the success and failure methods in this class; request 70
        // is the department tree and 69 the user's organizations.
        requestErrorListener.put(70, "queryDeptAndEmployeeTreeFail");
        requestCompleteListener.put(69, "queryUserOrgsSuccess");
        requestErrorListener.put(69, "queryUserOrgsFail");
    }

    protected void initTabAndQueryDeptAndEmployeeTree(){
        // Requires org to be set. preOrgName records it, so onItemClick can tell a switch to
        // another organization from reopening the same one; the org is appended to tabs and its
        // root is loaded with the mask.
        setOrgId(org.orgId);
        preOrgName = org.orgName;
        tabs.add(org);
        scanTreeView.initTabColumn();
        scanTreeView.showPanel();
        queryDeptAndEmployeeTree(org.orgId, 0, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj != null) {
            // Any click on a row replaces the list starting from the first page.
            clear = true;
            initPageBegin();
            if (obj instanceof MpOrgs) {
                // previousOrg lets org be restored when the switch has to wait for confirmation.
                MpOrgs previousOrg = org;
                org = (MpOrgs) obj;
                if(isSelectMutilOrgs()){//如果支持选择多个组织
                    initTabAndQueryDeptAndEmployeeTree();
                }else{
                    // preOrgName starts empty, so the first org picked always counts as a
                    // different one, but that brings up the dialog only when something is already
                    // selected.
                    if(preOrgName.equals(org.orgName)){//如果选择的是同一个组织，则直接查询数据
                        initTabAndQueryDeptAndEmployeeTree();
                    }else{
                        if(getHasSelectedNums() > 0){//如果已这选择了人员，选择另一个组织前弹提示框
                            // The dialog is built once and reused; later clicks only update its
                            // message with the current preOrgName.
                            if(dialog == null){
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getString(R.string.select_multi_orgs_tip, preOrgName));
                                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming takes pendingOrg, drops every selection made
                                        // so far and opens the new organization.
                                        org = pendingOrg;
                                        clearSelectedData();
                                        initTabAndQueryDeptAndEmployeeTree();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog = builder.create();
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(true);
                            }else{
                                dialog.setMessage(getString(R.string.select_multi_orgs_tip, preOrgName));
                            }
                            // The clicked org is parked in pendingOrg and org is put back, so
                            // cancelling leaves the current organization unchanged.
                            pendingOrg = org;
                            org = previousOrg;
                            dialog.show();
                        }else{
                            initTabAndQueryDeptAndEmployeeTree();
                        }
                    }
                }
            } else if (obj instanceof MpDepartments) {
                // The snackbar is made once, anchored to the view of the first department clicked;
                // later clicks reuse it with new text.
                if(snackbar == null){
                    snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(snackbar != null && snackbar.isShown()){
                                snackbar.dismiss();
                            }
                        }
                    });
                }
                MpDepartments d = (MpDepartments) obj;
                //如果选中父亲节点，说明后续该人都选上了
                if(adapter.parentHasExistFromOutsideParams(d.deptId)){
                    if(snackbar != null){
                        snackbar.setText(getString(R.string.emp_has_selected_click_tip));
                        snackbar.show();
                    }
                    return;
                }
                //如果只能够选中父节点，则判断是否已经被选中
                if(adapter.isSelectParent()){
                    // When departments are selectable, one already picked is not opened either;
                    // otherwise the department is appended to tabs and its children are loaded
                    // with the mask.
                    if(!isParentSelected(d.deptId)){
                        tabs.add(d);
                        scanTreeView.initTabColumn();
                        queryDeptAndEmployeeTree(org.orgId, d.deptId, true);
                    }else{
                        if(snackbar != null){
                            snackbar.setText(getString(R.string.emp_selected_click_tip));
                            snackbar.show();
                        }
                        return;
                    }
                }else{
                    tabs.add(d);
                    scanTreeView.initTabColumn();
                    queryDeptAndEmployeeTree(org.orgId, d.deptId, true);
                }

            }
        }
    }

    /**
     * 是否选中父亲节点
     * @param deptId
     * @return
     */
    protected boolean isParentSelected(long deptId){
        // Reads the host activity's parent map; outside SelectContactActivity, or when its child
        // map is null, the department counts as not selected.
        if(getActivity() != null && getActivity() instanceof SelectContactActivity){
            SelectContactActivity sca = (SelectContactActivity) getActivity();
            if(sca.getChildMap() != null){
                return sca.getParentMap().containsKey(deptId);
            }
        }
        return false;
    }

    /**
     * 搜索部门-员工数据
     * @param token
     */
    protected void seachDeptAndEmployeeByToken(String token, Boolean needDialog){
        if(needDialog){
            showMask();
        }
        // Scopes the search to the current org, or to orgId while org is still null, and tags the
        // request so that cancleRequestByTag can drop it.
        ContactRequestUtil.seachDeptAndEmployeeByToken(getActivity(), VPClient.getUserId(),
                org == null ? orgId : org.orgId, token, page, deptPage,
                "seachDeptAndEmployeeByToken", new ContactRequestUtil.OnSeachDeptAndEmpListener() {
            @Override
            public void onSuccess(List<MpDepartments> depts, List<MpEmployeeUserV> emps, Page page, Page deptPage) {
                hideMask();
                onRefreshOrLoadCompelte();
                // Unlike the tree reply, departments are inserted at index 0, so on load-more new
                // departments appear above rows already shown, while employees are appended at the
                // end.
                if(clear){
                    data.clear();
                }
                if(depts != null && depts.size() > 0){
                    data.addAll(0, depts);
                }
                if(emps != null && emps.size() > 0){
                    //去除自己
                    Iterator<MpEmployeeUserV> iterator = emps.iterator();
                    long userId = VPClient.getUserId();
                    while(iterator.hasNext()){
                        MpEmployeeUserV emp = iterator.next();
                        if(emp != null && emp.userId == userId){
                            iterator.remove();
                            break;
                        }
                    }
                    data.addAll(emps);
                }
                // Pages from the reply replace the local ones only when present; a null keeps the
                // cursors as they were advanced.
                if(page != null){
                    TagOrgFragment.this.page = page;
                }
                if(deptPage != null){
                    TagOrgFragment.this.deptPage = deptPage;
                }
                refreshData();
            }

            @Override
            public void onFail(String errMsg) {
                hideMask();
                onRefreshOrLoadCompelte();
                // A failed search empties the list whatever clear says, then updates the menu.
                if(data != null){
                    data.clear();
                    refreshData();
                }
            }
        });
    }

    /**
     * 删除指定的tag对应的请求
     * @param tag
     */
    protected void cancleRequestByTag(String tag){
        // Null or empty tags are ignored; otherwise every request sent under that tag is cancelled
        // through the client's HTTP manager.
        if(!TextUtils.isEmpty(tag)){
            VPClient.getInstance().getHttpManager().cancelAll(tag);
        }
    }
}
