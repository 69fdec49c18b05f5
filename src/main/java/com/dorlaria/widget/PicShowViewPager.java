/*
 * A ViewPager that can refuse drags in one direction. It compares each event's x with the x
 * recorded at ACTION_DOWN. A positive dx (finger moving right, toward the previous page) is
 * blocked when hasSlideLeft is false. A negative dx is blocked when hasSlideRight is false.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止向某一侧翻页的 ViewPager：hasSlideLeft 为 false 时不能翻到前一页，
 * hasSlideRight 为 false 时不能翻到后一页
 */
public class PicShowViewPager extends ViewPager {

    private boolean hasSlideLeft = true;
    private boolean hasSlideRight = true;
    private float downX;

    public PicShowViewPager(Context context) {
        super(context);
    }

    public PicShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasSlideLeft(boolean hasSlideLeft) {
        this.hasSlideLeft = hasSlideLeft;
    }

    public void setHasSlideRight(boolean hasSlideRight) {
        this.hasSlideRight = hasSlideRight;
    }

    private boolean blocked(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The press itself is never blocked; it only records the start point for later events.
            downX = ev.getX();
            return false;
        }
        float dx = ev.getX() - downX;
        // Example: a press at x 200 and a move to 260 give dx 60, which is blocked when
        // hasSlideLeft is false.
        return (dx > 0 && !hasSlideLeft) || (dx < 0 && !hasSlideRight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A blocked move is not intercepted, so children keep receiving it.
        return !blocked(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blocked(ev)) {
            // The event is consumed without reaching ViewPager, so the page does not scroll.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
