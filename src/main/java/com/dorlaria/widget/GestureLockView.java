/*
 * Draws a 3x3 grid of nodes in a square view and records the nodes a finger passes through, in
 * order. Each node is taken at most once. When the finger lifts or the touch is cancelled, the
 * indices are joined into a string such as "0125". That string goes to the listener with success
 * true in first-setting mode, or when it equals key. The path is cleared for the next attempt.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码。画出的手势为经过的点序号（0~8）连成的串。
 * 首次设置模式下直接回调画出的串；否则与 setKey 的串比较，结果作为 success 回调。
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Node indices in the order they were touched. There are no duplicates, because hit skips
     * nodes already in the list.
     */
    private final List<Integer> path = new ArrayList<>();
    /**
     * Node centres, filled by onSizeChanged and indexed 0 to 8 row by row.
     */
    private final float[] cx = new float[9];
    private final float[] cy = new float[9];
    private float radius;
    /**
     * The latest finger position, used for the trailing line to the finger.
     */
    private float touchX, touchY;
    /**
     * True from ACTION_DOWN until the finger lifts or the touch is cancelled. Only then is the
     * trailing line drawn.
     */
    private boolean drawing;
    private String key;
    private boolean firstSetting;
    private OnGestureFinishListener listener;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setStyle(Paint.Style.STROKE);
        nodePaint.setStrokeWidth(4);
        linePaint.setStrokeWidth(8);
        linePaint.setColor(Color.parseColor("#1E6FD9"));
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFirstSetting(boolean firstSetting) {
        this.firstSetting = firstSetting;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the shorter side. If that side measured 0, the longer one is used
        // so the grid does not collapse.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: for a 300x300 view, cell is 100 and radius 25. Node 4 (row 1, column 1) is
        // centred at (150,150), and node 5 at (250,150).
        float cell = Math.min(w, h) / 3f;
        radius = cell / 4f;
        for (int i = 0; i < 9; i++) {
            cx[i] = cell * (i % 3) + cell / 2;
            cy[i] = cell * (i / 3) + cell / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            nodePaint.setColor(on ? Color.parseColor("#1E6FD9") : Color.GRAY);
            nodePaint.setStyle(on ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            // Selected nodes are drawn filled at half the radius. All other nodes are outlined at
            // the full radius.
            canvas.drawCircle(cx[i], cy[i], on ? radius / 2 : radius, nodePaint);
        }
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx[path.get(i - 1)], cy[path.get(i - 1)], cx[path.get(i)], cy[path.get(i)], linePaint);
        }
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(cx[last], cy[last], touchX, touchY, linePaint);
        }
    }

    private int hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - cx[i], dy = y - cy[i];
            // Returns the lowest-indexed unused node whose circle contains the point, or -1 if
            // none does.
            if (dx * dx + dy * dy <= radius * radius && !path.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards any earlier path. The fall-through lets the press point
                // itself select a node.
                path.clear();
                drawing = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                int n = hit(touchX, touchY);
                if (n >= 0) {
                    path.add(n);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                finish();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the move and up events coming to this view.
        return true;
    }

    private void finish() {
        // A touch that never hit a node produces no callback.
        if (path.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i : path) {
            sb.append(i);
        }
        // Clearing before the callback means the redraw after ACTION_UP shows an empty grid.
        path.clear();
        String drawn = sb.toString();
        if (listener != null) {
            // In first-setting mode success is always true. Otherwise it needs an exact string
            // match, and a null key never matches.
            listener.OnGestureFinish(firstSetting || drawn.equals(key), drawn);
        }
    }
}
