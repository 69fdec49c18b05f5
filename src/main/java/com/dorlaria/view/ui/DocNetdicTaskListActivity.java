/*
 * Hosts the task list as a tab bar over a swiping pager. onCreate sets the layout, finds both
 * widgets and attaches a DocNetdicTaskPresenter, then has the presenter build the pager and after
 * it the tabs. The presenter reads the widgets back through getTileTabLayout and
 * getContentViewPager. The remaining view methods come from the shared document-list interface and
 * answer here with fixed values or do nothing.
 */
package com.dorlaria.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicPresenter;
import com.dorlaria.presenter.impl.DocNetdicTaskPresenter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicView;

import java.util.HashMap;

/**
 * 任务列表
 */
public class DocNetdicTaskListActivity extends BaseActivity implements IDocNetdicView {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private IDocNetdicPresenter docNetdicPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma_task_netdic_activity_layout);
        intView();
        initPresenter();
        // Both calls use the presenter and the widgets set by the two lines above, so they must
        // come after them.
        docNetdicPresenter.initViewpager();
        docNetdicPresenter.initTab();
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void intView() {
        mTabLayout = (TabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
    }

    @Override
    public void initPresenter() {
        docNetdicPresenter = new DocNetdicTaskPresenter();
        docNetdicPresenter.attachView(this, this);
    }

    @Override
    public TabLayout getTileTabLayout() {
        return mTabLayout;
    }

    @Override
    public ViewPager getContentViewPager() {
        return mViewPager;
    }

    /**
     * Fixed answers for this screen: it never sends a file, holds no department or request map
     * (both null), has no chosen files (size 0), and ignores the department and permission
     * results.
     */
    @Override
    public boolean isSendFile() {
        return false;
    }

    @Override
    public void queryUserDeptListSuccess(HashMap<String, Object> deptHashMap) {

    }

    @Override
    public void queryUserDeptListError(RequestErrorEvent event) {

    }

    @Override
    public MpDepartments getDeptValues() {
        return null;
    }

    @Override
    public HashMap<Integer, String> getRequestCompleteListener() {
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void queryPowerByUserSuccess(HashMap<String, Object> permissionMap) {

    }

    @Override
    public void queryPowerByUserError(RequestErrorEvent event) {

    }

    @Override
    public boolean hasOutChoiceFile(String fileId) {
        return false;
    }

    @Override
    public int getChoiceListSize() {
        return 0;
    }
}
