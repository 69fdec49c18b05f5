/*
 * Static helpers for the chat input bar: hiding and showing the soft keyboard, and reading the
 * screen size and status bar height in pixels.
 */
package com.dorlaria.chat.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入栏用到的键盘与屏幕工具
 */
public class ITBUtils {

    /**
     * 收起当前界面的软键盘
     */
    public static void closeSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies this window's token, so the hide
            // request targets the right window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 让 view 取得焦点并弹出软键盘
     */
    public static void openSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Makes the view focusable first, because requestFocus does nothing for a view that cannot
        // take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @return {宽, 高}，单位 px
     */
    public static int[] getScreenWidthAndSizeInPx(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 状态栏高度（px），取不到时读系统的 status_bar_height
     */
    public static int getStateBarHeigh(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top equals the status bar height once the window is laid out; it
        // reads 0 before layout or without a bar, hence the fallback, and 0 is returned if neither
        // source gives a value.
        int height = frame.top;
        if (height <= 0) {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                height = activity.getResources().getDimensionPixelSize(resId);
            }
        }
        return height;
    }
}
