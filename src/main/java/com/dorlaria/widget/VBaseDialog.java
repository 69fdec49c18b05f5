/*
 * The default view holder behind VplusDialialog. inflate builds dialog_vplus and stores the title,
 * message, content frame and both buttons in protected fields. The dialog's Builder reads and
 * writes those fields directly. getPositiveButton exposes the positive button through IDialog.
 */
package com.dorlaria.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.interfaces.IDialog;

/**
 * VplusDialialog 的默认外观：标题、内容区、取消/确定按钮（布局 dialog_vplus）
 */
public class VBaseDialog implements IDialog {

    protected View root;
    protected TextView tvTitle;
    protected TextView tvMessage;
    protected FrameLayout contentLayout;
    protected TextView btnPositive;
    protected TextView btnNegative;

    public VBaseDialog() {
    }

    /**
     * 生成对话框的视图
     */
    public View inflate(Context context) {
        // Inflating with a null parent means any layout parameters on the root element are not
        // applied.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_vplus, null);
        tvTitle = (TextView) root.findViewById(R.id.vplus_dialog_title);
        tvMessage = (TextView) root.findViewById(R.id.vplus_dialog_message);
        contentLayout = (FrameLayout) root.findViewById(R.id.vplus_dialog_content);
        btnPositive = (TextView) root.findViewById(R.id.vplus_dialog_positive);
        btnNegative = (TextView) root.findViewById(R.id.vplus_dialog_negative);
        return root;
    }

    @Override
    public View getPositiveButton() {
        // Null until inflate has run.
        return btnPositive;
    }
}
