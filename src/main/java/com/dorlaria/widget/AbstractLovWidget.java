/*
 * A base for pick-from-list dialogs. Callers set the activity, texts and listener, then call show.
 * Subclasses build the AlertDialog in initDialog. Single selections reach the listener through
 * onItemSelected.
 */
package com.dorlaria.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 值列表选择框的基类：子类在 initDialog 里用 activity、texts 建好 dialog
 */
public abstract class AbstractLovWidget {

    /**
     * 选择结果回调
     */
    public interface OnLovSelected {
        void onItemSelected(AbstractLovWidget lov, int index);

        /**
         * Delivers the chosen indexes together with a tokens string. It is a listener method that
         * subclasses call.
         */
        void onMultiItemSelected(AbstractLovWidget lov, String tokens, Integer[] indexes);
    }

    protected Activity activity;
    protected String[] texts;
    protected AlertDialog dialog;
    protected ListView lstLovs;
    protected ArrayAdapter<String> adapter;
    /**
     * This may be null, and selections are then ignored.
     */
    protected OnLovSelected onLovSelectedListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public void setOnLovSelectedListener(OnLovSelected listener) {
        this.onLovSelectedListener = listener;
    }

    /**
     * 第一次显示时建 dialog，之后复用
     */
    public void show() {
        // initDialog must assign dialog, or the next line fails. Texts or activity set after the
        // first show do not rebuild the dialog.
        if (dialog == null) {
            initDialog();
        }
        dialog.show();
    }

    protected abstract void initDialog();

    /**
     * Passes this widget along so one listener can tell several widgets apart.
     */
    protected void onItemSelected(int index) {
        if (onLovSelectedListener != null) {
            onLovSelectedListener.onItemSelected(this, index);
        }
    }
}
