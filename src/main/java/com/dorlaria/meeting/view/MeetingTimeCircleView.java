/*
 * Draws a light gray ring with a colored arc covering progress/max of it, clockwise from the top,
 * with an optional whole-number percent in the middle. Each setter stores its value and calls
 * postInvalidate, so it can be called off the UI thread.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 会议剩余时长圆环：灰色底环上画 progress/max 的彩色弧，中间可写百分比。
 */
public class MeetingTimeCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int roundProgressColor = Color.parseColor("#3a8ee6");
    private boolean writeText = true;

    public MeetingTimeCircleView(Context context) {
        super(context);
    }

    public MeetingTimeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
        postInvalidate();
    }

    public void setWriteText(boolean writeText) {
        this.writeText = writeText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On a 120x120 view the stroke is 10 and the radius 50, so the ring spans 45 to 55 from
        // the center and stays inside the 60 half-width.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        // A max of zero or less draws no arc. Otherwise progress 30 of max 120 gives 0.25, a
        // 90-degree sweep from -90 (twelve o'clock) to three o'clock.
        float percent = max > 0 ? (float) progress / max : 0;
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
        if (writeText) {
            paint.setStyle(Paint.Style.FILL);
            // The one paint is switched to fill for the text; the next onDraw sets it back to
            // stroke.
            paint.setStrokeWidth(0);
            paint.setTextSize(radius / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            // The percent is truncated, so 0.999 shows "99%". The baseline at cy + radius/6, with
            // text size radius/2, roughly centers the digits vertically.
            canvas.drawText((int) (percent * 100) + "%", cx, cy + radius / 6, paint);
        }
    }
}
