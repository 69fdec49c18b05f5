package com.dorlaria.view;

/**
 * <pre>
 *     Functional description : 企业文件界面
 * </pre>
 */
public interface IEmDocNetdicView extends IDocNetdicFragmentView{

    /**
     * Shows the blocking mask with the given text.
     */
    void showMark(String title);

    /**
     * 返回搜索文件关键字
     * @return
     */
    @Override
    String getFileName();
}
