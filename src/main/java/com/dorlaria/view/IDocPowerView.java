package com.dorlaria.view;

import android.view.View;

import com.dorlaria.bean.DocNetdicBean;

/**
 * <pre>
 *     Functional description : 设置权限
 * </pre>
 */
public interface IDocPowerView extends View.OnClickListener{

    /**
     * 获取Presenter
     */
    void initPresenter();
    /**
     * 初始化
     */
    void initView();

    /**
     * 获取传过来的值
     * @return
     */
    DocNetdicBean getDocNetdicBeanDatas();

    /**
     * 获取操作类型
     * @return
     */
    int getFolderType();
}
