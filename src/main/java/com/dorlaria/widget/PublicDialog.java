/*
 * Wraps a Dialog inflated from dialog_public. It offers a title, text content, an input field, a
 * frame for a custom view, and left and right buttons. The views are looked up once in the
 * constructor, and the setters write to them directly. The longer constructors chain to the
 * shorter ones and then apply title, content, button texts and listeners. Each button first
 * dismisses the dialog and then calls its listener.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.R;

/**
 * 通用对话框：标题、内容（文字、输入框或自定义 View）、左右两个按钮。
 * 点按钮先关闭对话框，再回调按钮的监听。
 */
public class PublicDialog {

    public interface OnClickListener {
        void onClick(View v);
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final EditText etInput;
    private final FrameLayout contentLayout;
    private final Button btnLeft;
    private final Button btnRight;
    /**
     * The button listeners are read at click time, so they can be set or replaced after
     * construction.
     */
    private OnClickListener leftClick;
    private OnClickListener rightClick;

    public PublicDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, and findViewById only works once
        // the layout is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_public);
        tvTitle = (TextView) dialog.findViewById(R.id.public_dialog_title);
        tvContent = (TextView) dialog.findViewById(R.id.public_dialog_content);
        etInput = (EditText) dialog.findViewById(R.id.public_dialog_input);
        contentLayout = (FrameLayout) dialog.findViewById(R.id.public_dialog_content_layout);
        btnLeft = (Button) dialog.findViewById(R.id.public_dialog_left);
        btnRight = (Button) dialog.findViewById(R.id.public_dialog_right);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener sees a closed dialog and can
                // show another one.
                dismissDialog();
                if (leftClick != null) {
                    leftClick.onClick(v);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (rightClick != null) {
                    rightClick.onClick(v);
                }
            }
        });
    }

    public PublicDialog(Context context, String title, String content) {
        this(context);
        setTitle(title);
        setContent(content);
    }

    public PublicDialog(Context context, String title, String content, String left, String right,
                        OnClickListener leftClick, OnClickListener rightClick) {
        this(context, title, content);
        setLeftButton(left);
        setRightButton(right);
        setLeftButtonClick(leftClick);
        setRightButtonClick(rightClick);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        // Only null hides the title. An empty string keeps an empty title visible.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public void setContent(String content) {
        tvContent.setText(content);
        // The same text goes to both the text view and the input, so setContentEnabled can switch
        // between them without losing it.
        etInput.setText(content);
    }

    public void setContent(int resId) {
        setContent(context.getString(resId));
    }

    /**
     * 用自定义 View 作为内容
     */
    public void setContent(View view) {
        // Clearing the frame first means repeated calls replace the earlier custom view rather
        // than stacking views.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * true 时内容变为可编辑的输入框，输入内容由 getInputText 取得
     */
    public void setContentEnabled(boolean enabled) {
        etInput.setVisibility(enabled ? View.VISIBLE : View.GONE);
        tvContent.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (enabled) {
            // Puts the cursor after the existing text. For "abc" it lands at position 3.
            etInput.setSelection(etInput.getText().length());
        }
    }

    public String getInputText() {
        // Returns whatever the input holds, which is the setContent text if the user has not
        // edited it.
        return etInput.getText().toString();
    }

    public void setLeftButton(String text) {
        btnLeft.setText(text);
    }

    public void setLeftButton(int resId) {
        btnLeft.setText(resId);
    }

    public void setRightButton(String text) {
        btnRight.setText(text);
    }

    public void setRightButton(int resId) {
        btnRight.setText(resId);
    }

    public void setLeftButtonClick(OnClickListener listener) {
        leftClick = listener;
    }

    public void setRightButtonClick(OnClickListener listener) {
        rightClick = listener;
    }

    public void setLeftButtonVisible(boolean visible) {
        btnLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonVisible(boolean visible) {
        btnRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelable(boolean cancelable) {
        // When false, back presses and outside touches no longer cancel the dialog. Buttons still
        // dismiss it.
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Fires on cancel only. A button-driven dismissal does not trigger it.
        dialog.setOnCancelListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        // The isShowing check makes repeated dismissals, such as a button click after an earlier
        // dismissal, harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
