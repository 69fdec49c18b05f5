/*
 * Draws a topic card itself: a stretched background, a title in the top two fifths, a separator
 * and the body text below, or, when collapsed, only an icon centred at the top. The visible part
 * is the band from the top down to mActualHeight. onMeasure takes the full size from the measure
 * spec sizes, and setTopic loads the text and expands the card. onTouchEvent resizes the band by
 * dragging, expands it on a tap of the icon or fires a click. onDraw decides the collapsed state
 * from the current height, so touch handling acts on what the last draw decided.
 */
package com.dorlaria.circle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;

import org.json.JSONObject;

public class TopicView extends View {
   
    private Bitmap mBreviaryBitmap;
    private Bitmap mBackgroudBitmap;
    private Paint mPaint;
    private Paint mTitlePaint;
    private String mTitle;
    private String mText;
    private int mWidth;
    
    /**
     * Full height taken from the measure spec; the card is laid out against it and it is restored
     * on expand.
     */
    private int mWholeHeight;
    /**
     * Height of the revealed band; 0 means collapsed.
     */
    private int mActualHeight;
    private float x;
    private float y;
    
    /**
     * Written by onDraw and read by onTouchEvent.
     */
    private boolean mCollapse;

    /**
     * Icon hit box in view coordinates, refreshed on every measure.
     */
    int locations[] = new int[4];//左上右下
    
    public TopicView(Context context) {
        super(context);
        init();
    }
    
    public TopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setTopic(String title, String text) {
        mTitle= title;
        Log.e("cxy",text);
        try{
            // Body is the "topic" field of the JSON, or empty when parsing fails, before the
            // @-names are rewritten.
            mText =new JSONObject(text).getString("topic");
        }catch(Exception e) {
            mText="";
        }
        mText=VPClient.getInstance().getUserInfoManager().changeAtNameStr(mText);
        // Before any measure these are 0 and take whatever measured size the view has; once set
        // they are kept here, because onMeasure refreshes them itself.
        if(mWholeHeight==0) {
            mWholeHeight=getMeasuredHeight();
        }
        if(mWidth==0) {
            mWidth=getMeasuredWidth();
        }
        // Shows the new topic fully expanded.
        mActualHeight=mWholeHeight;
        mCollapse=false;
        invalidate();
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Uses the spec sizes whatever the mode, so the view fills the space offered; each measure
        // also re-expands it by resetting mActualHeight.
        mWholeHeight = MeasureSpec.getSize(heightMeasureSpec);
        mWidth=MeasureSpec.getSize(widthMeasureSpec);
        mActualHeight=mWholeHeight;
        setMeasuredDimension(mWidth, mWholeHeight);  
        
        // Example: a width of 300 and a 40-px wide icon give a hit box from x 130 to 170.
        locations[0]=mWidth/2-mBreviaryBitmap.getWidth()/2;
        locations[1]=0;
        locations[2]=mWidth/2+mBreviaryBitmap.getWidth()/2;
        locations[3]=mBreviaryBitmap.getHeight();
    }
    
    /**
     * 初始化
     */
    private void init() {
        
        // mPaint draws the body text, the separator and the bitmaps; mTitlePaint draws the larger
        // title.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(18);
        
        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.STROKE);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(24); 
        mTitlePaint.setColor(Color.BLACK);
        
        mBackgroudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_topic_view);
        mBreviaryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_group_topic);
      
    }
    
    private boolean isContain(final float x, float y) {
        return x>locations[0] && x <locations[2] && y> locations[1] && y < locations[3];
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Starts as consumed, so taps on the icon and every expanded gesture stay with this view;
    	// collapsed touches elsewhere take the result of the base View handling instead.
    	boolean flag = true;
        Log.e("cxy",""+mCollapse);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                // When collapsed, only a press on the icon is kept here; other presses go to the
                // default handling.
                if(mCollapse && !isContain(x, y)) {
                    flag=super.onTouchEvent(event);
                } 
                break;
            case MotionEvent.ACTION_MOVE:
                if(!mCollapse) {
                    // While expanded, more than 8 px of vertical travel makes the band follow the
                    // finger; once the height is 0 it is not dragged.
                    if(Math.abs(event.getY()-y)>(8) && mActualHeight!=0) {
                        mActualHeight=(int) event.getY();
                        invalidate();
                    }
                } else {
                    flag=super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getX();
                float moveY = event.getY();
                // Within 8 px on both axes is a tap: on the collapsed icon it restores full
                // height, and on the expanded card it fires the click listener.
                if(Math.abs(moveX-x)<8 && Math.abs(moveY-y)<8) {
                    if(mCollapse && isContain(moveX, moveY)) {
                        mActualHeight=mWholeHeight;
                        invalidate();
                    } else if(!mCollapse) {
                        performClick();
                    }
                } else{
                    // An expanded drag released above the icon's bottom collapses, otherwise it
                    // snaps back to full height; e.g. with icon 40 and full height 200, a release
                    // at 30 gives 0 and at 150 gives 200. A collapsed drag goes to the base
                    // handling.
                    if(!mCollapse && mActualHeight<mBreviaryBitmap.getHeight()) {
                        mActualHeight=0;
                        invalidate();
                    } else if(!mCollapse) {
                        mActualHeight=mWholeHeight;
                        invalidate();
                    } else {
                        flag=super.onTouchEvent(event);
                    }
                }
                break;
        }
        return flag;
    }
    
    @Override
    protected void onDraw (Canvas canvas) {
        // Any band taller than the icon draws the full card clipped to mActualHeight; otherwise
        // the view resets to collapsed and draws only the icon.
        if(mActualHeight>mBreviaryBitmap.getHeight()) {
            Rect rect = new Rect(0, 0, mWidth, mActualHeight);     
            canvas.clipRect(rect);
            Matrix mMatrix = new Matrix();
            // Stretches the background to the full width and full height, whatever part the clip
            // reveals.
            mMatrix.postScale(1.0f*mWidth/mBackgroudBitmap.getWidth(), 1.0f*mWholeHeight/mBackgroudBitmap.getHeight());
            canvas.drawBitmap(mBackgroudBitmap, mMatrix, mPaint);
            
            float strWidth = mTitlePaint.measureText(mTitle);  
            FontMetrics fm = mTitlePaint.getFontMetrics();  
            int strHeight = (int) Math.ceil(fm.descent - fm.ascent);  
            // Centres the title horizontally and places it at half of the title band plus half the
            // text height; e.g. a full height of 200 gives an 80-px band, and 32-px text lands at
            // y 56.
            canvas.drawText(mTitle, (mWidth - (int)strWidth) / 2, (mWholeHeight*2/5 + strHeight) / 2, mTitlePaint); 
            // Separator at two fifths of the height, inset 30 px from each side.
            canvas.drawLine(30, mWholeHeight*2/5, mWidth-30, mWholeHeight*2/5+1, mPaint);
            strWidth = mPaint.measureText(mText);  
            fm = mPaint.getFontMetrics();  
            strHeight = (int) Math.ceil(fm.descent - fm.ascent);  
            // Centres the body on one line in the lower three fifths below the separator; e.g. a
            // full height of 200 and 24-px text give y 81 + 48 = 129.
            canvas.drawText(mText, (mWidth - (int)strWidth) / 2, mWholeHeight*2/5+1+(mWholeHeight*3/5 - strHeight) / 2, mPaint);
            mCollapse=false;
        }else {
            // Forcing 0 stops dragging until a tap on the icon, a new measure or a new topic
            // restores the height.
            mActualHeight=0;
            canvas.translate(mWidth / 2 - mBreviaryBitmap.getWidth() / 2, 0);
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(1.0f, 1.0f);
            canvas.drawBitmap(mBreviaryBitmap, mMatrix, mPaint);
            mCollapse=true;
        }
       
    }
    
}
