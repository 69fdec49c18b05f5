package com.dorlaria.contact.interfaces;

/**
 * A page of the main screen's pager: the portal forwards tab and title clicks and the pager's
 * page changes to it.
 */
public interface IMainFragmentPage {
    void singleTabClick();

    void doubleTabClick();

    void doubleTitleClick();

    void titleRightBtnClick();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
