/*
 * A screen for entering an amount. It offers alert and rate views for subclasses to fill and a
 * complete button that validates the input. On tap, the trimmed text is checked for emptiness,
 * parsed as a double, and handed to onPriceInputComplete. That method does nothing here and is
 * meant to be overridden.
 */
package com.dorlaria.wallet.activitys.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 金额输入页：输入框、两行提示（左文字 + 右数值）、比例提示和完成按钮。
 * 点完成时把输入的数值交给 onPriceInputComplete。
 */
public class BasePriceInputActivity extends BaseActivity {
    /**
     * These views are found in findViews but given no content here. Subclasses set their text and
     * visibility.
     */
    protected EditText mInputedPrice;
    protected TextView mChargeRateTv;
    protected TextView mCompleteTv;
    protected TextView mNumberAlertTv;
    protected TextView mAlertLeftTv, mAlertRightTv, mAlertLeft2Tv, mAlertRight2Tv;
    protected ImageView mPlaceHolderIv, mPlaceHolder2Iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_input);
        // Views must be found before the listener below, because it reads mInputedPrice.
        findViews();
        mCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so " 12.5 " is passed on as 12.5.
                String text = mInputedPrice.getText().toString().trim();
                // Empty input shows a toast and never reaches onPriceInputComplete.
                if (TextUtils.isEmpty(text)) {
                    toast(getString(R.string.input_price_empty));
                    return;
                }
                try {
                    // Parse failures show a toast. A NumberFormatException thrown from inside the
                    // override is also caught and shown as an input error.
                    onPriceInputComplete(Double.parseDouble(text));
                } catch (NumberFormatException e) {
                    // Input such as "12a" ends here.
                    toast(getString(R.string.input_price_error));
                }
            }
        });
    }

    public void findViews() {
        mInputedPrice = (EditText) findViewById(R.id.edit_price_input);
        mChargeRateTv = (TextView) findViewById(R.id.txt_charge_rate);
        mCompleteTv = (TextView) findViewById(R.id.txt_price_complete);
        mNumberAlertTv = (TextView) findViewById(R.id.txt_number_alert);
        mAlertLeftTv = (TextView) findViewById(R.id.txt_alert_left);
        mAlertRightTv = (TextView) findViewById(R.id.txt_alert_right);
        mAlertLeft2Tv = (TextView) findViewById(R.id.txt_alert_left2);
        mAlertRight2Tv = (TextView) findViewById(R.id.txt_alert_right2);
        mPlaceHolderIv = (ImageView) findViewById(R.id.img_placeholder);
        mPlaceHolder2Iv = (ImageView) findViewById(R.id.img_placeholder2);
    }

    /** 输入完成（数值已解析） */
    public void onPriceInputComplete(double price) {
    }

    /**
     * This screen sends no requests, so no handlers are registered.
     */
    @Override
    protected void registerRequestHandler() {
    }
}
