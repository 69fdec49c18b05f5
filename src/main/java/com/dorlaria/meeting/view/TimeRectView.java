/*
 * Draws two filled squares anchored at the view's top-left corner: an 80 px square in softColor,
 * with a 40 px square in degreeColor painted over its corner. Both colors come from the
 * TimeRectStyle attributes and fall back to hex defaults.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorlaria.R;

public class TimeRectView extends View{

    private Paint paint = new Paint();
    private int softColor,degreeColor;//初始化的颜色，当前进度的颜色
    public TimeRectView(Context context) {
        this(context,null);
    }

    public TimeRectView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TimeRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.TimeRectStyle);
        softColor = mTypedArray.getColor(R.styleable.TimeRectStyle_softColor, Color.parseColor("#bae3b6"));
        degreeColor = mTypedArray.getColor(R.styleable.TimeRectStyle_degreeColor, Color.parseColor("#5bbe53"));
        // The TypedArray is recycled once both colors are read, because it comes from a shared
        // pool.
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(softColor);
        // The sizes are fixed pixels, independent of the view's measured size. The larger square
        // is drawn first so the smaller one stays visible over it.
        canvas.drawRect(0,0,80,80,paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(degreeColor);
        canvas.drawRect(0,0,40,40,paint);
    }
}
