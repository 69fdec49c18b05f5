/*
 * A title-less Dialog put together by its Builder. The Builder creates the dialog in its
 * constructor and fills it with the view from VPClient's default IDialog when that is a
 * VBaseDialog, or from a new VBaseDialog otherwise. It hides the title and both buttons at the
 * start. Each setter fills and shows the part it touches. create returns the same instance, so
 * setters called after create still change the visible dialog.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.dorlaria.app.VPClient;
import com.dorlaria.interfaces.IDialog;

/**
 * 应用统一样式的对话框，由 Builder 构建。Builder 一开始就建好对话框，
 * create() 之后再调用的 set 方法同样生效。按钮点击先回调再关闭。
 */
public class VplusDialialog extends Dialog {

    public VplusDialialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final VplusDialialog dialog;
        private final VBaseDialog view;

        public Builder(Context context) {
            // A missing VPClient instance, or a null default dialog, falls through to a new
            // VBaseDialog.
            IDialog d = VPClient.getInstance() == null ? null : VPClient.getInstance().getDefaultDialog();
            view = d instanceof VBaseDialog ? (VBaseDialog) d : new VBaseDialog();
            dialog = new VplusDialialog(context);
            dialog.setContentView(view.inflate(context));
            // The title and buttons stay hidden until setTitle or a button setter reveals them.
            // The message is not hidden here.
            view.tvTitle.setVisibility(View.GONE);
            view.btnPositive.setVisibility(View.GONE);
            view.btnNegative.setVisibility(View.GONE);
        }

        public Builder setTitle(String title) {
            view.tvTitle.setText(title);
            view.tvTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            view.tvMessage.setText(message);
            return this;
        }

        /**
         * 用自定义 View 替换消息文字
         */
        public Builder setContentView(View content) {
            // Clearing first means each call replaces the previous custom view.
            view.contentLayout.removeAllViews();
            view.contentLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            bind(view.btnPositive, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            bind(view.btnNegative, text, listener);
            return this;
        }

        private void bind(android.widget.TextView btn, String text, final View.OnClickListener listener) {
            btn.setText(text);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismissal. A null listener still closes the dialog.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public IDialog getIDialog() {
            // Returns the view holder, whose getPositiveButton gives the positive button.
            return view;
        }

        public Dialog create() {
            return dialog;
        }

        public Dialog show() {
            dialog.show();
            return dialog;
        }
    }
}
