package com.dorlaria.chat.interfaces;

import android.view.View;

/**
 * 输入栏插件对输入栏的操作
 */
public interface IITBActionClickListener {

    /**
     * 收起面板，恢复输入栏
     */
    void resetLayout();

    /**
     * 用插件自己的 view 替换面板内容，isShow 为 false 时收起
     */
    void changeItbLayout(View view, boolean isShow);
}
