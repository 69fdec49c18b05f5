/*
 * Draws a horizontal booking bar for one day: a rounded track, booked spans laid over it, and five
 * time labels below it. onMeasure fixes the bar at 30 px high with the measured width and reserves
 * twice that height, and onDraw then works from those sizes. Positions along the bar use a scale
 * of 144 units (preT times 24), so a booking whose begin and end are in those units maps to x =
 * (width - 1) * unit / 144. Callers hand over bookings through setBookViewList, which schedules a
 * redraw.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.xiaoyu.bean.MeetingManaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程的时间轴
 */

public class MeetingRoomBookView extends View {

    //宽度
    private int mWidth;
    //高度
    private int mHeight;

    /**
     * Recreated on each onDraw, and setBookIndex and paintText draw with it, so they can only run
     * after onDraw has set it.
     */
    private Paint mPaint;

    private int preT = 6;

    /**
     * Number of units across the whole width, 6 * 24 = 144; booking begin and end values and label
     * positions are all divided by it.
     */
    private long progressIndex = preT * 24;

    private List<String> timeListIndex = new ArrayList<>();

    private long preIndex = 0;

    private float currentCount;
    private float maxCount;
    //日程集合
    private List<MeetingManaBean> bookViewList = new ArrayList<>();

    public MeetingRoomBookView(Context context) {
        super(context);
        setMaxTimeIndex();
    }

    public MeetingRoomBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor fills the five labels that paintText reads by index 0 to 4.
        setMaxTimeIndex();
    }

    public MeetingRoomBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxTimeIndex();
    }

    /**
     * The labels are drawn at 0, 48, 72, 120 and 132 units, that is at 0, 1/3, 1/2, 5/6 and 11/12
     * of the width.
     */
    private void setMaxTimeIndex() {
        timeListIndex.add("8:00");
        timeListIndex.add("12:00");
        timeListIndex.add("14:00");
        timeListIndex.add("18:00");
        timeListIndex.add("20:00");

    }
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public double getMaxCount() {
        return maxCount;
    }

    /**
     * Clamps to maxCount, so with maxCount 10 a call with 15 stores 10.
     */
    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);

        int round = mHeight;
        RectF rf = new RectF(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rf, round, round, mPaint);

        // The second fill stops 2 px short on the right and bottom, so a rim of the first fill
        // stays visible along those two edges.
        mPaint.setColor(Color.parseColor("#f8f9fd"));
        RectF rectBlackBg = new RectF(0, 0, mWidth - 2, mHeight - 2);
        canvas.drawRoundRect(rectBlackBg, round, round, mPaint);

        setBookIndex(canvas, round);


        paintText(canvas);

    }

    private void setFreeTimeColor() {
    }

    /**
     * Every booking is drawn with the same booking color; an empty list draws no spans.
     */
    private void setBookIndex(Canvas canvas, int round) {
        if (bookViewList.size() > 0) {
            mPaint.setColor(Color.parseColor("#f6d125"));
            for (int i = 0; i < bookViewList.size(); i++) {
                MeetingManaBean bean = bookViewList.get(i);
                setHasBookTimeColor(canvas, round, bean.begin, bean.end, mPaint);
            }
        }
    }

    //绘制已预订的时间段
    private void setHasBookTimeColor(Canvas canvas, int round, int startIndex, int endIndex, Paint mPaint) {
        // The int product is divided by the long 144 before conversion to float, so it truncates:
        // width 721, begin 48, end 72 gives x from 720*48/144 = 240 to 720*72/144 = 360.
        RectF rectProgressBg = new RectF((mWidth - 1) * startIndex / progressIndex, 3, (mWidth - 1) * endIndex / progressIndex, mHeight - 3);
        // Only a span touching either end of the scale gets rounded corners, matching the track's
        // rounded ends; spans in the middle are square.
        if (endIndex == progressIndex || startIndex == 0) {
            canvas.drawRoundRect(rectProgressBg, round, round, mPaint);
        } else {
            canvas.drawRect(rectProgressBg, mPaint);
        }
    }

    //写入文字
    private void paintText(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#888888"));
        mPaint.setTextSize(20);
        // Baselines sit at y = mHeight * 2 = 60, the bottom of the measured height, under the 30
        // px bar; with width 720 the second label's x is 6*8*720/144 = 240.
        canvas.drawText(timeListIndex.get(0), preT * 0, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(1), preT * 8 * mWidth / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(2), preT * 12 * mWidth / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(3), preT * 20 * mWidth / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(4), preT * 22 * mWidth / progressIndex, mHeight * 2, mPaint);
    }

    private int dipToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 20 dip at density 1.5 gives 30 + 0.5, truncated to 30; -3
        // dip gives -4.5 - 0.5 = -5.
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives 0, which puts every span and label at x 0.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }
        preIndex = mWidth / progressIndex;

        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(20);
        } else {
            mHeight = heightSpecSize;
        }
        // The bar height ends at 30 whatever the spec chose above; the measured height of 60
        // leaves the lower half for the labels.
        mHeight = 30;
        setMeasuredDimension(mWidth, mHeight * 2);
    }

    /**
     * Keeps the passed list itself rather than a copy; it must not be null, since setBookIndex
     * calls size() on it. postInvalidate allows the call from a non-UI thread.
     */
    public void setBookViewList(List<MeetingManaBean> bookViewList) {
        this.bookViewList = bookViewList;
        postInvalidate();
    }
}
