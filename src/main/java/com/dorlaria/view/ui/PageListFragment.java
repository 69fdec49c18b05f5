/*
 * Serves as a base for paged list fragments with swipe-to-refresh. onCreateView inflates the
 * shared list layout and wires the views. It then builds a first page of ten items from offset 0
 * and asks the subclass to load it. A swipe resets the begin offset to 0 and loads again.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlaria.R;
import com.dorlaria.beans.Page;
import com.dorlaria.contact.fragment.BaseFragment;

public abstract class PageListFragment extends BaseFragment {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView rvData;
    public Page page;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_net_dic_list, null);
        initUI(view);
        initData();
        // initData must run before loadData, otherwise page is null.
        loadData(page);
        return view;
    }

    /**
     * 初始化UI
     */
    public void initUI(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        rvData = (RecyclerView) view.findViewById(R.id.rvData);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (page != null) {
                    // A swipe always reloads from the first item, keeping the length of 10.
                    page.setBegin(0);
                    loadData(page);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        page = new Page();
        page.setBegin(0);
        page.setLength(10);
        page.setCount(false);
        page.setEof(false);
    }

    /**
     * 加载数据
     */
    abstract void loadData(Page page);
}
