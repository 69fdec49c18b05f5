/*
 * Callback for row clicks and long presses from the chat adapters, which pass the bound row
 * object.
 */
package com.dorlaria.chat.interfaces;

import android.view.View;

/**
 * RecyclerView 条目点击监听，object 为该行的数据
 */
public interface IRecycleItemClickListener {

    void onItemClick(View view, int position, Object object);

    void onItemLongClick(View view, int position, Object object);
}
