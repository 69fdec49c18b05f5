package com.dorlaria.presenter;

import android.content.Intent;

import com.dorlaria.beans.Page;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.request.RequestErrorEvent;

import java.util.List;

/**
 * @描述:多部门文件夹接口
 */

public interface IMutlDeptNetdicPresenter extends ICommNetdicPresenter {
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
    void queryUserDeptListSuccess(List<MpDepartments> data);

    /**
     * 获取所有的部门列表
     */
    void getAllDepts();

    /**
     * 处理activityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 查询文件夹下
     * 
     * @param folderUser
     * @param folderType
     * @param folderId
     */
    void getAllDocs(String folderUser, int folderType, String folderId);

    /**
     * 查询文件列表根据fileName
     * @param fileName
     * @param folderId
     * @param page
     */
    void queryFileListByFileName(String fileName, String folderId, Page page);
}
