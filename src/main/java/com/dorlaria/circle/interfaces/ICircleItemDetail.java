/*
 * A contract for one kind of work-circle item: init receives the config, and isSupport picks the
 * beans it handles. The view-type methods map beans to layouts and view types. Views come either
 * from createView with a convertView to reuse, or from onBindViewHolder on a RecyclerView holder,
 * while onStop and onDestroy pass on lifecycle calls.
 */
package com.dorlaria.circle.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.beans.IWPTBean;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.bean.ChatConfigParams;

import java.util.List;

/**
 * 工作圈中一种消息条目：配置、视图类型登记与绑定
 */
public interface ICircleItemDetail {

    void init(List<ChatConfigParams> configParams);

    boolean isDefaultLayout();

    boolean isSupport(IWPTBean bean);

    int getLayouId(IWPTBean bean);

    /**
     * 本条目占用的视图类型数
     */
    int getViewCount();

    void addPosition(int position);

    void clearPositions();

    /**
     * bean 对应的视图类型
     */
    int getPosition(IWPTBean bean);

    int getViewType(AbstractMsgHis his);

    View createView(Context con, int position, View convertView, ViewGroup parent, IWPTBean bean, ICircleTypeCallBack msgTypeCallBack);

    void onBindViewHolder(Context context, RecyclerView.ViewHolder holder, int position, AbstractMsgHis his, ICircleTypeCallBack typeCallBack);

    String getDisplayTextPrefixStr();

    void onStop();

    void onDestroy();
}
