package com.dorlaria.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.dorlaria.beans.gen.MpDepartments;

/**
 * 文件管理多部门显示界面
 * <pre>
 *     1、显示多部门多界面
 * </pre>
 */
public interface IDocNetdicFragmentView {

    /**
     * 初始化RecyclerView
     */
    void initView(View parentView);

    /**
     * 初始化presenter
     */
    void initPresenter();

    /**
     * isVisible
     * 返回是否显示界面
     * @return
     */
    boolean isVisibleToUser();

    /**
     * getParrentView
     * 返回当前界面
     * @return
     */
    View getParrentView();

    /**
     * 获取recyclerView
     * @return
     */
    RecyclerView getRecyclerView();

    /**
     * 数据为空情况下显示的文字
     * @return
     */
    RelativeLayout getNotDataRelativeLayout();
    /**
     * 部门信息值
     * @return
     */
    MpDepartments getDeptValues();

    /**
     * 获取刷新的Layout
     * @return
     */
    SwipeRefreshLayout getRefreshLayout();

    /**
     * 数据刷新
     */
    void doRefresh();

    /**
     * 加载更多
     */
    void doMore();

    /**
     * 获取上操作类型
      * @return
     */
    int getFolderType();

    /**
     * Implementations without a SwipeRefreshLayout may leave this empty.
     */
    void setDoSwipeRefresh();



    /**
     * May return null. The tree-based AgencyDocNetdicFragment returns null here, as it does for
     * the refresh layout, the RecyclerView and the empty-data layout.
     */
    ViewSwitcher getViewSwitcher();



    /**
     * 返回文件名
     * @return
     */
    String getFileName();
}
