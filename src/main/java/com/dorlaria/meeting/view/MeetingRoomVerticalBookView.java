/*
 * Draws one day's bookings as a vertical column, with time labels on the left and each booking's
 * time, user name and phone text to the right, and reports taps on the phone text. onMeasure fixes
 * a column unit mWidth of 30 px and measures 20 units (600 px) wide and twice mHeight tall; the
 * track takes units 3 to 4 and the text columns start at about 4, 8 and 11 units. Vertical
 * positions use a 144-unit scale (preT times 24), y = (mHeight - 1) * unit / 144. While drawing,
 * setBookIndex writes each phone text's position into its booking bean, and onTouchEvent and
 * dealWithClick later match touches against those stored positions. isVertical chooses the label
 * layout and the span geometry.
 */
package com.dorlaria.meeting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.xiaoyu.bean.MeetingManaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程的时间轴垂直
 */

public class MeetingRoomVerticalBookView extends View {

    //宽度
    private int mWidth;
    //高度
    private int mHeight;

    /**
     * Recreated on each onDraw; the label painters set text size 20 on it before setBookIndex
     * runs, so booking text is drawn at size 20 as well.
     */
    private Paint mPaint;

    private int preT = 6;

    /**
     * 144 units span the full height in vertical mode, or the width in horizontal mode.
     */
    private long progressIndex = preT * 24;

    private List<String> timeListIndex = new ArrayList<>();

    private long preIndex = 0;

    private float currentCount;
    private float maxCount;
    /**
     * Starts false, giving the horizontal label row and horizontal spans until setVertical(true)
     * is called.
     */
    private boolean isVertical=false;
    //日程集合
    private List<MeetingManaBean> bookViewList = new ArrayList<>();
    /**
     * Receives taps on a booking's phone text; while null, those taps are ignored.
     */
    private OnPhoneClickLister mOnPhoneClickLister;

    public MeetingRoomVerticalBookView(Context context) {
        super(context);
        setMaxTimeIndex();
    }

    public MeetingRoomVerticalBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor fills the five labels that both label painters read by index 0 to
        // 4.
        setMaxTimeIndex();
    }

    public MeetingRoomVerticalBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxTimeIndex();
    }

    /**
     * In vertical mode the labels sit 6, 48, 72, 120 and 132 units down; with mHeight 600 that is
     * y 25, 200, 300, 500 and 550.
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
        // Labels are painted first, so the track and bookings drawn afterwards cover any overlap.
        if (isVertical){
            paintTextVertical(canvas);
        }else {
            paintText(canvas);

        }
        // With mWidth 30 the track spans x 90 to 120; both fills use the same rectangle, so the
        // second fully covers the first.
        RectF rf = new RectF(3*mWidth, 0, 4*mWidth, mHeight);
        canvas.drawRoundRect(rf, round, round, mPaint);

        mPaint.setColor(Color.parseColor("#f8f9fd"));
        RectF rectBlackBg = new RectF(3*mWidth, 0, 4*mWidth, mHeight);
        canvas.drawRoundRect(rectBlackBg, round, round, mPaint);

        setBookIndex(canvas, round);


    }

    private void setFreeTimeColor() {
    }

    private void setBookIndex(Canvas canvas, int round) {
        if (bookViewList.size() > 0) {
            // For each booking: its span, then three texts whose baseline is the booking's start
            // y.
            for (int i = 0; i < bookViewList.size(); i++) {
                mPaint.setColor(Color.parseColor("#f6d125"));
                MeetingManaBean bean = bookViewList.get(i);
                setHasBookTimeColor(canvas, round, bean.begin, bean.end, mPaint);

                mPaint.setColor(Color.parseColor("#888888"));
                // Example with mHeight 600 and begin 72: y = 599*72/144 = 299; the time goes at x
                // 130, the name at 240 and the phone at 340.
                canvas.drawText(bean.time, 4*mWidth+10, (mHeight - 1) * bean.begin / progressIndex, mPaint);

                mPaint.setColor(Color.BLACK);
                canvas.drawText(bean.userName, 8*mWidth , (mHeight - 1) * bean.begin / progressIndex, mPaint);

                mPaint.setColor(Color.parseColor("#43a2fc"));
                canvas.drawText(bean.userTel, 11*mWidth+10, (mHeight - 1) * bean.begin / progressIndex, mPaint);
               // Stored for dealWithClick; these values are only written during a draw, so they
               // reflect the last layout drawn.
               bean.x = 11*mWidth+10;
               bean.y =  (mHeight - 1) * bean.begin / progressIndex;

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

        int X = (int) event.getX();
        int Y = (int) event.getY();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN: // 按下

                Log.e("BookView",11*mWidth+10+"========x-------"+X);
                // Only ACTION_DOWN is examined, and only touches right of the phone column start
                // (x > 340 with a unit of 30) are matched; the return value is left to View's
                // default handling.
                if (X>11*mWidth+10){
                    dealWithClick(X,Y);

                }


                break;

        }

        return super.onTouchEvent(event);
    }

    /**
     * Fires the listener for every booking whose stored y lies within 10 px of the touch, so two
     * bookings starting close together can both fire; x is not checked beyond the caller's
     * threshold.
     */
    private void dealWithClick(int x, int y) {
        if (bookViewList.size()==0){
            return;
        }
        for (int i=0;i<bookViewList.size();i++){
            MeetingManaBean bean = bookViewList.get(i);
            Log.e("BookView",bean.y+"--------y-------"+y);
            if (Math.abs(bean.y-y)<10){
                if (mOnPhoneClickLister!=null){
                    mOnPhoneClickLister.onPhoneClick(bean);
                }
            }
        }

    }

    public void setmOnPhoneClickLister(OnPhoneClickLister mOnPhoneClickLister) {
        this.mOnPhoneClickLister = mOnPhoneClickLister;
    }

    public interface OnPhoneClickLister
    {
        public void onPhoneClick(MeetingManaBean bean);
    }


    /**
     * Joins time, user name and phone with three spaces between each.
     */
    private String writeDetailText(MeetingManaBean bean) {

        return bean.time+"   " +bean.userName +"   "+bean.userTel;
    }


    //绘制已预订的时间段
    private void setHasBookTimeColor(Canvas canvas, int round, int startIndex, int endIndex, Paint mPaint) {
        if (isVertical){
            setVerticalHasBookTimeColor(canvas, round, startIndex, endIndex, mPaint);
        }else {
            setNormalHasBookTimeColor(canvas, round, startIndex, endIndex, mPaint);

        }

    }

    private void setNormalHasBookTimeColor(Canvas canvas, int round, int startIndex, int endIndex, Paint mPaint) {
        // Horizontal spans cover the first mWidth - 3 px; with mWidth 30, begin 72 and end 144
        // give x 27*72/144 = 13 (truncated from 13.5) to 27, rounded because end reaches 144.
        RectF rectProgressBg = new RectF((mWidth - 3) * startIndex / progressIndex, 3, (mWidth - 3) * endIndex / progressIndex, mHeight - 3);
        if (endIndex == progressIndex || startIndex == 0) {
            canvas.drawRoundRect(rectProgressBg, round, round, mPaint);
        } else {
            canvas.drawRect(rectProgressBg, mPaint);
        }
    }


    private void setVerticalHasBookTimeColor(Canvas canvas, int round, int startIndex, int endIndex, Paint mPaint) {
        // Vertical spans are inset 2 px on the left and 3 px on the right inside the track (x 92
        // to 117); with mHeight 600, begin 0 and end 48 give y 0 to 599*48/144 = 199, rounded
        // because begin is 0.
        RectF rectProgressBg = new RectF(3*mWidth +2, (mHeight - 1) * startIndex / progressIndex, 4*mWidth-3, (mHeight - 1) * endIndex / progressIndex);
        if (endIndex == progressIndex || startIndex == 0) {
            canvas.drawRoundRect(rectProgressBg, round, round, mPaint);
        } else {
            canvas.drawRect(rectProgressBg, mPaint);
        }
    }


    //垂直写入文字
    private void paintTextVertical(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#888888"));
        mPaint.setTextSize(20);
        canvas.drawText(timeListIndex.get(0), 0, (preT*1) * mHeight / progressIndex, mPaint);
        canvas.drawText(timeListIndex.get(1), 0, preT * 8 * mHeight / progressIndex, mPaint);
        canvas.drawText(timeListIndex.get(2), 0, preT * 12 * mHeight / progressIndex, mPaint);
        canvas.drawText(timeListIndex.get(3), 0, preT * 20 * mHeight / progressIndex, mPaint);
        canvas.drawText(timeListIndex.get(4), 0, preT * 22 * mHeight / progressIndex, mPaint);
    }
    //写入文字
    private void paintText(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#888888"));
        mPaint.setTextSize(20);
        // In horizontal mode the labels sit on baseline y = mHeight * 2, the bottom of the
        // measured height, at 0, 1/3, 1/2, 5/6 and 11/12 of mWidth.
        canvas.drawText(timeListIndex.get(0), 0, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(1), mWidth * preT * 8 / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(2), mWidth * preT * 12 / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(3), mWidth * preT * 20 / progressIndex, mHeight * 2, mPaint);
        canvas.drawText(timeListIndex.get(4), mWidth * preT * 22 / progressIndex, mHeight * 2, mPaint);
    }

    private int dipToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 0;
        }



        // mHeight, the track length, comes from the spec only when it is EXACTLY; otherwise it is
        // 20 dip in pixels.
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(20);
        } else {
            mHeight = heightSpecSize;
        }
        preIndex = mHeight / progressIndex;

        // The unit is fixed at 30 whatever the width spec said, so the view always measures 600 px
        // wide.
        mWidth = 30;
        int width = 20*mWidth;
        setMeasuredDimension(width, mHeight * 2);
    }

    public boolean isVertical() {
        return isVertical;
    }

    /**
     * Takes effect at the next draw; no redraw is requested here.
     */
    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    /**
     * Keeps the passed list itself; it must not be null, since setBookIndex calls size() on it.
     */
    public void setBookViewList(List<MeetingManaBean> bookViewList) {
        this.bookViewList = bookViewList;
        postInvalidate();
    }
}
