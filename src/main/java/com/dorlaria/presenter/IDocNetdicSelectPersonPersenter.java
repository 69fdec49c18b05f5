package com.dorlaria.presenter;

import android.content.Context;

import com.dorlaria.view.IDocPersonSelectView;

import java.util.List;

/**
 * @描述:获取个人文件云
 */

public interface IDocNetdicSelectPersonPersenter extends CommPresenter {
    /**
     * 设置控件
     * @param iDocPersonSelectView
     * @param context
     */
    void attachView(IDocPersonSelectView iDocPersonSelectView, Context context);

    /**
     * 初始化treeview
     */
    void initRecyclerView();

    /**
     * 设置适配器
     * @param mDatas
     * @param context
     */
    void setAdapter(List mDatas, Context context);
    /**
     * 获取所有的文件根路径
     */
    void getAllPersonDocs();
}
