/*
 * A vertical letter index drawn as 28 equal rows. Each touch position maps to a row index. While a
 * finger is down, the selected letter is highlighted, shown in an optional TextView and reported
 * to the listener once per change, and an optional SwipeRefreshLayout stays disabled until the
 * touch ends.
 */
package com.dorlaria.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母索引条："↑"、A-Z、"#"；触摸时在 TextView 中显示当前字母并回调
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted row, -1 when there is none; it also makes the listener fire only
     * when the row changes.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * 触摸索引条期间禁用下拉刷新
     */
    public void setmSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float singleHeight = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E6FD9") : Color.parseColor("#666666"));
            // The baseline that vertically centers the text in row i: the row center minus half of
            // ascent plus descent.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row comes from the touch y; for example, with 560 px of inner height, no padding and
        // y = 110, 110/560*28 = 5.5 truncates to 5, the letter "E". Out-of-range indexes are
        // skipped below, and a zero-height view gives -1.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight, hides the letter popup and
                // re-enables pull-to-refresh.
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(true);
                }
                invalidate();
                break;
            default:
                if (mSwipeRefreshLayout != null) {
                    // Refresh is disabled on each down and move, so a vertical drag on the bar
                    // does not start a refresh.
                    mSwipeRefreshLayout.setEnabled(false);
                }
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index], index);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // The event is always consumed so that this view keeps receiving the move and up events of
        // the gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, int section);
    }
}
