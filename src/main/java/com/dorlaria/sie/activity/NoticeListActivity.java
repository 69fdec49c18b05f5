/*
 * Shows a paged list with pull-to-refresh, holding either notices or news items as chosen by the
 * "queryType" and "newsType" intent extras, which also pick the title. Every fetch goes through
 * getDocInfoList, which requests 20 items of page pageNum with the current searchKey. Notices land
 * in data and news items in mNewsBeans, and both lists are handed to the shared NoticeAdapter. A
 * refresh, a search or a cleared search resets to page 1 and replaces the list, while scrolling to
 * the last row loads the next page and appends it. The isPullRefresh flag is set before each
 * request and tells the callbacks whether to clear the list first and whether to undo the page
 * step on failure.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.contact.widget.PublicSearch;
import com.dorlaria.sie.adapter.NoticeAdapter;
import com.dorlaria.sie.bean.NewsBean;
import com.dorlaria.sie.bean.NoticeBean;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.widget.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends BaseActivity {
    protected RecyclerView recyclerView;
    protected int lastVisibleItemPosition;
    protected LinearLayoutManager linearLayoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Notice rows, filled only when queryType is "OA_NOTICE"; the list is cleared and appended in
     * place, never reassigned, and the adapter is then notified.
     */
    protected List<NoticeBean> data = new ArrayList<>();
    protected List<NewsBean> mNewsBeans = new ArrayList<>();
    /**
     * 1-based page to request; refreshOrLoad sets it to 1 or adds one, and a failed load-more
     * takes the step back.
     */
    protected int pageNum = 1;
    /**
     * True for a page-1 load and false for a load-more; the callbacks read it when a response
     * arrives, not when the request is sent.
     */
    protected boolean isPullRefresh = true;
    protected NoticeAdapter noticeAdapter;
    protected String searchKey;
    protected String queryType;
    private String newsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        initIntent();
        initUI();

    }

    protected void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            queryType = intent.getStringExtra("queryType");
            newsType = intent.getStringExtra("newsType");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("queryType", queryType);
            outState.putString("newsType", newsType);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore runs after onCreate, so these values reach only later fetches; the title and
            // the adapter's query type set in initUI keep the intent's values.
            queryType = savedInstanceState.getString("queryType");
            newsType = savedInstanceState.getString("newsType");
        }
    }

    protected void initUI() {
        // A title is set only for "OA_NOTICE", or for "OA_NEWS" with newsType "NEWS" or "FHB" in
        // any letter case; any other values leave the title unset.
        if ("OA_NOTICE".equals(queryType)) {
            createCenterTitle(getString(R.string.notice_list));
        } else if ("OA_NEWS".equals(queryType)) {
            if ("NEWS".equalsIgnoreCase(newsType)) {
                createCenterTitle(getString(R.string.news_list));
            } else if ("FHB".equalsIgnoreCase(newsType)) {
                createCenterTitle(getString(R.string.news_fuaibao));
            }
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(com.dorlaria.netdisc.R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dorlaria.netdisc.R.color.title_background
                , com.dorlaria.netdisc.R.color.title_background, com.dorlaria.netdisc.R.color.title_background
        );
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrLoad(true);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        // Both lists are given to the adapter, which is also told the query type and raises the
        // search events handled below.
        noticeAdapter = new NoticeAdapter(this, data, mNewsBeans);
        noticeAdapter.setQueryType(queryType);
        noticeAdapter.setOnPubicSearchListener(new PublicSearch.OnPubicSearchListener() {
            @Override
            public void onSearch(String token) {
                search(token);
            }

            @Override
            public void onClear() {
                // Clearing the search resets the key to empty and reloads page 1.
                searchKey = "";
                refreshOrLoad(true);
            }
        });
        recyclerView.setAdapter(noticeAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading more starts only when scrolling stops with the final adapter row
                // visible and no refresh is running. For example, with 20 rows, last visible
                // index 19 gives 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == noticeAdapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    refreshOrLoad(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取最后一个可见view的位置
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Loads the first page as soon as the views are set up.
        autoRefresh();
    }

    private void search(String token) {
        // An empty search term only shows a prompt; the key and the list stay as they are.
        if (TextUtils.isEmpty(token)) {
            toast(getString(com.dorlaria.netdisc.R.string.input_search_content));
        } else {
            CommUtil.hideSoftInputFromWindow(this);
            searchKey = token;
            refreshOrLoad(true);
        }
    }

    /**
     * Steps the page and records the mode before sending: on page 3, a load-more requests page 4,
     * while a refresh requests page 1 and shows the spinner. With no network nothing changes and
     * no request is sent.
     */
    protected void refreshOrLoad(boolean isRefresh) {
        // 检查网络
        if (NetworkUtils.checkNetAndTip(this, "")) {
            isPullRefresh = isRefresh;
            if (isPullRefresh) {
                pageNum = 1;
                showRefresh();
            } else {
                pageNum++;
            }
            getDocInfoList();
        }
    }

    protected void autoRefresh() {
        if (NetworkUtils.checkNetAndTip(this, "")) {
            // Unlike refreshOrLoad, this keeps the current pageNum and isPullRefresh, which start
            // as 1 and true. The spinner is switched on through post, so the change runs from the
            // message queue after the current setup work.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            getDocInfoList();
        }
    }

    /**
     * Routes by the same queryType and newsType values as the title; any other pair sends no
     * request and leaves the spinner as it is.
     */
    protected void getDocInfoList() {
        if ("OA_NOTICE".equals(queryType)) {
            getNoticeList();
        } else if ("OA_NEWS".equals(queryType)) {
            if ("NEWS".equalsIgnoreCase(newsType)) {
                getNewsList("NEWS");
            } else if ("FHB".equalsIgnoreCase(newsType)) {
                getNewsList("FHB");
            }
        }


    }

    protected void getNewsList(String type) {
        GDRequestUtil.getNewsList(pageNum, 20, searchKey, type, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The spinner is hidden first on every success, even when the result is missing.
                closeRefresh();
                if (data != null) {
                    if (data.get("result") != null) {
                        ArrayList<NewsBean> newsBeans = (ArrayList) data.get("result");
                        if (newsBeans != null) {
                            // A refresh replaces the list and a load-more appends to it; a missing
                            // "result" leaves the list and the adapter as they were.
                            if (isPullRefresh) {
                                mNewsBeans.clear();
                            }
                            mNewsBeans.addAll(newsBeans);
                            noticeAdapter.notifyDataSetChanged();
                        }
                    }

                }

            }

            // A failure hides the spinner and, for a load-more, restores the page number. The
            // list already shown is kept.
            @Override
            public void onFail(String errorMsg) {
                closeRefresh();
                if (!isPullRefresh) {
                    pageNum--;
                }
            }
        });

    }

    protected void getNoticeList() {
        GDRequestUtil.getNoticeList(pageNum, 20, searchKey, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                closeRefresh();
                if (data != null) {
                    if (data.get("result") != null) {
                        // For notices, a refresh clears the list, and the adapter is notified
                        // whenever "result" is present.
                        ArrayList<NoticeBean> notices = (ArrayList) data.get("result");
                        if (isPullRefresh) {
                            NoticeListActivity.this.data.clear();
                        }
                        if (notices != null) {
                            NoticeListActivity.this.data.addAll(notices);
                        }
                        noticeAdapter.notifyDataSetChanged();

                    }

                }
            }

            @Override
            public void onFail(String errorMsg) {
                // Failure handling matches the news path: a failed request for page 4 sets pageNum
                // back to 3, so the next scroll asks for page 4 again.
                closeRefresh();
                if (!isPullRefresh) {
                    pageNum--;
                }
            }
        });
    }

    protected void closeRefresh() {
        // Each switch changes the spinner only when it is in the other state.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void showRefresh() {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }


    @Override
    protected void registerRequestHandler() {

    }
}
