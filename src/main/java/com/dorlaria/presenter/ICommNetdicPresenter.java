package com.dorlaria.presenter;

import android.content.Context;

import com.dorlaria.adapter.DocNetdicAdapter;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.NetdicInterface;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.HashMap;
import java.util.List;

/**
 * Shared presenter for the file list fragments. It is also the adapter's item click listener and a
 * NetdicInterface, so one object gets both view events and request results. Each query below has a
 * pair of callbacks: a success one that takes the result map and an error one that takes a
 * RequestErrorEvent.
 */
public interface ICommNetdicPresenter extends CommPresenter, DocNetdicAdapter.DocNetdicItemClickInterface, NetdicInterface {
    /**
     * 设置控件
     *
     * @param context
     * @param IDocNetdicFragmentView
     */
    void attachView(IDocNetdicFragmentView IDocNetdicFragmentView, Context context);

    /**
     * 初始化数据
     */
    void notifyDataChanged();

    /**
     * 选择或者取消全部选择
     *
     * @param isSelect
     */
    void chooseOrCancelFile(boolean isSelect);

    /**
     * 查询聊天附件
     *
     * @param httpRequestError
     */
    void queryChatByFileTypeError(RequestErrorEvent httpRequestError);

    /**
     * 查询聊天附件
     *
     * @param data
     */
    void queryChatByFileTypeSuccess(HashMap<String, Object> data);

    /**
     * 查询文件权限
     *
     * @param data
     */
    void queryFileUserPowerSuccess(HashMap<String, Object> data);

    /**
     * 查询文件权限
     *
     * @param httpRequestError
     */
    void queryFileUserPowerError(RequestErrorEvent httpRequestError);

    /**
     * 创建文件或者文件夹
     *
     * @param data
     */
    void saveWpFolderSuccess(HashMap<String, Object> data);

    /**
     * 创建文件或者文件夹
     *
     * @param httpRequestError
     */
    void saveWpFolderError(RequestErrorEvent httpRequestError);

    /**
     * 更新文件名
     *
     * @param httpRequestError
     */
    void updateFileNameError(RequestErrorEvent httpRequestError);

    /**
     * 更新文件名
     *
     * @param data
     */
    void updateFileNameSuccess(HashMap<String, Object> data);

    /**
     * 删除文件夹
     *
     * @param httpRequestError
     */
    void deleteWpFileFolderError(RequestErrorEvent httpRequestError);

    /**
     * 删除文件夹
     *
     * @param data
     */
    void deleteWpFileFolderSuccess(HashMap<String, Object> data);


    /**
     * 初始化treeview
     */
    void initRecyclerView();

    /**
     * 设置适配器
     *
     * @param mDatas
     * @param context
     */
    void setAdapter(List mDatas, Context context);

    /**
     * 获取所有的文件根路径
     *
     * @param folderType
     * @param folderId
     */
    void getAllDocs(int folderType, String folderId);

    /**
     * 进行上传文件、创建文件或者文件夹
     */
    void toUploadActivity();

    /**
     * Folder power query callbacks, paired the same way as the ones above: the result map on
     * success, the error event otherwise.
     */
    void queryPowerByUserSuccess(HashMap<String, Object> data);

    void queryPowerByUserError(RequestErrorEvent httpRequestError);

}
