/*
 * Records each finger stroke as its own Path in mPaths and smooths moves into quadratic curves.
 * onDraw repaints every stored path with one shared black, round-capped paint. buildBitmap replays
 * the same paths onto a white bitmap the size of the view, and clear empties the list. The
 * callback fires when a stroke ends and after clear, not on each move.
 */
package com.dorlaria.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名画板：手指画线，buildBitmap 得到白底签名图，clear 清空。
 * 笔画增减时通知 Callback。
 */
public class PaletteView extends View {

    public interface Callback {
        void onUndoRedoStatusChanged();
    }

    /**
     * One paint serves both onDraw and buildBitmap, so the exported bitmap has the same stroke
     * width and colour as the screen.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final List<Path> mPaths = new ArrayList<Path>();
    private Path mCurrentPath;
    private float mLastX, mLastY;
    private Callback mCallback;

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.BLACK);
        // The width is 6dp converted to pixels. At density 2.0 this gives 12px, so the stroke
        // looks equally thick on every screen.
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new path and adds it at once, so the stroke is drawn
                // while the finger is still moving.
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                mPaths.add(mCurrentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null) {
                    // mLastX/mLastY still hold the previous event's point. That point is the
                    // control point and the midpoint is the end, which gives a smooth curve: from
                    // a down at (0,0), a move to (10,4) adds quadTo(0,0,5,2).
                    mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentPath != null) {
                    // The final segment reaches the exact lift point, which the midpoint curves
                    // stop short of. Clearing mCurrentPath makes later moves without a new down do
                    // nothing.
                    mCurrentPath.lineTo(x, y);
                    mCurrentPath = null;
                    notifyChanged();
                }
                break;
            default:
                break;
        }
        // These are saved after the switch so the next event still sees this one's point as the
        // previous point.
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true on ACTION_DOWN is what keeps the MOVE and UP events of the same gesture
        // coming to this view.
        return true;
    }

    /**
     * 当前签名的位图（白底，画板大小）
     */
    public Bitmap buildBitmap() {
        // Bitmap.createBitmap rejects a zero size. Before layout getWidth() is 0, so the result is
        // then a 1x1 white bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
        return bmp;
    }

    public void clear() {
        mPaths.clear();
        mCurrentPath = null;
        invalidate();
        notifyChanged();
    }

    private void notifyChanged() {
        if (mCallback != null) {
            mCallback.onUndoRedoStatusChanged();
        }
    }
}
