/*
 * A ListView whose rows can be dragged sideways to reveal a row of buttons. setAdapter wraps the
 * adapter in MenuAdapter, which wraps each row in a SwipeItemLayout. That layout places the menu
 * just past the content's edge and reveals it by scrolling. onInterceptTouchEvent records the down
 * point and touched row, and closes any other open menu. Once a move is mostly horizontal,
 * isSwipeStart claims the gesture. onTouchEvent then drags the row and, on release, snaps it open
 * or shut. openItem tracks the single row whose menu is open.
 */
package com.dorlaria.contact.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑出菜单的 ListView：横向滑动一行露出 SwipeMenuCreator 为该行类型创建的菜单，
 * 点击菜单项回调 OnMenuItemClickListener(position, menu, index)。
 * 方向 1：向左滑，菜单在右侧；-1：向右滑，菜单在左侧。
 */
public class SwipeMenuListView extends ListView {
    /**
     * The sign matches the row's scrollX when its menu is open: positive for LEFT, negative for
     * RIGHT.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The minimum horizontal travel, in pixels, before a move can become a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * touchItem is the row under the current gesture's down event; openItem is the row whose menu
     * is open or opening, or null.
     */
    private SwipeItemLayout touchItem;
    private SwipeItemLayout openItem;
    /**
     * The touched row's scrollX at down, so dragging an already open row continues from its
     * offset.
     */
    private int startScroll;
    /**
     * Set when the down event only closed a menu; the rest of that gesture is consumed without
     * reaching ListView, so it causes no click or scroll.
     */
    private boolean eatGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are no longer tracked.
        openItem = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                eatGesture = false;
                // Null when the touch is outside every row or on a child that is not a
                // SwipeItemLayout.
                touchItem = itemAt(ev);
                // A down on the open row's own buttons passes through so their click listeners
                // fire; any other down closes the menu.
                if (openItem != null && (openItem != touchItem || !openItem.isOnMenu(ev.getX()))) {
                    // 点在菜单以外：先收起已打开的菜单，本次手势不再传给列表项
                    openItem.smoothScrollTo(0);
                    openItem = null;
                    touchItem = null;
                    eatGesture = true;
                    return true;
                }
                if (touchItem != null) {
                    startScroll = touchItem.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting here makes the row's children receive a cancel, so the drag does
                // not end in a click on the content.
                if (isSwipeStart(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (eatGesture) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isSwipeStart(ev)) {
                    // Example with DIRECTION_LEFT and a 160 px menu: startScroll 0, down at x 300,
                    // finger now at 220 gives 80, revealing half the menu. Moving right instead
                    // gives a negative value, which scrollMenu clamps to 0.
                    int scroll = startScroll + (int) (downX - ev.getX());
                    touchItem.scrollMenu(scroll);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past half opens the menu. With a 160 px menu, a scrollX of 81 opens it
                // and 80 closes it, because the comparison is strict.
                if (swiping) {
                    swiping = false;
                    if (touchItem.isOverHalf()) {
                        touchItem.open();
                        openItem = touchItem;
                    } else {
                        touchItem.smoothScrollTo(0);
                        openItem = null;
                    }
                    // ListView receives a cancel copy instead of the up, which clears its pressed
                    // state without an item click. The copy was obtained, so it is recycled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        // Rows with no menu width never swipe, so their vertical scrolling and clicks behave as
        // normal.
        if (touchItem == null || touchItem.menuWidth() <= 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // The horizontal distance must pass the slop and be more than twice the vertical one. With
        // a slop of 16, dx 20 and dy 8 starts a swipe; dx 20 and dy 12 does not.
        if (dx > touchSlop && dx > dy * 2) {
            swiping = true;
            // This stops ancestor views from taking the gesture while the row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    private SwipeItemLayout itemAt(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        // pointToPosition returns an adapter position, and child indexes count from the first
        // visible row.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
    }

    /**
     * position is the row's adapter position as of its last getView.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true 保持菜单打开，false 点击后收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 把原适配器的每一行包进 SwipeItemLayout
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeItemLayout layout;
            if (convertView instanceof SwipeItemLayout) {
                layout = (SwipeItemLayout) convertView;
                // ListView recycles convert views by the forwarded view type, so a reused layout's
                // menu already fits this row. The wrapped adapter gets the inner content as its
                // convertView; if it returns a different view, that view is swapped in.
                View content = adapter.getView(position, layout.content, parent);
                if (content != layout.content) {
                    layout.setContent(content);
                }
            } else {
                // The menu is built once per new layout for this row's view type. Without a
                // creator it stays empty, which gives a width of 0 and no swipe.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout = new SwipeItemLayout(getContext(), adapter.getView(position, null, parent), menu);
            }
            // Rebinding updates the position that button clicks report.
            layout.position = position;
            // A reused row is shown closed. If it was the open row, openItem is cleared so no menu
            // counts as open on a row now showing other data.
            layout.scrollTo(0, 0);
            if (layout == openItem) {
                openItem = null;
            }
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the wrapped adapter, so its notifyDataSetChanged reaches the
            // ListView.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * 一行：内容视图铺满宽度，菜单排在其右（或左）侧，靠 scrollX 露出菜单
     */
    private class SwipeItemLayout extends ViewGroup {
        View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        /**
         * The adapter position last bound to this layout, passed to the click listener.
         */
        int position;
        /**
         * The running open or close animation, cancelled before a new one starts.
         */
        private ValueAnimator animator;

        SwipeItemLayout(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // Each item becomes an ImageView of the item's width that fills the row's height.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView itemView = new ImageView(context);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returning true keeps the menu open; when there is no listener, or it
                        // returns false, the row closes.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            smoothScrollTo(0);
                            openItem = null;
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
            // Index 0 keeps the content before the menu in child order, also when it is replaced.
            setContent(content);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(content, 0);
        }

        /**
         * Recomputed on each call as the sum of item widths; two 80 px items give 160.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void scrollMenu(int scroll) {
            int max = menuWidth();
            // With DIRECTION_LEFT and max 160, a scroll of 200 becomes 160 and -30 becomes 0. With
            // DIRECTION_RIGHT, -200 becomes -160 and 30 becomes 0.
            int x = direction == DIRECTION_LEFT ? Math.max(0, Math.min(max, scroll)) : Math.min(0, Math.max(-max, scroll));
            scrollTo(x, 0);
        }

        /**
         * x（列表坐标）是否落在已露出的菜单上
         */
        boolean isOnMenu(float x) {
            // Tests where the fully open menu sits. For a 720 px wide row with a 160 px menu
            // opening left, this is x > 560.
            return direction == DIRECTION_LEFT ? x > getWidth() - menuWidth() : x < menuWidth();
        }

        boolean isOverHalf() {
            // Integer division: a 161 px menu makes the threshold 80.
            return Math.abs(getScrollX()) > menuWidth() / 2;
        }

        void open() {
            smoothScrollTo(direction == DIRECTION_LEFT ? menuWidth() : -menuWidth());
        }

        /**
         * Animates scrollX from its current value to x over 200 ms; cancelling first keeps two
         * animations from fighting.
         */
        void smoothScrollTo(int x) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(getScrollX(), x);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed positive height is
            // forced. Otherwise the content gets its natural height.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu is sized to the content's height, so its buttons fill the row.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            if (direction == DIRECTION_LEFT) {
                // The menu lies outside the row bounds, to the right for LEFT or the left for
                // RIGHT, and becomes visible only as the row scrolls by menuWidth.
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
            } else {
                menuView.layout(-menuView.getMeasuredWidth(), 0, 0, menuView.getMeasuredHeight());
            }
        }
    }
}
