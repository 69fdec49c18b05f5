/*
 * EditText subclass with the three standard view constructors, so it can be inflated from layout
 * XML or created in code; it adds no behaviour of its own.
 */
package com.dorlaria.chat.keyboard.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class ITBEditText extends EditText {

    public ITBEditText(Context context) {
        super(context);
    }

    public ITBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ITBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
