package com.dorlaria.presenter;

import android.content.Context;
import android.content.Intent;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.view.IDocNetdicView;

import java.util.HashMap;
import java.util.List;

/**
 * @描述:文件云盘接口
 */

public interface IDocNetdicPresenter extends CommPresenter {
    /**
     * The view and context given here are what the tab, pager, activity result and query methods
     * below work on. The dept list, chat file and power queries each have a success and an error
     * callback.
     */
    void attachView(IDocNetdicView docNetdicView, Context context);

    /**
     * 初始化tab
     */
    void initTab();

    /**
     * 初始化viewpager
     */
    void initViewpager();

    /**
     * 处理activityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * 处理选择或者取消的方法
     *
     * @param isSelect
     */
    void chooseOrCancelFile(boolean isSelect);

    /**
     * 删除文件夹
     *
     * @param longSelection
     * @param folderType
     */
    void deleteFileAndForlder(List<DocNetdicBean> longSelection, int folderType);


    /**
     * 查询用户的所有部门
     *
     * @param userId
     */
    void queryUserDeptList(String userId);

    /**
     * 查询用户的所有部门
     *
     * @param httpRequestError
     */
    void queryUserDeptListError(RequestErrorEvent httpRequestError);

    /**
     * 查询用户的所有部门
     *
     * @param data
     */
    void queryUserDeptListSuccess(HashMap<String, Object> data);

    /**
     * 重聊天里面查询文件
     *
     * @param value
     * @param page
     * @param type
     * @param prentId
     * @param ny
     */
    void queryChatByFileType(String value, Page page, String type, String prentId, long ny);

    /**
     * 查询聊天附件
     */
    void queryChatByFileType();

    /**
     * 查询文件夹权限
     *
     * @param userId
     */
    void queryPowerByUser(String userId);

    /**
     * 查询文件权限
     *
     * @param httpRequestError
     */
    void queryPowerByUserError(RequestErrorEvent httpRequestError);

    /**
     * 字符串的点击出发事件
     * @param isVisible
     */
    void selectAnyThing(boolean isVisible);
    /**
     * 查询文件夹权限
     *
     * @param data
     */
    void queryPowerByUserSuccess(HashMap<String, Object> data);

    /**
     * 获取title的数组
     * @return
     */
    String[] getTitleTabValus();
}
