/*
 * Extends the file-list view contract for a screen that shows documents in a ScanTreeView. It adds
 * rules for showing the upload button, a send-file mode, checkbox selection callbacks, and access
 * to the host activity and the outermost parent fragment.
 */
package com.dorlaria.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.contact.widget.ScanTreeView;

import java.util.List;

public interface IDocNetdicTreeView extends IDocNetdicFragmentView{

    void showMark(String title);

    ScanTreeView getScanTreeView();


    void onBoxSelectBox(int clickPosition, List<DocNetdicBean> beans);


    TextView getUploadTv();

    void setDepart(MpDepartments dept);

    boolean isSendFile();

    void setUploadTvVisible(boolean isDepartLeaveFile);

    Fragment getRootFragment();

    void setUploadTvVisibleByLeave(boolean isDepartLeaveFile);


    Activity getBaseActivity();
}
