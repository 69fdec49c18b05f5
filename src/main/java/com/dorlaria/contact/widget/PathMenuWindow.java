/*
 * A full-screen popup that places one clickable icon-and-label item per entry on a half circle to
 * the right of an anchor view, over a translucent backdrop. attachTo computes the anchor's center
 * relative to the parent view, rebuilds the items each time it is called, and shows the popup at
 * the parent's window position. Tapping the backdrop dismisses the popup, and tapping an item
 * reports its index to the listener.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 环形菜单：在锚点（如头像）右侧按半圆排开各菜单图标，点击图标回调 afterMenuItemClick(序号)，
 * 点击空白处关闭
 */
public class PathMenuWindow extends PopupWindow {
    private final Context context;
    private final int radius;
    private final String[] titles;
    private final int[] icons;
    private final OnMenuItemEvent onMenuItemEvent;
    private final View parent;
    /**
     * The backdrop that holds the menu items; its click handler dismisses the popup.
     */
    private final FrameLayout root;

    /**
     * @param radius 菜单图标的半径（像素），图标围绕锚点排在 3 倍半径的圆弧上
     * @param titles 图标下方的文字，可为 null
     * @param icons  菜单图标资源，顺序即回调的序号
     * @param parent 弹出窗口所依附的根视图
     */
    public PathMenuWindow(Context context, int radius, String[] titles, int[] icons, OnMenuItemEvent onMenuItemEvent, View parent) {
        super(context);
        this.context = context;
        this.radius = radius;
        this.titles = titles;
        this.icons = icons;
        this.onMenuItemEvent = onMenuItemEvent;
        this.parent = parent;
        root = new FrameLayout(context);
        root.setBackgroundColor(Color.parseColor("#66000000"));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background drawable is set together with focus and outside touch so that the
        // popup reacts to touches outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 以 anchor 的中心为圆心显示菜单
     */
    public void attachTo(View anchor) {
        // Nothing is shown without a parent or at least one icon.
        if (parent == null || icons == null || icons.length == 0) {
            return;
        }
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        int[] parentLoc = new int[2];
        parent.getLocationInWindow(parentLoc);
        // The anchor's center in the parent's coordinates: the window positions are subtracted,
        // then half the anchor size is added.
        int cx = anchorLoc[0] - parentLoc[0] + anchor.getWidth() / 2;
        int cy = anchorLoc[1] - parentLoc[1] + anchor.getHeight() / 2;
        // Items sit 3 radii from the center, and each icon is a square of 2 radii; for example, a
        // radius of 40 gives a distance of 120 and 80 px icons.
        int distance = radius * 3;
        int size = radius * 2;
        root.removeAllViews();
        int n = icons.length;
        for (int i = 0; i < n; i++) {
            // 从正上方到正下方（经右侧）均匀分布
            double angle = n == 1 ? 0 : Math.PI * (i / (double) (n - 1) - 0.5);
            // With n = 3 the angles are -π/2, 0 and π/2, so item 0 sits straight up, item 1
            // straight right and item 2 straight down; a single item goes straight right.
            // Subtracting size/2 centers the icon square on that point.
            int x = cx + (int) (distance * Math.cos(angle)) - size / 2;
            int y = cy + (int) (distance * Math.sin(angle)) - size / 2;
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            // Titles are optional and may be fewer than the icons; items without a title show only
            // the icon.
            if (titles != null && i < titles.length) {
                TextView title = new TextView(context);
                title.setText(titles[i]);
                title.setTextColor(Color.WHITE);
                title.setTextSize(12);
                item.addView(title);
            }
            final int pos = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemEvent != null) {
                        // Clicking an item does not dismiss the popup; the listener decides what
                        // happens next.
                        onMenuItemEvent.afterMenuItemClick(pos);
                    }
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Negative positions are clamped to 0, so items near the top or left edge are pushed
            // inside instead of being placed off-screen.
            lp.leftMargin = Math.max(0, x);
            lp.topMargin = Math.max(0, y);
            root.addView(item, lp);
        }
        // The popup's top-left corner is aligned with the parent's window position, which matches
        // the parent-relative margins.
        showAtLocation(parent, Gravity.NO_GRAVITY, parentLoc[0], parentLoc[1]);
    }

    public interface OnMenuItemEvent {
        void afterMenuItemClick(int itemPos);
    }
}
