/*
 * Builds and shows system-styled alert dialogs and returns the dialog already on screen.
 */
package com.dorlaria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorlaria.R;

/**
 * 系统样式的提示框
 */
public class AlertUtils {

    /**
     * 只有确定按钮的提示框
     */
    public static AlertDialog alertDialogWithConfirm(Context context, String msg, DialogInterface.OnClickListener listener) {
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // confirm button is the only way out.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.shop_confirm_tip, listener)
                .show();
    }

    /**
     * 取消/确定两个按钮的提示框，listener 只在点确定时回调
     */
    public static AlertDialog alertDialogWithYesAndNo(Context context, String msg, String no, String yes,
                                                      DialogInterface.OnClickListener listener) {
        // The negative button has no listener, so it only dismisses. The dialog stays cancelable,
        // and dismissing it that way also skips listener.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(no, null)
                .setPositiveButton(yes, listener)
                .show();
    }
}
