package com.dorlaria.presenter;

import android.content.Context;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.util.NetdicInterface;
import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.HashMap;
import java.util.List;

/**
 * @描述:选择路径的presenter接口
 */

public interface IDocNetdicChoicePathPresenter extends CommPresenter, NetdicInterface {

    /**
     * 设置控件view
     * @param iDocNetdicFragmentView
     * @param context
     */
    void attachView(IDocNetdicFragmentView iDocNetdicFragmentView, Context context);
    /**
     * 创建文件或者文件夹
     * @param data
     */
    void saveWpFolderSuccess(HashMap<String, Object> data);

    /**
     * 创建文件或者文件夹
     * @param httpRequestError
     */

    void saveWpFolderError(RequestErrorEvent httpRequestError);

    /**
     * 查询聊天附件
     * @param httpRequestError
     */
    void queryChatByFileTypeError(RequestErrorEvent httpRequestError);

    /**
     * 查询聊天附件
     * @param data
     */
    void queryChatByFileTypeSuccess(HashMap<String, Object> data);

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
     * Same argument order as getAllDocs in ICommNetdicPresenter: the folder type comes first, then
     * an id string. The string is passed on as given.
     */
    void getNetdicDocFile(int  folderType, String folderId);

    /**
     * 创建文件
     */
    void onCreateFile();

    /**
     * 获取当前文件
     * @return
     */
    List<DocNetdicBean> getBeanList();
}
