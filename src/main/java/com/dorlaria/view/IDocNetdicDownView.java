package com.dorlaria.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlaria.bean.DocNetdicBean;

/**
 * <pre>
 *     Functional description :下载
 * </pre>
 */
public interface IDocNetdicDownView{

    /**
     * 显示MASK
     * @param msg
     */
    void showMark(String msg);

    /**
     * 初始化view
     */
    void intView();

    /**
     * 初始化Presenter
     */
    void initPresenter();

    /**
     * 获取文档信息
     * @return
     */
    DocNetdicBean getDocNetdicValue();

    /**
     * 下载进度ProgressBar
     * @return
     */
    ProgressBar getDownLoadProgressBar();

    /**
     * 返回text
     * @return
     */
    TextView getFileNameTv();

    /**
     *
     * 返回ImageView
     * @return
     */
    ImageView getFileImg();
    /**
     * 返回取消操作
     * @return
     */
    ImageView getFileCloseImg();

    /**
     * 返回下载信息
     * @return
     */
    RelativeLayout getDownLoadInfoRL();

    /**
     * 返回下载大小
     * @return
     */
    TextView getFileSizeTv();

    /**
     *
     * 返回原始下载Layout
     * @return
     */
    Button getDownBtn();

    /**
     * 返回已取消的Layout
     * @return
     */
    Button getContinueDownBtn();

}
