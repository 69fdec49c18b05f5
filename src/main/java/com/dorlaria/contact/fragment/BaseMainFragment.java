package com.dorlaria.contact.fragment;

import android.content.Context;

import com.dorlaria.contact.interfaces.IMainFragmentPage;
import com.dorlaria.contact.interfaces.IPortal;

/**
 * A tab of the main screen. The hosting portal (IPortal) is kept in portal; tab clicks and
 * page changes come through IMainFragmentPage. The visible page sets the screen title.
 */
public class BaseMainFragment extends BaseFragment implements IMainFragmentPage {
    protected IPortal portal;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IPortal) {
            portal = (IPortal) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            createCenterTitle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            createCenterTitle();
        }
    }

    /**
     * The page's own title; none by default, so the portal's tab title stays.
     */
    protected void createCenterTitle() {
    }

    protected void createCenterTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    @Override
    public void singleTabClick() {
    }

    @Override
    public void doubleTabClick() {
    }

    @Override
    public void doubleTitleClick() {
    }

    @Override
    public void titleRightBtnClick() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
