/*
 * Gives callers access to a dialog's positive button view.
 */
package com.dorlaria.interfaces;

import android.view.View;

/**
 * 对话框的按钮访问
 */
public interface IDialog {

    View getPositiveButton();
}
