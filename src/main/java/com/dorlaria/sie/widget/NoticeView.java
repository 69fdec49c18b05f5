/*
 * A ViewFlipper that shows each string of a list as a bold two-line TextView and moves between
 * them with the notice_in and notice_out animations at a 3000 ms interval while flipping.
 * addNotice replaces all children with one TextView per string, or with a single placeholder text
 * when the list is empty. Each view stores its list index as a tag, so onClick can look the string
 * up in the list kept by addNotice and pass both to the registered listener. Text colour and size
 * can come from XML attributes.
 */
package com.dorlaria.sie.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.utils.DimensionUtils;

import java.util.List;

public class NoticeView extends ViewFlipper implements View.OnClickListener {
    private int textColor = Color.parseColor("#666666");
    private float defaultTextSize = 14;
    /**
     * Zero means no size came from XML, and createTextView then uses defaultTextSize as sp;
     * otherwise this holds pixels read by getDimension.
     */
    private float textSize = 0;

    private Context mContext;
    private List<String> mNotices;
    private OnNoticeClickListener mOnNoticeClickListener;

    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable is read as the colour and index 1 as a dimension in pixels,
        // each falling back to the field's current value.
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.NoticeView);
        textColor = ta.getColor(0, textColor);
        textSize = ta.getDimension(1, textSize);
        ta.recycle();
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setFlipInterval(3000);
        setPadding(dp2px(5), dp2px(5), dp2px(5), dp2px(5));
        setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_in));
        setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_out));
    }

    public void addNotice(List<String> notices) {
        mNotices = notices;
        // Old children are dropped first, so repeated calls replace the notices instead of adding
        // to them.
        removeAllViews();
        for (int i = 0; i < mNotices.size(); i++) {
            String notice = notices.get(i);
            TextView textView = createTextView(i, notice);
            addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The placeholder gets tag 0, but onClick returns early for an empty list, so tapping it
        // never reaches the listener.
        if (notices.size() == 0) {
            String notice = getContext().getString(R.string.notice_no_data);
            TextView textView = createTextView(0, notice);
            addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private TextView createTextView(int position, String notice) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(2);
        textView.setText(notice);
        if (textSize == 0) {
            textView.setTextSize(defaultTextSize);
        } else {
            // The pixel size from XML is turned back into sp because setTextSize(float) takes sp
            // units.
            textView.setTextSize(DimensionUtils.pixelsToSp(getContext(),textSize));
        }

        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(textColor);
        textView.getPaint().setFakeBoldText(true);
        // The tag is the index into mNotices that onClick reads back; for example, the third
        // notice carries 2.
        textView.setTag(position);
        textView.setOnClickListener(this);
        return textView;
    }

    @Override
    public void onClick(View v) {
        if (mNotices == null || mNotices.size() == 0) {
            return;
        }
        // The tag is unboxed from the Integer set in createTextView.
        int position = (int) v.getTag();
        String notice = mNotices.get(position);

        if (mOnNoticeClickListener != null) {
            mOnNoticeClickListener.onNotieClick(position, notice);
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        this.mOnNoticeClickListener = onNoticeClickListener;
    }

    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    public interface OnNoticeClickListener{
        void onNotieClick(int position, String notice);
    }

}
