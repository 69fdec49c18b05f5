/*
 * Shows the FAQ list in a paged RecyclerView and opens FaqDetailActivity with the tapped item's
 * problemId. initView creates the shared list and adapter and sets paging to page 0 with 20 items.
 * initData then fetches page 0 and records the server's total. Later pages come from the adapter's
 * load-more callback, which advances mPageIndex and appends results. getFaqData performs every
 * fetch and shows a loading mask. Its error listener and the failing-response branch roll
 * mPageIndex back, so the next scroll asks for the same page again.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project028.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.adapter.FaqAdapter;
import com.dorlaria.sie.bean.FaqBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * faq列表页面
 */
public class FaqActivity extends BaseActivity {


    private RecyclerView mListView;
    private FaqAdapter mAdapter;
    /**
     * Zero-based index of the last requested page. Load-more raises it before sending, and both
     * failure paths lower it again.
     */
    protected int mPageIndex ;
    protected int mPageSize ;
    /**
     * Set only from the first page's "total". Load-more pages never change it, so paging stops
     * when the list size equals this first value.
     */
    protected  int mTotals;
    private boolean isLoadingMore = false;
    /**
     * The same list instance is handed to FaqAdapter, so callbacks must append to it rather than
     * replace it for notifyDataSetChanged to show the rows.
     */
    protected List<FaqBean> mFaqBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initView();
        initData();
    }

    @Override
    protected void registerRequestHandler() {

    }

    /**
     * Must run before initData, because the first response writes into mFaqBeans and mAdapter,
     * which are created here.
     */
    protected void initView(){
        mPageIndex = 0;
        mPageSize = 20;
        mFaqBeans = new ArrayList<>();
        mListView= findViewById(com.dorlaria.netdisc.R.id.listview);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(layoutManager);
        mAdapter = new FaqAdapter(this, mFaqBeans, new ILoadMoreEven.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object item) {
                FaqBean bean = (FaqBean) item;
                Intent intent = new Intent(FaqActivity.this, FaqDetailActivity.class);
                // FaqDetailActivity reads this extra with getIntExtra and treats its default of -1
                // as an error.
                intent.putExtra("problemId",bean.getProblemId());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, Object item) {
                return false;
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.attachRecyclerView(mListView);
        mAdapter.setEnableLoadMore(true);
        mAdapter.enableShowOtherState(true);
        mAdapter.setOnLoadMoreListener(new ILoadMoreEven.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only exact equality with the server total stops paging. Before the first
                // response both are 0, so load-more does nothing on an empty list. Nothing is
                // fetched then, so the loading footer closes again.
                if (mFaqBeans.size() == mTotals) {
                    mAdapter.closeLoadmoreView();
                    return;
                }
                // Prevents a second page request while one is pending; the flag is cleared when
                // the response or the error arrives.
                if (isLoadingMore) {
                    return;
                }
                isLoadingMore = true;
                // Example: after page 0 is shown, the first load-more sends pageIndex 1.
                mPageIndex++;
                getFaqData(mPageIndex,mPageSize,"",new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        hideMask();
                        // Clears the flag and closes the footer before parsing, so a parse error
                        // cannot leave load-more stuck.
                        if(isLoadingMore){
                            isLoadingMore = false;
                            mAdapter.closeLoadmoreView();
                        }
                        try {
                            Log.i("1", "onResponse: "+jsonObject.toString());
                            String errorCode = jsonObject.getString("errCode");
                            if(!"S".equals(errorCode)){
                                // Undoes the increment so the failed page is requested again. For
                                // example, if page 1 fails the index goes back to 0 and the next
                                // scroll sends 1.
                                mPageIndex--;
                                String errorMsg = jsonObject.getString("errMsg");
                                Toast.makeText(FaqActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                            }else {
                                Gson gson = new Gson();
                                // "problemInfo" holds a JSON array of FAQ rows, and they are
                                // appended after the rows already shown.
                                List<FaqBean> faqs = gson.fromJson(jsonObject.getString("problemInfo"),new TypeToken<List<FaqBean>>(){}.getType());
                                mFaqBeans.addAll(faqs);
                                mAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Loads page 0 with mPageIndex still 0. If this fails, mTotals stays 0 and the list stays
     * empty, so load-more stops at its size check.
     */
    protected void initData(){
        getFaqData(mPageIndex,mPageSize,"",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideMask();
                try{
                    Log.i("response", "onResponse: "+jsonObject.toString());
                    String errorCode = jsonObject.getString("errCode");
                    if(!"S".equals(errorCode)){
                        String errorMsg = jsonObject.getString("errMsg");
                        Toast.makeText(FaqActivity.this,errorMsg,Toast.LENGTH_LONG).show();
                    }else {
                        // Example: total 45 with 20 per page gives 20 rows from page 0, 40 after
                        // page 1 and 45 after page 2, and the next load-more then only closes the
                        // footer.
                        mTotals = jsonObject.getInt("total");
                        Gson gson = new Gson();
                        List<FaqBean> faqs = gson.fromJson(jsonObject.getString("problemInfo"),new TypeToken<List<FaqBean>>(){}.getType());
                        mFaqBeans.addAll(faqs);
                        mAdapter.notifyDataSetChanged();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询所有有效的常见问题
     * @param pageIndex 页面pageindex
     * @param pageSize 每页显示数量
     * @param problemDetail 查询的问题名称
     * @param response
     */
    protected void getFaqData(int pageIndex, int pageSize, String problemDetail,Response.Listener<JSONObject> response){
        String vUrl = UrlConstants.MP_HOST + "com.fh.problem.mobileApi.getAllProblem.biz.ext";
        JSONObject json = new JSONObject();
        try {
            json.put("pageIndex",pageIndex);
            json.put("pageSize",pageSize);
            json.put("problemDetail",problemDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The mask is shown for every request, including load-more pages; the response and error
        // listeners hide it.
        showMask();
        RequestUtils.rest(vUrl, json, response, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideMask();
                // Only a failed load-more rolls the page back. A failed first load leaves the
                // index at 0 and the list empty.
                if(isLoadingMore){
                    isLoadingMore = false;
                    mPageIndex--;
                    mAdapter.closeLoadmoreView();
                }
                Log.e("FaqActivity", "查询所有有效的常见问题接口失败", volleyError);
            }
        });
    }




}
