/*
 * Contract for one configured kind of search: set up with config items, bound to a ListView, and
 * fed query strings through onSearch.
 */
package com.dorlaria.chat.interfaces;

import android.widget.ListView;

import com.dorlaria.chat.bean.ChatConfigParams;

import java.util.List;

/**
 * 一种搜索的实现，须有 (Context, ListView) 构造方法
 */
public interface ISearchTypeDetail {

    void init(List<ChatConfigParams> configParams);

    void setSearchDataListener(ISearchDataListener listener);

    void initListView(ListView listView);

    void onSearch(String str);
}
