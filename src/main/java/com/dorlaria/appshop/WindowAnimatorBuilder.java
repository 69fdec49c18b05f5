package com.dorlaria.appshop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Floats a short text ("+1", "-1") with an icon up from a view and fades it out, in a popup
 * window over the screen.
 */
public class WindowAnimatorBuilder {
    private final TextView mAnimatorVirtualView;
    private final PopupWindow window;
    private final boolean dismissOnEnd;

    /**
     * @param dismissOnEnd close the popup when the animation ends
     */
    public WindowAnimatorBuilder(Context context, final boolean dismissOnEnd) {
        mAnimatorVirtualView = new TextView(context);
        window = new PopupWindow(mAnimatorVirtualView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(false);
        window.setClippingEnabled(false);
        this.dismissOnEnd = dismissOnEnd;
    }

    /** the floating view, to style before startAnimator */
    public View getmAnimatorVirtualView() {
        return mAnimatorVirtualView;
    }

    /**
     * @param anchor view the text rises from
     * @param offsetY extra vertical offset in pixels
     * @param iconRes drawable shown left of the text (0: none)
     */
    public void startAnimator(View anchor, int offsetY, int iconRes, String text) {
        mAnimatorVirtualView.setText(text);
        mAnimatorVirtualView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        if (anchor.getWindowToken() == null) {
            return;
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0], loc[1] + offsetY - anchor.getHeight());
        float rise = -Math.max(anchor.getHeight(), 40);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(mAnimatorVirtualView, "translationY", 0, rise),
                ObjectAnimator.ofFloat(mAnimatorVirtualView, "alpha", 1f, 0f));
        set.setDuration(800);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissOnEnd && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        set.start();
    }
}
