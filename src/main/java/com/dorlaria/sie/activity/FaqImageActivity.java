/*
 * Shows the FAQ pictures passed from FaqDetailActivity in a horizontal RecyclerView, with no click
 * handling. onCreate must call initView first, because that creates the list and adapter that the
 * received pictures are copied into. The title is then cleared and the inherited toolbar gets the
 * FAQ header background.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.sie.adapter.FaqDtlAdapter;
import com.dorlaria.sie.bean.FaqDtlBean;
import com.dorlaria.sie.bean.FaqPictureBean;

import java.util.ArrayList;
import java.util.List;

public class FaqImageActivity extends BaseActivity {

    protected RecyclerView rvList;
    protected List<FaqPictureBean> mPictureBeans;
    protected FaqDtlAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_image);
        initView();
        setTitle("");
        headerToolbar.setBackgroundResource(R.drawable.header_faq_bg);
        mPictureBeans.clear();
        // Expects the FaqDtlBean that FaqDetailActivity stores under "images". Only its picture
        // list is used, and it is copied into the adapter's list.
        FaqDtlBean dtlBean = (FaqDtlBean) getIntent().getSerializableExtra("images");
        mPictureBeans.addAll(dtlBean.getPics());
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void registerRequestHandler() {

    }

    protected void initView(){
        rvList = findViewById(R.id.rv_list);
        mPictureBeans = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        rvList.setLayoutManager(layoutManager);
        // No click listener is given, so this screen only displays the pictures.
        mAdapter = new FaqDtlAdapter(this, mPictureBeans, null);
        rvList.setAdapter(mAdapter);

    }


}
