/*
 * A title-less progress dialog that the user cannot cancel, with its layout built in code.
 * initView must run before anything shows, because updateProgress does nothing while progressBar
 * is still null. updateProgress writes the same number to the bar and to a percent label. complete
 * sets 100 and dismisses the dialog if it is showing.
 */
package com.dorlaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上传/下载进度框：initView 后 show，updateProgress 更新百分比，complete 关闭
 */
public class DownloadDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView tvProgress;

    public DownloadDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which initView calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    public void initView() {
        Context ctx = getContext();
        // 16dp in pixels: at density 2 this gives 32.
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, the value passed to updateProgress reads directly as a percentage.
        progressBar.setMax(100);
        tvProgress = new TextView(ctx);
        tvProgress.setGravity(Gravity.CENTER);
        tvProgress.setText("0%");
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(tvProgress);
        setContentView(root);
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            tvProgress.setText(progress + "%");
        }
    }

    public void complete() {
        updateProgress(100);
        // The isShowing check lets complete run safely even if show was never called or the dialog
        // is already gone.
        if (isShowing()) {
            dismiss();
        }
    }
}
