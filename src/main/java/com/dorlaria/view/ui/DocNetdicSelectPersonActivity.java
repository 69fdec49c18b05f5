/*
 * Shows the screen for choosing members. onCreate sets the layout, finds the list and the index
 * bar, then builds the presenter and attaches this activity to it. The presenter reaches the two
 * widgets through getRecyclerView and getQuickIndexBar, so intView must run before initPresenter,
 * as onCreate does.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.presenter.IDocNetdicSelectPersonPersenter;
import com.dorlaria.presenter.impl.DocNetdicSelectPersonPersenter;
import com.dorlaria.view.IDocPersonSelectView;
import com.dorlaria.widget.QuickIndexBar;

public class DocNetdicSelectPersonActivity extends BaseActivity implements IDocPersonSelectView {
    private RecyclerView mRecyclerView;
    private QuickIndexBar mQuickIndexBar;
    private IDocNetdicSelectPersonPersenter selectPersonPersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_member_layout);
        intView();
        initPresenter();
    }

    /**
     * Registers no request callbacks, so no request result is routed to this activity.
     */
    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void intView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mQuickIndexBar = (QuickIndexBar) findViewById(R.id.qib);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public QuickIndexBar getQuickIndexBar() {
        return mQuickIndexBar;
    }

    @Override
    public void initPresenter() {
        selectPersonPersenter = new DocNetdicSelectPersonPersenter();
        // This activity is passed both as the view and as the Activity argument, the role
        // getActivity() fills in the task fragments.
        selectPersonPersenter.attachView(this, this);
    }
}
