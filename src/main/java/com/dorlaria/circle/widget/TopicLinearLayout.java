/*
 * Shows a topic title and body text in an inflated child layout, with an icon drawn centred at the
 * top, and lets the user shrink the content by dragging, because only the top mActualHeight pixels
 * are drawn. onMeasure records the full stacked height of the children on the first pass after
 * construction or after each setTopic. onDraw treats any height no taller than the icon as
 * collapsed. onTouchEvent gets every touch, since children are never given them, and uses them to
 * drag, snap, expand or click.
 */
package com.dorlaria.circle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.utils.StringUtils;

import org.json.JSONObject;

public class TopicLinearLayout extends LinearLayout {

	private TextView				tvContent;
	private TextView				tvTitle;

	private Bitmap					mBreviaryBitmap;
	private Bitmap					mBackgroudBitmap;
	private Paint					mPaint;

	private int						mWidth;
	/**
	 * Sum of the measured heights of all children; this is the height restored on expand.
	 */
	private int						mWholeHeight;
	/**
	 * Height currently revealed by the clip; 0 means collapsed.
	 */
	private int						mActualHeight;
	/**
	 * Position of the last ACTION_DOWN, used to tell a tap from a drag.
	 */
	private float					x;
	private float					y;

	/**
	 * Set by onDraw from the visible height and read by onTouchEvent, so it only changes after a
	 * redraw.
	 */
	private boolean					mCollapse;

	/**
	 * Icon hit box in this view's coordinates, filled by onMeasure and read by isContain.
	 */
	int								locations[]	= new int[4];							//左上右下

	public TopicLinearLayout(Context context) {
		super(context);
		init();
	}

	public TopicLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TopicLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setTopic(final String title, final String text) {
		// Keeps the previously measured full height as the visible height, so the view stays
		// expanded until a measure recomputes it.
		this.mActualHeight = this.mWholeHeight;
		// New text can change the height: the next measure takes the full height again.
		mWidth = 0;
		mWholeHeight = 0;
		tvTitle.setText(title);
		try {
			// Body text is the "topic" field of the JSON; bad JSON or a missing key lands in the
			// catch and clears the body.
			String string = new JSONObject(text).getString("topic");
			string = VPClient.getInstance().getUserInfoManager().changeAtNameStr(string);
			// An empty or null result leaves the previous body text in place.
			if (!StringUtils.isNullOrEmpty(string)) {
				if (null != tvContent) {
					CharSequence spannableString = EmojiUtil.getEmojiText(string.toString(), tvContent.getPaint());
					tvContent.setText(spannableString);
				}
			}
		} catch (Exception e) {
			tvContent.setText("");
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Full height sums all children and is taken on the first pass that finds mWidth unset,
		// that is the first one after each setTopic.
		if (mWidth == 0) {
			View firstChild = getChildAt(0);
			firstChild.measure(widthMeasureSpec, heightMeasureSpec);
			mWidth = firstChild.getMeasuredWidth();
			mWholeHeight += firstChild.getMeasuredHeight();
			for (int i = 1; i < this.getChildCount(); i++) {
				View v = getChildAt(i);
				v.measure(widthMeasureSpec, heightMeasureSpec);
				mWholeHeight += v.getMeasuredHeight();
			}
			mActualHeight = mWholeHeight;
			// Example: a width of 300 and a 40-px wide icon give a hit box from x 130 to 170, and
			// from y 0 to the icon height.
			locations[0] = mWidth / 2 - mBreviaryBitmap.getWidth() / 2;
			locations[1] = 0;
			locations[2] = mWidth / 2 + mBreviaryBitmap.getWidth() / 2;
			locations[3] = mBreviaryBitmap.getHeight();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View myView = mInflater.inflate(R.layout.view_topic, null, false);
		tvContent = (TextView) myView.findViewById(R.id.tvContent);
		tvTitle = (TextView) myView.findViewById(R.id.tvTitle);
		addView(myView);
		setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(18);
		mBreviaryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_group_topic);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shifts to centre the icon, draws it at its own size, then shifts back so the clip below
		// uses view coordinates.
		canvas.translate(mWidth / 2 - mBreviaryBitmap.getWidth() / 2, 0);
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(1.0f, 1.0f);
		canvas.drawBitmap(mBreviaryBitmap, mMatrix, mPaint);
		canvas.translate(mBreviaryBitmap.getWidth() / 2 - mWidth / 2, 0);
		mCollapse = true;
		// Example with a 40-px icon: a visible height of 30 snaps to 0 and marks the view
		// collapsed, while 120 stays and keeps it expanded.
		if (mActualHeight > mBreviaryBitmap.getHeight()) {
			mCollapse = false;
		} else {
			mActualHeight = 0;
			mCollapse = true;
		}
		Log.e("cxy", "mCollapse " + mCollapse);
		// Only the top mActualHeight pixels of later drawing on this canvas remain; at 0 nothing
		// shows except the icon drawn above.
		Rect rect = new Rect(0, 0, mWidth, mActualHeight);
		canvas.clipRect(rect);
		super.onDraw(canvas);
	}

	/**
	 * 箭头是否包含点击的区域
	 */
	private boolean isContain(final float x, float y) {
		return x > locations[0] && x < locations[2] && y > locations[1] && y < locations[3];
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every gesture, so the children never see touches and all handling happens in
		// onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				if (mCollapse && !isContain(x, y)) {
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mCollapse) {
					// Past 8 px of vertical travel the visible height follows the finger's Y; a
					// height of 0 is not resized this way.
					if (Math.abs(event.getY() - y) > 8 && mActualHeight != 0) {
						mActualHeight = (int) event.getY();
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				float moveX = event.getX();
				float moveY = event.getY();
				// Less than 8 px of travel on both axes counts as a tap: on the collapsed icon it
				// expands to full height, and on the expanded view it fires the click listener.
				if (Math.abs(moveX - x) < 8 && Math.abs(moveY - y) < 8) {
					if (mCollapse && isContain(moveX, moveY)) {
						this.mActualHeight = this.mWholeHeight;
						invalidate();
					} else if (!mCollapse) {
						performClick();
					}
				} else {
					// After a drag, a release above the icon's bottom edge collapses and a release
					// lower springs back; e.g. with icon 40 and full height 200, y 25 gives 0 and
					// y 120 gives 200.
					if (!mCollapse && mActualHeight < mBreviaryBitmap.getHeight()) {
						mActualHeight = 0;
						invalidate();
					} else if (!mCollapse) {
						mActualHeight = this.mWholeHeight;
						invalidate();
					}
				}
				break;
		}
		// Consumes every event so the whole gesture keeps coming here.
		return true;
	}

}
