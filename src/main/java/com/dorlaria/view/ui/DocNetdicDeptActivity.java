/*
 * Declares a department activity whose lifecycle and interface methods are all empty. onCreate
 * only calls the superclass and sets no layout, no request handlers are registered, and each of
 * the three getters returns null, so the screen shows nothing and holds no state.
 */
package com.dorlaria.view.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.view.ICommNetdicView;

import java.util.HashMap;

public class DocNetdicDeptActivity extends BaseActivity implements ICommNetdicView {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void intView() {
    }


    @Override
    public void initPresenter() {
    }

    @Override
    public TabLayout getTileTabLayout() {
        return null;
    }

    @Override
    public ViewPager getContentViewPager() {
        return null;
    }


    @Override
    public HashMap<Integer, String> getRequestCompleteListener() {
        return null;
    }


}
