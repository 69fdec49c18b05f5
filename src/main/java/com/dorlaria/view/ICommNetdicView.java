/*
 * Contract for a screen that shows department content as tabs over a ViewPager. It sets up its own
 * views and presenter, then hands the tab bar and pager to that presenter.
 */
package com.dorlaria.view;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import java.util.HashMap;

/**
 * 文件管理多部门显示界面
 * <pre>
 *     1、显示多部门多界面
 *     2、Tab显示所有的
 * </pre>
 */
public interface ICommNetdicView {

    /**
     * 初始化绑定
     */
    void intView();

    /**
     * 初始化presenter
     */
    void initPresenter();
    /**
     * 返回标题控件
     */
    TabLayout getTileTabLayout();
    /**
     * 返回显示Content左右滑动
     */
    ViewPager getContentViewPager();

    HashMap<Integer, String> getRequestCompleteListener();
}
