/*
 * Contract for a download presenter: attach a view and context, start a download from a
 * WpFilesData, then continue, stop or cancel it, with click and event-refresh entry points.
 */
package com.dorlaria.presenter;

import android.content.Context;
import android.view.View;

import com.dorlaria.bean.WpFilesData;
import com.dorlaria.view.IDocNetdicDownView;

/**
 * onEventMainThread takes an untyped Object, so an implementation has to check its type itself.
 */
public interface IDocNetdicDownPresenter extends CommPresenter {
    /**
     * 设置控件
     *
     * @param IDocNetdicFragmentView
     * @param context
     */
    void attachView(IDocNetdicDownView IDocNetdicFragmentView, Context context);

    /**
     * 数据刷新
     */
    void onEventMainThread(Object obj);

    /**
     * 继续下载文件
     */
    void continueDownNetdicFile();

    /**
     * 取消下载文件
     */
    void cancelDownNetdic();

    /**
     * 停止下载文件
     */
    void stopDownNetdic();

    /**
     * 具体下载那条数据
     * @param view
     */
    void onDoClick(View view);

    /**
     * 下载文件
     * @param wpFilesData
     */
    void downDocNetdicFile(WpFilesData wpFilesData);

}
