/*
 * A horizontal scroll view that toggles two edge shade images to show that content is hidden.
 * setParam supplies the content view, the shades and a fallback width, and each scroll change
 * recomputes which shades show.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条：左右两端的阴影提示还有未显示的栏目
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View content;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(int screenWidth, View content, ImageView shadeLeft, ImageView shadeRight) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        updateShade(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShade(l);
    }

    private void updateShade(int scrollX) {
        if (content == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so the screen width passed to setParam is used
        // instead.
        int width = getWidth() > 0 ? getWidth() : screenWidth;
        if (shadeLeft != null) {
            shadeLeft.setVisibility(scrollX > 0 ? VISIBLE : GONE);
        }
        // 右侧阴影若被删除按钮替代（GONE）则保持隐藏
        if (shadeRight != null && shadeRight.getVisibility() != GONE) {
            // The right shade shows while content extends past the visible width; for example,
            // content 800 wide scrolled by 300 in a 480 view gives 500 > 480, so it is visible.
            // INVISIBLE rather than GONE keeps it eligible for later updates.
            shadeRight.setVisibility(content.getMeasuredWidth() - scrollX > width ? VISIBLE : INVISIBLE);
        }
    }
}
