/*
 * A single callback for a tapped long-press menu entry, which also receives the bean and the item
 * callback.
 */
package com.dorlaria.circle.interfaces;

import com.dorlaria.beans.IWPTBean;

/**
 * 长按菜单项点击：posInClickList 为菜单下标，posInHisList 为消息位置
 */
public interface IItemClickListener {

    void onClick(int posInClickList, int posInHisList, IWPTBean bean, ICircleTypeCallBack callback);
}
