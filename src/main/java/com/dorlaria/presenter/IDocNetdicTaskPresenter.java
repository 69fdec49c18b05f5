package com.dorlaria.presenter;

import android.content.Context;

import com.dorlaria.view.IDocNetdicFragmentView;

import java.util.List;

/**
 * Base of the task list presenters that IEmDocNetdicTaskPresenter and IMaNetdicTaskPresenter
 * extend. Pass and reject both take the reviewer's opinion text.
 */
public interface IDocNetdicTaskPresenter extends CommPresenter {
    /**
     * 设置控件view
     * @param personFragmentView
     * @param context
     */
    void attachView(IDocNetdicFragmentView personFragmentView, Context context);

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
    void getAllTaskDocs();

    /**
     * 右上角的更多
     */
    void doMore();

    /**
     * 点击清空的时候出发
     */
    void onClickClear();

    /**
     * 不通过审核
     * @param fileId
     */
    void onClickNotPass(String fileId);

    /**
     * 审核通过
     * @param fileId
     */
    void onClickPassAud(String fileId);

}
