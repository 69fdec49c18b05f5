/*
 * Builds the task tabs of the main netdisc screen, one fragment per entry of the
 * doc_netidic_task_list string array. Tab 0 is a MineNetdicTaskFragment and every later tab is a
 * DocNetdicTaskFragment; the tabs are then bound to the view's ViewPager.
 */
package com.dorlaria.presenter.impl;

import com.dorlaria.activity.BaseActivity;
import com.dorlaria.netdisc.R;
import com.dorlaria.view.ui.DocNetdicTaskFragment;
import com.dorlaria.view.ui.MineNetdicTaskFragment;

import java.util.ArrayList;

/**
 * 网盘主界面任务
 */
public class DocNetdicTaskPresenter extends DocNetdicPresenter{

    @Override
    public String[] getTitleTabValus() {
        return context.getResources().getStringArray(R.array.doc_netidic_task_list);
    }

    @Override
    public void initViewpager() {
        titles = getTitleTabValus();
        tabFragments = new ArrayList<>();
        for (int i =0;i<titles.length;i++){
            if(i ==0){
                tabFragments.add(new MineNetdicTaskFragment(i,null,context));
            }else{
                tabFragments.add(new DocNetdicTaskFragment(i,null,context));
            }
        }
        // The cast requires context to be a BaseActivity.
        pagerAdapter = new ContentPagerAdapter(
                ((BaseActivity)context).getSupportFragmentManager());
        docNetdicView.getContentViewPager().setAdapter(pagerAdapter);
    }

}
