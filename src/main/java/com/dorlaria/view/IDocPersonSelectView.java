package com.dorlaria.view;

import android.support.v7.widget.RecyclerView;

import com.dorlaria.widget.QuickIndexBar;

/**
 * <pre>
 *     Functional description : 分享到个人
 * </pre>
 */
public interface IDocPersonSelectView {

    /**
     * 初始化view
     */
    void intView();
    /**
     * 初始化presenter
     */
    void initPresenter();

    /**
     * QuickIndexBar字母排序
     * @return
     */
    QuickIndexBar getQuickIndexBar();

    /**
     * RecyclerView状态
     * @return
     */
    RecyclerView getRecyclerView();

}
