package com.dorlaria.presenter;

import android.content.Context;

import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.HashMap;
import java.util.List;

/**
 * @描述:部门文件夹接口
 */

public interface IDocNetdicDeptPresenter extends CommPresenter {
    /**
     * 设置与activity的联系view
     * @param IDocNetdicChoicePathView
     * @param context
     */
    void attachView(IDocNetdicFragmentView IDocNetdicChoicePathView, Context context);

    /**
     * 查询用户的所有部门
     * @param httpRequestError
     */
    void queryUserDeptListError(RequestErrorEvent httpRequestError);

    /**
     * 查询用户的所有部门
     * @param data
     */
    void queryUserDeptListSuccess(HashMap<String, Object> data);

    /**
     * 获取所有的部门列表
     */
    void getAllDept();

    /**
     * 初始化treeview
     */
    void initRecyclerView();

    /**
     * 设置适配器
     * @param mDatas
     * @param context
     */
    void setAdapter(List mDatas,Context context);

    /**
     * 获取部门文件
     * @param mpDepartments
     */
    void onItemClick(MpDepartments mpDepartments);
}
