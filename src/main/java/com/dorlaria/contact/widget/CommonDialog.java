/*
 * Builds a centered dialog from an inflated layout, with a title, hint text, an optional text
 * input and two buttons, and sizes its window to 80% of the display width. The constructor
 * inflates and wires every view, so the setters can be called as soon as the object exists, while
 * showDialog and closeDialog only toggle the one shared Dialog. Both buttons follow the same path:
 * they dismiss the dialog when the input is hidden, then forward the click to the listener. When
 * the input is shown, the dialog stays open and the listener must call closeDialog itself.
 */
package com.dorlaria.contact.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.R;

public class CommonDialog {
    protected Dialog dialog;
    protected View view;
    protected Context context;
    protected TextView tvTitle;
    protected TextView tvHint;
    protected TextView tvLeftBtn;
    protected TextView tvRightBtn;
    protected EditText etInput;

    /**
     * May stay null; both click handlers check it, so without a listener the buttons still close
     * the dialog in no-input mode.
     */
    protected OnBtnClickListener clickListener;

    /**
     * 设置按钮点击监听
     *
     * @param listener
     */
    public void setOnBtnClickListener(OnBtnClickListener listener){
        clickListener = listener;
    }

    public CommonDialog(Context context){
        this.context = context;
        initView(context);
    }

    protected void initView(Context context){
        dialog = new Dialog(context,R.style.CustomDialogStyle);
        // Inflated with a null root, so the layout's own root size is not applied; the window
        // width set further down decides the dialog size instead.
        view = LayoutInflater.from(context).inflate(R.layout.layout_common_dialog,null,false);


        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        tvLeftBtn = (TextView) view.findViewById(R.id.tv_left_btn);
        tvRightBtn = (TextView) view.findViewById(R.id.tv_right_btn);
        etInput = (EditText) view.findViewById(R.id.et_input);

        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs. With the input visible the dialog is
                // kept open, so the listener can read and check the text before closing it.
                if (!getEtInputVisible()) {
                    closeDialog();
                }
                if(clickListener != null){
                    clickListener.onLeftBtnClick(v);
                }
            }
        });

        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the left button: close only when no input is shown, then notify.
                if (!getEtInputVisible()) {
                    closeDialog();
                }
                if(clickListener != null){
                    clickListener.onRightBtnClick(v);
                }
            }
        });

        dialog.setContentView(this.view);
        // The window attributes are read after setContentView. For example, a 1080 px wide display
        // gives (int)(1080 * 0.8) = 864 px, and the cast drops any fraction.
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dialogParams.width = (int) (dm.widthPixels * 0.8);

        dialogParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(dialogParams);

    }

    /**
     * 显示dialog
     */
    public void showDialog(){
        // The isShowing check makes repeated calls harmless; closeDialog keeps the same guard in
        // reverse.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }

    }

    /**
     * 关闭dialog
     */
    public void closeDialog(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    /**
     * 设置提示文字
     *
     * @param hint
     */
    public void setHint(String hint){
        tvHint.setText(hint);
    }

    /**
     *  设置左侧按钮文字
     * @param text
     */
    public void setLeftBtnText(String text) {
        tvLeftBtn.setText(text);
    }

    /**
     * 设置左侧按钮文字颜色
     *
     * @param color
     */
    public void setLeftBtnTextColor(int color) {
        tvLeftBtn.setTextColor(color);
    }

    /**
     * 设置右侧按钮文字
     * @param text
     */
    public void setRightBtnText(String text) {
        tvRightBtn.setText(text);
    }

    /**
     * 设置右侧按钮文字颜色
     *
     * @param color
     */
    public void setRightBtnTextColor(int color) {
        tvRightBtn.setTextColor(color);
    }

    /**
     * 设置是否显示输入框
     *
     * @param visible
     */
    public void setEtInputVisible(boolean visible){
        // GONE also removes the input from the layout. Because the button handlers test this
        // visibility, it also switches the buttons between closing the dialog themselves and
        // leaving that to the listener.
        etInput.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * 获取输入框是否显示
     * @return
     */
    public boolean getEtInputVisible() {
        return etInput.getVisibility() == View.VISIBLE;
    }


    /**
     * 获取输入框内容
     *
     * @return
     */
    public String getEtInputText(){
        // The text is trimmed, so input made only of spaces comes back as an empty string.
        return etInput.getText().toString().trim();
    }

    /**
     * 设置输入框提示文字
     *
     * @param hint
     */
    public void setEtInputHint(String hint){
        etInput.setHint(hint);
    }

    /**
     * 设置输入框最大输入字符
     *
     * @param maxLen
     */
    public void setEtInputMaxLen(int maxLen){
        // Replaces every filter already on the input with this single length limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLen)};
        etInput.setFilters(filters);
    }

    /**
     * 设置提示文字是否可见
     *
     * @param visible
     */
    public void setTvHintVisible(boolean visible){
        tvHint.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * 获取输入框控件
     *
     * @return
     */
    public EditText getEtInput() {
        return etInput;
    }

    public interface OnBtnClickListener {
        /**
         * 左侧按钮点击事件回调
         *
         * @param view
         */
        void onLeftBtnClick(View view);

        /**
         * 右侧按钮点击事件回调
         *
         * @param view
         */
        void onRightBtnClick(View view);

    }
}
