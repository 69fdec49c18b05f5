/*
 * Shows one FAQ: the question, the answer rendered from HTML and a horizontal strip of its
 * pictures, for the problemId passed in the intent. onCreate builds the views and the adapter over
 * mPictureBeans, then initData requests the detail and fills them. Tapping any picture opens
 * FaqImageActivity with the whole picture list wrapped in a FaqDtlBean.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project028.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.adapter.ILoadMoreEven;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.adapter.FaqDtlAdapter;
import com.dorlaria.sie.bean.FaqDtlBean;
import com.dorlaria.sie.bean.FaqPictureBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDetailActivity extends BaseActivity {

    protected TextView tvQuestion;
    protected TextView tvAnswer;
    protected RecyclerView rvList;
    /**
     * Shared with FaqDtlAdapter. It is cleared and refilled in place, so the adapter keeps seeing
     * the same instance.
     */
    protected List<FaqPictureBean> mPictureBeans;
    protected FaqDtlAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_dtl);
        initView();
        initData();
    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void initView(){
        tvQuestion = findViewById(R.id.tv_question);
        tvAnswer = findViewById(R.id.tv_answer);
        rvList = findViewById(R.id.rv_list);
        mPictureBeans = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        rvList.setLayoutManager(layoutManager);
        mAdapter = new FaqDtlAdapter(this, mPictureBeans, new ILoadMoreEven.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object item) {
                FaqPictureBean bean = (FaqPictureBean) item;
                Intent intent = new Intent(FaqDetailActivity.this,FaqImageActivity.class);
                // The whole list goes into the extra, not the tapped picture, so FaqImageActivity
                // receives every picture of this FAQ.
                FaqDtlBean faqDtlBean = new FaqDtlBean();
                faqDtlBean.setPics(mPictureBeans);
                // FaqImageActivity reads this back with getSerializableExtra under the same
                // "images" key.
                intent.putExtra("images",faqDtlBean);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View itemView, int position, Object item) {
                return false;
            }
        });
        rvList.setAdapter(mAdapter);

    }

    protected void initData(){
        // -1 means the extra is missing. In that case a toast is shown, no request is sent and the
        // views stay empty.
        int problemId = getIntent().getIntExtra("problemId",-1);
        if(problemId == -1){
            toast("连接服务器失败");
            return;
        }

        getFaqDetailData(problemId,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideMask();
                try {
                    Log.i("response", "onResponse: "+jsonObject.toString());
                    String errorCode = jsonObject.getString("errCode");
                    if(!"S".equals(errorCode)){
                        String errorMsg = jsonObject.getString("errMsg");
                        toast(errorMsg);
                    }else {
                        Gson gson = new Gson();
                        // "problemInfo" is a JSON array even for a single problem.
                        List<FaqDtlBean> faqDtls = gson.fromJson(jsonObject.getString("problemInfo"),new TypeToken<List<FaqDtlBean>>(){}.getType());
                        // Only the first element is used. An empty array throws
                        // IndexOutOfBoundsException, caught below with JSONException.
                        FaqDtlBean faqDtl = faqDtls.get(0);
                        tvQuestion.setText(faqDtl.getProblemDetail());
                        // The label is wrapped in a black font tag and the server's answer is
                        // appended as is, so any HTML markup in the answer is rendered by
                        // Html.fromHtml.
                        String answer = "<font color='#000000'>"+"答案："+"</font>" + faqDtl.getProblemAnswer();
                        tvAnswer.setText(Html.fromHtml(answer));
                        mPictureBeans.clear();
                        // Replaces rather than appends, so a repeated response does not duplicate
                        // pictures.
                        mPictureBeans.addAll(faqDtl.getPics());
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询根据问题编号查询问题详细内容接口
     * @param problemId 问题编号
     * @param response
     */
    protected void getFaqDetailData(int problemId, Response.Listener<JSONObject> response){
        String vUrl = UrlConstants.MP_HOST + "com.fh.problem.mobileApi.getProblemDetailByPid.biz.ext";
        JSONObject json = new JSONObject();
        try {
            json.put("problemId", problemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showMask();
        RequestUtils.rest(vUrl, json, response, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideMask();
                Log.e("FaqDetailActivity", "查根据问题编号查询问题详细内容接口失败", volleyError);
            }
        });
    }
}
