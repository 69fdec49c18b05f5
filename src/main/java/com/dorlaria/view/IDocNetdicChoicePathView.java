package com.dorlaria.view;

import android.widget.TextView;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.contact.widget.ScanTreeView;

/**
 * <pre>
 *     Functional description : 选择路径
 * </pre>
 */
public interface IDocNetdicChoicePathView extends IDocNetdicFragmentView{

    /**
     * 创建文件夹
     * @return
     */
    TextView createFileName();

    /**
     * 点击信息
     * @param position
     * @param data
     */
    void onItemOnClick(int position, DocNetdicBean data);

    /**
     * 标题头
     * @return
     */
    String getTitleHeadName();

    /**
     * 上级目录id
     * @return
     */
    String getFolderId();

    /**
     * Tree widget used to browse folders and pick the target path.
     */
    ScanTreeView getScanTreeView();

    /**
     * Shows the blocking mask with the given text while folder data loads.
     */
    void showMark(String flagLoadData);
}
